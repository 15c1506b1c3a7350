/*
 * Composite listener list that re-sorts its listeners after each addition, so they stay in
 * comparator order.
 */
package com.xk72.proxy;

import java.util.Collections;

public final class SortedProxyListenerList extends CompositeProxyListener {
  private final OrderComparator comparator = new OrderComparator();

  @Override
  public final synchronized void addListener(ProxyListener listener) {
    super.addListener(listener);
    // Runs inside the synchronized add, and Collections.sort is stable, so listeners that compare
    // equal keep their insertion order.
    Collections.sort(listeners, comparator);
  }
}
