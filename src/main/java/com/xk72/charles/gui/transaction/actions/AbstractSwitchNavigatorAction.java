/*
 * Subclasses supply only the command string through actionCommand(). The node array and the
 * navigator are fixed at construction and exposed through getters.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that asks a <code>NavigatorBase</code> to switch, by firing an event that carries
 * <code>actionCommand()</code> when there are nodes.
 */
public abstract class AbstractSwitchNavigatorAction extends AbstractAction {
  private final ModelNode[] nodes;
  private final NavigatorBase<?> navigator;

  public AbstractSwitchNavigatorAction(String name, ModelNode[] nodes, NavigatorBase<?> navigator) {
    super(name);

    this.nodes = nodes;
    this.navigator = navigator;
  }

  /**
   * Wraps one node in a one-element array, so nodes is non-null here even when node is null, and
   * actionPerformed will still fire.
   */
  public AbstractSwitchNavigatorAction(String name, ModelNode node, NavigatorBase<?> navigator) {
    this(name, new ModelNode[]{node}, navigator);
  }

  public void actionPerformed(ActionEvent e) {
    // The event has this action as its source, id 0 and actionCommand() as its command.
    if (nodes != null)
      navigator.fireActionPerformed(new ActionEvent(this, 0, actionCommand()));
  }

  protected abstract String actionCommand();

  public ModelNode[] getNodes() {
    return nodes;
  }

  public NavigatorBase<?> getNavigator() {
    return navigator;
  }
}
