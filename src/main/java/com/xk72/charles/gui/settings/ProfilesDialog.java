/*
 * Shows the profiles known to CharlesContext in a two-column table, Active and Name, managed by
 * AddRemoveTableHelper, with a description and an Escape binding that disposes the dialog.
 * ProfilesTableModel caches the profile list and the current profile name and turns each table
 * edit into a context call: ticking Active restores that profile, editing Name renames it, and
 * adding or removing rows creates or deletes profiles. Failures are reported through ctx.error
 * rather than thrown, and after adds and removals the model re-reads the list and fires row events
 * sized to the change.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.PackAwareJDialog;
import com.xk72.charles.gui.lib.RowTableModel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

public class ProfilesDialog extends PackAwareJDialog {
    /**
     * Initialised before the constructor body runs, which matters because the ProfilesTableModel
     * constructor already calls reload through dialog.ctx.
     */
    final CharlesContext ctx = CharlesContext.getInstance();

    public ProfilesDialog(Frame owner, String title) {
        super(owner, title);

        // set layout
        getContentPane().setLayout(FormUtils.fillLayout());

        // create table
        ProfilesTableModel tableModel = new ProfilesTableModel(this);
        AddRemoveTableHelper<String> tableHelper = new AddRemoveTableHelper<String>(tableModel, new ProfilesTableLayout(this), new TableRowSorter(tableModel));
        // Points the helper at column 1, the Name column.
        tableHelper.setEditColumn(1);
        tableHelper.setDescription("Profiles contain a complete copy of all your configuration settings.\n" +
                "\n" +
                "The currently active profile is updated each time you change your current settings, when you change your active profile all " +
                "your settings are reverted to the state they were in when you last used that profile.\n" +
                "\n" +
                "Be aware that if you import a saved configuration it will overwrite the settings for your current profile.  We recommend using " +
                "import/export to backup or create a snapshot of your current configuration and profiles to maintain multiple " +
                "parallel workspaces.\n");
        tableHelper.addTo(getContentPane());

        // register escape handler
        final InputMap ks = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ks.put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        getRootPane().getActionMap().put("escape", new CloseAction(this));

        // pack
        setResizable(true);
        // The location is set after pack so the dialog centres over its owner at its final size.
        pack();
        setLocationRelativeTo(getOwner());
        tableHelper.focus();
    }

    private void close() {
        dispose();
    }

    /**
     * profiles and current cache the context's state; reload refreshes them and setValueAt patches
     * them in place.
     */
    static class ProfilesTableModel extends AbstractTableModel implements RowTableModel<String> {
        final ProfilesDialog dialog;
        private List<String> profiles = null;
        private String current = null;

        public ProfilesTableModel(ProfilesDialog dialog) {
            this.dialog = dialog;
            reload();
        }

        /**
         * Fires events for the size difference between the old and new list: going from 3 to 2
         * profiles updates rows 0 to 1 and deletes row 2, going from 2 to 4 updates rows 0 to 1
         * and inserts rows 2 to 3. On the first call profiles is still null, so the old count is
         * 0.
         */
        private void reload() {
            int originalProfileCount = profiles == null ? 0 : profiles.size();
            profiles = dialog.ctx.getProfiles();
            current = dialog.ctx.getCurrentProfile();
            int currentProfileCount = profiles.size();
            if (currentProfileCount < originalProfileCount) {
                this.fireTableRowsUpdated(0, currentProfileCount - 1);
                this.fireTableRowsDeleted(currentProfileCount, originalProfileCount - 1);
            } else if (currentProfileCount > originalProfileCount) {
                this.fireTableRowsUpdated(0, originalProfileCount - 1);
                this.fireTableRowsInserted(originalProfileCount, currentProfileCount - 1);
            } else {
                this.fireTableRowsUpdated(0, originalProfileCount - 1);
            }
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch(columnIndex) {
                case 0:
                    return Boolean.class;
                default:
                    return String.class;
            }
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0: return "Active";
                case 1: return "Name";
                default: return null;
            }
        }

        @Override
        public int getRowCount() {
            return profiles.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            String profile = profiles.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    // True only for the row whose name equals the cached current profile.
                    return profile.equals(current);
                case 1:
                    return profile;
                default:
                    return null;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // The Name cell is locked for the default profile and null entries; the Active cell is
            // editable on every row.
            if (columnIndex == 1) {
                String profile = profiles.get(rowIndex);
                if (profile == null || "default".equals(profile))
                    return false;
            }
            return true;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            String profile = profiles.get(rowIndex);

            // Only a TRUE value acts, so unticking the active row does nothing; current changes
            // only after restoreProfile returns without an exception.
            if (columnIndex == 0 && Boolean.TRUE.equals(value)) {
                // changed current profile
                try {
                    dialog.ctx.restoreProfile(profile);
                    current = profile;
                } catch (Exception e) {
                    dialog.ctx.error("Error", "Error restoring profile " + profile, e);
                }
            } else if (columnIndex == 1) {
                String newName = String.valueOf(value);
                // An unchanged name skips the context call. After a rename the cached entry is
                // replaced in place and current is re-read, because the renamed profile may be the
                // active one.
                if (!newName.equals(profile)) {
                    try {
                        dialog.ctx.renameProfile(profile, newName);
                        profiles.set(rowIndex, newName);
                        current = dialog.ctx.getCurrentProfile();
                    } catch (Exception e) {
                        dialog.ctx.error("Error", "Error renaming profile.", e);
                    }
                }
            }
        }

        @Override
        public String newRow() {
            // Picks the first free name: Profile, then Profile 0, Profile 1 and so on, checking a
            // fresh list from the context on each pass.
            String proposedName = "Profile";
            int ctr = 0;
            while (dialog.ctx.getProfiles().contains(proposedName)) {
                proposedName = "Profile " + ctr;
                ctr++;
            }
            return proposedName;
        }

        @Override
        public int addRow(String newProfile) {
            try {
                dialog.ctx.createProfile(newProfile);
            } catch (Exception e) {
                dialog.ctx.error("Error", "Error creating profile " + newProfile, e);
            }
            // Reloads even when creation failed, in which case indexOf returns -1 if the name is
            // not in the list.
            reload();
            return profiles.indexOf(newProfile);
        }

        @Override
        public boolean isRemovable(int rowIndex) {
            String profile = profiles.get(rowIndex);
            // The default profile, the active profile and null entries can never be removed.
            return !(profile == null || profile.equals("default") || profile.equals(current));
        }

        @Override
        public void removeRows(int[] originalRows, int[] removedRows) {
            String confirmMessage = "Are you sure you want to delete all selected profiles? This action cannot be undone.";
            // Arrays of different length mean some selected rows are not being removed, so the
            // note about protected profiles is added.
            if (originalRows.length != removedRows.length) {
                confirmMessage += " Note that the default profile and the currently active profile cannot be deleted.";
            }
            int response = ExtendedJOptionPane.showTypedDialog(
                    dialog,
                    confirmMessage,
                    "Delete Profiles",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // 0 is JOptionPane.OK_OPTION; any other response leaves the profiles untouched.
            if (0 == response) {
                // Row indexes keep pointing into the cached list during the loop because reload
                // runs only once afterwards; a failed delete is reported and the remaining rows
                // are still processed.
                for (int rowIndex : removedRows) {
                    String profileName = profiles.get(rowIndex);
                    try {
                        dialog.ctx.deleteProfile(profileName);
                    } catch (Exception e) {
                        dialog.ctx.error("Error", "Error deleting profile " + profileName, e);
                    }
                }
                reload();
            }
        }

        @Override
        public String getRowAt(int rowIndex) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setRowAt(int rowIndex, String newRow) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int[] moveRows(int[] rowIndexes, int newIndex) {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<String> getRows() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setRows(List<String> newRows) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Closes the profiles dialog (bound to Escape).
     */
    static final class CloseAction extends AbstractAction {

        private final ProfilesDialog dialog;

        CloseAction(ProfilesDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            dialog.dispose();
        }

    }
}
