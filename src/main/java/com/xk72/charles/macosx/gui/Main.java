/*
 * macOS entry point that begins a native App Nap activity before handing startup to the shared
 * class-loader launcher.
 */
package com.xk72.charles.macosx.gui;

import com.xk72.charles.gui.MainWithClassLoader;
import com.xk72.charles.macosx.MacOSXNative;

public class Main extends MainWithClassLoader {

	public static void main(String[] args) throws Throwable {
		MacOSXNative.beginAppNapActivity();

		MainWithClassLoader.main(args);
	}

}
