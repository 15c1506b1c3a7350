package com.xk72.charles.gui.session;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.model.Host;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The focused hosts: those an enabled entry of the focus configuration covers. Session frames
 * share one, and their views follow its changes.
 */
public class HostFilter {
    private volatile LocationPatternConfiguration hosts;
    private final List<HostFilterListener> listeners = new CopyOnWriteArrayList<HostFilterListener>();

    public void setHosts(LocationPatternConfiguration hosts) {
        this.hosts = hosts;
    }

    /**
     * Takes the hosts and tells the listeners; called on the event thread.
     */
    public void updateHosts(LocationPatternConfiguration hosts) {
        setHosts(hosts);
        for (HostFilterListener listener : listeners) {
            listener.reload();
        }
    }

    public void addListener(HostFilterListener listener) {
        listeners.add(listener);
    }

    public void removeListener(HostFilterListener listener) {
        listeners.remove(listener);
    }

    public boolean matches(Host host) {
        return matches(host.toLocation());
    }

    public boolean matches(Location location) {
        LocationPatternConfiguration current = hosts;
        return current != null && CertificateMatcher.matches(location, current.getLocationPatterns());
    }
}
