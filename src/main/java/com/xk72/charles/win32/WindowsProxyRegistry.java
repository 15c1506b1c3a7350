package com.xk72.charles.win32;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Points the Windows system proxy (the current user's Internet Settings in the registry, those of
 * Internet Options) at this proxy and puts the earlier values back. The registry is read and
 * written with the system's reg command.
 */
public final class WindowsProxyRegistry {
    private static final Logger logger = Logger.getLogger("com.xk72.charles.win32.WindowsProxyRegistry");
    private static final String KEY = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
    private static final String[] NAMES = {"ProxyEnable", "ProxyServer", "ProxyOverride"};
    /**
     * Each type goes with the name at the same position in NAMES: ProxyEnable is a number, the
     * others are text.
     */
    private static final String[] TYPES = {"REG_DWORD", "REG_SZ", "REG_SZ"};

    /**
     * The values from before the proxy was set (null for one that was absent); null while it is
     * not set.
     */
    private static String[] savedValues;

    public static boolean isSupported() {
        return Win32Utils.isSupported();
    }

    public static synchronized boolean isProxySet() {
        return savedValues != null;
    }

    /**
     * A port of -1 leaves that protocol out; with neither, the earlier values are put back. The
     * earlier values are read only before the first change, so setting again keeps them.
     */
    public static synchronized void setProxy(int httpPort, int socksPort, List<String> bypassDomains) {
        // Only -1 counts as off. Any other port, 0 included, goes into the server string.
        if (httpPort == -1 && socksPort == -1) {
            restoreProxy();
            return;
        }
        StringBuilder server = new StringBuilder();
        if (httpPort != -1) {
            server.append("http=127.0.0.1:").append(httpPort).append(";https=127.0.0.1:").append(httpPort);
        }
        if (socksPort != -1) {
            server.append(server.length() > 0 ? ";" : "").append("socks=127.0.0.1:").append(socksPort);
        }
        try {
            // On a repeat call the saved values are kept, so they stay those from before the first
            // change.
            String[] values = savedValues != null ? savedValues : read();
            // An empty bypass list writes an empty ProxyOverride.
            write(new String[]{"1", server.toString(), String.join(";", bypassDomains)});
            // Saved only once the write has succeeded, so after a failure the proxy counts as not
            // set.
            savedValues = values;
        } catch (IOException e) {
            logger.log(Level.WARNING, "WindowsProxyRegistry.setProxy failed: " + e, e);
        }
    }

    /**
     * Puts back the values from before the proxy was set; on failure it stays set, so that a later
     * call can try again.
     */
    public static synchronized void restoreProxy() {
        if (savedValues == null) {
            return;
        }
        try {
            write(savedValues);
            savedValues = null;
        } catch (IOException e) {
            logger.log(Level.WARNING, "WindowsProxyRegistry.restoreProxy failed: " + e, e);
        }
    }

    /**
     * reg query prints a line "    NAME    TYPE    VALUE" for each value of the key.
     */
    private static String[] read() throws IOException {
        String output = run("reg", "query", KEY);
        String[] values = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            // MULTILINE makes ^ and $ apply to each line. The blanks required after the name keep
            // it from matching a longer name that starts with it.
            Matcher matcher = Pattern.compile("^[ \\t]+" + NAMES[i] + "[ \\t]+REG_\\w+[ \\t]*(.*)$", Pattern.MULTILINE).matcher(output);
            if (matcher.find()) {
                // A name missing from the output stays null, which write turns into a delete.
                values[i] = matcher.group(1).trim();
            }
        }
        return values;
    }

    private static void write(String[] values) throws IOException {
        for (int i = 0; i < NAMES.length; i++) {
            if (values[i] != null) {
                // /f overwrites, and below deletes, without asking.
                run("reg", "add", KEY, "/v", NAMES[i], "/t", TYPES[i], "/d", values[i], "/f");
            } else {
                run("reg", "delete", KEY, "/v", NAMES[i], "/f");
            }
        }
    }

    private static String run(String... command) throws IOException {
        // Error output is merged in, so a failure message carries reg's own text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waiting, so reg cannot block on a full pipe. It is
        // decoded with the platform's default charset.
        String output = new String(process.getInputStream().readAllBytes());
        try {
            int ret = process.waitFor();
            if (ret != 0) {
                // command[1] is the reg subcommand, e.g. "add".
                throw new IOException(command[1] + " failed (" + ret + "): " + output.trim());
            }
        } catch (InterruptedException e) {
            // An interrupted wait is reported as an IOException, like any other failure.
            throw new IOException(e);
        }
        return output;
    }
}
