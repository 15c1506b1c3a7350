/*
 * Edits the external proxy configuration through a master switch, a bypass host list and a
 * two-column table that turns each of HTTP, HTTPS and SOCKS on or off. One host, port and
 * authentication form edits whichever protocol is selected. Because there is only one form,
 * selectProtocol and storeForm swap its contents in and out of settings[selected] and
 * ports[selected]. Each method that reads the settings for saving or checking calls storeForm
 * first, so visible edits are kept. Ports stay as typed strings until preSave checks them and
 * getPanelConfiguration parses them.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.proxy.MutableProxySettings;
import com.xk72.proxy.ProxySettings;
import com.xk72.util.ListUtils;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * The upstream proxies the proxy connects through: one for HTTP, one for HTTPS and one SOCKS
 * proxy, each switched on in the list and edited in the form beside it, and the hosts that are
 * reached directly.
 */
public class ExternalProxySettingsPanel extends AbstractImportExportSettingsPanel<ExternalProxyConfiguration> {

    /**
     * SCHEMES, NAMES, settings and ports are parallel arrays: index 0 is HTTP, 1 HTTPS and 2
     * SOCKS. The table's row number is the same index.
     */
    private static final String[] SCHEMES = { ProxySettings.HTTP_SCHEME, ProxySettings.HTTPS_SCHEME, ProxySettings.SOCKS_SCHEME };
    private static final String[] NAMES = { "Web Proxy (HTTP)", "Secure Web Proxy (HTTPS)", "SOCKS Proxy" };

    private final JCheckBox bEnabled = new JCheckBox("Use external proxy servers");
    final JTable protocolsTable;
    /**
     * Working copies filled by setPanelConfiguration. They are null until then, which
     * ProtocolsTableModel treats as an empty table.
     */
    private final MutableProxySettings[] settings = new MutableProxySettings[SCHEMES.length];
    /** The port as typed for each protocol; checked in preSave. */
    private final String[] ports = new String[SCHEMES.length];
    /**
     * Index of the protocol the form shows, or -1 when none; storeForm does nothing while it is
     * -1.
     */
    private int selected = -1;

    private final JTextField fProxyHost = new JTextField(20);
    private final JTextField fProxyPort = new JTextField(5);
    final JCheckBox bRequiresAuthentication = new JCheckBox("Proxy server requires a password");
    final JLabel lProxyDomain = new JLabel("Domain:");
    final JLabel lProxyUsername = new JLabel("Username:");
    final JLabel lProxyPassword = new JLabel("Password:");
    final JTextField fProxyDomain = new JTextField(20);
    final JTextField fProxyUsername = new JTextField(20);
    final JPasswordField fProxyPassword = new JPasswordField(20);
    final JTextArea lProxyEditorHelp = FormUtils.hintTextArea("The domain is needed only for NTLM authentication.");
    /** Only the HTTP and HTTPS proxies can use NTLM, so only they offer a domain. */
    boolean showDomainEditor;
    private final ProxyAuthFieldsEnabler authFieldsEnabler = new ProxyAuthFieldsEnabler(this);
    private final LocationsTableHelper bypassHosts = new LocationsTableHelper();

    public ExternalProxySettingsPanel() {
        super("External Proxies");
        setLayout(FormUtils.wideLayout());

        protocolsTable = new JTable(new ProtocolsTableModel());
        protocolsTable.setTableHeader(null);
        protocolsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        protocolsTable.getColumnModel().getColumn(0).setMaxWidth(30);
        protocolsTable.getSelectionModel().addListSelectionListener(new ProxyProtocolSelectionListener(this));

        JPanel form = new JPanel(new MigLayout("wrap,fillx,ins 0", "[label][fill,grow]"));
        form.add(new JLabel("Host:"));
        form.add(fProxyHost, "split 3");
        form.add(new JLabel(":"), "grow 0");
        form.add(fProxyPort, "grow 0");
        form.add(bRequiresAuthentication, "span");
        form.add(lProxyDomain);
        form.add(fProxyDomain);
        form.add(lProxyEditorHelp, "skip");
        form.add(lProxyUsername);
        form.add(fProxyUsername);
        form.add(lProxyPassword);
        form.add(fProxyPassword);

        JPanel proxies = new JPanel(new MigLayout("fill,ins 0", "[200lp,fill][fill,grow]", "[fill]"));
        proxies.add(new JScrollPane(protocolsTable), "hmin 80lp");
        proxies.add(form, "aligny top");
        add(bEnabled);
        add(proxies);

        bypassHosts.setBorderTitle("Bypass external proxies for the following hosts");
        bypassHosts.addTo(this);

        bEnabled.addActionListener(new ProxyFormRefreshListener(this));
        bRequiresAuthentication.addChangeListener(authFieldsEnabler);
    }

    @Override
    protected ExternalProxyConfiguration getConfiguration() {
        return CharlesContext.getInstance().getConfiguration().getExternalProxyConfiguration();
    }

    @Override
    protected ExternalProxyConfiguration newConfiguration() {
        return new ExternalProxyConfiguration();
    }

    @Override
    protected void setPanelConfiguration(ExternalProxyConfiguration configuration) {
        bEnabled.setSelected(configuration.isEnabled());
        for (int i = 0; i < SCHEMES.length; i++) {
            ProxySettings proxy = configuration.getSettings().get(SCHEMES[i]);
            settings[i] = proxy != null ? new MutableProxySettings(proxy) : new MutableProxySettings();
            // A port of 0 or less shows as an empty field rather than "0".
            ports[i] = settings[i].getPort() > 0 ? String.valueOf(settings[i].getPort()) : "";
        }
        bypassHosts.getModel().setRows(ListUtils.copy(configuration.getBypassHosts().getLocationPatterns()));
        ((AbstractTableModel) protocolsTable.getModel()).fireTableDataChanged();
        // Reset before selecting row 0 so that storeForm, run inside selectProtocol, cannot write
        // the old form contents over the freshly loaded settings.
        selected = -1;
        // After the row is selected in the table, selectProtocol is called directly so the form
        // shows row 0's values.
        protocolsTable.setRowSelectionInterval(0, 0);
        selectProtocol(0);
        updateForm();
    }

    @Override
    protected void getPanelConfiguration(ExternalProxyConfiguration configuration) {
        // Pulls the form into the working copy first, so edits to the selected protocol are
        // included.
        storeForm();
        configuration.setEnabled(bEnabled.isSelected());
        // The map is cleared and refilled, so all three schemes are written whether active or not.
        configuration.getSettings().clear();
        for (int i = 0; i < SCHEMES.length; i++) {
            MutableProxySettings proxy = new MutableProxySettings(settings[i]);
            try {
                // An empty or unparsable port such as "80a" is saved as 0. preSave checks ports
                // only for active proxies, and only while the master switch is on.
                proxy.setPort(Integer.parseInt(ports[i]));
            } catch (NumberFormatException e) {
                proxy.setPort(0);
            }
            configuration.getSettings().put(SCHEMES[i], proxy);
        }
        configuration.setBypassHosts(new LocationPatternConfiguration(bypassHosts.getModel().getRows()));
    }

    @Override
    protected void configurationUpdated() {
        ctx.getProxyManager().reset();
    }

    /**
     * Every proxy in use needs a host and a valid port.
     */
    @Override
    public boolean preSave() throws SettingsException {
        // Stores the form first so the check sees what is currently typed.
        storeForm();
        if (bEnabled.isSelected()) {
            for (int i = 0; i < SCHEMES.length; i++) {
                // Proxies that are switched off are skipped, and nothing is checked while the
                // master switch is off.
                if (!settings[i].isActive()) continue;
                if (settings[i].getHost() == null || settings[i].getHost().length() == 0) {
                    throw new SettingsException(NAMES[i], "Please enter the host of the proxy server.");
                }
                // The typed port goes to prefToInt with the range 1 to 65535 and a label such as
                // "SOCKS Proxy Port".
                prefToInt(NAMES[i] + " Port", ports[i], 1, 65535);
            }
        }
        return super.preSave();
    }

    /**
     * Keeps the form's entries for the protocol being left, then shows the chosen protocol's.
     */
    void selectProtocol(int row) {
        // Must run before selected changes, so the form's current values go to the protocol being
        // left.
        storeForm();
        selected = row;
        MutableProxySettings proxy = settings[row];
        fProxyHost.setText(proxy.getHost() != null ? proxy.getHost() : "");
        fProxyPort.setText(ports[row]);
        bRequiresAuthentication.setSelected(proxy.isRequiresAuthentication());
        fProxyDomain.setText(proxy.getDomain() != null ? proxy.getDomain() : "");
        fProxyUsername.setText(proxy.getUsername() != null ? proxy.getUsername() : "");
        fProxyPassword.setText(proxy.getPassword() != null ? proxy.getPassword() : "");
        showDomainEditor = !ProxySettings.SOCKS_SCHEME.equals(SCHEMES[row]);
    }

    private void storeForm() {
        if (selected < 0) return;
        MutableProxySettings proxy = settings[selected];
        // Host and domain are trimmed; username and password are kept exactly as typed.
        proxy.setHost(fProxyHost.getText().trim());
        ports[selected] = fProxyPort.getText().trim();
        proxy.setRequiresAuthentication(bRequiresAuthentication.isSelected());
        proxy.setDomain(fProxyDomain.getText().trim());
        proxy.setUsername(fProxyUsername.getText());
        proxy.setPassword(new String(fProxyPassword.getPassword()));
    }

    /**
     * The list is enabled while external proxies are used, and the form while its proxy is on.
     */
    void updateForm() {
        boolean enabled = bEnabled.isSelected();
        protocolsTable.setEnabled(enabled);
        // The form is usable only when the switch is on, a row is selected and that protocol is
        // active. For example, unticking SOCKS while it is selected disables the host and port
        // fields.
        boolean active = enabled && selected >= 0 && settings[selected].isActive();
        fProxyHost.setEnabled(active);
        fProxyPort.setEnabled(active);
        bRequiresAuthentication.setEnabled(active);
        // Lets the authentication enabler apply its own rules to the sub-fields; null is passed
        // because no event triggered it.
        authFieldsEnabler.stateChanged(null);
        // This runs after the enabler, so when the form is inactive the authentication fields end
        // up disabled whatever the enabler decided.
        if (!active) {
            for (JComponent c : new JComponent[] { lProxyDomain, lProxyUsername, lProxyPassword, fProxyDomain, fProxyUsername, fProxyPassword, lProxyEditorHelp }) {
                c.setEnabled(false);
            }
        }
    }

    /**
     * One row per protocol: whether its proxy is used, and its name.
     */
    private final class ProtocolsTableModel extends AbstractTableModel {

        public int getRowCount() {
            // Reports no rows until setPanelConfiguration has filled settings, so getValueAt is
            // not asked for rows whose settings are still null.
            return settings[0] == null ? 0 : SCHEMES.length;
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return column == 0 ? Boolean.class : String.class;
        }

        public Object getValueAt(int row, int column) {
            // Column 0 is the on/off tick, boxed to match the Boolean column class; column 1 is
            // the display name.
            return column == 0 ? (Object) settings[row].isActive() : NAMES[row];
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Ticks can change only while the master switch is on.
            return column == 0 && bEnabled.isSelected();
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // Any value but Boolean.TRUE, null included, switches the proxy off. updateForm then
            // enables or disables the form to match.
            settings[row].setActive(Boolean.TRUE.equals(value));
            updateForm();
        }
    }

}
