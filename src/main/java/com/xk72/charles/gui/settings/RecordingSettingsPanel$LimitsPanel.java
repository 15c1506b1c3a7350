/*
 * Recording limits page: a size limit in MB, an optional cap on recorded requests and an optional
 * cap on WebSocket messages. preSave validates the text fields. getPanelConfiguration writes them
 * into a RecordingConfiguration, and setPanelConfiguration reads them back. Each checkbox is
 * encoded in the stored number itself: max transactions 0 means no request limit, and max
 * WebSocket messages -1 means no message limit.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

class RecordingSettingsPanel$LimitsPanel extends RecordingSettingsPanel$AbstractRecordingSettingsPanel {
    final JCheckBox cbLimit;
    final JCheckBox cbLimitMessages;
    private final JTextField fLimit;
    final JTextField fMaxTransactions;
    final JTextField fMaxMessages;

    public RecordingSettingsPanel$LimitsPanel(RecordingSettingsPanel recordingSettingsPanel) {
        super(recordingSettingsPanel, CharlesContext.getInstance().getBundle().getString("settings.recording.limits.name"));

        cbLimit = new JCheckBox("Limit recording history");
        cbLimitMessages = new JCheckBox("Limit WebSocket transaction history");
        fLimit = new JTextField(4);
        fMaxTransactions = new JTextField(4);
		fMaxMessages = new JTextField(4);

        setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.limits.help"));

        // Each item listener is attached before the matching field's enabled state is set, so
        // later selection changes, including those made by setPanelConfiguration, reach the toggle
        // listeners.
        cbLimit.addItemListener(new MaxTransactionsToggleListener(this, recordingSettingsPanel));
        fMaxTransactions.setEnabled(cbLimit.isSelected());
        cbLimitMessages.addItemListener(new MaxMessagesToggleListener(this, recordingSettingsPanel));
        fMaxMessages.setEnabled(cbLimitMessages.isSelected());

        setLayout(FormUtils.wideLayout());

        // Two columns, labels on the left and growing fields on the right, wrapping after each
        // pair; the checkboxes use span so each one takes a whole row.
        JPanel limitsContent = new JPanel(new MigLayout("wrap,fill", "[label][fill,grow]"));
        limitsContent.setBorder(new TitledBorder("Recording Limits"));
        limitsContent.add(new JLabel("Recording size limit (MB):"));
        limitsContent.add(fLimit);
        limitsContent.add(cbLimit, "span,align left");
        limitsContent.add(new EnableAwareJLabel("Max requests:", fMaxTransactions));
        limitsContent.add(fMaxTransactions);
        limitsContent.add(cbLimitMessages, "span,align left");
        limitsContent.add(new EnableAwareJLabel("Max messages:", fMaxMessages));
        limitsContent.add(fMaxMessages);
        // pushy 0 keeps this box from taking up spare vertical space.
        add(limitsContent, "pushy 0");
    }

    @Override
    public boolean preSave() throws SettingsException {
        // A request limit must be a positive number. Empty text is rejected before prefToInt with
        // the same message, so "" and "0" both fail, and "500" passes and shows the notice.
        if (cbLimit.isSelected()) {
            if (fMaxTransactions.getText().length() <= 0) {
                throw new SettingsException("Max Requests", "Value must be greater than 0.");
            }
            int maxRequests = prefToInt("Max Requests", fMaxTransactions.getText());
            if (maxRequests <= 0) {
                throw new SettingsException("Max Requests", "Value must be greater than 0.");
            }

            ExtendedJOptionPane.showNotice(this, "A recording limit means that old requests will automatically be cleared from the session when the limit is reached. " +
                    "Please ensure that the limit is set high enough so that you do not unexpectedly lose data.", "Recording Limits", 1);
        }

        // The size limit is checked whether or not any checkbox is ticked.
        prefToInt("Recording Size Limit", fLimit.getText());

        // Unlike the request limit, a message limit of 0 is accepted, because 0 stays distinct
        // from -1, which means no limit.
        if (cbLimitMessages.isSelected()) {
            if (fMaxMessages.getText().length() <= 0) {
                throw new SettingsException("Max WebSocket Messages", "Value must be greater than or equal to 0.");
            }
            int maxMessages = prefToInt("Max WebSocket Messages", fMaxMessages.getText());
            if (maxMessages < 0) {
                throw new SettingsException("Max WebSocket Messages", "Value must be greater than or equal to 0.");
            }

            ExtendedJOptionPane.showNotice(this, "A WebSocket transaction limit means that old WebSocket messages will automatically be cleared from the transaction when the limit is reached. " +
                    "Please ensure that the limit is set high enough so that you do not unexpectedly lose data.", "Recording Limits", 1);
        }

        return true;
    }

    @Override
    protected void getPanelConfiguration(RecordingConfiguration configuration) {
        configuration.setLimit(prefToIntSafe(fLimit.getText()));
        // An unticked box or a blank field stores 0 for transactions and -1 for messages, the
        // values that setPanelConfiguration reads back as unticked.
        if (cbLimit.isSelected() && fMaxTransactions.getText().length() > 0) {
            configuration.setMaxTransactions(prefToIntSafe(fMaxTransactions.getText()));
        } else {
            configuration.setMaxTransactions(0);
        }

        if (cbLimitMessages.isSelected() && fMaxMessages.getText().length() > 0) {
            configuration.setMaxWebSocketMessages(prefToIntSafe(fMaxMessages.getText()));
        } else {
            configuration.setMaxWebSocketMessages(-1);
        }
    }

    @Override
    protected void setPanelConfiguration(RecordingConfiguration configuration) {
        // For example, 0 messages ticks the box and shows "0", while -1 clears the box and the
        // text. Max transactions 500 ticks cbLimit and shows "500", and 0 leaves both empty.
        cbLimitMessages.setSelected(configuration.getMaxWebSocketMessages() >= 0);
        fMaxMessages.setText(configuration.getMaxWebSocketMessages() >= 0 ? String.valueOf(configuration.getMaxWebSocketMessages()) : "");
        fLimit.setText(String.valueOf(configuration.getLimit()));
        cbLimit.setSelected(configuration.getMaxTransactions() > 0);
        fMaxTransactions.setText(configuration.getMaxTransactions() > 0 ? String.valueOf(configuration.getMaxTransactions()) : "");
    }
}
