package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableColumns;

/**
 * The query parameter table of the URL editor: names fit their content, values take the rest.
 */
final class UpDownTable extends MemoryJTable {


    UpDownTable(HeadersTextEditor owner, String key) {
        super(key);
    }

    @Override
    protected void layoutColumns() {
        // Column 0 is packed to its content, and column 1 takes the remaining width.
        TableColumns.packColumn(this, 0, 5);
        TableColumns.fillColumn(this, 1);
    }
}
