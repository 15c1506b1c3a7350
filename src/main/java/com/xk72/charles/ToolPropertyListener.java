/*
 * Calls update on its tool whenever a property it listens to changes; the event's contents are
 * ignored, so every change triggers update.
 */
package com.xk72.charles;

import com.xk72.charles.tools.lib.CharlesTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ToolPropertyListener
implements PropertyChangeListener {
    private CharlesTool tool;
    private CharlesContext context;

    ToolPropertyListener(CharlesContext charlesContext, CharlesTool charlesTool) {
        this.tool = charlesTool;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        this.tool.update();
    }
}
