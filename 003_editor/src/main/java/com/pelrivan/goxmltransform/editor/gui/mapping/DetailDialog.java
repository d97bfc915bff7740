/*
 * Modal dialog that lets the user choose where one mapping input gets its value and fills the
 * shared Input object with that choice. The sources are a path in the source tree, a function with
 * parameters, a typed constant, an expression, or an SQL statement. One radio per source sits in a
 * single ButtonGroup, and a shared action listener swaps in only the selected source's detail
 * panel. Call setMask before show(Input), because show picks a radio from those left enabled.
 * Listeners and okWasPressed read and write the input field directly, and the SQL buttons write
 * into it as soon as their dialogs return OK.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteButton;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.DeleteDialog;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.InsertDialog;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.SelectDialog;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.Sql;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.UpdateDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class DetailDialog extends CuteDialog {
	private static final int PREFERRED_WIDTH = 380;

	/**
	 * The Input being edited. show(Input) sets it, never to null, before the dialog appears, and
	 * every listener and okWasPressed dereference it without a check.
	 */
	Input input = null;
	Parameter param = null;

	private JPanel pSource = null;
	/**
	 * Package-private, unlike the other panels, and also exposed through getDetailTreePane.
	 */
	DetailTreePane pDetailTree = null;
	private JRadioButton rdInput = null;

	private JPanel pFunctions = null;
	private JPanel pFunctionParams = null;
	private FunctionPane pFuncPane = null;
	private JRadioButton rdFunction = null;
	private ParameterTable parameterTable = null;

	private JPanel pConstant = null;
	private JPanel pConstantField = null;
	private JRadioButton rdConstant = null;
	private JTextField tfConstant = null;

	private JPanel pExpression = null;
	private JPanel pExpressionField = null;
	private JRadioButton rdExpression = null;
	private JTextField tfExpression = null;

	private JPanel pIWayQuery = null;
	private JPanel pIWayQueryField = null;
	private JRadioButton rdIWayQuery = null;
	private JTextField tfIWayQuery = null;

	private JButton btnSelect = null;
	private JButton btnInsert = null;
	private JButton btnDelete = null;
	private JButton btnUpdate = null;

	/**
	 * Decides whether the SQL section is added to the dialog at all; the function wizard gets the
	 * same flag.
	 */
	boolean queryEnabled = false;

	/**
	 * Top-level variant: modal and owned by the application frame from GUIUtils.
	 */
	public DetailDialog(boolean queryEnabled) {
		super(GUIUtils.getFrame(), "Detail", true);
		initialize(queryEnabled);
	}

	/**
	 * Nested variant, owned by another DetailDialog, with the parameter name appended to the
	 * title, for example "Detail -- amount".
	 */
	public DetailDialog(DetailDialog parent, String paramName, boolean queryEnabled) {
		super(parent, new StringBuffer().append("Detail -- ").append(paramName).toString(), true);
		initialize(queryEnabled);
	}

	private void initialize(boolean queryEnabled) {
		this.queryEnabled = queryEnabled;

		//----------------- Construct Dialog -----------------
		final Container contentPane = getContentPane();
		// The single group for all five radios, so that at most one source is selected at a time.
		ButtonGroup bg = new ButtonGroup();
		JPanel pCenter = new JPanel();
		pCenter.setLayout(new BoxLayout(pCenter, BoxLayout.Y_AXIS));
		pCenter.setBorder(new TitledBorder(new EtchedBorder(), "Source"));

		//--------------- Source ----------------
		pSource = new JPanel(new BorderLayout());

		JPanel pRadioSource = new JPanel(new FlowLayout(FlowLayout.LEFT));

		rdInput = new JRadioButton("Select from Input");
		rdInput.setMnemonic(KeyEvent.VK_I);
		rdInput.setActionCommand("input");
		bg.add(rdInput);

		pRadioSource.add(rdInput);
		pSource.add(pRadioSource, BorderLayout.NORTH);

		// Built here but not yet placed in pSource; the radio action listener adds it only when
		// "Select from Input" is chosen.
		pDetailTree = new DetailTreePane(PREFERRED_WIDTH);
		pDetailTree.setBorder(new EmptyBorder(0, 30, 0, 0));
		pCenter.add(pSource);

		//--------------- Function ----------------
		pFunctions = new JPanel(new BorderLayout());

		JPanel pRadioFunction = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rdFunction = new JRadioButton("Use Functions");
		rdFunction.setMnemonic(KeyEvent.VK_F);
		rdFunction.setActionCommand("function");
		bg.add(rdFunction);
		pRadioFunction.add(rdFunction);

		pFunctions.add(pRadioFunction, BorderLayout.NORTH);

		//-------------- pFunctionParams ------------
		pFunctionParams = new JPanel(new BorderLayout());
		pFunctionParams.setBorder(new EmptyBorder(0, 30, 0, 0));

		pFuncPane = new FunctionPane(PREFERRED_WIDTH);
		final JTree funcTree = pFuncPane.getFunctionTree();
		// Keeps the parameter table in step with the function tree: clearing the selection clears
		// the table, and choosing a node loads that function into the table.
		funcTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreePath path = e.getNewLeadSelectionPath();
				if (path == null) {
					parameterTable.setFunction(null);
				}
				else {
					String category = pFuncPane.getCategory();
					// The selected row number, together with the category shown in the pane,
					// serves as the lookup index for Function.getFunction.
					int n = funcTree.getRowForPath(path);

					// keep the current function when it matches the selected prototype
					Function func = input.getFunction();
					Function func1 = Function.getFunction(category, n);
					if (func != null && func.equalsPrototype(func1))
						;
					else
						func = func1;

					// The table gets a clone, not the input's own Function, so parameter edits
					// reach the input only when okWasPressed calls input.setFunction.
					parameterTable.setFunction((Function) func.clone());
				}
			}
		});
		pFunctionParams.add(pFuncPane, BorderLayout.CENTER);

		// The table receives this dialog as its owner; the nested DetailDialog constructor takes a
		// parent DetailDialog.
		parameterTable = new ParameterTable(this);
		JScrollPane tablePane = new JScrollPane(parameterTable);
		tablePane.setBorder(GUIUtils.getCompoundBorder("Parameters"));
		tablePane.setPreferredSize(new Dimension(PREFERRED_WIDTH, 120));
		pFunctionParams.add(tablePane, BorderLayout.SOUTH);

		pCenter.add(pFunctions);

		//--------------- Constant ----------------
		pConstant = new JPanel(new BorderLayout());

		JPanel pRadioConstant = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rdConstant = new JRadioButton("Type in Constant");
		rdConstant.setMnemonic(KeyEvent.VK_Y);
		rdConstant.setActionCommand("constant");
		bg.add(rdConstant);
		pRadioConstant.add(rdConstant);

		pConstant.add(pRadioConstant, BorderLayout.NORTH);

		pConstantField = new JPanel(new BorderLayout());
		pConstantField.setBorder(new EmptyBorder(0, 30, 0, 0));
		pConstantField.setPreferredSize(new Dimension(PREFERRED_WIDTH, 32));
		JPanel pConstantLabel = new JPanel(new BorderLayout());
		pConstantLabel.setBorder(new EmptyBorder(2, 2, 2, 2));

		JLabel lConstant = new JLabel("Constant: ");
		pConstantLabel.add(lConstant, BorderLayout.WEST);

		tfConstant = new CuteTextField(20);
		lConstant.setDisplayedMnemonic(KeyEvent.VK_S);
		lConstant.setLabelFor(tfConstant);
		pConstantLabel.add(tfConstant, BorderLayout.CENTER);
		pConstantField.add(pConstantLabel, BorderLayout.NORTH);

		pCenter.add(pConstant);

		//--------------- Expression ----------------
		pExpression = new JPanel(new BorderLayout());

		JPanel pRadioExpression = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rdExpression = new JRadioButton("Use Expression");
		rdExpression.setMnemonic(KeyEvent.VK_X);
		rdExpression.setActionCommand("expression");
		bg.add(rdExpression);
		pRadioExpression.add(rdExpression);

		pExpression.add(pRadioExpression, BorderLayout.NORTH);

		pExpressionField = new JPanel(new BorderLayout());
		pExpressionField.setBorder(new EmptyBorder(0, 30, 0, 0));
		pExpressionField.setPreferredSize(new Dimension(PREFERRED_WIDTH, 32));
		JPanel pExpressionLabel = new JPanel(new BorderLayout());
		pExpressionLabel.setBorder(new EmptyBorder(2, 2, 2, 2));

		JLabel lExpression = new JLabel("Expression: ");
		pExpressionLabel.add(lExpression, BorderLayout.WEST);

		tfExpression = new CuteTextField(20);
		lExpression.setDisplayedMnemonic(KeyEvent.VK_E);
		lExpression.setLabelFor(tfExpression);
		pExpressionLabel.add(tfExpression, BorderLayout.CENTER);
		pExpressionField.add(pExpressionLabel, BorderLayout.NORTH);

		pCenter.add(pExpression);

		//--------------- IWayQuery ----------------
		pIWayQuery = new JPanel(new BorderLayout());

		JPanel pRadioIWayQuery = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rdIWayQuery = new JRadioButton("Issue SQL Statement");
		rdIWayQuery.setMnemonic(KeyEvent.VK_Q);
		rdIWayQuery.setActionCommand("iwayQuery");
		bg.add(rdIWayQuery);
		pRadioIWayQuery.add(rdIWayQuery);

		pIWayQuery.add(pRadioIWayQuery, BorderLayout.NORTH);

		pIWayQueryField = new JPanel(new BorderLayout());
		pIWayQueryField.setBorder(new EmptyBorder(0, 30, 0, 0));
		pIWayQueryField.setPreferredSize(new Dimension(PREFERRED_WIDTH, 64));
		JPanel pIWayQueryPanel = new JPanel();
		pIWayQueryPanel.setLayout(new BoxLayout(pIWayQueryPanel, BoxLayout.Y_AXIS));
		pIWayQueryPanel.setBorder(new EmptyBorder(2, 2, 2, 2));

		JPanel pIWayQueryLabel = new JPanel(new BorderLayout());
		JLabel lIWayQuery = new JLabel("Statement: ");
		pIWayQueryLabel.add(lIWayQuery, BorderLayout.WEST);

		tfIWayQuery = new CuteTextField(20);
		lIWayQuery.setDisplayedMnemonic(KeyEvent.VK_S);
		lIWayQuery.setLabelFor(tfIWayQuery);
		pIWayQueryLabel.add(tfIWayQuery, BorderLayout.CENTER);

		pIWayQueryPanel.add(pIWayQueryLabel);

		JPanel pIWayQueryButtons = new JPanel();
		pIWayQueryButtons.setLayout(new BoxLayout(pIWayQueryButtons, BoxLayout.X_AXIS));
		pIWayQueryButtons.setBorder(new EmptyBorder(2, 2, 2, 2));
		pIWayQueryButtons.add(Box.createHorizontalGlue());

		//-------------------- Select ------------------
		btnSelect = new CuteButton("Select");
		btnSelect.setMnemonic(KeyEvent.VK_E);
		// Each of the four SQL buttons follows the same pattern: open its dialog on the current
		// input, and on OK copy the dialog's Sql into input and show its text. okWasPressed
		// therefore has nothing left to do for this source.
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SelectDialog selectDialog = new SelectDialog();
				selectDialog.show(input, 0);
				if (selectDialog.ok()) {
					input.setIwayQuery(selectDialog.getInput().getIwayQuery());
					tfIWayQuery.setText(input.getIwayQuery().toString());
				}
			}
		});
		pIWayQueryButtons.add(btnSelect);
		pIWayQueryButtons.add(Box.createHorizontalStrut(5));

		//-------------------- Insert ------------------
		btnInsert = new CuteButton("Insert");
		btnInsert.setMnemonic(KeyEvent.VK_N);
		btnInsert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				InsertDialog insertDialog = new InsertDialog();
				insertDialog.show(input, 1);
				if (insertDialog.ok()) {
					input.setIwayQuery(insertDialog.getInput().getIwayQuery());
					tfIWayQuery.setText(input.getIwayQuery().toString());
				}
			}
		});
		pIWayQueryButtons.add(btnInsert);
		pIWayQueryButtons.add(Box.createHorizontalStrut(5));

		//-------------------- Delete ------------------
		btnDelete = new CuteButton("Delete", null);
		btnDelete.setMnemonic(KeyEvent.VK_D);
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DeleteDialog deleteDialog = new DeleteDialog();
				deleteDialog.show(input, 2);
				if (deleteDialog.ok()) {
					input.setIwayQuery(deleteDialog.getInput().getIwayQuery());
					tfIWayQuery.setText(input.getIwayQuery().toString());
				}
			}
		});
		pIWayQueryButtons.add(btnDelete);
		pIWayQueryButtons.add(Box.createHorizontalStrut(5));

		//-------------------- Update ------------------
		btnUpdate = new CuteButton("Update");
		btnUpdate.setMnemonic(KeyEvent.VK_U);
		btnUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				UpdateDialog updateDialog = new UpdateDialog();
				updateDialog.show(input, 3);
				if (updateDialog.ok()) {
					input.setIwayQuery(updateDialog.getInput().getIwayQuery());
					tfIWayQuery.setText(input.getIwayQuery().toString());
				}
			}
		});
		pIWayQueryButtons.add(btnUpdate);

		pIWayQueryPanel.add(pIWayQueryButtons);
		pIWayQueryField.add(pIWayQueryPanel, BorderLayout.NORTH);

		// Without queryEnabled the SQL panel is never shown, but rdIWayQuery stays in the button
		// group.
		if (queryEnabled)
			pCenter.add(pIWayQuery);

		//---------------- Wizard ----------------
		pCenter.add(new JSeparator());
		JPanel wizardPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		CuteButton btnWizard = new CuteButton("Function Wizard", null);
		btnWizard.setMnemonic(KeyEvent.VK_W);
		btnWizard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Builds a temporary Input from whatever the selected source currently holds,
				// without touching the edited input. It then opens the wizard on that Input and,
				// on OK, reloads this dialog with the wizard's result.
				Input i = null;
				if (rdInput.isSelected())
					i = new Input(pDetailTree.getDetailTree().getSelectionPath());
				else if (rdFunction.isSelected()) {
					Function func = parameterTable.getFunction();
					// With no function chosen, i stays null and the error below is shown.
					if (func != null)
						i = new Input((Function) func.clone());
				}
				else if (rdConstant.isSelected())
					i = new Input(tfConstant.getText(), 4);
				else if (rdExpression.isSelected())
					i = new Input(tfExpression.getText(), 8);
				else if (rdIWayQuery.isSelected())
					i = new Input(tfIWayQuery.getText(), 16);

				// i is also null when no radio is selected at all, which gives the same error
				// message.
				if (i != null) {
					InputWizardDialog wizard = new InputWizardDialog(DetailDialog.this, DetailDialog.this.queryEnabled);
					wizard.show(i);
					if (wizard.ok())
						DetailDialog.this.show(wizard.getInput());
				}
				else
					GUIUtils.showErrorMessage(this, "You have to select one function.");
			}
		});
		wizardPane.add(btnWizard);
		pCenter.add(wizardPane);

		// shows only the detail panel of the selected source
		final ActionListener action = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JRadioButton radio = (JRadioButton) e.getSource();
				// Each branch adds the chosen panel and removes the other four. Removing a
				// component that is not a child of that container leaves the container unchanged,
				// so the order of clicks does not matter.
				if (radio.equals(rdInput)) {
					pSource.add(pDetailTree, BorderLayout.CENTER);

					pFunctions.remove(pFunctionParams);

					pConstant.remove(pConstantField);
					pExpression.remove(pExpressionField);
					pIWayQuery.remove(pIWayQueryField);
				}
				else if (radio.equals(rdFunction)) {
					pFunctions.add(pFunctionParams, BorderLayout.CENTER);

					pSource.remove(pDetailTree);

					pConstant.remove(pConstantField);
					pExpression.remove(pExpressionField);
					pIWayQuery.remove(pIWayQueryField);
				}
				else if (radio.equals(rdConstant)) {
					pConstant.add(pConstantField, BorderLayout.CENTER);

					pFunctions.remove(pFunctionParams);
					pSource.remove(pDetailTree);

					pExpression.remove(pExpressionField);
					pIWayQuery.remove(pIWayQueryField);
				}
				else if (radio.equals(rdExpression)) {
					pExpression.add(pExpressionField, BorderLayout.CENTER);

					pFunctions.remove(pFunctionParams);
					pSource.remove(pDetailTree);

					pConstant.remove(pConstantField);
					pIWayQuery.remove(pIWayQueryField);
				}
				else if (radio.equals(rdIWayQuery)) {
					pIWayQuery.add(pIWayQueryField, BorderLayout.CENTER);

					pFunctions.remove(pFunctionParams);
					pSource.remove(pDetailTree);

					pConstant.remove(pConstantField);
					pExpression.remove(pExpressionField);
				}

				// Without pack the dialog would keep its old size after the detail panels swap,
				// and the new panel would be clipped or padded.
				DetailDialog.this.invalidate();
				DetailDialog.this.repaint();
				DetailDialog.this.pack();
			}
		};
		rdInput.addActionListener(action);
		rdFunction.addActionListener(action);
		rdConstant.addActionListener(action);
		rdExpression.addActionListener(action);
		rdIWayQuery.addActionListener(action);

		//------------- Add to Content Pane -------------
		contentPane.add(pCenter, BorderLayout.CENTER);

		//------------ addOKCancelPane --------------
		addOKCancelPane();

		//------------ addTitlePane --------------
		addTitlePane();

		// Each time the dialog is activated, the detail tree scrolls to the input's stored source
		// path. This relies on show(Input) having set input first.
		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				TreePath tp = input.getSourceTreePath();
				pDetailTree.ensureIndexIsVisible(tp);
			}
		});

	}

	public Input getInput() {
		return input;
	}

	/**
	 * Enables only the sources this Parameter supports. A disabled radio is skipped both by the
	 * source-type switch and by the fallback in show.
	 */
	public void setMask(Parameter param) {
		this.param = param;

		rdInput.setEnabled(param.isInputSupported());
		rdFunction.setEnabled(param.isFunctionSupported());
		rdConstant.setEnabled(param.isConstantSupported());
		rdExpression.setEnabled(param.isExpressionSupported());
		rdIWayQuery.setEnabled(param.isIWayQuerySupported());
	}

	/**
	 * Loads every source's widget from the Input, whatever source it currently uses, so switching
	 * radios shows the stored values. Then it clicks the radio for the input's source type and
	 * makes the dialog visible.
	 */
	public void show(Input i) {
		input = i;
		// A null argument starts editing from a fresh Input, which keeps the listeners' use of
		// input valid.
		if (input == null)
			input = new Input();

		pDetailTree.init(input);

		Function func = input.getFunction();
		pFuncPane.init(func);

		tfConstant.setText(input.getConstant());
		tfExpression.setText(input.getExpression());

		// With no Sql the statement field is left as it was rather than cleared.
		Sql sql = input.getIwayQuery();
		if (sql != null)
			tfIWayQuery.setText(sql.toString());

		// Set only when the input's own source radio was enabled and clicked. A disabled radio or
		// an unlisted source type leaves it false.
		boolean did = false;
		switch (input.getSourceType()) {
			case Input.FROM_INPUT:
				if (rdInput.isEnabled()) {
					// doClick fires the shared action listener, so the matching detail panel is
					// laid out before the dialog is shown.
					rdInput.doClick();
					did = true;
				}
				break;
			case Input.FROM_FUNCTION:
				if (rdFunction.isEnabled()) {
					rdFunction.doClick();
					did = true;
				}
				break;
			case Input.FROM_CONSTANT:
				if (rdConstant.isEnabled()) {
					rdConstant.doClick();
					did = true;
				}
				break;
			case Input.FROM_EXPRESSION:
				if (rdExpression.isEnabled()) {
					rdExpression.doClick();
					did = true;
				}
				break;
			case Input.FROM_IWAY_QUERY:
				if (rdIWayQuery.isEnabled()) {
					rdIWayQuery.doClick();
					did = true;
				}
				break;
		}

		// fall back to the first enabled source
		if (!did) {
			// Tries the radios in display order. If setMask disabled all five, none is clicked and
			// no detail panel appears.
			if (rdInput.isEnabled())
				rdInput.doClick();
			else if (rdFunction.isEnabled())
				rdFunction.doClick();
			else if (rdConstant.isEnabled())
				rdConstant.doClick();
			else if (rdExpression.isEnabled())
				rdExpression.doClick();
			else if (rdIWayQuery.isEnabled())
				rdIWayQuery.doClick();
		}

		// The dialog is modal, so this call returns only after the dialog closes.
		show();
	}

	/**
	 * Validates the selected source and writes it into input, returning false to keep the dialog
	 * open on an error. For example, "Use Functions" with a function whose parameters are not all
	 * instanced shows an error and stores nothing.
	 */
	protected boolean okWasPressed() {
		if (rdInput.isSelected()) {
			TreePath path = pDetailTree.getDetailTree().getSelectionPath();
			if (path == null) {
				GUIUtils.showErrorMessage(this, "You have to select one tree path.");
				return false;
			}
			// Only the tree path is stored here; the other sources' fields of input are not
			// touched.
			input.setSourceTreePath(path);
		}
		else if (rdFunction.isSelected()) {
			// You have to select one function
			int count = pFuncPane.getFunctionTree().getSelectionCount();
			if (count == 0) {
				GUIUtils.showErrorMessage(this, "You have to select one function.");
				return false;
			}

			// Non-null here, because a selected tree node has already made the selection listener
			// load a function into the table.
			Function func = parameterTable.getFunction();

			if (!func.isInstance()) {
				GUIUtils.showErrorMessage(this, "At least one parameter was not instanced.");
				return false;
			}

			input.setFunction(func);
		}
		else if (rdConstant.isSelected()) {
			input.setConstant(tfConstant.getText());
		}
		else if (rdExpression.isSelected()) {
			input.setExpression(tfExpression.getText());
		}
		else if (rdIWayQuery.isSelected()) {
		}

		// The SQL source needs no step here, because its buttons already wrote the query into
		// input. Only when validation passes does control reach the parent's OK handling.
		return super.okWasPressed();
	}

	/**
	 * Gives callers direct access to the tree pane that shows the source tree paths.
	 */
	public DetailTreePane getDetailTreePane() {
		return pDetailTree;
	}

}
