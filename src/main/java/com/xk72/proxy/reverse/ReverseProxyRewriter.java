/*
 * Proxy listener that rewrites response headers so URLs and cookies set by the target server point
 * back at the source side of a reverse proxy. Subclasses decide whether rewriting is on and which
 * ReverseTarget matches an event. For a 3xx response, the Location, URI and Content-Location
 * headers are mapped from the target location to the source location. For every response with a
 * target, each Set-Cookie header is parsed, its path and domain are adjusted, and it is added
 * back. Nothing changes when rewriting is off, when there are no response headers or when
 * findTarget returns null.
 */
package com.xk72.proxy.reverse;

import com.xk72.charles.lib.cookies.SetCookie;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class ReverseProxyRewriter extends ProxyAdapter {

    /**
     * Checked on each response header; false leaves the headers untouched.
     */
    protected abstract boolean isRewriteEnabled();

    /**
     * Returns null when the event has no reverse target, which skips all rewriting.
     */
    protected abstract ReverseTarget findTarget(ProxyEvent pe);

    @Override
    public void receivedResponseHeader(final ProxyEvent pe) {
        if (isRewriteEnabled()) {
            HttpFields fields = (HttpFields)pe.getResponseHeader();
            if (fields != null) {
                final ReverseTarget target = findTarget(pe);
                if (target != null) {
                    // Integer division yields the status class, so 302 gives 3.
                    final int status = fields.getResponseStatus() / 100;
                    if (status == 3) {
                        rewriteLocationHeader(target, fields, "Location");
                        rewriteLocationHeader(target, fields, "URI");
                        rewriteLocationHeader(target, fields, "Content-Location");
                    }

                    String[] values;
                    // All Set-Cookie values are removed first and re-added one by one in their
                    // original order, so none appear twice.
                    if ((values = fields.getFieldValues("Set-Cookie")) != null) {
                        fields.removeField("Set-Cookie");
                        for (String value : values) {
                            SetCookie c = SetCookie.parse(value);

                            // Rewrite the path
                            String path;
                            // A cookie path under the target's directory gets that prefix swapped
                            // for the source directory. With target path "/app/index" (directory
                            // "/app") and a source rooted path of "/s/" (directory "/s"), cookie
                            // path "/app/x" becomes "/s/x"; a path outside "/app" is kept.
                            if ((path = c.getPath()) != null) {
                                String targetPath = target.getTargetLocation().getPath();
                                if (targetPath == null) {
                                    targetPath = "/";
                                }
                                final String targetDir = directoryOf(targetPath);
                                if (path.startsWith(targetDir)) {
                                    final String sourcePath = directoryOf(CertificateMatcher.getRootedPath(target.getSourceLocation(), target.getRootPath()));
                                    c.setPath(sourcePath + path.substring(targetDir.length()));
                                }
                            }

                            // Rewrite the domain
                            String domain;
                            if ((domain = c.getDomain()) != null) {
                                // The leading dot is dropped before comparing, so a rewritten
                                // domain carries none.
                                domain = domain.startsWith(".") ? domain.substring(1) : domain;
                                String hostPort = target.getHostAndPort();
                                final int index = hostPort.indexOf(':');
                                if (index >= 0) {
                                    hostPort = hostPort.substring(0, index);
                                }
                                if (target.getTargetLocation().getHost().endsWith("." + domain)) {
                                    if (!hostPort.endsWith("." + domain)) {
                                        c.setDomain(hostPort);
                                    }
                                }
                                else if (target.getTargetLocation().getHost().equals(domain)) {
                                    c.setDomain(hostPort);
                                }
                            }

                            // The cookie is serialized again, including any path or domain that
                            // was changed.
                            fields.addField("Set-Cookie", SetCookie.format(c));
                        }
                    }
                }
            }
        }
    }

    /**
     * Rewrites the Location/Content-Location headers as needed.
     */
    private void rewriteLocationHeader(final ReverseTarget target, Fields header, String headerKey) {
        // Does nothing when the header is absent.
        String url;
        if ((url = header.get(headerKey)) != null) {
            // A value that does not parse as a URI leaves the header unchanged.
            try {
                URI uri = new URI(url);

                final Location targetLoc = target.getTargetLocation();
                // A blank target query is treated as no query.
                final String targetQuery = targetLoc.getQuery() != null && !targetLoc.getQuery().trim().isEmpty() ? targetLoc.getQuery().trim() : null;
                // The header is rewritten only when it points inside the target. Each part is
                // compared only when both sides have it: the scheme ignoring case, the host
                // exactly, the target path as a prefix and the target query as a substring. A
                // relative value with no scheme or host passes the first two tests.
                if ((uri.getScheme() == null || targetLoc.getProtocol() == null || uri.getScheme().equalsIgnoreCase(targetLoc.getProtocol())) &&
                    (uri.getHost() == null || targetLoc.getHost() == null || uri.getHost().equals(targetLoc.getHost())) &&
                    (targetLoc.getPath() == null || uri.getPath().startsWith(targetLoc.getPath())) &&
                    (targetQuery == null || (uri.getQuery() != null && uri.getQuery().contains(targetQuery)))) {

                    // A relative value keeps no scheme; otherwise it keeps its own scheme when the
                    // target location has no protocol, or takes target.getProtocol().
                    final String scheme = uri.getScheme() == null ? null : targetLoc.getProtocol() == null ? uri.getScheme() : target.getProtocol();

                    String host;
                    int port = -1;
                    if (uri.getHost() == null) {
                        host = null;
                        port = -1;
                    }
                    else {
                        final String hostPort = target.getHostAndPort();
                        final int index = hostPort.indexOf(':');
                        // The host and port come from getHostAndPort(), split at the first colon.
                        // "localhost:8443" gives host localhost and port 8443, and no colon gives
                        // port -1. The response's own port is kept only when the target location
                        // has neither a host nor a port.
                        host = targetLoc.getHost() == null ? uri.getHost() : index < 0 ? hostPort : hostPort.substring(0, index);
                        port = targetLoc.getHost() == null && targetLoc.getPort() == null ? uri.getPort() : index < 0 ? -1 : Integer.parseInt(hostPort.substring(index + 1));
                    }

                    String path;
                    if (targetLoc.getPath() == null) {
                        path = uri.getPath();
                    }
                    else {
                        // Swaps the target path prefix for the source path built by
                        // CertificateMatcher: target path "/api" and URI path "/api/v1" give the
                        // source path followed by "/v1".
                        final String sourcePath = CertificateMatcher.buildPath(target.getSourceLocation(), CertificateMatcher.getPath(target.getSourceLocation()), target.getRootPath());
                        path = sourcePath + uri.getPath().substring(targetLoc.getPath().length());
                    }

                    String query;
                    // When the source has a query, the target query is put back in place of the
                    // matched part. Response query "a=1&t=2", target query "t=2" and a
                    // target.getQuery() of "s=3" give "a=1&s=3".
                    if (target.getSourceLocation().getQuery() != null) {
                        if (uri.getQuery() == null) {
                            // Use the query from the target
                            query = target.getQuery();
                        }
                        else if (targetQuery == null) {
                            // Use the query from the response with the target query prepended (if any)
                            query = target.getQuery() == null ? uri.getQuery() : target.getQuery() + "&" + uri.getQuery();
                        }
                        else if (uri.getQuery().equals(targetQuery)) {
                            // Add the source query (the response query exactly matches the target query)
                            query = target.getQuery();
                        }
                        else {
                            // The query in the target matches part of the response
                            if (target.getQuery() != null) {
                                // Create a new query which consists of the source query merged into the response query
                                query = uri.getQuery().replace(targetQuery, target.getQuery());
                            }
                            else {
                                // Remove the query from the response
                                query = removeQueryParam(uri.getQuery(), targetQuery);
                            }
                        }
                    }
                    else {
                        // When the source has no query, the target query is stripped. "a=1&t=2"
                        // with target query "t=2" gives "a=1", and an exact "t=2" gives no query
                        // at all.
                        if (uri.getQuery() == null) {
                            query = null;
                        }
                        else if (targetQuery == null) {
                            query = uri.getQuery();
                        }
                        else if (uri.getQuery().equals(targetQuery)) {
                            query = null;
                        }
                        else {
                            query = removeQueryParam(uri.getQuery(), targetQuery);
                        }
                    }

                    // User info and fragment are passed as null, so neither appears in the
                    // rewritten value; this constructor also quotes characters that are illegal in
                    // each part.
                    uri = new URI(scheme, null, host, port, path, query, null);

                    header.removeField(headerKey);
                    header.addField(headerKey, uri.toString());
                }
            }
            catch (URISyntaxException ex) {
                // Not a URI, ignore it
            }
        }
    }

    /**
     * Removes param together with a separating "&" before it, then after it, and finally bare:
     * "a=1&t=2&b=3" minus "t=2" gives "a=1&b=3".
     */
    private static String removeQueryParam(String query, String param) {
        query = query.replace("&" + param, "");
        query = query.replace(param + "&", "");
        query = query.replace(param, "");
        return query;
    }

    private void rewriteCookie(final ReverseTarget target, SetCookie c) {
    // Rewrite the path
    String path;
    if ((path = c.getPath()) != null) {
        String targetPath = target.getTargetLocation().getPath();
        if (targetPath == null) {
            targetPath = "/";
        }
        final String targetDir = directoryOf(targetPath);
        if (path.startsWith(targetDir)) {
            final String sourcePath = directoryOf(CertificateMatcher.getRootedPath(target.getSourceLocation(), target.getRootPath()));
            c.setPath(sourcePath + path.substring(targetDir.length()));
        }
    }

    // Rewrite the domain
    String domain;
    if ((domain = c.getDomain()) != null) {
        domain = stripLeadingDot(domain);
        String hostPort = target.getHostAndPort();
        final int index = hostPort.indexOf(':');
        if (index >= 0) {
            hostPort = hostPort.substring(0, index);
        }
        if (target.getTargetLocation().getHost().endsWith("." + domain)) {
            if (!hostPort.endsWith("." + domain)) {
                c.setDomain(hostPort);
            }
        }
        else if (target.getTargetLocation().getHost().equals(domain)) {
            c.setDomain(hostPort);
        }
    }
}

    private static String stripLeadingDot(String value) {
        if (value != null) {
            if (value.startsWith(".")) {
                return value.substring(1);
            }
        }
        return value;
    }

    /**
     * Drops the last path segment: "/a/b" and "/a/" give "/a", "/a" gives "/", and a path without
     * a slash gives "".
     */
    private static String directoryOf(String path) {
        final int index = path.lastIndexOf('/');
        if (index > 0) {
            return path.substring(0, index);
        }
        else if (index == 0) {
            return "/";
        }
        else {
            return "";
        }
    }

}
