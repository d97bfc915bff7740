/*
 * Modal dialog that reads table names from a database on a worker thread, showing each name as it
 * arrives, then places the collected names in the caller's JList. show opens the connection
 * through DBUtils and starts ResultSetThread before the modal display blocks. The worker stops
 * when the rows run out or the window is closed, then hands CloseThread to the event thread.
 * CloseThread closes the connection, installs the names as a new list model and disposes the
 * dialog.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.util.DBUtils;
import com.pelrivan.goxmltransform.editor.util.EditorException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Shows progress while table names are read from a database.
 *  
 */
public class DBLookupProgressDialog extends CuteDialog implements GUIConsts {

	private static final boolean DEBUG = false;

	private void debug(String aValue) {
		if (DEBUG) System.out.println("DBLookupProgressDialog: " + aValue);
	}

	private JLabel dynamicTableLabel = null;

	private DefaultListModel model = null;

	private JList listTables = null;

	private ArrayList tablesArray;

	private DBUtils dbUtils = null;

	private ResultSetThread thread = null;

	/**
	 * Set by the window-closing listener and read by the worker before each row is added, so
	 * closing the window ends the read early.
	 */
	boolean stopThread = false;

	private CloseThread closeThread;

	/**
	 * DBLookupProgressDialog constructor.
	 * 
	 * @param
	 *            dialog owner dialog
	 * @param
	 *            listTables list that receives the table names
	 */
	public DBLookupProgressDialog(CuteDialog dialog, DefaultListModel model, JList listTables) {
		super(dialog, "Table Lookup", true);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				stopThread = true;
			}
		});

		this.model = model;
		this.listTables = listTables;

		JPanel pCenter = new JPanel(new BorderLayout());
		JPanel pNorth = new JPanel(new BorderLayout());
		pNorth.setBorder(new EmptyBorder(2, 2, 2, 2));
		JLabel lTable = new JLabel("Table: ", SwingConstants.LEFT);
		pNorth.add(lTable, BorderLayout.WEST);
		dynamicTableLabel = new JLabel("dynamic table label",
				SwingConstants.LEFT);
		lTable.setLabelFor(dynamicTableLabel);
		pNorth.add(dynamicTableLabel, BorderLayout.CENTER);
		pCenter.add(pNorth, BorderLayout.NORTH);
		addOKCancelPane();
		btnOK.setVisible(false);
		pCenter.setPreferredSize(new Dimension(300, 50));
		getContentPane().add(pCenter, BorderLayout.CENTER);
	}

	/**
	 * closeThread must exist before the worker starts, because the worker's finally block passes
	 * it to invokeLater. The worker is also started before super.show(), which blocks while the
	 * dialog is modal. If opening the connection fails, the list is reset and the error is shown
	 * without the dialog appearing.
	 */
	public void show(String url, String driver, String userName, String password) {
		try {
			dbUtils = new DBUtils(url, driver, userName, password);
			thread = new ResultSetThread(this, dbUtils.getTableResultSet());
			closeThread = new CloseThread();
			thread.start();
			super.show();
		} catch (EditorException e) {
			closeActionPerformed();
			GUIUtils.showErrorMessage(GUIUtils.getFrame(), e.getErrorMessage());
		}
	}

	/**
	 * Builds a fresh model rather than filling the one passed to the constructor. If no names were
	 * collected, the list becomes empty. dispose runs only when the dialog is showing, so the
	 * error path in show skips it.
	 */
	private void closeActionPerformed() {
		if (dbUtils != null) dbUtils.close();
		DefaultListModel model = new DefaultListModel();

		if (tablesArray != null) {
			for (int n = 0; n < tablesArray.size(); n++) {
				model.addElement(tablesArray.get(n));
			}
		}
		listTables.setModel(model);

		if (isVisible()) dispose();
	}

	private void stopThread() {
		// Only logs whether the worker is still alive, and only when DEBUG is true.
		debug("thread.isAlive:" + thread.isAlive());
	}

	private static class ResultSetThread extends Thread {

		private ResultSet resultSet;

		private final DBLookupProgressDialog owner;

		private ResultSetThread(DBLookupProgressDialog owner, ResultSet rs) {
			this.owner = owner;
			resultSet = rs;
			setPriority(Thread.MAX_PRIORITY);
		}

		public void run() {
			try {
				owner.tablesArray = new ArrayList();
				// next() runs before the stop flag is checked, so after a close request one more
				// row is fetched but not added.
				while (resultSet.next() && !owner.stopThread) {
					Object s = resultSet.getString(3);
					owner.dynamicTableLabel.setText(s.toString());
					owner.tablesArray.add(s);
				}
			} catch (Exception e) {
				GUIUtils.showErrorMessage(GUIUtils.getFrame(), e.getMessage());

			} finally {
				// Runs on both normal end and error, so the dialog always closes and the list
				// always gets whatever names were read.
				SwingUtilities.invokeLater(owner.closeThread);
			}
		}
	}

	private class CloseThread implements Runnable {
		public void run() {
			closeActionPerformed();
			stopThread();
		}
	}
}
