/*
 * Holds one client of the datagram forwarder: its address, the target address, a private channel
 * to the target and the time of the last relay in either direction. The server's selector thread
 * calls relayToTarget with a client datagram already in the shared buffer. It calls relayToClient
 * when this session's channel has a reply. Each either sends at once or queues a DatagramSendTask
 * when throttling is on. Static helpers classify small integer opcodes by bit 8.
 */
package com.xk72.proxy.forwarding;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * Encapsulates a connection from a client address to the datagram forwarding server.  Each UDP
 * session has its own DatagramChannel so it can be registered with the selector and the
 * reply from the server can be bridged back to the client address.
 */
public class UdpSession {

   private DatagramChannel channel;
   private SocketAddress clientAddress;
   private SocketAddress targetAddress;
   private long lastActivity;
   private DatagramForwardingProxyServer server;

   public UdpSession(DatagramForwardingProxyServer server, DatagramChannel channel, SocketAddress clientAddress, SocketAddress targetAddress) {
      this.server = server;
      this.channel = channel;
      this.clientAddress = clientAddress;
      this.targetAddress = targetAddress;
   }

   /**
    * The reply goes out through the server's listening channel, not this session's, so the client
    * sees it coming from the port it sent to. lastActivity changes only after the send or queueing
    * succeeds, so a failure leaves it as it was.
    */
   public final void relayToClient(ByteBuffer buffer) throws IOException {
      buffer.clear();
      channel.receive(buffer);
      buffer.flip();

      if (server.throttled) {
         Runnable sendTask = new DatagramSendTask(server, server.channel, clientAddress, buffer, false);
         server.submitTask((DatagramSendTask) sendTask);
      } else {
         server.channel.send(buffer, clientAddress);
      }
      lastActivity = System.currentTimeMillis();
   }

   /**
    * Expects the server to have just received into buffer, leaving the position at the datagram's
    * end; flip makes the limit that length. Sending from this session's channel is what routes the
    * target's replies back to this session.
    */
   public final void relayToTarget(ByteBuffer buffer) throws IOException {
      buffer.flip();

      if (server.throttled) {
         Runnable sendTask = new DatagramSendTask(server, channel, targetAddress, buffer, true);
         server.submitTask((DatagramSendTask) sendTask);
      } else {
         channel.send(buffer, targetAddress);
      }
      lastActivity = System.currentTimeMillis();
   }

   public final void close() throws IOException {
      channel.close();
   }

   public final long getLastActivity() {
      return lastActivity;
   }

   public final SocketAddress getClientAddress() {
      return this.clientAddress;
   }

   public UdpSession() {
   }

   private static int OP_CONTINUATION = 0;
   private static int OP_TEXT = 1;
   private static int OP_BINARY = 2;
   private static int OP_CLOSE = 8;
   private static int OP_PING = 9;
   private static int OP_PONG = 10;

   /**
    * Codes with bit 8 set are control codes: 8 to 15 count as control and 0 to 7 do not, so 9 is
    * control and 2 is not.
    */
   public static boolean isControlFrame(int opcode) {
      return (opcode & 8) != 0;
   }

   /**
    * Unknown codes fall back to a label chosen by isControlFrame; for example, 11 gives
    * "Unrecognised Control" and 3 gives "Unrecognised Non-control".
    */
   private static String describeOpcode(int opcode) {
      switch (opcode) {
         case 0:
            return "Continuation";
         case 1:
            return "Text";
         case 2:
            return "Binary";
         case 8:
            return "Close";
         case 9:
            return "Ping";
         case 10:
            return "Pong";
         default:
            if (isControlFrame(opcode))
               return "Unrecognised Control";
            else
               return "Unrecognised Non-control";
      }
   }
}
