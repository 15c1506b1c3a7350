/*
 * Answers a termination request by running the context's exit on the Swing event thread, waiting
 * for it to finish, and returning the result of that exit.
 */
package com.xk72.charles;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

final class ContextExitHook
implements TerminateHook {
    final CharlesContext context;

    ContextExitHook(CharlesContext charlesContext) {
        this.context = charlesContext;
    }

    @Override
    public final boolean shouldTerminate() {
        // ExitTask writes its answer into this one-element array; the answer stays false if the
        // task throws or the wait is interrupted.
        boolean[] blArray = new boolean[]{false};
        try {
            SwingUtilities.invokeAndWait(new ExitTask(this, blArray));
        } catch (InvocationTargetException invocationTargetException) {
            invocationTargetException.printStackTrace();
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
        return blArray[0];
    }
}
