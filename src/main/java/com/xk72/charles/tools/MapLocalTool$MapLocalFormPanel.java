/*
 * Form that edits one MapLocalMapping in place. setValue loads the mapping into a LocationField
 * and a path field, and preSave demands a non-blank path. save writes both fields back into the
 * same object, so setValue must be called before save.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationField;
import com.xk72.charles.gui.settings.SettingsException;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Editor for one local mapping: the location and the local file or folder that answers it. save
 * writes the fields back into the mapping given to setValue.
 */
class MapLocalTool$MapLocalFormPanel extends AbstractSettingsFormPanel<MapLocalTool$MapLocalConfiguration$MapLocalMapping> {

	/**
	 * The mapping being edited. save changes this object rather than making a new one.
	 */
	private MapLocalTool$MapLocalConfiguration$MapLocalMapping value;

	private final LocationField source = new LocationField("Map From");
	private final JTextField dest = new JTextField(30);

	public MapLocalTool$MapLocalFormPanel(Component parent) {
		super("Edit Mapping", parent);
		setLayout(FormUtils.plainLayout());
		add(source.getPanel());

		JPanel destPanel = new JPanel(new MigLayout("fill", "[label][fill,grow][]"));
		destPanel.setBorder(FormUtils.titledBorder("Map To"));
		destPanel.add(new JLabel("Local path:"));
		destPanel.add(dest);
		JButton choose = new JButton("Choose\u2026");
		// The chooser opens at the path now typed and accepts files or folders. A folder
		// destination is resolved per request by MapLocalFilter.localFile.
		choose.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(dest.getText());
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				dest.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		});
		destPanel.add(choose);
		add(destPanel);
	}

	@Override
	public void setValue(MapLocalTool$MapLocalConfiguration$MapLocalMapping value) {
		this.value = value;
		source.setLocation(value.getSourceLocation());
		// A null destination, as on a new mapping, shows as an empty field.
		dest.setText(value.getDest() != null ? value.getDest() : "");
	}

	@Override
	public MapLocalTool$MapLocalConfiguration$MapLocalMapping getValue() {
		return value;
	}

	@Override
	public boolean preSave() throws SettingsException {
		if (dest.getText().trim().length() == 0) {
			throw new SettingsException("Local path", "Please choose the local file or folder to map to.");
		}
		return super.preSave();
	}

	@Override
	public boolean save() {
		value.setSourceLocation(source.getLocation());
		// Stored trimmed, so spaces typed around the path are dropped.
		value.setDest(dest.getText().trim());
		return true;
	}

}
