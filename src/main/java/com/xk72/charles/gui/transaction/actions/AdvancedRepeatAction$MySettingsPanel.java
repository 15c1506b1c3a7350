/*
 * Settings panel for the Advanced Repeat dialog. It loads its fields from AdvancedRepeatAction's
 * static settings, and save() parses them, writes them back to those statics and starts an
 * AdvancedRepeater over the action's nodes. Because the statics are shared, values saved here
 * become the defaults the next time such a panel is built. A hidden field reads as 0 on save, so
 * the maximum delays are 0 whenever their fields are hidden.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.repeat.AdvancedRepeater;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
class AdvancedRepeatAction$MySettingsPanel extends SettingsPanel {
    private final JTextField iterations = new JTextField();
    private final JTextField concurrency = new JTextField();
    private final JTextField minRequestDelay = new JTextField();
    final JTextField maxRequestDelay = new JTextField();
    private final JTextField minRepeatDelay = new JTextField();
    final JTextField maxRepeatDelay = new JTextField();

    private final JCheckBox newSession = new JCheckBox("Show results in new Session");
    /**
     * True for more than one node; only then is the intra-request row added and its delays passed
     * to the repeater.
     */
    private final boolean isMultipleRequests;
    final AdvancedRepeatAction repeatAction;

    public AdvancedRepeatAction$MySettingsPanel(AdvancedRepeatAction action) {
        super("Advanced Repeat");
        repeatAction = action;
        // actionPerformed returns before building this panel when nodes is null, so nodes is
        // non-null here.
        isMultipleRequests = action.nodes.length > 1;


        iterations.setText(AdvancedRepeatAction.iterations + "");
        concurrency.setText(AdvancedRepeatAction.concurrency + "");
        minRequestDelay.setText(AdvancedRepeatAction.minRequestDelay + "");
        maxRequestDelay.setText(AdvancedRepeatAction.maxRequestDelay + "");
        minRepeatDelay.setText(AdvancedRepeatAction.minRepeatDelay + "");
        maxRepeatDelay.setText(AdvancedRepeatAction.maxRepeatDelay + "");
        newSession.setSelected(AdvancedRepeatAction.newSession);

        // Two columns, a label and then a growing field; wrap puts each pair on its own row, and
        // components given span take a full row.
        setLayout(new MigLayout("wrap,fill", "[][fill,grow]"));

        add(new JLabel("Repeat " + action.nodes.length + (isMultipleRequests ? " requests." : " request.")), "span");
        add(new JLabel("Iterations:"), "label");
        add(iterations);
        add(new JLabel("Concurrency:"), "gap i, label");
        add(concurrency);
        add(newSession, "span");

        // Four columns: label, minimum, the word to, and maximum. hidemode 0 lays out hidden
        // components as if they were visible, so hiding the maximums leaves their cells in place.
        JPanel delaysPanel = new JPanel(new MigLayout("hidemode 0,fill", "[][fill,grow][][fill,grow]"));
        delaysPanel.setBorder(FormUtils.titledBorder("Delays (ms)"));
        final JLabel requestRangeLabel = new JLabel("to");
        final JLabel repeatRangeLabel = new JLabel("to");

        if (isMultipleRequests) {
            delaysPanel.add(new JLabel("Intra-Request:"), "gap i, label");
            delaysPanel.add(minRequestDelay);
            delaysPanel.add(requestRangeLabel);
            delaysPanel.add(maxRequestDelay, "wrap");
        }

        delaysPanel.add(new JLabel("Repeat:"), "gap i, label");
        delaysPanel.add(minRepeatDelay);
        delaysPanel.add(repeatRangeLabel);
        delaysPanel.add(maxRepeatDelay, "wrap");

        // Ranges start on only if a stored maximum is above zero, and for one request only
        // maxRepeatDelay counts. For example, a stored maxRequestDelay of 500 with maxRepeatDelay
        // 0 starts a single-request panel with ranges off.
        boolean useRanges = (AdvancedRepeatAction.maxRepeatDelay > 0) || (isMultipleRequests && AdvancedRepeatAction.maxRequestDelay > 0);

        JCheckBox useRangesCB = new JCheckBox("Use ranges");
        useRangesCB.setSelected(useRanges);

        requestRangeLabel.setVisible(useRanges);
        maxRequestDelay.setVisible(useRanges);
        repeatRangeLabel.setVisible(useRanges);
        maxRepeatDelay.setVisible(useRanges);

        // skip leaves the label column empty, so the checkbox lines up under the minimum fields.
        delaysPanel.add(useRangesCB, "skip, span");

        useRangesCB.addItemListener(new AdvancedRepeatVisibilityListener(this, action, requestRangeLabel, repeatRangeLabel));

        add(delaysPanel, "span, grow, gaptop 10px");
    }

    @Override
    public Dimension getPreferredSize() {
        // Widens the panel to at least 300 pixels and keeps the computed height.
        Dimension dimension = super.getPreferredSize();
        if (dimension.width < 300)
            dimension.width = 300;
        return dimension;
    }

    @Override
    public boolean save() {
        try {
            // All six fields are parsed before anything is stored, so one bad entry leaves every
            // static unchanged.
            int i = parseFieldValue(iterations);
            int c = parseFieldValue(concurrency);
            int minTranDelay = parseFieldValue(minRequestDelay);
            int maxTranDelay = parseFieldValue(maxRequestDelay);
            int minReqDelay = parseFieldValue(minRepeatDelay);
            int maxReqDelay = parseFieldValue(maxRepeatDelay);

            // Zero iterations or zero concurrency rejects the save with no message and starts
            // nothing; zero delays are allowed.
            if (i <= 0 || c <= 0)
                return false;

            AdvancedRepeatAction.iterations = i;
            AdvancedRepeatAction.concurrency = c;
            AdvancedRepeatAction.minRequestDelay = minTranDelay;
            AdvancedRepeatAction.maxRequestDelay = maxTranDelay;
            AdvancedRepeatAction.minRepeatDelay = minReqDelay;
            AdvancedRepeatAction.maxRepeatDelay = maxReqDelay;

            AdvancedRepeatAction.newSession = newSession.isSelected();

            // For a single request, the request delays are still written to the statics above, but
            // the repeater gets 0 for them.
            AdvancedRepeater repeater = new AdvancedRepeater(repeatAction.nodes);
            repeater.setIterations(i);
            repeater.setConcurrency(c);
            repeater.setTransactionMinDelay(isMultipleRequests ? minTranDelay : 0);
            repeater.setTransactionMaxDelay(isMultipleRequests ? maxTranDelay : 0);
            repeater.setIterationMinDelay(minReqDelay);
            repeater.setIterationMaxDelay(maxReqDelay);

            if (newSession.isSelected())
                repeater.setSession(CharlesContext.getInstance().getFileManager().newSession());

            repeater.execute();
            return true;
        } catch (NumberFormatException e) {
            // Reached for text that Integer.parseInt rejects, such as abc or a value past int
            // range, and for negatives from parseFieldValue, such as -5 giving Negative value: -5.
            // The dialog title is the action's name.
            ExtendedJOptionPane.showNotice(this, "Invalid input: " + e.getMessage(), (String) repeatAction.getValue(Action.NAME), JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }

    /**
     * Returns 0 for a hidden or empty field. Otherwise the text must be a non-negative int with no
     * surrounding spaces, since it is not trimmed and a stray space fails to parse.
     */
    private static int parseFieldValue(JTextField tf) {
        if (tf.isVisible()) {
            String value = tf.getText();
            if (value != null && !value.isEmpty()) {
                int intValue = Integer.parseInt(value);
                if (intValue < 0)
                    throw new NumberFormatException("Negative value: " + value);
                return intValue;
            }
        }
        return 0;
    }
}
