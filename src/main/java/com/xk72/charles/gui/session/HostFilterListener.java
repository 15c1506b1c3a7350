package com.xk72.charles.gui.session;

/**
 * Told when the focused hosts of a HostFilter change.
 */
public interface HostFilterListener {

    /**
     * Called on the event thread once the new hosts are in place.
     */
    void reload();
}
