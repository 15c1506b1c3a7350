/*
 * Settings panel for Auto Save. importConfiguration fills the fields from the configuration, and
 * preSave checks them while the tool is switched on. populate writes them back, and
 * configurationUpdated calls the tool's update, which restarts or stops the save timer. The
 * folder, interval and format controls share one sub-panel, which is registered as a dependent of
 * pMode.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Settings panel of Auto Save: the switch, the folder, the interval and the file format.
 */
class AutoSaveTool$MySettingsPanel extends EnabledToolSettingsPanel<AutoSaveTool$AutoSaveConfiguration> {

	final AutoSaveTool tool;
	final JTextField tfPath = new JTextField(25);
	private final JTextField tfInterval = new JTextField(4);
	/**
	 * Built from AutoSaveTool.EXPORTERS, so each item is an ExporterDescriptor whose key is what
	 * the configuration stores.
	 */
	private final JComboBox<ExporterDescriptor> format = new JComboBox<ExporterDescriptor>(AutoSaveTool.EXPORTERS);

	public AutoSaveTool$MySettingsPanel(AutoSaveTool tool, String name) {
		super(name, CharlesContext.getInstance().getBundle().getString("tools.AutoSave.blurb"));
		this.tool = tool;
		setHelp(ctx.getBundle().getString("tools.AutoSave.help"));

		JPanel panel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow][]"));
		panel.add(new JLabel("Save to:"));
		panel.add(tfPath);
		JButton choose = new JButton("Choose\u2026");
		choose.addActionListener(new DirectoryChooserListener(this, tool));
		panel.add(choose);
		panel.add(new JLabel("Every (minutes):"));
		panel.add(tfInterval, "growx 0,wrap");
		panel.add(new JLabel("Format:"));
		panel.add(format, "growx 0");
		pMode.addDependent(panel, false);
		add(panel);
	}

	@Override
	protected AutoSaveTool$AutoSaveConfiguration getConfiguration() {
		return (AutoSaveTool$AutoSaveConfiguration) tool.getToolConfiguration();
	}

	@Override
	protected AutoSaveTool$AutoSaveConfiguration newConfiguration() {
		return new AutoSaveTool$AutoSaveConfiguration();
	}

	/**
	 * A switched-on tool needs an existing folder and a whole number of minutes.
	 */
	@Override
	public boolean preSave() throws SettingsException {
		// The checks run only when pMode reports hosts enabled, so a switched-off tool can be
		// saved with an empty folder or an unparsable interval.
		if (pMode.isHostsEnabled()) {
			File folder = new File(tfPath.getText().trim());
			if (tfPath.getText().trim().length() == 0 || !folder.isDirectory()) {
				throw new SettingsException("Save to", "Please choose an existing folder to save to.");
			}
			// The allowed range of 1 to Integer.MAX_VALUE lines up with isActivatable, which
			// requires an interval above 0.
			prefToInt("Interval", tfInterval.getText().trim(), 1, Integer.MAX_VALUE);
		}
		// The base checks are reached only after the folder and interval checks above have passed.
		return super.preSave();
	}

	@Override
	protected void configurationUpdated() {
		tool.update();
	}

	@Override
	protected void populate(AutoSaveTool$AutoSaveConfiguration configuration) {
		// Stored trimmed, so " /tmp/saves " is kept as "/tmp/saves".
		configuration.setSavePath(tfPath.getText().trim());
		try {
			configuration.setInterval(Integer.parseInt(tfInterval.getText().trim()));
		} catch (NumberFormatException e) {
			// a disabled tool keeps its interval
		}
		// The stored key is the one doAutosave later looks up in AutoSaveTool.EXPORTERS.
		configuration.setExporterKey(((ExporterDescriptor) format.getSelectedItem()).getKey());
	}

	@Override
	protected void importConfiguration(AutoSaveTool$AutoSaveConfiguration configuration) {
		// A null path shows as an empty field.
		tfPath.setText(configuration.getSavePath() != null ? configuration.getSavePath() : "");
		tfInterval.setText(String.valueOf(configuration.getInterval()));
		// A stored key that matches no exporter, null included, leaves the combo box on its
		// current selection.
		for (ExporterDescriptor exporter : AutoSaveTool.EXPORTERS) {
			if (exporter.getKey().equals(configuration.getExporterKey())) format.setSelectedItem(exporter);
		}
	}

}
