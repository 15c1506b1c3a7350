/*
 * Receives macOS open-file requests and passes the event's file list to the shared file manager
 * from CharlesContext. An IOException is logged as a warning and reported to the user in an error
 * dialog.
 */
package com.xk72.charles.macosx.gui;

import com.apple.eawt.AppEvent.OpenFilesEvent;
import com.apple.eawt.OpenFilesHandler;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.lib.ErrorMessages;

import java.awt.KeyboardFocusManager;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JOptionPane;

final class OpenFilesHandlerImpl implements OpenFilesHandler {

	private MacOSXGUIImpl owner;

	OpenFilesHandlerImpl(MacOSXGUIImpl owner_) {
	}

	public final void openFiles(OpenFilesEvent event) {
		try {
			CharlesContext.getInstance().getFileManager().openFiles(event.getFiles());
		}
		catch (IOException e) {
			MacOSXGUIImpl.LOGGER.log(Level.WARNING, e.toString(), e);
			// The dialog is parented on the currently active window, which KeyboardFocusManager
			// returns as null when no window of this application is active; the text comes from
			// ErrorMessages for the caught exception.
			ExtendedJOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Charles could not open this file due to the following error: " + ErrorMessages.getMessage(e), "Open Failed", JOptionPane.ERROR_MESSAGE);
		}
	}

}
