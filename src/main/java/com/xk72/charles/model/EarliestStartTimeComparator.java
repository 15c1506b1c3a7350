/*
 * Orders model nodes by getEarliestStartTime(), oldest first; a node with no earliest time sorts
 * before any node that has one.
 */
package com.xk72.charles.model;

import java.util.Comparator;
import java.util.Date;

public final class EarliestStartTimeComparator implements Comparator {

  private static int compareByEarliestStartTime(ModelNode node1, ModelNode node2) {
    Date earliest1 = node1.getEarliestStartTime();
    Date earliest2 = node2.getEarliestStartTime();
    // The same reference, including two nulls, compares equal, so nodes without a time tie.
    if (earliest1 == earliest2) {
      return 0;
    }
    if (earliest1 == null) {
      return -1;
    }
    if (earliest2 == null) {
      return 1;
    }
    return earliest1.compareTo(earliest2);
  }

  public final int compare(Object obj1, Object obj2) {
    ModelNode node1 = (ModelNode)obj1;
    ModelNode node2 = (ModelNode)obj2;
    return compareByEarliestStartTime(node1, node2);
  }
}
