package com.pelrivan.goxmltransform.editor;

import static org.junit.Assert.fail;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.mapping.OptionsDialog;
import com.pelrivan.goxmltransform.editor.util.EditorConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the editor in tests on an X display: starts it, runs actions whose modal dialogs block the event
 * thread, finds the dialog that opens and works its controls the way a user does. Every wait is bounded.
 */
public class EditorGui {

	/** Longest wait for a window or an action, in milliseconds. */
	public static final long WAIT = 20000;

	private static Editor editor = null;

	/** Starts an editor with no file and makes a new project from its tool bar. Call stop() when done. */
	public static Editor start() throws Exception {
		final EditorConfig config = new EditorConfig();
		OptionsDialog.initFromConfig(config);
		GUIUtils.screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		PrintStream err = System.err;
		try {
			edt(new Runnable() {
				public void run() {
					editor = new Editor(config, null);
					editor.getEditorToolBar().getNewProjectButton().actionPerformed(null);
				}
			});
		} finally {
			System.setErr(err);
		}
		return editor;
	}

	/** Closes every window left open, the editor's too. */
	public static void stop() throws Exception {
		edt(new Runnable() {
			public void run() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					if (windows[i].isDisplayable()) windows[i].dispose();
				}
			}
		});
		editor = null;
	}

	/** Runs on the event thread and waits for it. */
	public static void edt(Runnable r) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeAndWait(r);
	}

	/** Performs an action on the event thread without waiting: its modal dialogs are then driven from the test. */
	public static void perform(final Action action) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				action.actionPerformed(null);
			}
		});
	}

	/**
	 * Waits for a showing window of the class (an error box fails the test with its message) and for the event
	 * queue to go idle.
	 */
	public static <T extends Window> T window(Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (!windows[i].isShowing()) continue;
				if (type.isInstance(windows[i])) {
					edt(new Runnable() { public void run() {} });
					return type.cast(windows[i]);
				}
				String message = errorMessage(windows[i]);
				if (message != null) fail("error shown: " + message);
			}
			Thread.sleep(50);
		}
		fail("no " + type.getSimpleName() + " shown");
		return null;
	}

	/** Waits until the window is closed and the event queue is idle; fails if an error box is shown. */
	public static void closed(Window w) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (w.isShowing()) {
			if (System.currentTimeMillis() > end) fail(w.getClass().getSimpleName() + " still open");
			Thread.sleep(50);
		}
		edt(new Runnable() { public void run() {} });
		Thread.sleep(100);
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			String message = windows[i].isShowing() ? errorMessage(windows[i]) : null;
			if (message != null) fail("error shown: " + message);
		}
	}

	/** Waits for the editor's "Error" message box, closes it and returns its message. */
	public static String error() throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				final String message = windows[i].isShowing() ? errorMessage(windows[i]) : null;
				if (message != null) {
					click(button(windows[i], "OK"));
					closed(windows[i]);
					return message;
				}
			}
			Thread.sleep(50);
		}
		fail("no error shown");
		return null;
	}

	/** Waits for the editor's question box (a message box other than "Error") and answers it with the button. */
	public static void answer(String button) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i].isShowing() && windows[i] instanceof JDialog && !all(windows[i], JOptionPane.class).isEmpty()
					&& errorMessage(windows[i]) == null) {
					click(button(windows[i], button));
					closed(windows[i]);
					return;
				}
			}
			Thread.sleep(50);
		}
		fail("no question asked");
	}

	private static String errorMessage(Window w) {
		if (!(w instanceof JDialog) || !"Error".equals(((JDialog) w).getTitle())) return null;
		List panes = all(w, JOptionPane.class);
		return panes.isEmpty() ? "" : String.valueOf(((JOptionPane) panes.get(0)).getMessage());
	}

	/** Clicks the button on the event thread and waits for what it does (not for a modal dialog it opens). */
	public static void click(final AbstractButton button) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick(0);
			}
		});
		Thread.sleep(100);
	}

	/** The item of the editor's menu bar, e.g. menu(editor, "Action", "Load and Configure Input Items"). */
	public static JMenuItem menu(Editor editor, String menu, String item) {
		JMenuBar bar = editor.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (bar.getMenu(i) == null || !menu.equals(bar.getMenu(i).getText())) continue;
			Component[] items = bar.getMenu(i).getMenuComponents();
			for (int j = 0; j < items.length; j++) {
				if (items[j] instanceof JMenuItem && item.equals(((JMenuItem) items[j]).getText())) return (JMenuItem) items[j];
			}
		}
		fail("no menu item " + menu + " > " + item);
		return null;
	}

	/** The showing button (or check box, radio button) with this text. */
	public static AbstractButton button(Container c, String text) {
		List buttons = all(c, AbstractButton.class);
		for (int i = 0; i < buttons.size(); i++) {
			AbstractButton b = (AbstractButton) buttons.get(i);
			if (text.equals(b.getText()) && b.isShowing()) return b;
		}
		fail("no button " + text);
		return null;
	}

	/** The showing component a label with this text is for. */
	public static <T extends Component> T labelled(Container c, String label, Class<T> type) {
		List labels = all(c, JLabel.class);
		for (int i = 0; i < labels.size(); i++) {
			JLabel l = (JLabel) labels.get(i);
			if (label.equals(l.getText()) && l.isShowing() && type.isInstance(l.getLabelFor())) return type.cast(l.getLabelFor());
		}
		fail("no field " + label);
		return null;
	}

	/** All components of the type inside c, in tree order. */
	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) list.add(type.cast(children[i]));
			if (children[i] instanceof Container) list.addAll(all((Container) children[i], type));
		}
		return list;
	}
}
