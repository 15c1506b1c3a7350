package com.xk72.charles.gui.lib.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeModel;

/**
 * A tree that highlights the nodes just added or updated; the highlight fades over a couple of
 * seconds. A model that is a TreeEventSource gives the text of the nodes.
 */
public class HighlightTree extends JTree {

	private static final long FADE_MILLIS = 2000;

	/**
	 * When each highlighted node was last added or updated.
	 */
	private final Map<Object, Long> highlighted = new WeakHashMap<Object, Long>();
	private final Highlighter highlighter = new Highlighter();
	private final Timer timer;
	private boolean highlightingEnabled;

	public HighlightTree(TreeModel model, boolean highlightingEnabled) {
		super(model);
		this.highlightingEnabled = highlightingEnabled;
		model.addTreeModelListener(highlighter);
		timer = new Timer(100, highlighter);
	}

	@Override
	public void setModel(TreeModel model) {
		// null while the JTree constructor sets the first model, which the constructor listens to
		if (highlighter != null && getModel() != null)
			getModel().removeTreeModelListener(highlighter);
		super.setModel(model);
		if (highlighter != null && model != null)
			model.addTreeModelListener(highlighter);
	}

	public void setHighlightingEnabled(boolean highlightingEnabled) {
		this.highlightingEnabled = highlightingEnabled;
		if (!highlightingEnabled) {
			highlighted.clear();
			repaint();
		}
	}

	/**
	 * 1 for a node changed just now, falling to 0 as the highlight fades.
	 */
	public float getHighlightLevel(Object node) {
		Long time = highlighted.get(node);
		if (time == null)
			return 0;
		return Math.max(0f, 1f - (System.currentTimeMillis() - time) / (float) FADE_MILLIS);
	}

	@Override
	public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if (getModel() instanceof TreeEventSource)
			return ((TreeEventSource) getModel()).convertValueToText(value, selected, expanded, leaf, row, hasFocus);
		return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
	}

	private class Highlighter implements TreeEventListener, ActionListener {

		private void highlight(TreeModelEvent e) {
			if (!highlightingEnabled)
				return;
			Long now = System.currentTimeMillis();
			Object[] children = e.getChildren();
			if (children != null && children.length > 0) {
				for (Object child : children)
					highlighted.put(child, now);
			} else if (e.getTreePath() != null) {
				highlighted.put(e.getTreePath().getLastPathComponent(), now);
			}
			timer.start();
		}

		public void treeNodeUpdated(TreeModelEvent e) {
			highlight(e);
		}

		public void treeNodesInserted(TreeModelEvent e) {
			highlight(e);
		}

		public void treeNodesChanged(TreeModelEvent e) {
		}

		public void treeNodesRemoved(TreeModelEvent e) {
		}

		public void treeStructureChanged(TreeModelEvent e) {
		}

		/**
		 * Repaints while highlights fade, dropping the faded ones.
		 */
		public void actionPerformed(ActionEvent e) {
			for (Iterator<Object> i = highlighted.keySet().iterator(); i.hasNext();) {
				if (getHighlightLevel(i.next()) == 0)
					i.remove();
			}
			if (highlighted.isEmpty())
				timer.stop();
			repaint();
		}
	}
}
