/*
 * Abstract remote connection that keeps the address and port it was bound to and chooses between
 * opening a new socket and reusing the current one. Subclasses supply connect and reuse. execute
 * calls close() and then connect, while dispatch reuses a socket that is still present.
 * isUnmatched checks an event's remote address and port against the stored target.
 */
package com.xk72.proxy;

import java.io.IOException;
import java.net.InetAddress;

public abstract class AddressBoundHandler extends RemoteConnection {
  /**
   * Address the socket was bound for; isUnmatched compares it with each event's remote address,
   * and it may be null.
   */
  protected InetAddress targetAddress;
  protected int targetPort;

  public abstract void connect(ProxyEvent event) throws ProxyException, IOException;
  public abstract void reuse(ProxyEvent event);

  /**
   * Final, so every subclass runs close() before connect(event), even when a socket is already
   * open.
   */
  public final void execute(ProxyEvent event) throws ProxyException, IOException {
    close();
    connect(event);
  }

  /**
   * Connected here means only that the socket field is non-null.
   */
  public final boolean isConnected() {
    if (socket != null) {
      return true;
    }
    return false;
  }

  /**
   * Picks reuse for an existing socket and connect otherwise, so a live connection is not rebuilt
   * on every event.
   */
  private void dispatch(ProxyEvent event) throws ProxyException, IOException {
    if (!isConnected()) {
      connect(event);
    } else {
      reuse(event);
    }
  }

  private InetAddress getTargetAddress() {
    return targetAddress;
  }


  private int getTargetPort() {
    return targetPort;
  }

  private int getLocalPort() {
    return socket.getLocalPort();
  }

  public boolean isUnmatched(ProxyEvent event) {
    // Matches only when the addresses are equal or both null and the ports are equal; for example,
    // target port 80 and event port 443 on the same address is unmatched.
    return !(equalsNullSafe(event.getRemoteAddress(), targetAddress) && event.getRemotePort() == targetPort);
  }

  /**
   * Null-tolerant equality: two nulls are equal, and one null is never equal to a value.
   */
  protected static boolean equalsNullSafe(Object o1, Object o2) {
    if (o1 == null && o2 == null) {
      return true;
    } else if (o1 == null || o2 == null) {
      return false;
    }

    return o1.equals(o2);
  }
}
