/*
 * Shows the target side of a mapping as a table beside the target tree: one row per tree row,
 * where the rule column draws each row's mapping rule and two narrow button columns clear or open
 * that rule's input. Row selection made in the table is pushed into the tree, and flags on the
 * owning pane stop the tree's echo from coming back. Edits go through modal dialogs, which read
 * the selected row's rule and keep a clone of its input before showing. On OK the rule gets the
 * dialog's input, the clone goes onto the undo stack, and the table and mapping layer repaint.
 * When built for a wizard, the table keeps its default column widths, always shows values and adds
 * no mouse, key or header handlers.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteButton;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTable;
import com.pelrivan.goxmltransform.editor.gui.components.MultilineToolTip;
import com.pelrivan.goxmltransform.editor.gui.components.RightAlignedCellRenderer;
import com.pelrivan.goxmltransform.editor.gui.components.TreeTableModelAdapter;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.DeleteDialog;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.EmbeddedRequest;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.InsertDialog;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.RpcDialog;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.SelectDialog;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.SqlStatementDialog;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.UpdateDialog;
import com.pelrivan.goxmltransform.editor.gui.undoredo.InputChanged;
import com.pelrivan.goxmltransform.editor.gui.undoredo.UndoRedoStack;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TargetTable extends CuteTable implements GUIConsts {

    /**
     * Owning pane, which holds the tree and the treeSelected/tableSelected flags shared with it;
     * null until the constructor assigns it, after setModel has already run.
     */
    private TargetPane pane = null;


    /**
     * True while a drag selection is in progress, so that the one closing non-adjusting event can
     * be skipped: the tree was already synced by the adjusting events before it.
     */
    private boolean wasAdjusting = false;
    /**
     * Step counter driven by adjusting selections; it only advances when the selected rows arrive
     * as 6, 8, 0, 3, 0, 3 in that order, and any other row drops it back to 0.
     */
    int state = 0;
    /**
     * Gives the model indices of the rule, delete and detail columns; fixColumns reloads it from
     * the pane's tree.
     */
    TargetTreeModel treeModel = null;
    /**
     * Whether rule cells show their input text; starts from the editor configuration and is
     * toggled by double clicking the rule column header.
     */
    boolean showValues = false;

    public TargetTable(TargetPane p, TreeTableModelAdapter model) {
        this(p, model, null);
    }

    /**
     * A null wizard gives the full editing table; a non-null wizard only changes rendering, so
     * rule text is shown whatever showValues says.
     */
    public TargetTable(TargetPane p, TreeTableModelAdapter model, final WizardDialog wizard) {
        setModel(model);
        pane = p;
        Editor frame = (Editor) GUIUtils.getFrame();
        showValues = Editor.getEditorConfig().getViewOutputItemsValues();
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setShowGrid(false);
        setRowMargin(0);
        treeModel = (TargetTreeModel) p.getTree().getModel();
        if (wizard == null) {
            fixColumns();
        }
        // The inherited colResizable is given the model index of the rule column.
        colResizable = treeModel.mrColumn;
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Closing event of a drag: swallowed and the flag reset, so the tree is not set a
                // second time for the same row.
                if (wasAdjusting && !e.getValueIsAdjusting()) {
                    wasAdjusting = false;
                    return;
                }
                int row = getSelectedRow();
                if (e.getValueIsAdjusting()) {
                    wasAdjusting = true;
                    // For example, selecting row 6 and then row 8 takes state from 0 to 2, and a
                    // following row 5 puts it back to 0.
                    if (state == 0 && row == 6) {
                        state = 1;
                    } else if (state == 1 && row == 8) {
                        state = 2;
                    } else if (state == 2 && row == 0) {
                        state = 3;
                    } else if (state == 3 && row == 3) {
                        state = 4;
                    } else if (state == 4 && row == 0) {
                        state = 5;
                    } else if (state == 5 && row == 3) {
                        state = 6;
                    } else {
                        state = 0;
                    }
                }
                // The selection came from the tree itself, so pushing it back would loop; both
                // flags are cleared and nothing more is done.
                if (pane.treeSelected) {
                    pane.treeSelected = false;
                    pane.tableSelected = false;
                    return;
                }
                // A selection the table cleared itself, when its rows were redone, is not pushed into
                // the tree: it would select the tree's first row and end an edit of the new row.
                if (row == -1) {
                    return;
                }
                // Marks the coming tree selection as started by the table.
                pane.tableSelected = true;

                // Ends any cell edit before the selection moves, so the editor button is not left
                // on the old row.
                if (isEditing()) {
                    removeEditor();
                }

                // Keep the tree selection in sync; the row may not exist in the tree
                try {
                    pane.getTree().setSelectionInterval(row, row);
                } catch (IllegalArgumentException ex) {
                }
            }
        });
        // Rule cells: the text is blank for parent rows, and also in the main table while values
        // are hidden; password inputs are masked. The icon follows the input's source type.
        setDefaultRenderer(MapRule.class, new RightAlignedCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel renderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                MapRule mr = (MapRule) value;
                // Hack: always show value, if just wizard, is shown in a panel
                renderer.setText(wizard == null && !showValues || mr.getType() == Data.PARENT ? "" :
                        EmbeddedRequest.isPassword(mr) ? EmbeddedRequest.makePassword(mr) :
                        mr.getInput().toString());
                // Parent rows get no tooltip; other rows use the input's own tooltip, which may
                // span several lines (see createToolTip).
                renderer.setToolTipText(mr.getType() == Data.PARENT ? null : mr.getInput().getToolTipText());
                if (mr.getType() == Data.PARENT) {
                    renderer.setIcon(null);
                } else {
                    // Source types not listed leave the icon as this method found it.
                    switch (mr.getInput().getSourceType()) {
                        case Input.FROM_INPUT:
                            renderer.setIcon(ICON_INPUT);
                            break;
                        case Input.FROM_FUNCTION:
                            renderer.setIcon(ICON_FUNCTION);
                            break;
                        case Input.FROM_CONSTANT:
                            renderer.setIcon(ICON_CONSTANT);
                            break;
                        case Input.FROM_EXPRESSION:
                            renderer.setIcon(ICON_EXPRESSION);
                            break;
                        case Input.FROM_IWAY_QUERY:
                            renderer.setIcon(ICON_IWAY_QUERY);
                            break;
                    }
                }
                return renderer;
            }
        });

        // Button cells look up the rule in the rule column of the same row; the real button is
        // returned only on a selected, editable row. Otherwise a blank striped label is drawn: row
        // 0 uses EVEN_COLOR and row 1 ODD_COLOR.
        setDefaultRenderer(JButton.class, new TableCellRenderer() {

            JLabel renderer = new JLabel();

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                MapRule mr = (MapRule) TargetTable.this.getValueAt(row, convertColumnIndexToView(treeModel.mrColumn));
                renderer.setOpaque(true);
                renderer.setBackground(
                        isSelected ? table.getSelectionBackground() :
                        (row % 2 == 0 ? GUIUtils.EVEN_COLOR : GUIUtils.ODD_COLOR));
                return isSelected && isEditable(mr) ? (Component) value : renderer;
            }
        });

        // One button serves every button column; the column now selected decides its action, so
        // the delete column clears the value and any other button column opens the detail dialog.
        JButton button = new CuteButton("");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int col = convertColumnIndexToModel(getSelectedColumn());
                if (col == treeModel.delColumn) {
                    deleteValue();
                } else {
                    showDetail();
                }
            }
        });

        setDefaultEditor(JButton.class, new ButtonEditor(button) {
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                ((JButton) editorComponent).setText(((JButton) value).getText());
                MapRule mr = (MapRule) TargetTable.this.getValueAt(row, convertColumnIndexToView(treeModel.mrColumn));
                // Non-editable rows get no editor component.
                return isEditable(mr) ? editorComponent : null;
            }
        });

        if (wizard == null) {
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // Popup triggers are forwarded to the release handler because some platforms
                    // report the trigger on press and others on release.
                    if (e.isPopupTrigger()) {
                        mouseReleased(e);
                    }
                }

                public void mouseReleased(MouseEvent e) {
                    int row = rowAtPoint(e.getPoint());
                    if (row == -1) {
                        return;
                    }
                    MapRule mr = (MapRule) getValueAt(row, convertColumnIndexToView(treeModel.mrColumn));
                    if (!isEditable(mr)) {
                        return;
                    }
                    if (e.isPopupTrigger()) {
                        // With single selection mode this selects just the clicked row, so the
                        // later show methods work on it.
                        addRowSelectionInterval(row, row);
                        // The context menu opens only over the rule column.
                        if (convertColumnIndexToModel(columnAtPoint(e.getPoint())) == treeModel.mrColumn) {
                            TargetTablePopupMenu popup = new TargetTablePopupMenu(TargetTable.this, mr);
                            popup.show(e.getComponent(), e.getX(), e.getY());
                        }
                    } else if (e.getClickCount() == 2) {
                        // The double click is checked against the selected column, not the column
                        // under the pointer.
                        int col = convertColumnIndexToModel(getSelectedColumn());
                        if (col == treeModel.mrColumn) {
                            showDetail();
                        }
                    }
                }
            });
            addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    MapRule mr = (MapRule) getValueAt(getSelectedRow(), convertColumnIndexToView(treeModel.mrColumn));
                    // Rows whose rule is not editable ignore the Delete key.
                    if (!isEditable(mr)) {
                        return;
                    }
                    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                        deleteValue();
                    }
                }
            });
            final JTableHeader header = getTableHeader();
            header.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    if (convertColumnIndexToModel(header.columnAtPoint(e.getPoint())) == treeModel.mrColumn
                            && e.getClickCount() == 2) {
                        // Toggles values and sets the toolbar action's "Selection" property so its
                        // toggle button matches the table.
                        setValuesShown(!showValues);
                        ((Editor) GUIUtils.getFrame()).getEditorToolBar().getViewOutputItemsValuesButton().
                                putValue("Selection", new Boolean(showValues));
                    }
                }
            });
            header.addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseMoved(MouseEvent e) {
                    String tip = null;
                    if (convertColumnIndexToModel(header.columnAtPoint(e.getPoint())) == treeModel.mrColumn) {
                        // The tooltip follows the current state: with values hidden it reads
                        // "Double click to show values...".
                        tip = "Double click to " + (!showValues ? "show" : "hide") + " values...";
                    }
                    ((DefaultTableCellRenderer) header.getDefaultRenderer()).setToolTipText(tip);
                }
            });
        }
    }

    // A fixed embedded request is only editable when it is a query
    final boolean isEditable(MapRule mr) {
        // Parent rows are never editable, whatever their request type.
        return mr.getType() != Data.PARENT &&
            (!EmbeddedRequest.isFixed(mr) || EmbeddedRequest.isQuery(mr));
    }

    /**
     * Also repaints the mapping pane's layer so it is redrawn whenever the table resizes or
     * repaints. The null check matters because setModel in the constructor triggers this before
     * pane is set.
     */
    public void resizeAndRepaint() {
        super.resizeAndRepaint();
        if (pane != null) {
            MappingPane mappingPane = pane.getMappingPane();
            if (mappingPane != null) {
                mappingPane.repaintLayer();
            }
        }
    }

    /**
     * Pins the delete and detail columns to 25 pixels. The model indices are used directly as
     * column model positions, so this expects the columns in model order.
     */
    public void fixColumns() {
        treeModel = (TargetTreeModel) pane.getTree().getModel();

        int rowWidth = 25;
        TableColumnModel cModel = getColumnModel();
        TableColumn tc = cModel.getColumn(treeModel.delColumn);
        tc.setMaxWidth(rowWidth);
        tc.setMinWidth(rowWidth);

        tc = cModel.getColumn(treeModel.detailColumn);
        tc.setMaxWidth(rowWidth);
        tc.setMinWidth(rowWidth);
    }

    /**
     * Clears the selected rule's input by setting an empty constant after the user confirms; query
     * requests are left alone.
     */
    public void deleteValue() {
        MapRule mr = (MapRule) getValueAt(getSelectedRow(), convertColumnIndexToView(treeModel.mrColumn));
        if (EmbeddedRequest.isQuery(mr)) {
            return;
        }
        if (GUIUtils.showConfirmMessage(GUIUtils.getFrame(), "Are you sure you want to delete the value?")) {
            mr.getInput().setConstant("");
            resizeAndRepaint();
        }
    }

    /**
     * Query rules are routed to the SQL dialog; any other rule opens the detail dialog, whose
     * trees are both bound to the source pane's tree.
     */
    public void showDetail() {
        int row = getSelectedRow();
        MapRule mr = (MapRule) getValueAt(row, convertColumnIndexToView(treeModel.mrColumn));
        boolean queryEnabled = EmbeddedRequest.isQuery(mr);
        if (!queryEnabled) {
            DetailDialog detailDialog = new DetailDialog(queryEnabled);
            SourceTree sourceTree = pane.getMappingPane().getSourcePane().getTree();
            detailDialog.getDetailTreePane().getDetailTree().setTree(sourceTree);
            detailDialog.getDetailTreePane().getTreeList().setTree(sourceTree);
            Input input = mr.getInput();
            // The clone taken before the dialog runs is the old value that the undo entry
            // restores.
            Input inputCloned = (Input) input.clone();
            detailDialog.show(input);

            if (detailDialog.ok()) {
                mr.setInput(detailDialog.getInput());
                UndoRedoStack stack = ((Editor) GUIUtils.getFrame()).stack;
                // The frame's stack may be null, in which case the change is applied without an
                // undo entry.
                if (stack != null) {
                    stack.addStuff(new InputChanged(this, mr, inputCloned));
                }
                resizeAndRepaint();
            }
        } else {
            showSqlDialog();
        }
    }

    /**
     * Same flow as showDetail but with the input wizard; for a query rule nothing happens.
     */
    public void showWizard() {
        int row = getSelectedRow();
        MapRule mr = (MapRule) getValueAt(row, convertColumnIndexToView(treeModel.mrColumn));
        boolean queryEnabled = EmbeddedRequest.isQuery(mr);
        if (!queryEnabled) {
            InputWizardDialog wizard = new InputWizardDialog(queryEnabled);
            SourceTree sourceTree = pane.getMappingPane().getSourcePane().getTree();
            wizard.getDetailTreePane().getDetailTree().setTree(sourceTree);
            wizard.getDetailTreePane().getTreeList().setTree(sourceTree);
            Input input = mr.getInput();
            Input inputCloned = (Input) input.clone();
            wizard.show(input);

            if (wizard.ok()) {
                mr.setInput(wizard.getInput());
                UndoRedoStack stack = ((Editor) GUIUtils.getFrame()).stack;
                if (stack != null) {
                    stack.addStuff(new InputChanged(this, mr, inputCloned));
                }
                resizeAndRepaint();
            }
        }
    }

    /**
     * Multiline tooltip so input tooltips with several lines display in full.
     */
    public JToolTip createToolTip() {
        return new MultilineToolTip();
    }

    public TargetPane getPane() {
        return pane;
    }

    // Falls back to the given index if the conversion fails
    public int convertColumnIndexToView(int col) {
        try {
            return super.convertColumnIndexToView(col);
        } catch (Exception ex) {
            return col;
        }
    }

    /**
     * If the base lookup throws, the same row and column are read straight from the tree table
     * model adapter.
     */
    public Object getValueAt(int row, int col) {
        try {
            return super.getValueAt(row, col);
        } catch (Exception ex) {
            return ((TreeTableModelAdapter) getModel()).getValueAt(row, col);
        }
    }

    public boolean valuesShown() {
        return showValues;
    }

    /**
     * Saves the flag and lets the pane apply it to the table display.
     */
    public void setValuesShown(boolean showValues) {
        this.showValues = showValues;
        pane.showTableValues(showValues);
    }

    /**
     * Opens the SQL statement dialog on the selected rule's input; the OK, undo and repaint steps
     * match showDetail.
     */
    public void showSqlDialog() {
        int row = getSelectedRow();
        MapRule mr = (MapRule) getValueAt(row, convertColumnIndexToView(treeModel.mrColumn));
        SqlStatementDialog dialog = new SqlStatementDialog();
        SourceTree sourceTree = pane.getMappingPane().getSourcePane().getTree();
        dialog.getDetailTreePane().getDetailTree().setTree(sourceTree);
        dialog.getDetailTreePane().getTreeList().setTree(sourceTree);
        Input input = mr.getInput();
        Input inputCloned = (Input) input.clone();
        dialog.show(input);

        if (dialog.ok()) {
            mr.setInput(dialog.getInput());
            UndoRedoStack stack = ((Editor) GUIUtils.getFrame()).stack;
            if (stack != null) {
                stack.addStuff(new InputChanged(this, mr, inputCloned));
            }
            resizeAndRepaint();
        }
    }

    /**
     * The select, insert, delete and update dialogs share this flow and differ only in the dialog
     * class and the fixed integer passed to show, 0 to 3 in that order.
     */
    public void showSelect() {
        int row = getSelectedRow();
        MapRule mr = (MapRule) getValueAt(row, convertColumnIndexToView(treeModel.mrColumn));
        SelectDialog dialog = new SelectDialog();
        SourceTree sourceTree = pane.getMappingPane().getSourcePane().getTree();
        dialog.getDetailTreePane().getDetailTree().setTree(sourceTree);
        dialog.getDetailTreePane().getTreeList().setTree(sourceTree);
        Input input = mr.getInput();
        Input inputCloned = (Input) input.clone();
        dialog.show(input, 0);

        if (dialog.ok()) {
            mr.setInput(dialog.getInput());
            UndoRedoStack stack = ((Editor) GUIUtils.getFrame()).stack;
            if (stack != null) {
                stack.addStuff(new InputChanged(this, mr, inputCloned));
            }
            resizeAndRepaint();
        }
    }

    public void showInsert() {
        int row = getSelectedRow();
        MapRule mr = (MapRule) getValueAt(row, convertColumnIndexToView(treeModel.mrColumn));
        InsertDialog insertDialog = new InsertDialog();
        SourceTree sourceTree = pane.getMappingPane().getSourcePane().getTree();
        insertDialog.getDetailTreePane().getDetailTree().setTree(sourceTree);
        insertDialog.getDetailTreePane().getTreeList().setTree(sourceTree);
        Input input = mr.getInput();
        Input inputCloned = (Input) input.clone();
        insertDialog.show(input, 1);

        if (insertDialog.ok()) {
            mr.setInput(insertDialog.getInput());
            UndoRedoStack stack = ((Editor) GUIUtils.getFrame()).stack;
            if (stack != null) {
                stack.addStuff(new InputChanged(this, mr, inputCloned));
            }
            resizeAndRepaint();
        }
    }

    public void showDelete() {
        int row = getSelectedRow();
        MapRule mr = (MapRule) getValueAt(row, convertColumnIndexToView(treeModel.mrColumn));
        DeleteDialog deleteDialog = new DeleteDialog();
        SourceTree sourceTree = pane.getMappingPane().getSourcePane().getTree();
        deleteDialog.getDetailTreePane().getDetailTree().setTree(sourceTree);
        deleteDialog.getDetailTreePane().getTreeList().setTree(sourceTree);
        Input input = mr.getInput();
        Input inputCloned = (Input) input.clone();
        deleteDialog.show(input, 2);

        if (deleteDialog.ok()) {
            mr.setInput(deleteDialog.getInput());
            UndoRedoStack stack = ((Editor) GUIUtils.getFrame()).stack;
            if (stack != null) {
                stack.addStuff(new InputChanged(this, mr, inputCloned));
            }
            resizeAndRepaint();
        }
    }

    public void showUpdate() {
        int row = getSelectedRow();
        MapRule mr = (MapRule) getValueAt(row, convertColumnIndexToView(treeModel.mrColumn));
        UpdateDialog updateDialog = new UpdateDialog();
        SourceTree sourceTree = pane.getMappingPane().getSourcePane().getTree();
        updateDialog.getDetailTreePane().getDetailTree().setTree(sourceTree);
        updateDialog.getDetailTreePane().getTreeList().setTree(sourceTree);
        Input input = mr.getInput();
        Input inputCloned = (Input) input.clone();
        updateDialog.show(input, 3);

        if (updateDialog.ok()) {
            mr.setInput(updateDialog.getInput());
            UndoRedoStack stack = ((Editor) GUIUtils.getFrame()).stack;
            if (stack != null) {
                stack.addStuff(new InputChanged(this, mr, inputCloned));
            }
            resizeAndRepaint();
        }
    }

    /**
     * RPC variant of the same flow; its dialog's show takes only the input.
     */
    public void showRpc() {
        int row = getSelectedRow();
        MapRule mr = (MapRule) getValueAt(row, convertColumnIndexToView(treeModel.mrColumn));
        RpcDialog rpcDialog = new RpcDialog();
        SourceTree sourceTree = pane.getMappingPane().getSourcePane().getTree();
        rpcDialog.getDetailTreePane().getDetailTree().setTree(sourceTree);
        rpcDialog.getDetailTreePane().getTreeList().setTree(sourceTree);
        Input input = mr.getInput();
        Input inputCloned = (Input) input.clone();
        rpcDialog.show(input);

        if (rpcDialog.ok()) {
            mr.setInput(rpcDialog.getInput());
            UndoRedoStack stack = ((Editor) GUIUtils.getFrame()).stack;
            if (stack != null) {
                stack.addStuff(new InputChanged(this, mr, inputCloned));
            }
            resizeAndRepaint();
        }
    }
}
