/*
 * Orders model nodes, which both arguments must be, by getLatestTime(), earliest first. A null
 * time sorts before any real one, and the same reference, including two nulls, compares equal.
 */
package com.xk72.charles.model;

import java.util.Comparator;
import java.util.Date;

final class LatestTimeComparator implements Comparator {

  private static int compareByLatestTime(ModelNode node1, ModelNode node2) {
    Date latest1 = node1.getLatestTime();
    Date latest2 = node2.getLatestTime();
    if (latest1 == latest2) {
      return 0;
    }
    if (latest1 == null) {
      return -1;
    }
    if (latest2 == null) {
      return 1;
    }
    return latest1.compareTo(latest2);
  }

  public final int compare(Object obj1, Object obj2) {
    ModelNode node1 = (ModelNode)obj1;
    ModelNode node2 = (ModelNode)obj2;
    return compareByLatestTime(node1, node2);
  }
}
