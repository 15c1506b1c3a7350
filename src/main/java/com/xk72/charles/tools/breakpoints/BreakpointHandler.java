package com.xk72.charles.tools.breakpoints;

/**
 * Shows an exchange held at a breakpoint, so it can be edited and then released or cancelled.
 * Called on the proxy's thread for the exchange, which waits until the hit is released or
 * cancelled.
 */
public interface BreakpointHandler {

	/**
	 * Returning does not release the exchange; the proxy's thread then waits on the hit.
	 */
	void breakpoint(BreakpointHit hit);

}
