package com.xk72.charles.gui.sessionproxy;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.sessionproxy.SessionProxyBase;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.NoCharlesFrameException;
import com.xk72.charles.gui.lib.BaseFrame;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

public final class ActiveSessionProxy extends SessionProxyBase
{
    // Hands the session of the selected session frame to the proxy manager;
    // without a main frame the base behaviour is used instead.
    @Override
    protected final void applyProxySession()
    {
        try
        {
            BaseFrame frame = CharlesFrame.getInstance().getSelectedFrame();
            // A selected frame that is not a session frame sets nothing, so the proxy manager
            // keeps its current session and the base behaviour is skipped.
            if ((frame != null) && (frame instanceof SessionFrame))
                CharlesContext.getInstance().getProxyManager().setRecordingSession(((SessionFrame) frame).getSession());
        }
        catch (NoCharlesFrameException e)
        {
            // Reached only when no main frame exists, never for a non-session selection.
            super.applyProxySession();
        }
    }

    // Falls back to the selected session frame's session when the base has none.
    @Override
    protected final Session getProxySession()
    {
        Session session = super.getProxySession();
        if (session == null)
        {
            // Without a main frame the exception is swallowed and null is returned.
            try
            {
                BaseFrame frame = CharlesFrame.getInstance().getSelectedFrame();
                if ((frame != null) && (frame instanceof SessionFrame))
                {
                    return ((SessionFrame) frame).getSession();
                }
            }
            catch (NoCharlesFrameException e)
            {
            }
        }
        // A non-null base session always takes precedence over the selected frame.
        return session;
    }
}
