/*
 * Intercepts an OS signal and asks a TerminateHook whether to let it through. install saves the
 * handler it replaces, and handle forwards the signal to that handler only when the hook agrees,
 * when the hook throws, or when the call limit is used up.
 */
package com.xk72.charles;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public final class SignalTerminateHandler implements SignalHandler {
    private final TerminateHook hook;
    private SignalHandler previousHandler;
    private int count;
    private final int limit;

    public SignalTerminateHandler(TerminateHook hook) {
        this.hook = hook;
        // A negative limit means the hook is consulted on every signal.
        this.limit = -1;
    }

    private SignalTerminateHandler(TerminateHook terminateHook, int n) {
        this.hook = terminateHook;
        this.limit = n;
    }

    public final void install(Signal signal) {
        this.previousHandler = Signal.handle(signal, this);
    }

    @Override
    public final void handle(Signal signal) {
        if (this.limit < 0 || this.count < this.limit) {
            ++this.count;
            try {
                boolean bl = this.hook.shouldTerminate();
                if (bl) {
                    this.previousHandler.handle(signal);
                }
                return;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        this.previousHandler.handle(signal);
    }
}
