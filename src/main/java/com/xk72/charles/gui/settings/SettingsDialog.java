/*
 * Shows one or more settings panels in a dialog, placed directly when there is one panel or as
 * tabs when there are several, with Cancel, optional Apply and OK buttons, plus Help and
 * Import/Export controls when some panel supports them. The contents are built when the dialog
 * goes from hidden to visible. OK and Apply run a two-stage save: every panel's preSave must
 * succeed before any panel's save runs, then the global configuration is saved, listeners are told
 * and the state becomes saved. showAndWait blocks its caller on stateMutex until save or
 * closeDialog moves the state away from pending. A custom focus policy limits the first focused
 * component to buttons, combo boxes, text fields and toggle buttons.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.config.ConfigurationImportExport;
import com.xk72.charles.gui.lib.ChooserFactory;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.PackAwareJDialog;
import com.xk72.charles.macosx.IntegrationFactory;
import com.xk72.throttle.TunnelController;
import com.xk72.util.XmlEntities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class SettingsDialog extends PackAwareJDialog {
    private static final Logger logger = Logger.getLogger(SettingsDialog.class.getName());

    /**
     * Result codes returned by showAndWait; state starts at 0, which matches none of them, so the
     * first setState(STATE_PENDING) always counts as a change.
     */
    private static int STATE_PENDING = 1;
    private static int STATE_SAVED = 2;
    private static int STATE_CANCELLED = 3;
    /**
     * Written only through setState under stateMutex.
     */
    private int state;

    private final SettingsPanel[] panels;
    /**
     * When true, a successful save also persists the whole configuration through CharlesContext.
     */
    private boolean saveConfig = true;
    /**
     * Read only in buildContents, so it must be set before the dialog is first shown for the Apply
     * button to appear.
     */
    private boolean showApply;

    /**
     * Created only when there are two or more panels; getCurrentPanel and the help and
     * import/export code use null here to mean the single-panel layout.
     */
    JTabbedPane tabPane;
    /**
     * Created on the first addChangeListener, so fireStateChanged must allow for null.
     */
    private EventListenerList listeners;
    private final Object stateMutex = new Object();

    public SettingsDialog(Frame frame, String title, SettingsPanel panel) {
        this(frame, title, new SettingsPanel[]{panel});
    }
    
    public SettingsDialog(Frame frame, SettingsPanel panel) {
        this(frame, panel.getTitle(), new SettingsPanel[]{panel});
    }

    /**
     * The array is kept by reference and not checked here; a null or empty array is only rejected
     * when buildContents runs on first show.
     */
    public SettingsDialog(Frame frame, String title, SettingsPanel[] panels) {
        super(frame, title);
        this.panels = panels;
        setFocusTraversalPolicy(new MyFocusTraversalPolicy());
    }

    /**
     * For a dialog opened from any window (see SettingsDialog$SubSettingsDialog).
     */
    SettingsDialog(Window owner, String title, SettingsPanel panel) {
        super(owner, title);
        this.panels = new SettingsPanel[]{panel};
        setFocusTraversalPolicy(new MyFocusTraversalPolicy());
    }

    public SettingsDialog(Dialog dialog, String title, SettingsPanel panel) {
        this(dialog, title, new SettingsPanel[]{panel});
    }

    public SettingsDialog(Dialog dialog, String title, SettingsPanel[] panels) {
        super(dialog, title);
        this.panels = panels;
        setFocusTraversalPolicy(new MyFocusTraversalPolicy());
    }

    @Override
    public void setVisible(boolean visible) {
        // Building before super.setVisible lets pack and setLocationRelativeTo work with the real
        // components, so the dialog is sized and centred on its owner.
        if (visible && !super.isVisible()) {
            buildContents();
            setLocationRelativeTo(getOwner());
        }
        super.setVisible(visible);
    }

    /**
     * Returns STATE_SAVED (2) or STATE_CANCELLED (3); if the waiting thread is interrupted it
     * leaves the loop and returns the current state, which may still be STATE_PENDING (1).
     */
    public int showAndWait() {
        setState(STATE_PENDING);
        this.setVisible(true);
        synchronized (stateMutex) {
            // The loop rechecks the state after each wake-up, so a notify without a state change
            // does not end the wait.
            while (getState() == STATE_PENDING) {
                try {
                    stateMutex.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
            return getState();
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Waiters are woken only on a real change; Apply's save(false) sets STATE_SAVED and so ends
     * showAndWait even though the dialog stays open.
     */
    private void setState(int state) {
        synchronized (stateMutex) {
            if (this.state != state) {
                this.state = state;
                stateMutex.notifyAll();
            }
        }
    }

    /**
     * Locks on the dialog itself, not on stateMutex, so listener changes never contend with the
     * state wait.
     */
    public synchronized void addChangeListener(ChangeListener listener) {
        if (listeners == null) listeners = new EventListenerList();
        listeners.add(ChangeListener.class, listener);
    }

    public synchronized void removeChangeListener(ChangeListener listener) {
        if (listeners != null) {
            listeners.remove(ChangeListener.class, listener);
        }
    }

    private void buildContents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        getContentPane().setLayout(FormUtils.fillLayout());
        // Runs after the content pane layout is set but before any panel is touched, so an empty
        // dialog fails before init is called.
        if (panels == null || panels.length == 0) throw new IllegalArgumentException("SettingsDialog must have at least one panel");

        // Every panel is initialised before it is added, and again each time the contents are
        // rebuilt on a fresh show.
        for (SettingsPanel panel : panels) panel.init();

        // center panel
        if (panels.length == 1) {
            JPanel inset = new JPanel(FormUtils.insetLayout(null, false, true));
            // A single panel gets an inset wrapper and no tabs; with several panels each tab takes
            // its label from the panel's getTitle.
            inset.add(panels[0], "push");
            getContentPane().add(inset, "push");
        } else {
            tabPane = new JTabbedPane();
            for (SettingsPanel panel : panels) {
                tabPane.add(panel.getTitle(), panel);
            }
            getContentPane().add(tabPane, "push");
        }

        // south panel
        JPanel southPanel = new JPanel(FormUtils.insetLayout(null, false, false));
        {
            JButton cancel = new JButton("Cancel");
            cancel.setRequestFocusEnabled(true);
            cancel.addActionListener(new CancelListener());
            // The MigLayout tags let the layout order Cancel, Apply, OK and Help by platform
            // button conventions, and split keeps them in one cell.
            southPanel.add(cancel, "tag cancel,split");
        }

        if (showApply) {
            JButton apply = new JButton("Apply");
            apply.setRequestFocusEnabled(true);
            apply.addActionListener(new ApplyListener());
            southPanel.add(apply, "tag apply");
        }

        {
            JButton save = new JButton("OK");
            save.setRequestFocusEnabled(true);
            // Making OK the root pane's default button lets Enter trigger the same save(true)
            // path.
            getRootPane().setDefaultButton(save);
            save.addActionListener(new SaveActionListener());
            southPanel.add(save, "tag ok");
        }

        boolean anyHelp = false;
        boolean anyImportExport = false;
        for (SettingsPanel panel : panels) {
            // A panel counts as having help only for a non-null, non-empty string.
            if (panel.getHelp() != null && panel.getHelp().length() > 0) {
                anyHelp = true;
            }
            if (panel instanceof ImportExportPanel) anyImportExport = true;
        }

        if (anyHelp) {
            // set the help button to the correct state when the tab changes
            addHelpButton(southPanel);
        }

        if (anyImportExport) {
            // hidemode 2 collapses the bar to zero size while it is hidden for a panel without
            // import/export.
            southPanel.add(createImportExportBar(), "hidemode 2");
        }

        getContentPane().add(southPanel);

        // The menu shortcut plus W is bound only when the platform integration is available;
        // Escape is always bound, and both keys run closeDialog and so end in STATE_CANCELLED.
        if (IntegrationFactory.isAvailable()) {
            getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                    put(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "close");
        }
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke("ESCAPE"), "close");
        getRootPane().getActionMap().put("close", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        });
        getRootPane().setFocusable(true);

        setResizable(true);
        pack();
    }

    private void addHelpButton(JPanel southPanel) {
        JButton help = new JButton("Help");
        help.putClientProperty("Quaqua.Button.style", "help");
        help.putClientProperty("JButton.buttonType", "help");
        southPanel.add(help, "tag help");

        help.addActionListener(new HelpActionListener());

        // With one panel the button state is fixed once; with tabs it starts enabled and
        // HelpButtonEnabler updates it on each tab change.
        if (panels.length == 1) {
            help.setEnabled(panels[0].getHelp() != null);
        } else {
            // enable the help button according to the selected tab
            tabPane.addChangeListener(new HelpButtonEnabler(help));
        }
    }

    final SettingsPanel getCurrentPanel() {
        // The cast assumes every tab component is a SettingsPanel, which holds because
        // buildContents adds only panels to tabPane.
        return tabPane != null ? (SettingsPanel) tabPane.getSelectedComponent() : panels[0];
    }

    private JPanel createImportExportBar() {
        JButton importButton = new JButton("Import");
        JButton exportButton = new JButton("Export");

        importButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SettingsPanel current = getCurrentPanel();

                if (current instanceof ImportExportPanel) {
                    JFileChooser fileChooser = createFileChooser();
                    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

                    int returnVal = fileChooser.showOpenDialog(SettingsDialog.this);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        // readConfiguration returns null on any read failure, which skips the
                        // extraction below and falls through to the type-mismatch error.
                        Object loaded = readConfiguration(fileChooser.getSelectedFile());
                        if (loaded instanceof CharlesConfiguration) {
                            // The option registered under the panel's title picks this panel's
                            // part out of a full configuration or export; with no option the
                            // loaded object is passed on unchanged to the type check.
                            ConfigurationImportExport.Option option = ConfigurationImportExport.getInstance().getOption(current.getTitle());
                            if (option != null) {
                                loaded = option.get((CharlesConfiguration) loaded);
                            }
                        } else if (loaded instanceof ConfigurationImportExport.CharlesExport) {
                            ConfigurationImportExport.Option option = ConfigurationImportExport.getInstance().getOption(current.getTitle());
                            if (option != null) {
                                loaded = option.get((ConfigurationImportExport.CharlesExport) loaded);
                            }
                        }

                        Class<? extends SettingsPanel> panelClass = current.getClass();
                        // Finds the type that the current panel's class binds to
                        // ImportExportPanel's first type parameter; a non-Class result gives null.
                        java.lang.reflect.Type theClass = TunnelController.resolveTypeArgumentAt(panelClass,
                                ImportExportPanel.class, 0);
                        Class<?> thisClass = theClass instanceof Class ? (Class<?>) theClass : null;

                        // The import is applied only when the loaded object is an instance of the
                        // panel's expected configuration class; otherwise the error names the file
                        // and the expected simple class name.
                        if (loaded != null && thisClass.isInstance(loaded)) {
                            applyImported(current, (Configuration) loaded);
                        } else {
                            CharlesContext.getInstance().error("Incorrect configuration type",
                                    String.format("The file '%s' did not contain configuration of type %s",
                                            fileChooser.getSelectedFile(), thisClass.getSimpleName()));
                        }
                    }
                }
            }

            private void applyImported(SettingsPanel current, Configuration loaded) {
                ((ImportExportPanel) current).setImportedConfiguration(loaded);
            }
        });
        exportButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SettingsPanel current = getCurrentPanel();
                if (current instanceof ImportExportPanel) {
                    JFileChooser fileChooser = createFileChooser();
                    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    // Suggests a file named after the panel, for example "Proxy.xml" for a panel
                    // titled "Proxy".
                    fileChooser.setSelectedFile(new File(current.getTitle() + ".xml"));

                    int returnVal = fileChooser.showSaveDialog(SettingsDialog.this);

                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = fileChooser.getSelectedFile();
                        // The check is case-sensitive, so "rules" becomes "rules.xml" and
                        // "rules.XML" becomes "rules.XML.xml".
                        if (!selectedFile.getName().endsWith(".xml")) {
                            selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + ".xml");
                        }
                        // writeConfiguration logs and returns false on any exception, so a failure
                        // shows an error instead of throwing into the event handler.
                        if (!writeConfiguration(((ImportExportPanel) current).getExportConfiguration(), selectedFile)) {
                            CharlesContext.getInstance().error("Export failed",
                                    String.format("The file '%s' could not be written", selectedFile));
                        }
                    }
                }
            }
        });
        final JPanel panel = new EnableAwareJPanel(new MigLayout("fill,ins 0", "[center]"));
        panel.add(importButton, "split,wmin button");
        panel.add(exportButton, "wmin button");

        // Only tabbed dialogs change their current panel, so only they need the listener that
        // shows or hides the bar.
        if (tabPane != null) {
            tabPane.addChangeListener(new ImportExportVisibilityListener(panel));
        }

        // Sets the starting visibility from the panel shown first.
        panel.setVisible(getCurrentPanel() instanceof ImportExportPanel);

        return panel;
    }

    private JFileChooser createFileChooser() {
        // Adds an XML filter, described with the dialog title, to the chooser that ChooserFactory
        // supplies.
        JFileChooser fileChooser = ChooserFactory.getChooser();
        ExtensionFileFilter filter = new ExtensionFileFilter();
        filter.setExtension("xml");
        filter.setDescription(getTitle() + " XML Files");
        fileChooser.addChoosableFileFilter(filter);
        return fileChooser;
    }

    /**
     * Any exception, including a malformed file, is logged at WARNING and turned into null.
     */
    private static Object readConfiguration(File file) {
        try {
            return XmlEntities.read(file);
        } catch (Exception e) {
            logger.log(Level.WARNING, e.toString(), e);
            return null;
        }
    }

    /**
     * Returns false instead of throwing, after logging the failure.
     */
    static boolean writeConfiguration(Configuration conf, File file) {
        try {
            XmlEntities.write(file, conf);
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, e.toString(), e);
            return false;
        }
    }

    /**
     * Returns true only after every panel passed preSave and save; on any failure the dialog stays
     * open and the state is left as it was.
     */
    protected boolean save(boolean close) {
        try {
            for (SettingsPanel panel : panels) {
                try {
                    if (!panel.preSave()) { // a false from preSave() indicates a failure, so don't close
                        return false;
                    }
                } catch (SettingsException e) {
                    // A field name prefixes the message, so field "Port" with message "must be a
                    // number" shows "Port: must be a number" under the title "<panel title>
                    // Error".
                    final String field = e.getField();
                    ExtendedJOptionPane.showNotice(SettingsDialog.this,
                            (field != null ? field + ": " : "") + e.getMessage(),
                            panel.getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            // now everything is known good, so call save on each panel as a separate stage
            for (SettingsPanel panel : panels) {
                // A false from one panel stops the remaining panels, skips the configuration save
                // and leaves already-saved panels saved.
                if (!panel.save()) return false;
            }

            if (saveConfig) {
                CharlesContext.getInstance().saveConfig();
            }

            if (close) {
                // The dialog is disposed without closeDialog, so STATE_CANCELLED is never set and
                // a saved close ends in STATE_SAVED.
                dispose();
            }
            // Listeners run after dispose and before the state change, so a thread in showAndWait
            // wakes only after they have finished.
            fireStateChanged(new ChangeEvent(this));

            setState(STATE_SAVED);
            return true;
        } catch (RuntimeException e) {
            logger.log(Level.WARNING, e.toString(), e);
            ExtendedJOptionPane.showNotice(this, e,
                    "Charles Settings", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    private void fireStateChanged(ChangeEvent event) {
        if (listeners != null) {
            // getListeners returns an array, so a listener that adds or removes listeners does not
            // disturb this loop.
            for (ChangeListener listener : listeners.getListeners(ChangeListener.class)) {
                listener.stateChanged(event);
            }
        }
    }

    final void closeDialog() {
        // Disposing first means the dialog is already gone when a waiter in showAndWait wakes with
        // STATE_CANCELLED.
        dispose();
        setState(STATE_CANCELLED);
    }

    private class HelpActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // With one panel tabPane is null, so the panel is taken from the array directly.
            if (panels.length == 1) {
                panels[0].openHelp();
            } else {
                ((SettingsPanel) tabPane.getSelectedComponent()).openHelp();
            }
        }
    }

    private class HelpButtonEnabler implements ChangeListener {
        private final JButton help;

        public HelpButtonEnabler(JButton help) {
            this.help = help;
        }

        public void stateChanged(ChangeEvent e) {
            // Enabled for any non-null help string; the empty-string test used when the button was
            // created does not apply here.
            help.setEnabled(((SettingsPanel) tabPane.getSelectedComponent()).getHelp() != null);
        }
    }

    private class CancelListener implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
            closeDialog();
        }
    }

    private class ApplyListener implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
            // Saves without closing; it still sets STATE_SAVED and fires change listeners.
            save(false);
        }
    }

    private class SaveActionListener implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
            save(true);
        }
    }

    private class ImportExportVisibilityListener implements ChangeListener {
        private final JPanel panel;

        public ImportExportVisibilityListener(JPanel panel) {
            this.panel = panel;
        }

        public void stateChanged(ChangeEvent changeEvent) {
            // Runs on each tab change so the Import and Export buttons show only for panels that
            // implement ImportExportPanel.
            panel.setVisible(getCurrentPanel() instanceof ImportExportPanel);
        }
    }

    public boolean isSaveConfig() {
        return saveConfig;
    }

    public void setSaveConfig(boolean saveConfig) {
        this.saveConfig = saveConfig;
    }

    public boolean isShowApply() {
        return showApply;
    }

    public void setShowApply(boolean showApply) {
        this.showApply = showApply;
    }

    private static class MyFocusTraversalPolicy extends LayoutFocusTraversalPolicy {
        /**
         * A per-thread one-element array lets the flag be flipped through get() without calling
         * set; it is true only while getDefaultComponent runs.
         */
        private static final ThreadLocal<boolean[]> defaultLookupFlag = new BooleanThreadLocal();

        @Override
        public Component getDefaultComponent(Container container) {
            // The first lookup runs with the flag set, so accept allows only selectable controls;
            // the finally clears the flag, and if nothing qualified the second lookup uses the
            // plain layout rules, so a panel holding only a list still gets a default focus.
            defaultLookupFlag.get()[0] = true;
            try {
                final Component component = super.getDefaultComponent(container);
                if (component != null) {
                    return component;
                }
            } finally {
                defaultLookupFlag.get()[0] = false;
            }
            return super.getDefaultComponent(container);
        }

        @Override
        protected boolean accept(Component aComponent) {
            boolean ret = super.accept(aComponent);
            if (defaultLookupFlag.get()[0]) {
                // it is currently searching for the default component.  The only components that it is allowed
                // to find are JButton, JComboBox, JTextComponent and JToggleButton
                if (ret) {
                    return isSelectableControl(aComponent);
                }
                return false;
            }
            return ret;
        }

        /**
         * JCheckBox and JRadioButton pass through the JToggleButton test, and JTextField and
         * JTextArea through JTextComponent.
         */
        private static boolean isSelectableControl(Component aComponent) {
            return aComponent instanceof JButton
                    || aComponent instanceof JComboBox
                    || aComponent instanceof JTextComponent
                    || aComponent instanceof JToggleButton;
        }
    }

}
