package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.tools.lib.ToolListener;

/**
 * The breakpoints tool, as the window's toggles and status see it.
 */
public interface IBreakpointsTool {

	boolean isActive();

	void activate(boolean active);

	void addToolListener(ToolListener listener);

	/**
	 * Whoever shows the exchanges held at a breakpoint; without one (headless) nothing is held.
	 */
	void setBreakpointHandler(BreakpointHandler handler);

}
