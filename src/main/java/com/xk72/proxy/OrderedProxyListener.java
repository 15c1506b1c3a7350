package com.xk72.proxy;

/**
 * A listener with a place in the dispatch order; lower orders are called first.
 */
public interface OrderedProxyListener extends ProxyListener {

	/**
	 * Only the relative value counts; it places this listener among all others.
	 */
	public abstract int getOrder();

}
