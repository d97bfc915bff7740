package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.mapping.DetailDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.Input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * IwayQuery Issue SQL Statement dialog with an input
 * detail tree on the side.
 */
public class SqlStatementDialog extends SqlDialog 
	implements ActionListener {
	public final static String TITLE = "Issue SQL Statement";

	// GUI components
	protected JComboBox cbType = null;
	protected SelectPanel selectPanel = null;
	protected InsertPanel insertPanel = null;
	protected DeletePanel deletePanel = null;
	protected UpdatePanel updatePanel = null;

	public SqlStatementDialog() {
		super(TITLE);

		// Both initialize methods are private, so SqlDialog's runs first, then this one, with no
		// overriding.
		initialize();
	}

	public SqlStatementDialog(DetailDialog parent) {
		super(parent, TITLE);

		initialize();
	}
    
	/** 
	 * Initialize GUI components.
	 */
	private void initialize() {
		// Create SQL statement type panel in pLeftPane
		JPanel pType = new JPanel();
		pType.setLayout(new BoxLayout(pType, BoxLayout.X_AXIS));
		pType.setBorder(new EmptyBorder(3, 3, 3, 3));

		JLabel lType = new JLabel("Statement Type: ", SwingConstants.LEFT);
		pType.add(lType);
	    // Item order must match SELECT_TYPE through UPDATE_TYPE, because actionPerformed uses the
	    // selected index as the type.
	    cbType = new JComboBox(new String[] {
	        "Select Statement", "Insert Statement",
	        "Delete Statement", "Update Statement" });
	    cbType.addActionListener(this);
	    lType.setDisplayedMnemonic(KeyEvent.VK_S);
	    lType.setLabelFor(cbType);
	    pType.add(cbType);

		// Index 0 puts the type panel above the input tree.
		pLeftPane.add(pType, 0);
		// End of SQL statement type panel

		// Create sqlPanel
		selectPanel = new SelectPanel();
		insertPanel = new InsertPanel();
		deletePanel = new DeletePanel();
		updatePanel = new UpdatePanel();
		sqlPanel = selectPanel;
		splitPane.setRightComponent(sqlPanel);
	}

	/**
	 * Event listener on cbType combo-box.
	 */
	public void actionPerformed(ActionEvent e) {
		int type = cbType.getSelectedIndex();
		String title = cbType.getSelectedItem().toString();
		// Remember currently previewed to clone and set below
		Sql sqlSource = sqlPanel.sqlPreviewed;

		splitPane.remove(sqlPanel);
		if (type == SELECT_TYPE) {
			sqlPanel = selectPanel;
		} else if (type == INSERT_TYPE) {
			sqlPanel = insertPanel;
		} else if (type == DELETE_TYPE) {
			sqlPanel = deletePanel;
		} else if (type == UPDATE_TYPE) {
			sqlPanel = updatePanel;
		}
		splitPane.setRightComponent(sqlPanel);

		// Control info is not copied, since the shared control info panel keeps it across types.
		Sql sql = makeSql(type, sqlPanel.sqlPreviewed, sqlSource, false);
		sqlPanel.showPanel(sql);

		// Refresh GUI and title after all have been setup
		addTitlePane(title);
		invalidate();
		repaint();
		pack();
	}

	/**
	 * Show Sql Statement dialog with an input
	 * detail tree on the side.
	 */
	public void show(Input input) {
		Sql sql = input.getIwayQuery();
		int type = -1;
		if (sql == null
		|| sql instanceof Select) {
			type = SELECT_TYPE;
		} else if (sql instanceof Insert) {
			type = INSERT_TYPE;
		} else if (sql instanceof Delete) {
			type = DELETE_TYPE;
		} else if (sql instanceof Update) {
			type = UPDATE_TYPE;
		}

		_show(input, type);
		// Show the input's statement in every type panel
		showSql(SELECT_TYPE, selectPanel);
		showSql(INSERT_TYPE, insertPanel);
		showSql(DELETE_TYPE, deletePanel);
		showSql(UPDATE_TYPE, updatePanel);
		// Selecting the index fires actionPerformed, which swaps in the matching panel.
		cbType.setSelectedIndex(type);
		show();
	}
}
