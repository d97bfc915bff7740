/*
 * Defines the project's custom functions. The fields at the top describe one function; updateTable
 * checks its name, works out its location and confirms it exists there, then writes it into a
 * CustomTable row. The table starts from the functions of CATEGORY, and getFunctions turns its
 * rows back into Function objects. Both methods stop table editing first, so a value still being
 * typed is counted.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteButton;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;
import com.pelrivan.goxmltransform.editor.gui.components.CuteToolBar;
import com.pelrivan.goxmltransform.editor.gui.components.DynamicTable;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;
import com.pelrivan.goxmltransform.editor.gui.components.GenericRenderer;
import com.pelrivan.goxmltransform.editor.gui.components.WholeNumberField;
import com.pelrivan.goxmltransform.editor.util.EditorException;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * The custom functions of the project: a table of name, parameter count and location, and above
 * it the fields of a new function, which updateTable checks and adds to the table.
 * A name is [package.]Class.function; the location is the class file under the custom function
 * directory, or a jar.
 */
public class CustomPane extends JPanel implements GUIConsts {
	/**
	 * The category whose registered functions fill the table when the pane is built.
	 */
	static final String CATEGORY = "Custom Function";

	CustomTable table = null;
	FilePanel pJar = null;
	JTextField tfName = null;
	WholeNumberField wnfNum = null;

	public CustomPane() {
		setLayout(new BorderLayout(0, 5));
		setBorder(new EmptyBorder(3, 3, 3, 3));

		// the new function
		JPanel pNew = new JPanel();
		pNew.setLayout(new BoxLayout(pNew, BoxLayout.Y_AXIS));
		pNew.setBorder(GUIUtils.getCompoundBorder("New Function"));

		pJar = new CustomFunctionFilePanel(this, "Location: ", KeyEvent.VK_L);
		pJar.setAlignmentX(LEFT_ALIGNMENT);
		pNew.add(pJar);

		JPanel pName = new JPanel(new BorderLayout());
		pName.setBorder(new EmptyBorder(2, 2, 2, 2));
		JLabel lName = new JLabel("Name: ", SwingConstants.LEFT);
		pName.add(lName, BorderLayout.WEST);
		JPanel pTfName = new JPanel(new BorderLayout());
		tfName = new CuteTextField(32);
		tfName.setToolTipText("[package.]Class.function");
		lName.setDisplayedMnemonic(KeyEvent.VK_N);
		lName.setLabelFor(tfName);
		pTfName.add(tfName, BorderLayout.WEST);
		pName.add(pTfName, BorderLayout.CENTER);
		pName.setAlignmentX(LEFT_ALIGNMENT);
		pNew.add(pName);

		JPanel pNum = new JPanel(new BorderLayout());
		pNum.setBorder(new EmptyBorder(2, 2, 2, 2));
		JLabel lNum = new JLabel("Parameters: ", SwingConstants.LEFT);
		pNum.add(lNum, BorderLayout.WEST);
		JPanel pWnfNum = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// The parameter count starts at 0; 4 is the display width in columns.
		wnfNum = new WholeNumberField(0, 4);
		lNum.setDisplayedMnemonic(KeyEvent.VK_P);
		lNum.setLabelFor(wnfNum);
		pWnfNum.add(wnfNum);
		pNum.add(pWnfNum, BorderLayout.CENTER);
		JButton btnAdd = new CuteButton("Add to Table", null);
		btnAdd.setMnemonic(KeyEvent.VK_A);
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateTable();
			}
		});
		pNum.add(btnAdd, BorderLayout.EAST);
		pNum.setAlignmentX(LEFT_ALIGNMENT);
		pNew.add(pNum);

		// same label width everywhere
		Dimension size = lNum.getPreferredSize();
		// The size of the Parameters label is given to the location and name labels, so all three
		// fields start at the same x.
		pJar.setLabelSize(size);
		lName.setPreferredSize(size);

		add(pNew, BorderLayout.NORTH);

		// the table of functions
		JPanel pTable = new JPanel(new BorderLayout());
		CuteToolBar toolBar = new CuteToolBar();
		AddRowAction btnAddRow = new AddRowAction(this, "Add Row", ICON_ADD_NEW_ROW);
		btnAddRow.putValue(Action.SHORT_DESCRIPTION, "Add Row");
		toolBar.add(btnAddRow);
		pTable.add(toolBar, BorderLayout.NORTH);

		table = new CustomTable(Function.getFunctions(CATEGORY));
		JScrollPane spTable = new JScrollPane(table);
		spTable.setPreferredSize(new Dimension(480, 160));
		// The viewport is painted in the table colour, so the space below the last row matches the
		// rows.
		spTable.getViewport().setBackground(table.getBackground());
		pTable.add(spTable, BorderLayout.CENTER);
		add(pTable, BorderLayout.CENTER);
	}

	/**
	 * Checks the function in the fields and adds it to the table, replacing a row of the same
	 * name, then empties the fields. On an error it is shown and false is returned.
	 */
	boolean updateTable() {
		// Both inputs are trimmed, so surrounding spaces never reach the checks or the table.
		String name = tfName.getText().trim();
		String location = pJar.getFileField().getText().trim();

		if (name.length() == 0) {
			GUIUtils.showErrorMessage(this, EditorException.INVALID_FUNCTION_NAME);
			return false;
		}
		// dot <= 0 refuses a name with no dot or one starting with a dot. For "Util.f", dot is 4,
		// the class part is "Util" and substring(dot) is ".f".
		int dot = name.lastIndexOf('.');
		if (dot <= 0 || !isSignature(name)) {
			GUIUtils.showErrorMessage(this, EditorException.INVALID_FUNCTION_SIGNATURE);
			return false;
		}
		String className = name.substring(0, dot);
		// without a location, the class file the name points to in the custom function directory
		if (location.length() == 0)
			location = EditorUtils.getCustomFunctionFilePath(className);

		boolean found;
		// A location ending in .jar in any letter case is searched through customFunctionExists.
		// An EditorException from it is shown as its message, and nothing is added.
		if (location.toLowerCase().endsWith(".jar")) {
			try {
				found = EditorUtils.customFunctionExists(location, name);
			} catch (EditorException e) {
				GUIUtils.showErrorMessage(this, e.getErrorMessage());
				return false;
			}
		} else {
			// For a class file, the qualified class name comes from the file; null makes the
			// location invalid.
			String javaPackage = EditorUtils.getCustomFunctionJavaPackage(new File(location));
			if (javaPackage == null) {
				GUIUtils.showErrorMessage(this, EditorException.INVALID_CUSTOM_FUNCTION_LOCATION);
				return false;
			}
			// the name may leave out the package that the location of the class gives
			found = javaPackage.equals(className) || javaPackage.endsWith("." + className);
			// With "com.x.Util" from the file, the name "Util.f" matches and becomes
			// "com.x.Util.f". A class "MyUtil" would not match "Util", because the suffix must
			// begin with a dot.
			if (found)
				name = javaPackage + name.substring(dot);
		}
		if (!found) {
			// The message starts with the name. In the class-file case this is still the name as
			// typed, since it is only qualified on a match.
			GUIUtils.showErrorMessage(this, name
					+ new EditorException(EditorException.CUSTOM_FUNCTION_CLASS_METHOD_NOT_FOUND_A, location)
							.getErrorMessage());
			return false;
		}

		// A cell being edited is committed first, so it cannot later overwrite the values written
		// below.
		table.stopEditing();
		CustomTable.DataModel model = (CustomTable.DataModel) table.getModel();
		// An existing row with exactly the same name is overwritten in place; otherwise a row is
		// appended at the end.
		int row = model.indexOf(name);
		if (row == -1) {
			row = model.getRowCount();
			model.addRow(row);
		}
		model.setValueAt(name, row, CustomTable.DataModel.NAME_COLUMN);
		// An Integer matches the column class of PARAMS_COLUMN; an empty number field gives 0.
		model.setValueAt(Integer.valueOf(wnfNum.getValue()), row, CustomTable.DataModel.PARAMS_COLUMN);
		model.setValueAt(location, row, CustomTable.DataModel.LOCATION_COLUMN);
		table.setRowSelectionInterval(row, row);

		// The fields are emptied only on success, so after an error the user can correct them.
		pJar.getFileField().setText("");
		tfName.setText("");
		wnfNum.setValue(0);
		return true;
	}

	/**
	 * Every dotted part is a Java identifier, and the function does not end in a digit (the
	 * engine refuses such method names).
	 */
	private static boolean isSignature(String name) {
		// The -1 limit keeps trailing empty parts, so "Util.f." gives a last empty part and is
		// refused.
		String[] parts = name.split("\\.", -1);
		for (int n = 0; n < parts.length; n++) {
			String part = parts[n];
			if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0)))
				return false;
			for (int m = 1; m < part.length(); m++)
				if (!Character.isJavaIdentifierPart(part.charAt(m)))
					return false;
		}
		// This line is reached only with a non-empty name, since an empty name splits into one
		// empty part and fails above. "Util.f2" is refused, while "Util.f2x" is accepted.
		return !Character.isDigit(name.charAt(name.length() - 1));
	}

	/**
	 * The functions of the table; rows without a name are left out.
	 */
	ArrayList getFunctions() {
		// Commits a cell still being typed, so its value is included.
		table.stopEditing();
		ArrayList list = new ArrayList();
		CustomTable.DataModel model = (CustomTable.DataModel) table.getModel();
		for (int n = 0; n < model.getRowCount(); n++) {
			// setValueAt, the constructor and newRow never store null in the name or location
			// cells, so toString can be called directly.
			String name = model.getValueAt(n, CustomTable.DataModel.NAME_COLUMN).toString().trim();
			if (name.length() == 0)
				continue;
			Object num = model.getValueAt(n, CustomTable.DataModel.PARAMS_COLUMN);
			String location = model.getValueAt(n, CustomTable.DataModel.LOCATION_COLUMN).toString().trim();
			// The parsed name becomes the Function's name, and the name as shown is kept with
			// setCustomFunctionName. The table constructor reads it back from there.
			Function func = new Function(EditorUtils.parseCustomFunctionName(name, true),
					num == null ? 0 : ((Integer) num).intValue(), location);
			func.setCustomFunctionName(name);
			list.add(func);
		}
		return list;
	}

	/**
	 * Table of the custom functions: name, number of parameters and location.
	 */
	static class CustomTable extends DynamicTable {
		CustomTable(ArrayList functions) {
			setModel(new DataModel(functions));
			setDefaultRenderer(String.class, new GenericRenderer());
			// Reordering stays off, so the model index PARAMS_COLUMN can be used on the column
			// model below.
			getTableHeader().setReorderingAllowed(false);
			getColumnModel().getColumn(DataModel.PARAMS_COLUMN).setMaxWidth(80);
		}

		static class DataModel extends DynamicTable.DataModel {
			static final int NAME_COLUMN = 0;
			static final int PARAMS_COLUMN = 1;
			static final int LOCATION_COLUMN = 2;

			/**
			 * Rows are made from the functions given, which may be null.
			 */
			DataModel(ArrayList functions) {
				// A function without a custom name is shown with its first
				// ENGINE_FUNCTIONS_FLAG.length() characters cut off; a null location is shown as
				// an empty string.
				for (int n = 0; functions != null && n < functions.size(); n++) {
					Function func = (Function) functions.get(n);
					String name = func.getCustomFunctionName();
					if (name == null)
						name = func.getName().substring(EditorUtils.ENGINE_FUNCTIONS_FLAG.length());
					rows.add(new Object[] { name, Integer.valueOf(func.getParameterCount()),
							func.getLocation() == null ? "" : func.getLocation() });
				}
			}

			protected Object[] newRow() {
				// The parameter cell starts as an Integer, matching getColumnClass, so the table
				// treats it as a number.
				return new Object[] { "", Integer.valueOf(0), "" };
			}

			public int getColumnCount() {
				return 3;
			}

			public String getColumnName(int column) {
				switch (column) {
					case NAME_COLUMN : return "Name";
					case PARAMS_COLUMN : return "Parameters";
					// The default case covers LOCATION_COLUMN and any other index.
					default : return "Location";
				}
			}

			public Class getColumnClass(int column) {
				return column == PARAMS_COLUMN ? Integer.class : String.class;
			}

			/**
			 * An emptied cell holds an empty string, or 0 parameters.
			 */
			public void setValueAt(Object value, int row, int column) {
				if (value == null)
					value = (column == PARAMS_COLUMN) ? (Object) Integer.valueOf(0) : "";
				super.setValueAt(value, row, column);
			}

			int indexOf(String name) {
				for (int n = 0; n < rows.size(); n++)
					if (name.equals(((Object[]) rows.get(n))[NAME_COLUMN]))
						return n;
				return -1;
			}
		}
	}
}
