/*
 * Tree cell renderer that chooses a generic, open-folder or closed-folder icon from the node's
 * leaf and expanded state. For a HighlightTree, it also tints the unselected background toward
 * translucent yellow in proportion to the node's highlight level.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.lib.tree.HighlightTree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CharlesTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * Set for each cell in getTreeCellRendererComponent and read later while painting in
	 * getBackgroundNonSelectionColor. A null value leaves the previous level in place.
	 */
	private float highlight = 0;

	private static final Color HIGHLIGHT_COLOR = new Color(255, 255, 0, 128);

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {

		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		if (value != null) {
			if (leaf) {
				setIcon(IconUtils.getIcon("generic", "tree"));
			}
			else if (expanded) {
				setIcon(IconUtils.getIcon("folderopen", "tree"));
			}
			else {
				setIcon(IconUtils.getIcon("folderclosed", "tree"));
			}
			setFont(null);

			if (tree instanceof HighlightTree) {
				highlight = ((HighlightTree) tree).getHighlightLevel(value);
			}
			else {
				highlight = 0;
			}
		}
		else {
			setIcon(null);
		}

		return this;
	}

	@Override
	public Color getBackgroundNonSelectionColor() {
		Color bgc = super.getBackgroundNonSelectionColor();
		if (highlight > 0) {
			int bgcr, bgcg, bgcb, bgca;
			// A fully transparent base is blended from transparent white instead. At highlight 0.5
			// this gives (255, 255, 128, 64), because the blue term 255 + (int)(-127.5) truncates
			// to 128.
			if (bgc.getAlpha() == 0) {
				bgcr = 255;
				bgcg = 255;
				bgcb = 255;
				bgca = 0;
			}
			else {
				bgcr = bgc.getRed();
				bgcg = bgc.getGreen();
				bgcb = bgc.getBlue();
				bgca = bgc.getAlpha();
			}
			// Each channel moves linearly from the base toward the highlight colour by the
			// highlight fraction. The int cast truncates toward zero.
			int r = bgcr + (int) ((HIGHLIGHT_COLOR.getRed() - bgcr) * highlight);
			int g = bgcg + (int) ((HIGHLIGHT_COLOR.getGreen() - bgcg) * highlight);
			int b = bgcb + (int) ((HIGHLIGHT_COLOR.getBlue() - bgcb) * highlight);
			int a = bgca + (int) ((HIGHLIGHT_COLOR.getAlpha() - bgca) * highlight);
			return new Color(r, g, b, a);
		}
		else {
			return bgc;
		}
	}

}
