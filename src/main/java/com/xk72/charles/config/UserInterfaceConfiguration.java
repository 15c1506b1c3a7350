/*
 * Holds the display and behaviour choices of the windows, plus a free-form string map for settings
 * without a field of their own and a set of warnings already shown. Each field setter reads the
 * old value, stores the new one and then fires with both, so listeners see the pair. The typed
 * property accessors keep every value as a string in the one map: ints and booleans are written
 * with String.valueOf and parsed on the way out, falling back to the caller's default when the key
 * is missing. The warnings set changes without any notification.
 */
package com.xk72.charles.config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingConstants;

/**
 * Look and behaviour of the windows. Each setter tells listeners of the property by its name, and
 * the named properties (divider places, table settings...) are told under their own name.
 */
public class UserInterfaceConfiguration extends AbstractConfiguration {

	/**
	 * Null until a font is chosen; the boxed Integer below can likewise be null, which an int
	 * field could not express.
	 */
	private String displayFont;
	private Integer displayFontSize;
	private boolean showTrayIcon;
	private boolean minimiseToTray;
	private boolean showMemoryUsage;
	private boolean enableHotkeys;
	private boolean alwaysOnTop;
	private boolean highlightTreeChanges = true;
	private boolean promptToSaveSessions = true;
	private boolean promptToClearSession = true;
	private boolean autoScroll = true;
	private boolean showLineNumbers = true;
	private boolean lineWrap;
	/**
	 * Defaults give the structure view a horizontal layout and the sequence view a vertical one;
	 * the setters store any other int as given.
	 */
	private int sessionNavStructureLayout = SwingConstants.HORIZONTAL;
	private int sessionNavSequenceLayout = SwingConstants.VERTICAL;
	private boolean combineHeadersAndBody;
	private boolean combineRequestAndResponse;
	/**
	 * Index into the speed units offered, 0 being the first.
	 */
	private int unitsSpeed;
	/**
	 * Index into the time units offered, starting at 0 like unitsSpeed.
	 */
	private int unitsTime;
	/**
	 * Backs every get and set Property method; values are kept as text whatever their type, so the
	 * same name read as an int and as a boolean sees one stored string.
	 */
	private Map<String, String> properties = new HashMap<String, String>();
	/**
	 * Keys of the one-time warnings already shown.
	 */
	private Set<String> warningsSeen = new HashSet<String>();

	public String getDisplayFont() {
		return displayFont;
	}

	public void setDisplayFont(String displayFont) {
		// The old value must be read before the assignment, or the event would carry the new value
		// twice.
		String old = this.displayFont;
		this.displayFont = displayFont;
		firePropertyChange("displayFont", old, displayFont);
	}

	public Integer getDisplayFontSize() {
		return displayFontSize;
	}

	public void setDisplayFontSize(Integer displayFontSize) {
		Integer old = this.displayFontSize;
		this.displayFontSize = displayFontSize;
		firePropertyChange("displayFontSize", old, displayFontSize);
	}

	public boolean isShowTrayIcon() {
		return showTrayIcon;
	}

	public void setShowTrayIcon(boolean showTrayIcon) {
		boolean old = this.showTrayIcon;
		this.showTrayIcon = showTrayIcon;
		firePropertyChange("showTrayIcon", old, showTrayIcon);
	}

	public boolean isMinimiseToTray() {
		return minimiseToTray;
	}

	public void setMinimiseToTray(boolean minimiseToTray) {
		boolean old = this.minimiseToTray;
		this.minimiseToTray = minimiseToTray;
		firePropertyChange("minimiseToTray", old, minimiseToTray);
	}

	public boolean isShowMemoryUsage() {
		return showMemoryUsage;
	}

	public void setShowMemoryUsage(boolean showMemoryUsage) {
		boolean old = this.showMemoryUsage;
		this.showMemoryUsage = showMemoryUsage;
		firePropertyChange("showMemoryUsage", old, showMemoryUsage);
	}

	public boolean isEnableHotkeys() {
		return enableHotkeys;
	}

	public void setEnableHotkeys(boolean enableHotkeys) {
		boolean old = this.enableHotkeys;
		this.enableHotkeys = enableHotkeys;
		firePropertyChange("enableHotkeys", old, enableHotkeys);
	}

	public boolean isAlwaysOnTop() {
		return alwaysOnTop;
	}

	public void setAlwaysOnTop(boolean alwaysOnTop) {
		boolean old = this.alwaysOnTop;
		this.alwaysOnTop = alwaysOnTop;
		firePropertyChange("alwaysOnTop", old, alwaysOnTop);
	}

	public boolean isHighlightTreeChanges() {
		return highlightTreeChanges;
	}

	public void setHighlightTreeChanges(boolean highlightTreeChanges) {
		boolean old = this.highlightTreeChanges;
		this.highlightTreeChanges = highlightTreeChanges;
		firePropertyChange("highlightTreeChanges", old, highlightTreeChanges);
	}

	public boolean isPromptToSaveSessions() {
		return promptToSaveSessions;
	}

	public void setPromptToSaveSessions(boolean promptToSaveSessions) {
		boolean old = this.promptToSaveSessions;
		this.promptToSaveSessions = promptToSaveSessions;
		firePropertyChange("promptToSaveSessions", old, promptToSaveSessions);
	}

	public boolean isPromptToClearSession() {
		return promptToClearSession;
	}

	public void setPromptToClearSession(boolean promptToClearSession) {
		boolean old = this.promptToClearSession;
		this.promptToClearSession = promptToClearSession;
		firePropertyChange("promptToClearSession", old, promptToClearSession);
	}

	public boolean isAutoScroll() {
		return autoScroll;
	}

	public void setAutoScroll(boolean autoScroll) {
		boolean old = this.autoScroll;
		this.autoScroll = autoScroll;
		firePropertyChange("autoScroll", old, autoScroll);
	}

	public boolean isShowLineNumbers() {
		return showLineNumbers;
	}

	public void setShowLineNumbers(boolean showLineNumbers) {
		boolean old = this.showLineNumbers;
		this.showLineNumbers = showLineNumbers;
		firePropertyChange("showLineNumbers", old, showLineNumbers);
	}

	public boolean isLineWrap() {
		return lineWrap;
	}

	public void setLineWrap(boolean lineWrap) {
		boolean old = this.lineWrap;
		this.lineWrap = lineWrap;
		firePropertyChange("lineWrap", old, lineWrap);
	}

	/**
	 * SwingConstants.HORIZONTAL or VERTICAL.
	 */
	public int getSessionNavStructureLayout() {
		return sessionNavStructureLayout;
	}

	public void setSessionNavStructureLayout(int sessionNavStructureLayout) {
		int old = this.sessionNavStructureLayout;
		this.sessionNavStructureLayout = sessionNavStructureLayout;
		firePropertyChange("sessionNavStructureLayout", old, sessionNavStructureLayout);
	}

	public int getSessionNavSequenceLayout() {
		return sessionNavSequenceLayout;
	}

	public void setSessionNavSequenceLayout(int sessionNavSequenceLayout) {
		int old = this.sessionNavSequenceLayout;
		this.sessionNavSequenceLayout = sessionNavSequenceLayout;
		firePropertyChange("sessionNavSequenceLayout", old, sessionNavSequenceLayout);
	}

	public boolean isCombineHeadersAndBody() {
		return combineHeadersAndBody;
	}

	public void setCombineHeadersAndBody(boolean combineHeadersAndBody) {
		boolean old = this.combineHeadersAndBody;
		this.combineHeadersAndBody = combineHeadersAndBody;
		firePropertyChange("combineHeadersAndBody", old, combineHeadersAndBody);
	}

	public boolean isCombineRequestAndResponse() {
		return combineRequestAndResponse;
	}

	public void setCombineRequestAndResponse(boolean combineRequestAndResponse) {
		boolean old = this.combineRequestAndResponse;
		this.combineRequestAndResponse = combineRequestAndResponse;
		firePropertyChange("combineRequestAndResponse", old, combineRequestAndResponse);
	}

	public int getUnitsSpeed() {
		return unitsSpeed;
	}

	public void setUnitsSpeed(int unitsSpeed) {
		int old = this.unitsSpeed;
		this.unitsSpeed = unitsSpeed;
		firePropertyChange("unitsSpeed", old, unitsSpeed);
	}

	public int getUnitsTime() {
		return unitsTime;
	}

	public void setUnitsTime(int unitsTime) {
		int old = this.unitsTime;
		this.unitsTime = unitsTime;
		firePropertyChange("unitsTime", old, unitsTime);
	}

	public String getStringProperty(String name, String defaultValue) {
		String value = properties.get(name);
		// A key mapped to null, as setStringProperty(name, null) stores, also yields the default.
		return value != null ? value : defaultValue;
	}

	public void setStringProperty(String name, String value) {
		// put returns the previous string, or null for a new name, and that becomes the event's
		// old value.
		String old = properties.put(name, value);
		firePropertyChange(name, old, value);
	}

	/**
	 * A stored value that is not a number gives the default.
	 */
	public int getIntProperty(String name, int defaultValue) {
		// For example "12" gives 12, while "12.5", " 12" or "abc" throw NumberFormatException
		// inside and give the default.
		String value = properties.get(name);
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// falls through to the default
			}
		}
		return defaultValue;
	}

	public void setIntProperty(String name, int value) {
		// Worked out before the put, since the put overwrites it: a missing key gives null, a
		// stored "7" gives 7, and a stored text that is not a number falls back to value itself,
		// so the event then carries the new number as both old and new.
		Integer old = properties.containsKey(name) ? getIntProperty(name, value) : null;
		properties.put(name, String.valueOf(value));
		firePropertyChange(name, old, value);
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {
		String value = properties.get(name);
		// Boolean.parseBoolean ignores case, so "TRUE" gives true and anything else, such as "yes"
		// or "1", gives false.
		return value != null ? Boolean.parseBoolean(value) : defaultValue;
	}

	public void setBooleanProperty(String name, boolean value) {
		String old = properties.put(name, String.valueOf(value));
		// The stored string is turned back into a Boolean so listeners get the same type for old
		// and new.
		firePropertyChange(name, old != null ? Boolean.valueOf(old) : null, value);
	}

	/**
	 * The live set: adding to it here has the same effect as changeWarned, and neither fires an
	 * event.
	 */
	public Set<String> getWarningsSeen() {
		return warningsSeen;
	}

	public boolean alreadyWarned(String key) {
		return warningsSeen.contains(key);
	}

	public void changeWarned(String key, boolean warned) {
		// Adding a key already seen or removing one never seen leaves the set unchanged.
		if (warned) {
			warningsSeen.add(key);
		} else {
			warningsSeen.remove(key);
		}
	}
}
