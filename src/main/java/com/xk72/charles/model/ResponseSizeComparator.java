/*
 * Orders model nodes by ascending getTotalResponseSize(). compare casts both arguments to
 * ModelNode, and the explicit -1/0/1 branches cannot overflow as a subtraction of longs could.
 */
package com.xk72.charles.model;

import java.util.Comparator;

final class ResponseSizeComparator implements Comparator {
  private static int compareByResponseSize(ModelNode node1, ModelNode node2) {
    long size1 = node1.getTotalResponseSize();
    long size2 = node2.getTotalResponseSize();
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
    return compareByResponseSize(node1, node2);
  }
}
