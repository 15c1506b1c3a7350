package com.xk72.util;

import java.net.URLConnection;

/**
 * Decides how long a loaded resource stays fresh. An expiry time sent with the resource wins;
 * without one the heuristic TTL applies from the time of loading.
 */
public class ExpiryPolicy {

    public long expiryTime(URLConnection connection, long heuristicTTL) {
        // URLConnection reports 0 when no expiry is known, and the heuristic TTL applies then.
        long expires = connection.getExpiration();
        return expires > 0 ? expires : System.currentTimeMillis() + heuristicTTL;
    }

    public boolean isExpired(long expiryTime) {
        // Expired from the expiry millisecond itself; for example, expiryTime 1000 is expired at
        // 1000.
        return System.currentTimeMillis() >= expiryTime;
    }
}
