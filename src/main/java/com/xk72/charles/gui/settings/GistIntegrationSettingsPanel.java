/*
 * Builds the form for publishing gists: secret or public visibility, a size limit in megabytes,
 * whether to open the gist afterwards, an optional GitHub Enterprise location and an authorization
 * token. The constructor lays out the controls and fills them from the live gist configuration
 * through setImportedConfiguration. showToken and showRequestToken switch between the "authorized"
 * view and the "request authorization" view, then repack any enclosing dialog. preSave checks the
 * limit and the enterprise location before save copies the fields into the live configuration
 * through saveToConfiguration, which getExportConfiguration also runs on a fresh object. The
 * Remove button goes through saveAuth, which stores only the token and saves the configuration at
 * once.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.GistIntegrationConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.FormUtils;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class GistIntegrationSettingsPanel extends SettingsPanel implements ImportExportPanel<GistIntegrationConfiguration> {
    private static final Logger LOG = Logger.getLogger(GistIntegrationSettingsPanel.class.getName());

    /**
     * Authorization page opened in the browser when Enterprise is off. It is built in a static
     * block because the URI constructor throws a checked exception; that exception is rethrown
     * unchecked, so a malformed literal makes class initialisation fail.
     */
    static final URI AUTH_URI;

    static {
        try {
            AUTH_URI = new URI("https://www.vendor.example/github/auth.do");
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    private static final String SAVED_TOKEN_WARNING = "You have a saved authorisation token for your current GitHub server.  This token will not be valid for other GitHub installations.";
    private static final String ENTERPRISE_TOKEN_HELP = "You need to manually generate a personal access token from your enterprise GitHub account.  You can then copy and paste that token into Charles to allow Charles to publish gists on your behalf.\n\nMore information can be found online at https://help.github.com/enterprise/2.3/user/articles/creating-an-access-token-for-command-line-use/";

    private final JCheckBox openGist = new JCheckBox("Open Gist after publishing");

    private final JRadioButton secret = new JRadioButton("Secret", true);
    private final JRadioButton pub = new JRadioButton("Public");
    private final JTextField publishLimit = new JTextField(7);

    private final JComponent tokenMessage = FormUtils.noteTextArea("Charles is authorized to publish to your GitHub account.");
    private final JComponent requestTokenMessage = FormUtils.noteTextArea("Gists will be published anonymously, as you have not authorized Charles to use a GitHub account.\n\nAnonymous Gists are not associated with any account and cannot be deleted.\n\nAuthorize Charles to publish Gists using your GitHub account. This will open GitHub.com where you can grant Charles access to publish with your account.");

    private final JButton requestToken;
    private final JButton clearToken;
    /**
     * The label's text is the token that saveAuth and saveToConfiguration read back, so clearing
     * it is how the token gets removed.
     */
    final JLabel token = new JLabel();

    final JCheckBox enterpriseGitHub = new JCheckBox("Use GitHub Enterprise");
    final JTextField enterpriseURL = new JTextField(20);

    public GistIntegrationSettingsPanel() {
        super("Publish");

        setLayout(new MigLayout("wrap, fillx", "[label][]"));

        final ButtonGroup group = new ButtonGroup();
        group.add(secret);
        group.add(pub);

        add(new JLabel("Publish as:"));
        add(secret, "split 2");
        add(pub);

        add(new JLabel("Publish limit (MB):"));
        add(publishLimit);

        add(openGist, "skip");

        add(enterpriseGitHub, "skip");
        // Sets the field's state from the checkbox as it stands now. Later changes, including the
        // one setImportedConfiguration makes, reach EnterpriseCheckboxListener.
        enterpriseURL.setEnabled(enterpriseGitHub.isSelected());
        enterpriseGitHub.addItemListener(new EnterpriseCheckboxListener(this));
        JLabel locationLabel = new EnableAwareJLabel("GitHub location:", enterpriseURL);
        add(locationLabel, null);
        add(enterpriseURL);

        JPanel URIPanel = new JPanel();
        add(URIPanel, "span, growx");
        URIPanel.setLayout(FormUtils.plainLayout());
        URIPanel.setBorder(FormUtils.titledBorder("Authorization"));
        // The token is shown two points smaller than the label's default font. The same font is
        // later given to the paste field so the pasted token looks the same.
        final Font tokenFont = token.getFont().deriveFont(token.getFont().getSize2D() - 2);
        token.setFont(tokenFont);

        // With "hidemode 3" a hidden component takes no space, so only the token view or only the
        // request view fills this panel at a time.
        URIPanel.add(tokenMessage, "hidemode 3,left,width 360px!");
        URIPanel.add(token, "split 2,hidemode 3");
        URIPanel.add(clearToken = new JButton(new AbstractAction("Remove") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Order matters here: showRequestToken first clears the token label, and then
                // saveAuth stores that empty text as a null token. Reversing the two calls would
                // persist the old token.
                showRequestToken();
                saveAuth();
            }
        }), "hidemode 3");

        URIPanel.add(requestTokenMessage, "hidemode 3,left,width 360px!");
        URIPanel.add(requestToken = new JButton(new AbstractAction("Authorize") {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // For Enterprise the user must create a personal access token by hand, so help
                    // text is shown instead of the browser page. In both cases the paste dialog
                    // follows, and TokenPasteHandler receives the entered text.
                    if (enterpriseGitHub.isSelected()) {
                        ExtendedJOptionPane.showNotice(GistIntegrationSettingsPanel.this, ENTERPRISE_TOKEN_HELP, "GitHub Authorization", JOptionPane.INFORMATION_MESSAGE);
                    }
                    else {
                        Desktop.getDesktop().browse(AUTH_URI);
                    }
                    final JPanel panel = new JPanel();
                    panel.setLayout(FormUtils.plainLayout());
                    panel.add(FormUtils.wrappedTextArea("Paste the GitHub authorization token below.\n\nYou may revoke this access at any time from your GitHub account."), "width 300px!");
                    final JTextField field = new JTextField();
                    field.setFont(tokenFont);
                    panel.add(field);
                    AddRemoveTableHelper.showDialog("GitHub Authorization", panel, field, new TokenPasteHandler(GistIntegrationSettingsPanel.this, field), CharlesFrame.getMainFrame());
                } catch (IOException e1) {
                    // If the browser can't be opened, the error is reported and the paste dialog
                    // is never shown.
                    CharlesContext.getInstance().error("Unable to open OAuth token URI", e1);
                }
            }
        }), "hidemode 3");

        // This must be the last step, because showToken changes the visibility of clearToken and
        // requestToken, which are only assigned above.
        setImportedConfiguration(ctx.getConfiguration().getGistIntegrationConfiguration());
    }

    /**
     * A non-empty token shows the authorized view. A null or empty token falls through to the
     * request view.
     */
    void showToken(String _token) {
        if ((_token != null) && !_token.isEmpty()) {
            this.token.setText(_token);
            tokenMessage.setVisible(true);
            token.setVisible(true);
            clearToken.setVisible(true);

            requestTokenMessage.setVisible(false);
            requestToken.setVisible(false);

            revalidate();
            // Showing or hiding components changes the preferred size, so an enclosing dialog is
            // repacked. When the panel is not yet inside a Dialog, the lookup returns null and
            // revalidate alone applies.
            final Dialog dialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, this);
            if (dialog != null) {
                dialog.pack();
            }
        }
        else {
            showRequestToken();
        }
    }

    final void showRequestToken() {
        this.token.setText("");
        tokenMessage.setVisible(false);
        token.setVisible(false);
        clearToken.setVisible(false);

        requestTokenMessage.setVisible(true);
        requestToken.setVisible(true);
        revalidate();
        final Dialog dialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, this);
        if (dialog != null) {
            dialog.pack();
        }
    }

    public GistIntegrationConfiguration getExportConfiguration() {
        GistIntegrationConfiguration config = new GistIntegrationConfiguration();
        saveToConfiguration(config);
        return config;
    }

    public void setImportedConfiguration(GistIntegrationConfiguration configuration) {
        openGist.setSelected(configuration.isOpenGist());
        // The two radio buttons share a ButtonGroup, so selecting one deselects the other.
        if (configuration.isSecret()) {
            secret.setSelected(true);
        } else {
            pub.setSelected(true);
        }
        publishLimit.setText(String.valueOf(configuration.getPublishLimit()));
        // A null token or null URL is turned into an empty string for display. The token view is
        // chosen before the Enterprise checkbox is set.
        showToken(nullToEmpty(configuration.getAuthToken()));
        enterpriseGitHub.setSelected(configuration.isEnterpriseGitHub());
        enterpriseURL.setText(nullToEmpty(configuration.getEnterpriseURL()));
    }

    public boolean preSave() throws SettingsException {
        int prefToInt = prefToInt("Publish Limit", publishLimit.getText());
        // Only negative values are rejected, so a limit of 0 passes.
        if (prefToInt < 0) {
            throw new SettingsException("Publish Limit", "Please enter a non-negative number.");
        }

        // When Enterprise is off, the location text is not checked at all, and save still stores
        // it as it was typed.
        if (enterpriseGitHub.isSelected()) {
            final String enterpriseURLString = emptyToNull(enterpriseURL.getText());
            if (enterpriseURLString == null) {
                throw new SettingsException("GitHub Location", "Please enter a location for your installation e.g. https://api.github.com");
            }

            try {
                final URI enterpriseURI = GistIntegrationConfiguration.parseURL(enterpriseURLString);
                String path = enterpriseURI.getPath();
                // The location must be a bare server address with no path other than "/", no query
                // and no fragment. For example, a parsed path of "/api/v3" is rejected, while ""
                // or "/" passes.
                if ((path != null) && !path.equals("/") && (path.length() > 0)) {
                    throw new SettingsException("GitHub Location", "Please enter a valid location e.g. https://api.github.com");
                }
                String query = enterpriseURI.getQuery();
                if ((query != null) && (query.length() > 0)) {
                    throw new SettingsException("GitHub Location", "Please enter a valid location e.g. https://api.github.com");
                }
                String fragment = enterpriseURI.getFragment();
                if ((fragment != null) && (fragment.length() > 0)) {
                    throw new SettingsException("GitHub Location", "Please enter a valid location e.g. https://api.github.com");
                }
            } catch (URISyntaxException e) {
                // A parse failure is logged with its cause and then turned into the same message
                // the structural checks give.
                LOG.log(Level.WARNING, "Error parsing URI: " + e.getMessage(), e);
                throw new SettingsException("GitHub Location", "Please enter a valid location e.g. https://api.github.com");
            }
        }

        // The superclass checks run only after this panel's own checks have passed.
        return super.preSave();
    }

    /**
     * Only the token is written, into the live configuration, and it is persisted straight away.
     * The other fields keep their last saved values even if the form was edited.
     */
    public void saveAuth() {
        final GistIntegrationConfiguration json = ctx.getConfiguration().getGistIntegrationConfiguration();
        json.setAuthToken(emptyToNull(this.token.getText()));
        ctx.saveConfig();
    }

    /**
     * This relies on preSave having been checked first, and it always reports success.
     */
    public boolean save() {
        saveToConfiguration(ctx.getConfiguration().getGistIntegrationConfiguration());
        return true;
    }

    private void saveToConfiguration(GistIntegrationConfiguration configuration) {
        configuration.setOpenGist(openGist.isSelected());
        configuration.setSecret(secret.isSelected());
        configuration.setPublishLimit(prefToIntSafe(publishLimit.getText()));
        configuration.setAuthToken(emptyToNull(this.token.getText()));
        configuration.setEnterpriseGitHub(enterpriseGitHub.isSelected());
        configuration.setEnterpriseURL(emptyToNull(enterpriseURL.getText()));
    }

    private static String nullToEmpty(String string) {
        if (string == null) {
            return "";
        }
        else {
            return string;
        }
    }

    /**
     * Empty fields are stored as null. For example, "" becomes null, but " " stays " " because the
     * text is not trimmed.
     */
    private static String emptyToNull(String string) {
        if ((string != null) && (string.length() != 0)) {
            return string;
        }
        else {
            return null;
        }
    }
}
