package com.xk72.charles.gui.transaction.editors;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * A bordered text field for editing table cells.
 */
final class TextCellEditor extends DefaultCellEditor {

    TextCellEditor() {
        // The field is made here so that its border can be set below.
        super(new JTextField());
        ((JTextField) getComponent()).setBorder(new LineBorder(Color.black));
    }
}
