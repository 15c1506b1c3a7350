/*
 * Static helpers for building Swing forms: titled borders, bold labels, read-only wrapping text
 * areas in note, warning and hint styles, and MigLayout managers chosen by a few flags. Every
 * layout helper ends in createLayout, which assembles the layout, column and row constraint
 * strings. Every text-area helper passes its area through styleTextArea so it reads like a
 * wrapping label. An instance built with a MemoryJTable also serves as a column-model listener
 * that restores that table's saved column states.
 */
package com.xk72.charles.gui.lib;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public class FormUtils implements ColumnModelChangeListener
{
	/**
	 * Table whose column states are restored on column-model changes; it stays null when the
	 * no-argument constructor is used.
	 */
	MemoryJTable table;

	public FormUtils()
	{
	}
	
	public static TitledBorder titledBorder(String title)
	{
		TitledBorder titledBorder = new TitledBorder(title);
		return titledBorder;
	}
	
	public static JLabel boldLabel(String text)
	{
		final JLabel label = new JLabel(text);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		return label;
	}
	
	/**
	 * Text area whose preferred width follows its minimum width rather than the length of its
	 * text, capped by maxWidth when that is positive.
	 */
	private static class MyJTextArea extends JTextArea
	{
		/**
		 * Zero, as left by the one-argument constructor, means no cap.
		 */
		private int maxWidth;

		MyJTextArea(String text)
		{
			super(text);
		}

		MyJTextArea(String text, int maxWidth)
		{
			super(text);
			this.maxWidth = maxWidth;
		}

		@Override
		public Dimension getPreferredSize()
		{
			Dimension dim = super.getPreferredSize();
			// Example: a minimum width of 620 gives 630, which a maxWidth of 500 cuts to 500; a
			// minimum of 120 gives 130 and stays there.
			dim.width = getMinimumSize().width + 10;
			if (maxWidth > 0 && dim.width > maxWidth)
				dim.width = maxWidth;
			return dim;
		}
	}
	
	public static JTextArea wrappedTextArea(String text)
	{
		return createTextArea(text, 500);
	}
	
	public static JTextArea createTextArea(String text, int width)
	{
		return styleTextArea(new MyJTextArea(text, 500));
	}
	
	public static JTextArea noteTextArea(String text)
	{
		return styleTextArea(new MyJTextArea(text)
		{
			// updateUI runs during construction and again on every look-and-feel change, so this
			// style is applied both times.
			@Override
			public void updateUI()
			{
				super.updateUI();
				setFont(getFont().deriveFont(Font.ITALIC));
				setForeground(Color.darkGray);
				setMargin(new Insets(5, 0, 5, 0));
			}
		});
	}
	
	public static JTextArea warningTextArea(String text)
	{
		return styleTextArea(new MyJTextArea(text)
		{
			@Override
			public void updateUI()
			{
				super.updateUI();
				setFont(getFont().deriveFont(Font.BOLD));
				setForeground(Color.red);
				setMargin(new Insets(5, 0, 5, 0));
			}
		});
	}
	
	public static JTextArea hintTextArea(String text)
	{
		return styleTextArea(new MyJTextArea(text)
		{
			@Override
			public void updateUI()
			{
				super.updateUI();
				setFont(getFont().deriveFont(Font.ITALIC));
				setForeground(Color.darkGray);
				setMargin(new Insets(3, 0, 3, 0));
			}
		});
	}
	
	private static JTextArea styleTextArea(JTextArea textArea)
	{
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setEditable(false);
		textArea.setFocusable(false);
		// A null background together with non-opaque painting lets the parent's background show
		// through.
		textArea.setBackground(null);
		textArea.setOpaque(false);
		return textArea;
	}

	public static LayoutManager fillLayout()
	{
		return createLayout(null, null, false, true);
	}

	public static LayoutManager plainLayout()
	{
		return createLayout(null, null, false, false);
	}

	public static LayoutManager formLayout()
	{
		return insetLayout(null, false, false);
	}

	public static LayoutManager filledFormLayout()
	{
		return insetLayout(null, false, true);
	}

	public static LayoutManager wideLayout()
	{
		return createLayout(null, "500lp", false, true);
	}
	
	private static LayoutManager layoutWithColumns(String columns)
	{
		return createLayout(null, columns, false, false);
	}
	
	private static LayoutManager layoutWithInsets(String ins)
	{
		return insetLayout(ins, false, false);
	}
	
	private static LayoutManager layoutWithGrowth(String ins, boolean grow)
	{
		return createLayout(null, ins, grow, false);
	}
	
	private static LayoutManager layoutWithFlags(String ins, boolean grow, boolean fillY)
	{
		return createLayout(null, ins, grow, fillY);
	}

	public static LayoutManager columnLayout(String ins, boolean grow)
	{
		return insetLayout(null, true, false);
	}
	
	/**
	 * Prepends "ins 0" so the container gets no outer insets.
	 */
	public static LayoutManager insetLayout(String ins, boolean grow, boolean fillY)
	{
		return createLayout("ins 0", ins, grow, fillY);
	}

	/**
	 * Example: createLayout("ins 0", "500lp", true, true) gives layout "wrap,fillx,filly,ins 0",
	 * columns "[500lp,fill,grow]" and rows "[fill]r[fill]". With grow false the row gap is "u"
	 * (unrelated) instead of "r" (related).
	 */
	public static LayoutManager createLayout(String insets, String columns, boolean grow, boolean fillY)
	{
		return new MigLayout(new StringBuilder("wrap,fillx").
				append(fillY ? ",filly" : "").
				append(insets != null ? "," + insets : "").
				toString(),
				"[" + (columns != null ? columns + "," : "") + "fill,grow]",
				"[fill]" + (grow ? "r" : "u") + "[fill]");
	}

	/**
	 * Package-private constructor for using this object as the given table's column-model
	 * listener.
	 */
	FormUtils(MemoryJTable table)
	{
		this.table = table;
	}

	/**
	 * Reads the table field unconditionally, so this only works on an instance built with a table.
	 */
	@Override
	public void columnModelChanged(TableColumnModel model)
	{
		// Reapply the table's column states when the model is not the table's current one
		if (model != table.getColumnModel())
			table.restoreColumnStates(table.columnStates);
	}
}
