package com.xk72.charles.gui.navigator;

import com.common.navigation.NavigatorRef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the tree models that navigators show; keeps the handles of those navigators.
 */
public abstract class NavigatorTreeModel<T> implements NavigatorHost {
    /**
     * Copy-on-write lets registering and unregistering run during an iteration without error.
     * Adding a handle twice keeps two entries, and each remove drops one.
     */
    private final List<NavigatorRef> navigators = new CopyOnWriteArrayList<NavigatorRef>();

    @Override
    public void register(NavigatorRef ref) {
        navigators.add(ref);
    }

    @Override
    public void unregister(NavigatorRef ref) {
        navigators.remove(ref);
    }
}
