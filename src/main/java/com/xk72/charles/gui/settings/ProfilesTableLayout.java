/*
 * Column setup for the profiles dialog's table: column 0 is given a width of 60 through
 * TableColumns.setWidth, and column 1 is hidden.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TableColumns2;

import javax.swing.JTable;

final class ProfilesTableLayout implements TableColumns2 {

    private ProfilesDialog dialog;

    ProfilesTableLayout(ProfilesDialog dialog) {
    }

    @Override
    public final void configure(JTable table) {
        TableColumns.setWidth(table, 0, 60);
        TableColumns.hideColumn(table, 1);
    }

}
