package com.xk72.proxy.chain;

/**
 * A context of its own for one piece of work, such as replaying a transaction: the listeners,
 * upstream and external proxies it is given apply to that work only, and release ends it.
 */
public class ProxyChain extends ProxyConnectionContext {
}
