package com.xk72.proxy.server;

import com.xk72.proxy.ConnectionEndpoint;
import com.xk72.proxy.chain.ProxyConnectionContext;
import com.xk72.proxy.throttle.DefaultThrottle;
import com.xk72.proxy.throttle.ThrottledProxy;
import com.xk72.throttle.ThrottleConfig;
import com.xk72.throttle.ThrottledSocket;
import com.xk72.throttle.Throttler;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Opens connections whose streams are slowed to a throttle configuration, chosen per connection
 * by the subclass. Downloads and uploads each share one throttler across all connections, so the
 * configured rates hold for the sum of them.
 */
public abstract class ThrottlingProxy extends ProxyConnectionContext implements ThrottledProxy {

	protected ThrottleConfig throttle;
	private boolean enabled;
	private final Throttler downstreamThrottle = new DefaultThrottle();
	private final Throttler upstreamThrottle = new DefaultThrottle();

	/**
	 * The throttle for a connection, or null to leave it unthrottled.
	 */
	protected abstract ThrottleConfig selectThrottle( String protocol, InetAddress address, String host, int port );

	@Override
	public ConnectionEndpoint connectSocket( String protocol, InetAddress address, String host, int port ) throws IOException {
		return connect( address, host, port, selectThrottle( protocol, address, host, port ) );
	}

	protected final ConnectionEndpoint connect( InetAddress address, String host, int port, ThrottleConfig config ) throws IOException {
		// Unthrottled when throttling is off, the subclass chose no throttle, or the chosen one is
		// inactive.
		if( enabled && config != null && config.isActive() )
			return new ThrottledSocket( address, host, port, downstreamThrottle, upstreamThrottle, config );
		return new ConnectionEndpoint( address, port );
	}

	public ThrottleConfig getThrottle() {
		return throttle;
	}

	public void setThrottle( ThrottleConfig throttle ) {
		this.throttle = throttle;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
		// Open throttled connections hold these same throttlers, so the switch reaches them as
		// well as new ones.
		downstreamThrottle.setEnabled( enabled );
		upstreamThrottle.setEnabled( enabled );
	}

	/**
	 * Also stops the throttlers' timing threads.
	 */
	@Override
	public void release() {
		super.release();
		downstreamThrottle.stop();
		upstreamThrottle.stop();
	}

}
