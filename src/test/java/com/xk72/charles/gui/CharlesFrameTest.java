/*
 * Drives the main window that the extension supplies with its context: recording, throttling and
 * breakpoint switches kept in step between toolbar and menu, the Tools menu, the error log and
 * active connections frames, and the registration dialog. Swing calls run on the event thread, and
 * results that appear later are waited for. Menus are reached by index, 1 Edit, 3 Proxy and 4
 * Tools, the order the child JVM reports. The last test starts the program's main entry point in a
 * separate JVM through QuitMain, which prints what it sees and quits, then checks that output, the
 * exit code and the saved configuration.
 */
package com.xk72.charles.gui;

import static com.xk72.charles.gui.GuiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.gui.frames.ActiveConnectionsFrame;
import com.xk72.charles.gui.frames.ErrorLogFrame;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.tools.NoCachingTool;
import com.xk72.charles.tools.breakpoints.IBreakpointsTool;
import com.xk72.charles.tools.gui.ToolCheckBoxMenuItem;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.chain.ProxyChain;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(GuiFixture.class)
class CharlesFrameTest {

	@Test
	void newSessionRecordsAndRecordingStartsAndStops() throws Exception {
		onEdt(() -> frame.newSessionAction.actionPerformed(null));
		// The lookup is repeated until the selected frame is a SessionFrame, since it may appear
		// after the action returns.
		SessionFrame session = waitFor(() -> frame.getSelectedFrame() instanceof SessionFrame ? (SessionFrame) frame.getSelectedFrame() : null);
		assertSame(session.getSession(), ctx.getProxyManager().getRecordingSession());
		// the switched toolbar buttons keep the toolbar's tooltips
		assertNotNull(find(frame.getContentPane(), javax.swing.JButton.class, b -> "Save".equals(b.getToolTipText())));

		// Matched by the tooltip's ending only, since it reads Stop or Start Recording depending
		// on the state.
		JToggleButton record = find(frame.getContentPane(), JToggleButton.class, b -> b.getToolTipText() != null && b.getToolTipText().endsWith("Recording"));
		onEdt(record::doClick);
		assertNull(ctx.getProxyManager().getRecordingSession());
		assertEquals("Start Recording", record.getToolTipText());
		// Menu 3 is Proxy; its recording item must follow the button just clicked.
		JCheckBoxMenuItem menuItem = find(frame.getJMenuBar().getMenu(3), JCheckBoxMenuItem.class, m -> m.getText().contains("Recording"));
		assertFalse(menuItem.isSelected());

		// The menu item resumes recording into the same session and reselects the toolbar button,
		// so button and item stay in step both ways.
		onEdt(menuItem::doClick);
		assertSame(session.getSession(), ctx.getProxyManager().getRecordingSession());
		assertTrue(record.isSelected());
	}

	@Test
	void throttlingAndBreakpointsSwitchOnAndOff() throws Exception {
		JToggleButton throttle = find(frame.getContentPane(), JToggleButton.class, b -> b.getToolTipText() != null && b.getToolTipText().endsWith("Throttling"));
		onEdt(throttle::doClick);
		assertTrue(ctx.getProxyManager().isThrottling());
		// A Throttling label shows in the status bar while throttling is on.
		assertNotNull(find(frame.getContentPane(), CharlesFrame$StatusPanelLabel.class, l -> "Throttling".equals(l.getText())));
		JCheckBoxMenuItem throttleItem = find(frame.getJMenuBar().getMenu(3), JCheckBoxMenuItem.class, m -> m.getText().contains("Throttling"));
		// The item's text names the action it will take, so Stop while throttling is on.
		assertEquals("Stop Throttling", throttleItem.getText());
		onEdt(throttleItem::doClick);
		assertFalse(ctx.getProxyManager().isThrottling());
		assertFalse(throttle.isSelected());

		// Breakpoints follow the throttling pattern: button on, item reads Disable, item off
		// clears the button.
		IBreakpointsTool breakpoints = ctx.getTool(IBreakpointsTool.class);
		JToggleButton toggle = find(frame.getContentPane(), JToggleButton.class, b -> b.getToolTipText() != null && b.getToolTipText().endsWith("Breakpoints"));
		onEdt(toggle::doClick);
		assertTrue(breakpoints.isActive());
		JCheckBoxMenuItem item = find(frame.getJMenuBar().getMenu(3), JCheckBoxMenuItem.class, m -> m.getText().endsWith("Breakpoints"));
		assertEquals("Disable Breakpoints", item.getText());
		onEdt(item::doClick);
		assertFalse(breakpoints.isActive());
		assertFalse(toggle.isSelected());
	}

	@Test
	void toolsMenuListsTheToolsWithCheckBoxes() throws Exception {
		// Menu 4 is Tools; only ToolCheckBoxMenuItem entries are counted, skipping separators and
		// other items.
		JMenu tools = frame.getJMenuBar().getMenu(4);
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < tools.getItemCount(); i++) {
			if (tools.getItem(i) instanceof ToolCheckBoxMenuItem) listed.add(tools.getItem(i).getText());
		}
		assertTrue(listed.size() >= 5, listed.toString());
		CharlesTool noCaching = ctx.getTool(NoCachingTool.class);
		assertTrue(listed.contains("No Caching\u2026"));
		// the tool's own switch shows in its check box
		onEdt(() -> noCaching.activate(true));
		assertTrue(find(tools, ToolCheckBoxMenuItem.class, m -> m.getText().startsWith("No Caching")).isSelected());
		// Switched off again so later tests find the tool inactive.
		onEdt(() -> noCaching.activate(false));
	}

	@Test
	void errorLogAndActiveConnectionsFrames() throws Exception {
		onEdt(() -> frame.errorLogAction.actionPerformed(null));
		assertInstanceOf(ErrorLogFrame.class, waitFor(frame::getSelectedFrame));
		// Written to standard error, which the error log frame shows; the text is waited for
		// rather than read at once.
		System.err.println("a line for the error log");
		JTextArea log = find((ErrorLogFrame) frame.getSelectedFrame(), JTextArea.class, t -> true);
		assertTrue(waitFor(() -> log.getText().contains("a line for the error log")));
		// Edit > Clear empties the log while it is the selected frame
		assertEquals("Clear Error Log", frame.getActionSwitchboard().clearAction.getValue(javax.swing.Action.NAME));
		onEdt(() -> frame.getActionSwitchboard().clearAction.actionPerformed(null));
		assertEquals("", log.getText());

		onEdt(() -> frame.activeConnectionsAction.actionPerformed(null));
		assertInstanceOf(ActiveConnectionsFrame.class, frame.getSelectedFrame());
		// a proxy thread's events change the rows on the Swing thread
		ActiveConnectionsFrame active = (ActiveConnectionsFrame) frame.getSelectedFrame();
		JTable table = find(active, JTable.class, t -> true);
		// Records, for each model change, whether it ran on the event thread.
		List<Boolean> onSwingThread = new ArrayList<Boolean>();
		table.getModel().addTableModelListener(e -> onSwingThread.add(SwingUtilities.isEventDispatchThread()));
		// An event on a fresh chain, fed in from the test thread rather than the event thread.
		ProxyEvent event = new ProxyEvent(new ProxyChain());
		active.receivedRequest(event);
		assertTrue(waitFor(() -> table.getRowCount() == 1));
		active.transactionComplete(event);
		assertTrue(waitFor(() -> table.getRowCount() == 0));
		// Two changes, the row added and the row removed, both on the event thread.
		assertEquals(List.of(true, true), onSwingThread);
		// a second time the open frame is brought to the front
		onEdt(() -> frame.errorLogAction.actionPerformed(null));
		assertInstanceOf(ErrorLogFrame.class, frame.getSelectedFrame());
	}

	@Test
	void registerWindowRefusesEveryKey() throws Exception {
		// Run with later rather than onEdt, so the test thread goes on to look for the about
		// window while it opens.
		later(() -> frame.aboutCharlesAction.actionPerformed(null));
		JDialog about = waitFor(CharlesFrameTest::findSplash);
		click(about, "Register\u2026");
		JDialog register = dialog("Register Charles");
		// An array so the second lookup's lambda can refer to the first field; fields[1] is any
		// text field other than fields[0].
		JTextField[] fields = { find(register, JTextField.class, f -> true), null };
		fields[1] = find(register, JTextField.class, f -> f != fields[0]);
		click(register, "Register");
		// A fixed wait, as there is nothing to wait for when no notice should appear.
		Thread.sleep(300);
		assertNull(noticeOrNull(), "an empty name and key do nothing");

		onEdt(() -> {
			fields[0].setText("A User");
			fields[1].setText("ABCD-1234-EFGH");
		});
		click(register, "Register");
		JDialog notice = dialog("Charles Registration");
		assertTrue(find(notice, JOptionPane.class, p -> true).getMessage().toString().contains("not valid"));
		click(notice, "OK");
		// The refused key leaves no name in the configuration and the program unregistered.
		assertNull(ctx.getConfiguration().getRegistrationConfiguration().getName());
		assertFalse(LicenceChecker.isRegistered());
		onEdt(register::dispose);
		onEdt(about::dispose);
	}

	/**
	 * gui.Main in a child JVM: the window opens with its menus and toolbar and a first session
	 * that records; with no frame left the window's actions keep their names; Quit saves the
	 * configuration and ends the program.
	 */
	@Test
	void mainOpensTheWindowAndQuitSavesTheConfiguration() throws Exception {
		// Saved before the child starts, with a dynamic HTTP port and update checks off, and
		// loaded again after it ends to find the marker.
		File config = Files.createTempDirectory("main").resolve("main.config").toFile();
		CharlesConfiguration start = new CharlesConfiguration();
		start.getProxyConfiguration().setDynamicHTTPPort(true);
		start.getStartupConfiguration().setCheckUpdates(false);
		start.save(config);
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// The child runs QuitMain on this JVM's class path with the configuration path; standard
		// error is merged into the output printed on failure.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), QuitMain.class.getName(), config.getPath()).redirectErrorStream(true).start();
		// Reading to the end blocks until the child closes its output, so the 60-second wait
		// covers only the exit itself.
		String output = new String(process.getInputStream().readAllBytes());
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		// 0 means Quit ended the program; QuitMain exits with 2 if still running 30 seconds after
		// Main.main returns, and with 3 if its driver thread fails.
		assertEquals(0, process.exitValue(), output);
		assertTrue(output.contains("MENUS File,Edit,View,Proxy,Tools,Window,Help TOOLBAR true RECORDING true"), output);
		assertTrue(output.contains("EDIT true"), output);
		// The marker is set in the child just before Quit, so it is on disk only if quitting saved
		// the configuration.
		assertEquals("saved on exit", CharlesConfiguration.load(config).getUserInterfaceConfiguration().getStringProperty("test.marker", null));
	}

	/**
	 * Runs gui.Main and drives its window from another thread.
	 */
	static class QuitMain {
		public static void main(String[] args) throws Exception {
			// The driver thread starts before Main.main, which the main thread then runs.
			new Thread(() -> {
				try {
					// the window follows the unregistered notice and its pauses (about 13 seconds)
					while (CharlesFrame.getMainFrame() == null) Thread.sleep(200);
					// Waits for a selected frame, the first session, not only for the window to
					// exist.
					CharlesFrame window = waitFor(() -> CharlesFrame.getMainFrame().getSelectedFrame() != null ? CharlesFrame.getMainFrame() : null);
					List<String> menus = new ArrayList<String>();
					for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) menus.add(window.getJMenuBar().getMenu(i).getText());
					SessionFrame session = (SessionFrame) window.getSelectedFrame();
					// One line the parent matches exactly: the menu names, whether a toolbar with
					// more than 10 components is found, and whether the selected frame's session
					// is the one being recorded.
					System.out.println("MENUS " + String.join(",", menus) + " TOOLBAR " + (find(window.getContentPane(), CharlesToolbar.class, t -> t.getComponentCount() > 10) != null)
							+ " RECORDING " + (session.getSession() == window.ctx.getProxyManager().getRecordingSession()));
					// Closing the session frame leaves no selected frame; the Edit menu is then
					// read to check its items keep their names.
					onEdt(() -> window.getActionSwitchboard().closeAction.actionPerformed(null));
					waitFor(() -> window.getSelectedFrame() == null);
					List<String> edit = new ArrayList<String>();
					for (java.awt.Component item : window.getJMenuBar().getMenu(1).getMenuComponents()) {
						if (item instanceof javax.swing.JMenuItem) edit.add(((javax.swing.JMenuItem) item).getText());
					}
					// True only for exactly that list in that order; the list follows for the
					// failure message.
					System.out.println("EDIT " + edit.equals(List.of("Clear", "Find\u2026", "Find Next", "Find Previous", "Compose", "Preferences\u2026")) + " " + edit);
					window.ctx.getConfiguration().getUserInterfaceConfiguration().setStringProperty("test.marker", "saved on exit");
					// Run with later, as Quit ends the program.
					later(() -> window.quitAction.actionPerformed(null));
				} catch (Throwable e) {
					e.printStackTrace();
					System.exit(3);
				}
			}).start();
			Main.main(new String[] { "-config", args[0] });
			// After Main.main returns, the process gives Quit 30 seconds to end it and otherwise
			// exits with 2, which the parent's exit-code check reports.
			Thread.sleep(30000);
			System.exit(2);
		}
	}

	private static JDialog findSplash() {
		// The about window is a SplashWindow; only a showing one counts, returned as a JDialog.
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w instanceof SplashWindow && w.isShowing()) return (JDialog) w;
		}
		return null;
	}

	private static JDialog noticeOrNull() {
		// Null unless a showing dialog with the registration notice's title is open.
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && "Charles Registration".equals(((JDialog) w).getTitle())) return (JDialog) w;
		}
		return null;
	}
}
