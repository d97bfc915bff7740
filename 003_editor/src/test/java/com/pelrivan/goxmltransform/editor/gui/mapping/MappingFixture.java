/*
 * Writes a small orders project to disk and starts the editor on it through EditorDriver, keeping
 * the mapping pane and its input and output trees for the tests. The static helpers find
 * components, tree nodes and menu items by the text a user sees, and they fail the test when one
 * is missing. The event helpers send raw mouse events on the event thread and then wait for it to
 * go idle. Menu clicks are queued with later() and not awaited, since a chosen item may open a
 * dialog that the tests then wait for through the driver. open must run before any member that
 * uses mp, source or target.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import static org.junit.Assert.fail;

import com.pelrivan.goxmltransform.editor.EditorDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A project made for the mapping tests (orders.xml as input, XML output), opened in the editor, and the
 * mouse work a user does on its trees: dragging, right clicks and popup menus.
 */
class MappingFixture {

	/**
	 * One order with the attributes id and UID and the children Item and Qty; tests rely on these
	 * names, e.g. a mapped Order has the children [id, UID, Item, Qty].
	 */
	static final String ORDERS = "<Orders><Order id=\"1\" UID=\"uid-country\"><Item>pen</Item><Qty>2</Qty></Order></Orders>";

	/**
	 * Owned by the fixture; each test stops it in its tearDown.
	 */
	final EditorDriver d = new EditorDriver();
	/**
	 * input, mp, source and target are null until open sets them.
	 */
	File input;
	MappingPane mp;
	SourceTree source;
	TargetTree target;

	/** Writes orders.xml and a project reading it, with the map structure given (may be empty), and opens it. */
	MappingFixture open(File dir, String rules) throws Exception {
		// With no extra elements, the project file ends right after its Output element.
		return open(dir, rules, "");
	}

	/** The same, with more elements for the project file (after its Output). */
	MappingFixture open(File dir, String rules, String project) throws Exception {
		// orders.xml is written before the project that names it, so the input exists when the
		// editor starts.
		input = new File(dir, "orders.xml");
		write(input, ORDERS);
		File gxp = new File(dir, "orders.gxp");
		// The rules are put into MapStructure as given, so they must be well-formed XML or empty;
		// the extra project elements go in just before </Project>.
		write(gxp, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Project>\n<Template>\n<TransformTemplate>\n"
			+ "<TemplateMetadata/><CustomerExtensions/>\n<Mapping>\n"
			+ "<Input format=\"XML\"><Parameter name=\"Validate\" value=\"false\"/></Input>\n"
			+ "<Output format=\"XML\"><Parameter name=\"Indent\" value=\"2\"/></Output>\n"
			+ "<MapStructure>" + rules + "</MapStructure>\n</Mapping>\n</TransformTemplate>\n"
			+ "<Type>XML&gt;XML</Type><FileSystem></FileSystem>\n</Template>\n"
			+ "<Inputs><Input>" + input.getPath() + "</Input></Inputs>\n<Output></Output>\n" + project + "</Project>\n");
		// Once start returns, the mapping pane is read from the editor's tabbed pane and both
		// trees are taken from it.
		d.start(gxp.getPath());
		mp = d.editor.getEditorTabbedPane().getMappingPane();
		source = mp.getSourcePane().getTree();
		target = mp.getTargetPane().getTree();
		return this;
	}

	static void write(File f, String text) throws Exception {
		// The writer is closed in finally, so the file is flushed and released even when write
		// throws.
		FileWriter w = new FileWriter(f);
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}

	/** Right clicks the output item and chooses the popup menu item (more texts go through sub-menus). */
	void onTarget(DefaultMutableTreeNode n, String... texts) throws Throwable {
		// at() expands the node's parents and points at its row; the texts are followed through
		// sub-menus by choose().
		choose(rightClick(target, at(target, n)), texts);
	}

	/** Right clicks the value of the output item in the table beside the tree and chooses the popup menu item. */
	void onValue(DefaultMutableTreeNode n, String text) throws Throwable {
		final TargetTable table = mp.getTargetPane().getTable();
		// The node's tree row is used as the table row, so the node must be visible; getRowForPath
		// gives -1 when a parent is collapsed.
		final int row = target.getRowForPath(new TreePath(n.getPath()));
		// mrColumn is a model index; convertColumnIndexToView gives its place on screen in case
		// the columns were moved.
		Rectangle r = table.getCellRect(row, table.convertColumnIndexToView(((TargetTreeModel) target.getModel()).mrColumn), true);
		choose(rightClick(table, new Point(r.x + r.width / 2, r.y + r.height / 2)), text);
	}

	/** Clicks the item of the editor's menu with this title, as a user does (an item of a disabled menu can't be reached). */
	void menu(String title, String text) {
		javax.swing.JMenuBar bar = d.editor.getJMenuBar();
		javax.swing.JMenu menu = null;
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (bar.getMenu(i).getText().equals(title)) {
				menu = bar.getMenu(i);
			}
		}
		final JMenuItem item = item(menu, text);
		// Both the item and its menu must be enabled, because a user can't reach an item of a
		// disabled menu.
		if (!item.isEnabled() || !menu.isEnabled()) {
			fail(text + " is disabled");
		}
		// Queued with later() and not awaited, since the item may open a dialog that the caller
		// then waits for.
		d.later(new Runnable() {
			public void run() {
				item.doClick(0);
			}
		});
	}

	/** Selects the tab with this title in the tabbed pane of the window that has it. */
	static void tab(Container c, final String title) throws Exception {
		// Searches every tabbed pane under c, nested ones too, and takes the first that has the
		// title.
		for (final javax.swing.JTabbedPane tabs : EditorDriver.findAll(c, javax.swing.JTabbedPane.class)) {
			if (tabs.indexOfTab(title) >= 0) {
				EditorDriver.onEdt(new Runnable() {
					public void run() {
						tabs.setSelectedIndex(tabs.indexOfTab(title));
					}
				});
				// Waiting for idle lets the tab's contents become showing, which field() needs
				// before it can find them.
				EditorDriver.waitIdle();
				return;
			}
		}
		fail("no tab " + title);
	}

	/** Presses the first enabled tool bar button of the action with this name (it shows only its icon). */
	static void press(Container c, String action) throws Exception {
		// Buttons are matched by their action's NAME because they show only an icon; hidden or
		// disabled ones are skipped, so the first usable button gets the click.
		for (final javax.swing.AbstractButton b : EditorDriver.findAll(c, javax.swing.AbstractButton.class)) {
			if (b.getAction() != null && action.equals(b.getAction().getValue(javax.swing.Action.NAME)) && b.isShowing()
					&& b.isEnabled()) {
				EditorDriver.onEdt(new Runnable() {
					public void run() {
						b.doClick(0);
					}
				});
				return;
			}
		}
		fail("no button " + action);
	}

	/** Types the text into the cell as its editor does. */
	static void cell(final JTable table, final int row, final int column, final String text) throws Exception {
		// The edit is started, its text field filled and the edit stopped, so the value is
		// committed to the table model. The editor is expected to be a JTextField.
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				table.editCellAt(row, column);
				((JTextField) table.getEditorComponent()).setText(text);
				table.getCellEditor().stopCellEditing();
			}
		});
	}

	/** The showing field that the label with this text is for. */
	static <T extends Component> T field(Container c, String label, Class<T> type) {
		// Needs an exact text such as "Name: ", a showing label and a labelFor of the requested
		// type, so a label with the same text on a hidden tab is passed over.
		for (JLabel l : EditorDriver.findAll(c, JLabel.class)) {
			if (label.equals(l.getText()) && l.isShowing() && type.isInstance(l.getLabelFor())) {
				return type.cast(l.getLabelFor());
			}
		}
		fail("no field " + label);
		// fail throws an AssertionError, so this return is only reached by the compiler's
		// analysis.
		return null;
	}

	/** Selects the input item (names from the top of the input tree) in a tree showing the input tree. */
	static void select(final JTree tree, final String... names) throws Exception {
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				// Selecting and scrolling to the path leaves the item chosen and visible, as a
				// click would.
				TreePath path = new TreePath(node(tree, names).getPath());
				tree.setSelectionPath(path);
				tree.scrollPathToVisible(path);
			}
		});
	}

	/** Types the name into the output item being edited and ends the edit as Enter does. */
	void type(final String name) throws Exception {
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				// Fails when no edit is running, because the text field found below would then
				// belong to no edit.
				if (!target.isEditing()) {
					fail("no output item is being edited");
				}
				// The first JTextField under the tree is taken to be the editor's field.
				EditorDriver.find(target, JTextField.class).setText(name);
				// stopEditing commits the typed name, as Enter does.
				target.stopEditing();
			}
		});
	}

	/** The template the editor writes now. */
	String template() throws Exception {
		// Built on the event thread; call hands its result back to the test thread.
		return EditorDriver.call(new Callable<String>() {
			public String call() {
				return d.editor.getTemplateData(mp, true).toString();
			}
		});
	}

	DefaultMutableTreeNode targetRoot() {
		return (DefaultMutableTreeNode) target.getModel().getRoot();
	}

	/** The node reached from the root by these child names (its own name first for the source tree's top). */
	static DefaultMutableTreeNode node(JTree tree, String... names) {
		// E.g. node(target, "Order", "id") goes from the root to Order and then to its child id.
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (String name : names) {
			DefaultMutableTreeNode found = null;
			for (int i = 0; i < n.getChildCount() && found == null; i++) {
				DefaultMutableTreeNode c = (DefaultMutableTreeNode) n.getChildAt(i);
				// A child matches by its toString or, when its user object is SourceData, by
				// getData(); the first matching sibling wins.
				if (name.equals(c.toString()) || c.getUserObject() instanceof SourceData
						&& name.equals(((SourceData) c.getUserObject()).getData())) {
					found = c;
				}
			}
			if (found == null) {
				// fail throws, so the walk never goes on from a null node.
				fail("no " + name + " under " + n);
			}
			n = found;
		}
		return n;
	}

	static MapRule rule(DefaultMutableTreeNode n) {
		return (MapRule) n.getUserObject();
	}

	/** The middle of the row of the node, in the tree's coordinates. */
	static Point at(JTree tree, DefaultMutableTreeNode n) {
		// makeVisible expands the parents first, because getPathBounds gives null for a path that
		// isn't shown.
		TreePath path = new TreePath(n.getPath());
		tree.makeVisible(path);
		Rectangle r = tree.getPathBounds(path);
		// x is at most 20 pixels into the row: a row at x 40 that is 100 wide gives x 60, and one
		// that is 30 wide gives x 55.
		return new Point(r.x + Math.min(r.width / 2, 20), r.y + r.height / 2);
	}

	/** Presses the first button on p in from, drags it to q in to and releases it there (on the event thread). */
	static void drag(final Component from, final Point p, final Component to, final Point q) throws Exception {
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				// The drag and the release both go to from, with q converted into from's
				// coordinates, because Swing keeps sending a drag's mouse events to the component
				// where the press began.
				Point r = SwingUtilities.convertPoint(to, q, from);
				long now = System.currentTimeMillis();
				int button = InputEvent.BUTTON1_MASK;
				// Timestamps one millisecond apart keep the press, drag and release in order; the
				// drag has a click count of 0.
				from.dispatchEvent(new MouseEvent(from, MouseEvent.MOUSE_PRESSED, now, button, p.x, p.y, 1, false, MouseEvent.BUTTON1));
				from.dispatchEvent(new MouseEvent(from, MouseEvent.MOUSE_DRAGGED, now + 1, button, r.x, r.y, 0, false, MouseEvent.BUTTON1));
				from.dispatchEvent(new MouseEvent(from, MouseEvent.MOUSE_RELEASED, now + 2, button, r.x, r.y, 1, false, MouseEvent.BUTTON1));
			}
		});
		// Waits until the drop's queued work has run before the test reads the trees.
		EditorDriver.waitIdle();
	}

	/** Right clicks c at p (the press is the popup trigger, as on X11) and returns the popup menu shown. */
	static JPopupMenu rightClick(final JComponent c, final Point p) throws Exception {
		EditorDriver.onEdt(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				int button = InputEvent.BUTTON3_MASK;
				// Only the press is flagged as popup trigger, so a component that shows its menu
				// on the release's trigger would show none here.
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, button, p.x, p.y, 1, true, MouseEvent.BUTTON3));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now + 1, button, p.x, p.y, 1, false, MouseEvent.BUTTON3));
			}
		});
		// After idle, every window is searched because the popup may sit in a window of its own;
		// the one invoked by c is returned.
		EditorDriver.waitIdle();
		for (Window w : Window.getWindows()) {
			for (JPopupMenu m : EditorDriver.findAll(w, JPopupMenu.class)) {
				if (m.isShowing() && m.getInvoker() == c) {
					return m;
				}
			}
		}
		fail("no popup menu shown");
		return null;
	}

	/**
	 * The item of the menu (or of its sub-menus) with this text (or text start, ending in *); more texts go down
	 * through sub-menus.
	 */
	static JMenuItem item(MenuElement menu, String... texts) {
		// Each text is searched under the previous match, so ("A", "B") finds A and then B inside
		// A.
		JMenuItem found = null;
		for (String text : texts) {
			found = find(menu, text);
			if (found == null) {
				fail("no menu item " + text);
			}
			menu = found;
		}
		return found;
	}

	private static JMenuItem find(MenuElement menu, String text) {
		for (MenuElement e : menu.getSubElements()) {
			String t = e instanceof JMenuItem ? ((JMenuItem) e).getText() : null;
			// A trailing * makes the text a prefix: "Undo*" matches any item whose text starts
			// with "Undo".
			if (t != null && (text.equals(t) || text.endsWith("*") && t.startsWith(text.substring(0, text.length() - 1)))) {
				return (JMenuItem) e;
			}
			// The search is depth first: a sub-element's own items are searched before the next
			// sibling, so the first match in that order wins.
			JMenuItem found = find(e, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Chooses the item of the shown popup menu with this text, as a click does (it closes the menu). */
	void choose(final JPopupMenu menu, String... texts) throws Exception {
		final JMenuItem item = item(menu, texts);
		// The last text names the item in a failure message.
		String text = texts[texts.length - 1];
		// the item and every menu on the way to it must be enabled for a user to reach it
		for (Component c = item; c != null; c = c instanceof JPopupMenu ? ((JPopupMenu) c).getInvoker() : c.getParent()) {
			if (!c.isEnabled()) {
				fail(text + " is disabled");
			}
			if (c == menu) {
				break;
			}
		}
		d.later(new Runnable() {
			public void run() {
				// The menu is hidden before the click, so it is gone when the item's action runs,
				// as after a user's click.
				menu.setVisible(false);
				item.doClick(0);
			}
		});
	}

}
