/*
 * Asked when a termination signal arrives; returning true lets termination go ahead.
 */
package com.xk72.charles;

public interface TerminateHook {
    public boolean shouldTerminate();
}
