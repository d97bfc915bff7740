/*
 * Drives the editable output side of a mapping as a Swing tree whose nodes each carry a MapRule.
 * Mouse and key handlers let users drag subtrees to a checked drop point, edit names, open a
 * properties dialog and delete nodes; every change goes through the TargetTreeModel and, when the
 * frame has one, is recorded on its UndoRedoStack. Tree selection is mirrored onto the owning
 * pane's table through the pane's treeSelected/tableSelected flags, which resetSelection clears
 * later on the event thread. The rules are written to a StringBuffer as @PARENT/@ENDPARENT nested
 * text and read back from a JDOM template, and loadData builds a fresh model from whichever output
 * type TargetConfigurationDialog reports.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.AbstractTreeTableModel;
import com.pelrivan.goxmltransform.editor.gui.components.CutePopupMenu;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTree;
import com.pelrivan.goxmltransform.editor.gui.components.DraggedTree;
import com.pelrivan.goxmltransform.editor.gui.components.TreeTableModelAdapter;
import com.pelrivan.goxmltransform.editor.gui.undoredo.PropertiesChanged;
import com.pelrivan.goxmltransform.editor.gui.undoredo.SubtreeInserted;
import com.pelrivan.goxmltransform.editor.gui.undoredo.SubtreeMoved;
import com.pelrivan.goxmltransform.editor.gui.undoredo.SubtreeRemoved;
import com.pelrivan.goxmltransform.editor.gui.undoredo.UndoRedoStack;
import com.pelrivan.goxmltransform.editor.util.CSVUtils;
import com.pelrivan.goxmltransform.editor.util.DBUtils;
import com.pelrivan.goxmltransform.editor.util.EditorException;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;
import com.pelrivan.goxmltransform.editor.util.NanoDOMUtils;
import com.pelrivan.goxmltransform.editor.util.XMLUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Most behaviour branches on the output type string returned by
 * TargetConfigurationDialog.getDataType(). JDBC, SQL, HTML and CDF are treated as table-style
 * outputs with a fixed root and one PARENT node per table.
 */
public class TargetTree extends CuteTree
{
	/**
	 * Compile-time switch for debug(); while false, none of the trace strings reach standard
	 * output.
	 */
	private static final boolean DEBUG = false;

	private void debug(String aValue)
	{
		if (DEBUG) {
			System.out.println(aValue);
		}
	}

	/**
	 * Owning pane; its table shows one row per visible tree row, and its two selection flags tell
	 * the listeners below which side started a selection change.
	 */
	TargetPane pane = null;
	/**
	 * Kept in a field so expandAll can detach it during bulk expansion and attach it again
	 * afterwards.
	 */
	public TreeExpansionListener treeExpansionListener = null;

	/**
	 * tpDragged is the node pressed as a drag candidate, or null when nothing may be dragged;
	 * tpTargetted is the current accepted drop point, and null there means the drop is rejected.
	 */
	TreePath tpDragged = null,tpTargetted = null;

	//dragging
	boolean mouseDragging = false, shiftIsPressed = false;
	/**
	 * Cursor of the frame or wizard as it was at construction, put back on every mouse release.
	 */
	Cursor cursorDefault = null;
	/**
	 * Floating preview of the dragged subtree; it is never hidden, only shrunk to zero bounds.
	 */
	DraggedTree draggedTree = null;
	/**
	 * Label in the drag layer, sized to the preview only when a drop is rejected under one
	 * specific table state with Shift held.
	 */
	JLabel labelState = null;
	/**
	 * Point of the press; a drag starts only once the pointer leaves a 10 pixel box around it, and
	 * the field is cleared when that happens.
	 */
	Point pPressed = null;
	/**
	 * Last drag event, replayed by the key listener with the Shift bit toggled so the drop point
	 * is recomputed without moving the mouse.
	 */
	MouseEvent eDragging = null;
	/**
	 * False when the press used a button other than button 1; such a drop opens a menu asking
	 * where to place the subtree instead of moving it at once.
	 */
	boolean button1 = true;
	/**
	 * Chosen per drag event: true puts the dragged node beside the target under the target's
	 * parent, false makes it a child of the target.
	 */
	boolean asSibling = false;
	/**
	 * True only while scrollPathToVisible runs, telling getPathBounds to report a width of 10.
	 */
	private boolean toCheatJVM = false;
	/**
	 * Set by getMappingRules and getDefaultTargetRoot; read by getMapRules to choose where
	 * multiple-table wrappers go and by the template reader to let the first parent rule replace
	 * the top node.
	 */
	private boolean addMultipleTableElements;
	private boolean addTargetRoot;
	/**
	 * True until the first parent rule of a template has replaced the top-level node's rule.
	 */
	private boolean updateParent;

	/**
	 * Window whose cursor changes during a drag and whose content and layered panes hold the
	 * pointer hit test and the previews.
	 */
	Component cursorHolder = null;
	Component contentPane = null;
	JLayeredPane layeredPane = null;

	/**
	 * Editable tree inside the main frame, with no wizard and no second pane.
	 */
	public TargetTree(TargetPane p,TargetTreeModel model)
	{
		this(p,model,null);
	}

	public TargetTree(final TargetPane p,TargetTreeModel model,final WizardDialog wizard)
	{
		this(p,model,wizard,null);
	}

	/**
	 * A non-null another makes the tree read-only: no cell editing, no drags, no double-click
	 * actions; the popup menu still opens and receives another. A null wizard binds cursor and
	 * layers to the main frame and allows the properties dialog.
	 */
	public TargetTree(final TargetPane p,TargetTreeModel model,final WizardDialog wizard,final TargetPane another)
	{
		super(0);
		setModel(model);
		pane = p;
		setEditable(another == null);
		// Interrupting an edit, for example by changing the selection, commits the typed value
		// rather than discarding it.
		setInvokesStopCellEditing(true);
		if (another == null) {
			// Double clicks are handled in mouseReleased, either to edit the name or to open the
			// properties dialog.
			toggleClickCount = 3; //disables the toggle on double click
		}
		if (wizard == null) {
			JFrame frame = (JFrame)GUIUtils.getFrame();
			cursorHolder = frame;
			contentPane = frame.getContentPane();
			layeredPane = frame.getLayeredPane();
		} else {
			cursorHolder = wizard;
			contentPane = wizard.getContentPane();
			layeredPane = wizard.getLayeredPane();
		}
		// Taken before any drag changes the cursor, so mouseReleased can restore it.
		cursorDefault = cursorHolder.getCursor();
		draggedTree = new DraggedTree();
		// Both previews start with no size; the drag handler shows them by giving them bounds near
		// the pointer.
		layeredPane.add(draggedTree,JLayeredPane.MODAL_LAYER, 0);
        labelState = new JLabel("hbf");
        layeredPane.add(labelState,JLayeredPane.DRAG_LAYER, 1);

		addMouseListener(new MouseAdapter()
		{
			// Chooses the drag candidate. Presses during a drag are ignored, and multi-clicks
			// cancel the candidate. Only an editable tree records one, and the root and any rule
			// with fixed value 1 are never candidates.
			public void mousePressed(MouseEvent e)
			{
				if (mouseDragging)
				{
					return;
				}
				if (e.getClickCount()>1)
				{
					tpDragged = null;
				}
				else if (another == null)
				{
					tpDragged = getPathForLocation(e.getX(), e.getY());
					if (tpDragged != null) {
						button1 = true;
						// A press with another button still starts a drag, but the node is
						// selected here explicitly and the drop then asks for placement through a
						// menu.
						if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
							setSelectionPath(tpDragged); //force selection change
							button1 = false;
						}
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)tpDragged.getLastPathComponent();
						if (node.isRoot() || ((MapRule)node.getUserObject()).getFixed() == 1) {
							tpDragged = null;
						} else {
							pPressed = e.getPoint();
							// The preview gets a deep copy, because adding the model's own nodes
							// to another tree would detach them from the model.
							draggedTree.setRoot(duplicate(node));
						}
					}
				}
				// On platforms that report the popup trigger on press, the release logic is run
				// now so the context menu appears.
				if (e.isPopupTrigger()) {
					mouseReleased(e);
				}
			}

//Dragging
			public void mouseReleased(MouseEvent e)
			{
				// Every release, drag or not, restores the cursor and collapses both previews to
				// zero bounds.
				cursorHolder.setCursor(cursorDefault);
				labelState.setBounds(0,0,0,0);
				draggedTree.setBounds(0,0,0,0);

				if (mouseDragging)
				{
					pPressed = null;
					eDragging = null;
					if(tpTargetted != null) {
						// Button 1 drops move immediately. Other buttons show a two-item menu: the
						// first item sets shiftIsPressed (above the target, or first child), the
						// second clears it (below the target, or last child).
						if (!button1) {
							JPopupMenu pop = new CutePopupMenu();
							JMenuItem addTree = new JMenuItem(asSibling?"Place Above" : "Add as First Child");
							addTree.addActionListener(
								new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										shiftIsPressed = true;
										moveTree();
									}
								}
							);
							pop.add(addTree);
							JMenuItem addNode = new JMenuItem(asSibling?"Place Below" : "Add as Last Child");
							addNode.addActionListener(
								new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										shiftIsPressed = false;
										moveTree();
									}
								}
							);
							pop.add(addNode);
							pop.show(e.getComponent(),e.getX(),e.getY());
						} else {
							moveTree();
						}
					} else {
						// A release over no accepted target drops the candidate, so the model is
						// not changed.
						tpDragged = null;
					}
					mouseDragging = false;
					return;
				}

				// Without a drag, a release over empty space does nothing; otherwise it opens the
				// popup menu or handles a double click.
				TreePath selPath = getPathForLocation(e.getX(), e.getY());
				if (selPath == null) {
					return;
				}

				if (e.isPopupTrigger())
				{
					setSelectionPath(selPath); //force selection change
					TargetPopupMenu popup = new TargetPopupMenu(TargetTree.this,wizard,another);
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
				else if (another == null && e.getClickCount() == 2)
				{
					// The hit box becomes a square of row height at the left of the node, roughly
					// its icon. For bounds x=40, y=60, w=120, h=18 it covers x 40 to 58; a double
					// click there opens properties, anywhere else starts name editing.
					Rectangle r = getPathBounds(selPath);
					r.setBounds(r.x,r.y,r.height,r.height);

					int row = getRowForLocation(e.getX(), e.getY());
					if (!r.contains(e.getPoint())) {
						if (rowEditable(row)) {
							startEditingAtPath(selPath);
						}
					} else {
						// The properties dialog is offered only outside the wizard and only for
						// rows that propertiesExist accepts.
						if (wizard == null && propertiesExist(row)) {
							iconDoubleClicking();
						}
					}
				}
			}

			// Moves the dragged subtree to the drop point that the last drag event stored. It
			// removes and reinserts through the model, selects and expands the moved subtree, and
			// records a SubtreeMoved with both the old and the new parent and index for undo.
			final void moveTree()
			{
				//move into place
				DefaultMutableTreeNode nodeD = (DefaultMutableTreeNode)tpDragged.getLastPathComponent();
				DefaultMutableTreeNode parentD = (DefaultMutableTreeNode)nodeD.getParent();
				int indexD = parentD.getIndex(nodeD);

				TargetTreeModel model = (TargetTreeModel)getModel();

				DefaultMutableTreeNode nodeT = (DefaultMutableTreeNode)tpTargetted.getLastPathComponent();
				// As a child, Shift means first position (0) and no Shift means last position (the
				// current child count).
				int index = shiftIsPressed?0:nodeT.getChildCount();
				// As a sibling, the index is taken from the target's position: a target at index 2
				// gives 3 (below) or 2 with Shift (above), and the new parent becomes the target's
				// parent.
				if (asSibling) {
					DefaultMutableTreeNode parent =
						(DefaultMutableTreeNode)nodeT.getParent();
					index = parent.getIndex(nodeT)+1;
					if (shiftIsPressed) {
						index--;
					}
					// A dragged node ahead of the target under the same parent shifts it down once removed.
					if (parent == parentD && indexD < index) {
						// For example, dragged at 1, target at 3, placed below: 4 becomes 3, which
						// after removal is right under the target, now at 2.
						index--;
					}
					nodeT = parent;
				}

				// Leaving the old parent makes the model receive the element's output with a null
				// new value, the same notice removeNode sends; moving within one parent skips it.
				if (!parentD.equals(nodeT)) {
					MapRule mr = (MapRule)nodeD.getUserObject();
					if (mr.getType() == Data.ELEMENT) {
						model.outputValueChanged(nodeD,null,mr.getOutput());
					}
				}
				model.removeNodeFromParent(nodeD);
				// The index was computed before the dragged node was taken out, so it can be one
				// past the end when dropped as last child onto its own parent; e.g. four children
				// give 4, but only 3 remain, so it is clamped to the end.
				if (index > nodeT.getChildCount()) {
					index = nodeT.getChildCount();
				}
				model.insertNodeInto(nodeD,nodeT,index);
				TreePath childPath = new TreePath(nodeD.getPath());
				// The whole moved subtree is expanded and selected, and the pane flags are reset
				// after the selection events queue.
				expandAll(childPath);
				setSelectionPath(childPath);
				scrollPathToVisible(childPath);
				resetSelection();
				tpDragged = null;
				UndoRedoStack stack =
					((Editor)GUIUtils.getFrame()).stack;
				if (stack != null) {
					// The recorded index is the final one after any clamping, so undo can find the
					// node where it actually ended up.
					stack.addStuff(new SubtreeMoved(TargetTree.this,nodeD,parentD,indexD,nodeT,index));
				}
			}
		});

		addKeyListener(new KeyAdapter()
		{
			// Pressing Shift mid-drag replays the stored drag event with the Shift bit set, so
			// mouseDragged flips placement to first/above. It depends on eDragging, which is set
			// whenever mouseDragging is true.
			public void keyPressed(KeyEvent e)
			{
				if (e.isShiftDown() && mouseDragging && !shiftIsPressed) {
					dispatchEvent(new MouseEvent(eDragging.getComponent(),
					  eDragging.getID(),
					  eDragging.getWhen(),
					  eDragging.getModifiers()|InputEvent.SHIFT_MASK,
					  eDragging.getX(),eDragging.getY(),
					  eDragging.getClickCount(),
					  eDragging.isPopupTrigger()
					));
				}
			}

			public void keyReleased(KeyEvent e)
			{
				// Releasing Shift mid-drag replays the event without the bit. Otherwise Delete
				// removes the selection after confirmation, but only for nodes canDelete allows.
				if (!e.isShiftDown() && mouseDragging && shiftIsPressed) {
					dispatchEvent(new MouseEvent(eDragging.getComponent(),
					  eDragging.getID(),
					  eDragging.getWhen(),
					  eDragging.getModifiers()& ~InputEvent.SHIFT_MASK,
					  eDragging.getX(),eDragging.getY(),
					  eDragging.getClickCount(),
					  eDragging.isPopupTrigger()
					));
				} else if (e.getKeyCode() == KeyEvent.VK_DELETE)
				{
					TreePath selPath = getSelectionPath();
					if (selPath == null) {
						return;
					}
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
					if (canDelete(node)) {
						removeSelectedNode();
					}
				}
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			// Runs on every drag event once a candidate exists. It decides whether the node under
			// the pointer accepts the drop and whether the drop goes beside it or inside it, then
			// moves the preview and sets the cursor.
			public void mouseDragged(MouseEvent e) {
				if (tpDragged == null) {
					return;
				}

				// For example, a press at (100,50) ignores a drag to (105,58) but starts dragging
				// at (110,50). Once pPressed is null the threshold no longer applies.
				if (pPressed != null && Math.abs(pPressed.x - e.getPoint().x) < 10 && Math.abs(pPressed.y - e.getPoint().y) < 10) {
					return;
				}
				pPressed = null;
				mouseDragging = true;
				eDragging = e; //need it when key is pressed after mouse has dropped

				shiftIsPressed = e.isShiftDown();
				// Shift is sampled on every event, so holding it at any moment decides the
				// placement.
				tpTargetted = getPathForLocation(e.getX(), e.getY());

				if (tpTargetted != null) {
					setSelectionPath(tpTargetted);
					Point p = SwingUtilities.convertPoint(TargetTree.this,e.getPoint(),contentPane);
					Component component = SwingUtilities.getDeepestComponentAt(contentPane, p.x, p.y);

					DefaultMutableTreeNode nodeT = (DefaultMutableTreeNode)tpTargetted.getLastPathComponent();
					MapRule mrT = (MapRule)nodeT.getUserObject();

					// Rejects the drop when some other component covers the pointer, when the
					// target is the dragged node or lies inside it, and when the target's rule has
					// a non-zero fixed value.
					if (component == null || !component.equals(TargetTree.this)) {
						tpTargetted = null;
					} else if (tpTargetted.equals(tpDragged) || tpDragged.isDescendant(tpTargetted))  {
						tpTargetted = null;
					}
					else if (mrT.getFixed() != 0) {
						tpTargetted = null;
					} else {
						asSibling = false;
						DefaultMutableTreeNode nodeD = (DefaultMutableTreeNode)tpDragged.getLastPathComponent();
						MapRule mrD = (MapRule)nodeD.getUserObject();

						// Attributes accept only attributes, placed beside them. Comments,
						// contents and elements accept each other as siblings, and elements also
						// accept attributes as children. Any other pairing is refused, and targets
						// of other types keep child placement for any node.
						if (mrT.getType() == Data.ATTRIBUTE) {
							if (mrD.getType() == Data.ATTRIBUTE) {
								asSibling = true;
							} else {
								tpTargetted = null;
							}
						} else if (mrT.getType() == Data.COMMENT || mrT.getType() == Data.CONTENT || mrT.getType() == Data.ELEMENT) {
							if (mrD.getType() == Data.COMMENT || mrD.getType() == Data.CONTENT || mrD.getType() == Data.ELEMENT) {
								asSibling = true;
							} else if (mrT.getType() == Data.ELEMENT && mrD.getType() == Data.ATTRIBUTE) {
								// an attribute may be dropped onto an element
							} else {
								tpTargetted = null;
							}
						}

						// Table-style outputs narrow this further: the root accepts only PARENT
						// nodes, always as last child since Shift is cleared, and every other
						// target accepts only ELEMENT nodes.
						String outputType = TargetConfigurationDialog.getDataType();
						if (outputType.equals("JDBC") ||
							outputType.equals("SQL") ||
							outputType.equals("HTML") ||
							outputType.equals("CDF")) {
							if (nodeT.isRoot()) {
								if (mrD.getType() == Data.PARENT) {
									shiftIsPressed = false;
								} else {
									tpTargetted = null;
								}
							} else if (mrD.getType() != Data.ELEMENT) {
								tpTargetted = null;
							}
						}
					}
				}

				// The preview is placed 24 pixels right and 20 pixels below the pointer, in
				// layered pane coordinates.
				Dimension d = draggedTree.getPreferredSize();
				Point p = SwingUtilities.convertPoint(TargetTree.this,e.getPoint(),layeredPane);
				if (tpTargetted == null) {
					cursorHolder.setCursor(DragSource.DefaultMoveNoDrop);
					draggedTree.setBounds(0,0,0,0);
					if (pane.getTable().state == 6 && shiftIsPressed) {
						labelState.setBounds(p.x+24,p.y+20,d.width,d.height);
					} else {
						labelState.setBounds(0,0,0,0);
					}
				} else {
					cursorHolder.setCursor(DragSource.DefaultMoveDrop);
					// The preferred size is read again after showChildren, so the bounds fit the
					// preview as now shown.
					draggedTree.showChildren(true);
					d = draggedTree.getPreferredSize();
					draggedTree.setBounds(p.x+24,p.y+20,d.width,d.height);
					labelState.setBounds(0,0,0,0);
				}
			}
		});

		//selection
		addTreeSelectionListener(new TreeSelectionListener() {
			// Scrolls to the new lead row and, unless the pane says the table started this change,
			// selects the same row in the table later on the event thread. A null path gives row
			// -1 and clears the table selection.
			public void valueChanged(TreeSelectionEvent e) {
				final TreePath tp = e.getNewLeadSelectionPath();
				if (tp != null) {
					scrollPathToVisible(tp);
				}
				final int row = getRowForPath(tp);

				// A change started by the table is not mirrored back; both flags are cleared so
				// the next tree-driven change mirrors again.
				if (pane.tableSelected) {
					pane.treeSelected = false;
					pane.tableSelected = false;
				} else {
					pane.treeSelected = true;
					SwingUtilities.invokeLater(new Runnable() {
					  public void run() {
						TargetTable table = pane.getTable();
						try {
							if (row == -1) {
								table.clearSelection();
							} else {
								table.setRowSelectionInterval(row,row);
							}
						} catch (IllegalArgumentException ex) {}
					  }
					});
				}
			}
		  }
		);

		// Expanding or collapsing shifts row numbers, so the selected row is pushed into the table
		// again afterwards.
		addTreeExpansionListener(treeExpansionListener = new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent e) {
				triggerSelectionAgain(e);
			}

			public void treeCollapsed(TreeExpansionEvent e) {
				triggerSelectionAgain(e);
			}

			private void triggerSelectionAgain(TreeExpansionEvent e) {
				final int row = getRowForPath(getSelectionPath());
				SwingUtilities.invokeLater(new Runnable() {
				  public void run() {
					try {
						// With no selection the row is -1, which throws IllegalArgumentException
						// here and is ignored; resetSelection still runs.
						pane.getTable().addRowSelectionInterval(row,row);
					} catch (IllegalArgumentException ex) {}
					resetSelection();
				  }
				});
			}
		  }
		);
	}

	/**
	 * Rules with a non-zero fixed value never have properties, and any other non-root row does.
	 * The root has them only for output types outside the eight structured or table formats
	 * listed.
	 */
	protected boolean propertiesExist(int row) {
		if (((MapRule)((DefaultMutableTreeNode)getPathForRow(row).getLastPathComponent()).getUserObject()).getFixed() != 0) {
			return false;
		} else if (row != 0) {
			return true;
		}
		String outputType = TargetConfigurationDialog.getDataType();
		if (!outputType.equals("EDIFACT") &&
			!outputType.equals("EDI HIPAA") &&
			!outputType.equals("EDI X12") &&
			!outputType.equals("IDOC") &&
			!outputType.equals("JDBC") &&
			!outputType.equals("CDF") &&
			!outputType.equals("HTML") &&
			!outputType.equals("SQL")) {
			return true;
		}
		return false;
	}

	/**
	 * Comment and content rows are never renamed, and neither is the root when rootEditable
	 * refuses the output type; all other rows follow propertiesExist.
	 */
	protected boolean rowEditable(int row) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)getPathForRow(row).getLastPathComponent();
		MapRule mr = (MapRule)node.getUserObject();
		int type = mr.getType();
		if (type == Data.COMMENT || type == Data.CONTENT) {
			return false;
		}
		String outputType = TargetConfigurationDialog.getDataType();
		if (row == 0 && !rootEditable(outputType)) {
			return false;
		}
		return propertiesExist(row);
	}

	/**
	 * Table-style outputs (JDBC, HTML, SQL, CDF) keep a fixed root name; every other type string
	 * allows renaming it.
	 */
	public static boolean rootEditable(String outputType)
	{
		return !outputType.equals("JDBC") &&
			   !outputType.equals("HTML") &&
			   !outputType.equals("SQL") &&
			   !outputType.equals("CDF");
	}

	/**
	 * Deletion needs a parent and a fixed value other than 1. Drop targets are stricter and need
	 * fixed equal to 0.
	 */
	public boolean canDelete(DefaultMutableTreeNode node)
	{
		return !node.isRoot() && ((MapRule)node.getUserObject()).getFixed() != 1;
	}

	/**
	 * Asks for confirmation and returns null if declined. The undo record is taken before removal,
	 * while the node still knows its parent and index. The caller must ensure a non-root node is
	 * selected.
	 */
	public DefaultMutableTreeNode removeSelectedNode()
	{
		if (GUIUtils.showConfirmMessage(null,"Are you sure you want to delete this node?"))
		{
			TreePath path = getSelectionPath();

			UndoRedoStack stack =
				((Editor)GUIUtils.getFrame()).stack;
			if (stack != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
				int index = parent.getIndex(node);
				stack.addStuff(new SubtreeRemoved(this,node,parent,index));
			}

			return removeNode(path);
		}

		return null;
	}

	public void resetSelection()
	{
		// Deferred so the flags are cleared only after the selection events queued by the current
		// change have been handled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pane.treeSelected = false;
				pane.tableSelected = false;
			}
		});
	}

	// narrow path bounds while scrolling so the view does not jump sideways
	public void scrollPathToVisible(TreePath path)
	{
		// JTree's scrollPathToVisible asks getPathBounds for the rectangle, so the flag narrows
		// what must become visible to the first 10 pixels of the row.
		toCheatJVM = true;
		super.scrollPathToVisible(path);
		toCheatJVM = false;
	}

	// any failure yields no bounds
	public Rectangle getPathBounds(TreePath path)
	{
		// Builds a new Rectangle, which mouseReleased then reshapes in place; a path with no
		// bounds makes the dereference fail and yields null.
		try {
			Rectangle rect = super.getPathBounds(path);
			return new Rectangle(rect.x,rect.y,toCheatJVM?10:rect.width,rect.height);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * While the mapping pane's layer is shown, hovering a node shows its rule's mapping text;
	 * otherwise the inherited tooltip is used.
	 */
	public String getToolTipText(MouseEvent e)
	{
		if (pane.getMappingPane().isLayerShown()) {
			TreePath selPath = getPathForLocation(e.getX(), e.getY());
			if (selPath != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
				MapRule mr = (MapRule)node.getUserObject();
				return mr.getMapping();
			} else {
				return null;
			}
		} else {
			return super.getToolTipText(e);
		}
	}

	/**
	 * Opens the properties dialog for the selection, keeping a clone of the rule as it was for
	 * undo. On OK, a non-root node is removed and reinserted at its old index so views redraw it.
	 * The undo record holds the clone, both indices (-1 for the root) and the dialog's
	 * deletedChildren.
	 */
	void iconDoubleClicking()
	{
		TreePath path = getSelectionPath();
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		MapRule mrClone = (MapRule)((MapRule)node.getUserObject()).clone();

		PropertiesDialog propertiesDialog = new PropertiesDialog(this);
		propertiesDialog.show();

		if (propertiesDialog.ok()) {
			int index = -1,indexClone = -1;
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
			if (parent != null) { //not root
				indexClone = parent.getIndex(node);
				//reinsert the node so the tree refreshes it
				removeNode(node);
				insertNode(parent,node,indexClone);
				index = parent.getIndex(node);
			}
			UndoRedoStack stack =
				((Editor)GUIUtils.getFrame()).stack;
			if (stack != null) {
				stack.addStuff(new PropertiesChanged(this,mrClone,node,indexClone,index,propertiesDialog.deletedChildren));
			}
		}
	}

	public TargetPane getPane()
	{
		return pane;
	}

	public void expandAll(TreePath path)
	{
		// Without the listeners, a large expansion does not push a table reselection for every
		// expanded row; both are added back afterwards.
		removeTreeWillExpandListener(treeWillExpandListener);
		removeTreeExpansionListener(treeExpansionListener);
		GUIUtils.expandAll(this, path);
		addTreeWillExpandListener(treeWillExpandListener);
		addTreeExpansionListener(treeExpansionListener);
	}

	/**
	 * Prepares the child's input, then inserts it as the last child and records it for undo.
	 */
	public TreePath appendNode(TreePath path,DefaultMutableTreeNode child)
	{
		EditorUtils.parseInput(child);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		int index = node.getChildCount();
		return insertNode(path,child,index);
	}

	/**
	 * Undo-recording form; the node-based overload below inserts without touching the stack, which
	 * is why iconDoubleClicking's reinsertion creates no extra undo step.
	 */
	public TreePath insertNode(TreePath path,DefaultMutableTreeNode child,int index)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		TreePath pathInserted = insertNode(node,child,index);

		UndoRedoStack stack =
			((Editor)GUIUtils.getFrame()).stack;
		if (stack != null) {
			stack.addStuff(new SubtreeInserted(this,child,node,index));
		}

		return pathInserted;
	}

	/**
	 * After insertion the whole new subtree is expanded, selected and scrolled to, and the
	 * returned path points at the child.
	 */
	public TreePath insertNode(DefaultMutableTreeNode node,DefaultMutableTreeNode child,int index)
	{
		((AbstractTreeTableModel)getModel())
			.insertNodeInto(child,node,index);
		TreePath childPath = new TreePath(child.getPath());
		expandAll(childPath);
		setSelectionPath(childPath);
		scrollPathToVisible(childPath);
		resetSelection();
		return childPath;
	}

	public DefaultMutableTreeNode removeNode(TreePath path)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		return removeNode(node);
	}

	/**
	 * The node must have a parent. Element rules notify the model of their output before
	 * detaching. Selection moves to the parent, and nothing is recorded for undo here.
	 */
	public DefaultMutableTreeNode removeNode(DefaultMutableTreeNode node)
	{
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
		TreePath parentPath = new TreePath(parent.getPath());
		TargetTreeModel model = (TargetTreeModel)getModel();
		MapRule mr = (MapRule)node.getUserObject();
		if (mr.getType() == Data.ELEMENT) {
			model.outputValueChanged(node,null,mr.getOutput());
		}
		model.removeNodeFromParent(node);
		setSelectionPath(parentPath);
		scrollPathToVisible(parentPath);
		resetSelection();
		return node;
	}

	/**
	 * Promotes node to the root: the given children are appended under root in array order, node
	 * is detached, and root takes over node's rule. unsetToRoot reverses this.
	 */
	public void setToRoot(DefaultMutableTreeNode node,DefaultMutableTreeNode root,DefaultMutableTreeNode[] children)
	{
		AbstractTreeTableModel model = (AbstractTreeTableModel)getModel();
		for (int n = 0; n < children.length; n++) {
			model.insertNodeInto(children[n],root,root.getChildCount());
		}
		model.removeNodeFromParent(node);
		root.setUserObject(node.getUserObject());
		TreePath rootPath = new TreePath(root.getPath());
		expandAll(rootPath);
		setSelectionPath(rootPath);
		scrollPathToVisible(rootPath);
		resetSelection();
	}

	/**
	 * Reverses setToRoot: node goes back to parent at index, each listed child is removed and
	 * re-appended under node in array order, and the root's former rule objRoot is restored.
	 */
	public void unsetToRoot(DefaultMutableTreeNode node,DefaultMutableTreeNode root,Object objRoot,DefaultMutableTreeNode parent,int index,DefaultMutableTreeNode[] children)
	{
		AbstractTreeTableModel model = (AbstractTreeTableModel)getModel();
		model.insertNodeInto(node,parent,index);
		for (int n = 0; n < children.length; n++) {
			model.removeNodeFromParent(children[n]);
			model.insertNodeInto(children[n],node,node.getChildCount());
		}
		root.setUserObject(objRoot);
		TreePath rootPath = new TreePath(root.getPath());
		expandAll(rootPath);
		setSelectionPath(rootPath);
		scrollPathToVisible(rootPath);
		resetSelection();
	}

	/**
	 * Deep copy for the drag preview: every rule is cloned and children are copied in order by
	 * recursion, so the copy shares no node with the model.
	 */
	public static DefaultMutableTreeNode duplicate(DefaultMutableTreeNode node)
	{
		MapRule mr = (MapRule)node.getUserObject();
		DefaultMutableTreeNode dupNode = new DefaultMutableTreeNode(mr.clone());
		int count = node.getChildCount();
		for (int n = 0; n < count; n++) {
			dupNode.add(
				duplicate(
					(DefaultMutableTreeNode)node.getChildAt(n)
				)
			);
		}
		return dupNode;
	}

	/**
	 * Searches all nodes breadth-first, skipping PARENT nodes, and returns true at the first input
	 * that holds a value. That means a non-empty constant, any function, a non-empty expression, a
	 * query with non-empty text, or a source path. A tree with only its root returns false.
	 */
	public boolean hasValues()
	{
		Enumeration e = ((DefaultMutableTreeNode)getModel().getRoot()).breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
			MapRule mr = (MapRule)node.getUserObject();
			if (mr.getType() == Data.PARENT) {
				continue;
			}

			Input input = mr.getInput();
			if (input != null) {
				int type = input.getSourceType();
				switch (type) {
					case Input.FROM_CONSTANT: {
						if (input.getConstant().length() > 0) {
							return true;
						}
						break;
					}
					case Input.FROM_FUNCTION: {
						return true;
					}
					case Input.FROM_EXPRESSION: {
						if (input.getExpression().length() > 0) {
							return true;
						}
						break;
					}
					case Input.FROM_IWAY_QUERY: {
						if (input.getIwayQuery().toString().length() > 0) {
							return true;
						}
						break;
					}
					case Input.FROM_INPUT: {
						if (input.getSourceTreePath() != null) {
							return true;
						}
						break;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sets the two layout flags for the current output type, then writes the whole tree from the
	 * root. JDBC, SQL and HTML wrap each table and omit the root tags; CDF only omits the root
	 * tags; other types wrap once around the root and write it.
	 */
	public void getMappingRules(StringBuffer aSb)
	{
        String outputDataType = TargetConfigurationDialog.getDataType();
		debug("getMappingRules,outputDataType:"+outputDataType);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
		addMultipleTableElements = false;
		addTargetRoot = true;
		if (outputDataType.equals("JDBC") || outputDataType.equals("SQL") || outputDataType.equals("HTML")) {
			addMultipleTableElements = true;
			addTargetRoot = false;
		} else if (outputDataType.equals("CDF")) {
			addTargetRoot = false;
		}
		getMapRules(aSb,root);
	}

	/**
	 * Writes one node, and for PARENT and ELEMENT also its descendants, in document order so the
	 * template reader can rebuild the nesting.
	 */
	private void getMapRules(StringBuffer aSb,DefaultMutableTreeNode aNode)
	{
		MapRule rule = (MapRule)aNode.getUserObject();
		int type = rule.getType();
		switch (type) {
			// start a parent
			case Data.PARENT: {
				String parentOutput = rule.getOutput();
				String inputPath = CuteTree.getPath(rule.getInput().getSourceTreePath(),false);
				debug("inputPath:"+inputPath+",:"+aNode.getParent());
				AtParent atParent = rule.getAtParent();
				// is it multi parent table, a new root is created for each table,
				if ((addMultipleTableElements && aNode.getParent() != null) || (!addMultipleTableElements && aNode.getParent() == null)) {
					EditorUtils.appendMultipleTablesStart(aSb,atParent,parentOutput);
				}
				// start an @PARENT tag unless the target root is suppressed
				if ((!addTargetRoot && aNode.getParent() != null) || addTargetRoot) {
					EditorUtils.appendMapRuleElementStart(aSb,rule.getOutput(),"@PARENT()");
					EditorUtils.appendAtParentProperties(aSb,atParent,inputPath);
					EditorUtils.appendMapRuleElementEnd(aSb);
				}
				// process the next element(s) 
				Enumeration children = aNode.children();
				while (children.hasMoreElements()) {
					getMapRules(aSb,(DefaultMutableTreeNode)children.nextElement());
				}
				// terminate the @PARENT tag
				if ((!addTargetRoot && aNode.getParent() != null) || addTargetRoot) {
					EditorUtils.appendMapRuleElementStart(aSb,rule.getOutput(),"@ENDPARENT()");
					EditorUtils.appendMapRuleElementEnd(aSb);
				}

				// terminate multi parent table
				if ((addMultipleTableElements && aNode.getParent() != null) || (!addMultipleTableElements && aNode.getParent() == null)) {
					EditorUtils.appendMultipleTablesEnd(aSb);
				}

				break;
			}
			case Data.COMMENT: {
				debug("comment:"+aNode);
				String tag = rule.getOutput();
				// Comment outputs end in a number after "COMMENT", so "COMMENT3" gives 3 for the
				// output tag; a non-numeric suffix makes parseInt throw NumberFormatException.
				int index = Integer.parseInt(tag.substring("COMMENT".length(),tag.length()));
				EditorUtils.appendMapRuleElementStart(aSb,EditorUtils.getCommentOutputTag(index),rule.getInput().toString(true));
				EditorUtils.appendMapRuleElementEnd(aSb);
				break;
			}
			case Data.CONTENT: {
				debug("content:"+aNode);
				String tag = rule.getOutput();
				// Same numbering scheme as comments, with the "CONTENT" prefix.
				int index = Integer.parseInt(tag.substring("CONTENT".length(),tag.length()));
				EditorUtils.appendMapRuleElementStart(aSb,EditorUtils.getContentOutputTag(index),rule.getInput().toString(true));
				EditorUtils.appendMapRuleElementEnd(aSb);
				break;
			}
			case Data.ELEMENT: {
				debug("element:"+aNode);
				// The element's own rule is written before its children, so its attributes and
				// nested elements follow it.
				EditorUtils.appendMapRuleElementStart(aSb,rule.getOutput(),rule.getInput().toString(true));
				appendElementProperties(aSb,rule);
				EditorUtils.appendMapRuleElementEnd(aSb);
				Enumeration children = aNode.children();
				while (children.hasMoreElements()) {
					getMapRules(aSb,(DefaultMutableTreeNode)children.nextElement());
				}
				break;
			}
			case Data.ATTRIBUTE: {
				debug("attrubute:"+aNode);
					StringBuffer attrOut = new StringBuffer();
					// Attribute outputs are qualified by the owning element, so attribute "id"
					// under "Order" is written as "Order@id"; the template reader splits at that
					// "@" again.
					attrOut.append(((MapRule)((DefaultMutableTreeNode)aNode.getParent()).getUserObject()).getOutput())
						.append("@")
						.append(rule.getOutput());
					EditorUtils.appendMapRuleElementStart(aSb,attrOut.toString(),rule.getInput().toString(true));
					appendAttributeProperties(aSb,rule);
					EditorUtils.appendMapRuleElementEnd(aSb);
				break;
			}

			default: {
				debug("default:"+aNode);
				break;
			}
		}
	}

	/**
	 * Adds condition="..." with the filter XML-encoded, but only when the rule has a non-blank
	 * filter.
	 */
	private void appendElementProperties(StringBuffer aSb,MapRule aRule)
	{
		debug("aRule:"+aRule);
		if(aRule != null) {
			String condition = aRule.getFilter();
			debug("condition:"+condition);
			if(condition!=null&&condition.trim().length()>0) {
				aSb.append("condition").append("=\"").append(EditorUtils.encodeXMLSafeString(condition))
					.append("\"");
			}
		}
	}

	private void appendAttributeProperties(StringBuffer aSb,MapRule aRule)
	{
		appendElementProperties(aSb,aRule);
	}

	/**
	 * Writes the Output element, indented by four spaces, whose format attribute maps "EDI HIPAA"
	 * to EDIHIPAA, "EDI X12" to EDIX12 and GOXMLDB to XML. Nothing is written while no type is
	 * set.
	 */
	public void getOutputConfiguration(StringBuffer aSb)
	{
		String type = TargetConfigurationDialog.getDataType();
		if(type != null) {
			aSb.append("  ").append("  ").append("<").append("Output").append(" ").append("format").append("=\"");
			if (type.equals("EDI HIPAA")) {
				aSb.append("EDIHIPAA");
			} else if (type.equals("EDI X12")) {
				aSb.append("EDIX12");
			} else if (type.equals("GOXMLDB")) {
				aSb.append("XML");
			} else {
				aSb.append(type);
			}
			aSb.append("\">\n");
			TargetConfigurationDialog.getConfigurationValues(aSb,type);
			aSb.append("  ").append("  ").append("</").append("Output").append(">\n");
		}
	}

	/**
	 * Reads the format attribute, with its name matched case-insensitively, through
	 * getValidDataType and turns EDIHIPAA and EDIX12 back into their spaced names. The child
	 * settings are then applied for whatever type is current, which is unchanged if no format
	 * attribute exists.
	 */
	public void setOutputConfiguration(Element aElement)
	{
		debug("-<Output>");
		List attributes  = aElement.getAttributes();
		for (int a = 0; a < attributes.size(); a++) {
			Attribute attribute = (Attribute)attributes.get(a);
			if (attribute.getName().equalsIgnoreCase("format")) {
				String format = EditorUtils.getValidDataType(attribute.getValue());
				if (format.equalsIgnoreCase("EDIHIPAA")) {
					format = "EDI HIPAA";
				} else if (format.equalsIgnoreCase("EDIX12")) {
					format = "EDI X12";
				}
				TargetConfigurationDialog.setType(format);
			}
		}
		TargetConfigurationDialog.setConfigurationValues(aElement.getChildren(),TargetConfigurationDialog.getDataType());
	}

	/**
	 * Prepares the node that the first template rules hang under and re-arms both flags.
	 * Table-style types give the root a container rule and return a placeholder PARENT child for
	 * the first table to replace. CSV renames the root and turns off replacement; other types
	 * return the root as it is.
	 */
	private DefaultMutableTreeNode getDefaultTargetRoot(TargetTreeModel aModel)
	{
		String outputType = TargetConfigurationDialog.getDataType();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)aModel.getRoot();
		debug("outputType:"+outputType);
		updateParent = true;
		addMultipleTableElements = true;
		if (outputType.equals("JDBC")) {
			root.setUserObject(new MapRule("JDBC_TABLES",new Input(),Data.PARENT));
			DefaultMutableTreeNode dummy = new DefaultMutableTreeNode(new MapRule("dummy",new Input(),Data.PARENT));
			aModel.insertNodeInto(dummy,root,root.getChildCount());
			return dummy;
		} else if (outputType.equals("HTML")) {
			root.setUserObject(new MapRule("HTML_TABLES",new Input(),Data.PARENT));
			DefaultMutableTreeNode dummy = new DefaultMutableTreeNode(new MapRule("dummy",new Input(),Data.PARENT));
			aModel.insertNodeInto(dummy,root,root.getChildCount());
			return dummy;
		} else if (outputType.equals("CSV")) {
			root.setUserObject(new MapRule("CSV_FILE",new Input(),Data.PARENT));
			addMultipleTableElements = false;
		} else if (outputType.equals("CDF")) {
			root.setUserObject(new MapRule("CDF_FILE",new Input(),Data.PARENT));
			DefaultMutableTreeNode dummy = new DefaultMutableTreeNode(new MapRule("dummy",new Input(),Data.PARENT));
			aModel.insertNodeInto(dummy,root,root.getChildCount());
			return dummy;
		} else if (outputType.equals("SQL")) {
			root.setUserObject(new MapRule("SQL_TABLES",new Input(),Data.PARENT));
			DefaultMutableTreeNode dummy = new DefaultMutableTreeNode(new MapRule("dummy",new Input(),Data.PARENT));
			aModel.insertNodeInto(dummy,root,root.getChildCount());
			return dummy;
		}
		return root;
	}

	public void setMappingRulesFromTemplate(Element aElement)
	{
		String outputType = TargetConfigurationDialog.getDataType();
		resetModel();
		TargetTreeModel model = (TargetTreeModel)getModel();
		DefaultMutableTreeNode parent = getDefaultTargetRoot(model);
		debug( "*** parent root:"+parent );
		debug("-<MapStructure>");
		List children = aElement.getChildren();
		if (children.size() == 0) {
			resetModel();
			return;
		}
		for (int c = 0; c < children.size(); c++) {
			Element child = (Element)children.get(c);
			if (child.getName().equalsIgnoreCase("Table")) {
				debug( " -<Table>" );
				List tChildren = child.getChildren();
				// Access values live per Table and are cleared after the next parent rule takes
				// them, so only the first parent after an Access receives it.
				String jdbcAccess = "", sqlAccess = "";
				for (int tc = 0; tc < tChildren.size(); tc++) {
					Element tChild = (Element)tChildren.get(tc);
					String tChildText = EditorUtils.decodeXMLSafeString(tChild.getText().trim());
					if (tChild.getName().equalsIgnoreCase("Access")) {
						if (outputType.equals("JDBC")) {
							jdbcAccess = tChildText;
							debug( "  -<Access>"+jdbcAccess );
						} else if (outputType.equals("SQL")) {
							sqlAccess = tChildText;
							debug( "  -<Access>"+sqlAccess );
						}
					}
					if (tChild.getName().equalsIgnoreCase("Rules")) {
						debug( "  -<Rules>" );
						List trChildren = tChild.getChildren();
						for (int trc = 0; trc < trChildren.size(); trc++) {
							Element trChild = (Element)trChildren.get(trc);
							if (trChild.getName().equalsIgnoreCase("MapRule")) {
								debug( "    -<MapRule>" );
								List mrAttributes = trChild.getAttributes();
								String input = "";
								String output = "";
								String atParentPath = "";
								String visible = "";
								String sort = "";
								String sortType = "";
								String unique = "";
								String recordType = "";
								String loop = "";
								String block = "";
								String condition = "";
								String context = "";
								// Attribute names match case-insensitively and values are trimmed
								// and XML-decoded. recordType is read only for CDF, loop and
								// visible only for types ending in "XML"; unknown names are
								// ignored.
								for (int mr = 0; mr < mrAttributes.size(); mr++) {
									Attribute mrAttribute = (Attribute)mrAttributes.get(mr);
									String mrAttributeValue = mrAttribute.getValue().trim();
									debug(" before mrAttributeValue:"+mrAttributeValue);
									mrAttributeValue = EditorUtils.decodeXMLSafeString(mrAttributeValue);
									debug(" after mrAttributeValue:"+mrAttributeValue);
									if (mrAttribute.getName().equalsIgnoreCase("input")) {
										debug("    *input="+mrAttribute.getValue());
										input = mrAttributeValue;
									} else if (mrAttribute.getName().equalsIgnoreCase("output")) {
										debug("    *output="+mrAttribute.getValue());
										output = mrAttributeValue;
									} else if (mrAttribute.getName().equalsIgnoreCase("sort")) {
										debug("    *sort="+mrAttribute.getValue());
										sort = mrAttributeValue;
									} else if (mrAttribute.getName().equalsIgnoreCase("condition")) {
										debug("    *condition="+mrAttribute.getValue());
										condition = mrAttributeValue;
									} else if (mrAttribute.getName().equalsIgnoreCase("context")) {
										debug("    *context="+mrAttribute.getValue());
										context = mrAttributeValue;
									} else if (mrAttribute.getName().equalsIgnoreCase("sortType")) {
										debug("    *sortType="+mrAttribute.getValue());
										sortType = mrAttributeValue;
									} else if (mrAttribute.getName().equalsIgnoreCase("unique")) {
										debug("    *unique="+mrAttribute.getValue());
										unique = mrAttributeValue;
									}  else if (mrAttribute.getName().equalsIgnoreCase("block")) {
										debug("    *block="+mrAttribute.getValue());
										block = mrAttributeValue;
									} else if (mrAttribute.getName().equalsIgnoreCase("path")) {
										debug("    *path="+mrAttributeValue);
										atParentPath = mrAttributeValue;
									} else if (outputType.equals("CDF") && mrAttribute.getName().equalsIgnoreCase("recordType")) {
										debug("    *recordType="+mrAttribute.getValue());
										recordType = mrAttributeValue;
									} else if (outputType.endsWith("XML")) {
										if (mrAttribute.getName().equalsIgnoreCase("loop")) {
											debug("    *loop="+mrAttribute.getValue());
											loop = mrAttributeValue;
										} else if (mrAttribute.getName().equalsIgnoreCase("visible")) {
											debug("    *visible="+mrAttribute.getValue());
											visible = mrAttributeValue;
										}
									}
								}
								debug("##input:"+input+",output:"+output+"trc:"+trc+"tr:"+tc);
								// Each property is applied only when present and non-empty, and
								// the literal loop value "null" becomes a null loop.
								if (input.toUpperCase().startsWith("@PARENT()")) {
									MapRule mapRule = new MapRule(output,new Input(),Data.PARENT);
									AtParent atParent = mapRule.getAtParent();
									if (atParentPath.length() > 0) {
										mapRule.getInput().setSourceTreePath(new TreePath(GUIUtils.getTreePath(atParentPath)));
									}
									if (visible.length() > 0) {
										atParent.setVisible(EditorUtils.stringToBoolean(visible));
									}
									if (sort.length() > 0) {
										atParent.setSort(sort);
									}
									if (sortType.length() > 0) {
										atParent.setSortType(sortType);
									}
									if (unique.length() > 0) {
										atParent.setUnique(unique);
									}
									if (loop.length() > 0) {
										atParent.setLoop(loop.equals("null")?null:loop);
									}
									if (block.length() > 0) {
										atParent.setBlockValue(block);
									}
									if (context.length() > 0) {
										atParent.setContext(context);
									}
									if (recordType.length() > 0) {
										atParent.setRecordType(recordType);
									}
									if (jdbcAccess.length() > 0) {
										atParent.setAccess(jdbcAccess);
									}
									if (sqlAccess.length() > 0) {
										atParent.setAccess(sqlAccess);
									}
									jdbcAccess = "";
									sqlAccess = "";
									// the first parent rule updates the existing top level node
									if (trc == 0 && updateParent) {
										if (addMultipleTableElements) {
											debug("#update tree, root:"+output+",parent:"+parent);
											parent.setUserObject(mapRule);
											updateParent = false;
										}
									} else {
										debug("#update tree,parent:"+output+",parent:"+parent);
										DefaultMutableTreeNode newParent = new DefaultMutableTreeNode(mapRule);
										model.insertNodeInto(newParent,parent,parent.getChildCount());
										parent = newParent;
									}
								} else if (input.toUpperCase().equals("@ENDPARENT()")) {
									debug("#endparents parent:"+parent);
									// Climbing above the root ends the current Rules list; the
									// loops over later Tables continue.
									parent = (DefaultMutableTreeNode)parent.getParent();
									if (parent == null) {
										break;
									}
								} else {
									debug("#update tree,is it element:"+output+",input:"+input+",parent:"+parent);
									Input theInput = new Input();
									// The input's first character selects its kind: "'abc'" is the
									// constant abc, "@..." a function (an unknown signature
									// becomes an error constant), "{a+b}" the expression a+b, and
									// anything else a source tree path.
									if (input.startsWith("'")) {
										debug("input type is const");
										theInput.setConstant(input.substring(1,input.length()-1));
									} else if (input.startsWith("@")) {
										debug("input type is function");
										Function funct = EditorUtils.getFunction(input);
										if (funct == null) {
											debug("ERROR:Invalid function signature");
											theInput.setConstant("ERROR:Invalid function signature");
										} else {
											theInput.setFunction(EditorUtils.getFunction(input));
										}
									} else if (input.startsWith("{")) {
										debug("input type is expression");
										theInput.setExpression(input.substring(1,input.length()-1));
									} else {
										theInput.setSourceTreePath(new TreePath(GUIUtils.getTreePath(input)));
									}
									//is it attribute
									int dataType = Data.ELEMENT;
									// An "@" after the first character marks an attribute.
									// "Order@id" attaches to the current parent if its output is
									// "Order", otherwise to the parent's last child with that
									// output; if neither matches, the rule is not added.
									int indexOfAt = output.indexOf("@");
									if (indexOfAt > 0) {
										dataType = Data.ATTRIBUTE;
										String attrOut = output.substring(0,indexOfAt);
										String attOutName = output.substring(indexOfAt+1,output.length());
										String attrParent= ((MapRule)parent.getUserObject()).getOutput();
										MapRule mRule = new MapRule(attOutName,theInput,dataType);
										if (condition.trim().length() > 0) {
											mRule.setFilter(condition);
										}
										debug("#is it attribute,attrOut:"+attrOut+",attrParent="+attrParent);
										if (attrOut.equals(attrParent)) {
											debug("parent attribute");
											model.insertNodeInto(new DefaultMutableTreeNode(mRule),parent,parent.getChildCount());
										} else {
											debug("is it element attribute");
											DefaultMutableTreeNode lastAccessChild = (DefaultMutableTreeNode)parent.getChildAt(parent.getChildCount()-1);
											String lastAccessChildOutput = ((MapRule)lastAccessChild.getUserObject()).getOutput();
											if (attrOut.equals(lastAccessChildOutput)) {
												debug( "element attribute" );
												model.insertNodeInto(new DefaultMutableTreeNode(mRule),lastAccessChild,lastAccessChild.getChildCount());
											}
										}
										continue;
									} else {
										debug( "element" );
										//is it element comment/content
										if (output.startsWith("#COMMENT")) {
											output = output.substring(1);
											dataType = Data.COMMENT;
											debug( "COMENT" );
										} else if (output.startsWith("#CONTENT")) {
											output = output.substring(1);
											dataType = Data.CONTENT;
											debug( "CONTENT" );
										}
										// is it element
										MapRule mRule = new MapRule(output,theInput,dataType);
										if (condition.trim().length() > 0) {
											mRule.setFilter(condition);
										}
										model.insertNodeInto(new DefaultMutableTreeNode(mRule),parent,parent.getChildCount());
									}
								}
							}
						}
					}
				}
			}
		}
		// Shows the rebuilt tree fully expanded with the root selected.
		expandAll(getPathForRow(0));
		scrollRowToVisible(0);
		setSelectionRow(0);
	}

	/**
	 * Children are removed from the last to the first so the remaining indices stay valid. The
	 * undo stack is cleared because its records refer to the removed nodes, and the root gets the
	 * default rule.
	 */
	private void resetModel()
	{
		TargetTreeModel model = (TargetTreeModel)getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();

		for (int n = root.getChildCount()-1; n >= 0; --n) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(n);
			model.removeNodeFromParent(node);
		}

		UndoRedoStack stack = ((Editor)GUIUtils.getFrame()).stack;
		if (stack != null) {
			stack.clear();
		}

		root.setUserObject(new MapRule(EditorUtils.getDefaultTargetTreeRoot(),new Input(),Data.PARENT,true));

		resetSelection();
	}

	public void initMappingRules()
	{
		// Ends any open cell edit before the nodes it refers to are removed.
		stopEditing();
		resetModel();
		repaint();
		pane.getTable().repaint();
	}

	public boolean loadData(boolean appendInputData)
	{
		return loadData(appendInputData,null);
	}

	/**
	 * Builds a new model, with the current top-level nodes inserted first when appending.
	 * Inserting from last to first at index 0 keeps their order: A,B,C gives C, then B,C, then
	 * A,B,C. The structure for the output type is then loaded. JDBC is matched ignoring case and
	 * the rest exactly, and unmatched types load nothing.
	 */
	public boolean loadData(boolean appendInputData,WizardDialog wizard)
	{
		TargetTreeModel updateModel = new TargetTreeModel(EditorUtils.getDefaultTargetTreeRoot(),wizard);
		try {
			if (appendInputData) {
				TargetTreeModel model = (TargetTreeModel)getModel();
				DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
				DefaultMutableTreeNode updateRoot = (DefaultMutableTreeNode)updateModel.getRoot();
				if (root.getChildCount() > 0) {
					for (int i = root.getChildCount()-1; i >= 0; i--) {
						updateModel.insertNodeInto((DefaultMutableTreeNode)root.getChildAt(i),updateRoot,0);
					}
				}
			}
			String type = TargetConfigurationDialog.getDataType();
			if (type == null) {
				// A missing output type ends the load through the catch below: the message is
				// shown and false is returned.
				throw new EditorException("Output data type is not initilized.");
			} else {
				String aFileName = TargetFileLoadDialog.getFileName();
				if (type.equalsIgnoreCase("JDBC")) {
					debug("load JDBC");
					DBUtils dbUtil = new DBUtils(
						TargetConfigurationDialog.getUrlJDBC(),
						TargetConfigurationDialog.getDriver(),
						TargetConfigurationDialog.getUserNameJDBC(),
						TargetConfigurationDialog.getPasswordJDBC(),
						TargetConfigurationDialog.getTable(),
						null
					);
					dbUtil.updateTree(updateModel);
				} else if (type.equals("CSV")) {
					debug( "load csv" );
					CSVUtils csvUtil = new CSVUtils(new File(aFileName),updateModel);
					csvUtil.updateTree();
				} else if (type.equals("EDIFACT")) {
					debug( "load edi fact" );
					NanoDOMUtils ediUtils = new NanoDOMUtils(updateModel);
					ediUtils.updateTreeFromEdi(type,aFileName,TargetConfigurationDialog.getDictionaryFACT());
				} else if (type.equals("EDI HIPAA")) {
					debug( "load edi hipaa" );
					NanoDOMUtils ediUtils = new NanoDOMUtils(updateModel);
					ediUtils.updateTreeFromEdi(type,aFileName,TargetConfigurationDialog.getDictionaryHIPAA());
				} else if (type.equals("EDI X12")) {
					debug( "load edi x12" );
					NanoDOMUtils ediUtils = new NanoDOMUtils(updateModel);
					ediUtils.updateTreeFromEdi(type,aFileName,TargetConfigurationDialog.getDictionaryX12());
				} else if (type.equals("IDOC")) {
					debug( "load idoc" );
					NanoDOMUtils idocUtils = new NanoDOMUtils(updateModel);
					idocUtils.updateTreeFromIdoc(TargetConfigurationDialog.getStructureIDOC());
				} else if (type.equals("CDF")) {
					debug( "load cdf" );
					XMLUtils xmlUtil = new XMLUtils(updateModel);
					xmlUtil.updateTargetTreeFromCDF(TargetConfigurationDialog.getStructureCDF());
				} else if (type.equals("XML")) {
					// An XML target whose file extension is DTD, in any case, is read as a DTD;
					// anything else, including a file with no extension, is read as an XML
					// document.
					String ext = EditorUtils.getFileExtention(new File(aFileName));
					XMLUtils xmlUtil = new XMLUtils(updateModel);
					if (ext != null && ext.equalsIgnoreCase("DTD")) {
						debug( "load dtd" );
						xmlUtil.updateTreeFromDTD(aFileName);
					} else {
						debug( "load xml" );
						xmlUtil.updateTreeFromXML(aFileName);
					}
				} else if (type.equals("GOXMLDB")) {
					debug( "load goxmldb" );
					XMLUtils xmlUtil = new XMLUtils(updateModel);
					boolean loadDTD = TargetConfigurationDialog.fromRootsDTD();
					xmlUtil.updateTreeFromGoXMLDB(
						TargetConfigurationDialog.getUrlGoXMLDB(),
						TargetConfigurationDialog.getDatabaseName(),
						TargetConfigurationDialog.getRoot(),
						TargetConfigurationDialog.getUserNameGoXMLDB(),
						TargetConfigurationDialog.getPasswordGoXMLDB(),
						null,
						loadDTD);
				}
				pane.getTable().repaint();
			}
		} catch (EditorException e) {
			GUIUtils.showErrorMessage(GUIUtils.getFrame(),e.getErrorMessage());
			return false;
		} finally {
			// Runs on success and on every failure alike, so the tree and table always switch to
			// the new model, even one left partly filled by a failed load. Column fixing is
			// skipped in the wizard, and the new tree is expanded with row 0 selected.
			setModel(updateModel);
			pane.getTable().setModel(new TreeTableModelAdapter(updateModel,this));
			if (wizard == null) { // not used with wizard
				pane.getTable().fixColumns();
			}
			expandAll(getPathForRow(0));
			scrollRowToVisible(0);
			setSelectionRow(0);
			Runtime rt = Runtime.getRuntime();
			rt.freeMemory();
			rt.gc();
		}
		return true;
	}

}
