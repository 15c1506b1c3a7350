package com.xk72.charles.model;

import java.util.EventObject;

/**
 * A change to a node: its source. For a child added or removed, the subject is the child.
 */
public class ModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final ModelNode subject;
	/**
	 * True for a change that leaves what the node shows in a tree as it was, such as another
	 * WebSocket message.
	 */
	private final boolean peripheralChange;

	public ModelEvent(ModelNode source) {
		this(source, null, false);
	}

	public ModelEvent(ModelNode source, ModelNode subject) {
		this(source, subject, false);
	}

	public ModelEvent(ModelNode source, boolean peripheralChange) {
		this(source, null, peripheralChange);
	}

	/**
	 * The subject is null except for child events, and peripheralChange is false unless the
	 * boolean constructor sets it.
	 */
	private ModelEvent(ModelNode source, ModelNode subject, boolean peripheralChange) {
		super(source);
		this.subject = subject;
		this.peripheralChange = peripheralChange;
	}

	public ModelNode getSubject() {
		return subject;
	}

	public boolean isPeripheralChange() {
		return peripheralChange;
	}
}
