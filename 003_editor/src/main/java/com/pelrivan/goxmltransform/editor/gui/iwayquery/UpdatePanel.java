/*
 * Builds the input panel for an UPDATE statement on top of SqlPanel: a set table, and a where
 * table shown only while its checkbox is ticked. showPanel loads an Update into both tables,
 * makeSql validates the table data and writes it back into the shared sql object, and makePreview
 * fills the separate sqlPreviewed object for the preview text. The panel registers itself as
 * listener on both table models and on the checkbox.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteToolBar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The class <code>UpdatePanel</code> is a panel used 
 * to enter information needed to generate an Update statement.
 * 
 */
public class UpdatePanel extends SqlPanel {

	protected static final String ISSUE_TITLE = "Issue Update Statement";
	protected static final String SET_TITLE = "Set";
	protected static final String WHERE_TITLE = "Where";
	protected static final String PREVIEW_TITLE = "Update Statement Preview";

	private Action btnAddRowSet = null;
	private SetTable setTable = null;
	private JCheckBox ckWhere = null;
	private Action btnAddRowWhere = null;
	private WhereTable whereTable = null;

	/**
	 * Constructor.
	 */
	public UpdatePanel() {
		super(PREVIEW_TITLE);

		setBorder(GUIUtils.getCompoundBorder(ISSUE_TITLE));

		//
		// set panel:
		//
		setTable = new SetTable();
		JPanel pSet = new JPanel();
		pSet.setLayout(new BoxLayout(pSet, BoxLayout.Y_AXIS));
		pSet.setBorder(GUIUtils.getCompoundBorder(SET_TITLE));

		JPanel pToolBar = new JPanel();
		pToolBar.setLayout(new BoxLayout(pToolBar, BoxLayout.X_AXIS));

		CuteToolBar tbSet = new CuteToolBar();
		btnAddRowSet = setTable.makeAddRowButton();
		tbSet.add(btnAddRowSet);
		pToolBar.add(tbSet);
		pSet.add(pToolBar);
		pToolBar.setAlignmentX(Component.LEFT_ALIGNMENT);

		JScrollPane pScrollSet = new JScrollPane(setTable);
		pScrollSet.getViewport().setBackground(setTable.getBackground());
		pSet.add(pScrollSet);

		// Specify a preferred size.
		pScrollSet.setPreferredSize(new Dimension(420, 120));
		pScrollSet.setAlignmentX(Component.LEFT_ALIGNMENT);

		pSet.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Inserted at child index 1, so the superclass must already have added at least one
		// component; otherwise Swing rejects the index.
		add(pSet, 1);

		// Listen for when the cells are updated.
		setTable.getModel().addTableModelListener(this);

		//
		// where panel:
		//
		whereTable = new WhereTable();
		JPanel pWhereTable = new JPanel();
		pWhereTable.setLayout(new BoxLayout(pWhereTable, BoxLayout.Y_AXIS));
		pWhereTable.setBorder(GUIUtils.getCompoundBorder(WHERE_TITLE));

		JPanel pWhere = new JPanel();
		pWhere.setLayout(new BoxLayout(pWhere, BoxLayout.X_AXIS));

		ckWhere = new JCheckBox("Enter where clause");
		ckWhere.setMnemonic(KeyEvent.VK_W);
		pWhere.add(ckWhere);

		CuteToolBar tbWhere = new CuteToolBar();
		btnAddRowWhere = whereTable.makeAddRowButton();
		tbWhere.add(btnAddRowWhere);
		pWhere.add(tbWhere);
		pWhereTable.add(pWhere);

		// Starts hidden to match the initially unticked checkbox; actionPerformed keeps the two in
		// step afterwards.
		whereTable.setVisible(false);

		JScrollPane pScrollWhere = new JScrollPane(whereTable);
		pScrollWhere.getViewport().setBackground(whereTable.getBackground());
		pWhereTable.add(pScrollWhere);
		pWhere.setAlignmentX(Component.LEFT_ALIGNMENT);
		pScrollWhere.setPreferredSize(new Dimension(420, 120));
		pScrollWhere.setAlignmentX(Component.LEFT_ALIGNMENT);

		add(pWhereTable, 2);

		// Ticking or unticking the box reaches actionPerformed, which shows or hides the where
		// table and enables or disables its add-row button.
		ckWhere.addActionListener(this);

		// Listen for when the cells are updated.
		whereTable.getModel().addTableModelListener(this);
	}

	/**
	 * Shows the panel with an Update statement.
	 * @param sql the Sql statement to be shown
	 */
	public void showPanel(Sql sql) {
		_showPanel(sql);

		// Show set information
		Update update = (Update) sql;
		ArrayList setInfo = update.getSetInfo();
		// With null set info the set table keeps whatever rows it already had.
		if (setInfo != null) {
			// extract set data info
			SetTable.SetModel model = (SetTable.SetModel) setTable.getModel();
			model.setData(setInfo);
		}
		
		// The box is set to the opposite state and then clicked, so the click both lands on the
		// wanted state and fires the action event that syncs the where table. Example:
		// isWhereIssued true gives unticked, and doClick ticks it and shows the table.
		ckWhere.setSelected(!update.isWhereIssued());
		ckWhere.doClick();
		
		// Show where clause information
		ArrayList whereInfo = update.getWhereInfo();
		if (whereInfo != null) {
			// extract where data info
			WhereTable.WhereModel model = (WhereTable.WhereModel) whereTable.getModel();
			model.setData(whereInfo);
		}

		setPreview();
	}

	/**
	 * Processes all the inputs from user and constructs an Update sql object.
	 * @return true if the operation is successful, otherwise false
	 */
	public boolean makeSql() {
		// Stops before touching set or where data if the shared part of the input is rejected.
		if (!_makeSql())
			return false;

		Update update = (Update) sql;

		SetTable.SetModel setModel = (SetTable.SetModel) setTable.getModel();
		ArrayList setInfo = setModel.getData();
		// A null set list is refused with a message; the update keeps its previous set info.
		if (setInfo == null) {
			GUIUtils.showErrorMessage(this, "Select fields can not be null.");
			return false;
		}
		update.setSetInfo(setInfo);

		update.setWhereIssued(ckWhere.isSelected());
		WhereTable.WhereModel whereModel = (WhereTable.WhereModel) whereTable.getModel();
		ArrayList whereInfo = whereModel.getData();
		// Where data is required only when the box is ticked, yet it is stored in every case that
		// reaches this point.
		if (update.isWhereIssued() && whereInfo == null) {
			GUIUtils.showErrorMessage(this, "Where fields can not be null.");
			return false;
		}
		update.setWhereInfo(whereInfo);

		return true;
	}

	/**
	 * Unlike makeSql, this writes into sqlPreviewed using the models' preview data and performs no
	 * null checks, so a preview can be built from incomplete input.
	 */
	protected void makePreview() {
		super.makePreview();
		Update update = (Update) sqlPreviewed;

		SetTable.SetModel setModel = (SetTable.SetModel) setTable.getModel();
		ArrayList setInfo = setModel.getDataPreview();
		update.setSetInfo(setInfo);

		update.setWhereIssued(ckWhere.isSelected());
		WhereTable.WhereModel whereModel = (WhereTable.WhereModel) whereTable.getModel();
		ArrayList whereInfo = whereModel.getDataPreview();
		update.setWhereInfo(whereInfo);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source.equals(ckWhere)) {
			boolean whereSelected = ckWhere.isSelected();
			whereTable.setVisible(whereSelected);
			btnAddRowWhere.setEnabled(whereSelected);
		}

		// The superclass still receives every event, including checkbox clicks.
		super.actionPerformed(e);
	}

	/**
	 * Rebuilds the preview object before rendering, so the text always reflects the current table
	 * contents.
	 */
	public void setPreview() {
		makePreview();
		taPreview.setText(sqlPreviewed.getPreviewSqlStmt());
	}

}
