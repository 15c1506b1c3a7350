/*
 * Auto Save settings: the folder, the minutes between saves and the export format. Each setter
 * fires a property change named after its field, carrying the old and the new value.
 */
package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Where and how often the recording session is saved, and in which format (an exporter's key).
 */
@XStreamAlias("autoSave")
public class AutoSaveTool$AutoSaveConfiguration extends AbstractEnabledToolConfiguration {

	/**
	 * Null until set. AutoSaveTool.isActivatable refuses the tool while this is null or empty.
	 */
	private String savePath;
	/**
	 * Minutes between saves.
	 */
	private int interval = 10;
	/**
	 * The default is the key of the first AutoSaveTool.EXPORTERS entry. doAutosave also falls back
	 * to that entry when no key matches.
	 */
	private String exporterKey = "chls";

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		String old = this.savePath;
		this.savePath = savePath;
		firePropertyChange("savePath", old, savePath);
	}

	public int getInterval() {
		return interval;
	}

	/**
	 * AutoSaveTool.update multiplies this by 60000L, so the default 10 gives a 600000 ms period. A
	 * value of 0 or less leaves the tool not activatable.
	 */
	public void setInterval(int interval) {
		int old = this.interval;
		this.interval = interval;
		firePropertyChange("interval", old, interval);
	}

	public String getExporterKey() {
		return exporterKey;
	}

	public void setExporterKey(String exporterKey) {
		String old = this.exporterKey;
		this.exporterKey = exporterKey;
		firePropertyChange("exporterKey", old, exporterKey);
	}

}
