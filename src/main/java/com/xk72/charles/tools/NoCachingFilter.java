package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

public final class NoCachingFilter extends ProxyAdapter implements CharlesToolFilter {

    private static final String IF_NONE_MATCH_HEADER = "If-None-Match";
    private static final String IF_MODIFIED_SINCE_HEADER = "If-Modified-Since";

    private static final String ETAG_HEADER = "ETag";
    private static final String LAST_MODIFIED_HEADER = "Last-Modified";

    private static final String PRAGMA_HEADER = "Pragma";
    private static final String EXPIRES_HEADER = "Expires";
    private static final String NO_CACHE_VALUE = "no-cache";
    private static final String CACHE_CONTROL_HEADER = "Cache-Control";
    /**
     * Decides for each event whether either header method changes anything.
     */
    private NoCachingTool enablingTool;

    public NoCachingFilter(NoCachingTool enablingTool) {
        this.enablingTool = enablingTool;
    }

    public void update(Configuration configuration) {
    }

    public void receivedResponseHeader(ProxyEvent e) {
        if (enablingTool.appliesTo(e)) {
            Fields header = e.getResponseHeader();
            if (header != null) {
                // Removing the validators leaves the client nothing to revalidate with. Expires is
                // removed before being added so only the 0 value remains.
                header.removeField(EXPIRES_HEADER);
                header.removeField(LAST_MODIFIED_HEADER);
                header.removeField(ETAG_HEADER);

                header.addField(EXPIRES_HEADER, "0");
                // The test is a substring match, so "private, no-cache" is left alone.
                // "max-age=60" gets an additional Cache-Control: no-cache field beside it.
                if (header.getField(CACHE_CONTROL_HEADER) == null || header.getField(CACHE_CONTROL_HEADER).indexOf(NO_CACHE_VALUE) == -1) {
                    header.addField(CACHE_CONTROL_HEADER, NO_CACHE_VALUE);
                }
            }
        }
    }

    public void receivedRequestHeader(ProxyEvent e) {
        if (enablingTool.appliesTo(e)) {
            Fields header = e.getRequestHeader();
            if (header != null) {
                // With the conditional headers gone, the server has no basis for a 304 reply and
                // sends the full response.
                header.removeField(IF_MODIFIED_SINCE_HEADER);
                header.removeField(IF_NONE_MATCH_HEADER);

                if (header.getField(PRAGMA_HEADER) == null || header.getField(PRAGMA_HEADER).indexOf(NO_CACHE_VALUE) == -1) {
                    header.addField(PRAGMA_HEADER, NO_CACHE_VALUE);
                }
                if (header.getField(CACHE_CONTROL_HEADER) == null || header.getField(CACHE_CONTROL_HEADER).indexOf(NO_CACHE_VALUE) == -1) {
                    header.addField(CACHE_CONTROL_HEADER, NO_CACHE_VALUE);
                }
            }
        }
    }

    /**
     * Order value 100, between the map filter's 10 and the mirror filter's 200.
     */
    public int getOrder() {
        return 100;
    }

}
