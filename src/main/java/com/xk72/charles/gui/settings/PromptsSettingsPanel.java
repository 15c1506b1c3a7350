/*
 * Shows a warnings settings panel with two checkboxes mirroring the user interface configuration's
 * session prompt flags, plus a reset button. The constructor copies the current flags into the
 * checkboxes, and save copies the checkbox states back.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JButton;
import javax.swing.JCheckBox;

public class PromptsSettingsPanel extends SettingsPanel {
   private final JCheckBox bPromptToSaveSessions = new JCheckBox("Prompt to save sessions");
   private final JCheckBox bPromptToClearSessions = new JCheckBox("Warn when clearing a session");
   private final JButton bResetWarnings = new JButton("Reset Warnings");

   public PromptsSettingsPanel() {
      super("Warnings");

      // The checkboxes are filled only once, at construction, so later configuration changes made
      // elsewhere show only in a newly built panel.
      final UserInterfaceConfiguration userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();
      bPromptToSaveSessions.setSelected(userInterfaceConfiguration.isPromptToSaveSessions());
      bPromptToClearSessions.setSelected(userInterfaceConfiguration.isPromptToClearSession());

      bResetWarnings.addActionListener(new ClearWarningsListener(this));

      setLayout(FormUtils.plainLayout());
      add(bPromptToSaveSessions);
      add(bPromptToClearSessions);
      add(bResetWarnings);
   }

   public static void main(String[] args) {
      new PromptsSettingsPanel().test();
   }

   @Override
   public boolean save() {
      // Writes both flags unconditionally and always returns true, so save never reports failure.
      final UserInterfaceConfiguration userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();
      userInterfaceConfiguration.setPromptToSaveSessions(bPromptToSaveSessions.isSelected());
      userInterfaceConfiguration.setPromptToClearSession(bPromptToClearSessions.isSelected());
      return true;
   }

}
