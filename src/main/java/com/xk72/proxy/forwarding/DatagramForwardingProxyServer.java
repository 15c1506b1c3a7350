/*
 * Listens on one UDP port and relays each client's datagrams to a fixed target host and port, and
 * relays the target's replies back. A single selector thread, started by bind, owns the listening
 * channel. For each new client address it creates a UdpSession with its own channel, registered on
 * the same selector with the session attached. A key with no attachment therefore means a client
 * datagram, and a key with one means a target reply. When throttling is on, sessions hand sends to
 * a thread pool as DatagramSendTask objects, which use the two throttlers held here, and the same
 * thread periodically closes idle sessions.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.chain.ProxyConnectionContext;
import com.xk72.proxy.throttle.DefaultThrottle;
import com.xk72.proxy.throttle.ThrottledProxy;
import com.xk72.throttle.ThrottleConfig;
import com.xk72.throttle.Throttler;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A UDP forwarding server.  Each datagram received by the server will be forwarded to the defined host/port.
 * As per the specification of UDP, datagram boundaries are maintained between the client and the server.
 * A UDP connection is implicitly opened with every new client address encountered.
 *
 * Unlike the traditional bit pipe (Socket), the DatagramChannel registers with a selector and is managed
 * by a single thread.  Datagrams to be sent are queued to a small thread pool for throttling
 *
 * NOTE: UDP delivery is NOT guaranteed
 */
public class DatagramForwardingProxyServer extends ProxyConnectionContext implements Runnable, ThrottledProxy {

   static final Logger logger = Logger.getLogger("com.xk72.proxy.forwarding.DatagramForwardingProxyServer");

   /**
    * 64 KiB holds any UDP payload (at most 65,507 bytes over IPv4), so a received datagram is
    * never cut short; this one buffer is reused by every receive on the selector thread.
    */
   private static final int BUFFER_SIZE = 64 * 1024;
   /**
    * Select wakes at least every 3.75 minutes so run reaches the cleanup check even with no
    * traffic. Cleanup runs at most every 7.5 minutes and closes sessions idle for more than 15, so
    * a session can outlive its last datagram by up to about 15 + 7.5 + 3.75 = 26.25 minutes.
    */
   private static final int IDLE_TIMEOUT_MS = 15 * 60 * 1000; // 15 mins
   private static final int CLEANUP_INTERVAL_MS = 7 * 60 * 1000 + 30 * 1000; // 7.5 mins
   private static final int SELECT_TIMEOUT_MS = 3 * 60 * 1000 + 45 * 1000; // 3.75 mins
   private String targetHost;
   private int targetPort;

   DatagramChannel channel;
   private ByteBuffer buffer;
   private Thread thread;
   ThrottleConfig throttle;
   boolean throttled;
   /**
    * Both collections are read and changed only on the selector thread, in run and
    * expireIdleSessions, so they need no locking; the list gives ordered iteration for expiry and
    * the map finds a client's session on each datagram.
    */
   private final List<UdpSession> sessions = new ArrayList<UdpSession>();
   private final Map<SocketAddress,UdpSession> sessionsByAddress = new HashMap<SocketAddress,UdpSession>();
   private Selector selector;
   /**
    * One throttler per direction, shared by all sessions: upstream for client-to-target sends and
    * downstream for target-to-client sends, as picked in DatagramSendTask.
    */
   final Throttler downstreamThrottle;
   final Throttler upstreamThrottle;
   private final ExecutorService executor;

   public DatagramForwardingProxyServer() {
      // Pool for throttled sends: no core threads, idle workers exit after 60 seconds, and the
      // queue is unbounded, so submitTask does not reject work until stop shuts the pool down.
      executor = new ThreadPoolExecutor(0, 100, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ForwarderThreadFactory(this));
      downstreamThrottle = new DefaultThrottle();
      upstreamThrottle = new DefaultThrottle();
   }

   @Override
   public final boolean isBound() {
       return (channel != null) && channel.socket().isBound();
   }

   @Override
   public final void bind(int port) throws IOException {
      bind2(new InetSocketAddress(port));
   }

   /**
    * Opens a non-blocking channel bound to localAddress and registers it for reads with no
    * attachment. It then starts the non-daemon selector thread last, so run sees the selector and
    * buffer already set. A second call after a successful bind throws BindException.
    */
   public final void bind2(SocketAddress localAddress) throws IOException {
      if (isBound())
         throw new BindException("DatagramForwardingProxyServer is already bound and cannot rebind");

      channel = DatagramChannel.open();
      channel.configureBlocking(false);
      channel.socket().bind(localAddress);

      selector = Selector.open();
      channel.register(selector, SelectionKey.OP_READ);

      buffer = ByteBuffer.allocate(BUFFER_SIZE);

      thread = new Thread(this, "Datagram Proxy Thread");
      thread.setPriority(Thread.NORM_PRIORITY);
      thread.setDaemon(false);
      thread.start();
   }

   @Override
   public final void stop() {
      // Clearing thread ends run's loop at its next check and stops run from logging the
      // IOException a closed channel causes; closing the selector wakes a select that may be
      // blocked for up to 3.75 minutes. The pool is shut down first, so tasks already queued may
      // still run but new ones are rejected.
      executor.shutdown();
      if (thread != null) {
         thread.interrupt();
         thread = null;
      }

      if (selector != null) {
         try {
            selector.close();
         } catch (IOException e) {
            logger.log(Level.WARNING, e.toString(), e);
         }
      }

      if (channel != null) {
         try {
            channel.close();
         } catch (IOException e) {
            logger.log(Level.WARNING, e.toString(), e);
         }
      }

      downstreamThrottle.stop();
      upstreamThrottle.stop();
   }

   /**
    * Each argument has the form sourcePort:host:port; for example, 9000:localhost:53 forwards UDP
    * port 9000 to port 53 on localhost. Any other token count throws IllegalArgumentException. One
    * server starts per argument, and their non-daemon threads keep the JVM alive after main
    * returns.
    */
   public static void main(String[] args) throws IOException {
      for (String arg : args) {
         StringTokenizer st = new StringTokenizer(arg, ":");
         if (st.countTokens() != 3) throw new IllegalArgumentException(arg);
         int sourcePort = Integer.parseInt(st.nextToken());
         String destinationHost = st.nextToken();
         int destinationPort = Integer.parseInt(st.nextToken());

         DatagramForwardingProxyServer proxyserver = new DatagramForwardingProxyServer();
         proxyserver.setTargetHost(destinationHost);
         proxyserver.setTargetPort(destinationPort);
         proxyserver.bind(sourcePort);
         System.out.println("Started UDP forwarding " + sourcePort + " to " + destinationHost + ":" + destinationPort);
      }
   }

   @Override
   public void run() {
      long nextCleanup = System.currentTimeMillis() + CLEANUP_INTERVAL_MS;

      while (thread != null) {
         try {
            int selectedKeys = selector.select(SELECT_TIMEOUT_MS);
            if (selectedKeys > 0) {
               // Each key is removed from the selected set once taken; otherwise the selector
               // would report it again after the next select.
               Iterator i = selector.selectedKeys().iterator();
               while (i.hasNext()) {
                  SelectionKey key = (SelectionKey)i.next();
                  i.remove();

                  UdpSession session = (UdpSession)key.attachment();
                  if (session != null) {
                     // attached to a per-socket session
                     session.relayToClient(buffer);
                  } else {
                     // no attached session, therefore not a per-session socket
                     this.buffer.clear();
                     // The shared buffer is cleared so the whole 64 KiB is free; receive leaves
                     // the position at the datagram's end, which relayToTarget then flips.
                     SocketAddress clientAddress = channel.receive(buffer);

                     if (this.sessionsByAddress.containsKey(clientAddress))
                        session = this.sessionsByAddress.get(clientAddress);
                     else {
                        if (logger.isLoggable(Level.FINER))
                           logger.finer("New connection from " + clientAddress + " to " + targetHost + ":" + targetPort);

                        // The new session's channel starts unbound, and its first send to the
                        // target binds it to an ephemeral port. The target's replies then arrive
                        // on this channel and come back through the selector with the session
                        // attached.
                        DatagramChannel serverChannel = DatagramChannel.open();
                        serverChannel.configureBlocking(false);
                        SocketAddress targetAddress = new InetSocketAddress(targetHost, targetPort);
                        session = new UdpSession(this, serverChannel, clientAddress, targetAddress);
                        this.sessionsByAddress.put(clientAddress, session);
                        this.sessions.add(session);
                        serverChannel.register(selector, SelectionKey.OP_READ, session);
                     }

                     session.relayToTarget(buffer);
                  }
               }
            }

            // The check runs after every select return, timeouts included, and is skipped while
            // there are no sessions.
            if (!sessions.isEmpty() && System.currentTimeMillis() >= nextCleanup) {
               expireIdleSessions();
               nextCleanup = System.currentTimeMillis() + CLEANUP_INTERVAL_MS;
            }
         } catch (IOException e) {
            // Any IOException ends the loop and with it the thread; it is logged only if stop has
            // not already cleared thread.
            if (thread != null)
               logger.log(Level.WARNING, e.toString(), e);
            break;
         }
      }
   }

   /**
    * Closes and forgets every session whose last relay is older than 15 minutes. The i-- after
    * remove keeps the index on the element that shifted into slot i. Closing a session's channel
    * also cancels its selection key.
    */
   private void expireIdleSessions() throws IOException {
      long cutoff = System.currentTimeMillis() - IDLE_TIMEOUT_MS;
      for (int i = 0; i < sessions.size(); i++) {
         UdpSession session = sessions.get(i);
         if (session.getLastActivity() < cutoff) {
            session.close();
            sessions.remove(i--);
            sessionsByAddress.remove(session.getClientAddress());
         }
      }
   }

   /**
    * Called from UdpSession on the selector thread; the task already holds its own copy of the
    * datagram, so the shared buffer can be reused at once.
    */
   public final void submitTask(DatagramSendTask task) {
      executor.execute(task);
   }

   @Override
   public final boolean isRunning() {
      return thread != null;
   }

   private String getTargetHost() {
      return targetHost;
   }

   public final void setTargetHost(String targetHost) {
      this.targetHost = targetHost;
   }

   private int getTargetPort() {
      return targetPort;
   }

   public final void setTargetPort(int targetPort) {
      this.targetPort = targetPort;
   }

   @Override
   public final boolean isEnabled() {
      return throttled;
   }

   @Override
   public final void setEnabled(boolean throttled) {
      // UdpSession reads this flag on each datagram to choose between queueing a throttled send
      // and sending directly; the same value is passed on to both throttlers.
      this.throttled = throttled;
      downstreamThrottle.setEnabled(throttled);
      upstreamThrottle.setEnabled(throttled);
   }

   @Override
   public final ThrottleConfig getThrottle() {
      return throttle;
   }

   @Override
   public final void setThrottle(ThrottleConfig throttle) {
      this.throttle = throttle;
   }

   @Override
   public final int getLocalPort() {
      // Returns -1 before bind has opened a channel.
      if (channel != null)
         return channel.socket().getLocalPort();
      else
         return -1;
   }
}
