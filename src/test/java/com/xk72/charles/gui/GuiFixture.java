package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Opens the main window on a context with a configuration of its own (in a temporary folder, the
 * proxy on a dynamic port) and drives Swing from the tests. As an extension it opens the window
 * for the whole test class.
 */
public final class GuiFixture implements BeforeAllCallback, AfterAllCallback {

	public void beforeAll(ExtensionContext context) throws Exception {
		open();
	}

	public void afterAll(ExtensionContext context) throws Exception {
		close();
	}

	public static AppContext ctx;
	public static CharlesFrame frame;

	public static CharlesFrame open() throws Exception {
		// Set before the context is made, so it uses a new configuration in a new temporary
		// folder.
		System.setProperty("charles.config", Files.createTempDirectory("gui-test").resolve("test.config").toString());
		ctx = new AppContext();
		ctx.init();
		// Set before start, so the proxy binds a free port rather than the configured one.
		ctx.getConfiguration().getProxyConfiguration().setDynamicHTTPPort(true);
		ctx.start();
		onEdt(() -> {
			// The startup runnable runs on the event thread before the frame is built.
			new GuiStartupRunnable(ctx).run();
			frame = new CharlesFrame(ctx);
		});
		return frame;
	}

	/**
	 * Closes the window and leaves a headless context, so no later test meets a dialog.
	 */
	public static void close() throws Exception {
		for (Window w : Window.getWindows()) {
			// AWT refuses to dispose a window whose input method is still active; the next test
			// opens its own window, so such a window is left to the end of the run.
			onEdt(() -> { try { w.dispose(); } catch (IllegalStateException ignored) {} });
		}
		// Releases the proxy's port.
		ctx.getProxyManager().deactivate();
		new CharlesContext().init();
	}

	public static void onEdt(Runnable task) throws Exception {
		// invokeAndWait throws when called from the event thread itself, so there the task runs
		// directly.
		if (SwingUtilities.isEventDispatchThread()) task.run();
		else SwingUtilities.invokeAndWait(task);
	}

	/** Runs the task later, for one that opens a modal dialog. */
	public static void later(Runnable task) {
		SwingUtilities.invokeLater(task);
	}

	public static <T> T waitFor(Supplier<T> supplier) throws Exception {
		// 200 tries, 50 ms apart, about 10 seconds. The supplier runs on the event thread because
		// it reads Swing state.
		for (int i = 0; i < 200; i++) {
			// A one-element array carries the result out of the lambda.
			T[] result = newArray(1);
			onEdt(() -> result[0] = supplier.get());
			// Boolean.FALSE counts as "not yet", so a condition can be waited for as well as a
			// value.
			if (result[0] != null && !Boolean.FALSE.equals(result[0])) return result[0];
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	@SuppressWarnings("unchecked")
	private static <T> T[] newArray(int n) {
		// A generic array cannot be created directly; erasure makes this cast unchecked.
		return (T[]) new Object[n];
	}

	public static JDialog dialog(String title) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
			}
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		// Depth first, returning the first match in component order, or null when nothing matches.
		// A JMenu keeps its items in its popup, so getMenuComponents is searched instead.
		for (Component c : root instanceof javax.swing.JMenu ? ((javax.swing.JMenu) root).getMenuComponents() : root.getComponents()) {
			if (type.isInstance(c) && test.test((T) c)) return (T) c;
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * The text field that follows the label in the label's panel.
	 */
	public static javax.swing.JTextField field(Container root, String label) {
		javax.swing.JLabel l = find(root, javax.swing.JLabel.class, c -> label.equals(c.getText()));
		Component[] siblings = l.getParent().getComponents();
		// Only the label's siblings after it are searched.
		for (int i = java.util.Arrays.asList(siblings).indexOf(l) + 1; i < siblings.length; i++) {
			if (siblings[i] instanceof javax.swing.JTextField) return (javax.swing.JTextField) siblings[i];
		}
		throw new AssertionError("no field after " + label);
	}

	/**
	 * Waits for the notice of that title, and returns its message after closing it.
	 */
	public static String notice(String title) throws Exception {
		JDialog dialog = dialog(title);
		// String.valueOf turns a missing message into "null" instead of failing.
		String message = String.valueOf(find(dialog, javax.swing.JOptionPane.class, p -> true).getMessage());
		click(dialog, "OK");
		waitFor(() -> !dialog.isShowing());
		return message;
	}

	/**
	 * Presses OK and waits for the dialog to close.
	 */
	public static void ok(JDialog dialog) throws Exception {
		click(dialog, "OK");
		waitFor(() -> !dialog.isShowing());
	}

	public static void click(Container root, String text) throws Exception {
		// An exact text match, the first one in depth-first order.
		AbstractButton button = find(root, AbstractButton.class, b -> text.equals(b.getText()));
		if (button == null) throw new AssertionError("no button " + text);
		// Queued and not waited for, so a button that opens a modal dialog does not block the
		// caller; the click may not have happened yet on return.
		later(button::doClick);
	}
}
