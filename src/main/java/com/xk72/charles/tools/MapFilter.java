/*
 * Redirects requests whose location matches an enabled mapping to that mapping's destination. On
 * the address callback, or on the URL callback if no match was made yet, a matching mapping is
 * looked up. The original protocol, host with non-default port, path and query are saved as event
 * attributes, and the mapping itself is stored under this filter as the key. Later callbacks read
 * that attribute: the URL callback maps path and query, the header callback replaces the Host
 * header, and findTarget hands the base rewriter a MappedRequestInfo built from the saved
 * originals. update swaps in a freshly filtered list.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpUtils.UnsupportedProtocolException;
import com.xk72.proxy.reverse.ReverseProxyRewriter;
import com.xk72.proxy.reverse.ReverseTarget;
import com.xk72.util.ProtocolUtil;

import java.util.ArrayList;
import java.util.List;

public final class MapFilter extends ReverseProxyRewriter implements CharlesToolFilter {

    /**
     * Event attribute keys holding the request's location as it was before mapping; findTarget
     * reads them back.
     */
    private static final String ORIG_PROTOCOL_ATTR = "MapFilter.ORIG_PROTOCOL";
    private static final String ORIG_HOST_ATTR = "MapFilter.ORIG_HOST";
    private static final String ORIG_PATH_ATTR = "MapFilter.ORIG_PATH";
    private static final String ORIG_QUERY_ATTR = "MapFilter.ORIG_QUERY";

    /**
     * Holds only enabled mappings that have both a source and a destination location; update
     * replaces the whole list.
     */
    private List<MapTool$MapConfiguration$MapMapping> mappings;

    public void update(Configuration config) {
        MapTool$MapConfiguration cfg = (MapTool$MapConfiguration) config;
        List<MapTool$MapConfiguration$MapMapping> _mappings = new ArrayList<>();

        for (MapTool$MapConfiguration$MapMapping mapping : cfg.getMappings()) {
            // Mappings without a source or destination are dropped here, so applyMapping can use
            // both locations without null checks.
            if (mapping.isEnabled() && mapping.getSourceLocation() != null && mapping.getDestLocation() != null) {
                _mappings.add(mapping);
            }
        }

        // The list is assigned only once it is complete, so lookups never iterate one that is
        // still being filled.
        this.mappings = _mappings;
    }

    private List<MapTool$MapConfiguration$MapMapping> getMappings2() {
        return mappings;
    }

    private void setMappings(List<MapTool$MapConfiguration$MapMapping> mappings) {
        this.mappings = mappings;
    }

    @Override
    protected boolean isRewriteEnabled() {
        return true;
    }

    @Override
    protected ReverseTarget findTarget(ProxyEvent e) {
        // Set by mapRequest; null means this request matched no mapping.
        MapTool$MapConfiguration$MapMapping mapping = (MapTool$MapConfiguration$MapMapping) e.getAttribute(this);
        if (mapping != null) {
            // Requests whose mapping keeps the original Host header get no reverse target.
            if (mapping.isPreserveHostHeader()) {
                return null;
            }

            String origQuery = (String) e.getAttribute(ORIG_QUERY_ATTR);
            String origPath = (String) e.getAttribute(ORIG_PATH_ATTR);
            String origHost = (String) e.getAttribute(ORIG_HOST_ATTR);
            String origProtocol = (String) e.getAttribute(ORIG_PROTOCOL_ATTR);
            return new MappedRequestInfo(this, origQuery, origPath, origHost, origProtocol, mapping);
        } else {
            return null;
        }
    }

    /**
     * The address stage maps only protocol, host and port (addressOnly is true); path and query
     * wait until the URL is known.
     */
    public void receivedRequestAddress(ProxyEvent e) {
        mapRequest(e, true);
    }

    public void receivedRequestURL(ProxyEvent e) {
        // If the address stage already matched, the same mapping is reused: the path is recorded
        // again and path and query are mapped now. Otherwise a full match is attempted at this
        // point.
        MapTool$MapConfiguration$MapMapping mapping = (MapTool$MapConfiguration$MapMapping) e.getAttribute(this);
        if (mapping != null) {
            e.setAttribute(ORIG_PATH_ATTR, e.getPath());
            applyMapping(e, mapping, false);
        } else {
            mapRequest(e, false);
        }
    }

    private boolean mapRequest(ProxyEvent e, boolean addressOnly) {
        MapTool$MapConfiguration$MapMapping mapping = CertificateMatcher.findMatch(e.toLocation(), mappings);
        if (mapping != null) {
            e.setAttribute(ORIG_PROTOCOL_ATTR, e.getProtocol());

            // The port is appended only when it is set and differs from the default. For example,
            // http on 8080 gives "example.com:8080", while port 80 or -1 gives "example.com".
            e.setAttribute(ORIG_HOST_ATTR, e.getHost() + ((e.getPort() != e.getDefaultPort() && e.getPort() != -1) ? (":" + e.getPort()) : ""));
            e.setAttribute(ORIG_PATH_ATTR, e.getPath());
            e.setAttribute(ORIG_QUERY_ATTR, e.getQuery());

            // An original host set earlier is kept rather than overwritten by the current host.
            if (e.getOriginalHost() == null) {
                e.setOriginalHost(e.getHost());
            }

            applyMapping(e, mapping, addressOnly);
            // Stored after the rewrite so later callbacks on this event find the same mapping.
            e.setAttribute(this, mapping);
            return true;
        }

        return false;
    }

    private static void applyMapping(ProxyEvent e, MapTool$MapConfiguration$MapMapping mapping, boolean addressOnly) {
        Location destLocation = mapping.getDestLocation();
        String newProtocol = destLocation.getProtocol();
        String newPort = destLocation.getPort();
        String newHost = destLocation.getHost();

        // The note captures the request's URL before any of the changes below.
        e.addToListAttribute("com.xk72.charles.NOTES", "Mapped from remote URL: " + e.toString());

        if (newProtocol != null) {
            e.setProtocol(newProtocol);
            try {
                e.setDefaultPort(ProtocolUtil.getDefaultPort(newProtocol));
                // With no explicit port, the remote port is reset to 0 because the default port
                // has just changed.
                if (e.getPort() == -1) {
                    e.setRemotePort(0);
                }
            } catch (UnsupportedProtocolException e1) {
            }
        }

        if (newHost != null) {
            e.setHost(newHost);
            e.setRemoteAddress(null);
        }

        // A destination port takes priority. If it cannot be parsed, the current port stays, but
        // the remote port is still reset.
        if (newPort != null) {
            try {
                e.setPort(Integer.parseInt(newPort));
            } catch (NumberFormatException nfe) {
                MapTool.LOG.warning("Invalid new port in: " + newHost);
            }
            e.setRemotePort(0);
        } else {
            // When the destination gives a protocol and host but no port, the port becomes -1 so
            // the new default applies. For example, mapping to https with no port drops an old
            // :8080.
            if (newProtocol != null && newHost != null) {
                e.setPort(-1);
                e.setRemotePort(0);
            }
        }

        // The address stage stops here; receivedRequestURL later maps the path and query with the
        // same mapping.
        if (addressOnly) {
            return;
        }

        Location sourceLocation = mapping.getSourceLocation();

        String newPath = destLocation.getPath();
        if (newPath != null) {
            // The part of the current path left after the source path pattern is appended to the
            // destination path; a null remainder adds nothing.
            String extraPath = CertificateMatcher.remainingPath(sourceLocation, CertificateMatcher.pathPattern(sourceLocation), e.getPath());
            e.setPath(newPath + (extraPath != null ? extraPath : ""));
        }

        // A blank destination query counts as none.
        String newQuery = (destLocation.getQuery() != null && !destLocation.getQuery().trim().isEmpty()) ? destLocation.getQuery().trim() : null;
        // For example, request query q=1, a source without a query and destination query a=2 give
        // q=1&a=2. If the source has a query, the request's query is replaced by a=2 instead.
        if (newQuery != null) {
            if (e.getQuery() != null && sourceLocation.getQuery() == null) { // need to combine old query with destLocation's new query
                e.setQuery(e.getQuery() + "&" + newQuery);
            } else {
                e.setQuery(newQuery);
            }
        } else {
            // When the source matched on a query and the destination has none, the query is
            // removed; otherwise it passes through unchanged.
            if (sourceLocation.getQuery() != null) {
                e.setQuery(null);
            } else {
                // Leave query alone
            }
        }
    }

    public void receivedRequestHeader(ProxyEvent e) {
        MapTool$MapConfiguration$MapMapping mapping = (MapTool$MapConfiguration$MapMapping) e.getAttribute(this);
        if (mapping != null) {
            if (!mapping.isPreserveHostHeader()) {
                Fields requestHeader = e.getRequestHeader();
                if (requestHeader != null) {
                    String hostHeader;
                    // A port of -1 means none is set. For example, host api.test with port 8443
                    // gives "api.test:8443", and with port -1 gives "api.test".
                    if (e.getPort() == -1) {
                        hostHeader = e.getHost();
                    } else {
                        hostHeader = e.getHost() + ":" + e.getPort();
                    }

                    String existingHostHeader = requestHeader.getField("Host");
                    // The header is replaced only when it differs, and the old field is removed
                    // first so the new value is not added beside it.
                    if (!hostHeader.equals(existingHostHeader)) {
                        requestHeader.removeField("Host");
                        requestHeader.addField("Host", hostHeader);
                    }
                }
            }
        }
    }

    /**
     * Order value 10, below the 100 and 200 used by the no-caching and mirror filters.
     */
    public int getOrder() {
        return 10;
    }

}
