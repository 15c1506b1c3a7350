package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.net.CertificateHolder;
import com.xk72.net.CertificateMatcher;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the body of an exchange at a breakpoint location to be buffered, and holds the
 * complete request or response until the handler releases or cancels it.
 */
final class BreakpointsFilter extends ProxyAdapter implements CharlesToolFilter {

    private static final String REQUEST_KEY = "BreakpointsFilter.REQUEST";
    private static final String RESPONSE_KEY = "BreakpointsFilter.RESPONSE";

    private final BreakpointsTool tool;
    private List<CertificateHolder> locations = new ArrayList<CertificateHolder>();

    BreakpointsFilter(BreakpointsTool tool) {
        this.tool = tool;
    }

    public void update(Configuration configuration) {
        // This is a copy, so later edits in the settings take effect only through the next update.
        locations = new ArrayList<CertificateHolder>(((SelectedHostsToolConfiguration) configuration).getLocations().getLocationPatterns());
    }

    /**
     * Without a handler (headless) nothing could release the exchange, so nothing is held.
     */
    private boolean breaks(ProxyEvent e) {
        // This is checked at each header, so a handler set or cleared later applies to the next
        // exchange.
        return tool.getBreakpointHandler() != null && CertificateMatcher.matches(e.toLocation(), locations);
    }

    public void receivedRequestHeader(ProxyEvent e) {
        if (breaks(e)) {
            // The mark carries the decision from the header to the complete request, when the body
            // has been buffered.
            e.setAttribute(REQUEST_KEY, Boolean.TRUE);
            e.setBufferRequestBody();
        }
    }

    public void receivedRequest(ProxyEvent e) throws ProxyAbortException {
        if (e.getAttribute(REQUEST_KEY) != null) {
            hold(e, true);
        }
    }

    public void receivedResponseHeader(ProxyEvent e) {
        if (breaks(e)) {
            e.setAttribute(RESPONSE_KEY, Boolean.TRUE);
            // The response is held only if its own header matches; a held request does not cause
            // its response to be held too.
            e.setBufferResponseBody();
        }
    }

    public void receivedResponse(ProxyEvent e) throws ProxyAbortException {
        if (e.getAttribute(RESPONSE_KEY) != null) {
            hold(e, false);
        }
    }

    private void hold(ProxyEvent e, boolean isRequest) throws ProxyAbortException {
        BreakpointHandler handler = tool.getBreakpointHandler();
        // The handler may have been cleared since the header was seen; the exchange then goes on
        // unheld.
        if (handler == null) {
            return;
        }
        // Made before the note, which is then left for the recorder.
        BreakpointHit hit = new BreakpointHit(e, isRequest);
        e.addToListAttribute(ProxyEvent.NOTES_ATTRIBUTE, (isRequest ? "Request" : "Response") + " held at a breakpoint");
        // This is called on the proxy's thread, which blocks below until the hit is released or
        // cancelled.
        handler.breakpoint(hit);
        try {
            hit.await();
        } catch (InterruptedException ie) {
            // An interrupted wait counts as a cancel, so the exchange is aborted rather than sent
            // on unedited.
            hit.cancel();
        }
        if (hit.isCancelled()) {
            // A cancelled hit ends the exchange; a released one returns, with the edits already in
            // the event.
            throw new ProxyAbortException("Cancelled at a breakpoint");
        }
    }

    /**
     * Last of the tools, so the exchange is held as the other tools have made it.
     */
    public int getOrder() {
        return 1000;
    }

}
