/*
 * Event-thread half of ContextExitHook: calls the context's exit with status 0 and stores its
 * boolean result in the shared one-element array.
 */
package com.xk72.charles;

final class ExitTask
implements Runnable {
    private boolean[] result;
    private ContextExitHook owner;

    ExitTask(ContextExitHook contextExitHook, boolean[] blArray) {
        this.owner = contextExitHook;
        this.result = blArray;
    }

    @Override
    public final void run() {
        this.result[0] = this.owner.context.exit(0, true);
    }
}
