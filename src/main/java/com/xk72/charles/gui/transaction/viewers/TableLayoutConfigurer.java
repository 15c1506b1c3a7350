/*
 * Column layout hook for a table: it packs columns 1, 2 and 3 through TableColumns.packColumns
 * with the value 5 and leaves column 0 alone.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TableColumns2;

import javax.swing.JTable;

final class TableLayoutConfigurer implements TableColumns2 {
    private TransactionViewerContentTypeManager$SettingsPanel settingsPanel;

    TableLayoutConfigurer(TransactionViewerContentTypeManager$SettingsPanel settingsPanel) {
    }

    @Override
    public final void configure(JTable table) {
        TableColumns.packColumns(table, new int[]{1, 2, 3}, 5);
    }
}
