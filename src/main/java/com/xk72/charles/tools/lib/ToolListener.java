package com.xk72.charles.tools.lib;

/**
 * Told when a tool is switched on or off, wherever the change was made.
 */
public interface ToolListener {

	/**
	 * Called on the thread that switched the tool.
	 */
	void toolActivated(CharlesTool tool);

	void toolDeactivated(CharlesTool tool);

}
