/*
 * Builds the panel for editing an INSERT by inserting an Insert section into the layout from the
 * SqlPanel constructor; the section holds an add-row toolbar over a scrollable InsertTable of
 * field and value rows. showPanel loads an Insert's pairs into the table and redraws the preview.
 * makeSql runs the shared checks, then hands the table's rows to the sql object. makePreview and
 * setPreview fill the separate sqlPreviewed object from getDataPreview, so previewing leaves sql
 * unchanged.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteToolBar;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * InsertPanel composes GUI interfaces for Insert
 */
public class InsertPanel extends SqlPanel {

    protected static final String ISSUE_TITLE = "Issue Insert Statement";
    protected static final String INSERT_TITLE = "Insert";
    protected static final String PREVIEW_TITLE = "Insert Statement Preview";

    private Action btnAddRowInsert = null;
    private InsertTable insertTable = null; // Table to hold Insert info

    /**
     * Returns a properly initialized InsertPanel
     */
    public InsertPanel() {

        super(PREVIEW_TITLE);

        setBorder(GUIUtils.getCompoundBorder(ISSUE_TITLE));

        // Fields-Values table
        insertTable = new InsertTable();
        JPanel pInsert = new JPanel();
        pInsert.setLayout(new BoxLayout(pInsert, BoxLayout.Y_AXIS));
        pInsert.setBorder(GUIUtils.getCompoundBorder(INSERT_TITLE));

        // InsertTable ToolBar
        JPanel pToolBar = new JPanel();
        pToolBar.setLayout(new BoxLayout(pToolBar, BoxLayout.X_AXIS));

        CuteToolBar tbInsert = new CuteToolBar();

        btnAddRowInsert = insertTable.makeAddRowButton();
        tbInsert.add(btnAddRowInsert);
        pToolBar.add(tbInsert);
        pInsert.add(pToolBar);
        pToolBar.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Values Table
        JScrollPane pInsertTable = new JScrollPane(insertTable);

        // Painting the viewport in the table's background colour keeps the empty area below the
        // rows matching the table.
        pInsertTable.getViewport().setBackground(insertTable.getBackground());
        pInsert.add(pInsertTable);
        pInsertTable.setPreferredSize(new Dimension(420, 120));
        pInsertTable.setAlignmentX(Component.LEFT_ALIGNMENT);
        pInsert.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Index 1 puts the section after the first component the base constructor added;
        // Container.add throws if there is none.
        add(pInsert, 1);

        // With the panel registered as listener, each edit in the insert table notifies it.
        insertTable.getModel().addTableModelListener(this);
    }

    public void showPanel(final Sql sql) {
        _showPanel(sql);

        // Any Sql that is not an Insert fails here with ClassCastException.
        final Insert insert = (Insert) sql;

        /**
         * Populate insertTable.
         */
        final ArrayList insertInfo = insert.getInsertInfo();
        // A null list skips the load, leaving earlier table rows in place.
        if (insertInfo != null) {
            InsertTable.InsertModel model = (InsertTable.InsertModel) insertTable.getModel();
            model.setData(insertInfo);
        }

        // The preview is rebuilt after loading so it shows the rows just set.
        setPreview();
    }

    public boolean makeSql() {

        // check common part first
        if (!_makeSql()) {
            return false;
        }

        // now assume sql is an instance of Insert
        final Insert insert = (Insert) sql;

        /**
         * Make Insert
         */
        final InsertTable.InsertModel insertModel = (InsertTable.InsertModel) insertTable.getModel();
        final ArrayList insertInfo = insertModel.getData();
        // A null list ends with an error dialog and false, leaving the Insert's pairs as they
        // were.
        if (insertInfo == null) {
            GUIUtils.showErrorMessage(this,
                    "Insert fields can not be null.");
            return false;
        }

        // setInsertInfo stores this list without copying it.
        insert.setInsertInfo(insertInfo);

        return true;
    }

    // Preview
    protected void makePreview() {
        super.makePreview();

        // now assume sqlPreviewed is an instance of Insert
        final Insert insert = (Insert) sqlPreviewed;

        /**
         * Make Insert
         */
        final InsertTable.InsertModel insertModel = (InsertTable.InsertModel) insertTable.getModel();
        final ArrayList insertInfo = insertModel.getDataPreview();

        insert.setInsertInfo(insertInfo);
    }

    public void setPreview() {
        makePreview();
        // makePreview must run first so sqlPreviewed holds the current rows before its text is
        // shown.
        taPreview.setText(sqlPreviewed.getPreviewSqlStmt());
    }
}
