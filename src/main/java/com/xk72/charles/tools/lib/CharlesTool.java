package com.xk72.charles.tools.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * A tool of the proxy. It has a name, may be switched on and off, and may keep a configuration,
 * which is saved with the other settings under the tool's name.
 */
public abstract class CharlesTool {

	private static final Logger LOG = Logger.getLogger(CharlesTool.class.getName());

	private final String name;

	/**
	 * Made on first use by getAction.
	 */
	protected Action action;

	/**
	 * Copy-on-write, so a listener may be added while another fire loop is running, without a
	 * ConcurrentModificationException.
	 */
	private final List<ToolListener> toolListeners = new CopyOnWriteArrayList<ToolListener>();

	protected CharlesTool(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * A tool with a settings panel opens it; other tools have no action unless they say so.
	 */
	public Action getAction() {
		// Made once and kept. A tool without a settings panel keeps returning null unless it sets
		// action itself.
		if (action == null && hasSettingsPanel()) {
			action = new ToolSettingsPanelAction(this, false);
		}
		return action;
	}

	public KeyStroke getAccelerator() {
		return null;
	}

	public boolean hasSettingsPanel() {
		return false;
	}

	public SettingsPanel getSettingsPanel() {
		return null;
	}

	/**
	 * False for tools that only offer an action, which the Tools menus then leave out.
	 */
	public boolean isSupportsActivate() {
		return true;
	}

	/**
	 * False while the configuration lacks what the tool needs to run.
	 */
	public boolean isActivatable() {
		return true;
	}

	public abstract boolean isActive();

	public abstract void activate(boolean active);

	/**
	 * Applies the current configuration. The context calls it when the configuration changes, and
	 * settings panels after they save.
	 */
	public void update() {
	}

	/**
	 * The class of the tool's configuration, or null for a tool that keeps none.
	 */
	public Class<? extends Configuration> getConfigurationClass() {
		return null;
	}

	/**
	 * The configuration kept under the tool's name; the first call for a tool makes an empty one
	 * and keeps it there, so it is saved with the rest.
	 */
	public synchronized Configuration getToolConfiguration() {
		Configuration config = CharlesContext.getInstance().getConfiguration().getToolConfiguration().getConfig(getName());
		// A configuration is made only for tools that declare a class. Others get null.
		if (config == null && getConfigurationClass() != null) {
			try {
				// The class needs a no-argument constructor. On failure, null is returned and
				// nothing is stored, so the next call tries again.
				config = getConfigurationClass().getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				LOG.log(Level.SEVERE, "Cannot create the configuration of " + getName(), e);
				return null;
			}
			// Stored under the tool's name, so later calls return this same object. The method is
			// synchronized so two first calls cannot each store a different one.
			CharlesContext.getInstance().getConfiguration().getToolConfiguration().createConfig(getName(), config);
		}
		return config;
	}

	public void addToolListener(ToolListener listener) {
		toolListeners.add(listener);
	}

	protected void fireToolActivated() {
		// Listeners are called in the order they were added, on the thread that fired.
		for (ToolListener listener : toolListeners) {
			listener.toolActivated(this);
		}
	}

	protected void fireToolDeactivated() {
		for (ToolListener listener : toolListeners) {
			listener.toolDeactivated(this);
		}
	}

}
