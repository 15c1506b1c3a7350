package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import java.util.List;

/**
 * Prints the startup messages as the base program does and shows the servers started in the
 * main window's status panel.
 */
final class StartupMessageTask implements Runnable {

  private Main main;
  private CharlesContext context;
  private List<String> serverNames;

  StartupMessageTask(Main main, CharlesContext context, List<String> serverNames) {
    this.main = main;
    this.context = context;
    this.serverNames = serverNames;
  }

  public final void run() {
    main.showBaseStartupMessages(context, serverNames);
    CharlesFrame frame = CharlesFrame.getMainFrame();
    // The names are joined with commas, so ["Proxy", "Web"] shows "Proxy, Web"; with no names the
    // status panel is left alone.
    if (frame != null && !serverNames.isEmpty()) frame.setStatusMessage(String.join(", ", serverNames));
  }

}
