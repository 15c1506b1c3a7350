/*
 * Contract for macOS GUI hooks: installing platform handlers on the frame, look-and-feel tweaks,
 * hidden state and proxy toggling.
 */
package com.xk72.charles.macosx.gui;

import com.xk72.charles.gui.CharlesFrame;

public interface MacOSXGUI {

	void install(CharlesFrame frame);

	void onLookAndFeelChanged(String className);

	boolean isHidden();

	void setProxyEnabled(boolean b);

}
