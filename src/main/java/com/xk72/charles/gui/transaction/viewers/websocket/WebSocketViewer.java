package com.xk72.charles.gui.transaction.viewers.websocket;

import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.transaction.ContentViewer;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.xk72.util.HtmlEscaper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.w3c.dom.Document;
import org.xhtmlrenderer.simple.xhtml.XhtmlNamespaceHandler;

public class WebSocketViewer implements ContentViewer {
  private static final String RESOURCE_PREFIX = "resource://local/";
  private final JComponent notePanel;
  final SelectAwareXHTMLPanel htmlPanel;
  private final JComponent rootPanel;
  private Transaction transaction;
  /**
   * A scratch buffer reused by each buildHtml call, which fills it and then empties it again.
   */
  private List<WebSocketMessage> messages = new ArrayList<WebSocketMessage>();
  /**
   * SimpleDateFormat is not thread-safe, so both formatters are used only inside synchronized
   * blocks in formatDate and formatTime.
   */
  private final DateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM yyyy");
  private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

  /**
   * Centres every paragraph in the pane by applying an alignment attribute over the whole current
   * text, so it must be called after setText.
   */
  private static void centerParagraphs(JTextPane textPane) {
    StyledDocument doc = textPane.getStyledDocument();
    SimpleAttributeSet center = new SimpleAttributeSet();
    StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
    doc.setParagraphAttributes(0, doc.getLength(), center, false);
  }

  public WebSocketViewer() {
    htmlPanel = new SelectAwareXHTMLPanel(new ResourceUserAgent(this));
    JScrollPane scrollPane = new JScrollPane(htmlPanel);

    JTextPane notePane = new JTextPane();
    notePane.setText("Old messages have been dropped from this record because of the configured WebSocket message limit.");
    centerParagraphs(notePane);
    notePane.setEditable(false);
    notePane.setFocusable(false);
    notePane.setOpaque(false);
    JPanel notePanel2 = new JPanel(new GridLayout(1, 1));
    notePanel2.add(notePane);
    notePanel2.setBorder(FormUtils.titledBorder(""));
    JPanel notePanel1 = new JPanel(new GridLayout(1, 1));
    notePanel1.add(notePanel2);
    // Gives the outer panel empty insets equal to the scroll pane's border, so the note's edges
    // line up with the scroll pane below it.
    notePanel1.setBorder(new EmptyBorder(scrollPane.getBorder().getBorderInsets(scrollPane)));
    this.notePanel = notePanel1;

    rootPanel = new JPanel(new BorderLayout());
    rootPanel.add(notePanel, BorderLayout.NORTH);
    rootPanel.add(scrollPane, BorderLayout.CENTER);
    // Stores this viewer on its root component under that key, so code holding only the component
    // can reach the viewer.
    rootPanel.putClientProperty("myClientProperty", this);

  }

  @Override
  public final Component getComponent() {
    return rootPanel;
  }

  @Override
  public final boolean isAvailable() {
    return true;
  }

  @Override
  public final String getTitle() {
    return "WebSocket";
  }

  @Override
  public final void display(ModelNode[] modelNodes) {
    // Only the first node is used, and it must be a Transaction.
    Transaction newTransaction = (Transaction) modelNodes[0];
    boolean scrollToBottom = false;
    Rectangle restorePos = null;
    if (transaction == newTransaction) {
      // See if we're already at the bottom. If so, we will scroll to the bottom again after the update.
      restorePos = htmlPanel.getVisibleRect();
      // Counts as "at the bottom" within a 50 px margin: with y=900, height=100 and a panel height
      // of 1040, 1000 >= 990 gives true.
      scrollToBottom = (restorePos.y + restorePos.height) >= (htmlPanel.getHeight() - 50);
    } else {
      transaction = newTransaction;
    }
    String html = buildHtml(transaction);
    htmlPanel.setDocumentFromString(html, RESOURCE_PREFIX, new XhtmlNamespaceHandler());
    // A null or FALSE flag hides the note; only Boolean.TRUE shows it.
    notePanel.setVisible(Boolean.TRUE.equals(transaction.getWebSocketMessagesDropped()));
    if (scrollToBottom) {
      htmlPanel.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
      // The scroll is queued a second time so that it also runs after events that follow the new
      // document's load, by which point the panel's height may have changed.
      SwingUtilities.invokeLater(new ScrollToBottomTask(this));
    } else if (restorePos != null) {
      htmlPanel.scrollRectToVisible(restorePos);
    }

  }

  private String buildHtml(Transaction transaction) {
    // Clearing the list at the end of this method keeps one call's messages from carrying over
    // into the next call.
    transaction.collectWebSocketMessages(messages);
    StringBuilder bld = new StringBuilder();
    bld.append("<html><head><link rel='stylesheet' type='text/css' href='websocket.css'/></head><body>");
    bld.append("<div class='messages'>");
    String lastDate = null;
    for (WebSocketMessage message : messages) {
      String nextDate = formatDate(message.getStart());
      // A date heading is emitted whenever the day changes. lastDate starts at null, so the first
      // message always gets one: messages on Monday, Monday and Tuesday give two headings.
      if (!nextDate.equals(lastDate)) {
        lastDate = nextDate;
        bld.append("<div class='date'><p>").append(lastDate).append("</p></div>");
      }
      // The lower-cased enum names become CSS classes, which lets the stylesheet style messages by
      // direction and frame type.
      String source = message.getSource().name().toLowerCase();
      String type = message.getType().name().toLowerCase();
      bld.append("<div class=\"message-wrapper\">");
      bld.append("<div class='message ").append(source).append(" ").append(type).append("'>");
      bld.append("<p class='time'>").append(formatTime(message.getStart())).append("</p>");
      bld.append("<p class='type'>").append(message.getType().getDisplayName()).append("</p>");
      String content = message.getStringContent();
      bld.append("<p class='content'>").append(escapeHtml(content)).append("</p>");
      bld.append("</div>");
      bld.append("</div>");
    }
    bld.append("</div>");
    bld.append("</body></html>");
    messages.clear();
    String html = bld.toString();
    return html;
  }

  private String formatDate(Date date) {
    // Locks on the formatter because the instance is shared by every call on this viewer.
    synchronized (dateFormat) {
      return dateFormat.format(date);
    }
  }

  private String formatTime(Date date) {
    synchronized (timeFormat) {
      return timeFormat.format(date);
    }
  }

  private static String escapeHtml(String content) {
    return HtmlEscaper.escape(content);
  }

  @Override
  public final void clear() {
    // Empties the panel by giving it no document.
    htmlPanel.setDocument((Document) null);
  }

}
