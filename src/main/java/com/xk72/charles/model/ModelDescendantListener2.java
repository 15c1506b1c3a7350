package com.xk72.charles.model;

/**
 * A listener that follows a node itself as well as its descendants: it is added with
 * addModelListener beside addModelDescendantListener.
 */
public interface ModelDescendantListener2 extends ModelListener {
}
