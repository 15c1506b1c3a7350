/*
 * Background loop that calls the controller's adjust every ten seconds. An interrupt during sleep,
 * as sent by reset's cancel, ends it.
 */
package com.xk72.throttle;

final class TunnelTask implements Runnable {

    TunnelTask(TunnelController controller) {
        this.controller = controller;
    }

    private TunnelController controller;

    public final void run() {
        while (true) {
            try {
                Thread.sleep(10000L);
            } catch (InterruptedException e) {
                break;
            }
            controller.adjust();
        }
    }
}
