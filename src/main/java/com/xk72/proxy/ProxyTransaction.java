package com.xk72.proxy;

/**
 * Marks the state a transaction handler carries for the transaction it is working on.
 */
public interface ProxyTransaction {
}
