package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives a request without a Referer header one naming the last page (a text/html response)
 * requested from the same host, as a browser following a link on that page would send.
 */
final class RefererEnhancementFilter extends ProxyAdapter implements CharlesToolFilter {

    private static final String REFERER_HEADER = "Referer";

    /**
     * The last page of each host.
     */
    private final Map<String, String> pages = new ConcurrentHashMap<String, String>();

    /**
     * appliesTo decides per request whether a Referer is added at all.
     */
    private RefererEnhancementTool tool;

    RefererEnhancementFilter(RefererEnhancementTool tool) {
        this.tool = tool;
    }

    public void update(Configuration configuration) {
    }

    public void receivedRequestHeader(ProxyEvent e) {
        Fields header = e.getRequestHeader();
        String page = pages.get(e.getHost());
        // A Referer the client sent is never replaced, and a host with no page seen yet gets none.
        if (page != null && header != null && header.getField(REFERER_HEADER) == null && tool.appliesTo(e)) {
            header.addField(REFERER_HEADER, page);
            RefererEnhancementTool.LOG.fine("Referer " + page + " added to " + e);
        }
    }

    public void receivedResponseHeader(ProxyEvent e) {
        // Only text/html responses count as pages; images, scripts and the like leave the last
        // page unchanged.
        if (e.getResponseHeader() != null && "text/html".equals(ContentHeaders.getBaseContentType(e.getResponseHeader()))) {
            pages.put(e.getHost(), e.getProtocol() + "://" + e.getHost() + (e.getPort() != -1 ? ":" + e.getPort() : "") + e.getFile());
        }
    }

    public int getOrder() {
        return 100;
    }

}
