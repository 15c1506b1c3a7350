package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The switch of a tool or feature ("Enable ..."), optionally with "Only for selected ...", and
 * the parts of the settings panel that follow it: a dependent is enabled only while the switch is
 * on, and the selected locations table only while "Only for selected" is ticked as well.
 */
public class HostSelectionPanel {

	private final JPanel view = new JPanel(new MigLayout("wrap,ins 0", "[]"));
	private final JCheckBox enabled;
	private final JCheckBox selectedHosts;
	private final List<Component> dependents = new ArrayList<Component>();
	private final List<AddRemoveTableHelper<?>> helpers = new ArrayList<AddRemoveTableHelper<?>>();
	private AddRemoveTableHelper<?> table;

	public HostSelectionPanel(String title, int options) {
		this(title, options, "locations");
	}

	/**
	 * @param options 1 for the switch alone, 2 to add "Only for selected" + noun
	 */
	public HostSelectionPanel(String title, int options, String noun) {
		enabled = new JCheckBox("Enable " + title);
		// With options 1 there is no "Only for selected" box, and the table follows the switch
		// alone.
		selectedHosts = options > 1 ? new JCheckBox("Only for selected " + noun) : null;
		view.add(enabled);
		enabled.addItemListener(e -> updateForm());
		if (selectedHosts != null) {
			view.add(selectedHosts, "gapleft i");
			selectedHosts.addItemListener(e -> updateForm());
		}
		// This sets the initial enabled state of the controls, before anything is added.
		updateForm();
	}

	public JComponent getView() {
		return view;
	}

	/**
	 * The table of selected locations, enabled only while "Only for selected" applies.
	 */
	public void setTable(AddRemoveTableHelper<?> table) {
		this.table = table;
		// Each addition refreshes the form, so a late part takes the current state of the switch
		// at once.
		updateForm();
	}

	public void addDependent(AddRemoveTableHelper<?> helper) {
		helpers.add(helper);
		updateForm();
	}

	/**
	 * The component is enabled while the switch is on; the panels pass selectedOnly false.
	 */
	public void addDependent(Component component, boolean selectedOnly) {
		dependents.add(component);
		updateForm();
	}

	public boolean isHostsEnabled() {
		return enabled.isSelected();
	}

	public void setHostsEnabled(boolean b) {
		enabled.setSelected(b);
	}

	public boolean getSelectedHosts() {
		// This is always false when the panel has no "Only for selected" box.
		return selectedHosts != null && selectedHosts.isSelected();
	}

	public void setSelectedHosts(boolean b) {
		if (selectedHosts != null) selectedHosts.setSelected(b);
	}

	private void updateForm() {
		boolean on = enabled.isSelected();
		// The table needs the switch on and, where the box exists, the box ticked too; with no box
		// it needs only the switch.
		boolean selectedOn = on && (selectedHosts == null || selectedHosts.isSelected());
		// The "Only for selected" box can be changed only while the switch is on.
		if (selectedHosts != null) selectedHosts.setEnabled(on);
		for (Component c : dependents) c.setEnabled(on);
		for (AddRemoveTableHelper<?> helper : helpers) helper.setEnabled(on);
		if (table != null) table.setEnabled(selectedOn);
	}

}
