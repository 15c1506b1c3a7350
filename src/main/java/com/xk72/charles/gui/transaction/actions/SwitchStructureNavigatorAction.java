/*
 * Supplies the Show in Structure label and the Structure command string for one or more model
 * nodes. Everything else comes from AbstractSwitchNavigatorAction.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.model.ModelNode;

public class SwitchStructureNavigatorAction extends AbstractSwitchNavigatorAction {
    static private String structureCommand = "Structure";

    public SwitchStructureNavigatorAction(ModelNode node, NavigatorBase<?> navigator) {
        super("Show in Structure", node, navigator);
    }

    public SwitchStructureNavigatorAction(ModelNode[] nodes, NavigatorBase<?> navigator) {
        super("Show in Structure", nodes, navigator);
    }

    /**
     * Returns the same shared static string for every instance.
     */
    protected String actionCommand() {
        return structureCommand;
    }
}
