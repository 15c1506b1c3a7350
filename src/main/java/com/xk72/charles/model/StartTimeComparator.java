/*
 * Orders Timed objects by start time, nulls first, through FileStore.compareByStartTime; arguments
 * that are not Timed throw ClassCastException.
 */
package com.xk72.charles.model;

import java.util.Comparator;

public final class StartTimeComparator implements Comparator {
  private static int compareByStartTime(Timed req1, Timed req2) {
    return FileStore.compareByStartTime(req1, req2);
  }

  public final int compare(Object obj1, Object obj2) {
    Timed req1 = (Timed)obj1;
    Timed req2 = (Timed)obj2;
    return FileStore.compareByStartTime(req1, req2);
  }
}
