/*
 * Implements the macOS GUI hooks. The constructor sets the JVM default locale from the system-wide
 * preference. install registers the platform handlers that send menu commands, open-file requests
 * and hide or foreground events to the main frame. onLookAndFeelChanged swaps in a custom toolbar
 * UI when Quaqua is active.
 */
package com.xk72.charles.macosx.gui;

import ch.randelshofer.quaqua.osx.OSXPreferences;

import com.apple.eawt.Application;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.macosx.MacOSXImpl;

import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.UIManager;

public class MacOSXGUIImpl extends MacOSXImpl implements MacOSXGUI {

	static final Logger LOGGER = Logger.getLogger("com.xk72.charles.macosx.gui.MacOSXGUIImpl");

	/**
	 * Written by AppHiddenHandler on hide and unhide events and read through isHidden; it is false
	 * until the first hide event arrives.
	 */
	boolean hidden;

	public MacOSXGUIImpl() {
        // Use the system-wide macOS locale (e.g. "en_GB") as the default locale
        String locale = OSXPreferences.getString(OSXPreferences.GLOBAL_PREFERENCES, "AppleLocale");
        if (locale != null) {
            // Only a value containing an underscore is used: en_GB splits at index 2 into language
            // en and country GB, while a bare en leaves the default locale unchanged.
            int i = locale.indexOf('_');
            if (i != -1) {
                Locale.setDefault(new Locale(locale.substring(0, i), locale.substring(i + 1)));
            }
        }
	}

	@Override
	public final void install(CharlesFrame frame_) {
		Application application = Application.getApplication();

		application.addAppEventListener(new AppHiddenHandler(this));
		application.addAppEventListener(new AppForegroundHandler(this, frame_));
		application.setAboutHandler(new AboutHandlerImpl(this, frame_));
		application.setPreferencesHandler(new PreferencesHandlerImpl(this, frame_));
		application.setQuitHandler(new QuitHandlerImpl(this, frame_));
		application.setOpenFileHandler(new OpenFilesHandlerImpl(this));
	}

	@Override
	public final void onLookAndFeelChanged(String className) {
		if (className.equals("ch.randelshofer.quaqua.QuaquaLookAndFeel")) {
			// Swing then builds toolbar UIs through MyQuaquaToolBarUI.createUI; under any other
			// look and feel this entry is not set here.
			UIManager.put("ToolBarUI", MyQuaquaToolBarUI.class.getName());
		}
	}

	@Override
	public final void setProxyEnabled(boolean b) {
		// The flag is not read; each call only asks macOS to bring the application to the
		// foreground.
		Application.getApplication().requestForeground(true);
	}

	@Override
	public final boolean isHidden() {
		return hidden;
	}

}
