package com.xk72.charles.tools.breakpoints;

import com.xk72.proxy.ProxyEvent;

import java.util.concurrent.CountDownLatch;

/**
 * A request or response held at a breakpoint. Until it is released its event can be edited (its
 * headers, and its body through the receiving buffer); cancelling it ends the exchange.
 */
public final class BreakpointHit {

	private final ProxyEvent event;
	private final boolean request;
	private final CountDownLatch done = new CountDownLatch(1);
	private volatile boolean cancelled;

	BreakpointHit(ProxyEvent event, boolean request) {
		this.event = event;
		this.request = request;
	}

	public ProxyEvent getEvent() {
		return event;
	}

	/**
	 * True for a request, false for a response.
	 */
	public boolean isRequest() {
		return request;
	}

	public void release() {
		done.countDown();
	}

	public void cancel() {
		cancelled = true;
		done.countDown();
	}

	boolean isCancelled() {
		return cancelled;
	}

	void await() throws InterruptedException {
		done.await();
	}

}
