/*
 * Item listener that, on each item state change, calls setDirty() on the select-all box when
 * isDirty() reports true, and setClean() otherwise.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SelectAllDirtyListener implements ItemListener {

    private ImportExportDialog.SelectAllCheckBox selectAllBox;

    SelectAllDirtyListener(ImportExportDialog.SelectAllCheckBox selectAllBox) {
        this.selectAllBox = selectAllBox;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        if (selectAllBox.isDirty())
            selectAllBox.setDirty();
        else
            selectAllBox.setClean();
    }

}
