package com.xk72.charles.ssl;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.charles.TestProxy;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration$ClientSSLCertificate;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionTimings;
import com.xk72.net.Location;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A proxy that SSL proxies 127.0.0.1, offering a client certificate there, and a self-signed HTTPS
 * server on 127.0.0.1 that asks for client certificates.
 */
class SslProxyingTest {
    /**
     * Static, so one temporary folder serves the whole class, as the setup in start needs.
     */
    @TempDir
    static Path dir;
    static TestProxy proxy;
    static HttpsServer server;
    /**
     * The server's key material, later rebuilt around the MD5 certificate.
     */
    static TransactionTimings serverKey;
    static TransactionTimings clientKey;
    /**
     * The last certificate given to the server's trust manager, which is the client certificate it
     * was shown; tests clear it before use.
     */
    static final AtomicReference<X509Certificate> presented = new AtomicReference<>();

    @BeforeAll
    static void start() throws Exception {
        // One generated root serves as the server's own certificate and another as the client
        // certificate.
        SSLKeyGenerator generator = new SSLKeyGenerator(null);
        serverKey = generator.generateRootCertificate("server");
        // signed with MD5, which Java's own checks refuse, while the proxy trusts every server
        X500Principal name = ((X509Certificate) serverKey.getCertificate()).getSubjectX500Principal();
        // Builds a version-1 certificate with one name as both issuer and subject, the same public
        // key, serial 1 and a start at the epoch, signed with the generated private key.
        X509Certificate md5 = new JcaX509CertificateConverter().getCertificate(new JcaX509v1CertificateBuilder(name, BigInteger.ONE, new Date(0), new Date(4102444800000L), name,
                serverKey.getCertificate().getPublicKey()).build(new JcaContentSignerBuilder("MD5WITHRSA").build((PrivateKey) serverKey.getKey())));
        // The chain holds only this self-signed certificate.
        serverKey = new TransactionTimings(md5, serverKey.getKey(), new Certificate[]{md5});
        clientKey = generator.generateRootCertificate("client");
        File p12 = new File(dir.toFile(), "client.p12");
        // A KeyStore must be loaded before use; loading with nulls makes an empty one. The client
        // entry is stored with an empty password.
        KeyStore client = KeyStore.getInstance("PKCS12");
        client.load(null, null);
        client.setKeyEntry("client", clientKey.getKey(), new char[0], clientKey.getCertificateChain());
        try (OutputStream out = new FileOutputStream(p12)) {
            client.store(out, new char[0]);
        }

        proxy = new TestProxy(dir.toFile(), c -> {
            c.getProxyConfiguration().setDecryptSSL(true);
            c.getProxyConfiguration().getSSLLocations().add(new DefaultLocationMatch(new Location("127.0.0.1", "*")));
        });
        ClientSSLCertificatesConfiguration$ClientSSLCertificate certificate = new ClientSSLCertificatesConfiguration$ClientSSLCertificate();
        certificate.setLocation(new Location("127.0.0.1", "*"));
        certificate.setEnabled(true);
        // The p12 file is handed to the context's file store, and the configuration keeps what
        // store returns under the name client.p12.
        certificate.setCertificate(new CertificateConfiguration("client.p12", proxy.context.getFileStore().store(p12)));
        proxy.context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates().add(certificate);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", serverKey.getKey(), new char[0], serverKey.getCertificateChain());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        // The server's trust manager accepts any client chain and records it in presented.
        context.init(kmf.getKeyManagers(), new TrustManager[]{trustAll(presented)}, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context) {
            @Override
            public void configure(HttpsParameters params) {
                // Want rather than need: a client with no certificate still completes the
                // handshake, as the tunnelled test's client does.
                params.setWantClientAuth(true);
            }
        });
        server.createContext("/", exchange -> {
            // A fixed length of 6 for the six bytes of "secure".
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("secure".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        proxy.stop();
    }

    /**
     * Accepts every chain in every variant without checking and stores chain[0], the peer's own
     * certificate. The socket and engine overloads of X509ExtendedTrustManager are the ones JSSE
     * calls for sockets and engines.
     */
    private static X509TrustManager trustAll(AtomicReference<X509Certificate> seen) {
        return new X509ExtendedTrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                seen.set(chain[0]);
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                seen.set(chain[0]);
            }

            public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
                seen.set(chain[0]);
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
                seen.set(chain[0]);
            }

            public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
                seen.set(chain[0]);
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
                seen.set(chain[0]);
            }

            public X509Certificate[] getAcceptedIssuers() {
                // An empty list names no issuers to the peer.
                return new X509Certificate[0];
            }
        };
    }

    private static X509Certificate root() throws Exception {
        // Reads the proxy's root certificate from the PEM file its SSL manager gives.
        try (InputStream in = new FileInputStream(proxy.context.getSSLManager().getPemCertificateFile())) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    /**
     * CONNECTs through the proxy to the server under the host name, and returns the answer of a
     * GET made over SSL, trusting the given trust manager.
     */
    private static String get(String host, TrustManager trust) throws Exception {
        int port = server.getAddress().getPort();
        // A plain socket to the proxy's HTTP port; the five-second read timeout makes a stalled
        // exchange fail instead of hanging.
        Socket socket = new Socket("127.0.0.1", proxy.context.getProxyManager().getHttpPort());
        socket.setSoTimeout(5000);
        socket.getOutputStream().write(("CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder header = new StringBuilder();
        // Reads one byte at a time up to the blank line, so no TLS bytes after the header are
        // taken from the stream.
        while (header.indexOf("\r\n\r\n") < 0) {
            header.append((char) socket.getInputStream().read());
        }
        // Either HTTP version is accepted in the proxy's 200 answer.
        assertTrue(header.toString().startsWith("HTTP/1.1 200") || header.toString().startsWith("HTTP/1.0 200"), header.toString());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{trust}, null);
        // Layers TLS over the tunnel socket with host as the peer name; autoClose true closes the
        // tunnel along with the TLS socket.
        try (SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, host, port, true)) {
            ssl.getOutputStream().write(("GET /secure HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // Connection: close ends the connection after the answer
            return new String(ssl.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    void proxiedHostIsDecryptedWithCertificateSignedByRoot() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        // The trust store holds only the proxy's root, so the handshake succeeds only if the proxy
        // presents a certificate signed by that root.
        trusted.setCertificateEntry("root", root());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        // Cleared first, because presented is shared by all tests.
        presented.set(null);
        assertTrue(get("127.0.0.1", tmf.getTrustManagers()[0]).endsWith("secure"));
        // the proxy presented the client certificate configured for the host
        assertEquals(clientKey.getCertificate(), presented.get());

        // The recorded list may hold other transactions, so the one for /secure is picked by its
        // path.
        Transaction t = proxy.recorded(1).stream().filter(x -> "/secure".equals(x.getPath())).findFirst().orElseThrow();
        assertEquals("https", t.getProtocol());
        // The body was recorded decrypted and decoded as text.
        assertEquals("secure", t.getDecodedResponseBodyAsString());
    }

    @Test
    void otherHostIsTunnelled() throws Exception {
        AtomicReference<X509Certificate> seen = new AtomicReference<>();
        // localhost is not listed for decryption, so the tunnel passes the server's own MD5
        // certificate through, which trustAll accepts and records.
        assertTrue(get("localhost", trustAll(seen)).endsWith("secure"));
        assertEquals(serverKey.getCertificate(), seen.get());
    }

    @Test
    void rootIsKeptSavedAndExported() throws Exception {
        X509Certificate root = root();
        // a restart reads the root back from the context's folder
        proxy.context.getProxyManager().deactivate();
        proxy.context.getProxyManager().start();
        // The manager is fetched again after the restart, so the checks use the restarted one.
        SSLManager again = proxy.context.getSSLManager();
        // The restarted manager's DER file must hold the same root as the PEM file read before.
        try (InputStream in = new FileInputStream(again.getDerCertificateFile())) {
            assertEquals(root, CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        File p12 = new File(dir.toFile(), "root.p12");
        // Exported with the password "secret"; the entry is expected under the alias root, with
        // its private key.
        again.savePKCS12("secret".toCharArray(), p12);
        KeyStore exported = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            exported.load(in, "secret".toCharArray());
        }
        assertEquals(root, exported.getCertificate("root"));
        assertNotNull(exported.getKey("root", "secret".toCharArray()));
    }
}
