/*
 * Tree cell renderer that shows no icons and adds a one-pixel left inset. Expanded branch nodes
 * are drawn in bold and every other node in the plain font.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CharlesBasicTreeCellRenderer extends DefaultTreeCellRenderer {

	private Font normalFont, emphasisedFont;

	protected Border border = new EmptyBorder(0, 1, 0, 0);

	/**
	 * Both fonts are built on first use from the renderer's current font, keeping its family and
	 * size. If no font is set, a plain 10-point Dialog font is used.
	 */
	private void initFonts() {
		Font f = getFont();
		if (f == null) {
			f = new Font("Dialog", Font.PLAIN, 10);
		}
		normalFont = new Font(f.getFamily(), f.getStyle(), f.getSize());
		emphasisedFont = new Font(f.getFamily(), Font.BOLD, f.getSize());
	}

	protected Font normalFont() {
		if (normalFont == null) {
			initFonts();
		}
		return normalFont;
	}

	protected Font emphasisedFont() {
		if (emphasisedFont == null) {
			initFonts();
		}
		return emphasisedFont;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		// This runs after super, so its font, icon and border replace the defaults set there.
		apply(expanded, leaf);

		return this;
	}

	protected void apply(boolean expanded, boolean leaf) {
		if ((leaf == false) && (expanded == true)) {
			setFont(emphasisedFont());
		}
		else {
			setFont(normalFont());
		}
		setIcon(null);
		setBorder(border);
	}

}
