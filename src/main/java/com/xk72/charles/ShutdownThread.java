/*
 * A named thread that only reverts the system proxy settings when it runs.
 */
package com.xk72.charles;

final class ShutdownThread extends Thread
{
    private CharlesContext context;

    ShutdownThread(CharlesContext CharlesContext, String string)
    {
        super(string);
    }

    @Override
    public final void run()
    {
        ProxyManagerUtils.revertProxySettings();
    }
}
