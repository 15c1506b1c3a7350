package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

/**
 * Gives a request without a Referer header one naming the root of the site it is for, as a
 * browser following a link on that site would send.
 */
final class RefererEnhancementFilter extends ProxyAdapter implements CharlesToolFilter {

    private static final String REFERER_HEADER = "Referer";

    private RefererEnhancementTool tool;

    RefererEnhancementFilter(RefererEnhancementTool tool) {
        this.tool = tool;
    }

    public void update(Configuration configuration) {
    }

    public void receivedRequestHeader(ProxyEvent e) {
        Fields header = e.getRequestHeader();
        if (header != null && header.getField(REFERER_HEADER) == null && tool.appliesTo(e)) {
            // The port is named only when it is set and not the protocol's default.
            String referer = e.getProtocol() + "://" + e.getHost() + ((e.getPort() != -1 && e.getPort() != e.getDefaultPort()) ? ":" + e.getPort() : "") + "/";
            header.addField(REFERER_HEADER, referer);
            e.addToListAttribute(ProxyEvent.NOTES_ATTRIBUTE, "Referer added: " + referer);
        }
    }

    public int getOrder() {
        return 100;
    }

}
