/*
 * Lets the viewer's page load its own files: URIs that begin with the local resource prefix are
 * read from the classpath beside WebSocketViewer, and any other URI goes to the standard user
 * agent.
 */
package com.xk72.charles.gui.transaction.viewers.websocket;

import java.io.InputStream;

import org.xhtmlrenderer.swing.NaiveUserAgent;

final class ResourceUserAgent extends NaiveUserAgent {
  private WebSocketViewer viewer;

  ResourceUserAgent(WebSocketViewer viewer) {
  }

  @Override
  protected final InputStream resolveAndOpenStream(String uri) {
    if (uri.startsWith("resource://local/")) {
      // strip the "resource://local/" prefix and load from the classpath
      InputStream stream = WebSocketViewer.class.getResourceAsStream(uri.substring(17));
      // A relative name such as "websocket.css" is looked up in WebSocketViewer's package, and the
      // result is null if no such resource exists.
      return stream;
    } else {
      return super.resolveAndOpenStream(uri);
    }
  }
}
