/*
 * Watches whatever model node or array of nodes the frame shows and turns each model or descendant
 * event into a refresh on the Swing event thread. setValue moves listener registration from the
 * old value to the new one before storing it. The three flags are shared with RefreshTask under
 * the frame's monitor. refreshScheduled folds a burst of events into one queued task. loading and
 * pendingRefresh make a change that arrives during a running refresh queue exactly one more pass.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelDescendantListener2;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;

import javax.swing.SwingUtilities;

public abstract class AbstractModelViewFrame extends AbstractViewFrame implements ModelDescendantListener, ModelDescendantListener2 {

	/**
	 * True only while a RefreshTask is inside refresh(). It is read and written under the frame's
	 * lock.
	 */
	boolean loading;
	boolean refreshScheduled;
	boolean pendingRefresh;
	
	public AbstractModelViewFrame(Navigable session) {
		super(session);
	}
	
	protected final void setValue(Object value) {
		Object oldValue = getValue();
		// The old value stops listening first, so a frame moving to another node gets no further
		// events from the node it left.
		if (oldValue != null) {
			if (oldValue instanceof ModelNode[]) {
				removeListeners((ModelNode[])oldValue);
			}
			else {
				((ModelNode)oldValue).removeModelListener(this);
				((ModelNode)oldValue).removeModelDescendantListener(this);
			}
		}
		// Any non-null value that is not a ModelNode[] is cast to ModelNode, so another type fails
		// here with ClassCastException.
		if (value != null) {
			if (value instanceof ModelNode[]) {
				// Removing before adding means that setting the same node twice does not leave
				// this frame registered on it twice.
				removeListeners((ModelNode[])value);
				addListeners((ModelNode[])value);
			}
			else {
				((ModelNode)value).removeModelListener(this);
				((ModelNode)value).removeModelDescendantListener(this);
				((ModelNode)value).addModelListener(this);
				((ModelNode)value).addModelDescendantListener(this);
			}
		}
		super.setValue(value);
	}
	
	private void addListeners(ModelNode[] nodes) {
		for (ModelNode node : nodes) {
			node.addModelListener(this);
			node.addModelDescendantListener(this);
		}
	}
	
	private void removeListeners(ModelNode[] nodes) {
		for (ModelNode node : nodes) {
			node.removeModelListener(this);
			node.removeModelDescendantListener(this);
		}
	}
	
	//
	// Model listener callbacks, each of which schedules a refresh of the displayed value
	//
	
	private synchronized void scheduleRefresh() {
		// Only the first event queues a task. Later events are absorbed because the queued refresh
		// reads the current value anyway. If the task is already running, the event sets
		// pendingRefresh, so three events arriving during one refresh cause one extra pass, not
		// three.
		if (!refreshScheduled) {
			refreshScheduled = true;
			SwingUtilities.invokeLater(new RefreshTask(this));
		}
		else if (loading)
			pendingRefresh = true;
	}
	
	public void modelChanged(ModelEvent e) {
		scheduleRefresh();
	}

	public void modelChildAdded(ModelEvent e) {
		scheduleRefresh();
	}

	public void modelChildRemoved(ModelEvent e) {
		scheduleRefresh();
	}

	public void modelDescendantAdded(ModelEvent e) {
		scheduleRefresh();
	}

	public void modelDescendantChanged(ModelEvent e) {
		scheduleRefresh();
	}

	public void modelDescendantRemoved(ModelEvent e) {
		scheduleRefresh();
	}

}
