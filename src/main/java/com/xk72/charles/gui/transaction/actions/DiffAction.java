/*
 * Opens a comparison view in the session frame of the first selected node. It climbs parent links
 * to the enclosing Session, finds that session's frame and replaces the frame's view with a
 * DiffPanel for all the nodes.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.gui.transaction.diff.DiffPanel;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public class DiffAction extends AbstractAction {

  private final ModelNode[] nodes;

  public DiffAction(ModelNode[] nodes) {
    super("Compare");
    this.nodes = nodes;
  }

  public void actionPerformed(ActionEvent e) {
    CharlesFrame frame = CharlesFrame.getInstance();

    // Only the first node picks the session; all the nodes are then passed to the panel.
    ModelNode md = nodes[0];
    while (md != null && !(md instanceof Session))
      md = md.getParent();
    SessionFrame sf = frame.findSessionFrame((Session) md);
    // If there is no frame for the session, no view is opened.
    if (sf == null)
      return;

    DiffPanel diffPanel = new DiffPanel(sf);
    diffPanel.setNodes(nodes);
    sf.setCurrentViewPanel(diffPanel);
  }

  /**
   * Walks parent links to the nearest Session, returning null if there is none.
   */
  private static Session findSession(ModelNode node) {
    while (node != null && !(node instanceof Session))
      node = node.getParent();
    return (Session)node;
  }

}
