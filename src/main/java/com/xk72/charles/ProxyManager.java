package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.PortForwardingConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.config.ReverseProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.TransactionRecorder;
import com.xk72.charles.ssl.SslProxyingLocations;
import com.xk72.net.CertificateHolder;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyDenyException;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.ProxySettingsRegistry;
import com.xk72.proxy.SortedProxyListenerList;
import com.xk72.proxy.chain.ProxyConnectionContext;
import com.xk72.proxy.forwarding.DatagramForwardingProxyServer;
import com.xk72.proxy.forwarding.ForwardingConnector;
import com.xk72.proxy.http.HttpExchangeHandler;
import com.xk72.proxy.reverse.ReverseProxyServer;
import com.xk72.proxy.ssl.SslProxyingListener;
import com.xk72.proxy.ssl.server.ProxyServerBase;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.xk72.throttle.ThrottleConfig;
import com.xk72.throttle.ThrottleProxyHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the HTTP proxy, and the SOCKS proxy when enabled, from the proxy settings, and the reverse
 * proxies and port forwarding from theirs, and holds what applies to all their traffic: the
 * listeners (the tools' filters and the recorder), the session being recorded, throttling, the
 * external proxies, access control and the locations that are SSL proxied. Changes to the
 * recording session and throttling are told to listeners of "recordingSession" and "throttling".
 */
public class ProxyManager {

    /**
     * Throttled data moves a packet at a time, so a short read waits only for its own share.
     */
    private static final int PACKET_SIZE = 1500;
    /**
     * Keys of event attributes read by RecordingListener. The constants are private, so code that
     * sets these attributes must use the same strings.
     */
    private static final String RECORDING_LISTENER = "com.xk72.charles.ProxyManager.RECORDING_LISTENER";
    private static final String DONT_RECORD = "com.xk72.charles.ProxyManager.DONT_RECORD";

    private final CharlesContext context;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final SortedProxyListenerList listeners = new SortedProxyListenerList();
    /**
     * One throttle handler is shared by every server, so the throttle settings and the on/off
     * state apply to all of them at once.
     */
    private final ThrottleProxyHandler throttle = new ThrottleProxyHandler(null);
    private final SslProxyingLocations sslProxyingLocations = new SslProxyingLocations();
    /**
     * Replaced whole rather than changed, and volatile, because proxy threads read it from
     * isSslProxied without holding this object's lock.
     */
    private volatile List<? extends CertificateHolder> toolLocations = Collections.emptyList();
    private ProxyServer server;
    private ProxyServer socksServer;
    /**
     * The reverse proxies and port forwarders running.
     */
    private final List<ProxyConnectionContext> forwarders = new ArrayList<ProxyConnectionContext>();
    private boolean enabled;
    private boolean throttling;
    /**
     * Volatile because the recorder reads it on proxy threads while setRecordingSession, which is
     * not synchronized, changes it.
     */
    private volatile Session recordingSession;
    /**
     * The session the recorder last recorded into, where exchanges begun before recording stopped
     * end.
     */
    private volatile Session recordedSession;

    ProxyManager(CharlesContext context) {
        this.context = context;
        // Every server is given this same list, so the recorder sees the traffic of all of them.
        listeners.addListener(new RecordingListener());
    }

    /**
     * Starts the proxies; one that fails to start is reported.
     *
     * @return the names of the servers started
     */
    public synchronized List<String> start() {
        // Set even when every bind fails; isActive tells whether the HTTP proxy really runs.
        enabled = true;
        List<String> names = new ArrayList<String>();
        // A failed HTTP bind leaves server null, so a later start tries again. The SOCKS and
        // forwarder checks keep those already running from being started twice. While the HTTP
        // proxy runs, nothing is done and the list comes back empty.
        if (server == null) {
            CharlesConfiguration configuration = context.getConfiguration();
            ProxyConfiguration proxyConfiguration = configuration.getProxyConfiguration();
            ProxyServer proxyServer = new ProxyServer();
            proxyServer.addListener(listeners);
            proxyServer.setTransparentProxyingEnabled(proxyConfiguration.isTransparentProxy());
            // Port 0 takes any free port; the name records the port actually bound.
            if (bind(proxyServer, "HTTP Proxy", proxyConfiguration.isDynamicHTTPPort() ? 0 : proxyConfiguration.getPort(), "", names)) {
                server = proxyServer;
            }
            if (proxyConfiguration.isEnableSOCKSProxy() && socksServer == null) {
                ProxyServer socks = new ProxyServer();
                socks.addListener(listeners);
                // An empty set when transparent HTTP proxying over SOCKS is off.
                socks.setSocks(socksHttpPorts(proxyConfiguration));
                if (bind(socks, "SOCKS Proxy", proxyConfiguration.isDynamicSOCKSPort() ? 0 : proxyConfiguration.getSOCKSPort(), "", names)) {
                    socksServer = socks;
                }
            }
            if (forwarders.isEmpty()) {
                startForwarders(configuration, names);
            }
            // Runs after binding so the new servers get the throttle, external proxies, access
            // control and SSL settings. It re-enters this object's lock, which start already
            // holds.
            reset();
        }
        return names;
    }

    /**
     * Starts the reverse proxies and port forwarders of the settings; they record as the HTTP
     * proxy does (UDP forwarding records nothing).
     */
    private void startForwarders(CharlesConfiguration configuration, List<String> names) {
        // A port that fails to bind is reported and skipped; the remaining entries still start.
        if (configuration.getReverseProxyConfiguration().isEnabled()) {
            for (ReverseProxyConfiguration.ReverseProxy entry : configuration.getReverseProxyConfiguration().getReverseProxies()) {
                ReverseProxyServer reverse = new ReverseProxyServer();
                reverse.addListener(listeners);
                reverse.setHost(entry.getRemoteHost());
                reverse.setPort(entry.getRemotePort());
                if (bind(reverse, "Reverse Proxy", entry.getLocalPort(), " to " + entry.getRemoteHost() + ":" + entry.getRemotePort(), names)) {
                    forwarders.add(reverse);
                }
            }
        }
        if (configuration.getPortForwardingConfiguration().isEnabled()) {
            for (PortForwardingConfiguration.PortForward entry : configuration.getPortForwardingConfiguration().getPortForwards()) {
                ProxyConnectionContext forwarder;
                if (entry.isUdp()) {
                    DatagramForwardingProxyServer udp = new DatagramForwardingProxyServer();
                    udp.setTargetHost(entry.getRemoteHost());
                    udp.setTargetPort(entry.getRemotePort());
                    forwarder = udp;
                } else {
                    ForwardingConnector tcp = new ForwardingConnector();
                    tcp.addListener(listeners);
                    tcp.setHost(entry.getRemoteHost());
                    tcp.setPort(entry.getRemotePort());
                    forwarder = tcp;
                }
                String name = (entry.isUdp() ? "UDP" : "TCP") + " Port Forwarding";
                if (bind(forwarder, name, entry.getLocalPort(), " to " + entry.getRemoteHost() + ":" + entry.getRemotePort(), names)) {
                    forwarders.add(forwarder);
                }
            }
        }
    }

    /**
     * Starts the server on the port (0: any free one) and names it, or reports that it failed.
     */
    private boolean bind(ProxyConnectionContext proxyServer, String name, int port, String target, List<String> names) {
        try {
            // Bound before getLocalPort is read, so a dynamic port is named by the number chosen.
            // The failure report gives the port asked for, which is 0 when dynamic.
            proxyServer.bind(port);
            names.add(name + " on port " + proxyServer.getLocalPort() + target);
            return true;
        } catch (IOException e) {
            context.error("Proxy", "Failed to start the " + name + " on port " + port + target + ": " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * The servers running: the HTTP and SOCKS proxies, the reverse proxies and port forwarders.
     */
    private List<ProxyConnectionContext> servers() {
        List<ProxyConnectionContext> servers = new ArrayList<ProxyConnectionContext>(forwarders);
        if (server != null) {
            servers.add(server);
        }
        if (socksServer != null) {
            servers.add(socksServer);
        }
        return servers;
    }

    /**
     * Applies the current configuration to the running proxy.
     */
    public synchronized void reset() {
        // With nothing running, the loop does nothing and access control and SSL are not touched.
        CharlesConfiguration configuration = context.getConfiguration();
        List<ProxyConnectionContext> servers = servers();
        for (ProxyConnectionContext proxyServer : servers) {
            applyThrottling(throttle, proxyServer, configuration.getThrottlingConfiguration());
            applyExternalProxy(proxyServer, configuration.getExternalProxyConfiguration());
        }
        if (!servers.isEmpty()) {
            updateAccessControl();
            updateSSLProxying();
        }
    }

    /**
     * Stops the proxies.
     */
    public synchronized void deactivate() {
        // Leaves enabled as it is; setEnabled(false) clears it before calling this.
        if (server != null) {
            server.stop();
            server = null;
        }
        if (socksServer != null) {
            socksServer.stop();
            socksServer = null;
        }
        for (ProxyConnectionContext forwarder : forwarders) {
            forwarder.stop();
        }
        forwarders.clear();
    }

    /**
     * Only the HTTP proxy counts; a running SOCKS proxy or forwarder alone still reads as
     * inactive.
     */
    public synchronized boolean isActive() {
        return server != null && server.isRunning();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Starts or stops the proxies.
     */
    public void setEnabled(boolean enabled) {
        // Not synchronized itself; start and deactivate take the lock. Enabling twice runs start
        // again, which does nothing while the HTTP proxy runs. It fires no second event, since old
        // and new are equal.
        boolean old = this.enabled;
        if (enabled) {
            start();
        } else {
            this.enabled = false;
            deactivate();
        }
        changeSupport.firePropertyChange("enabled", old, enabled);
    }

    /**
     * -1 while the HTTP proxy is not running.
     */
    public synchronized int getHttpPort() {
        return server != null ? server.getLocalPort() : -1;
    }

    /**
     * The port chosen for the HTTP proxy when the settings ask for a dynamic one, else -1.
     */
    public synchronized int getDynamicHTTPPort() {
        return context.getConfiguration().getProxyConfiguration().isDynamicHTTPPort() ? getHttpPort() : -1;
    }

    /**
     * -1 while the SOCKS proxy is not running.
     */
    public synchronized int getSocksPort() {
        return socksServer != null ? socksServer.getLocalPort() : -1;
    }

    /**
     * The port chosen for the SOCKS proxy when the settings ask for a dynamic one, else -1.
     */
    public synchronized int getDynamicSOCKSPort() {
        return context.getConfiguration().getProxyConfiguration().isDynamicSOCKSPort() ? getSocksPort() : -1;
    }

    /**
     * The ports whose SOCKS connections are proxied as HTTP: 80, 443, 8080 and 8443 unless the
     * settings leave them out, and the listed ones.
     */
    private static Set<Integer> socksHttpPorts(ProxyConfiguration configuration) {
        Set<Integer> ports = new HashSet<Integer>();
        if (configuration.isEnableSOCKSTransparentHTTPProxying()) {
            if (configuration.isDefaultSOCKSTransparentHTTPProxyPorts()) {
                Collections.addAll(ports, 80, 443, 8080, 8443);
            }
            for (int port : configuration.getSocksTransparentHTTPProxyPorts()) {
                ports.add(port);
            }
        }
        return ports;
    }

    /**
     * The listener told of every exchange through the proxy; tools add their filters to it.
     */
    public SortedProxyListenerList getListener() {
        return listeners;
    }

    public void addProxyListener(ProxyListener listener) {
        listeners.addListener(listener);
    }

    public void removeProxyListener(ProxyListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * The context that opens the proxy's connections, throttling them while throttling is on.
     */
    public ProxyConnectionContext getUpstream() {
        return throttle;
    }

    public Session getRecordingSession() {
        return recordingSession;
    }

    /**
     * Null stops recording.
     */
    public void setRecordingSession(Session session) {
        // Stopping leaves recordedSession at the last session, which lets exchanges in flight
        // finish there; only a non-null session replaces it.
        Session old = recordingSession;
        if (session != null) {
            recordedSession = session;
        }
        recordingSession = session;
        // PropertyChangeSupport fires nothing when the old and new session are equal, including
        // null to null.
        changeSupport.firePropertyChange("recordingSession", old, session);
    }

    public boolean isThrottling() {
        return throttling;
    }

    public void setThrottling(boolean throttling) {
        boolean old = this.throttling;
        this.throttling = throttling;
        throttle.setEnabled(throttling);
        changeSupport.firePropertyChange("throttling", old, throttling);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Clients from this machine and from the ranges in the access control settings may use the
     * proxy.
     */
    public synchronized void updateAccessControl() {
        for (ProxyConnectionContext proxyServer : servers()) {
            // Each server gets its own copy of the ranges, so later changes to the settings list
            // do not reach it until this runs again. Servers that are not a ProxyServerBase get no
            // access control here.
            if (proxyServer instanceof ProxyServerBase) {
                ((ProxyServerBase) proxyServer).setAccessControl(new ArrayList<>(context.getConfiguration().getAccessControlConfiguration().getIpRanges()));
            }
        }
    }

    /**
     * Takes up the root certificate of the proxy settings; the SSL proxied locations are read for
     * each connection.
     */
    public void updateSSLProxying() {
        context.getSSLManager().init(context.getConfiguration().getProxyConfiguration().getSSLRootCertificate());
    }

    /**
     * The locations a tool selected are SSL proxied too, so the tool sees inside them.
     */
    public void applyLocationPatterns(List<? extends CertificateHolder> locationPatterns) {
        // Copied, so later changes to the caller's list are not seen; a new list replaces the old
        // one rather than adding to it.
        toolLocations = new ArrayList<CertificateHolder>(locationPatterns);
    }

    /**
     * Sets up the throttle from the throttle settings (rates in kbps, scaled by the utilisation)
     * and opens the chain's connections through it.
     */
    public static void applyThrottling(ThrottleProxyHandler throttle, ProxyConnectionContext chain, ThrottlingConfiguration configuration) {
        ThrottlingConfiguration.ThrottleSetting setting = configuration.getGlobalThrottleSetting();
        ThrottleConfig config = new ThrottleConfig();
        config.setDownloadBytes(bytesPerSecond(setting.getBandwidthDownload(), setting.getUtilisationPercent()));
        config.setUploadBytes(bytesPerSecond(setting.getBandwidthUpload(), setting.getUtilisationPercent()));
        config.setLatency(setting.getLatency());
        config.setBandwidth(PACKET_SIZE);
        config.setEnabled(true);
        throttle.setThrottle(config);
        throttle.setHostRules(configuration.isSelectedHosts() ? configuration.getHosts().getList() : null);
        chain.setUpstream(throttle);
    }

    private static int bytesPerSecond(double kbps, int utilisationPercent) {
        // Kilobits are turned into bytes, then scaled, in double arithmetic and truncated. For
        // example, 512 kbps at 80% is 512 × 1024 / 8 = 65536, then × 80 / 100 = 52428.8, giving
        // 52428. The cast caps values beyond int at Integer.MAX_VALUE.
        return (int) (kbps * 1024 / 8 * utilisationPercent / 100);
    }

    public static void applyExternalProxy(ProxyConnectionContext chain, ExternalProxyConfiguration configuration) {
        // A new registry each time, so the chain's earlier external proxy settings are replaced,
        // not merged.
        ProxySettingsRegistry registry = new ProxySettingsRegistry();
        registry.setEnabled(configuration.isEnabled());
        registry.setSettingsMap(configuration.getSettings());
        registry.setHostRules(configuration.getBypassHosts().getLocationPatterns());
        chain.setExternalProxies(registry);
    }

    /**
     * The HTTP proxy, which decrypts the SSL of the locations chosen for SSL proxying.
     */
    private final class ProxyServer extends ProxyServerBase implements SslProxyingListener {
        @Override
        public boolean isSslProxied(ProxyEvent event, HttpExchangeHandler handler) {
            // The location is always https with the event's port or its default, whatever the
            // request's scheme.
            Location location = new Location("https", event.getHost(), event.getPortOrDefault());
            return sslProxyingLocations.isSelectingLocation(location) || CertificateMatcher.matches(location, toolLocations);
        }

        /**
         * Nothing is held for an exchange.
         */
        @Override
        public void onProxyFinished(ProxyEvent event) {
        }
    }

    /**
     * Passes each exchange to the recorder its event names (RECORDING_LISTENER: a replay recorded
     * into a session of its choosing), to none when the event asks not to be recorded
     * (DONT_RECORD), else to the recording session's recorder; two recorders never share an
     * exchange.
     */
    private final class RecordingListener implements ProxyListener {
        /**
         * One recorder serves every exchange; none is an adapter with nothing overridden.
         */
        private final ProxyListener recorder = new Recorder();
        private final ProxyListener none = new ProxyAdapter() {
        };

        /**
         * The choice is made afresh for every event, so both attributes must be set before an
         * exchange's first event and left unchanged, or its events are split between recorders.
         */
        private ProxyListener recorderFor(ProxyEvent e) {
            ProxyListener listener = (ProxyListener) e.getAttribute(RECORDING_LISTENER);
            if (listener != null) {
                return listener;
            }
            // A named recorder wins over DONT_RECORD when an event carries both.
            return e.getAttribute(DONT_RECORD) == null ? recorder : none;
        }

        public void transactionConnect(ProxyEvent e) {
            recorderFor(e).transactionConnect(e);
        }

        public void cancelTransaction(ProxyEvent e) {
            recorderFor(e).cancelTransaction(e);
        }

        public void receivedRequestAddress(ProxyEvent e) throws ProxyException {
            recorderFor(e).receivedRequestAddress(e);
        }

        public void receivedRequestURL(ProxyEvent e) throws ProxyException {
            recorderFor(e).receivedRequestURL(e);
        }

        public void receivedRequestHeader(ProxyEvent e) throws ProxyAbortException, ProxyDenyException {
            recorderFor(e).receivedRequestHeader(e);
        }

        public void resolvingRemote(ProxyEvent e) {
            recorderFor(e).resolvingRemote(e);
        }

        public void connectingToRemote(ProxyEvent e) {
            recorderFor(e).connectingToRemote(e);
        }

        public void connectedToRemote(ProxyEvent e) {
            recorderFor(e).connectedToRemote(e);
        }

        public void receivingRequestBody(ProxyEvent e, byte[] data, int size) {
            recorderFor(e).receivingRequestBody(e, data, size);
        }

        public void receivedRequest(ProxyEvent e) throws ProxyException {
            recorderFor(e).receivedRequest(e);
        }

        public void receivedResponseHeader(ProxyEvent e) {
            recorderFor(e).receivedResponseHeader(e);
        }

        public void receivingResponseBody(ProxyEvent e, byte[] data, int size) {
            recorderFor(e).receivingResponseBody(e, data, size);
        }

        public void receivedResponse(ProxyEvent e) throws ProxyException {
            recorderFor(e).receivedResponse(e);
        }

        public void webSocketEstablished(ProxyEvent e) {
            recorderFor(e).webSocketEstablished(e);
        }

        public void receivingRequestWebSocketMessage(ProxyEvent e, WebSocketMessage message) {
            recorderFor(e).receivingRequestWebSocketMessage(e, message);
        }

        public void receivingResponseWebSocketMessage(ProxyEvent e, WebSocketMessage message) {
            recorderFor(e).receivingResponseWebSocketMessage(e, message);
        }

        public void requestWebSocketMessageParsingAborted(ProxyEvent e) {
            recorderFor(e).requestWebSocketMessageParsingAborted(e);
        }

        public void responseWebSocketMessageParsingAborted(ProxyEvent e) {
            recorderFor(e).responseWebSocketMessageParsingAborted(e);
        }

        public void transactionComplete(ProxyEvent e) {
            recorderFor(e).transactionComplete(e);
        }

        public void transactionException(ProxyEvent e) {
            recorderFor(e).transactionException(e);
        }

        public void transactionBlocked(ProxyEvent e) {
            recorderFor(e).transactionBlocked(e);
        }
    }

    /**
     * Records into the recording session, while there is one, the exchanges its recording
     * settings include.
     */
    private final class Recorder extends TransactionRecorder {
        @Override
        protected Session getSession() {
            // This is recordedSession, not recordingSession. It stays set after recording stops,
            // so exchanges in flight still have a session to end in.
            return recordedSession;
        }

        @Override
        protected RecordingConfiguration getRecordingConfiguration() {
            return context.getConfiguration().getRecordingConfiguration();
        }

        @Override
        public void receivedRequestAddress(ProxyEvent event) {
            // A new exchange starts recording only while there is a recording session, but its
            // later events go to recordedSession. For example, stopping during an exchange into A
            // sets recordingSession to null and leaves recordedSession at A, so that exchange
            // still ends in A while new ones are left out.
            if (recordingSession != null) {
                super.receivedRequestAddress(event);
            }
        }

        @Override
        public void receivedRequestURL(ProxyEvent event) {
            if (recordingSession != null) {
                super.receivedRequestURL(event);
            }
        }

        /**
         * An exchange that fails before anything was ever recorded has no session to go to.
         */
        @Override
        public void transactionException(ProxyEvent event) {
            if (recordedSession != null) {
                super.transactionException(event);
            }
        }
    }
}
