/*
 * Registers a tool named "Publish Gist" whose action is the shared publish-Gist action held by the
 * main frame's action switchboard.
 */
package com.xk72.charles.publish;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

public class PublishTool extends ActionOnlyCharlesTool {
    public PublishTool() {
        super("Publish Gist");
    }

    @Override
    public Action getAction() {
        return CharlesFrame.getInstance().getActionSwitchboard().publishGistAction;
    }
}
