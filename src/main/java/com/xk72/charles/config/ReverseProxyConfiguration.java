package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The reverse proxies started with the proxy: each listens on a local port and passes the
 * requests it gets on to one web server, recording them.
 */
public class ReverseProxyConfiguration extends AbstractConfiguration {

	private boolean enabled;
	private List<ReverseProxy> reverseProxies = new ArrayList<ReverseProxy>();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The live list; changes to it tell no listener.
	 */
	public List<ReverseProxy> getReverseProxies() {
		return reverseProxies;
	}

	/**
	 * Has no setters, so host and ports are set only by the constructor.
	 */
	public static class ReverseProxy {
		private int localPort;
		private String remoteHost;
		private int remotePort;

		/**
		 * Leaves both ports 0 and the host null.
		 */
		public ReverseProxy() {
		}

		public ReverseProxy(int localPort, String remoteHost, int remotePort) {
			this.localPort = localPort;
			this.remoteHost = remoteHost;
			this.remotePort = remotePort;
		}

		public int getLocalPort() {
			return localPort;
		}

		public String getRemoteHost() {
			return remoteHost;
		}

		public int getRemotePort() {
			return remotePort;
		}
	}
}
