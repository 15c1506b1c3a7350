/*
 * Passes the completion of an upstream TLS handshake on to other threads. On completion it stores
 * the time elapsed since construction on the proxy event and copies the peer certificates into the
 * remote connection. It then wakes every thread blocked in awaitHandshake through this object's
 * monitor.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.util.logging.Level;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;

final class HandshakeListener implements HandshakeCompletedListener
{
    private final ProxyEvent event;
    private final long startTime;
    private boolean handshakeDone;
    private SSLRemoteConnection remoteConnection;

    public HandshakeListener(SSLRemoteConnection remoteConnection, ProxyEvent event)
    {
        this.remoteConnection = remoteConnection;
        this.event = event;
        startTime = System.currentTimeMillis();
    }

    @Override
    public final void handshakeCompleted(HandshakeCompletedEvent event_)
    {
        // A listener constructed at 1000 ms and completed at 1250 ms gives an SSL duration of 250
        // ms.
        event.setSslDuration(System.currentTimeMillis() - startTime);
        try
        {
            remoteConnection.peerCertificates = event_.getPeerCertificates();
        }
        catch (SSLPeerUnverifiedException e)
        {
            SSLRemoteConnection.log.log(Level.WARNING, "Error getting peer certificates: " + e, e);
        }
        synchronized(this)
        {
            handshakeDone = true;
            notifyAll();
        }
    }

    public final boolean awaitHandshake()
    {
        synchronized(this)
        {
            // Interrupts are swallowed and the loop re-checks the flag, so this returns only after
            // completion and always returns true.
            while (!handshakeDone)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                }
            }

            return true;
        }
    }
}
