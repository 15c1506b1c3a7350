/*
 * A Runnable that sets the main window's cursor back to its default by passing null, once a Gist
 * publish attempt has ended.
 */
package com.xk72.charles.publish;

import com.xk72.charles.gui.CharlesFrame;

final class CursorResetTask implements Runnable {
    private GistPublishTask publishTask;

    CursorResetTask(GistPublishTask publishTask) {
    }

    @Override
    public final void run() {
        CharlesFrame.getInstance().setCursor(null);
    }
}
