package com.xk72.proxy;

import com.xk72.proxy.http.HttpUtils;
import com.xk72.util.ProtocolUtil;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * URL handlers for the schemes the proxy records that Java does not know: ws and wss for
 * WebSockets, socket for port forwards. Their URLs are parsed, never opened. Java finds this class
 * through META-INF/services when such a URL is first made.
 */
public final class RecordedSchemeHandlers extends URLStreamHandlerProvider {

  @Override
  public URLStreamHandler createURLStreamHandler(String protocol) {
    // Null sends Java to its other handlers, so http, https and the rest keep their built-in ones.
    if (!protocol.equals("ws") && !protocol.equals("wss") && !protocol.equals("socket")) {
      return null;
    }
    return new URLStreamHandler() {
      @Override
      protected URLConnection openConnection(URL url) throws IOException {
        // These URLs only name recorded traffic, so opening one fails rather than connecting.
        throw new IOException("The proxy does not open " + url);
      }

      @Override
      protected int getDefaultPort() {
        try {
          return ProtocolUtil.getDefaultPort(protocol);
        } catch (HttpUtils.UnsupportedProtocolException e) {
          // -1 means the scheme has no default port.
          return -1;
        }
      }
    };
  }
}
