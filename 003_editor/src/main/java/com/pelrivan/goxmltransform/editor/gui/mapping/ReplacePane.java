/*
 * Builds a panel that edits one ReplaceFunction: a name field on top and a table of match and
 * replace rows below. The table model copies the function's pairs when it is built, and until
 * getFunction runs, edits change only the table. getFunction writes the name and the non-empty
 * pairs back into the same function object. Pressing Enter in the name field or leaving it calls
 * setTab, which asks the ProjectPropertiesDialog for the final title and renames the tab found
 * under the old title. ReplaceTable adds up and down button columns whose shared editor button
 * triggers the move listener.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteButton;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;
import com.pelrivan.goxmltransform.editor.gui.components.DynamicTable;
import com.pelrivan.goxmltransform.editor.gui.components.GenericRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

/**
 * This class represents one replace (input lookup) function, or pane in the
 * tabbed pane: its name and its table of match/replace pairs.
 */

public class ReplacePane extends JPanel {
    
    private ProjectPropertiesDialog dialog = null;
    private ReplaceFunction func = null;
    /**
     * Title this pane currently has in the tabbed pane. setTab finds the tab by this text.
     */
    private String tab = null;
    
    private JTextField tfName = null;
    ReplaceTable table = null;
    
    /**
     * Creates a new instance of this replace function.
     */
    public ReplacePane(ReplaceFunction func, ProjectPropertiesDialog dialog) {
        
        // The given function is edited in place; getFunction writes the rows back into it.
        this.func = func;
        this.dialog = dialog;
        
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder (2, 2, 2, 2));
        
        JPanel pName = new JPanel(new BorderLayout());
        pName.setBorder(new EmptyBorder (2, 2, 2, 2));
        JLabel lName = new JLabel("Name: ", SwingConstants.LEFT);
        pName.add(lName, "West");                               // NOI18N
        JPanel pTfName = new JPanel(new BorderLayout());
        tfName = new CuteTextField(32);
        lName.setDisplayedMnemonic(KeyEvent.VK_N);
        lName.setLabelFor(tfName);
        pTfName.add(tfName, "West");                            // NOI18N
        pName.add(pTfName, "Center");                           // NOI18N
        add(pName, "North");                                    // NOI18N
        
        // The table holds copies of the pairs, so the function's own list is untouched until
        // getFunction replaces it.
        table = new ReplaceTable(func.getPairs());
        JScrollPane spTable = new JScrollPane(table);
        spTable.setPreferredSize(new Dimension(420, 200));
        spTable.getViewport().setBackground(table.getBackground());
        add(spTable, "Center");                                 // NOI18N
        
        // set state
        tab = func.getName();
        tfName.setText(tab);
        // Both Enter and focus loss rename the tab.
        tfName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setTab();
            }
        });
        tfName.addFocusListener(new ReplacePaneFocusAdapter(this));
    }
    
    /**
     * Sets the header text of the tab.
     */
    final void setTab() {
        
        // Does nothing until this pane has been added directly to a JTabbedPane.
        Component c = this.getParent();
        if(c != null && (c instanceof JTabbedPane)) {
            JTabbedPane tPane = (JTabbedPane)c;
            // The tab is looked up by its old title, so this lookup must come before tab is
            // reassigned.
            int i = tPane.indexOfTab(tab);
            // get the header text from the ProjectPropertiesDialog
            tab = dialog.getTabName(tfName.getText(), i, tPane);
            tfName.setText(tab);
            tPane.setTitleAt(i, tab);
        }
    }
    
    /**
     * Returns the function with the rows of the table as its pairs, or null when the name is
     * empty. Rows with neither match nor replace are left out.
     */
    public ReplaceFunction getFunction() {
        
        // Commits a cell still being edited so the last typed value is read.
        table.stopEditing();
        String name = tfName.getText();
        // A name of only spaces counts as empty, but a name that passes is stored untrimmed.
        if(name.trim().equals("")) {
            GUIUtils.showErrorMessage(this, "The replace function has no name.");
            return null;
        }
        
        ArrayList pairs = new ArrayList();
        ReplaceTable.DataModel model = (ReplaceTable.DataModel)table.getModel();
        int count = model.getRowCount();
        for(int n = 0; n < count; n++) {
            String match = (String)model.getValueAt(n, ReplaceTable.DataModel.MATCH_COLUMN);
            String replace = (String)model.getValueAt(n, ReplaceTable.DataModel.REPLACE_COLUMN);
            // For example, {"", ""} is dropped while {"a", ""} is kept. Cells are never null,
            // because new rows are two empty strings and setValueAt stores "" in place of null.
            if(match.length() > 0 || replace.length() > 0)
                pairs.add(new String[] {match, replace});
        }
        
        // The function passed to the constructor is changed in place and returned, so its holder
        // sees the new name and pairs.
        func.setName(name);
        func.setPairs(pairs);
        return func;
    }
    
    /**
     * The table of match/replace pairs, with buttons to move the selected pair up and down.
     */
    public static class ReplaceTable extends DynamicTable {
        
        ReplaceTable(ArrayList pairs) {
            setModel(new DataModel(pairs));
            
            setDefaultRenderer(String.class, new GenericRenderer());
            // Columns whose class is JButton (the up and down columns) use the button renderer,
            // and below, the button editor.
            setDefaultRenderer(JButton.class, new ReplaceTableButtonRenderer(this));
            // the move listener is added before the editor's own, so editing has stopped when the
            // row moves
            JButton button = new CuteButton("");
            button.addActionListener(new ReplaceTableMoveListener(this));
            setDefaultEditor(JButton.class, new ReplaceTableButtonEditor(this, button));
            
            // The two button columns are held at a fixed width so resizing the table widens only
            // the match and replace columns.
            TableColumn tc = getColumnModel().getColumn(DataModel.UP_COLUMN);
            tc.setMaxWidth(GUIUtils.BUTTON_WIDTH);
            tc.setMinWidth(GUIUtils.BUTTON_WIDTH);
            tc = getColumnModel().getColumn(DataModel.DOWN_COLUMN);
            tc.setMaxWidth(GUIUtils.BUTTON_WIDTH);
            tc.setMinWidth(GUIUtils.BUTTON_WIDTH);
            getTableHeader().setReorderingAllowed(false);
            // Rows are six pixels taller than the table's default height.
            setRowHeight(getRowHeight() + 6);
        }
        
        /**
         * Rows of {match, replace}; model columns 2 and 3 are the up and down buttons.
         */
        public static class DataModel extends DynamicTable.DataModel {
            public static final int MATCH_COLUMN = 0;
            public static final int REPLACE_COLUMN = 1;
            public static final int UP_COLUMN = 2;
            public static final int DOWN_COLUMN = 3;
            
            /**
             * Each button is a single instance returned for every row; the row is known only from
             * the cell being rendered or edited.
             */
            private JButton btnUp = new CuteButton("\u2191");
            private JButton btnDown = new CuteButton("\u2193");
            
            /**
             * The pairs are copied; with none, one empty row is there to type in.
             */
            DataModel(ArrayList pairs) {
                // rows comes from DynamicTable.DataModel. Each pair is copied into a new
                // two-element array, so editing the table never writes into the caller's arrays.
                for(int n = 0; n < pairs.size(); n++) {
                    String[] pair = (String[])pairs.get(n);
                    rows.add(new Object[] {pair[0], pair[1]});
                }
                if(rows.size() == 0)
                    rows.add(newRow());
            }
            
            protected Object[] newRow() {
                // Two empty strings, so a fresh row never holds null for getFunction to read.
                return new Object[] {"", ""};
            }
            
            public int getColumnCount() {
                // Four columns, although each row array holds only two values: columns 2 and 3 are
                // answered by getValueAt without reading the row.
                return 4;
            }
            
            public String getColumnName(int column) {
                switch(column) {
                    case MATCH_COLUMN : return "Match";
                    case REPLACE_COLUMN : return "Replace";
                    default : return "";
                }
            }
            
            public Class getColumnClass(int column) {
                return (column == UP_COLUMN || column == DOWN_COLUMN) ? JButton.class : String.class;
            }
            
            public Object getValueAt(int row, int column) {
                switch(column) {
                    case UP_COLUMN : return btnUp;
                    case DOWN_COLUMN : return btnDown;
                    // Match and replace come from the row arrays of the superclass.
                    default : return super.getValueAt(row, column);
                }
            }
            
            /**
             * The button columns take no values; null is kept as an empty string.
             */
            public void setValueAt(Object value, int row, int column) {
                if(column == MATCH_COLUMN || column == REPLACE_COLUMN)
                    super.setValueAt(value == null ? "" : value.toString(), row, column);
            }
        }
    }
}
