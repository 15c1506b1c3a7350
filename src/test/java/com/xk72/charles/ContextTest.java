package com.xk72.charles;

import static org.junit.jupiter.api.Assertions.*;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.gui.LicenceChecker;
import com.xk72.charles.model.Transaction;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContextTest {
    @TempDir
    Path dir;

    @Test
    void startRecordsTrafficAndSavesConfigurationOnStop() throws Exception {
        TestProxy proxy = new TestProxy(dir.toFile(), c -> c.getStartupConfiguration().setCheckUpdates(false));
        assertTrue(proxy.context.getProxyManager().getHttpPort() > 0);
        assertTrue(proxy.send("GET", proxy.url("/hello?a=1"), null).endsWith("hello"));
        Transaction t = proxy.recorded(1).get(0);
        assertEquals("/hello", t.getPath());
        assertEquals(200, t.getResponseStatus());

        // throttling (the 56 kbps preset, 200 ms latency) slows the same request down
        long plain = time(proxy, "/plain");
        proxy.context.getProxyManager().setThrottling(true);
        assertTrue(time(proxy, "/throttled") > 3 * plain);

        proxy.stop();
        assertFalse(proxy.context.getProxyManager().isActive());
        assertFalse(CharlesConfiguration.load(new File(dir.toFile(), "proxy.config")).getStartupConfiguration().isCheckUpdates());
    }

    private static long time(TestProxy proxy, String path) throws Exception {
        long start = System.nanoTime();
        assertTrue(proxy.send("GET", proxy.url(path), null).endsWith("hello"));
        return System.nanoTime() - start;
    }

    @Test
    void licenceRefusesEveryKey() {
        assertNotNull(LicenceChecker.validate("Someone", "0123-4567-89ab"));
        LicenceChecker.register("Someone", "0123-4567-89ab");
        assertFalse(LicenceChecker.isRegistered());
        assertFalse(LicenceChecker.isLicensed());
    }

    /**
     * "-config" without a path exits with 1; SIGTERM saves the configuration and exits cleanly.
     */
    @Test
    void mainArguments() throws Exception {
        Process bare = java("-config").start();
        assertTrue(bare.waitFor(30, TimeUnit.SECONDS));
        assertEquals(1, bare.exitValue());

        File config = new File(dir.toFile(), "term.config");
        Process process = java("-headless", "-config", config.getPath()).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        while (output.indexOf("shareware") < 0) {
            int c = process.getInputStream().read();
            assertNotEquals(-1, c, output.toString());
            output.append((char) c);
        }
        process.destroy();
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
        assertTrue(config.exists());
    }

    private static ProcessBuilder java(String... args) {
        List<String> command = new java.util.ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"),
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(List.of(args));
        return new ProcessBuilder(command);
    }
}
