package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.export.CsvSessionExporter;
import com.xk72.charles.export.HarExporter;
import com.xk72.charles.export.SerializedSessionExporter;
import com.xk72.charles.export.SessionExporter;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.model.Session;
import com.xk72.charles.tools.gui.CharlesGUITool;
import com.xk72.charles.tools.lib.CharlesTool;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Saves the recording session into a folder on a timer, and then records into a new session, so
 * a long recording ends up in a series of files.
 */
public class AutoSaveTool extends CharlesTool implements CharlesGUITool {

	static final Logger LOG = Logger.getLogger(AutoSaveTool.class.getName());

	/**
	 * The formats offered; the configuration keeps the key of the chosen one.
	 */
	static final ExporterDescriptor[] EXPORTERS = {
		new ExporterDescriptor(SerializedSessionExporter.class, "Session File", "chls"),
		new ExporterDescriptor(HarExporter.class, "HTTP Archive", "har"),
		new ExporterDescriptor(CsvSessionExporter.class, "Comma Separated File", "csv"),
	};

	final CharlesContext ctx = CharlesContext.getInstance();

	/**
	 * Runs while the tool is active.
	 */
	private Timer timer;

	public AutoSaveTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.AutoSave.name"));
	}

	@Override
	public Class<? extends Configuration> getConfigurationClass() {
		return AutoSaveTool$AutoSaveConfiguration.class;
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		return new AutoSaveTool$MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}

	private AutoSaveTool$AutoSaveConfiguration getAutoSaveConfiguration() {
		return (AutoSaveTool$AutoSaveConfiguration) getToolConfiguration();
	}

	/**
	 * Needs a folder and an interval.
	 */
	@Override
	public boolean isActivatable() {
		AutoSaveTool$AutoSaveConfiguration config = getAutoSaveConfiguration();
		return config.getSavePath() != null && config.getSavePath().length() > 0 && config.getInterval() > 0;
	}

	@Override
	public synchronized boolean isActive() {
		return timer != null;
	}

	@Override
	public void activate(boolean active) {
		getAutoSaveConfiguration().setToolEnabled(active);
		update();
	}

	/**
	 * Starts the timer afresh with the configured interval while the tool is enabled, and stops
	 * it otherwise.
	 */
	@Override
	public void update() {
		AutoSaveTool$AutoSaveConfiguration config = getAutoSaveConfiguration();
		boolean wasActive;
		boolean active = config.isToolEnabled() && isActivatable();
		synchronized (this) {
			wasActive = timer != null;
			// A running timer is always cancelled, so a changed interval takes effect. The first
			// save then comes a full interval after the update.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (active) {
				// Minutes to milliseconds in long arithmetic: 10 minutes gives 600,000 ms, and
				// even Integer.MAX_VALUE minutes fits without overflow.
				long period = config.getInterval() * 60000L;
				// A daemon thread, so the timer does not keep the JVM running on exit.
				timer = new Timer("Auto Save", true);
				timer.schedule(new AutoSaveTimerTask(this), period, period);
			}
		}
		// Fired outside the lock and only on a change of state, so a restart with a new interval
		// notifies no one.
		if (active && !wasActive) {
			fireToolActivated();
		} else if (!active && wasActive) {
			fireToolDeactivated();
		}
	}

	/**
	 * Saves the recording session, named by the time, and records into a new session from then
	 * on. Nothing is saved while nothing is recorded.
	 */
	void doAutosave() {
		Session session = ctx.getProxyManager().getRecordingSession();
		if (session == null) {
			return;
		}
		AutoSaveTool$AutoSaveConfiguration config = getAutoSaveConfiguration();
		// The first format, the session file, is used when the key matches none of the formats.
		SessionExporter exporter = EXPORTERS[0].newExporter();
		for (ExporterDescriptor descriptor : EXPORTERS) {
			if (descriptor.getKey().equals(config.getExporterKey())) {
				exporter = descriptor.newExporter();
			}
		}
		// The time goes into the name with hyphens instead of colons, because some file systems
		// refuse colons in names.
		File file = new File(config.getSavePath(), "Auto Save " + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()) + "." + exporter.getFileExtension());
		try {
			exporter.exportToFile(session, file);
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Auto Save failed to save " + file + ": " + e, e);
			// After a failed save the same session keeps recording, so the next run saves it again
			// with everything since.
			return;
		}
		// Recording moves to a new session only after a successful save, so each file starts where
		// the previous one ended.
		Session next = ctx.getFileManager().newSession();
		ctx.getProxyManager().setRecordingSession(next);
	}

}
