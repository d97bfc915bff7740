/*
 * Shows the loaded input data as a tree under a hidden root, with one child per loaded input, and
 * lets the user drag a node onto the target tree or target table to create or set mappings. The
 * press, drag and release listeners share the drag state: a press records the path and builds a
 * preview, dragging past a 10-pixel threshold picks and checks a drop row, and the release applies
 * the drop, sometimes through a popup choice. loadData rebuilds the model from the configured
 * input type, and the two configuration methods write and read the matching Input element. Much of
 * the behaviour depends on the static data types of SourceConfigurationDialog and
 * TargetConfigurationDialog.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CutePopupMenu;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTree;
import com.pelrivan.goxmltransform.editor.gui.components.DraggedTree;
import com.pelrivan.goxmltransform.editor.gui.components.SortedTreePath;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.EmbeddedRequest;
import com.pelrivan.goxmltransform.editor.gui.undoredo.InputChanged;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * SourceTree extends CuteTree class to handle input data tree view definition.
 */
public class SourceTree extends CuteTree
{
  private static final boolean DEBUG = false;
  
  /**
   * Prints to standard output only when DEBUG is true; with the constant set to false every call
   * does nothing.
   */
  private void debug(String aValue)
  {
    if (DEBUG)
    {
      System.out.println(aValue);
    }
  }
  
  private SourcePane             pane              = null;
  TargetPane                     targetPane        = null;
  /**
   * Path under the cursor at the last single press, or null after a multi-click or a press on
   * empty space, which makes mouseDragged ignore the motion; setValue still reads it when a popup
   * action runs after the drop.
   */
  TreePath                       tpDragged         = null;
  /**
   * Row in the target tree where a drop would land, or -1 when the current position is not a valid
   * drop; a table row index is stored here too and later resolved through tree.getPathForRow, so
   * table rows line up with tree rows.
   */
  int                            rowTarget         = -1;
  /**
   * True when the last accepted drag position was over the target tree, false over the target
   * table; on release it decides between appending nodes and setting a value.
   */
  boolean                        targetIsTree      = true;
  /**
   * Set once the drag passes the threshold; while true, new presses are ignored and a release
   * performs the drop instead of the popup handling.
   */
  boolean                        mouseDragging     = false;
  /**
   * Shift state seen by the last drag event; the key listener compares it with the current shift
   * state to decide whether to replay that event.
   */
  boolean                        shiftIsPressed    = false;
  Cursor                         cursorDefault     = null;
  /**
   * Preview of the dragged subtree, shown in the layered pane and hidden by giving it zero bounds.
   */
  DraggedTree                    draggedTree       = null;
  /**
   * Point of the last press, used for the 10-pixel drag threshold; cleared once dragging really
   * starts so later motion is never filtered.
   */
  Point                          pPressed          = null;
  /**
   * Last drag event, replayed by the key listener with the shift mask added or removed.
   */
  MouseEvent                     eDragging         = null;
  /**
   * False when the press came without BUTTON1_MASK, meaning another mouse button; such drops open
   * a popup choice instead of mapping directly.
   */
  boolean                        button1           = true;
  /**
   * Window whose cursor and panes are used during a drag: the main frame, or the wizard when one
   * is given.
   */
  Component                      cursorHolder      = null;
  Component                      contentPane       = null;
  JLayeredPane                   layeredPane       = null;

  /**
   * Constructs an input data tree view with an input data model(<b>SourceData</b>).
   * 
   * @param pane
   * @param targetPane
   * @param root
   *
   * @rose:ignore
   */
  public SourceTree(final SourcePane pane, TargetPane targetPane, SourceData root)
  {
    // Passes a null wizard, so the main editor frame hosts the cursor changes and the drag
    // preview.
    this(pane, targetPane, root, null);
  }

  /**
   * Constructs an input data tree view with an input data model(<b>SourceData</b>).
   * 
   * @param pane
   * @param targetPane
   * @param root
   * @param wizard
   *
   * @rose:ignore
   */
  public SourceTree(final SourcePane pane, TargetPane targetPane, SourceData root, final WizardDialog wizard)
  {
    super(-1);
    // The given SourceData becomes the hidden root, so each of its children shows as a top-level
    // tree.
    setModel(new DefaultTreeModel(new DefaultMutableTreeNode(root)));
    setRootVisible(false);
    this.pane = pane;
    this.targetPane = targetPane;
    // The host window is the frame from GUIUtils.getFrame when no wizard is given, otherwise the
    // wizard; the content pane is searched for drop targets and the layered pane carries the
    // preview.
    if (wizard == null)
    {
      //
      // ----- set cursor style and create DraggedTree -----
      //
      JFrame frame = (JFrame)GUIUtils.getFrame();
      cursorHolder = frame;
      contentPane = frame.getContentPane();
      layeredPane = frame.getLayeredPane();
    }
    else
    {
      //
      // ----- set cursor style and create DraggedTree -----
      //
      cursorHolder = wizard;
      contentPane = wizard.getContentPane();
      layeredPane = wizard.getLayeredPane();
    }
    // Remembered so every release can restore the cursor changed during the drag.
    cursorDefault = cursorHolder.getCursor();
    draggedTree = new DraggedTree();
    // Placed at MODAL_LAYER so the preview paints above the content pane while it follows the
    // cursor.
    layeredPane.add(draggedTree, JLayeredPane.MODAL_LAYER, 0);
    addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        // A press during an active drag is ignored so it cannot overwrite tpDragged or the
        // preview.
        if (mouseDragging)
        {
          return;
        }
        // A double click clears the dragged path, so the following motion starts no drag.
        if (e.getClickCount() > 1)
        {
          tpDragged = null;
        }
        else
        {
          tpDragged = getPathForLocation(e.getX(), e.getY());
          if (tpDragged != null)
          {
            button1 = true;
            // Without the first button in the modifiers the node is selected here and button1 is
            // cleared, which later selects the popup branches on release.
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
            {
              setSelectionPath(tpDragged);
              button1 = false;
            }
            //
            // assign node to drag
            //
            pPressed = e.getPoint();
            DefaultMutableTreeNode nodeD = (DefaultMutableTreeNode)tpDragged.getLastPathComponent();
            // The preview is built on the press from the pressed node at level 0, so it is ready
            // the moment the drag threshold is passed.
            draggedTree.setRoot(makeTargetTreeRoot(nodeD, 0));
            draggedTree.setSourceType(((SourceData)nodeD.getUserObject()).getType());
          }
        }
        // On platforms that report the popup trigger on press, the event is forwarded to
        // mouseReleased so the context menu still appears.
        if (e.isPopupTrigger())
        {
          mouseReleased(e);
        }
      }

      public void mouseReleased(MouseEvent e)
      {
        // Every release restores the cursor and hides the preview, whether or not a drop happens.
        cursorHolder.setCursor(cursorDefault);
        draggedTree.setBounds(0, 0, 0, 0);
        if (mouseDragging)
        {
          pPressed = null;
          eDragging = null;
          //
          // perform mapping or substitution
          //
          if (rowTarget != -1)
          {
            final TargetTree tree = targetPane.getTree();
            final TreePath tpTargetted = tree.getPathForRow(rowTarget);
            DefaultMutableTreeNode nodeT = (DefaultMutableTreeNode)tpTargetted.getLastPathComponent();
            //
            // Dropped on the tree: a drag with another than the first mouse button
            // offers a choice of what to map; otherwise the dragged tree is appended.
            // Dropped on the table: the value is set.
            //
            final MapRule mr = (MapRule)nodeT.getUserObject();
            if (targetIsTree)
            {
              // An other-button drop of a node with children offers two items; each calls
              // showChildren with true or false and then appends the same preview root under the
              // target path.
              if (!button1 && draggedTree.getRoot().getChildCount() > 0)
              {
                JPopupMenu pop = new CutePopupMenu();
                JMenuItem addTree = new JMenuItem("Tree");
                addTree.addActionListener(new ActionListener()
                {
                  public void actionPerformed(ActionEvent e)
                  {
                    draggedTree.showChildren(true);
                    tree.appendNode(tpTargetted, draggedTree.getRoot());
                  }
                });
                pop.add(addTree);
                JMenuItem addNode = new JMenuItem("Node");
                addNode.addActionListener(new ActionListener()
                {
                  public void actionPerformed(ActionEvent e)
                  {
                    draggedTree.showChildren(false);
                    tree.appendNode(tpTargetted, draggedTree.getRoot());
                  }
                });
                pop.add(addNode);
                pop.show(e.getComponent(), e.getX(), e.getY());
              }
              else if (!button1 && mr.getType() != Data.PARENT)
              {
                JPopupMenu pop = new CutePopupMenu();
                JMenuItem addTree = new JMenuItem("Set Value");
                addTree.addActionListener(new ActionListener()
                {
                  public void actionPerformed(ActionEvent e)
                  {
                    setValue(mr);
                  }
                });
                pop.add(addTree);
                String outputType = TargetConfigurationDialog.getDataType();
                if (mr.getType() == Data.ELEMENT && (outputType.equals("XML") || outputType.equals("GOXMLDB")))
                {
                  JMenuItem addNode = new JMenuItem("Add Attribute");
                  addNode.addActionListener(new ActionListener()
                  {
                    public void actionPerformed(ActionEvent e)
                    {
                      tree.appendNode(tpTargetted, draggedTree.getRoot());
                    }
                  });
                  pop.add(addNode);
                }
                pop.show(e.getComponent(), e.getX(), e.getY());
              }
              else
              {
                // First-button drops, and other-button drops of a childless node on a PARENT rule,
                // append the preview root directly.
                tree.appendNode(tpTargetted, draggedTree.getRoot());
              }
            }
            else
            {
              // A drop on the table writes the dragged path into the rule's input instead of
              // adding nodes.
              setValue(mr);
            }
          }
          // Cleared here so the next press is handled again; the return keeps a drop from also
          // opening the context menu.
          mouseDragging = false;
          return;
        }
        // Without a drag, only a popup trigger over a node does anything: the node is selected and
        // the source popup menu is shown.
        TreePath selPath = getPathForLocation(e.getX(), e.getY());
        if (selPath == null)
        {
          return;
        }
        if (e.isPopupTrigger())
        {
          setSelectionPath(selPath);
          SourcePopupMenu popup = new SourcePopupMenu(SourceTree.this, wizard);
          popup.show(e.getComponent(), e.getX(), e.getY());
        }
      }

      // Stores the dragged source path in the rule's Input, records an undo entry when the editor
      // has an undo stack, and repaints the target table to show the new value.
      final void setValue(MapRule mr)
      {
        DefaultMutableTreeNode nodeD = (DefaultMutableTreeNode)tpDragged.getLastPathComponent();
        SourceData sd = (SourceData)nodeD.getUserObject();
        Input input = mr.getInput();
        //
        // clone input for Undo operation
        //
        Input inputCloned = (Input)input.clone();
        input.setSourceTreePath(tpDragged);
        final TargetTable table = targetPane.getTable();
        final UndoRedoStack stack = ((Editor)GUIUtils.getFrame()).stack;
        if (stack != null)
        {
          stack.addStuff(new InputChanged(table, mr, inputCloned));
        }
        table.resizeAndRepaint();
      }
    });
    addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        // When shift goes down during a drag and the last drag event saw it up, that event is
        // replayed with SHIFT_MASK, so mouseDragged updates shiftIsPressed and the preview without
        // the mouse moving.
        if ((e.isShiftDown()) && (mouseDragging) && (!shiftIsPressed))
        {
          dispatchEvent(new MouseEvent(
            eDragging.getComponent(),
            eDragging.getID(),
            eDragging.getWhen(),
            eDragging.getModifiers() | InputEvent.SHIFT_MASK,
            eDragging.getX(), eDragging.getY(),
            eDragging.getClickCount(),
            eDragging.isPopupTrigger()));
        }
      }

      public void keyReleased(KeyEvent e)
      {
        // The mirror case: releasing shift replays the last drag event with SHIFT_MASK removed.
        if ((!e.isShiftDown()) && (mouseDragging) && (shiftIsPressed))
        {
          dispatchEvent(new MouseEvent(
            eDragging.getComponent(),
            eDragging.getID(),
            eDragging.getWhen(),
            eDragging.getModifiers() & ~InputEvent.SHIFT_MASK,
            eDragging.getX(), eDragging.getY(),
            eDragging.getClickCount(),
            eDragging.isPopupTrigger()));
        }
        else if (e.getKeyCode() == KeyEvent.VK_DELETE && wizard == null && canRemoveNode())
        {
          removeSelectedNode();
        }
      }
    });
    addMouseMotionListener(new MouseMotionAdapter()
    {
      public void mouseDragged(MouseEvent e)
      {
        if (tpDragged == null)
        {
          return;
        }
        if (pPressed != null)
        {
          // Motion of under 10 pixels on both axes from the press point is ignored; for example, a
          // press at (100,50) and a drag to (108,55) is skipped, while (112,55) starts the drag.
          if (Math.abs(pPressed.x - e.getPoint().x) < 10 && Math.abs(pPressed.y - e.getPoint().y) < 10)
          {
            return;
          }
        }
        pPressed = null;
        mouseDragging = true;
        eDragging = e;
        shiftIsPressed = e.isShiftDown();
        //
        // find the drop target under the cursor
        //
        Point p = SwingUtilities.convertPoint(
          SourceTree.this,
          e.getPoint(),
          contentPane);
        Component component = SwingUtilities.getDeepestComponentAt(
          contentPane,
          p.x,
          p.y);
        final TargetTable table = targetPane.getTable();
        final TargetTree tree = targetPane.getTree();
        if ((component != null) && (component.equals(table) || component.equals(tree)))
        {
          if (component.equals(table))
          {
            p = SwingUtilities.convertPoint(contentPane, p, table);
            rowTarget = table.rowAtPoint(p);
            // The hovered row is added to the table selection as visual feedback during the drag.
            table.addRowSelectionInterval(rowTarget, rowTarget);
            //
            // check for correct positioning of the cursor through the column
            //
            int colTarget = table.convertColumnIndexToModel(table.columnAtPoint(p));
            // Only the column whose model index equals the model's mrColumn accepts a drop; any
            // other column rejects it.
            if (colTarget != ((TargetTreeModel)tree.getModel()).mrColumn)
            {
              rowTarget = -1;
            }
            else
            {
              //
              // For leaf node - check the type of the node.
              //
              final TreePath tpTargetted = tree.getPathForRow(rowTarget);
              DefaultMutableTreeNode nodeT = (DefaultMutableTreeNode)tpTargetted.getLastPathComponent();
              final MapRule mrT = (MapRule)nodeT.getUserObject();
              // PARENT rows and rows that EmbeddedRequest reports as fixed cannot take a value
              // from the table drop.
              if ((mrT.getType() == Data.PARENT) || (EmbeddedRequest.isFixed(mrT)))
              {
                rowTarget = -1;
              }
            }
            targetIsTree = false;
          }
          else
          {
            p = SwingUtilities.convertPoint(contentPane, p, tree);
            // The closest row is used rather than the row exactly under the point, so a position
            // between or below rows still picks a row.
            rowTarget = tree.getClosestRowForLocation(p.x, p.y);
            tree.addSelectionInterval(rowTarget, rowTarget);
            //
            // Check the type of the target node used for mapping.
            //
            final TreePath tpTargetted = tree.getPathForRow(rowTarget);
            DefaultMutableTreeNode nodeT = (DefaultMutableTreeNode)tpTargetted.getLastPathComponent();
            final MapRule mrT = (MapRule)nodeT.getUserObject();
            String outputType = TargetConfigurationDialog.getDataType();

            // ATTRIBUTE, COMMENT and CONTENT rules reject first-button drags, which leaves only
            // the other-button Set Value popup for them. ELEMENT rules do the same unless the
            // output is XML or GOXMLDB. In that case the case has no break and falls through to
            // default, which rejects any rule whose getFixed is non-zero.
            switch (mrT.getType())
            {
              //
              // For these node types a first button drag is not allowed.
              //
              case Data.ATTRIBUTE :
              case Data.COMMENT :
              case Data.CONTENT :
                if (button1)
                {
                  rowTarget = -1;
                }
                break;
              //
              // For type 1 with an output other than XML or GOXMLDB a first button
              // drag is not allowed; otherwise fixed nodes are not allowed.
              //
              case Data.ELEMENT :
                if (!outputType.equals("XML") && !outputType.equals("GOXMLDB"))
                {
                  if (button1)
                  {
                    rowTarget = -1;
                  }
                  break;
                }
              default :
                if (mrT.getFixed() != 0)
                {
                  rowTarget = -1;
                }
            }
            targetIsTree = true;
          }
        }
        else
        {
          rowTarget = -1;
        }
        // The cursor signals no-drop and the preview is hidden whenever the position was rejected.
        if (rowTarget == -1)
        {
          cursorHolder.setCursor(DragSource.DefaultCopyNoDrop);
          draggedTree.setBounds(0, 0, 0, 0);
        }
        else
        {
          String inputType = SourceConfigurationDialog.getDataType();
          // Shift is honoured only for XML, GOXMLDB and CSV inputs; for any other input it is
          // forced to false before the preview is adjusted.
          if (!inputType.equals("XML") && !inputType.equals("GOXMLDB") && !inputType.equals("CSV"))
          {
            shiftIsPressed = false;
          }
          cursorHolder.setCursor(DragSource.DefaultCopyDrop);
          final TreePath tpTargetted = tree.getPathForRow(rowTarget);
          DefaultMutableTreeNode nodeT = (DefaultMutableTreeNode)tpTargetted.getLastPathComponent();
          final MapRule mrT = (MapRule)nodeT.getUserObject();
          // The preview root is adjusted on every accepted motion, using whether the target is the
          // root, its rule type, the shift state and whether the target is the tree.
          draggedTree.changeRootType(
            nodeT.isRoot(),
            mrT.getType(),
            shiftIsPressed,
            targetIsTree);
          Dimension d = draggedTree.getPreferredSize();
          p = SwingUtilities.convertPoint(SourceTree.this, e.getPoint(), layeredPane);
          // The preview is placed 32 pixels right of and 20 pixels below the cursor in layered
          // pane coordinates; for example, a cursor at (200,150) gives bounds starting at
          // (232,170) with the preview's preferred size.
          draggedTree.setBounds(p.x + 32, p.y + 20, d.width, d.height);
        }
      }
    });
    addTreeSelectionListener(new TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
        // The new lead path is scrolled into view and its trimmed value is shown in the pane's
        // value area; with no lead path the area is cleared.
        TreePath tp = e.getNewLeadSelectionPath();
        if (tp != null)
        {
          scrollPathToVisible(tp);
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
          SourceData sd = (SourceData)node.getUserObject();
          String value = sd.getValue();
          if (value != null)
          {
            value = value.trim();
          }
          getPane().taValue.setText(value);
        }
        else
        {
          getPane().taValue.setText("");
        }
      }
    });
  }

  /**
   * A path count of 2 means the hidden root plus one top-level tree, so only whole loaded inputs,
   * not inner nodes, can be removed.
   */
  public boolean canRemoveNode()
  {
    // only a selected top-level tree of a single XML input
    String inputType = SourceConfigurationDialog.getDataType();
    return inputType.equals("XML") &&
           !Editor.multiInput &&
           getSelectionPath() != null &&
           getSelectionPath().getPathCount() == 2;
  }

  public void removeSelectedNode()
  {
    // Nothing changes unless the user confirms the deletion.
    if (!GUIUtils.showConfirmMessage(null, "Are you sure you want to delete this tree?"))
      return;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)getSelectionPath().getLastPathComponent();    
    DefaultTreeModel model = (DefaultTreeModel)getModel();

    // The index is taken before removal because the node is no longer a child afterwards; the
    // project inputs and the appended file names must stay in the same order as the top-level
    // trees for it to pick the matching entries.
    int nodeIndex = ((DefaultMutableTreeNode)model.getRoot()).getIndex(node);    
        
    model.removeNodeFromParent(node);
    
    Editor editor = (Editor)GUIUtils.getFrame();
    
    editor.getProject().getInputs().remove(nodeIndex);
    
    if (SourceConfigurationDialog.getDataType().equals("XML")) {
      ArrayList appendedFiles = SourceFileLoadDialog.getListAppendedFileNames();
      appendedFiles.remove(nodeIndex);
      // The current file name becomes the last remaining appended file, or empty when none is
      // left.
      if (appendedFiles.size() == 0) {
        SourceFileLoadDialog.setFileName("");
      } else {
        SourceFileLoadDialog.setFileName(appendedFiles.get(appendedFiles.size() - 1).toString());
      }
    } else {
      SourceFileLoadDialog.setFileName("");
    }
    
    editor.refreshProjectTree();
  }
  
  /**
   * @rose:ignore
   */
  SourcePane getPane()
  {
    return pane;
  }

  /**
   * @rose:ignore
   */
  TargetPane getTargetPane()
  {
    return targetPane;
  }

  /**
   * Returns the sorted paths of all element nodes, preceded by an empty entry.
   * @return
   */
  public String[] getElements()
  {
    // Collects every ELEMENT node except the root in preorder, sorts them as SortedTreePath,
    // converts each to a path string and puts an empty entry first; with no elements the result is
    // an array holding only the empty string.
    ArrayList list = new ArrayList();
    DefaultMutableTreeNode node;
    Enumeration e = ((DefaultMutableTreeNode)getModel().getRoot()).preorderEnumeration();
    while (e.hasMoreElements())
    {
      node = (DefaultMutableTreeNode)e.nextElement();
      if (!node.isRoot())
      {
        if (((SourceData)node.getUserObject()).getType() == Data.ELEMENT)
        {
          list.add(new SortedTreePath(node.getPath()));
        }
      }
    }
    Collections.sort(list);
    ArrayList list1 = new ArrayList();
    list1.add("");
    for (int n = 0; n < list.size(); n++)
    {
      list1.add(CuteTree.getPath((TreePath)list.get(n), false));
    }
    return (String[])list1.toArray(new String[0]);
  }

  /**
   * Creates a tree (or its node) for the dragged folder in the input tree.
   * @param node
   * @param level
   * @return
   *
   * @rose:ignore
   */
  public static DefaultMutableTreeNode makeTargetTreeRoot(DefaultMutableTreeNode node,
                                                          int level)
  {
    // Builds a tree of MapRule nodes mirroring the source subtree, each rule holding an Input with
    // its source node's path.
    String outputType = TargetConfigurationDialog.getDataType();
    SourceData sd = (SourceData)node.getUserObject();
    MapRule mr = new MapRule(
      sd.getData(),
      new Input(new TreePath(node.getPath())),
      sd.getType());
    DefaultMutableTreeNode nodeT = new DefaultMutableTreeNode(mr);
    // Children are built at level 0, the dragged node's direct children, and at every deeper level
    // only for XML, GOXMLDB, EDI X12, EDI HIPAA and EDIFACT outputs; other outputs stop after one
    // level.
    if (level == 0 || outputType.equals("XML") || outputType.equals("GOXMLDB") || outputType.equals("EDI X12") || outputType.equals("EDI HIPAA") || outputType.equals("EDIFACT"))
    {
      DefaultMutableTreeNode child;
      int count = node.getChildCount();
      for (int n = 0; n < count; n++)
      {
        child = makeTargetTreeRoot((DefaultMutableTreeNode)node.getChildAt(n), level + 1);
        MapRule mrChild = (MapRule)child.getUserObject();
        if (outputType.equals("CSV"))
        {
          mrChild.setType(Data.ELEMENT);
        }
        else
        {
          // Outside XML and GOXMLDB outputs an ATTRIBUTE child becomes ELEMENT, and any
          // non-attribute child turns its parent rule into PARENT. For example, an element with
          // only attribute children keeps its type under XML output but becomes PARENT under
          // EDIFACT.
          if (!outputType.equals("XML") && !outputType.equals("GOXMLDB")&&
              mrChild.getType() == Data.ATTRIBUTE)
          {
            mrChild.setType(Data.ELEMENT);
          }
          if (mrChild.getType() != Data.ATTRIBUTE)
          {
            mr.setType(Data.PARENT);
          }
          nodeT.add(child);
        }
      }
    }
    return nodeT;
  }

  /**
   * Loads the input data tree for the configured input type.
   * @return
   */
  public boolean loadData(boolean appendInputData)
  {
    // Declared outside the try so the catch can remove the failing file name from the file lists.
    String fileName = "";
    // A fresh model is built and, through the finally block, always installed, even when loading
    // fails; without appending, the old trees are dropped.
    DefaultTreeModel updateModel = new DefaultTreeModel(new DefaultMutableTreeNode(new SourceData("_dummy_invisible", 1)));
    try
    {
      debug("appendInputData:" + appendInputData);
      if (appendInputData)
      {
        //
        // Move all loaded trees to the updated model
        //
        DefaultTreeModel model = (DefaultTreeModel)getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
        DefaultMutableTreeNode updateRoot = (DefaultMutableTreeNode)updateModel.getRoot();
        debug("root.getChildCOunt:" + root.getChildCount() + ",root:" + root);
        if (root.getChildCount() > 0)
        {
          // Iterating from the last child and inserting each at index 0 keeps the original order
          // while nodes leave the old root; for example, A, B, C are inserted as C, then B, then
          // A, giving A, B, C.
          for (int i = root.getChildCount() - 1; i >= 0; i--)
          {
            debug("(DefaultMutableTreeNode)root.getChildAt(i)" + ((DefaultMutableTreeNode)root.getChildAt(i)));
            updateModel.insertNodeInto((DefaultMutableTreeNode)root.getChildAt(i), updateRoot, 0);
          }
        }
      }

      String type = SourceConfigurationDialog.getDataType();
      // A missing type is raised as an EditorException so it takes the same error path as a failed
      // load.
      if (type == null)
      {
        throw new EditorException("Input data type is not initilized.");
      }
      if (type.equalsIgnoreCase("JDBC"))
      {
        debug("load jdbc");
        DBUtils db = new DBUtils(
          SourceConfigurationDialog.getUrl(),
          SourceConfigurationDialog.getDriver(),
          SourceConfigurationDialog.getUserName(),
          SourceConfigurationDialog.getPassword(),
          SourceConfigurationDialog.getTable(),
          SourceConfigurationDialog.getSQL());
        db.updateTree(updateModel);
      }
      else
      {
        fileName = SourceFileLoadDialog.getFileName();
        if (type.equals("XML"))
        {
          // With multiple inputs display the tree for the last file only.
          if (Editor.multiInput)
          {
            ArrayList fileList = SourceFileLoadDialog.getListFileNames();
            fileName = fileList.get(fileList.size() - 1).toString();
          }
          // A DTD extension loads the structure from the DTD; any other file is parsed as XML.
          String fileExt = EditorUtils.getFileExtention(new File(fileName));
          if (fileExt != null && fileExt.equalsIgnoreCase("DTD"))
          {
            debug("load dtd");
            XMLUtils xmlUtil = new XMLUtils(updateModel);
            xmlUtil.updateTreeFromDTD(fileName);
          }
          else
          {
            debug("load xml");
            XMLUtils xmlUtil = new XMLUtils(updateModel);
            xmlUtil.updateTreeFromXML(fileName);
          }
        }
        else if (type.equalsIgnoreCase("CSV"))
        {
          debug("load csv");
          CSVUtils csvUtils = new CSVUtils(new File(fileName), updateModel);
          csvUtils.updateTree();
        }
        else if (type.equalsIgnoreCase("EDI X12") || type.equalsIgnoreCase("EDIFACT") || type.equalsIgnoreCase("EDI HIPAA"))
        {
          debug("load edi:" + type);
          NanoDOMUtils ediUtils = new NanoDOMUtils(updateModel);
          if (type.equalsIgnoreCase("EDI X12"))
          {
            ediUtils.updateTreeFromEdi(type, fileName, SourceConfigurationDialog.getDictionaryX12());
          }
          else if (type.equalsIgnoreCase("EDIFACT"))
          {
            ediUtils.updateTreeFromEdi(type, fileName, SourceConfigurationDialog.getDictionaryFACT());
          }
          else
          {
            ediUtils.updateTreeFromEdi(type, fileName, SourceConfigurationDialog.getDictionaryHIPAA());
          }
        }
        else if (type.equalsIgnoreCase("IDOC"))
        {
          debug("load idoc");
          NanoDOMUtils idocUtil = new NanoDOMUtils(updateModel);
          idocUtil.updateTreeFromIdoc(SourceConfigurationDialog.getStructureIDOC());
        }
        else if (type.equalsIgnoreCase("CDF"))
        {
          debug("load CDF");
          XMLUtils xmlUtil = new XMLUtils(updateModel);
          xmlUtil.updateSourceTreeFromCDF(SourceConfigurationDialog.getStructureCDF());
        }
        else if (type.equals("GOXMLDB"))
        {
          debug("load goxmldb");
          XMLUtils xmlUtil = new XMLUtils(updateModel);
          boolean loadDTD = SourceConfigurationDialog.fromRootsDTD();
          xmlUtil.updateTreeFromGoXMLDB(SourceConfigurationDialog.getUrlGoXMLDB(),
                                        SourceConfigurationDialog.getDatabaseName(),
                                        SourceConfigurationDialog.getRoot(),
                                        SourceConfigurationDialog.getUserNameGoXMLDB(),
                                        SourceConfigurationDialog.getPasswordGoXMLDB(),
                                        SourceConfigurationDialog.getXquery(),
                                        loadDTD);
        }
      }
      //
      // Enable the Transform button when the editor tabs are visible.
      //
      Editor editor = (Editor)GUIUtils.getFrame();
      // The Transform button is enabled only when the editor tabs are visible; it is never
      // disabled here.
      if (editor.getEditorTabbedPane().isVisible())
      {
        editor.getEditorToolBar().getTransformButton().setEnabled(true);
      }
      pane.changeValuePane();
      // The value area is cleared only on a fresh load, so appending keeps the value shown for the
      // current selection.
      if (!appendInputData)
      {
        pane.taValue.setText("");
      }
      return true;
    }
    catch (EditorException exc)
    {
      // On failure the file name is removed from the file list in multi-input mode, or from the
      // appended list with the current name cleared; the error is shown and false is returned.
      if (Editor.multiInput)
      {
        SourceFileLoadDialog.getListFileNames().remove(fileName);
      }
      else
      {
        SourceFileLoadDialog.getListAppendedFileNames().remove(fileName);
        SourceFileLoadDialog.setFileName("");
      }
      GUIUtils.showErrorMessage(
        GUIUtils.getFrame(),
        exc.getErrorMessage());
      return false;
    }
    finally
    {
      // Runs after success or failure. The root is made visible for a moment so row 0 is the root
      // and expandAll opens the whole tree; row 0 is then selected and the root hidden again.
      setModel(updateModel);
      setRootVisible(true);
      GUIUtils.expandAll(this, getPathForRow(0));
      setSelectionRow(0);
      setRootVisible(false);
      //
      // Invoke the garbage collector
      //
      Runtime rt = Runtime.getRuntime();
      rt.freeMemory();
      rt.gc();
    }
  }

  /**
   * Appends an Input element indented by four spaces with a format attribute, the type's
   * configuration values, and the closing tag. A missing type defaults to XML. "EDI HIPAA" and
   * "EDI X12" are written without the space, GOXMLDB is written as XML, and other types are
   * written unchanged; for example, "EDI X12" gives a format of EDIX12.
   */
  public void getInputConfiguration(StringBuffer aSb)
  {
    String type = SourceConfigurationDialog.getDataType();
    if (type == null)
    {
      type = "XML";
    }
    if (type != null)
    {
      aSb.append("  ").
        append("  ").
        append("<").
        append("Input").
        append(" ").
        append("format").
        append("=\"");
      if (type.equals("EDI HIPAA"))
      {
        aSb.append("EDIHIPAA");
      }
      else if (type.equals("EDI X12"))
      {
        aSb.append("EDIX12");
      }
      else if (type.equals("GOXMLDB"))
      {
        aSb.append("XML");
      }
      else
      {
        aSb.append(type);
      }
      aSb.append("\">\n");
      SourceConfigurationDialog.getConfigurationValues(aSb, type);
      aSb.append("  ").
        append("  ").
        append("</").
        append("Input").
        append(">\n");
    }
  }

  /**
   * Reads the format attribute, restores the spaced EDI names and sets the input type, then passes
   * the child elements with the resulting type; the type must be set first because the second call
   * reads it back. Only the two EDI names are mapped back, so a GOXMLDB input saved as XML is read
   * as XML. Without a format attribute the previous type is kept.
   */
  public void setInputConfiguration(Element aElement)
  {
    debug("-<Input>");
    List attributes = aElement.getAttributes();
    for (int i = 0; i < attributes.size(); i++)
    {
      Attribute attribute = (Attribute)attributes.get(i);
      if (attribute.getName().equalsIgnoreCase("format"))
      {
        String attValue = EditorUtils.decodeXMLSafeString(attribute.getValue());
        if (attValue.equalsIgnoreCase("EDIHIPAA"))
        {
          attValue = "EDI HIPAA";
        }
        else if (attValue.equalsIgnoreCase("EDIX12"))
        {
          attValue = "EDI X12";
        }
        SourceConfigurationDialog.setType(
          EditorUtils.getValidDataType(attValue));
      }
    }
    SourceConfigurationDialog.setConfigurationValues(aElement.getChildren(),
                                                     SourceConfigurationDialog.getDataType());
  }

  /**
   * Clears the shown value and removes every loaded top-level tree, leaving only the hidden root.
   */
  public void initTree()
  {
    pane.taValue.setText("");
    resetModel();
    repaint();
  }

  private void resetModel()
  {
    DefaultTreeModel model = (DefaultTreeModel)getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
    DefaultMutableTreeNode node;
    // Removing from the last child backwards keeps the remaining indexes valid, and
    // removeNodeFromParent notifies the model's listeners of each removal.
    for (int n = root.getChildCount() - 1; n >= 0; n--)
    {
      node = (DefaultMutableTreeNode)root.getChildAt(n);
      model.removeNodeFromParent(node);
    }
  }
}
