package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

/**
 * The folder the responses are saved under, and the locations they are saved for.
 */
@XStreamAlias("mirror")
public class MirrorTool$MirrorConfiguration extends SelectedHostsToolConfiguration {

	private String savePath;

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		String old = this.savePath;
		this.savePath = savePath;
		// Listeners get the old and new path; both may be null.
		firePropertyChange("savePath", old, savePath);
	}

}
