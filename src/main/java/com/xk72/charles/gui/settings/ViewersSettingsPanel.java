/*
 * Settings page for viewer display options. The constructor reads the user interface and protobuf
 * configurations into checkboxes, radio pairs, unit combo boxes and a TTL field, and lays them out
 * in four titled groups. save() writes every control back to the same configuration objects.
 * preSave() checks the TTL text and rejects negative numbers, and save() then converts it with
 * prefToIntSafe. The TTL is shown in seconds but stored in milliseconds, and the two radio pairs
 * map onto SwingConstants orientations.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProtobufConfiguration;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.protobuf.ModelRegistry;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class ViewersSettingsPanel extends SettingsPanel {

    private final JCheckBox bShowLineNumbers = new JCheckBox("Show line numbers");
    private final JCheckBox bLineWrap = new JCheckBox("Line wrap");

    /**
     * Radio pair for the structure view: Tall means SwingConstants.HORIZONTAL and Wide means
     * VERTICAL, both when loading and when saving.
     */
    private final JRadioButton rSessionNavStructureHorizontal = new JRadioButton("Tall");
    private final JRadioButton rSessionNavStructureVertical = new JRadioButton("Wide");

    /**
     * The sequence view uses the same mapping as the structure view: Tall is HORIZONTAL and Wide
     * is VERTICAL.
     */
    private final JRadioButton rSessionNavSequenceHorizontal = new JRadioButton("Tall");
    private final JRadioButton rSessionNavSequenceVertical = new JRadioButton("Wide");

    private final JCheckBox bCombineHeadersAndBodyViewers = new JCheckBox("Combine header and body viewers");
    private final JCheckBox bCombineRequestAndResponse = new JCheckBox("Combine request and response");

    /**
     * A combo box's selected index is the stored unit value, so the order in which the constructor
     * adds items must match the stored codes.
     */
    private final JComboBox cTime;
    private final JComboBox cSpeed;

    private final JCheckBox bHideProtobufUnvaluedFields = new JCheckBox("Hide unspecified fields");
    private final JCheckBox bCacheProtobufDescriptors = new JCheckBox("Cache protobuf descriptors");
    /**
     * Seven-column field for the heuristic cache TTL in whole seconds, which the configuration
     * holds in milliseconds.
     */
    private final JTextField fCacheTTL = new JTextField(7);

    public ViewersSettingsPanel() {
        super("Viewers");

        final UserInterfaceConfiguration userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();
        bShowLineNumbers.setSelected(userInterfaceConfiguration.isShowLineNumbers());
        bLineWrap.setSelected(userInterfaceConfiguration.isLineWrap());

        final ButtonGroup structureViewGroup = new ButtonGroup();
        structureViewGroup.add(rSessionNavStructureHorizontal);
        structureViewGroup.add(rSessionNavStructureVertical);

        // If the stored layout is neither HORIZONTAL nor VERTICAL, neither button is selected, and
        // save() then writes VERTICAL because the Tall button is unselected.
        rSessionNavStructureHorizontal.setSelected(userInterfaceConfiguration.getSessionNavStructureLayout() == SwingConstants.HORIZONTAL);
        rSessionNavStructureVertical.setSelected(userInterfaceConfiguration.getSessionNavStructureLayout() == SwingConstants.VERTICAL);

        final ButtonGroup sequenceViewGroup = new ButtonGroup();
        sequenceViewGroup.add(rSessionNavSequenceHorizontal);
        sequenceViewGroup.add(rSessionNavSequenceVertical);

        rSessionNavSequenceHorizontal.setSelected(userInterfaceConfiguration.getSessionNavSequenceLayout() == SwingConstants.HORIZONTAL);
        rSessionNavSequenceVertical.setSelected(userInterfaceConfiguration.getSessionNavSequenceLayout() == SwingConstants.VERTICAL);

        bCombineHeadersAndBodyViewers.setSelected(userInterfaceConfiguration.isCombineHeadersAndBody());
        bCombineRequestAndResponse.setSelected(userInterfaceConfiguration.isCombineRequestAndResponse());

        // Items are added before setSelectedIndex; a stored index other than -1, 0 or 1 makes
        // JComboBox throw IllegalArgumentException.
        cSpeed = new JComboBox();
        cSpeed.addItem("bytes / second");
        cSpeed.addItem("bits / second");
        cSpeed.setSelectedIndex(userInterfaceConfiguration.getUnitsSpeed());

        cTime = new JComboBox();
        cTime.addItem("seconds");
        cTime.addItem("milliseconds");
        cTime.setSelectedIndex(userInterfaceConfiguration.getUnitsTime());

        final ProtobufConfiguration protobufConfiguration = ctx.getConfiguration().getProtobufConfiguration();
        bHideProtobufUnvaluedFields.setSelected(protobufConfiguration.isHideUnvaluedFields());
        bCacheProtobufDescriptors.setSelected(protobufConfiguration.isCacheDescriptors());
        // Dividing by 1000 turns the stored milliseconds into seconds; for example, 300000 is
        // shown as 300.
        fCacheTTL.setText(String.valueOf(protobufConfiguration.getHeuristicTTL() / 1000l));

        setLayout(FormUtils.plainLayout());

        // Three columns: the row label, then the Tall and Wide buttons. The span constraint gives
        // each combine checkbox a whole row.
        final JPanel layoutPanel = new JPanel(new MigLayout("wrap,fillx", "[][fill][fill,grow]", "[]u[]"));
        layoutPanel.setBorder(FormUtils.titledBorder("Layout"));

        layoutPanel.add(bCombineHeadersAndBodyViewers, "span");
        layoutPanel.add(bCombineRequestAndResponse, "span");
        layoutPanel.add(new JLabel("Structure view:"), "label");
        layoutPanel.add(rSessionNavStructureHorizontal);
        layoutPanel.add(rSessionNavStructureVertical);

        layoutPanel.add(new JLabel("Sequence view:"), "label");
        layoutPanel.add(rSessionNavSequenceHorizontal);
        layoutPanel.add(rSessionNavSequenceVertical);

        add(layoutPanel);

        final JPanel textPanel = new JPanel(FormUtils.plainLayout());
        textPanel.setBorder(FormUtils.titledBorder("Text"));
        textPanel.add(bShowLineNumbers);
        textPanel.add(bLineWrap);

        add(textPanel);

        // Two columns, label then a growing field, and wrap puts each unit label and its combo box
        // on a row of their own.
        final JPanel unitsPanel = new JPanel(new MigLayout("wrap,fillx", "[label][fill,grow]"));
        unitsPanel.setBorder(FormUtils.titledBorder("Display Units"));
        unitsPanel.add(new JLabel("Speed:"));
        unitsPanel.add(cSpeed);
        unitsPanel.add(new JLabel("Time:"));
        unitsPanel.add(cTime);

        add(unitsPanel);

        final JPanel protobufPanel = new JPanel(new MigLayout("wrap", "[][]"));
        protobufPanel.setBorder(FormUtils.titledBorder("Protocol Buffers"));
        protobufPanel.add(bHideProtobufUnvaluedFields, "span");

        protobufPanel.add(bCacheProtobufDescriptors, "span, gaptop u");
        // The gapleft indent places the TTL label under the descriptor cache checkbox, with the
        // field beside it in the second column.
        protobufPanel.add(new EnableAwareJLabel("Heuristic cache TTL (seconds):", fCacheTTL), "gapleft i");
        protobufPanel.add(fCacheTTL);
        // Called once both components exist, so the TTL field starts disabled when descriptor
        // caching is off.
        bindEnabledState(bCacheProtobufDescriptors, fCacheTTL);

        final JButton clearButton = new JButton("Clear Cached Resources");
        // The cache is cleared as soon as the button is pressed, independent of whether the
        // settings are later saved.
        clearButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ModelRegistry.getInstance().clearCache();
            }
        });
        protobufPanel.add(clearButton, "span, gaptop u");

        add(protobufPanel);
    }

    /**
     * Enables the component only while this panel is enabled and the checkbox is selected, and keeps it in step with the checkbox.
     */
    private void bindEnabledState(JCheckBox masterControl, Component controlled) {
        controlled.setEnabled(isEnabled() && masterControl.isSelected());
        masterControl.addChangeListener(new EnabledWhenSelectedListener(this, controlled, masterControl));
    }

    public static void main(String[] args) {
        // Standalone entry point that builds the panel and runs SettingsPanel's test().
        new ViewersSettingsPanel().test();
    }

    @Override
    public boolean preSave() throws SettingsException {
        // prefToInt parses the text under the setting's display name; a value such as -5 passes
        // parsing but is refused here with a SettingsException for the same setting.
        final int ttl = prefToInt("Heuristic Cache TTL", fCacheTTL.getText());
        if (ttl < 0)
            throw new SettingsException("Heuristic Cache TTL", "Please enter a non-negative number.");

        // The superclass's checks run only once the TTL is accepted.
        return super.preSave();
    }

    @Override
    public boolean save() {
        final UserInterfaceConfiguration userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();
        userInterfaceConfiguration.setShowLineNumbers(bShowLineNumbers.isSelected());
        userInterfaceConfiguration.setLineWrap(bLineWrap.isSelected());
        // Any state other than Tall selected saves VERTICAL, including when neither button is
        // selected.
        userInterfaceConfiguration.setSessionNavStructureLayout(rSessionNavStructureHorizontal.isSelected() ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
        userInterfaceConfiguration.setSessionNavSequenceLayout(rSessionNavSequenceHorizontal.isSelected() ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
        userInterfaceConfiguration.setCombineHeadersAndBody(bCombineHeadersAndBodyViewers.isSelected());
        userInterfaceConfiguration.setCombineRequestAndResponse(bCombineRequestAndResponse.isSelected());
        // The selected index is stored as the unit code, mirroring how the constructor restored
        // it.
        userInterfaceConfiguration.setUnitsSpeed(cSpeed.getSelectedIndex());
        userInterfaceConfiguration.setUnitsTime(cTime.getSelectedIndex());

        final ProtobufConfiguration protobufConfiguration = ctx.getConfiguration().getProtobufConfiguration();
        protobufConfiguration.setHideUnvaluedFields(bHideProtobufUnvaluedFields.isSelected());
        // Converts seconds back to milliseconds: for example, 300 becomes 300000. The long literal
        // 1000l makes the multiplication use long arithmetic, so a large number of seconds does
        // not overflow int.
        protobufConfiguration.setHeuristicTTL(prefToIntSafe(fCacheTTL.getText()) * 1000l);
        protobufConfiguration.setCacheDescriptors(bCacheProtobufDescriptors.isSelected());

        // No validation happens here; the TTL range is checked in preSave().
        return true;
    }

}
