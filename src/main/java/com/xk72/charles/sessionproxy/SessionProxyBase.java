package com.xk72.charles.sessionproxy;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.model.Session;

/**
 * Chooses the session the proxy records into. Without a window to choose from, recording goes on
 * in the session being recorded, or else in a new one.
 */
public class SessionProxyBase
{
    protected void applyProxySession()
    {
        CharlesContext context = CharlesContext.getInstance();
        Session session = getProxySession();
        // When nothing is being recorded, a new session from the file manager takes its place.
        // Subclasses can override getProxySession to choose.
        context.getProxyManager().setRecordingSession(session != null ? session : context.getFileManager().newSession());
    }

    /**
     * The session being recorded into, or null.
     */
    protected Session getProxySession()
    {
        // The recording session may be null.
        ProxyManager proxyManager = CharlesContext.getInstance().getProxyManager();
        return proxyManager.getRecordingSession();
    }
}
