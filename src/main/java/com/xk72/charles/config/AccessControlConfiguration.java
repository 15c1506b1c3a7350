package com.xk72.charles.config;

import com.xk72.charles.lib.IPRange;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses, besides this machine, that may use the proxy. Empty by default.
 */
public class AccessControlConfiguration extends AbstractConfiguration {

	private List<IPRange> ipRanges = new ArrayList<IPRange>();

	public List<IPRange> getIpRanges() {
		return ipRanges;
	}

	/**
	 * The list is kept as given, so later changes the caller makes to it show here.
	 */
	public void setIpRanges(List<IPRange> ipRanges) {
		this.ipRanges = ipRanges;
	}
}
