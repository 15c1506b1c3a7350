/*
 * Reads a whole pcap file into memory, checks its header for byte order and timestamp precision,
 * then walks the packet records one by one. Each frame is stripped of its link-layer, IP and TCP
 * headers, and the payload becomes a TcpSegment filed under the connection it belongs to.
 * Connections live in an insertion-ordered map keyed by endpoints as seen from the client, and
 * once every record is read each connection adds its exchanges to the session in the order the
 * connections were opened.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Reads the HTTP exchanges of the TCP connections in a pcap capture (tcpdump, Wireshark): Ethernet,
 * Linux cooked, BSD loopback or raw IP frames carrying IPv4 or IPv6. A connection is taken from its
 * SYN, so one whose start was not captured is left out.
 */
public final class PcapSessionImporter implements SessionImporter {
	static final Logger logger = Logger.getLogger("com.xk72.charles.export.PcapSessionImporter");

	private static final int LINKTYPE_NULL = 0;
	private static final int LINKTYPE_ETHERNET = 1;
	private static final int LINKTYPE_RAW = 101;
	private static final int LINKTYPE_LINUX_SLL = 113;

	@Override
	public final Session importSession(File file, Session session) throws IOException {
		// A null session means a new one is made and returned; otherwise the connections are added
		// to the one given.
		if (session == null) {
			session = new Session();
		}
		ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
		// 24 bytes is the pcap global header; anything shorter cannot hold the magic number and
		// link type read below.
		if (buffer.remaining() < 24) {
			throw new IOException(file + " is not a pcap capture");
		}
		// Read in the buffer's default big-endian order, so a little-endian file's magic shows up
		// byte-swapped, which the second branch matches.
		int magic = buffer.getInt(0);
		boolean nanos;
		if (magic == 0xa1b2c3d4 || magic == 0xa1b23c4d) {
			buffer.order(ByteOrder.BIG_ENDIAN);
		} else if (magic == 0xd4c3b2a1 || magic == 0x4d3cb2a1) {
			buffer.order(ByteOrder.LITTLE_ENDIAN);
		} else {
			throw new IOException(file + " is not a pcap capture");
		}
		// Reread after setting the order, so a nanosecond file in either byte order reads as
		// 0xa1b23c4d here.
		nanos = buffer.getInt(0) == 0xa1b23c4d;
		int linkType = buffer.getInt(20);

		Map<ConnectionEndpoints, PcapConnection> connections = new LinkedHashMap<ConnectionEndpoints, PcapConnection>();
		buffer.position(24);
		// 16 bytes is one record header: seconds, fraction, captured length, original length.
		while (buffer.remaining() >= 16) {
			// The reads run left to right, seconds then fraction, cut to milliseconds: 10 s and
			// 500000 µs give 10000 + 500 = 10500, as do 10 s and 500000000 ns in a nanosecond
			// file.
			long timestamp = buffer.getInt() * 1000L + (buffer.getInt() & 0xffffffffL) / (nanos ? 1000000 : 1000);
			int length = buffer.getInt();
			buffer.getInt();
			// A record cut short at the end of the file ends the loop, keeping the connections
			// read so far.
			if (length > buffer.remaining()) {
				break;
			}
			byte[] frame = new byte[length];
			buffer.get(frame);
			readFrame(ByteBuffer.wrap(frame), linkType, timestamp, connections);
		}
		for (PcapConnection connection : connections.values()) {
			if (!connection.importSession(session)) {
				logger.fine("Incomplete connection left out");
			}
		}
		return session;
	}

	private static void readFrame(ByteBuffer frame, int linkType, long timestamp, Map<ConnectionEndpoints, PcapConnection> connections) throws IOException {
		int ipStart;
		switch (linkType) {
			case LINKTYPE_ETHERNET:
				// An 802.1Q VLAN tag (type 0x8100 at offset 12) adds four bytes, moving the IP
				// header from 14 to 18.
				ipStart = frame.getShort(12) == (short) 0x8100 ? 18 : 14;
				break;
			case LINKTYPE_LINUX_SLL:
				ipStart = 16;
				break;
			case LINKTYPE_NULL:
				ipStart = 4;
				break;
			case LINKTYPE_RAW:
				ipStart = 0;
				break;
			default:
				throw new IOException("Unsupported link type " + linkType);
		}
		if (frame.limit() <= ipStart) {
			return;
		}
		int version = (frame.get(ipStart) & 0xff) >> 4;
		InetAddress source;
		InetAddress destination;
		int tcpStart;
		int end;
		// Protocol 6 is TCP; any other protocol or IP version returns without a segment.
		if (version == 4 && frame.get(ipStart + 9) == 6) {
			source = InetAddress.getByAddress(Arrays.copyOfRange(frame.array(), ipStart + 12, ipStart + 16));
			destination = InetAddress.getByAddress(Arrays.copyOfRange(frame.array(), ipStart + 16, ipStart + 20));
			// The low nibble is the header length in 32-bit words: 0x45 gives 5 * 4 = 20 bytes.
			tcpStart = ipStart + (frame.get(ipStart) & 0x0f) * 4;
			// Capped at the captured size; bounding the payload by total length keeps Ethernet
			// padding after the packet out of the data.
			end = Math.min(frame.limit(), ipStart + (frame.getShort(ipStart + 2) & 0xffff));
		} else if (version == 6 && frame.get(ipStart + 6) == 6) {
			source = InetAddress.getByAddress(Arrays.copyOfRange(frame.array(), ipStart + 8, ipStart + 24));
			destination = InetAddress.getByAddress(Arrays.copyOfRange(frame.array(), ipStart + 24, ipStart + 40));
			tcpStart = ipStart + 40;
			end = Math.min(frame.limit(), tcpStart + (frame.getShort(ipStart + 4) & 0xffff));
		} else {
			return;
		}
		int sourcePort = frame.getShort(tcpStart) & 0xffff;
		int destinationPort = frame.getShort(tcpStart + 2) & 0xffff;
		int sequenceNumber = frame.getInt(tcpStart + 4);
		int flags = frame.get(tcpStart + 13) & 0xff;
		boolean syn = (flags & 0x02) != 0;
		// The data offset is the high nibble of byte 12, in 32-bit words: 0x50 gives 20 bytes,
		// 0x80 gives 32.
		int payloadStart = tcpStart + ((frame.get(tcpStart + 12) & 0xff) >> 4) * 4;
		// Math.max turns an end that falls before payloadStart into an empty payload rather than a
		// negative range.
		TcpSegment segment = new TcpSegment(sequenceNumber, syn, Arrays.copyOfRange(frame.array(), payloadStart, Math.max(payloadStart, end)), timestamp);

		ConnectionEndpoints endpoints = new ConnectionEndpoints(source, destination, sourcePort, destinationPort);
		PcapConnection connection;
		// Stored keys run client to server, so a direct hit is client data and a hit on the
		// reversed key is server data.
		if ((connection = connections.get(endpoints)) != null) {
			connection.addClientEntry(segment);
		} else if ((connection = connections.get(endpoints.reverse())) != null) {
			connection.addServerEntry(segment);
		} else if (syn && (flags & 0x10) == 0) {
			// a SYN without ACK opens the connection, from the client
			connection = new PcapConnection(endpoints);
			connection.addClientEntry(segment);
			// Entries are only created here, so segments of a connection seen before its opening
			// SYN find no entry and are dropped.
			connections.put(endpoints, connection);
		}
	}
}
