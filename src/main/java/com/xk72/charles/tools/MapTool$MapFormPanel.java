/*
 * Edit form for one mapping. setValue loads the mapping into two location fields and a checkbox,
 * and save writes those fields back into that same object. getValue returns the object that was
 * passed to setValue, so after save the edits appear in the caller's instance.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationField;
import com.xk72.charles.gui.settings.SettingsException;

import java.awt.Component;

import javax.swing.JCheckBox;

class MapTool$MapFormPanel extends AbstractSettingsFormPanel<MapTool$MapConfiguration$MapMapping> {

	private MapTool$MapConfiguration$MapMapping value;

	private final LocationField source;
	private final LocationField dest;
	private final JCheckBox preserveHostHeader;

	public MapTool$MapFormPanel(Component parent) {
		super("Edit Mapping", parent);

		setHelp(ctx.getBundle().getString("tools.Map.editor.help"));

		setLayout(FormUtils.plainLayout());

		source = new LocationField("Map From");
		add(source.getPanel());

		dest = new LocationField("Map To");
		add(dest.getPanel());

		preserveHostHeader = new JCheckBox("Preserve Host Header");
		add(preserveHostHeader);

		String desc = ctx.getBundle().getString("tools.Map.editor.blurb");
		// The warning area is added only when the bundle gives a non-empty blurb.
		if (desc != null && desc.length() > 0) {
			add(FormUtils.warningTextArea(desc), "span,left,growx");
		}

	}

	@Override
	public void setValue(MapTool$MapConfiguration$MapMapping value) {
		this.value = value;
		source.setLocation(value.getSourceLocation());
		dest.setLocation(value.getDestLocation());
		preserveHostHeader.setSelected(value.isPreserveHostHeader());
	}

	@Override
	public MapTool$MapConfiguration$MapMapping getValue() {
		return value;
	}

	@Override
	public boolean preSave() throws SettingsException {
		return super.preSave();
	}

	@Override
	public boolean save() {
		// setValue must have run first, or value is null here.
		value.setSourceLocation(source.getLocation());
		value.setDestLocation(dest.getLocation());
		value.setPreserveHostHeader(preserveHostHeader.isSelected());
		return true;
	}

}
