/*
 * Installs one SignalTerminateHandler for TERM and one for INT, both around the same hook. Any
 * failure, such as a signal name the platform does not support, is logged as severe rather than
 * thrown.
 */
package com.xk72.charles;

import java.util.logging.Level;
import java.util.logging.Logger;

import sun.misc.Signal;

public class TerminationImpl {
    private static final Logger logger = Logger.getLogger(TerminationImpl.class.getName());

    public static void registerTerminateHook(TerminateHook terminateHook) {
        try {
            new SignalTerminateHandler(terminateHook).install(new Signal("TERM"));
            new SignalTerminateHandler(terminateHook).install(new Signal("INT"));
        } catch (Throwable throwable) {
            logger.log(Level.SEVERE, "Failed to install terminate hooks: " + throwable, throwable);
        }
    }
}
