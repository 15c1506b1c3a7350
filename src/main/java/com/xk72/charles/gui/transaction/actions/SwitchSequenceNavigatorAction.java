/*
 * Supplies the Show in Sequence label and the Sequence command string for one or more model nodes.
 * Everything else comes from AbstractSwitchNavigatorAction.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.model.ModelNode;

public class SwitchSequenceNavigatorAction extends AbstractSwitchNavigatorAction {
    static private String sequenceCommand = "Sequence";

    public SwitchSequenceNavigatorAction(ModelNode node, NavigatorBase<?> navigator) {
        super("Show in Sequence", node, navigator);
    }

    public SwitchSequenceNavigatorAction(ModelNode[] nodes, NavigatorBase<?> navigator) {
        super("Show in Sequence", nodes, navigator);
    }

    /**
     * Returns the same shared static string for every instance.
     */
    protected String actionCommand() {
        return sequenceCommand;
    }
}
