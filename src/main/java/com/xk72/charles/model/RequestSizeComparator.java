/*
 * Orders model nodes by ascending getTotalRequestSize(). compare casts both arguments to
 * ModelNode, and the explicit -1/0/1 branches cannot overflow as a subtraction of longs could.
 */
package com.xk72.charles.model;

import java.util.Comparator;

final class RequestSizeComparator implements Comparator {
  private static int compareByRequestSize(ModelNode node1, ModelNode node2) {
    long size1 = node1.getTotalRequestSize();
    long size2 = node2.getTotalRequestSize();
    if (size1 < size2) {
      return -1;
    }
    if (size1 == size2) {
      return 0;
    }
    return 1;
  }

  public final int compare(Object obj1, Object obj2) {
    ModelNode node1 = (ModelNode)obj1;
    ModelNode node2 = (ModelNode)obj2;
    return compareByRequestSize(node1, node2);
  }
}
