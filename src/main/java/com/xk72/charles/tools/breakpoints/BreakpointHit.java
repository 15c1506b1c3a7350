package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCopier;
import com.xk72.proxy.ProxyEvent;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * A request or response held at a breakpoint, as an editable transaction. A response is edited as
 * a request built from it, as EditAction does. Releasing it sends on the edits; cancelling it, or
 * taking it out of its session, ends the exchange.
 */
public final class BreakpointHit extends EditableTransaction {

	private static final long serialVersionUID = 1L;

	private final transient ProxyEvent event;
	private final boolean request;
	/**
	 * This is counted down exactly once, by release or cancel, whichever comes first.
	 */
	private final transient CountDownLatch done = new CountDownLatch(1);
	/**
	 * It is read by the proxy's thread after the latch opens.
	 */
	private volatile boolean cancelled;

	BreakpointHit(ProxyEvent event, boolean request) {
		super(held(event, request));
		this.event = event;
		this.request = request;
	}

	/**
	 * The exchange as it stands, its buffered body as the request body.
	 */
	private static Transaction held(ProxyEvent event, boolean request) {
		Transaction transaction = new Transaction();
		TransactionCopier.copyFromEvent(transaction, event);
		if (!request) {
			// A response is edited through the request fields, so its header and decoded flag go
			// there; release copies the header back.
			transaction.setRequestHeader(transaction.getResponseHeader());
			transaction.setRequestBodyDecoded(transaction.isResponseBodyDecoded());
		}
		byte[] body = event.getReceivingBuffer();
		// The buffer may be longer than its content, so only the first length bytes are kept.
		transaction.setRequestBody(body != null ? Arrays.copyOf(body, event.getReceivingBufferLength()) : null);
		return transaction;
	}

	/**
	 * Puts the edits into the exchange, lets it go on and leaves the session.
	 */
	public synchronized void release() {
		// Once released or cancelled, a hit ignores further calls.
		if (done.getCount() > 0) {
			Transaction edited = getTransaction();
			if (request) {
				TransactionCopier.copyToEvent(edited, event);
			} else {
				// For a response only the header and body go back; the rest of the exchange is
				// left as it was.
				event.setResponseHeader(edited.getRequestHeader());
			}
			byte[] body = edited.getRequestBody();
			event.setReceivingBuffer(body);
			// A null body is passed on with length 0.
			event.setReceivingBufferLength(body != null ? body.length : 0);
			// The count goes down before remove, which clears the hit and so calls cancel; with
			// the latch already open that cancel does nothing, and the release is not turned into
			// a cancel.
			done.countDown();
			remove();
		}
	}

	public synchronized void cancel() {
		if (done.getCount() > 0) {
			cancelled = true;
			done.countDown();
		}
	}

	/**
	 * Removing it, or clearing its session, clears it first.
	 */
	@Override
	public void clear() {
		super.clear();
		// Taking the hit away without releasing it ends the exchange rather than leaving the
		// proxy's thread waiting.
		cancel();
	}

	boolean isCancelled() {
		return cancelled;
	}

	void await() throws InterruptedException {
		done.await();
	}

}
