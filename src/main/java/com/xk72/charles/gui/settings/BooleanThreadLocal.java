/*
 * Gives each thread its own one-element boolean array to use as a mutable flag.
 */
package com.xk72.charles.gui.settings;

final class BooleanThreadLocal extends ThreadLocal<boolean[]> {

    private static boolean[] createValue() {
        return new boolean[1];
    }

    @Override
    protected final boolean[] initialValue() {
        return new boolean[1];
    }
}
