/*
 * Lets a source record and drop the NavigatorRef handles of the navigators built on it.
 */
package com.xk72.charles.gui.navigator;

import com.common.navigation.NavigatorRef;

public interface NavigatorHost<T> {
    public void register(NavigatorRef<T> ref);

    public void unregister(NavigatorRef<T> ref);
}
