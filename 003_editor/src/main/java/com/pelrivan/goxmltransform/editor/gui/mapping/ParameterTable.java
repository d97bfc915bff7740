/*
 * Shows the parameters of one Function as a three-column table of name, value and a "..." button,
 * and lets the user edit a value through a DetailDialog. The nested DataModel reads the parameters
 * live through the table's func field, so setFunction only swaps the reference and asks the table
 * to lay itself out again; a null function gives an empty table. The column classes pick the
 * renderers set up in the constructor. A double click on the value column or a press of the detail
 * button both lead to showDetail, which writes the edited input back into the parameter.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.components.CuteButton;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTable;
import com.pelrivan.goxmltransform.editor.gui.components.GenericRenderer;
import com.pelrivan.goxmltransform.editor.gui.components.MultilineToolTip;
import com.pelrivan.goxmltransform.editor.gui.components.RightAlignedCellRenderer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ParameterTable extends CuteTable implements GUIConsts
{
    /**
     * Owner of each DetailDialog that showDetail opens; its queryEnabled flag is passed on as
     * well.
     */
    private DetailDialog dialog = null;
    /**
     * Source of every row, read directly by DataModel; null means no rows.
     */
    private Function func = null;

    public ParameterTable(DetailDialog dialog)
    {
        // The model must be installed before the column model is read below, because the columns
        // come from DataModel.getColumnCount.
        this.setModel(new DataModel(this));
        
        this.dialog = dialog;
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        TableColumn tc;
        TableColumnModel cModel = this.getColumnModel();
        // The detail and name columns are pinned to fixed widths of 25 and 75 by making min and
        // max equal, which leaves the remaining width to the value column.
        tc = cModel.getColumn(DataModel.DETAIL_COLUMN); tc.setMaxWidth(25); tc.setMinWidth(25);
        tc = cModel.getColumn(DataModel.NAME_COLUMN); tc.setMaxWidth(75); tc.setMinWidth(75);
        
        colResizable = 1;
        
        this.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                int row = ParameterTable.this.rowAtPoint(e.getPoint());
                if (row != -1) // ignore not on line
                {
                    // Only a plain double click counts, and popup-trigger releases are ignored.
                    // The column is taken from the selection and converted to model order, so a
                    // moved column is still recognised as the value column.
                    if (!e.isPopupTrigger() && e.getClickCount() == 2)
                    {
                        int col = ParameterTable.this.convertColumnIndexToModel(
                            ParameterTable.this.getSelectedColumn());
                        if (col == DataModel.VALUE_COLUMN) showDetail();
                    }
                }
            }
        });
        
        this.setDefaultRenderer(String.class, new GenericRenderer());
        // Value cells hold Input objects. A null one is shown as "<null>" with a hint to double
        // click. Otherwise the text comes from the superclass rendering of the Input, while the
        // tooltip and the icon come from the Input itself, with the icon chosen by its source
        // type.
        this.setDefaultRenderer(Input.class,

        new RightAlignedCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
            {
                Input input = (Input) value;
                String toolTipText = null;
                
                if (input == null)
                {
                    value = "<null>";
                    toolTipText = "Double click to edit the value...";
                }
                else
                    toolTipText = input.getToolTipText();
                JLabel renderer =
                    (JLabel) super.getTableCellRendererComponent(table, value, 
                        isSelected, hasFocus, row, column);
                renderer.setToolTipText(toolTipText);
                
                if (input == null)
                    renderer.setIcon(null);
                else switch (input.getSourceType())
                {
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
                return (renderer);
            }
        });
        
        // The detail column's value is the model's shared button, so rendering just returns that
        // component to be painted in each row.
        this.setDefaultRenderer(JButton.class,

        new TableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
            {
                return (JButton) value;
            }
        });
        
        // A separate button serves as the editor. Because only the detail column is editable,
        // clicking there starts this editor, and its action opens the detail dialog for the
        // selected row.
        JButton button = new CuteButton("...");
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ParameterTable.this.showDetail();
            }
        });
        
        this.setDefaultEditor(JButton.class,

        new ButtonEditor(button)
        {
            // Returns the same editor component whatever the cell value is.
            public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column)
            {
                return (editorComponent);
            }            
        });
        
        this.setRowHeight(this.getRowHeight() + 2);
    }
    
    /**
     * Maps the selected row straight to a parameter index, since the rows are the function's
     * parameters in order. The dialog is preloaded with the parameter's mask and current value.
     * The value is replaced only when the dialog reports OK, so cancelling leaves the parameter
     * untouched.
     */
    final void showDetail()
    {
        Parameter param = func.getParameter(this.getSelectedRow());
        DetailDialog detailDialog = new DetailDialog(dialog, param.getName(), dialog.queryEnabled);
        detailDialog.setMask(param);
        detailDialog.show(param.getValue());
        if (detailDialog.ok())
            param.setValue(detailDialog.getInput());
    }

    public Function getFunction()
    {
        return (func);
    }

    public void setFunction(Function func)
    {
        // The model fires no change events, so resizeAndRepaint is what makes the table re-read
        // the row count and the cells for the new function.
        this.func = func;
        resizeAndRepaint();
    }
    
    public JToolTip createToolTip()
    {
        return (new MultilineToolTip());
    }
    
    /**
     * Table model with no data of its own: every call reads the owning table's current function,
     * so it stays in step with setFunction without needing events.
     */
    static class DataModel extends AbstractTableModel 
    {
        public static final int NAME_COLUMN = 0;
        public static final int VALUE_COLUMN = 1;
        public static final int DETAIL_COLUMN = 2;
        /**
         * The column count follows from the last index: 2 + 1 = 3.
         */
        public static final int COLUMNS = DETAIL_COLUMN + 1;
        
        /**
         * One button instance is returned for every row's detail cell and is only painted by the
         * renderer; clicks go to the editor's own button.
         */
        protected JButton btnDetail;

        private final ParameterTable parameterTable;

        public DataModel(ParameterTable parameterTable)
        {
            this.parameterTable = parameterTable;
            btnDetail = new CuteButton("...");
        }
        
        public int getColumnCount() 
        {
            return (COLUMNS); 
        }

        public int getRowCount() 
        {
            return (parameterTable.func == null ? 0 : parameterTable.func.getParameterCount()); 
        }

        /**
         * Any column other than name or detail, in practice VALUE_COLUMN, returns the parameter's
         * Input value. No rows are requested while the function is null, because getRowCount then
         * reports zero.
         */
        public Object getValueAt(int row, int column) 
        {
            switch (column)
            {
                case NAME_COLUMN:
                    return (parameterTable.func.getParameter(row).getName());

                default:
                    return (parameterTable.func.getParameter(row).getValue());

                case DETAIL_COLUMN:
                    return (btnDetail);
            }
        }
        
        public String getColumnName(int column)
        {
            switch (column)
            {
                case NAME_COLUMN:
                    return ("Name");

                default:
                    return ("Value");

                case DETAIL_COLUMN:
                    return ("");
            }
        }
        
        /**
         * These classes select the default renderers registered in the table's constructor: String
         * for names, JButton for the detail cell and Input for values.
         */
        public Class getColumnClass(int column)
        {
            switch (column)
            {
                case NAME_COLUMN:
                    return String.class;

                case DETAIL_COLUMN:
                    return JButton.class;

                default:
                    return Input.class;
            }
        }

        
        /**
         * Only the detail column is editable, so only it ever activates the button editor; values
         * change through showDetail instead.
         */
        public boolean isCellEditable(int row, int column) 
        {
            return (column == DETAIL_COLUMN);
        }    
    }
}
