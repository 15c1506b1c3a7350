/*
 * Table cell editor for protobuf field values that delegates to one of two Swing editors, chosen
 * per cell from the field's descriptor. Enum fields get a combo box of value names, bool fields
 * get a true/false combo box, and everything else gets a bordered text field.
 * getTableCellEditorComponent must run first to pick the delegate. stopCellEditing saves its value
 * and clears the choice, so getCellEditorValue then returns the saved value.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtoFieldNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public final class ProtocolBuffersCellEditor implements TableCellEditor {
	/**
	 * Option list for BOOL fields, holding the strings "true" and "false".
	 */
	private final static String[] booleanValues = new String[]{ Boolean.TRUE.toString(), Boolean.FALSE.toString() };

	private final DefaultCellEditor textEditor = new DefaultCellEditor(new JTextField());
	private final DefaultCellEditor comboEditor = new DefaultCellEditor(new JComboBox());
	/**
	 * Null when no edit is in progress; it is set in getTableCellEditorComponent and cleared on
	 * stop or cancel.
	 */
	private DefaultCellEditor activeEditor = null;

	/**
	 * Fallback value returned when no delegate is active. It holds the starting value of an edit,
	 * or the final value of the last edit that stopped successfully.
	 */
	private Object value = null;

	public ProtocolBuffersCellEditor() {
		((JComponent)textEditor.getComponent()).setBorder(new LineBorder(Color.black));
	}

	public final boolean isCellEditable(final EventObject eventObject) {
		// Mouse edits need a double click, while keyboard or programmatic starts always begin
		// editing.
		if (eventObject instanceof MouseEvent) {
			final MouseEvent event = (MouseEvent)eventObject;
			if (event.getClickCount() >= 2)
				return true;
			return false;
		} else {
			return true;
		}
	}

	public final boolean shouldSelectCell(final EventObject eventObject) {
		return true;
	}

	public final Object getCellEditorValue() {
		if (activeEditor != null)
			return activeEditor.getCellEditorValue();
		else
			return value;
	}

	public final Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
		// Column 0 of the same row is expected to hold the ProtoFieldNode for the field being
		// edited.
		final ProtoFieldNode node = (ProtoFieldNode)table.getValueAt(row, 0);
		final FieldDescriptor fieldDescriptor = node.getFieldDescriptor();

		// The combo box model is rebuilt on every edit, because enum fields differ in their value
		// lists.
		if (fieldDescriptor.getType() == FieldDescriptor.Type.ENUM) {
			final List<EnumValueDescriptor> values = fieldDescriptor.getEnumType().getValues();
			final String[] enumValues = new String[values.size()];
			for (int i = 0; i < enumValues.length; i++)
				enumValues[i] = values.get(i).getName();
			((JComboBox)comboEditor.getComponent()).setModel(new DefaultComboBoxModel(enumValues));
			activeEditor = comboEditor;
		} else if (fieldDescriptor.getType() == FieldDescriptor.Type.BOOL) {
			((JComboBox)comboEditor.getComponent()).setModel(new DefaultComboBoxModel(booleanValues));
			activeEditor = comboEditor;
		} else {
			activeEditor = textEditor;
		}

		final Object effectiveValue;

		// For an unset field the shown value carries a "<default> " prefix of 10 characters, which
		// is stripped here. So "<default> 0" is edited as "0", but only for String values.
		if (!node.isSet() && value instanceof String && ((String)value).startsWith("<default> ")) {
			effectiveValue = ((String)value).substring(10);
		} else {
			effectiveValue = value;
		}

		this.value = effectiveValue;

		return activeEditor.getTableCellEditorComponent(table, effectiveValue, isSelected, row, column);
	}

	public final boolean stopCellEditing() {
		if (activeEditor != null) {
			final boolean result = activeEditor.stopCellEditing();
			if (result) {
				// The value is captured before the delegate is dropped, so getCellEditorValue
				// still returns it afterwards.
				value = activeEditor.getCellEditorValue();
				activeEditor = null;
			}
			return result;
		} else {
			return true;
		}
	}

	public final void cancelCellEditing() {
		if (activeEditor != null) {
			// The active delegate is dropped without updating the saved value, which keeps
			// whatever getTableCellEditorComponent stored.
			activeEditor.cancelCellEditing();
			activeEditor = null;
		}
	}

	public final void addCellEditorListener(final CellEditorListener cellEditorListener) {
		// Listeners are put on both delegates, so the table gets the stop or cancel event from
		// whichever one is active.
		textEditor.addCellEditorListener(cellEditorListener);
		comboEditor.addCellEditorListener(cellEditorListener);
	}

	public final void removeCellEditorListener(final CellEditorListener cellEditorListener) {
		textEditor.removeCellEditorListener(cellEditorListener);
		comboEditor.removeCellEditorListener(cellEditorListener);
	}
}
