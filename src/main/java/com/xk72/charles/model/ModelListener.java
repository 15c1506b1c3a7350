package com.xk72.charles.model;

import java.util.EventListener;

/**
 * Notified of changes to one node and to its direct children.
 */
public interface ModelListener extends EventListener {

	/**
	 * The event's subject is the child that was added.
	 */
	void modelChildAdded(ModelEvent event);

	/**
	 * The subject is the child removed.
	 */
	void modelChildRemoved(ModelEvent event);

	void modelChanged(ModelEvent event);

}
