/*
 * Mirrors the throttling property onto the toolbar toggle's selection and Start/Stop tooltip. The
 * new value is unboxed, so it must be a non-null Boolean.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

final class ThrottlingStateListener implements PropertyChangeListener {

  private AbstractButton button;
  private CharlesToolbar toolbar;
  
  ThrottlingStateListener(CharlesToolbar toolbar, AbstractButton button) {
    this.button = button;
  }
  
  public final void propertyChange(PropertyChangeEvent evt) {
    boolean isThrottling = (Boolean)evt.getNewValue();
    button.setSelected(isThrottling);
    button.setToolTipText((isThrottling ? "Stop" : "Start" ) + " Throttling");
  }

}
