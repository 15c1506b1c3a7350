/*
 * Orders ProxyListener objects by ascending getOrder(). Any listener that is not an
 * OrderedProxyListener counts as Integer.MAX_VALUE, so it sorts last.
 */
package com.xk72.proxy;

import java.util.Comparator;

final class OrderComparator
		implements Comparator {

	OrderComparator() {
	}

	private static int compareOrder( ProxyListener first, ProxyListener second ) {
		int i = Integer.MAX_VALUE;
		int j = Integer.MAX_VALUE;

		if( first instanceof OrderedProxyListener ) i = ((OrderedProxyListener) first).getOrder();
		if( second instanceof OrderedProxyListener ) j = ((OrderedProxyListener) second).getOrder();

		// Comparing directly avoids the overflow that i - j would produce, for example with
		// MIN_VALUE against MAX_VALUE; equal orders return 0, so a stable sort keeps their
		// relative order.
		if( i < j ) return -1;
		if( i > j ) return 1;
		return 0;
	}

	@Override
	public final int compare( Object object1, Object object2 ) {
		ProxyListener proxyListener1, proxyListener2;

		proxyListener1 = (ProxyListener) object1;
		proxyListener2 = (ProxyListener) object2;

		return compareOrder( proxyListener1, proxyListener2 );
	}

}
