package com.xk72.charles.macosx;

import com.xk72.charles.nativesupport.NativeLibrary;

/**
 * macOS calls that only the native library can make; where it is not loaded they are left out.
 */
public final class MacOSXNative {

	/**
	 * Keeps App Nap from slowing the proxy down while it works in the background.
	 */
	public static void beginAppNapActivity() {
		// Without the library the native method has no implementation, so calling it would throw
		// UnsatisfiedLinkError.
		if (NativeLibrary.isLoaded()) {
			doBeginAppNapActivity();
		}
	}

	private static native void doBeginAppNapActivity();
}
