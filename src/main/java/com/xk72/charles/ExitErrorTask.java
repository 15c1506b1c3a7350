/*
 * Runs when the timer in ExitTimerTask fires: it reverts the system proxy settings first, then
 * reports the unlicensed-time error through the shared context, then asks that context to exit
 * with status 0.
 */
package com.xk72.charles;

final class ExitErrorTask
implements Runnable {
    private ExitTimerTask task;

    ExitErrorTask(ExitTimerTask exitTimerTask) {
        this.task = exitTimerTask;
    }

    @Override
    public final void run() {
        ProxyManagerUtils.revertProxySettings();
        this.task.context.error("This unlicensed copy of Charles will only run for 30 minutes. You may restart Charles and use it again.\nCharles has taken many years of development. If you continue to use Charles please support that effort and purchase a license.");
        this.task.context.exit(0, true);
    }
}
