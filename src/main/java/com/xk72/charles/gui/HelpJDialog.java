/*
 * A non-resizable, always-on-top dialog that shows an HTML help body in a read-only text pane that
 * scrolls only vertically. setBody wraps the body in a page whose style sheet comes from the
 * resource bundle, packs the dialog and centres it over its parent. packed caps the height at 450
 * pixels and centres the dialog again. Escape disposes of the dialog.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.PackAwareJDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class HelpJDialog extends PackAwareJDialog {

  private JTextPane textPane;

  public HelpJDialog() {
    super();
    initComponents();
  }

  public HelpJDialog(Dialog parent, String title) {
    super(parent, title);
    initComponents();
  }

  public HelpJDialog(Frame parent, String title) {
    super(parent, title);
    initComponents();
  }

  private void initComponents() {
    getContentPane().setLayout(new BorderLayout());
    JTextPane textPane = new JTextPane();
    textPane.setContentType("text/html");
    textPane.setEditable(false);
    // The preferred width is fixed at 400 pixels; with horizontal scrolling off, content must fit
    // or wrap to that width.
    textPane.setPreferredSize(new Dimension(400, 10));
    textPane.setBorder(new EmptyBorder(10, 10, 10, 10));
    this.textPane = textPane;
    final JScrollPane scrollPane = new JScrollPane(textPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setBorder(null);
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    // The key binding sits on the root pane for any focused descendant, so Escape works wherever
    // focus is inside the dialog.
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
    getRootPane().getActionMap().put("escape", new CloseAction(this));
    setAlwaysOnTop(true);
    setResizable(false);
  }
  
  /**
   * Limits the height after packing and re-centres. For example, a dialog that packs to 700 pixels
   * high is cut to 450, and the pane scrolls vertically.
   */
  protected void packed() {
    if (getHeight() > 450)
      setSize(getWidth(), 450);
    setLocationRelativeTo(getParent());
  }

  public void setBody(String body) {
    // The body is inserted as-is between the body tags, so callers pass HTML body content. The CSS
    // comes from the bundle key help.css.
    StringBuilder htm = new StringBuilder("<html><head>");
    htm.append("<style type='text/css'>");
    htm.append(CharlesContext.getInstance().getBundle().getString("help.css"));
    htm.append("</style>");
    htm.append("</head>");
    htm.append("<body>");
    htm.append(body);
    htm.append("</body>");
    htm.append("</html>");
    this.textPane.setText(htm.toString());
    // Packing after setText sizes the dialog to the new content before it is centred.
    pack();
    setLocationRelativeTo(getParent());
  }

  /**
   * Closes the help dialog (bound to Escape).
   */
  static final class CloseAction extends AbstractAction {

    private final HelpJDialog dialog;

    CloseAction(HelpJDialog dialog) {
      this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
      // Disposes of the dialog rather than only hiding it.
      dialog.dispose();
    }

  }
}
