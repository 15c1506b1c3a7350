/*
 * Menu action that opens a modal Advanced Repeat settings dialog for the given nodes; the repeat
 * itself starts only when the panel saves.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public class AdvancedRepeatAction extends AbstractAction {
    /**
     * These are static, so the last saved settings carry across every instance. The defaults are
     * 10 iterations, concurrency 1, no delays and a new session.
     */
    static int iterations = 10;
    static int concurrency = 1;
    static int minRequestDelay = 0;
    static int maxRequestDelay = 0;
    static int minRepeatDelay = 0;
    static int maxRepeatDelay = 0;
    static boolean newSession = true;

    final ModelNode[] nodes;

    public AdvancedRepeatAction(ModelNode[] nodes) {
        super("Repeat Advanced\u2026");
        this.nodes = nodes;
    }

    public AdvancedRepeatAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public void actionPerformed(ActionEvent e) {
        // A null array opens no dialog.
        if (nodes == null)
            return;

        SettingsDialog settingsDialog = new SettingsDialog(CharlesFrame.getInstance(), "Advanced Repeat", new AdvancedRepeatAction$MySettingsPanel(this));
        settingsDialog.setModal(true);
        settingsDialog.setVisible(true);
    }
}
