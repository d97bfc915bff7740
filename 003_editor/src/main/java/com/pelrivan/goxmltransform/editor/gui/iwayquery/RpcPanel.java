/*
 * Builds the right-hand form of the stored-procedure dialog: a titled panel with a name text field
 * above a scrollable RpcTable of parameters, laid out in jbInit with nested GridBagLayouts.
 * Keystrokes in the name field regenerate a statement prefix in queryStmt. getSqlStmt later reads
 * the table's second column into valueBuffer, then appends fixed text to that prefix and returns
 * it. RpcDialog works on the field and the table directly through the two getters and calls the
 * key handler itself after a drop.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * Stored-procedure form: a name field above an RpcTable of parameters. valueBuffer is never
 * cleared, so every call appends to what earlier calls left; queryStmtBuffer is rebuilt on
 * each keystroke in the name field.
 */
public class RpcPanel extends JPanel implements Fields
{
	private final String issueTitle = "Issue Stored Procedure";
	private final String rpcTitle = "PARAMETER";
	private final String previewTitle = "RPC PREVIEW";

	private JPanel rpcPanel;

	private TitledBorder rpcPanelTitle;

	private JPanel tableNamePanel;

	private JLabel tableNameLabel;

	private JTextField tableNameTextField;

	private JPanel rpcPanelForTable;

	private JRadioButton alldbFieldsRadioButton;

	private JRadioButton enterdbFieldsRadioButton;

	private JScrollPane rpcTableScrollPane;

	private RpcTable rpcTable;

	private TitledBorder rpcPanelForTableTitle;

	private RpcDialog rpcDialog;

	/**
	 * Overwritten by each keystroke in the name field and again by getSqlStmt, which wraps it in
	 * plus signs.
	 */
	private String tableName = "";

	private String value = "";

	private String queryStmt = "";

	private StringBuffer valueBuffer = new StringBuffer();

	private StringBuffer queryStmtBuffer = new StringBuffer();

	GridBagLayout gridBagLayout1 = new GridBagLayout();

	GridBagLayout gridBagLayout2 = new GridBagLayout();

	GridBagLayout gridBagLayout3 = new GridBagLayout();

	GridBagLayout gridBagLayout4 = new GridBagLayout();

	/**
	 * Leaves rpcDialog null; like the other constructor, it prints an exception from jbInit
	 * instead of rethrowing it, which can leave a partly built panel.
	 */
	public RpcPanel()
	{
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public RpcPanel(RpcDialog rpcDialog)
	{
		this.rpcDialog = rpcDialog;

		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Every component is created and given its listeners before being added. The table enters the
	 * scroll pane's viewport near the end, and the whole form is added to this panel last.
	 */
	void jbInit() throws Exception
	{
		// rpcPanel
		Border rpcPanelTitleBorder = BorderFactory.createBevelBorder(
				BevelBorder.LOWERED, Color.white, Color.white, new Color(134,
						134, 134), new Color(93, 93, 93));
		rpcPanelTitle = BorderFactory.createTitledBorder(rpcPanelTitleBorder,
				issueTitle);
		rpcPanelTitle.setTitleColor(Color.black);
		rpcPanelTitle.setTitleFont(new Font("Dialog", Font.BOLD, 13));

		Border rpcPanelForTableBorder = BorderFactory.createEtchedBorder();
		rpcPanelForTableTitle = BorderFactory.createTitledBorder(
				rpcPanelForTableBorder, rpcTitle);
		rpcPanelForTableTitle.setTitleColor(Color.black);
		rpcPanelForTableTitle.setTitleFont(new Font("Dialog", Font.BOLD, 11));

		tableNamePanel = new JPanel();
		tableNameLabel = new JLabel();
		tableNameTextField = new CuteTextField();
		tableNamePanel.setLayout(gridBagLayout2);
		tableNameLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		tableNameLabel.setForeground(Color.black);
		tableNameLabel.setOpaque(true);
		tableNameLabel.setText("Enter table name:");

		tableNameTextField.setEditable(true);
		tableNameTextField
				.addActionListener(new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						tableNameTextField_actionPerformed(e);
					}
				});
		tableNameTextField.addKeyListener(new java.awt.event.KeyAdapter()
		{
			public void keyTyped(KeyEvent e)
			{
				tableNameTextField_keyTyped(e);
			}

			public void keyReleased(KeyEvent e)
			{
				tableNameTextField_keyReleased(e);
			}
		});

		// The ipadx of 217 adds internal width to the field, and the large top and bottom insets
		// set the height of the name row.
		tableNamePanel.add(tableNameTextField, new GridBagConstraints(1, 0, 1,
				1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(44, 20, 61, 127),
				217, 0));
		tableNamePanel.add(tableNameLabel, new GridBagConstraints(0, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(44, 0, 61, 0), 0, 0));
		rpcPanel = new JPanel();
		rpcPanel.setLayout(gridBagLayout3);
		rpcPanel.setBorder(rpcPanelTitle);

		rpcPanelForTable = new JPanel();

		rpcTableScrollPane = new JScrollPane();
		rpcTable = new RpcTable();

		rpcPanelForTable.setLayout(gridBagLayout1);
		rpcPanelForTable.setBorder(rpcPanelForTableTitle);

		rpcTable.setPreferredSize(new Dimension(125, 110));
		rpcTable.addKeyListener(new java.awt.event.KeyAdapter()
		{
			public void keyTyped(KeyEvent e)
			{
				rpcTable_keyTyped(e);
			}

			public void keyReleased(KeyEvent e)
			{
				rpcTable_keyReleased(e);
			}
		});

		rpcTableScrollPane.setAutoscrolls(true);

		rpcTableScrollPane.setMinimumSize(new Dimension(21, 20));
		rpcTableScrollPane.setPreferredSize(new Dimension(5, 20));
		rpcPanel.add(tableNamePanel, new GridBagConstraints(0, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(6, 3, 0, 5), 0, 0));
		rpcPanel.add(rpcPanelForTable, new GridBagConstraints(0, 1, 1, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(14, 3, 0, 5), 0, 0));
		// The ipadx 427 and ipady 151 padding, not the 5x20 preferred size, sets most of the
		// scroll area's size.
		rpcPanelForTable.add(rpcTableScrollPane, new GridBagConstraints(0, 0, 1,
				1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 17, 21, 6), 427, 151));
		rpcTableScrollPane.getViewport().add(rpcTable, null);

		this.setLayout(gridBagLayout4);
		add(rpcPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						4, 4, 11, 5), 0, 0));
	}

	/**
	 * Empty and not registered as a listener anywhere in this class.
	 */
	public void tableChanged(TableModelEvent e)
	{
	}

	/**
	 * Runs on keyTyped and again from keyReleased; each run rebuilds the
	 * "<pro>name</proc><parm>" fragment from scratch.
	 */
	public void tableNameTextField_keyTyped(KeyEvent e)
	{
		// Typing "GETORD" yields queryStmt "<pro>GETORD</proc><parm>"; setLength(0) drops anything
		// getSqlStmt appended earlier.
		tableName = tableNameTextField.getText().toString();
		queryStmtBuffer.setLength(0);
		queryStmtBuffer.append("<pro>" + tableName + "</proc>");
		queryStmtBuffer.append("<parm>");
		queryStmt = queryStmtBuffer.toString();
	}

	/**
	 * Key listeners run before the field inserts the typed character, so the keyTyped pass can
	 * miss the last character; rerunning on release reads the updated text.
	 */
	final void tableNameTextField_keyReleased(KeyEvent e)
	{
		tableNameTextField_keyTyped(e);
	}

	void tableNameTextField_actionPerformed(ActionEvent e)
	{
		if(tableName.trim().length() != 0)
		{
		}
	}

	final void rpcTable_keyTyped(KeyEvent e)
	{
	}

	final void rpcTable_keyReleased(KeyEvent e)
	{
	}

	/**
	 * Collects the non-empty values of the table's second column; the
	 * returned statement itself is still a placeholder text.
	 */
	public String getSqlStmt()
	{ 
		tableName = tableNameTextField.getText().toString();
		// For example, "GETORD" becomes "+GETORD+".
		tableName = "+" + tableName + "+";
		JTable table = rpcTable;
		Utilities.editingStoppedInTable(table);
		TableModel iModel = table.getModel();
		if(iModel != null && iModel.getRowCount() > 0)
		{
			for(int i = 0; i < iModel.getRowCount(); i++)
			{
				// Reads the second model column of every row; a null cell would throw here on
				// toString.
				value = iModel.getValueAt(i, 1).toString();

				if(value.trim().length() != 0)
				{
					value = Utilities.GenQuotesForNumber(value);

					// A value v appends the text '+@QUOTEGEN(v)+' wrapped in single quotes and
					// plus signs, after v has passed through GenQuotesForNumber.
					valueBuffer.append("'");
					valueBuffer.append("+");
					valueBuffer.append("@QUOTEGEN(" + value + ")");
					valueBuffer.append("+");
					valueBuffer.append("'");

					// The comma depends on the row index, not on whether later rows hold values,
					// so rows "A", "B", "" end the buffer with a comma after B's entry.
					if(i < iModel.getRowCount() - 1)
					{
						valueBuffer.append(",");
					}
				}

			}

		}
		// Appended to whatever the buffer holds, so two calls with no keystroke between them give
		// the prefix followed by "Not available yet!Not available yet!".
		queryStmtBuffer.append("Not available yet!");
		queryStmt = queryStmtBuffer.toString();
		return queryStmt;

	} 

	public JTextField getTableNameTextField()
	{
		return tableNameTextField;
	}

	public RpcTable getRpcTable()
	{
		return rpcTable;
	}
}
