/*
 * Builds the panel for editing a DELETE by inserting a Where section into the layout the SqlPanel
 * constructor creates; the section holds an add-row toolbar over a scrollable WhereTable.
 * showPanel loads a Delete's where list into the table and redraws the preview. makeSql runs the
 * shared checks, then copies the table rows into sql and marks the where clause issued.
 * makePreview and setPreview work on the separate sqlPreviewed object, so previewing leaves sql
 * untouched.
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
 * DeletePanel composes GUI interfaces for Delete
 */
public class DeletePanel extends SqlPanel {

    protected static final String ISSUE_TITLE = "Issue Delete Statement";
    protected static final String WHERE_TITLE = "Where";
    protected static final String PREVIEW_TITLE = "Delete Statement Preview";

    private WhereTable whereTable = null; // Table to hold Where info
    private Action btnAddRowWhere = null;

    /**
     * Returns a properly initialized DeletePanel
     */
    public DeletePanel() {

        super(PREVIEW_TITLE);

        setBorder(GUIUtils.getCompoundBorder(ISSUE_TITLE));

        // Where table
        whereTable = new WhereTable();

        JPanel pWhere = new JPanel();
        pWhere.setLayout(new BoxLayout(pWhere, BoxLayout.Y_AXIS));
        pWhere.setBorder(GUIUtils.getCompoundBorder(WHERE_TITLE));

        // Where ToolBar
        JPanel pToolBar = new JPanel();
        pToolBar.setLayout(new BoxLayout(pToolBar, BoxLayout.X_AXIS));

        CuteToolBar tbWhere = new CuteToolBar();

        btnAddRowWhere = whereTable.makeAddRowButton();
        tbWhere.add(btnAddRowWhere);
        pToolBar.add(tbWhere);
        pWhere.add(pToolBar);
        pToolBar.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Where Table
        JScrollPane pScrollWhere = new JScrollPane(whereTable);

        // Painting the viewport in the table's background colour keeps the area below the last row
        // from showing a different colour.
        pScrollWhere.getViewport().setBackground(whereTable.getBackground());
        pWhere.add(pScrollWhere);
        pWhere.setAlignmentX(Component.LEFT_ALIGNMENT);
        pScrollWhere.setPreferredSize(new Dimension(420, 120));
        pScrollWhere.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Index 1 places the section right after the first component the base constructor added;
        // Container.add throws if the panel has no child yet.
        add(pWhere, 1);

        // With this panel registered as listener, each edit in the where table notifies it.
        whereTable.getModel().addTableModelListener(this);
    }

    public void showPanel(final Sql sql) {
        _showPanel(sql);

        // Any Sql that is not a Delete fails here with ClassCastException.
        final Delete delete = (Delete) sql;

        /**
         * Populate whereTable.
         */
        final ArrayList whereInfo = delete.getWhereInfo();
        // A null where list skips the load, so rows already in the table stay.
        if (whereInfo != null) {
            WhereTable.WhereModel model = (WhereTable.WhereModel) whereTable.getModel();
            model.setData(whereInfo);
        }

        // The preview is rebuilt after loading so it shows the rows just set.
        setPreview();
    }

    public boolean makeSql() {

        // check common part first
        if (!_makeSql()) {
            return false;
        }

        // now assume sql is an instance of Delete
        final Delete delete = (Delete) sql;

        /**
         * Make Where
         */
        final WhereTable.WhereModel whereModel = (WhereTable.WhereModel) whereTable.getModel();
        final ArrayList whereInfo = whereModel.getData();
        // A null list stops with an error dialog and false, and the Delete's where list keeps its
        // old value.
        if (whereInfo == null) {
            GUIUtils.showErrorMessage(this,
                    "Where fields can not be null.");
            return false;
        }

        // A delete always has its where clause, so it is issued.
        delete.setWhereIssued(true);
        delete.setWhereInfo(whereInfo);

        return true;
    }

    // Preview
    protected void makePreview() {
        super.makePreview();

        // now assume sqlPreviewed is an instance of Delete
        final Delete delete = (Delete) sqlPreviewed;

        /**
         * Make Where
         */
        final WhereTable.WhereModel whereModel = (WhereTable.WhereModel) whereTable.getModel();
        // Preview data comes from getDataPreview rather than getData, and goes into sqlPreviewed
        // rather than sql.
        final ArrayList whereInfo = whereModel.getDataPreview();

        delete.setWhereInfo(whereInfo);
    }

    public void setPreview() {
        makePreview();
        // makePreview must run first so sqlPreviewed holds the current table rows before its text
        // is shown.
        taPreview.setText(sqlPreviewed.getPreviewSqlStmt());
    }
}
