/*
 * Names the pool threads for throttled datagram sends and marks them daemon, so pending sends
 * never keep the JVM running on their own.
 */
package com.xk72.proxy.forwarding;

import java.util.concurrent.ThreadFactory;

final class ForwarderThreadFactory implements ThreadFactory {

   private DatagramForwardingProxyServer server;

   ForwarderThreadFactory(DatagramForwardingProxyServer server) {
      this.server = server;
   }

   @Override
   public final Thread newThread(Runnable r) {
      Thread t = new Thread(r, "Datagram forwarder - throttled");
      t.setDaemon(true);
      return t;
   }
}
