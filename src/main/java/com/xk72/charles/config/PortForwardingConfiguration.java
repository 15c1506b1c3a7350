package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The ports forwarded while the proxy runs: each copies what arrives on a local port, over TCP or
 * UDP, to a remote host and port and the replies back.
 */
public class PortForwardingConfiguration extends AbstractConfiguration {

	private boolean enabled;
	private List<PortForward> portForwards = new ArrayList<PortForward>();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The live list; adding to it or removing from it tells no listener.
	 */
	public List<PortForward> getPortForwards() {
		return portForwards;
	}

	/**
	 * The local port and the remote host and port, as a reverse proxy's, over TCP or UDP.
	 */
	public static class PortForward extends ReverseProxyConfiguration.ReverseProxy {
		/**
		 * False forwards TCP.
		 */
		private boolean udp;

		/**
		 * Leaves both ports 0, the host null and the protocol TCP.
		 */
		public PortForward() {
		}

		/**
		 * Host and ports go to the reverse proxy fields, which have no setters, so they are fixed
		 * once built.
		 */
		public PortForward(int localPort, String remoteHost, int remotePort, boolean udp) {
			super(localPort, remoteHost, remotePort);
			this.udp = udp;
		}

		public boolean isUdp() {
			return udp;
		}
	}
}
