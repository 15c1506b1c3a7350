/*
 * Copies the URLs of the transactions collected from the given nodes to the system clipboard as
 * one string.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TransactionCollector;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class CopyURLsAction extends CopyURLAction {
  private final ModelNode[] nodes;

  public CopyURLsAction(ModelNode[] nodes) {
    super("Copy URLs");
    this.nodes = nodes;
  }

  public CopyURLsAction(ModelNode node) {
    this(new ModelNode[] {node});
  }

  public void actionPerformed(ActionEvent e) {
    StringBuffer buffer = new StringBuffer();

    TransactionCollector tc = new TransactionCollector();
    // The collector is given the nodes, and its getTransactions result is formatted into the
    // buffer by the inherited appendURLs.
    tc.addNodes(nodes);

    appendURLs(tc.getTransactions().toArray(new ModelNode[tc.getTransactions().size()]), buffer);

    StringSelection stsel = new StringSelection(buffer.toString());
    // The selection is also passed as the clipboard owner.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stsel, stsel);
  }
}
