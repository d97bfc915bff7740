/*
 * Provides the Swing panel for editing a select statement: a radio pair chooses between all fields
 * and a table of listed fields, and a checkbox reveals a where-clause table. showPanel loads a
 * Select into these widgets. makeSql copies the widget state back into the sql object and
 * validates it. makePreview fills sqlPreviewed from the tables' preview data, and setPreview
 * renders that object into taPreview. actionPerformed keeps each table's visibility and add-row
 * action in step with its controlling button, then hands the event to the superclass.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteToolBar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * Class to handle Select panel
 * 
 */

public class SelectPanel extends SqlPanel {
    /**
     * Titles for the compound borders of the panel and its select and where sections.
     */
    protected static final String ISSUE_TITLE   = "Issue Select Statement";
    protected static final String SELECT_TITLE  = "Select";
    protected static final String WHERE_TITLE   = "Where";
    protected static final String PREVIEW_TITLE = "Select Statement Preview";

    private JRadioButton  rbAll          = null; // Include all database fields
    private JRadioButton  rbFields       = null; // Enter database fields to be queried
    private Action        btnAddRowSelect = null;
    private SelectTable   selectTable    = null;
    private JCheckBox     ckWhere        = null;
    private Action        btnAddRowWhere  = null;
    private WhereTable    whereTable     = null;

    /**
     * Instance SelectPanel
     */

    public SelectPanel() {
        super(PREVIEW_TITLE);
        setBorder(GUIUtils.getCompoundBorder(ISSUE_TITLE));

        // Select fields
        selectTable   = new SelectTable();

        JPanel pSelect = new JPanel();
        pSelect.setLayout(new BoxLayout(pSelect, BoxLayout.Y_AXIS));
        pSelect.setBorder(GUIUtils.getCompoundBorder(SELECT_TITLE));
        JPanel pRadios = new JPanel();
        pRadios.setLayout(new BoxLayout(pRadios, BoxLayout.X_AXIS));
        // The ButtonGroup makes the two radios exclusive, so rbFields.isSelected() alone tells
        // which mode is active.
        ButtonGroup bg = new ButtonGroup();
        // rbAll starts selected, which is why the select table is hidden just below.
        rbAll          = new JRadioButton("All database fields", true);
        rbAll.setToolTipText("This is the equivalent of * in SQL");
        rbAll.setMnemonic(KeyEvent.VK_D);
        bg.add(rbAll);
        pRadios.add(rbAll);
        rbFields    = new JRadioButton("Enter database fields to be queried");
        rbFields.setToolTipText("Input the fields in the following table");
        rbFields.setMnemonic(KeyEvent.VK_F);
        bg.add(rbFields);
        pRadios.add(rbFields);
        CuteToolBar tbSelect = new CuteToolBar();
        btnAddRowSelect = selectTable.makeAddRowButton();
        tbSelect.add(btnAddRowSelect);
        pRadios.add(tbSelect);
        pSelect.add(pRadios);
        pRadios.setAlignmentX(LEFT_ALIGNMENT);
        // Both radios report to this panel, whose actionPerformed shows or hides the select table.
        rbAll.addActionListener(this);
        rbFields.addActionListener(this);

        // Select table
        selectTable.setVisible(false);
        JScrollPane pSelectTable = new JScrollPane(selectTable);
        pSelectTable.getViewport().setBackground(selectTable.getBackground());
        pSelect.add(pSelectTable);
        pSelectTable.setPreferredSize(new Dimension(420, 120));
        pSelectTable.setAlignmentX(LEFT_ALIGNMENT);
        pSelect.setAlignmentX(LEFT_ALIGNMENT);
        // Index 1 places the select section, and index 2 the where section, among the components
        // already in this panel.
        add(pSelect, 1);
        // Table edits notify this panel as a TableModelListener.
        selectTable.getModel().addTableModelListener(this);

        // Where
        whereTable = new WhereTable();
        JPanel pWhereTable = new JPanel();
        pWhereTable.setLayout(new BoxLayout(pWhereTable, BoxLayout.Y_AXIS));
        pWhereTable.setBorder(GUIUtils.getCompoundBorder(WHERE_TITLE));
        JPanel pWhere = new JPanel();
        pWhere.setLayout(new BoxLayout(pWhere, BoxLayout.X_AXIS));
        ckWhere    = new JCheckBox("Enter where clause");
        ckWhere.setMnemonic(KeyEvent.VK_W);
        pWhere.add(ckWhere);
        CuteToolBar tbWhere = new CuteToolBar();
        btnAddRowWhere = whereTable.makeAddRowButton();
        tbWhere.add(btnAddRowWhere);
        pWhere.add(tbWhere);
        pWhereTable.add(pWhere);
        // Hidden until ckWhere is ticked, matching the unchecked box.
        whereTable.setVisible(false);
        JScrollPane pScrollWhere = new JScrollPane(whereTable);
        pScrollWhere.getViewport().setBackground(whereTable.getBackground());
        pWhereTable.add(pScrollWhere);
        pWhere.setAlignmentX(LEFT_ALIGNMENT);
        pScrollWhere.setPreferredSize(new Dimension(420, 120));
        pScrollWhere.setAlignmentX(LEFT_ALIGNMENT);
        add(pWhereTable, 2);
        ckWhere.addActionListener(this);
        whereTable.getModel().addTableModelListener(this);
    }

    /**
     * Initialize panel when reading an existing select
     * 
     * @param sql Select statement data
     */

    public void showPanel(Sql sql) {
        _showPanel(sql);
        // Callers must pass a Select, or this cast throws ClassCastException.
        Select select = (Select)sql;
        if( select.isSelecteIssued()) {
            // doClick is used instead of setSelected so actionPerformed fires and updates the
            // table's visibility and add-row action.
            rbFields.doClick();
        }
        else {
            rbAll.doClick();
        }
        ArrayList selectInfo = select.getSelectInfo();
        // A null list leaves the select table model as it was.
        if( selectInfo != null) {
            SelectTable.SelectModel selectModel = (SelectTable.SelectModel)selectTable.getModel();
            selectModel.setData(selectInfo);
        }
        // The box is set to the opposite of the stored flag so the following doClick flips it back
        // and fires the listener. For example, whereIssued true sets it false, then the click
        // makes it true and shows the where table.
        ckWhere.setSelected(!select.isWhereIssued());
        ckWhere.doClick();
        ArrayList whereInfo = select.getWhereInfo();
        if( whereInfo != null) {
            WhereTable.WhereModel whereModel = (WhereTable.WhereModel)whereTable.getModel();
            whereModel.setData(whereInfo);
        }
        // Refreshes the preview text once the loaded values are in the widgets.
        setPreview();
    }

    /**
     * Create the sql statement
     * 
     * @return true if success
     */

    public boolean makeSql() {

        // If the shared part fails, the select and where data are left untouched.
        if( !_makeSql()) {
            return(false);
        }

        // Get select info from table
        Select select = (Select)sql;
        // The flag is set before validation, so an error return below leaves the new flag beside
        // the old select list.
        select.setSelectIssued(rbFields.isSelected());
        SelectTable.SelectModel selectModel = (SelectTable.SelectModel)selectTable.getModel();
        ArrayList selectInfo = selectModel.getData();
        // Null data is rejected only in listed-fields mode; in all-fields mode a null list is
        // stored as is.
        if( select.isSelecteIssued() && selectInfo == null) {
            GUIUtils.showErrorMessage(this, "Select fields can not be null.");
            return(false);
        }
        select.setSelectInfo(selectInfo);

        // Get where info from table
        select.setWhereIssued(ckWhere.isSelected());
        WhereTable.WhereModel whereModel = (WhereTable.WhereModel)whereTable.getModel();
        ArrayList whereInfo = whereModel.getData();
        // Same rule for the where clause: it is rejected only when the checkbox is ticked.
        if( select.isWhereIssued() && whereInfo == null) {
            GUIUtils.showErrorMessage(this, "Where fields can not be null.");
            return(false);
        }
        select.setWhereInfo(whereInfo);
        return(true);
    }

    /**
     * Create the sql statement for preview GUI
     */

    protected void makePreview() {
        // sqlPreviewed must hold a Select after this call, or the cast below fails.
        super.makePreview();

        // Get select info from table
        Select select = (Select)sqlPreviewed;
        select.setSelectIssued(rbFields.isSelected());
        SelectTable.SelectModel selectModel = (SelectTable.SelectModel)selectTable.getModel();
        // No null check is needed here because Select's preview builders skip null select and
        // where lists.
        ArrayList selectInfo = selectModel.getDataPreview();
        select.setSelectInfo(selectInfo);

        // Get where info from table
        select.setWhereIssued(ckWhere.isSelected());
        WhereTable.WhereModel whereModel = (WhereTable.WhereModel)whereTable.getModel();
        ArrayList whereInfo = whereModel.getDataPreview();
        select.setWhereInfo(whereInfo);
    }

    /**
     * Handle actions
     */

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Either radio is handled the same way by reading rbFields, since the group guarantees
        // exactly one is on.
        if( source.equals(rbAll) || source.equals(rbFields)) {
            boolean fieldsSelected = rbFields.isSelected();
            selectTable.setVisible(fieldsSelected);
            btnAddRowSelect.setEnabled(fieldsSelected);
        }
        else if( source.equals(ckWhere)) {
            boolean whereSelected = ckWhere.isSelected();
            whereTable.setVisible(whereSelected);
            btnAddRowWhere.setEnabled(whereSelected);
        }
        // Local visibility changes come first, and then the superclass handles the event.
        super.actionPerformed(e);
    }

    /**
     * Set sql statement preview to GUI
     */

    public void setPreview() {
        makePreview();
        // For example, with listed fields a and b, table T and no where clause, the preview reads
        // SELECT a, b then FROM T;. An empty field list falls back to *.
        taPreview.setText(sqlPreviewed.getPreviewSqlStmt());
    }
}
