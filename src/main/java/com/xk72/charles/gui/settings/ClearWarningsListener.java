/*
 * Button handler that empties, in place, the collection of warnings recorded as seen in the user
 * interface configuration.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearWarningsListener implements ActionListener {

    private PromptsSettingsPanel panel;

    ClearWarningsListener(PromptsSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Only the in-memory collection is cleared here; this listener writes nothing else.
        panel.ctx.getConfiguration().getUserInterfaceConfiguration().getWarningsSeen().clear();
    }

}
