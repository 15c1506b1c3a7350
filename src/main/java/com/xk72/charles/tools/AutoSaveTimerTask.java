/*
 * TimerTask whose run calls the tool's doAutosave each time the timer fires, on the Timer's own
 * thread.
 */
package com.xk72.charles.tools;

import java.util.TimerTask;

final class AutoSaveTimerTask extends TimerTask {

	private AutoSaveTool tool;

	AutoSaveTimerTask(AutoSaveTool tool) {
		this.tool = tool;
	}

	@Override
	public final void run() {
		tool.doAutosave();
	}

}
