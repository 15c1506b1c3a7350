package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.net.CertificateHolder;
import com.xk72.net.CertificateMatcher;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyDenyException;
import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Refuses every request for a location outside the allowed list, by dropping the connection or
 * by answering 403, as configured.
 */
final class WhitelistFilter extends ProxyAdapter implements CharlesToolFilter {

    /**
     * This is a copy of the allowed locations; an empty list refuses every request.
     */
    private List<CertificateHolder> locations = new ArrayList<CertificateHolder>();
    private int action;
    private WhitelistTool tool;

    private WhitelistFilter(WhitelistTool tool) {
        this.tool = tool;
    }

    /**
     * This is the constructor the tool uses; it does the same as the private one.
     */
    WhitelistFilter(WhitelistTool tool, byte marker) {
        this(tool);
    }

    /**
     * The list is copied, so a change in the settings takes effect only through the next update.
     */
    public void update(Configuration config) {
        WhitelistTool$WhitelistConfiguration whitelistConfiguration = (WhitelistTool$WhitelistConfiguration) config;
        locations = new ArrayList<CertificateHolder>(whitelistConfiguration.getLocations().getLocationPatterns());
        action = whitelistConfiguration.getAction();
    }

    public void receivedRequestHeader(ProxyEvent e) throws ProxyAbortException, ProxyDenyException {
        if (!CertificateMatcher.matches(e.toLocation(), locations)) {
            // The note is added before throwing, so it is recorded whichever way the request is
            // refused.
            e.addToListAttribute(ProxyEvent.NOTES_ATTRIBUTE, tool.getName() + ": location not allowed");
            // Only 1 answers with a denial; 0, or any other value, drops the connection.
            if (action == 1) {
                throw new ProxyDenyException(tool.getName() + ": " + e + " is not in the list of allowed locations");
            }
            throw new ProxyAbortException(tool.getName() + ": " + e + " is not in the list of allowed locations");
        }
    }

    public int getOrder() {
        return 60;
    }

}
