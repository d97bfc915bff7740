/*
 * Drives the editor from tests: it writes sample input and project files, starts the editor on the
 * event thread and acts on its windows. An action that may open a modal dialog runs through later,
 * on a daemon thread blocked in invokeAndWait, so the test thread stays free to find the dialog
 * with dialog(), press its buttons, and finally call done() to join that thread and rethrow what
 * the action threw. pending and failure carry that state between later, done and stop. Every poll
 * and join is bounded by WAIT, and titles() lists the open windows in failure messages.
 */
package com.pelrivan.goxmltransform.editor;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;
import com.pelrivan.goxmltransform.editor.gui.mapping.OptionsDialog;
import com.pelrivan.goxmltransform.editor.util.EditorConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Drives the editor in tests, on an X display (Xvfb in CI): starts it as main does, runs actions on the
 * event thread, finds the modal dialog an action opened and presses its buttons. Every wait is bounded.
 */
public class EditorDriver {

	/**
	 * 20000 milliseconds, that is 20 seconds: the limit for every wait, join and poll below.
	 */
	public static final long WAIT = 20000;

	/**
	 * The streams as they are when the driver is built, so stop can restore them after the editor
	 * redirects them.
	 */
	private final PrintStream err = System.err;
	private final PrintStream out = System.out;
	/**
	 * The helper thread of the last later call. done sets it back to null, and stop joins it if it
	 * is still set.
	 */
	private volatile Thread pending;
	/**
	 * Written by the helper thread and read by done on the test thread; AtomicReference makes the
	 * value visible across the two threads.
	 */
	private final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
	public Editor editor;
	public EditorConfig config;

	/** Input items used by the tests: orders with an id attribute and a name. */
	public static final String ORDERS_XML =
		"<orders><order id=\"1\"><name>ann</name></order><order id=\"2\"><name>bob</name></order></orders>";

	/** A template mapping ORDERS_XML onto itself, in the form the editor writes it. */
	public static final String ORDERS_TEMPLATE =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		"<TransformTemplate>\n" +
		"  <TemplateMetadata>\n  </TemplateMetadata>\n" +
		"  <CustomerExtensions>\n  </CustomerExtensions>\n" +
		"  <Mapping>\n" +
		"    <Input format=\"XML\">\n" +
		"      <Parameter name=\"Structure\" value=\"\"/>\n" +
		"      <Parameter name=\"Validate\" value=\"false\"/>\n" +
		"    </Input>\n" +
		"    <Output format=\"XML\">\n" +
		"      <Parameter name=\"Indent\" value=\"4\"/>\n" +
		"      <Parameter name=\"Header\" value=\"\"/>\n" +
		"      <Parameter name=\"Footer\" value=\"\"/>\n" +
		"    </Output>\n" +
		"    <MapStructure>\n" +
		"      <Table>\n" +
		"        <Rules>\n" +
		"          <MapRule output=\"orders\" input=\"@PARENT()\" visible=\"true\" loop=\"False\" unique=\"\" sort=\"\" sortType=\"None\" context=\"\" path=\"orders\"/>\n" +
		"          <MapRule output=\"order\" input=\"@PARENT()\" visible=\"true\" loop=\"True\" unique=\"\" sort=\"\" sortType=\"None\" context=\"\" path=\"orders/order\"/>\n" +
		"          <MapRule output=\"order@id\" input=\"orders/order@id\"/>\n" +
		"          <MapRule output=\"name\" input=\"orders/order/name\"/>\n" +
		"          <MapRule output=\"order\" input=\"@ENDPARENT()\"/>\n" +
		"          <MapRule output=\"orders\" input=\"@ENDPARENT()\"/>\n" +
		"        </Rules>\n" +
		"      </Table>\n" +
		"    </MapStructure>\n" +
		"  </Mapping>\n" +
		"</TransformTemplate>\n";

	/**
	 * Writes orders.xml (ORDERS_XML) and orders.gxp, a project of ORDERS_TEMPLATE that reads it, in dir, with
	 * this output structure file ("" for none); returns the project.
	 */
	public static File ordersProject(File dir, String output) throws IOException {
		// The input file is written first so that its path can be placed inside the project. Only
		// the part of the template from the root element on is used, dropping the XML declaration,
		// because the template is nested inside Project. The &gt; keeps XML>XML legal as element
		// text.
		File in = write(new File(dir, "orders.xml"), ORDERS_XML);
		return write(new File(dir, "orders.gxp"), "<Project>\n<Template>\n"
				+ ORDERS_TEMPLATE.substring(ORDERS_TEMPLATE.indexOf("<TransformTemplate>"))
				+ "<Type>XML&gt;XML</Type>\n<FileSystem></FileSystem>\n</Template>\n"
				+ "<Inputs>\n<TransformationFile>" + in.getPath() + "</TransformationFile>\n<Input>" + in.getPath() + "</Input>\n</Inputs>\n"
				+ "<Output>" + output + "</Output>\n</Project>");
	}

	public static File write(File f, String text) throws IOException {
		Writer w = new FileWriter(f);
		try {
			w.write(text);
		} finally {
			// Closing in finally releases the file even when the write fails.
			w.close();
		}
		return f;
	}

	/** The map rules of a template (or of the template in a project) as output=input lines. */
	public static List<String> rules(String xml) throws Exception {
		Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
		// A project wraps the template as Project/Template/TransformTemplate. For ORDERS_TEMPLATE
		// the result begins "orders=@PARENT()" and includes "name=orders/order/name". A rule with
		// no input attribute gives "output=null".
		if (root.getName().equals("Project")) {
			root = root.getChild("Template").getChild("TransformTemplate");
		}
		List<String> rules = new ArrayList<String>();
		for (Object o : root.getChild("Mapping").getChild("MapStructure").getChild("Table").getChild("Rules").getChildren("MapRule")) {
			Element r = (Element)o;
			rules.add(r.getAttributeValue("output") + "=" + r.getAttributeValue("input"));
		}
		return rules;
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** The template the editor would write now for its mapping pane. */
	public String template() throws Exception {
		// Runs on the event thread through call, because it reads Swing components.
		return call(new Callable<String>() {
			public String call() {
				return editor.getTemplateData(editor.getEditorTabbedPane().getMappingPane(), true).toString();
			}
		});
	}

	/** Starts the editor as main does (no splash, no wizard), with a .gxp or .xch file or none. */
	public Editor start(final String file) throws Exception {
		// The settings and static fields are prepared before the Editor is built, so its
		// constructor sees them. The frame is built, sized to the screen and shown on the event
		// thread.
		config = new EditorConfig();
		OptionsDialog.initFromConfig(config);
		GUIUtils.screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Editor.projectShown = config.getViewProject();
		editor = call(new Callable<Editor>() {
			public Editor call() {
				Editor e = new Editor(config, file);
				e.setSize(GUIUtils.screenSize);
				e.setVisible(true);
				return e;
			}
		});
		return editor;
	}

	/** Closes every window left open, gives back the streams the editor redirects and the options of the settings. */
	public void stop() throws Exception {
		try {
			// Disposing every window also ends any modal dialog a later action is blocked in, so
			// the join below can finish.
			onEdt(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						w.dispose();
					}
				}
			});
			if (pending != null) {
				pending.join(WAIT);
			}
		} finally {
			// Restored in finally, so a failure while closing windows still gives back the streams
			// and the options.
			System.setErr(err);
			System.setOut(out);
			if (config != null) {
				// options a test chose stay behind in OptionsDialog's statics
				OptionsDialog.initFromConfig(config);
			}
		}
	}

	public static void onEdt(Runnable r) throws Exception {
		// invokeAndWait throws when called on the event thread itself, so the runnable is run
		// directly in that case.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeAndWait(r);
		}
	}

	public static <T> T call(final Callable<T> c) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		onEdt(new Runnable() {
			public void run() {
				// Exceptions are caught inside the runnable, so a checked exception from the
				// callable is rethrown unchanged on the caller's thread instead of wrapped in
				// InvocationTargetException.
				try {
					result.set(c.call());
				} catch (Exception e) {
					error.set(e);
				}
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/**
	 * Starts r on the event thread without waiting (it may open a modal dialog); {@link #done()} waits for
	 * its end and rethrows what it threw.
	 */
	public void later(final Runnable r) {
		// Cleared so that a failure left from an earlier action is not reported by the next done.
		failure.set(null);
		final Thread caller = new Thread() {
			public void run() {
				try {
					// Only this helper thread blocks, including for as long as a modal dialog
					// opened by r stays open.
					SwingUtilities.invokeAndWait(r);
				} catch (InvocationTargetException e) {
					// The cause is unwrapped, so done rethrows r's own throwable.
					failure.set(e.getCause());
				} catch (InterruptedException e) {
					failure.set(e);
				}
			}
		};
		// A daemon thread still stuck in a dialog does not keep the JVM alive after the tests end.
		caller.setDaemon(true);
		pending = caller;
		caller.start();
	}

	/** Waits for the action started by {@link #later(Runnable)}. */
	public void done() throws Throwable {
		// later must have run since the last done, otherwise pending is null. On a timeout,
		// pending is kept so stop can join it again after closing the windows.
		pending.join(WAIT);
		if (pending.isAlive()) {
			throw new AssertionError("action did not end; windows open: " + titles());
		}
		pending = null;
		if (failure.get() != null) {
			throw failure.get();
		}
	}

	/** The item of the editor's menu bar at this path, e.g. menu("File", "Export Template", "File System"). */
	public JMenuItem menu(String... path) {
		Container at = editor.getJMenuBar();
		JMenuItem item = null;
		// Each name is searched among the children of the previous item. A JMenu keeps its items
		// in its popup, so they are read through getMenuComponents. If two items share a text, the
		// last one matches.
		for (String name : path) {
			item = null;
			Component[] items = at instanceof JMenu ? ((JMenu)at).getMenuComponents() : at.getComponents();
			for (Component c : items) {
				if (c instanceof JMenuItem && name.equals(((JMenuItem)c).getText())) {
					item = (JMenuItem)c;
				}
			}
			if (item == null) {
				throw new AssertionError("no menu item " + name);
			}
			at = item;
		}
		return item;
	}

	/** Clicks the menu item at this path, without waiting for what it opens. */
	public void click(String... path) {
		final JMenuItem item = menu(path);
		later(new Runnable() {
			public void run() {
				// A click with no hold time.
				item.doClick(0);
			}
		});
	}

	/** The editor's tool bar button of this action. */
	public AbstractButton toolbar(Action a) {
		for (AbstractButton b : findAll(editor.getEditorToolBar(), AbstractButton.class)) {
			// Matches the button by the identity of its action, not by its text.
			if (b.getAction() == a) {
				return b;
			}
		}
		throw new AssertionError("no tool bar button " + a.getValue(Action.NAME));
	}

	/** Presses the editor's tool bar button of this action, without waiting for what it opens. */
	public void press(Action a) {
		final AbstractButton b = toolbar(a);
		later(new Runnable() {
			public void run() {
				b.doClick(0);
			}
		});
	}

	/** Waits for a visible dialog with this title (or title start) and returns it. */
	public Dialog dialog(String title) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					String t = ((Dialog)w).getTitle();
					// A title prefix is enough. waitIdle lets the events already queued for the
					// new dialog run before the caller starts working with its components.
					if (t != null && t.startsWith(title)) {
						waitIdle();
						return (Dialog)w;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog \"" + title + "\"; windows open: " + titles());
	}

	/** The message of the option pane in a dialog shown by JOptionPane. */
	public static String message(Dialog d) {
		// String.valueOf turns a null or non-string message into text.
		return String.valueOf(find(d, JOptionPane.class).getMessage());
	}

	/** Presses the button with this text in the window (on the event thread, without waiting for what it opens). */
	public void press(Container c, final String text) throws Exception {
		final AbstractButton b = button(c, text);
		// invokeLater does not block, so a modal dialog opened by the click does not stall the
		// test. waitIdle still returns, because a modal dialog keeps dispatching events.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick(0);
			}
		});
		waitIdle();
	}

	public static AbstractButton button(Container c, String text) {
		for (AbstractButton b : findAll(c, AbstractButton.class)) {
			// Buttons that are not showing are skipped. The first match in depth-first order wins.
			if (text.equals(b.getText()) && b.isShowing()) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Chooses f in the file chooser of the dialog that is open with this title, and approves. */
	public void choose(String title, final File f) throws Exception {
		final JFileChooser fc = find(dialog(title), JFileChooser.class);
		onEdt(new Runnable() {
			public void run() {
				// Selecting the file and approving it, both on the event thread, closes the
				// chooser the same way its Open button would.
				fc.setSelectedFile(f);
				fc.approveSelection();
			}
		});
	}

	/** The text field of the file panel whose label starts with this text. */
	public static JTextField fileField(Container c, String label) {
		for (FilePanel p
				: findAll(c, FilePanel.class)) {
			if (p.isShowing() && p.getFileLabel().getText().startsWith(label)) {
				return p.getFileField();
			}
		}
		throw new AssertionError("no file panel " + label);
	}

	public static <T extends Component> T find(Container c, Class<T> type) {
		List<T> all = findAll(c, type);
		if (all.isEmpty()) {
			throw new AssertionError("no " + type.getSimpleName() + " in " + c);
		}
		// The first match in depth-first order.
		return all.get(0);
	}

	public static <T extends Component> List<T> findAll(Container c, Class<T> type) {
		List<T> all = new ArrayList<T>();
		collect(c, type, all);
		return all;
	}

	private static <T extends Component> void collect(Container c, Class<T> type, List<T> all) {
		// Depth-first, with each parent listed before its children.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				all.add(type.cast(child));
			}
			if (child instanceof Container) {
				collect((Container)child, type, all);
			}
		}
	}

	/** Waits until the event queue has handled what is in it now. */
	public static void waitIdle() throws Exception {
		// The flag guards against a notify that comes before the wait starts and against spurious
		// wake-ups. After WAIT the method returns without failing.
		final Object done = new Object();
		final boolean[] ran = new boolean[1];
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				synchronized (done) {
					ran[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + WAIT;
			while (!ran[0] && System.currentTimeMillis() < end) {
				done.wait(100);
			}
		}
	}

	/** Waits until no dialog with this title start is showing. */
	public void gone(String title) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			// Returns as soon as no matching dialog shows, and fails only after WAIT.
			boolean open = false;
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing() && ((Dialog)w).getTitle() != null
						&& ((Dialog)w).getTitle().startsWith(title)) {
					open = true;
				}
			}
			if (!open) {
				return;
			}
			TimeUnit.MILLISECONDS.sleep(50);
		}
		throw new AssertionError("dialog \"" + title + "\" still open");
	}

	public static String titles() {
		StringBuilder sb = new StringBuilder();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				// A dialog titled T whose option pane says M is listed as "[T: M]". Any other
				// window is listed by its simple class name, for example "[Editor]".
				sb.append(w instanceof Dialog ? "[" + ((Dialog)w).getTitle() : "[" + w.getClass().getSimpleName());
				if (w instanceof Dialog && !findAll((Dialog)w, JOptionPane.class).isEmpty()) {
					sb.append(": ").append(message((Dialog)w));
				}
				sb.append("]");
			}
		}
		return sb.toString();
	}
}
