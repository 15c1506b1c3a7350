package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.OrderedProxyListener;

/**
 * The part of a tool that the proxy runs on every exchange while the tool is active. Filters run
 * in the order of getOrder, lowest first.
 */
public interface CharlesToolFilter extends OrderedProxyListener {

	/**
	 * Takes on the tool's configuration; called before the filter is first run and after every
	 * change.
	 */
	void update(Configuration configuration);

}
