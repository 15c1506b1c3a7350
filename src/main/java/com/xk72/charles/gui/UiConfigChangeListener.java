/*
 * Applies the display font from each new user interface configuration to the running frame.
 */
package com.xk72.charles.gui;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.settings.UISettingsPanel;
import com.xk72.util.ListUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class UiConfigChangeListener implements PropertyChangeListener {

  private CharlesFrame frame;
  private FrameSetupRunnable owner;

  UiConfigChangeListener(FrameSetupRunnable owner, CharlesFrame frame) {
    this.frame = frame;
  }

  public final void propertyChange(PropertyChangeEvent evt) {
    // The new value is cast to UserInterfaceConfiguration, so the property must carry that type.
    UserInterfaceConfiguration newConfig = (UserInterfaceConfiguration)evt.getNewValue();
    String newFont = newConfig.getDisplayFont();
    Integer newSize = newConfig.getDisplayFontSize();
    // Skips the update only when the font is null and the size is Integer.MAX_VALUE together. Any
    // other combination sets the font and refreshes the frame's components.
    if (!(ListUtils.areEqual(null, newFont) && ListUtils.areEqual(Integer.MAX_VALUE, newSize))) {
      FontUtils.setDisplayFont(newFont, newSize);
      UISettingsPanel.refreshComponent(this.frame);
    }
  }

}
