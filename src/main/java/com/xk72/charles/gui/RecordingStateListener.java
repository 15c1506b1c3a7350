/*
 * Mirrors the recording session onto the toolbar toggle. A non-null new session selects the button
 * with the tooltip "Stop Recording". A null session unselects it with "Start Recording".
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

final class RecordingStateListener implements PropertyChangeListener  {

  private AbstractButton button;
  private CharlesToolbar toolbar;
  
  RecordingStateListener(CharlesToolbar toolbar, AbstractButton button) {
    this.button = button;
  }

  public final void propertyChange(PropertyChangeEvent evt) {
    boolean isRecording = evt.getNewValue() != null;
    button.setSelected(isRecording);
    button.setToolTipText((isRecording ? "Stop" : "Start" ) + " Recording");
  }
  
}
