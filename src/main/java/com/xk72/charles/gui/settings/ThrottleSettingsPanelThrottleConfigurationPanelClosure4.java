package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration.PermanentThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottlePreset;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ThrottleSettingsPanelThrottleConfigurationPanelClosure4 extends AbstractAction {

	final ThrottleSettingsPanel panel;
	final ThrottleConfigurationPanel configPanel;
	
	ThrottleSettingsPanelThrottleConfigurationPanelClosure4(ThrottleConfigurationPanel configPanel, ThrottleSettingsPanel panel) {
		this.configPanel = configPanel;
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only custom ThrottlePreset entries are removed. Other combo items are ignored.
		Object selectedItem = configPanel.presetCombo.getSelectedItem();
		// built-in presets cannot be removed
		if (!(selectedItem instanceof ThrottlePreset) || selectedItem instanceof PermanentThrottlePreset)
			return;
		// The preset is removed from the list and the combo, and the result is persisted at once.
		configPanel.owner.customPresets.remove(selectedItem);
		ThrottleSettingsPanel.access$600(configPanel.owner, selectedItem);
		configPanel.refreshPresetList();
		ThrottleSettingsPanel.access$500(configPanel.owner);
	}
}
