/*
 * Inverts a model-node comparator by calling the delegate with the arguments swapped, so an
 * ascending order sorts descending and ties stay ties.
 */
package com.xk72.charles.model;

import java.util.Comparator;

final class ReversedComparator<T> implements Comparator {
  private Comparator<ModelNode> delegate;

  public ReversedComparator(Comparator<ModelNode> delegate) {
    this.delegate = delegate;
  }

  private int compareReversed(ModelNode obj1, ModelNode obj2) {
    return delegate.compare(obj2, obj1);
  }

  public final int compare(Object obj1, Object obj2) {
    ModelNode node1 = (ModelNode)obj1;
    ModelNode node2 = (ModelNode)obj2;
    return this.compareReversed(node1, node2);
  }
}
