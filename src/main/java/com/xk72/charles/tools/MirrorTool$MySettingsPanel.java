/*
 * Settings panel for the Mirror tool: the selected-hosts controls plus a Save to row with a
 * directory path field and a Choose button. preSave checks the path before saving.
 * getPanelConfiguration and setPanelConfiguration let the base class handle its part, then move
 * the path between the field and the configuration. configurationUpdated refreshes the tool.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.tools.gui.SelectedHostsToolSettingsPanel;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class MirrorTool$MySettingsPanel extends SelectedHostsToolSettingsPanel<MirrorTool$MirrorConfiguration> {

	final MirrorTool tool;

	/**
	 * Created in afterModePanel, so it is null until that method has run.
	 */
	JTextField tfPath;

	public MirrorTool$MySettingsPanel(MirrorTool tool, String name) {
		super(name, CharlesContext.getInstance().getBundle().getString("tools.Mirror.blurb"));
		this.tool = tool;

		setHelp(ctx.getBundle().getString("tools.Mirror.help"));

		init();
	}

	@Override
	protected MirrorTool$MirrorConfiguration getConfiguration() {
		return (MirrorTool$MirrorConfiguration) tool.getToolConfiguration();
	}

	@Override
	protected MirrorTool$MirrorConfiguration newConfiguration() {
		return new MirrorTool$MirrorConfiguration();
	}

	@Override
	public boolean preSave() throws SettingsException {
		// The directory is checked only when the mode panel reports hosts enabled; otherwise any
		// path, even an empty one, is accepted.
		if (pMode.isHostsEnabled()) {
			if (tfPath.getText() == null || tfPath.getText().length() == 0) {
				throw new SettingsException(null, "Please choose a directory to save to before enabling the Mirror tool.");
			}
			// Example: the path of an existing regular file passes the exists check but fails
			// isDirectory, giving the third message.
			File file = new File(tfPath.getText());
			if (!file.exists()) {
				throw new SettingsException(null, "The chosen save directory does not exist.");
			} else if (!file.isDirectory()) {
				throw new SettingsException(null, "The chosen save directory exists but is not a directory.");
			}
		}
		return super.preSave();
	}

	@Override
	protected void afterModePanel() {
		final JPanel pPath = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow][]"));
		pPath.add(new JLabel("Save to:"));
		tfPath = new JTextField();
		pPath.add(tfPath);
		JButton button;
		pPath.add(button = new JButton("Choose\u2026"));
		button.addActionListener(new BrowseFolderListener(this));
		// Registers the path row as a dependent of the mode panel.
		pMode.addDependent(pPath, false);
		add(pPath);
	}

	@Override
	protected void configurationUpdated() {
		tool.update();
	}

	@Override
	protected void getPanelConfiguration(MirrorTool$MirrorConfiguration pc) {
		super.getPanelConfiguration(pc);
		pc.setSavePath(tfPath.getText());
	}

	@Override
	protected void setPanelConfiguration(MirrorTool$MirrorConfiguration pc) {
		super.setPanelConfiguration(pc);
		tfPath.setText(pc.getSavePath());
	}

}
