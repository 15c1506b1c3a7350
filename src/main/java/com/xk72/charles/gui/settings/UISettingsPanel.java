/*
 * Edits the display font, the font size and several interface flags. The constructor loads them
 * from the shared user-interface configuration, and save() writes them back. The tray, minimise,
 * hotkeys and always-on-top boxes are added to the form only when the platform supports them, but
 * save() stores every box's state either way. When the font or size changes, save applies it
 * through FontUtils, then walks up to the outermost container and re-runs updateUI on every
 * component beneath it.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.macosx.IntegrationFactory;
import com.xk72.charles.win32.Win32Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Panel on SettingsDialog for changing user interface style settings.
 */
public class UISettingsPanel extends SettingsPanel {

		private final JComboBox cFont;
		private final JComboBox cFontSize;
		/**
		 * These two boxes are package-visible, unlike the others; the tray box's change listener
		 * is given this panel.
		 */
		final JCheckBox bShowTrayIcon;
		final JCheckBox bMinimiseToTray;
		private final JCheckBox bShowMemoryUsage;
		private final JCheckBox bEnableHotkeys;
		private final JCheckBox bAlwaysOnTop;
		private final JCheckBox bHighlightTreeChanges;
		
		public UISettingsPanel() {
			super(CharlesContext.getInstance().getBundle().getString("settings.ui.name"));
			setHelp(ctx.getBundle().getString("settings.ui.help"));
			
			// Where IntegrationFactory reports itself available, the same setting is labelled as a
			// menu bar item.
			bShowTrayIcon = new JCheckBox(IntegrationFactory.isAvailable() ? "Show Charles in menu bar" : "Show system tray icon");
			bMinimiseToTray = new JCheckBox("Minimise to system tray");
			bShowMemoryUsage = new JCheckBox("Show memory usage");
			bEnableHotkeys = new JCheckBox("Enable global hotkeys");
			bAlwaysOnTop = new JCheckBox("Window always on top");
			bHighlightTreeChanges = new JCheckBox("Highlight changes in the structure tree");
			
			UserInterfaceConfiguration uiConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();
			
			GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
			cFont = new JComboBox(environment.getAvailableFontFamilyNames());
			// "Default" sits at index 0 and stays selected unless a saved font is set. A saved
			// name that is not in the list leaves the selection unchanged, because the combo box
			// is not editable.
			cFont.insertItemAt("Default", 0);
			cFont.setSelectedIndex(0);
			if (uiConfiguration.getDisplayFont() != null) {
				cFont.setSelectedItem(uiConfiguration.getDisplayFont());
			}

			cFontSize = new JComboBox();
			cFontSize.addItem("Default");
			// Sizes 9 to 24 inclusive are stored as Integer objects, so a saved Integer size
			// matches by equals, and save can tell a real size from "Default" with instanceof.
			for (int i = 9; i <= 24; i++) {
				cFontSize.addItem(new Integer(i));
			}
			if (uiConfiguration.getDisplayFontSize() != null) {
				cFontSize.setSelectedItem(uiConfiguration.getDisplayFontSize());
			}
			
			bShowTrayIcon.setSelected(uiConfiguration.isShowTrayIcon());
			bMinimiseToTray.setSelected(uiConfiguration.isMinimiseToTray());
			// The minimise option is enabled only while the tray icon box is checked; later
			// changes to that box go to TrayIconStateListener.
			bMinimiseToTray.setEnabled(bShowTrayIcon.isSelected());
			bShowTrayIcon.addChangeListener(new TrayIconStateListener(this));
			bShowMemoryUsage.setSelected(uiConfiguration.isShowMemoryUsage());
			bEnableHotkeys.setSelected(uiConfiguration.isEnableHotkeys());
			bAlwaysOnTop.setSelected(uiConfiguration.isAlwaysOnTop());
			bHighlightTreeChanges.setSelected(uiConfiguration.isHighlightTreeChanges());
			
			setLayout(FormUtils.plainLayout());
			
			// Two columns, a label followed by a filling field. wrap starts a new row after every
			// two components, and u puts an unrelated-size gap between rows.
			JPanel p = new JPanel(new MigLayout("wrap, fill", "[label][fill]", "[]u[]"));
			p.setBorder(new TitledBorder("Display"));
			p.add(new JLabel("Display font:"));
			p.add(cFont);
			p.add(new JLabel("Display font size:"));
			p.add(cFontSize);
			add(p);
			
			p = new JPanel(FormUtils.plainLayout());
			p.setBorder(new TitledBorder("Other"));
			if (SystemTray.isSupported()) {
				p.add(bShowTrayIcon);
			}
			if (Win32Utils.isSupported()) {
				p.add(bMinimiseToTray);
				p.add(bEnableHotkeys);
			}
			if (CharlesContext.getJavaVersion() >= 15) {
				p.add(bAlwaysOnTop);
			}
			p.add(bHighlightTreeChanges);
			p.add(bShowMemoryUsage);
			add(p);
		}
		
		public static void main(String[] args) {
			new UISettingsPanel().test();
		}
		
		@Override
		public boolean save() {

			UserInterfaceConfiguration uiConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();
			
			// Choosing "Default" stores the literal string "Default" as the font, while a
			// "Default" size is stored as null.
			String font = cFont.getSelectedItem().toString();
			Integer fontSize = (cFontSize.getSelectedItem() instanceof Integer ? (Integer) cFontSize.getSelectedItem() : null);
			
			// The comparison must happen before the setters run, since afterwards it would always
			// report no change. Example: a saved font of null with "Default" chosen counts as
			// changed, because valuesEqual(null, "Default") is false.
			boolean same = valuesEqual(uiConfiguration.getDisplayFont(), font) && valuesEqual(uiConfiguration.getDisplayFontSize(), fontSize);
			boolean changed = !same;
			
			uiConfiguration.setDisplayFont(font);
			uiConfiguration.setDisplayFontSize(fontSize);
			if (changed) {
				// The size passed on is the stored value, so it is null when "Default" is
				// selected.
				FontUtils.setDisplayFont(cFont.getSelectedItem().toString(), uiConfiguration.getDisplayFontSize());
				refreshComponent(findRootComponent());
			}
			
			uiConfiguration.setShowTrayIcon(bShowTrayIcon.isSelected());
			uiConfiguration.setMinimiseToTray(bMinimiseToTray.isSelected());
			uiConfiguration.setShowMemoryUsage(bShowMemoryUsage.isSelected());
			uiConfiguration.setEnableHotkeys(bEnableHotkeys.isSelected());
			uiConfiguration.setAlwaysOnTop(bAlwaysOnTop.isSelected());
			uiConfiguration.setHighlightTreeChanges(bHighlightTreeChanges.isSelected());
			return true;
		}
		
		/**
		 * Null-tolerant equality: two nulls are equal, exactly one null is unequal, and otherwise
		 * equals decides.
		 */
		private static boolean valuesEqual(Object obj1, Object obj2) {
			if (obj1 == obj2) {
				return true;
			} else if (obj1 == null || obj2 == null) {
				return false;
			} else {
				return obj1.equals(obj2);
			}
		}

		/**
		 * Climbs getParent to the outermost container holding this panel, or returns the panel
		 * itself if it has no parent.
		 */
		private Component findRootComponent() {
			Component rootComponent = this;
			while (rootComponent.getParent() != null) {
				rootComponent = rootComponent.getParent();
			}
			return rootComponent;
		}
		
		/**
		 * Every component's UI is updated first, so the following invalidate and validate lay out
		 * with the new font metrics.
		 */
		public static void refreshComponent(Component component) {
			updateUIRecursively(component);
			
			component.invalidate();
			component.validate();
			component.repaint();
		}

		/**
		 * A JMenu's items come from getMenuComponents because they live in its popup, not in
		 * getComponents. Children are updated before their parent.
		 */
		private static void updateUIRecursively(Component component) {
			Component[] subComponents = null;
			
			if (component instanceof JMenu) {
				subComponents = ((JMenu) component).getMenuComponents();
			} else if (component instanceof Container) {
				subComponents = ((Container) component).getComponents();
			}
			
			if (subComponents != null) {
				for (Component subcomp : subComponents)
					updateUIRecursively(subcomp);
			}
			
			// Plain AWT components are walked for their children but not updated, since only
			// JComponent has updateUI.
			if (component instanceof JComponent) {
				((JComponent) component).updateUI();
			}
		}
	}
