/*
 * Orders model nodes by ascending getDuration(): compare casts both arguments to ModelNode, so any
 * other type throws ClassCastException, and returns -1, 0 or 1.
 */
package com.xk72.charles.model;

import java.util.Comparator;

final class DurationComparator implements Comparator {
  private static int compareByDuration(ModelNode node1, ModelNode node2) {
    long duration1 = node1.getDuration();
    long duration2 = node2.getDuration();
    // The -1/0/1 branches cannot overflow as a subtraction of longs could.
    if (duration1 < duration2) {
      return -1;
    }
    if (duration1 == duration2) {
      return 0;
    }
    return 1;
  }

  public final int compare(Object obj1, Object obj2) {
    ModelNode node1 = (ModelNode)obj1;
    ModelNode node2 = (ModelNode)obj2;
    return compareByDuration(node1, node2);
  }
}
