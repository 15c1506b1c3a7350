package com.xk72.charles.gui.transaction.viewers.websocket;

import org.w3c.dom.Document;
import org.xhtmlrenderer.extend.NamespaceHandler;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.simple.xhtml.XhtmlNamespaceHandler;
import org.xhtmlrenderer.swing.SelectionHighlighter;

/**
 * An XHTML panel whose text can be selected and copied. Each document gets a fresh selection,
 * as a selection refers to the layout of the document it was made in.
 */
final class SelectAwareXHTMLPanel extends XHTMLPanel {

  private SelectionHighlighter selection;

  SelectAwareXHTMLPanel(UserAgentCallback userAgent) {
    super(userAgent);
  }

  @Override
  public void setDocumentFromString(String content, String url, NamespaceHandler namespaceHandler) {
    // The old highlighter is removed before the document changes, so it never acts on a layout
    // that is gone.
    if (selection != null) {
      selection.deinstall(this);
    }
    super.setDocumentFromString(content, url, namespaceHandler);
    // A new highlighter is installed only after the new document is set, because its selection
    // belongs to that layout.
    selection = new SelectionHighlighter();
    selection.install(this);
  }

  /**
   * A null document empties the panel.
   */
  @Override
  public void setDocument(Document document) {
    // A null document becomes an empty page through setDocumentFromString, so it also gets a fresh
    // selection.
    if (document == null) {
      setDocumentFromString("<html><body></body></html>", null, new XhtmlNamespaceHandler());
    } else {
      super.setDocument(document);
    }
  }
}
