/*
 * Writes the chosen file using the chosen filter and returns whether saving succeeded.
 */
package com.xk72.charles.gui.lib;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public interface FileSaver {

	public boolean save(File file, FileFilter filter) throws IOException;

}
