/*
 * Final remote connection that only passes socket, endpoint, reader and writer to its superclass.
 * The private constructor allows creation from inside this class alone.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.io.ByteSink;

import java.io.IOException;
import java.net.Socket;

public final class SocketConnection extends RemoteConnection {
  private SocketConnection (Socket socket, ConnectionEndpoint endpoint, ByteLineStream reader, ByteSink writer) throws IOException {
    super(socket, endpoint, reader, writer);
  }
}
