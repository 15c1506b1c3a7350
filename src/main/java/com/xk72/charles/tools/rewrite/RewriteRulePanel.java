/*
 * Shows a RewriteRule in Swing controls and copies them back: setRule fills every control from the
 * rule and remembers it, save copies every control back, so setRule has to come first. List index
 * i of the type box stands for rule type i+1. The controls sit in a three-column MigLayout grid of
 * label, growing field and regex box, wrapping after each full row.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.settings.SettingsPanel;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Editor of one rewrite rule: its type, whether it works on requests and/or responses, what it
 * matches and what it puts in its place. save() writes into the rule given to setRule.
 */
class RewriteRulePanel extends SettingsPanel {

    private static final String[] TYPES = { "Add Header", "Remove Header", "Modify Header", "Host", "Path", "URL", "Body",
            "Add Query Param", "Modify Query Param", "Remove Query Param", "Response Status" };

    private RewriteRule rule;
    private final JComboBox<String> type = new JComboBox<String>(TYPES);
    private final JCheckBox matchRequest = new JCheckBox("Request");
    private final JCheckBox matchResponse = new JCheckBox("Response");
    private final JTextField matchHeader = new JTextField(15);
    private final JTextField matchValue = new JTextField(15);
    private final JCheckBox matchHeaderRegex = new JCheckBox("Regex");
    private final JCheckBox matchValueRegex = new JCheckBox("Regex");
    private final JCheckBox matchWholeValue = new JCheckBox("Match whole value");
    private final JCheckBox caseSensitive = new JCheckBox("Case sensitive");
    private final JTextField newHeader = new JTextField(15);
    private final JTextField newValue = new JTextField(15);
    private final JRadioButton replaceFirst = new JRadioButton("Replace first");
    private final JRadioButton replaceAll = new JRadioButton("Replace all");

    RewriteRulePanel() {
        super("Rewrite Rule");
        // The group makes the two replace options exclusive, so exactly one is selected after
        // setRule.
        ButtonGroup group = new ButtonGroup();
        group.add(replaceFirst);
        group.add(replaceAll);

        setLayout(new MigLayout("wrap", "[label][fill,grow][]"));
        add(new JLabel("Type:"));
        add(type, "span");
        add(new JLabel("Where:"));
        // "split 2" puts Request and Response in one cell spanning the rest of the row.
        add(matchRequest, "span,split 2");
        add(matchResponse);
        add(new JLabel("Match name:"));
        add(matchHeader);
        add(matchHeaderRegex);
        add(new JLabel("Match value:"));
        add(matchValue);
        add(matchValueRegex);
        // "skip" leaves the label column empty so the option boxes line up under the fields.
        add(matchWholeValue, "skip,span,split 2");
        add(caseSensitive);
        add(new JLabel("Replace name:"));
        add(newHeader, "span");
        add(new JLabel("Replace value:"));
        add(newValue, "span");
        add(replaceFirst, "skip,span,split 2");
        add(replaceAll);
    }

    void setRule(RewriteRule rule) {
        this.rule = rule;
        // Clamps the type into the list: type 5 selects index 4 (Path), type 0 or below selects
        // index 0 (Add Header), type 12 or above selects index 10 (Response Status).
        type.setSelectedIndex(Math.max(0, Math.min(TYPES.length, rule.getRuleType()) - 1));
        matchRequest.setSelected(rule.isMatchRequest());
        matchResponse.setSelected(rule.isMatchResponse());
        // A null name or value shows as an empty field, so save writes back "" rather than null.
        matchHeader.setText(rule.getMatchHeader());
        matchValue.setText(rule.getMatchValue());
        matchHeaderRegex.setSelected(rule.isMatchHeaderRegex());
        matchValueRegex.setSelected(rule.isMatchValueRegex());
        matchWholeValue.setSelected(rule.isMatchWholeValue());
        caseSensitive.setSelected(rule.isCaseSensitive());
        newHeader.setText(rule.getNewHeader());
        newValue.setText(rule.getNewValue());
        // Any replace type but 1 shows as Replace all, and save then stores it as 2.
        replaceFirst.setSelected(rule.getReplaceType() == 1);
        replaceAll.setSelected(rule.getReplaceType() != 1);
    }

    @Override
    public boolean save() {
        // Index 0 to 10 goes back as type 1 to 11.
        rule.setRuleType(type.getSelectedIndex() + 1);
        rule.setMatchRequest(matchRequest.isSelected());
        rule.setMatchResponse(matchResponse.isSelected());
        rule.setMatchHeader(matchHeader.getText());
        rule.setMatchValue(matchValue.getText());
        rule.setMatchHeaderRegex(matchHeaderRegex.isSelected());
        rule.setMatchValueRegex(matchValueRegex.isSelected());
        rule.setMatchWholeValue(matchWholeValue.isSelected());
        rule.setCaseSensitive(caseSensitive.isSelected());
        rule.setNewHeader(newHeader.getText());
        rule.setNewValue(newValue.getText());
        rule.setReplaceType(replaceFirst.isSelected() ? 1 : 2);
        // Nothing is checked, so the editor always accepts.
        return true;
    }
}
