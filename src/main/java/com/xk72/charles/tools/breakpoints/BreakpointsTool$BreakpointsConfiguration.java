package com.xk72.charles.tools.breakpoints;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

/**
 * The breakpoint locations, and whether requests, responses or both are held there.
 */
@XStreamAlias("breakpoints")
public class BreakpointsTool$BreakpointsConfiguration extends SelectedHostsToolConfiguration {

	private boolean request = true;
	private boolean response = true;

	public boolean isRequest() {
		return request;
	}

	public void setRequest(boolean request) {
		boolean old = this.request;
		this.request = request;
		firePropertyChange("request", old, request);
	}

	public boolean isResponse() {
		return response;
	}

	public void setResponse(boolean response) {
		boolean old = this.response;
		this.response = response;
		firePropertyChange("response", old, response);
	}

}
