/*
 * Callback that answers whether an exit may go ahead, given a prompt flag.
 */
package com.xk72.charles;

public interface ExitGate {
    public boolean confirmExit(boolean prompt);
}
