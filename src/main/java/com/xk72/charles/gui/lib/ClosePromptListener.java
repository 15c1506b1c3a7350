/*
 * Vetoes closing a frame when the user cancels or when saving or closing fails. When the frame is
 * about to become closed, a dirty frame that is set to prompt shows a Save, Don't Save or Cancel
 * dialog. After that, the frame's own close() must succeed, or a PropertyVetoException keeps the
 * frame open.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

final class ClosePromptListener implements VetoableChangeListener {

    private SavableJInternalFrame frame;

    ClosePromptListener(SavableJInternalFrame frame) {
        this.frame = frame;
    }

    public final void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
        // Acts only when the closed property is turning true; changes to other properties, and
        // reopening, pass straight through.
        if (event.getPropertyName().equals(JInternalFrame.IS_CLOSED_PROPERTY) && event.getNewValue().equals(Boolean.TRUE)) {
            if (frame.isDirty() && frame.isPromptToSave()) {
                Object[] choices = {"Save", "Don't Save", "Cancel"};
                int answer = ExtendedJOptionPane.chooseOption(frame,
                        "There are unsaved changed to \"" + frame.getTitle() + "\". Do you wish to save changes?",
                        "Unsaved Changes",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        choices,
                        choices[0]);
                // Any answer other than 0 (Save) or 1 (Don't Save) falls to the default branch and
                // is treated as cancel.
                switch (answer) {
                    case 0: // save
                        // A save that returns false vetoes the close, so the frame stays open with
                        // its changes intact.
                        if (!frame.save(false)) throw new PropertyVetoException("Cancelled", event);
                        break;

                    case 1: // don't save
                        break;

                    default: // cancel
                        throw new PropertyVetoException("Cancelled", event);
                }
            }
            // Runs for clean frames and after Don't Save too; a false result here still keeps the
            // frame open.
            if (!frame.close()) {
                throw new PropertyVetoException("Cancelled", event);
            }
        }
    }
}
