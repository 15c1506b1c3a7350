/*
 * Builds a resizable dialog with an Import tab and an Export tab, each a MultiSelectListPanel of
 * the options reported by ConfigurationImportExport. On import, ChooseFileAction reads an export
 * file into the shared pendingImport field, narrows the list to the options that file can supply
 * and enables the Import button; ImportAction then applies the checked options to the current
 * configuration and saves it. On export, ExportAction copies the checked options into a new
 * CharlesExport and writes it to a file picked in a save chooser. Each action closes the dialog
 * only after its write succeeds, and Escape closes it at any time.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ConfigurationImportExport;
import com.xk72.charles.config.ConfigurationImportExport.CharlesExport;
import com.xk72.charles.config.ConfigurationImportExport.Option;
import com.xk72.charles.gui.lib.ChooserFactory;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.PackAwareJDialog;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/*
    this dialog contains two tabs:

    Import - the user can choose a charles export to process, using the chooser button, the contents of the export file will be loaded and represented as a selectable list. it offers the ability to select exactly which parts of the configuration they want to import. after the import, the configuration will be saved.

    Export - the user chooses which parts of the config to export, then chooses a filename, and the thing is exported.
*/

public class ImportExportDialog extends PackAwareJDialog {
    /**
     * The actions reach the live configuration and saveConfig through this field.
     */
    final CharlesContext ctx;
    private static final Logger log = Logger.getLogger(ImportExportDialog.class.getName());
    private final JTabbedPane tabPane = new JTabbedPane();

    /**
     * The two constructors differ only in owner type; the location is set after buildLayout has
     * packed, so centring over the owner uses the dialog's final size.
     */
    public ImportExportDialog(final Dialog parent, final String title) {
        super(parent, title);
        ctx = CharlesContext.getInstance();
        buildLayout();
        setLocationRelativeTo(getOwner());
    }

    public ImportExportDialog(final Frame parent, final String title) {
        super(parent, title);
        ctx = CharlesContext.getInstance();
        buildLayout();
        setLocationRelativeTo(getOwner());
    }

    private void buildLayout() {
        getContentPane().setLayout(FormUtils.fillLayout());
        tabPane.add("Import", buildImportPanel());
        tabPane.add("Export", buildExportPanel());
        getContentPane().add(tabPane, "push");
        // Binding on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Escape reach
        // CloseAction whichever control inside the dialog holds focus.
        final InputMap ks = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ks.put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        getRootPane().getActionMap().put("escape", new CloseAction(this));
        setResizable(true);
        // Packing after both tabs are added sizes the dialog to fit the larger tab's content.
        pack();
    }

    private JPanel buildExportPanel() {
        final JPanel panel = new JPanel(FormUtils.formLayout());
        final MultiSelectListPanel listPanel = new MultiSelectListPanel("export");
        panel.add(listPanel, "push");
        // Every known option counts as exportable, so setOptions below enables and checks every
        // box in the export list.
        final List<Option<?>> exportableOptions = new ArrayList<Option<?>>();
        for (final Option<?> option : ConfigurationImportExport.getInstance().getOptions()) {
            exportableOptions.add(option);
        }
        listPanel.setOptions(exportableOptions);
        final JButton exportButton = new JButton("Export");
        exportButton.addActionListener(new ExportAction(this, listPanel));
        panel.add(exportButton, "tag apply");
        return panel;
    }

    private JPanel buildImportPanel() {
        final JPanel panel = new JPanel(FormUtils.formLayout());

        final MultiSelectListPanel listPanel = new MultiSelectListPanel("import");

        final JButton saveButton = new JButton("Import");
        saveButton.addActionListener(new ImportAction(this, listPanel));
        // Stays disabled until ChooseFileAction has read a file, so pendingImport is set before
        // ImportAction can run.
        saveButton.setEnabled(false);

        final JButton chooserButton = new JButton("Choose File");
        chooserButton.addActionListener(new ChooseFileAction(this, listPanel, saveButton));

        panel.add(chooserButton, "tag apply");
        panel.add(listPanel, "push");
        panel.add(saveButton, "tag apply");
        return panel;
    }

    /**
     * Export read from the chosen file, written by ChooseFileAction and consumed by ImportAction;
     * a later successful choice replaces it, and a failed read leaves the earlier one in place.
     */
    CharlesExport pendingImport;

    /**
     * Returns a chooser with an xml extension filter whose description starts with this dialog's
     * title.
     */
    private JFileChooser createFileChooser() {
        final JFileChooser chooser = ChooserFactory.getChooser();
        final ExtensionFileFilter filter = new ExtensionFileFilter();
        filter.addExtension("xml");
        filter.setDescription(getTitle() + " XML Files");
        chooser.addChoosableFileFilter(filter);
        return chooser;
    }

    /**
     * Only RuntimeExceptions are caught; they are logged at WARNING and shown to the user, and
     * false tells the caller to keep the dialog open.
     */
    protected boolean save() {
        try {
            ctx.saveConfig();
            return true;
        } catch (final RuntimeException e) {
            log.log(Level.WARNING, e.toString(), e);
            ExtendedJOptionPane.showNotice(this, e, "Charles Settings", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    private void close() {
        dispose();
    }

    /**
     * Checkbox labelled with the option's display name that keeps the option, so checked boxes can
     * be mapped back to Option objects.
     */
    static class OptionCheckBox extends JCheckBox {
        final Option<?> option;

        public OptionCheckBox(final Option<?> option) {
            super(option.getDisplayName());
            this.option = option;
        }

        public Option<?> getOption() {
            return option;
        }
    }

    /**
     * Master checkbox that owns the option boxes registered with it and marks itself dirty, in
     * italics with half-transparent text, when those boxes no longer all match its own state.
     */
    static class SelectAllCheckBox extends JCheckBox {
        private boolean dirty = false;
        private Font font;
        private Color color;

        public SelectAllCheckBox(final String text, final boolean bln) {
            super(text, bln);
            addItemListener(new SelectAllItemListener(this));
        }

        final List<OptionCheckBox> children = new ArrayList<OptionCheckBox>();

        public List<OptionCheckBox> getChildren() {
            return children;
        }

        /**
         * A newly registered box copies the master's current state, so boxes start checked because
         * the master is constructed selected.
         */
        public void register(final OptionCheckBox optionCheckBox) {
            children.add(optionCheckBox);
            optionCheckBox.setSelected(isSelected());
            optionCheckBox.addItemListener(new SelectAllDirtyListener(this));
        }

        /**
         * True as soon as one child differs from the master's selection, disabled children
         * included; with no children it returns false.
         */
        protected boolean isDirty() {
            final boolean selected = isSelected();
            for (final OptionCheckBox child : children)
                if (child.isSelected() != selected)
                    return true;
            return false;
        }

        /**
         * The flag protects the saved font and colour: a second call must not overwrite the
         * originals with the italic, faded versions. Alpha is halved with integer division, so 255
         * becomes 127.
         */
        protected void setDirty() {
            if (!dirty) {
                dirty = true;
                font = getFont();
                setFont(font.deriveFont(Font.ITALIC));
                color = getForeground();
                setForeground(new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 2));
            }
        }

        /**
         * Restores the font and colour saved by setDirty; it does nothing when not dirty, since
         * nothing was saved then.
         */
        protected void setClean() {
            if (dirty) {
                dirty = false;
                setFont(font);
                setForeground(color);
            }
        }
    }

    /**
     * Lists one OptionCheckBox per option under Proxy, Tools and Preferences headings; the enabled
     * boxes define which options the caller may act on.
     */
    static class MultiSelectListPanel extends EnableAwareJPanel {
        final SelectAllCheckBox selectAll = new SelectAllCheckBox("Select all", true);

        public MultiSelectListPanel(final String actionName) {
            super(FormUtils.insetLayout(null, true, true));
            add(FormUtils.wrappedTextArea("Select the settings to " + actionName + "."));
            add(selectAll, "gapy u");
            // Two growing columns with wrap, so the option boxes fill the grid two per row.
            final JPanel optionPanel = new JPanel(new MigLayout("wrap,fill,ins u", "[fill,grow][fill,grow]", "[fill,grow]r[fill,grow]"));
            optionPanel.add(FormUtils.boldLabel("Proxy"), "wrap");
            // pos counts boxes added so far; headings are inserted after the 10th and 21st box, so
            // boxes 1 to 10 fall under Proxy, 11 to 21 under Tools and the rest under Preferences,
            // which depends on the order getOptions returns.
            int pos = 0;
            for (final Option<?> option : ConfigurationImportExport.getInstance().getOptions()) {
                final OptionCheckBox box = new OptionCheckBox(option);
                // Boxes start disabled; setOptions enables only those whose option is in the list
                // it receives.
                box.setEnabled(false);
                selectAll.register(box);
                optionPanel.add(box, "gapx i");
                pos++;
                switch (pos) {
                    case 10:
                        optionPanel.add(FormUtils.boldLabel("Tools"), "newline u, wrap");
                        break;
                    case 21:
                        optionPanel.add(FormUtils.boldLabel("Preferences"), "newline u, wrap");
                        break;
                }
            }
            add(new JScrollPane(optionPanel), "push, height 256px");
            // The whole panel stays disabled until setOptions receives a non-empty list.
            setEnabled(false);
        }

        /**
         * Enables and checks each box whose option is in the list and disables and clears all
         * others, matching through the list's contains; an empty list also disables the whole
         * panel.
         */
        public void setOptions(final List<Option<?>> options) {
            setEnabled(!options.isEmpty());
            selectAll.setSelected(true);
            for (final JCheckBox _checkBox : selectAll.getChildren()) {
                final OptionCheckBox checkBox = (OptionCheckBox) _checkBox;
                if (options.contains(checkBox.getOption())) {
                    checkBox.setEnabled(true);
                    checkBox.setSelected(true);
                } else {
                    checkBox.setEnabled(false);
                    checkBox.setSelected(false);
                }
            }

        }

        /**
         * Returns options of boxes that are both enabled and checked, in registration order, so a
         * box disabled by setOptions is never returned even if it is checked.
         */
        public List<Option<?>> getSelectedOptions() {
            final List<Option<?>> options = new ArrayList<Option<?>>();
            for (final OptionCheckBox optionCheckBox : selectAll.children) {
                if (optionCheckBox.isEnabled() && optionCheckBox.isSelected())
                    options.add(optionCheckBox.getOption());
            }
            return options;
        }
    }


    /**
     * Applies the checked options from pendingImport to the live configuration, then saves it.
     */
    static class ImportAction extends AbstractAction {
        final MultiSelectListPanel listPanel;
        final ImportExportDialog dialog;

        ImportAction(final ImportExportDialog dialog, final MultiSelectListPanel listPanel) {
            super();
            this.dialog = dialog;
            this.listPanel = listPanel;
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            final List<Option<?>> selectedOptions = listPanel.getSelectedOptions();
            ConfigurationImportExport.importConfiguration(dialog.pendingImport, dialog.ctx.getConfiguration(), selectedOptions);
            if (dialog.save()) // save the new config
                dialog.close(); // close only when saving succeeded
        }
    }

    /**
     * Builds the export from the checked options before asking for a file, then writes it to the
     * chosen path.
     */
    static class ExportAction extends AbstractAction {
        final MultiSelectListPanel listPanel;
        final ImportExportDialog dialog;

        ExportAction(final ImportExportDialog dialog, final MultiSelectListPanel listPanel) {
            super();
            this.dialog = dialog;
            this.listPanel = listPanel;
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            final List<Option<?>> selectedOptions = listPanel.getSelectedOptions();
            final CharlesExport export = new CharlesExport();
            ConfigurationImportExport.exportConfiguration(dialog.ctx.getConfiguration(), export, selectedOptions);
            final JFileChooser chooser = dialog.createFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // For example, a single checked option named Rewrite suggests Rewrite.xml.
            chooser.setSelectedFile(new File(getDefaultFileName() + ".xml"));
            final int retVal = chooser.showSaveDialog(dialog);
            if (retVal == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                // A name without the suffix gets it appended in the same folder, so backup becomes
                // backup.xml; the check is case-sensitive.
                if (!file.getName().endsWith(".xml"))
                    file = new File(file.getParentFile(), file.getName() + ".xml");
                // The dialog stays open when writeExport returns false, so the user can try again.
                if (ConfigurationImportExport.writeExport(export, file))
                    dialog.close();
            }
        }

        private CharlesExport createExport() {
            final List<Option<?>> selectedOptions = listPanel.getSelectedOptions();
            final CharlesExport export = new CharlesExport();
            ConfigurationImportExport.exportConfiguration(dialog.ctx.getConfiguration(), export, selectedOptions);
            return export;
        }

        /**
         * Exactly one checked option names the file after that option; zero or several fall back
         * to Charles Settings.
         */
        private String getDefaultFileName() {
            final Collection<Option<?>> selectedOptions = listPanel.getSelectedOptions();
            return (selectedOptions.size() == 1) ?
                    selectedOptions.iterator().next().getDisplayName() :
                    "Charles Settings";
        }
    }

    /**
     * Lets the user pick an export file and prepares the import tab from its contents.
     */
    static class ChooseFileAction extends AbstractAction {
        final MultiSelectListPanel listPanel;
        final JButton saveButton;
        final ImportExportDialog dialog;

        ChooseFileAction(final ImportExportDialog dialog, final MultiSelectListPanel listPanel, final JButton saveButton) {
            super();
            this.dialog = dialog;
            this.listPanel = listPanel;
            this.saveButton = saveButton;
        }

        @Override
        public void actionPerformed(final ActionEvent actionEvent) {
            final JFileChooser chooser = dialog.createFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            final int retVal = chooser.showOpenDialog(dialog);
            if (retVal == JFileChooser.APPROVE_OPTION) {
                File pendingImportFile = chooser.getSelectedFile();
                CharlesExport export = ConfigurationImportExport.getInstance().readExport(pendingImportFile);
                // A null result from readExport leaves the pending import, the list and the Import
                // button as they were.
                if (export != null) {
                    dialog.pendingImport = export;
                    // Only the options the file can supply are enabled and checked; the rest are
                    // disabled and cleared.
                    final List<Option<?>> options = ConfigurationImportExport.getInstance().getImportableOptions(export);
                    listPanel.setOptions(options);
                    saveButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Closes the import/export dialog (bound to Escape).
     */
    static final class CloseAction extends AbstractAction {

        private final ImportExportDialog dialog;

        CloseAction(ImportExportDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            dialog.dispose();
        }

    }
}
