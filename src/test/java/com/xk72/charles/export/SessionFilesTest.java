/*
 * Records three requests through a test proxy once for the whole class, then writes that session
 * with each exporter and reads it back with the matching importer, comparing transactions sorted
 * by path. A free port is found and let go before recording, so the third request fails and the
 * session holds one transaction with no response. The HAR test records tunnel traffic into a fresh
 * session and sets the shared session back as the recording session at its end. The pcap test
 * builds a capture byte by byte instead of recording one.
 */
package com.xk72.charles.export;

import static org.junit.jupiter.api.Assertions.*;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.config.PortForwardingConfiguration.PortForward;
import com.xk72.charles.TestProxy;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * A session recorded through the proxy (a GET, a POST with a body and a request to a closed port)
 * saved and read back in each format.
 */
class SessionFilesTest {
    /**
     * Shared by all tests: the proxy's files and every export go here, and each export overwrites
     * session.<extension> for its exporter's extension.
     */
    @TempDir
    static Path dir;
    static TestProxy proxy;
    static Session session;

    @BeforeAll
    static void record() throws Exception {
        proxy = new TestProxy(dir.toFile(), c -> c.getStartupConfiguration().setCheckUpdates(false));
        // Bound to port 0 to get a free port and closed at the end of the try, so the request sent
        // to it finds nothing listening and is recorded with an exception instead of a response.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        proxy.send("GET", proxy.url("/a?x=1"), null);
        proxy.send("POST", proxy.url("/b"), "posted body");
        proxy.send("GET", "http://127.0.0.1:" + closed + "/c", null);
        proxy.recorded(3);
        // Every import is compared with this recording session.
        session = proxy.context.getProxyManager().getRecordingSession();
    }

    @AfterAll
    static void stop() {
        proxy.stop();
    }

    private static List<Transaction> transactions(Session s) {
        TransactionCollector collector = new TransactionCollector();
        collector.addNode(s);
        List<Transaction> list = collector.getTransactions();
        // Sorted by path (/a, /b, /c) so original and read-back lists line up index by index
        // whatever order an importer yields; the closed-port request, /c, comes last.
        list.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        return list;
    }

    private static File export(AbstractSessionExporter exporter) throws IOException {
        File file = new File(dir.toFile(), "session." + exporter.getFileExtension());
        exporter.exportToFile(session, file);
        return file;
    }

    /**
     * Same requests, answers and bodies; timings too where the format keeps them.
     */
    private static void assertSame(Session read, boolean timings) {
        List<Transaction> expected = transactions(session);
        List<Transaction> actual = transactions(read);
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            Transaction e = expected.get(i), a = actual.get(i);
            // Method, host, port and path are joined so one failed comparison shows all four at
            // once.
            assertEquals(e.getMethod() + " " + e.getHost() + ":" + e.getPort() + e.getPath(), a.getMethod() + " " + a.getHost() + ":" + a.getPort() + a.getPath());
            assertEquals(e.getDecodedResponseBodyAsString(), a.getDecodedResponseBodyAsString());
            assertEquals(e.getDecodedRequestBodyAsString(), a.getDecodedRequestBodyAsString());
            // The closed-port request has no response header, so status and content type are
            // compared only for the two answered requests.
            if (e.getResponseHeader() != null) {
                assertEquals(e.getResponseStatus(), a.getResponseStatus());
                assertEquals(e.getResponseHeader().get("Content-Type"), a.getResponseHeader().get("Content-Type"));
            }
            if (timings) {
                assertEquals(e.getStartTime(), a.getStartTime());
                assertEquals(e.getEndTime(), a.getEndTime());
            }
        }
    }

    @Test
    void ownFormatRoundTrip() throws Exception {
        // The own serialized format keeps timings, so start and end times must match exactly.
        assertSame(new SerializedSessionImporter().importSession(export(new SerializedSessionExporter()), null), true);
        // a file holding objects of other classes is refused before any is made
        File other = new File(dir.toFile(), "other.chls");
        // A stream holding a java.io.File, a class no session contains.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(other))) {
            out.writeObject(new File("x"));
        }
        assertThrows(InvalidClassException.class, () -> new SerializedSessionImporter().importSession(other, null));
    }

    @Test
    void harRoundTrip() throws Exception {
        // HAR is compared without timings.
        assertSame(new HarSessionImporter().importSession(export(new HarExporter()), null), false);
        // a member beside the log, as other tools write, is passed over
        File other = new File(dir.toFile(), "other.har");
        // Replacing the first brace puts the extra member before the log: {"log": ...} becomes
        // {"comment": {"by": "another tool"},"log": ...}.
        Files.writeString(other.toPath(), Files.readString(export(new HarExporter()).toPath()).replaceFirst("\\{", "{\"comment\": {\"by\": \"another tool\"},"));
        assertSame(new HarSessionImporter().importSession(other, null), false);

        // a tunnel to a port of no known protocol, a WebSocket upgrade in a tunnel and a TCP
        // port forward go into an archive that opens again
        ProxyManager manager = proxy.context.getProxyManager();
        // The test server's address; the CONNECT requests and the port forward both lead to it.
        String target = "127.0.0.1:" + proxy.server.getAddress().getPort();
        int forward;
        try (ServerSocket socket = new ServerSocket(0)) {
            forward = socket.getLocalPort();
        }
        proxy.context.getConfiguration().getPortForwardingConfiguration().setEnabled(true);
        proxy.context.getConfiguration().getPortForwardingConfiguration().getPortForwards().add(new PortForward(forward, "127.0.0.1", proxy.server.getAddress().getPort(), false));
        // The manager is stopped and started after the forward is configured; the bare "raw" send
        // below connects to the forwarded port.
        manager.deactivate();
        manager.start();
        // A fresh session keeps the tunnel transactions apart from the shared one, which is set
        // back at the end so later tests still export the three original requests.
        Session tunnels = new Session();
        manager.setRecordingSession(tunnels);
        String connect = "CONNECT " + target + " HTTP/1.1\r\n\r\n";
        // A CONNECT followed by bytes that are not HTTP, a CONNECT followed by a WebSocket upgrade
        // request, and bare bytes; only the last goes to the forward port, the others to the
        // proxy's HTTP port.
        for (String sent : new String[]{connect + "raw", connect + "GET /ws HTTP/1.1\r\nHost: " + target + "\r\nUpgrade: websocket\r\n\r\n", "raw"}) {
            try (Socket socket = new Socket("127.0.0.1", sent.equals("raw") ? forward : manager.getHttpPort())) {
                socket.getOutputStream().write(sent.getBytes(StandardCharsets.ISO_8859_1));
                // Half-closing marks the end of what is sent, and reading to the end waits for the
                // far side to close, so each exchange is over before the next starts.
                socket.shutdownOutput();
                socket.getInputStream().readAllBytes();
            }
        }
        proxy.recorded(3);
        File file = new File(dir.toFile(), "tunnels.har");
        new HarExporter().exportToFile(tunnels, file);
        // No literal null may appear anywhere in the archive.
        assertFalse(Files.readString(file.toPath()).contains("null"), "HAR wants strings");
        assertEquals(List.of("CONNECT socket://" + target, "CONNECT socket://" + target, "GET ws://" + target + "/ws"),
                transactions(new HarSessionImporter().importSession(file, null)).stream().map(Transaction::toString).sorted().toList());
        manager.setRecordingSession(session);
    }

    @Test
    void sazAndTraceRoundTrip() throws Exception {
        assertSame(new SessionSazImporter().importSession(export(new FiddlerSazExporter()), null), true);
        assertSame(new HttpTraceFormat().importSession(export(new HttpTraceFormat()), null), true);
    }

    @Test
    void csvAndXmlSummary() throws Exception {
        List<String> csv = Files.readAllLines(export(new CsvSessionExporter()).toPath());
        // A header line plus one line per transaction: 1 + 3 = 4.
        assertEquals(4, csv.size());
        assertTrue(csv.get(0).startsWith("URL,Status"));
        assertTrue(csv.get(1).startsWith("GET " + proxy.url("/a")), csv.get(1));
        // The last row, the request to the closed port, carries an EXCEPTION status.
        assertTrue(csv.get(3).contains(",EXCEPTION,"), csv.get(3));

        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(export(new XmlSummaryExporter()));
        assertEquals(3, xml.getElementsByTagName("transaction").getLength());
        // One element per transaction and no header elements in the summary.
        assertEquals(0, xml.getElementsByTagName("headers").getLength());
        assertSame(new SessionImporter2().importSession(export(new TransactionExporter2()), null), true);
    }

    /**
     * A capture of one connection: SYN, SYN-ACK, the request and the response.
     */
    @Test
    void pcapImport() throws Exception {
        ByteBuffer pcap = ByteBuffer.allocate(4096);
        // The pcap global header: magic number, version 2.4, zero time zone and accuracy, snapshot
        // length 65535 and link type 1, Ethernet.
        pcap.putInt(0xa1b2c3d4).putShort((short) 2).putShort((short) 4).putInt(0).putInt(0).putInt(65535).putInt(1);
        byte[] request = "GET /cap HTTP/1.1\r\nHost: example.test\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] response = "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.ISO_8859_1);
        // SYN from host 1, SYN-ACK from host 2, then each side's data with PSH and ACK set (0x18);
        // each data sequence number is one past its side's SYN, 1001 after 1000 and 5001 after
        // 5000, as a SYN counts one.
        frame(pcap, 1, 10, 1000, 0x02, new byte[0]);
        frame(pcap, 2, 20, 5000, 0x12, new byte[0]);
        frame(pcap, 1, 10, 1001, 0x18, request);
        frame(pcap, 2, 20, 5001, 0x18, response);
        File file = new File(dir.toFile(), "capture.pcap");
        // Only the bytes up to the buffer's position go into the file, not all 4096.
        Files.write(file.toPath(), java.util.Arrays.copyOf(pcap.array(), pcap.position()));

        List<Transaction> t = transactions(new PcapSessionImporter().importSession(file, null));
        // The four packets form one connection and so one transaction.
        assertEquals(1, t.size());
        assertEquals("example.test", t.get(0).getHost());
        assertEquals("/cap", t.get(0).getPath());
        assertEquals(200, t.get(0).getResponseStatus());
        assertEquals("ok", t.get(0).getDecodedResponseBodyAsString());
    }

    /**
     * An Ethernet frame from host 10.0.0.from to 10.0.0.to (ports 4000 + from), in a pcap record.
     */
    private static void frame(ByteBuffer pcap, int from, int to, int sequence, int flags, byte[] payload) {
        // Record header: a fixed seconds value, the sequence number reused as microseconds, then
        // captured and original length, both 54 header bytes (14 Ethernet, 20 IPv4, 20 TCP) plus
        // payload, e.g. 54 for a SYN.
        pcap.putInt(1700000000).putInt(sequence).putInt(54 + payload.length).putInt(54 + payload.length);
        // Ethernet header: zero MAC addresses, then type 0x0800, IPv4.
        pcap.put(new byte[12]).putShort((short) 0x0800);
        // IPv4 header: 0x45 is version 4 with a 20-byte header, total length 40 plus payload, zero
        // id and fragment fields, TTL 64, protocol 6 (TCP), zero checksum.
        pcap.put((byte) 0x45).put((byte) 0).putShort((short) (40 + payload.length)).putInt(0).put((byte) 64).put((byte) 6).putShort((short) 0);
        pcap.put(new byte[]{10, 0, 0, (byte) from}).put(new byte[]{10, 0, 0, (byte) (from == 1 ? 2 : 1)});
        // Ports follow the same rule, 4001 to 4002 for host 1 and back for host 2, then the
        // sequence number and a zero acknowledgment number.
        pcap.putShort((short) (4000 + from)).putShort((short) (4000 + (from == 1 ? 2 : 1))).putInt(sequence).putInt(0);
        // 0x50 is a data offset of 5 words, a 20-byte header; then flags, window 65535, zero
        // checksum and urgent pointer.
        pcap.put((byte) 0x50).put((byte) flags).putShort((short) 65535).putInt(0);
        pcap.put(payload);
    }
}
