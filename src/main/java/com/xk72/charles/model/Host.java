/*
 * Host is the Path node at the top of one server's subtree. It holds the protocol, host name,
 * port, a separate actual port and an optional tunnel flag. getHostKey builds the same key string
 * from either a Host or a Transaction, so a transaction can be matched to its Host. toString,
 * toURL and toLocation render these fields in three different forms.
 */
package com.xk72.charles.model;

import com.xk72.net.Location;

import java.net.MalformedURLException;
import java.net.URL;

public class Host extends Path {

    private static final long serialVersionUID = 4684306040161133314L;
    private String protocol;
    private String hostName;
    private int port;
    private int actualPort = -1;
    private Boolean tunnel;

    static public String getHostKey(Host host) {
        return host.getProtocol() + (Boolean.TRUE.equals(host.getTunnel()) ? ":tunnel" : "") + "://" + host.getHostName() + ":" + host.getPort();
    }

    /**
     * This must build exactly the same string as the Host overload, or Session lookups by
     * transaction would miss existing Hosts.
     */
    static public String getHostKey(Transaction transaction) {
        return transaction.getProtocol() + (Boolean.TRUE.equals(transaction.getTunnel()) ? ":tunnel" : "") + "://" + transaction.getHost() + ":" + transaction.getPort();
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String s) {
        protocol = s;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String s) {
        hostName = s;
    }

    public String toString() {
        if (hostName == null) {
            return "<unknown>";
        } else {
            return (protocol != null ? protocol + "://" : "") + hostName + (port != -1 ? ":" + port : "");
        }
    }

    public URL toURL() throws MalformedURLException {
        if (protocol != null) {
            // The URL uses port rather than actualPort and has an empty file part.
            return new URL(protocol, hostName, port, "");
        }
        return null;
    }

    public Location toLocation() {
        return new Location(protocol, hostName, getActualPort());
    }

    public int getPort() {
        return port;
    }

    public void setPort(int i) {
        port = i;
    }

    public int getActualPort() {
        return actualPort;
    }

    public void setActualPort(int i) {
        actualPort = i;
    }

    public Boolean getTunnel() {
        return tunnel;
    }

    public void setTunnel(Boolean bool) {
        tunnel = bool;
    }
}
