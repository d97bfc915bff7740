package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.CutePopupMenu;
import com.pelrivan.goxmltransform.editor.gui.components.UpDownTable;
import com.pelrivan.goxmltransform.editor.gui.mapping.DetailDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.DetailTree;
import com.pelrivan.goxmltransform.editor.gui.mapping.DetailTreePane;
import com.pelrivan.goxmltransform.editor.gui.mapping.Input;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/**
 * Issue SQL Statement dialog with an input detail tree on the side.
 */
public class SqlDialog extends CuteDialog
	implements GUIConsts, Fields {
	/**
	 * The values 0 to 3 double as combo-box indices in SqlStatementDialog, so their order must
	 * match the order of its items; RPC_TYPE has no combo entry there.
	 */
	public final static int SELECT_TYPE = 0;
	public final static int INSERT_TYPE = 1;
	public final static int DELETE_TYPE = 2;
	public final static int UPDATE_TYPE = 3;
	public final static int RPC_TYPE = 4;
	private final static int PREFERRED_WIDTH = 320;
	// Input member of the class
	protected Input input = null;
	// Parent detail dialog, null when opened from the frame
	protected DetailDialog detailDialog = null;

	// GUI components
	protected JSplitPane splitPane = null;
	protected JPanel pLeftPane = null;
	protected DetailTreePane pDetailTree = null;
	protected IwayControlInfoPanel iwayControlInfo = null;
	protected SqlPanel sqlPanel = null;

	Cursor cursorDefault = null;
	JLabel draggedLabel = null;
	Point pPressed = null;
	boolean button1 = true;
	Input inputDragged = null;
	Component dropTarget = null;
	HashSet hsTextComps = null;

	public SqlDialog(String title) {
		super(GUIUtils.getFrame(), title, true/*modal*/);

		initialize();
	}

	public SqlDialog(DetailDialog parent, String title) {
		super(parent, title, true/*modal*/);

		this.detailDialog = parent;
		initialize();
	}

	/** 
	 * Initialize GUI components.
	 */
	private final void initialize() {
		Container contentPane = getContentPane();

		// Create draggedLabel in layeredPane
		JLayeredPane layeredPane = getLayeredPane();
		// The label lives in the drag layer, so it floats above every other component while
		// following the pointer; zero bounds hide it.
		draggedLabel = new JLabel();
		layeredPane.add(
			draggedLabel, JLayeredPane.DRAG_LAYER, 0);

		// Create pLeftPane with BoxLayout in splitPane
		pLeftPane = new JPanel();
		pLeftPane.setLayout(
			new BoxLayout(pLeftPane, BoxLayout.Y_AXIS));

		pDetailTree = new DetailTreePane(PREFERRED_WIDTH);
		pDetailTree.setBorder(GUIUtils.getCompoundBorder("Input"));
		pLeftPane.add(pDetailTree);

		iwayControlInfo = new IwayControlInfoPanel();
		pLeftPane.add(iwayControlInfo);

		// Create splitPane for pLeftPane and sqlPanel
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setDividerSize(8);
		splitPane.setBorder(
			new CompoundBorder(
				new EmptyBorder(3, 3, 3, 3), new EtchedBorder()));
		splitPane.setOneTouchExpandable(true);

		splitPane.setLeftComponent(pLeftPane);
		contentPane.add(splitPane, BorderLayout.CENTER);

		// cursorDefault is used to restore cursor
		cursorDefault = getCursor();

		// Add mouse and motion listeners to pDetailTree's tree
		final DetailTree detailTree = pDetailTree.getDetailTree();
		detailTree.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				int row =
					detailTree.getRowForLocation(e.getX(), e.getY());
				// getRowForLocation gives -1 off any row; inputDragged then stays null, and the
				// drag and release handlers do nothing.
				if (row != -1) {
					inputDragged =
						new Input(detailTree.getPathForRow(row));
					draggedLabel.setText(inputDragged.toString());

					// Other buttons than button 1 show a popup menu on drop
					pPressed = e.getPoint();
					button1 = true;
					if ((e.getModifiers() & MouseEvent.BUTTON1_MASK)
						== 0) {
						// A non-button-1 press selects the row so the dragged row is highlighted.
						detailTree.setSelectionRow(row);
						button1 = false;
					}
				} else {
					inputDragged = null;
				}

				// Reset on every press; mouseReleased iterates it, so a release always finds a
				// fresh set from its own press.
				hsTextComps = new HashSet();
			}

			public void mouseReleased(MouseEvent e) {
				// dropTarget is only set by mouseDragged, so a click without a real drag drops
				// nothing.
				if (inputDragged != null 
						&& dropTarget != null) {
					// Captured as a final string because popup actions run later, after a new
					// press may have replaced inputDragged.
					final String dragged = inputDragged.toString();
					if (dropTarget instanceof TableNameField) {
						final TableNameField field =
							(TableNameField) dropTarget;
						if (!button1) {
							JPopupMenu pop = new CutePopupMenu();
							JMenuItem setValue =
								new JMenuItem("Set Value");
							setValue.addActionListener(
								new ActionListener() {
								public void actionPerformed(
									ActionEvent e) {
field.setText(dragged);
								}
							});
							pop.add(setValue);
							pop.show(e.getComponent(),
								e.getX(), e.getY());
						} else { // Drop to button 1's target
((TableNameField) dropTarget).setText(dragged);
						}
					} else if (dropTarget instanceof UpDownTable) {
						// The table is held in a final local because dropTarget is cleared below,
						// before any popup action runs.
						final UpDownTable table =
							(UpDownTable) dropTarget;
						if (!button1) {
							JPopupMenu pop = new CutePopupMenu();
							JMenuItem setValue =
								new JMenuItem("Set Value");
							setValue.addActionListener(
								new ActionListener() {
								public void actionPerformed(
									ActionEvent e) {
									setValue(
										table,
										dragged);
								}
							});
							pop.add(setValue);
							JMenuItem addRow =
								new JMenuItem("Add Row");
							addRow.addActionListener(
								new ActionListener() {
								public void actionPerformed(
									ActionEvent e) {
									appendValue(
										table,
										dragged);
								}
							});
							pop.add(addRow);
							pop.show(
								e.getComponent(),
								e.getX(),
								e.getY());
						} else { // Drop to button 1's target
							setValue(table, dragged);
						}
					} else { // Drop target is a JViewport
						// mouseDragged keeps a viewport as target only when its view is a visible
						// UpDownTable, so this cast holds; a drop on the empty area of the scroll
						// pane appends a row.
						JViewport viewport = (JViewport) dropTarget;
						final UpDownTable table =
							(UpDownTable) viewport.getView();
						if (!button1) {
							JPopupMenu pop = new CutePopupMenu();
							JMenuItem addRow =
								new JMenuItem("Add Row");
							addRow.addActionListener(
								new ActionListener() {
								public void actionPerformed(
									ActionEvent e) {
									appendValue(
										table,
										dragged);
								}
							});
							pop.add(addRow);
							pop.show(
								e.getComponent(),
								e.getX(),
								e.getY());
						} else { // Drop to button 1's target
							appendValue(table, dragged);
						}
					}
				}

				pPressed = null;
				dropTarget = null;
				SqlDialog.this.setCursor(cursorDefault);
				// Zero bounds hide the drag label.
				draggedLabel.setBounds(0, 0, 0, 0);

				// Restore cursor for modified text components
				Cursor cTextComp = new JTextField().getCursor();
				Iterator i = hsTextComps.iterator();
				while (i.hasNext()) {
					JTextComponent tc = (JTextComponent) i.next();
					if (tc.isEditable()) {
						tc.setCursor(cTextComp);
					} else {
						tc.setCursor(cursorDefault);
					}
				}
			}

			final void setValue(
				UpDownTable table,
				String dragged) {
				// Row and column recorded by setDropCell during the drag.
				int[] cell = table.getDropCell();
				table.setValueAt(dragged, cell[0], cell[1]);
				// Repaint in case the table is not focused
				table.setRowSelectionInterval(cell[0], cell[0]);
			}

			final void appendValue(
				UpDownTable table,
				String dragged) {
				// The row is appended before the column check, so it stays, empty, when no column
				// accepts the value.
				int row = table.appendRow();
				int[] cell = table.getDropCell();
				// A column of -1 arises for drops on the viewport, where no cell was recorded.
				if (cell[1] == -1) {
					cell[1] = table.getFirstDropableColumn();
					if (cell[1] == -1) {
						// No valid column to drop
						return;
					}
				}

				table.setValueAt(dragged, row, cell[1]);
				// Repaint in case the table is not focused
				table.setRowSelectionInterval(row, row);
			}
		}); // End of mouse listener
		detailTree.addMouseMotionListener(
			new MouseMotionAdapter() {

			public void mouseDragged(MouseEvent e) {
				if (inputDragged == null) {
					return;
				}

				// Both axes must stay under 10 pixels to ignore the move, e.g. moving 9 right and
				// 3 down still counts as a click.
				if (pPressed != null
					&& Math.abs(pPressed.x - e.getPoint().x) < 10
					&& Math.abs(pPressed.y - e.getPoint().y) < 10) {
					return;
				}

				// Cleared so the threshold applies only once per drag.
				pPressed = null;

				// getDeepestComponentAt takes coordinates relative to the container passed, so the
				// point is converted from the tree first.
				Point p =
					SwingUtilities.convertPoint(
						e.getComponent(),
						e.getPoint(),
						contentPane);
				dropTarget =
					SwingUtilities.getDeepestComponentAt(
						contentPane,
						p.x,
						p.y);
				JTextComponent textComp = null;
				if (dropTarget != null
					&& dropTarget instanceof JTextComponent) {
					textComp = (JTextComponent) dropTarget;
					// Every text component passed over is remembered so its cursor can be restored
					// on release.
					hsTextComps.add(textComp);
				}
				if (dropTarget != null
					&& (dropTarget instanceof TableNameField
						|| dropTarget instanceof UpDownTable
						|| dropTarget instanceof JViewport)) {
					// TableNameField is a JTextField, so textComp was set above and is not null
					// here.
					if (dropTarget instanceof TableNameField) {
					// Make sure the target component receives
					// keyboard focus
						textComp.requestFocus();
					} else if (dropTarget instanceof UpDownTable) {
						UpDownTable table = (UpDownTable) dropTarget;
						p =
							SwingUtilities.convertPoint(
								contentPane,
								p,
								table);
						int row = table.rowAtPoint(p);
						// Repaint in case the table is not focused
						table.addRowSelectionInterval(row, row);
						// Converted to the model index so a reordered column still maps to the
						// right data.
						int col =
							table.convertColumnIndexToModel(
								table.columnAtPoint(p));
						if (!table.setDropCell(row, col)) {
							// No valid column to drop
							dropTarget = null;
						}
					} else { // Drop target is a JViewport
						JViewport viewport = (JViewport) dropTarget;
						Component view = viewport.getView();
						if (!(view instanceof UpDownTable)
							|| !view.isVisible()) {
							// Viewport is non-table or non-visible
							dropTarget = null;
						}
					}
				} else {
					dropTarget = null;
				}
				// The cursor is set on the text component too, since a component with its own
				// cursor shows that one instead of the window's.
				if (dropTarget == null) {
					SqlDialog.this.setCursor(
						DragSource.DefaultCopyNoDrop);
					draggedLabel.setBounds(0, 0, 0, 0);
					if (textComp != null) {
						textComp.setCursor(
							DragSource.DefaultCopyNoDrop);
					}
				} else {
					SqlDialog.this.setCursor(
						DragSource.DefaultCopyDrop);
					Dimension d =
						draggedLabel.getPreferredSize();
					p =
						SwingUtilities.convertPoint(
							e.getComponent(),
							e.getPoint(),
							layeredPane);
					// Offset 32 right and 20 down from the pointer, in layered-pane coordinates,
					// so the label sits beside the cursor, not under it.
					draggedLabel.setBounds(
						p.x + 32,
						p.y + 20,
						d.width,
						d.height);
					if (textComp != null) {
						textComp.setCursor(DragSource.DefaultCopyDrop);
					}
				}
			}
		}); // End of mouse motion listener
		
		this.addWindowListener(new WindowAdapter() {

			public void windowActivated(WindowEvent e) {
				// Ensure that source tree path is visible
				TreePath tp = input.getSourceTreePath();
				pDetailTree.ensureIndexIsVisible(tp);
			}
		});

		addOKCancelPane();
		addTitlePane();
	}

	/**
	 * Show Issue Sql Statement dialog with an input
	 * detail tree on the side.
	 */
	public void show(Input source, int type) {
		// Order matters: _show sets input, which showSql reads, and the modal show blocks until
		// the dialog closes.
		_show(source, type);
		showSql(type, sqlPanel);
		show();
	}

	/**
	 * Prepare the input detail tree of the dialog.
	 */
	protected void _show(Input source, int type) {
		// Clone input for later reset
		input = (Input) source.clone();
		// Edits go to the clone; the caller's source is left untouched, and getInput returns the
		// clone.
		pDetailTree.init(input);
	}

	/**
	 * Show SQL statement panel.
	 */
	protected void showSql(int type, SqlPanel sqlPanel) {
		Sql sqlSource = input.getIwayQuery();
		// The stored query is passed as both target and source: if it already has the requested
		// type it is reused as is; a null query yields a fresh statement with nothing copied.
		Sql sql = makeSql(type, sqlSource, sqlSource, true);
		iwayControlInfo.showPanel(sql);
		sqlPanel.showPanel(sql);
	}

	/**
	 * Make SQL statement of the given type, reusing
	 * <code>sqlTarget</code> if it already has that type,
	 * and copy common info from <code>sqlSource</code>.
	 */
	protected Sql makeSql(
		int type,
		Sql sqlTarget,
		Sql sqlSource,
		boolean controlInfo) {
		Sql sql = sqlTarget;

		if ((type == SELECT_TYPE)
			&& (sql == null || !(sql instanceof Select))) {
			sql = new Select();
		} else if (
			(type == INSERT_TYPE)
				&& (sql == null || !(sql instanceof Insert))) {
			sql = new Insert();
		} else if (
			(type == DELETE_TYPE)
				&& (sql == null || !(sql instanceof Delete))) {
			sql = new Delete();
		} else if (
			(type == UPDATE_TYPE)
				&& (sql == null || !(sql instanceof Update))) {
			sql = new Update();
		} else if (
			(type == RPC_TYPE)
				&& (sql == null || !(sql instanceof Rpc))) {
			sql = new Rpc();
		}

		// Initialize SQL statement
		// if it does not yet equal the original
		if (sqlSource != null && !sql.equals(sqlSource)) {
			if (controlInfo) { // Control info common to all types
				sql.setTargetAdapter(
					sqlSource.getTargetAdapter());
				sql.setUser(sqlSource.getUser());
				sql.setPassword(sqlSource.getPassword());
				sql.setAgent(sqlSource.getAgent());
			}
			// Table name common to all types
			sql.setTableName(sqlSource.getTableName());
		}

		return sql;
	}

	/**
	 * Get SQL statement input.
	 */
	public Input getInput() {
		return input;
	}

	/**
	 * Save the edited SQL statement to the input when OK was pressed.
	 * @return true if saved successfully.
	 */
	protected boolean okWasPressed() {
		// Save iwayControlInfo to sql
		if (!iwayControlInfo.makeSql(sqlPanel.sql)) {
			return false;
		}
		// Save sqlPanel to sqlPanel.sql
		if (!sqlPanel.makeSql()) {
			return false;
		}

		input.setIwayQuery(sqlPanel.sql);

		return super.okWasPressed();
	}

	// Inline GUI accessors
	public DetailTreePane getDetailTreePane() {
		return pDetailTree;
	}
}
