package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The base panel for SQL statement panels.
 */
public abstract class SqlPanel extends JPanel
	implements
		ActionListener,
		TableModelListener,
		DocumentListener,
		Fields,
		GUIConsts {
	protected final static int WIDTH = 420;
	protected final static int HEIGHT = 120;

	// Common elements of the SQL statement panels
	protected JTextField tfName = null;

	protected JTextArea taPreview = null;

	// The SQL statement being edited
	protected Sql sql = null;
	// The SQL statement previewed
	protected Sql sqlPreviewed = null;

	public SqlPanel(String previewTitle) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel pName = new JPanel(new BorderLayout());

		JLabel lName = new JLabel("Enter table name: ", SwingConstants.LEFT);
		pName.add(lName, BorderLayout.WEST);
		// SqlDialog accepts drops only onto fields of this type.
		tfName = new TableNameField(16);
		lName.setDisplayedMnemonic(KeyEvent.VK_N);
		lName.setLabelFor(tfName);

		pName.add(tfName, BorderLayout.CENTER);
		pName.setAlignmentX(Component.LEFT_ALIGNMENT);

		add(pName);
		// End of table name panel
		tfName.getDocument().addDocumentListener(this);

		// Add preview panel
		JPanel pPreview = new JPanel();
		pPreview.setLayout(new BoxLayout(pPreview, BoxLayout.Y_AXIS));
		pPreview.setBorder(GUIUtils.getCompoundBorder(previewTitle));

		taPreview = new CuteTextArea(8, 32);
		// The preview is read-only; after a drag, SqlDialog gives read-only text components the
		// default cursor rather than the text cursor.
		taPreview.setEditable(false);
		// Add scroll pane to pPreview
		JScrollPane pScrollPreview = new JScrollPane(taPreview);
		pPreview.add(pScrollPreview);

		pPreview.setAlignmentX(Component.LEFT_ALIGNMENT);

		add(pPreview);
	}

	/**
	 * Show SQL statement info.
	 */
	public abstract void showPanel(Sql sql);

	/**
	 * Show SQL statement info common to all panels.
	 */
	public void _showPanel(Sql sql) {
		// Only the reference is stored; makeSql writes into the object passed in.
		this.sql = sql;

		tfName.setText(sql.getTableName());
	}

	/**
	 * Make SQL statement.
	 */
	public abstract boolean makeSql();

	/**
	 * Make common SQL statement.
	 */
	protected boolean _makeSql() {
		String tableName = tfName.getText();
		// Only the empty string is rejected; a name of blanks passes.
		if (tableName.equals("")) {
			GUIUtils.showErrorMessage(
				this,
				"Table name can not be null.");
			return false;
		}
		sql.setTableName(tableName);

		return true;
	}

	/**
	 * Make SQL statement to preview.
	 */
	protected void makePreview() {
		// The preview works on a clone, so previewing never changes sql; SqlStatementDialog
		// carries this clone across type switches.
		sqlPreviewed = (Sql) sql.clone();

		String tableName = tfName.getText();
		sqlPreviewed.setTableName(tableName);
	}

	/**
	 * Refresh the preview on action events.
	 */
	public void actionPerformed(ActionEvent e) {
		setPreview();
	}

	/**
	 * Refresh the preview on table model changes.
	 */
	public void tableChanged(TableModelEvent e) {
		setPreview();
	}

	/**
	 * Implement <code>DocumentListener</code>
	 * to refresh the preview on text changes.
	 */
	public void insertUpdate(DocumentEvent e) {
		// Every text edit to the table name refreshes the preview.
		setPreview();
	}
	public void removeUpdate(DocumentEvent e) {
		setPreview();
	}
	public void changedUpdate(DocumentEvent e) {
		setPreview();
	}
	public abstract void setPreview();
}
