/*
 * Keeps a preset combo box and four throttle fields in step for a ThrottleSettingsPanel owner,
 * which does the number parsing, preset lookup and saving. The combo reports to a
 * ThrottlePresetItemListener and the fields to one ThrottleDocumentListener, both built on this
 * panel and its owner. The updating flag is raised while the panel changes the combo or fields
 * itself, and fieldsChanged ignores changes made then. Adding or removing a preset updates the
 * owner's custom list and global list, rematches the combo to the fields, then saves.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration.PermanentThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottlePreset;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottleSetting;
import com.xk72.charles.gui.lib.EnableAwareJPanel;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The throttle figures of the throttle settings (bandwidth, utilisation, latency) with the preset
 * they match: choosing a preset fills the fields, and editing the fields selects the preset they
 * now equal, or "Custom". Custom presets can be added and removed.
 */
class ThrottleConfigurationPanel {

	/**
	 * The first combo entry, selected whenever the fields match no preset or cannot be read.
	 */
	private static final String CUSTOM = "Custom";

	final ThrottleSettingsPanel owner;
	final Component parentComponent;
	/**
	 * Holds the CUSTOM String followed by ThrottlePreset objects, hence the Object element type.
	 */
	final JComboBox<Object> presetCombo = new JComboBox<Object>();
	/** True while the panel fills its own fields, so that the listeners leave the preset alone. */
	boolean updating;

	private final JTextField download = new JTextField(6);
	private final JTextField upload = new JTextField(6);
	private final JTextField utilisation = new JTextField(4);
	private final JTextField latency = new JTextField(6);
	private final JButton removeButton;
	private final JButton addButton;

	ThrottleConfigurationPanel(ThrottleSettingsPanel owner) {
		this.owner = owner;
		// The owner is also the parent of the name dialog opened by AddPresetAction.
		this.parentComponent = owner;
		addButton = new JButton(new AddPresetAction(this, owner));
		addButton.setText("Add Preset\u2026");
		removeButton = new JButton(new RemovePresetAction(this, owner));
		removeButton.setText("Remove");
	}

	JPanel buildPanel() {
		JPanel panel = new EnableAwareJPanel(new MigLayout("wrap,fillx", "[label][fill,grow]"));
		panel.add(new JLabel("Throttle preset:"));
		panel.add(presetCombo, "split 3");
		panel.add(addButton, "grow 0");
		panel.add(removeButton, "grow 0");
		addField(panel, "Bandwidth download (kbps):", download);
		addField(panel, "Bandwidth upload (kbps):", upload);
		addField(panel, "Utilisation (%):", utilisation);
		addField(panel, "Round-trip latency (ms):", latency);

		// The list is filled before the listeners are attached, so building it reaches none of
		// them.
		clearPresets();
		presetCombo.addItemListener(new ThrottlePresetItemListener(this, owner));
		ThrottleDocumentListener listener = new ThrottleDocumentListener(this, owner);
		for (JTextField field : new JTextField[] { download, upload, utilisation, latency }) {
			field.getDocument().addDocumentListener(listener);
		}
		return panel;
	}

	private static void addField(JPanel panel, String label, JTextField field) {
		panel.add(new JLabel(label));
		panel.add(field, "growx 0");
	}

	/**
	 * Leaves "Custom" and the built-in presets.
	 */
	void clearPresets() {
		// Removing and re-adding items changes the selection; the flag, reset in finally even if a
		// combo call throws, marks that change as the panel's own.
		updating = true;
		try {
			presetCombo.removeAllItems();
			presetCombo.addItem(CUSTOM);
			for (ThrottlePreset preset : ThrottlingConfiguration.PRESETS) {
				presetCombo.addItem(preset);
			}
		} finally {
			updating = false;
		}
	}

	void addPreset(Object preset) {
		updating = true;
		presetCombo.addItem(preset);
		updating = false;
	}

	void removePreset(Object preset) {
		presetCombo.removeItem(preset);
	}

	/**
	 * A null setting leaves the fields as they are, but the combo is still matched to their
	 * current contents.
	 */
	void showSetting(ThrottleSetting setting) {
		if (setting != null) applyPreset(setting);
		refreshPresetList();
	}

	/**
	 * Fills the fields from a preset (or any setting).
	 */
	void applyPreset(ThrottleSetting setting) {
		updating = true;
		try {
			// Bandwidths go through the owner's formatNumber, while utilisation and latency are
			// written with String.valueOf.
			download.setText(ThrottleSettingsPanel.formatNumber(setting.getBandwidthDownload()));
			upload.setText(ThrottleSettingsPanel.formatNumber(setting.getBandwidthUpload()));
			utilisation.setText(String.valueOf(setting.getUtilisationPercent()));
			latency.setText(String.valueOf(setting.getLatency()));
		} finally {
			updating = false;
		}
	}

	void fieldsChanged() {
		if (!updating) refreshPresetList();
	}

	/**
	 * Selects the preset that the fields equal, or "Custom".
	 */
	void refreshPresetList() {
		// Any SettingsException from reading the fields leaves the choice at Custom.
		Object match = CUSTOM;
		try {
			ThrottlePreset preset = owner.findPreset(readSetting());
			if (preset != null) match = preset;
		} catch (SettingsException e) {
			// an incomplete entry is custom
		}
		// The selection is flagged as the panel's own, so the listeners can tell it from a user's
		// choice.
		updating = true;
		presetCombo.setSelectedItem(match);
		updating = false;
		refresh();
	}

	/**
	 * Only custom presets can be removed.
	 */
	void refresh() {
		Object selected = presetCombo.getSelectedItem();
		// Custom is a String, so it never qualifies, and the button also stays off while the combo
		// itself is disabled.
		removeButton.setEnabled(presetCombo.isEnabled() && selected instanceof ThrottlePreset && !(selected instanceof PermanentThrottlePreset));
	}

	ThrottleSetting readSetting() throws SettingsException {
		ThrottleSetting setting = new ThrottleSetting();
		fill(setting);
		return setting;
	}

	void fill(ThrottleSetting setting) throws SettingsException {
		// Bounds passed to prefToInt: utilisation 1 to 100, latency 0 upward; no bounds are given
		// here for the bandwidths.
		setting.setBandwidthDownload(owner.prefToDouble("Bandwidth download", download.getText().trim()));
		setting.setBandwidthUpload(owner.prefToDouble("Bandwidth upload", upload.getText().trim()));
		setting.setUtilisationPercent(owner.prefToInt("Utilisation", utilisation.getText().trim(), 1, 100));
		setting.setLatency(owner.prefToInt("Round-trip latency", latency.getText().trim(), 0, Integer.MAX_VALUE));
	}

	static class AddPresetAction extends AbstractAction {

		final ThrottleSettingsPanel panel;
		final ThrottleConfigurationPanel configPanel;

		AddPresetAction(ThrottleConfigurationPanel configPanel, ThrottleSettingsPanel panel) {
			this.configPanel = configPanel;
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			ThrottlePreset newPreset;
			try {
				newPreset = new ThrottlePreset();
				// The fields are read before a name is asked for, so bad input ends the action
				// with an error message, or a beep on NumberFormatException, and no dialog opens.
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

			// Loops until the name is neither blank nor already used; cancelling returns null and
			// ends the action with nothing added. Names are checked and stored after trimming, so
			// one of only spaces counts as empty.
			while (true) {
				name = (String) JOptionPane.showInputDialog(configPanel.parentComponent, "Preset Name", "New Throttle Preset", JOptionPane.QUESTION_MESSAGE);

				if (name == null)
					return;

				if (name == null || name.trim().length() == 0) {
					configPanel.owner.ctx.info("You must provide a non-empty preset name.");
					continue;
				}

				if (configPanel.owner.hasPresetNamed(name.trim())) {
					configPanel.owner.ctx.info("You must provide a unique preset name, '" + name.trim() + "' has already been used.");
					continue;
				}

				break;

			}

			newPreset.setName(name.trim());

			// Order: the owner's custom list, then the global list, then the combo is rematched to
			// the unchanged fields, then the custom presets are saved.
			configPanel.owner.customPresets.add(newPreset);
			configPanel.owner.addPresetToGlobal(newPreset);
			configPanel.refreshPresetList();
			configPanel.owner.saveCustomPresets();
		}
	}

	static class RemovePresetAction extends AbstractAction {

		final ThrottleSettingsPanel panel;
		final ThrottleConfigurationPanel configPanel;

		RemovePresetAction(ThrottleConfigurationPanel configPanel, ThrottleSettingsPanel panel) {
			this.configPanel = configPanel;
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Same test as refresh, so Custom and permanent presets are ignored even if the button
			// was enabled.
			Object selectedItem = configPanel.presetCombo.getSelectedItem();
			// built-in presets cannot be removed
			if (!(selectedItem instanceof ThrottlePreset) || selectedItem instanceof PermanentThrottlePreset)
				return;
			// After removal the combo is rematched, so the unchanged fields show as Custom unless
			// another preset equals them.
			configPanel.owner.customPresets.remove(selectedItem);
			configPanel.owner.removePresetFromGlobal(selectedItem);
			configPanel.refreshPresetList();
			configPanel.owner.saveCustomPresets();
		}
	}
}
