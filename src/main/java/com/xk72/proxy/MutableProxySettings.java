/*
 * Holds upstream proxy settings as plain fields with a setter for each, so they can be edited in
 * place. The copy constructor takes a snapshot of any other ProxySettings value by value.
 * getMutable hands back this same object rather than a copy, so changes made through its result
 * show in this instance.
 */
package com.xk72.proxy;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Upstream proxy settings held as plain values that can be changed.
 */
public class MutableProxySettings implements ProxySettings {
    private boolean active;
    private String host;
    private int port;
    private boolean requiresAuthentication;
    private String username;
    private String password;
    private String domain;

    public MutableProxySettings() {
    }

    /**
     * Copies the seven values one by one; the source is only read here, so later changes to it do
     * not reach this copy.
     */
    public MutableProxySettings(ProxySettings settings) {
        active = settings.isActive();
        host = settings.getHost();
        port = settings.getPort();
        requiresAuthentication = settings.isRequiresAuthentication();
        username = settings.getUsername();
        password = settings.getPassword();
        domain = settings.getDomain();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Resolved on each call, so a changed DNS entry for the proxy host is picked up.
     */
    public InetAddress getInetAddress() throws UnknownHostException {
        // A null or empty host resolves to the loopback address, and a name that cannot be
        // resolved throws UnknownHostException.
        return InetAddress.getByName(host);
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isRequiresAuthentication() {
        return requiresAuthentication;
    }

    public void setRequiresAuthentication(boolean requiresAuthentication) {
        this.requiresAuthentication = requiresAuthentication;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The NTLM domain; null or empty when the proxy does not use one.
     */
    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Already mutable, so no copy is made: callers that change the result change these settings.
     */
    public MutableProxySettings getMutable() {
        return this;
    }
}
