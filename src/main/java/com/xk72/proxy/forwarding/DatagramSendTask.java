/*
 * Sends one datagram from a given channel to a given address on a pool thread, throttling first if
 * the server has throttling on. The constructor copies the flipped buffer's bytes, from position 0
 * to the limit, into its own array. The caller's buffer is the server's shared one and is
 * overwritten by the next receive.
 */
package com.xk72.proxy.forwarding;

import com.xk72.throttle.ConnectionStats;
import com.xk72.throttle.Throttler;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.logging.Level;

public final class DatagramSendTask implements Runnable 
{
   private final DatagramChannel channel;
   private final SocketAddress address;
   private final byte[] payload;
   private final boolean upstream;
   private DatagramForwardingProxyServer server;

   public DatagramSendTask(DatagramForwardingProxyServer server, DatagramChannel channel, SocketAddress address, ByteBuffer buffer, boolean upstream) 
   {
      this.server = server;
      this.channel = channel;
      this.address = address;
      this.payload = new byte[buffer.limit()];
      buffer.get(payload);
      this.upstream = upstream;
   }

   /**
    * With throttling on, upstream selects the upstream throttler and stats, otherwise the
    * downstream ones; acquire and delay run, then throttle records payload.length with the current
    * time. Any wait blocks this pool thread rather than the selector thread.
    */
   private void sendWithThrottle() throws IOException 
   {
      if (server.throttled) 
      {
         Throttler throttler = upstream ? server.upstreamThrottle : server.downstreamThrottle;
         ConnectionStats cs = upstream ? server.throttle.getUpstream() : server.throttle.getDownstream();
         throttler.acquire(payload.length, cs);
         throttler.delay(cs);
         throttler.throttle(payload.length, System.currentTimeMillis(), cs);
      }
      this.channel.send(ByteBuffer.wrap(payload), address);
   }

   @Override
   public final void run() 
   {
      try
      {
         sendWithThrottle();
      }
      catch (IOException e)
      {
         DatagramForwardingProxyServer.logger.log(Level.WARNING, e.toString(), e);
      }
   }
}
