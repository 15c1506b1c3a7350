package com.xk72.charles.gui.session;

/**
 * Filters the sequence view again when the focused hosts change.
 */
final class HostFocusListener implements HostFilterListener {
    private final AbstractSessionFrame owner;

    HostFocusListener(AbstractSessionFrame owner) {
        this.owner = owner;
    }

    public final void reload() {
        // Filters the view again through the frame's delayed refresh, the same way a keyword
        // change does.
        owner.refreshFilter();
    }
}
