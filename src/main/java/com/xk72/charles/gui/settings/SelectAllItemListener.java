/*
 * When the select-all box changes, it copies the box's selected state onto each enabled child
 * option box and then marks the select-all box clean.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SelectAllItemListener implements ItemListener {

    private ImportExportDialog.SelectAllCheckBox selectAllBox;

    SelectAllItemListener(ImportExportDialog.SelectAllCheckBox selectAllBox) {
        this.selectAllBox = selectAllBox;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        final boolean selected = selectAllBox.isSelected();
        for (final ImportExportDialog.OptionCheckBox child : selectAllBox.children) {
            // Disabled children keep their current selection, so a select-all can leave some
            // options different from the box.
            if (child.isEnabled())
                child.setSelected(selected);
        }
        // The box is marked clean only after the loop, once every enabled child matches it.
        selectAllBox.setClean();
    }

}
