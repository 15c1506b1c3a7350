/*
 * Receives a call when the application is hidden or shown again.
 */
package com.xk72.charles.macosx;

public interface AppVisibilityCallback {

	void onAppUnhidden();

	void onAppHidden();
}
