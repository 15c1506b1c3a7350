package com.xk72.proxy.ssl.server;

import com.xk72.proxy.ProxyException;
import com.xk72.proxy.forwarding.ForwardingConnector;
import com.xk72.proxy.forwarding.ForwardingTunnel;
import com.xk72.proxy.handler.ProxyHandlerContext;
import com.xk72.proxy.io.FilteredSocket;
import com.xk72.proxy.server.ConnectionHandler;
import com.xk72.proxy.ssl.SSLHttpProxyHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * Serves one SOCKS client: reads its SOCKS 4, 4a or 5 CONNECT request (without authentication),
 * answers it, then proxies the connection. Connections to the HTTP ports go to the HTTP proxy's
 * handler, those to 443 and 8443 as the CONNECT they stand for, the others as transparent HTTP;
 * connections to other ports are tunnelled. The parent must be a transparent connection, so no
 * CONNECT reply is written.
 */
public class SocksProxyHandler extends ConnectionHandler {

    /**
     * Ports whose connections are parsed as HTTP; a connection to any other port is tunnelled byte
     * for byte.
     */
    private final Set<Integer> httpPorts;

    public SocksProxyHandler(ProxyHandlerContext parent, Set<Integer> httpPorts) {
        super(parent);
        this.httpPorts = httpPorts;
    }

    @Override
    public void handle(Socket socket) throws ProxyException, IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        // The first byte picks the protocol: 4 covers SOCKS 4 and 4a, and 5 is SOCKS 5.
        int version = in.readUnsignedByte();
        int command;
        int port;
        String host;
        if (version == 4) {
            // command, port, IPv4 address and a user id; 4a sends 0.0.0.x and the host name after it
            command = in.readUnsignedByte();
            port = in.readUnsignedShort();
            byte[] address = new byte[4];
            in.readFully(address);
            // The user id is read and dropped; it has to be consumed because a 4a host name
            // follows it.
            readString(in);
            // An address of 0.0.0.x with x not zero marks SOCKS 4a, so the real host name is read
            // after the user id.
            host = address[0] == 0 && address[1] == 0 && address[2] == 0 && address[3] != 0 ? readString(in) : InetAddress.getByAddress(address).getHostAddress();
            // Reply code 90 grants the request and 91 rejects it; the port and address are left
            // zero.
            out.write(new byte[] { 0, (byte) (command == 1 ? 90 : 91), 0, 0, 0, 0, 0, 0 });
        } else if (version == 5) {
            byte[] methods = new byte[in.readUnsignedByte()];
            in.readFully(methods);
            boolean noAuthentication = false;
            for (byte method : methods) {
                noAuthentication |= method == 0;
            }
            // Method 0 means no authentication, and 0xFF tells the client that none of its methods
            // is acceptable. The flush sends this before the exception.
            out.write(new byte[] { 5, (byte) (noAuthentication ? 0 : 0xFF) });
            out.flush();
            if (!noAuthentication) {
                throw new ProxyException("The SOCKS client offers no method without authentication");
            }
            // version, command, reserved, address type, address, port
            in.readUnsignedByte();
            command = in.readUnsignedByte();
            in.readUnsignedByte();
            int type = in.readUnsignedByte();
            // Type 3 is a domain name with a one-byte length, so at most 255 bytes; ISO 8859-1
            // maps each byte to one char.
            if (type == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, StandardCharsets.ISO_8859_1);
            } else {
                // Type 4 is a 16-byte IPv6 address; otherwise 4 bytes are read.
                byte[] address = new byte[type == 4 ? 16 : 4];
                in.readFully(address);
                host = InetAddress.getByAddress(address).getHostAddress();
                if (type == 4) {
                    // Brackets keep host:port unambiguous for IPv6, as in the CONNECT line built
                    // below.
                    host = "[" + host + "]";
                }
            }
            port = in.readUnsignedShort();
            out.write(new byte[] { 5, (byte) (command == 1 ? 0 : 7), 0, 1, 0, 0, 0, 0, 0, 0 });
        } else {
            throw new ProxyException("Not a SOCKS request (version " + version + ")");
        }
        out.flush();
        // Only CONNECT (1) is served. The rejection reply has already been flushed when this
        // throws.
        if (command != 1) {
            throw new ProxyException("Unsupported SOCKS command " + command + " for " + host + ":" + port);
        }

        if (!httpPorts.contains(port)) {
            // the connector only holds the target; it is never bound
            ForwardingConnector target = new ForwardingConnector();
            target.setHost(host);
            target.setPort(port);
            new ForwardingTunnel(target, parent).handle(socket);
        } else if (port == 443 || port == 8443) {
            // A CONNECT line placed ahead of the client's own bytes lets the SSL handler read the
            // stream as an HTTP client's CONNECT.
            byte[] connect = ("CONNECT " + host + ":" + port + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
            new SSLHttpProxyHandler(parent).handle(new FilteredSocket(socket, new SequenceInputStream(new ByteArrayInputStream(connect), in)));
        } else {
            // each request goes to the host its Host header names
            new SSLHttpProxyHandler(parent).handle(socket);
        }
    }

    /**
     * A string ended by a zero byte.
     */
    private static String readString(DataInputStream in) throws IOException {
        StringBuilder s = new StringBuilder();
        // The zero terminator is consumed but not appended, and each byte becomes one char. End of
        // stream throws EOFException.
        for (int c; (c = in.readUnsignedByte()) != 0; ) {
            s.append((char) c);
        }
        return s.toString();
    }
}
