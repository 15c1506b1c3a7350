package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration.ThrottlePreset;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class ThrottleSettingsPanelThrottleConfigurationPanelClosure3 extends AbstractAction {

	final ThrottleSettingsPanel panel;
	final ThrottleConfigurationPanel configPanel;
	
	ThrottleSettingsPanelThrottleConfigurationPanelClosure3(ThrottleConfigurationPanel configPanel, ThrottleSettingsPanel panel) {
		this.configPanel = configPanel;
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		ThrottlePreset newPreset;
		try {
			newPreset = new ThrottlePreset();
			// The preset is filled before a name is asked for, so invalid settings abort without a
			// prompt.
			configPanel.fill(newPreset);
		} catch (SettingsException e1) {
			String field = e1.getField();
			configPanel.owner.ctx.error(configPanel.owner.getTitle() + " Error", (field != null ? field + ": " : "") + e1.getMessage());
			return;
		} catch (NumberFormatException e1) {
			Toolkit.getDefaultToolkit().beep();
			return;			
		}
		
		String name;
		
		while (true) {
			// Keeps asking until the user gives a non-empty, unused, trimmed name or cancels.
			name = (String) JOptionPane.showInputDialog(configPanel.parentComponent, "Preset Name", "New Throttle Preset", JOptionPane.QUESTION_MESSAGE);

			// A null result means the dialog was cancelled.
			if (name == null)
				return;
			
			if (name == null || name.trim().length() == 0) {
				configPanel.owner.ctx.info("You must provide a non-empty preset name.");
				continue;
			}
			
			if (ThrottleSettingsPanel.access$000(configPanel.owner, name.trim())) {
				configPanel.owner.ctx.info("You must provide a unique preset name, '" + name.trim() + "' has already been used.");
				continue;
			}
			
			break;
			
		}
		
		// The name is stored trimmed, matching the uniqueness check above.
		newPreset.setName(name.trim());
		
		// Steps in order: add to the list, add to the combo, refresh, then persist the presets.
		configPanel.owner.customPresets.add(newPreset);
		ThrottleSettingsPanel.access$400(configPanel.owner, newPreset);
		configPanel.refreshPresetList();
		ThrottleSettingsPanel.access$500(configPanel.owner);
	}
}
