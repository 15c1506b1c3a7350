/*
 * Shows or hides the two maximum-delay labels and their fields on the advanced repeat settings
 * panel, following the selected state of whichever item source this listener is registered on.
 */
package com.xk72.charles.gui.transaction.actions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

final class AdvancedRepeatVisibilityListener implements ItemListener {

  private AdvancedRepeatAction repeatAction;
  private AdvancedRepeatAction$MySettingsPanel settingsPanel;
  private JLabel requestDelayLabel;
  private JLabel repeatDelayLabel;

  AdvancedRepeatVisibilityListener(final AdvancedRepeatAction$MySettingsPanel settingsPanel,
                                          final AdvancedRepeatAction repeatAction,
                                          final JLabel requestDelayLabel, final JLabel repeatDelayLabel) {
    this.settingsPanel = settingsPanel;
    this.requestDelayLabel = requestDelayLabel;
    this.repeatDelayLabel = repeatDelayLabel;
  }

  public final void itemStateChanged(ItemEvent e) {
    // Any change other than SELECTED, such as DESELECTED, hides all four components, and each
    // label is set with its field so a label never shows without its field.
    boolean b = e.getStateChange() == ItemEvent.SELECTED;
    this.requestDelayLabel.setVisible(b);
    this.settingsPanel.maxRequestDelay.setVisible(b);
    this.repeatDelayLabel.setVisible(b);
    this.settingsPanel.maxRepeatDelay.setVisible(b);
  }
}
