/*
 * Declares two callbacks, onStart and onStop, for implementers to handle.
 */
package com.xk72.proxy.ssl;

public interface SslLifecycleListener {
  void onStart();

  void onStop();
}
