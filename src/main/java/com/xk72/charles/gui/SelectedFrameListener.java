/*
 * Enables the recording button only while the newly selected frame is a session frame. A null
 * selection or any other component disables it. The new value is cast to JComponent, so other
 * value types would fail here.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.session.SessionFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

final class SelectedFrameListener implements PropertyChangeListener {

  private AbstractButton button;
  private CharlesToolbar toolbar;
  
  SelectedFrameListener(CharlesToolbar toolbar, AbstractButton button) {
    this.button = button;
  }

  public final void propertyChange(PropertyChangeEvent evt) {
    JComponent component = (JComponent)evt.getNewValue();
    button.setEnabled(component != null && component instanceof SessionFrame);
  }

}
