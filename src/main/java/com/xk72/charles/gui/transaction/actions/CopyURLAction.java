/*
 * Copies the URL of the transaction given at construction to the system clipboard. actionPerformed
 * wraps that one transaction in an array for appendURLs, and the resulting text becomes a
 * StringSelection that serves as both the clipboard contents and its owner.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;

import javax.swing.AbstractAction;

/**
 * Copies the URL of a transaction to the clipboard.
 */
@SuppressWarnings("serial")
public class CopyURLAction extends AbstractAction {
  private Transaction transaction;

  public CopyURLAction(Transaction transaction) {
    this("Copy URL");
    this.transaction = transaction;
  }

  /**
   * Lets a subclass choose its own action name; the transaction stays null here, and appendURLs
   * skips a null node, so the inherited actionPerformed would copy an empty string.
   */
  protected CopyURLAction(String name) {
    super(name);
  }

  public void actionPerformed(ActionEvent e) {
    StringBuffer buffer = new StringBuffer();
    appendURLs(new ModelNode[] {transaction}, buffer);
    StringSelection stsel = new StringSelection(buffer.toString());
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stsel, stsel);
  }

  /**
   * One URL a line; nodes that are not transactions, or have no valid URL, are skipped.
   */
  protected static void appendURLs(ModelNode[] nodes, StringBuffer buffer) {
    for (ModelNode node : nodes) {
      if (node instanceof Transaction) {
        try {
          String url = ((Transaction) node).toURL().toExternalForm();
          // A separator is written only once the buffer already holds text, so URLs are joined
          // without a trailing newline: two transactions give "u1\nu2".
          if (buffer.length() > 0)
            buffer.append('\n');
          buffer.append(url);
        } catch (MalformedURLException ignored) {
        }
      }
    }
  }
}
