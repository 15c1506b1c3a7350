/*
 * A java.util.Timer task that hands ExitErrorTask to the Swing event thread and waits for it, so
 * the error report and the exit run on that thread rather than on the timer thread.
 */
package com.xk72.charles;

import java.lang.reflect.InvocationTargetException;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

final class ExitTimerTask extends TimerTask {
    final CharlesContext context;

    ExitTimerTask(CharlesContext charlesContext) {
        this.context = charlesContext;
    }

    @Override
    public final void run() {
        try {
            SwingUtilities.invokeAndWait(new ExitErrorTask(this));
        } catch (InvocationTargetException invocationTargetException) {
        } catch (InterruptedException interruptedException) {
        }
    }
}
