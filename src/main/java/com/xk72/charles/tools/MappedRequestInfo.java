/*
 * Gives the reverse rewriter a mapped request's original query, path, host-and-port and protocol,
 * all captured before mapping and fixed at construction. The mapping's source and target locations
 * are returned alongside them. getRootPath returns the original path, and getHostAndPort returns
 * the host with any non-default port.
 */
package com.xk72.charles.tools;

import com.xk72.net.Location;
import com.xk72.proxy.reverse.ReverseTarget;

final class MappedRequestInfo implements ReverseTarget {

    private String origQuery;
    private String origPath;
    private String origHost;
    private String origProtocol;
    /**
     * The source and target locations are read from this mapping on every call rather than copied.
     */
    private MapTool$MapConfiguration$MapMapping mapping;
    private MapFilter filter;

    MappedRequestInfo(MapFilter filter, String query, String path, String host, String protocol, MapTool$MapConfiguration$MapMapping mapping) {
        origQuery = query;
        origPath = path;
        origHost = host;
        origProtocol = protocol;
        this.mapping = mapping;
    }

    @Override
    public final String getQuery() {
        return origQuery;
    }

    @Override
    public final String getRootPath() {
        return origPath;
    }

    @Override
    public final String getHostAndPort() {
        return origHost;
    }

    @Override
    public final String getProtocol() {
        return origProtocol;
    }

    @Override
    public final Location getSourceLocation() {
        return mapping.getSourceLocation();
    }

    @Override
    public final Location getTargetLocation() {
        return mapping.getDestLocation();
    }
}
