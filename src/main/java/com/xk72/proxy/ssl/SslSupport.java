package com.xk72.proxy.ssl;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Whether this Java runtime can take part in TLS on both sides of a proxied connection.
 */
final class SslSupport
{
    /**
     * Null until the first check; the result is then kept for the life of the class.
     */
    private static Boolean available;

    private SslSupport()
    {
    }

    /**
     * Synchronized so the lookup runs once even when first called from several threads.
     */
    static synchronized boolean isAvailable()
    {
        if (available == null)
        {
            try
            {
                SSLContext.getInstance("TLS");
                available = Boolean.TRUE;
            }
            catch (NoSuchAlgorithmException e)
            {
                available = Boolean.FALSE;
            }
        }
        return available.booleanValue();
    }
}
