/*
 * Shows the functions of one category at a time. The combo lists the categories of
 * Function.getFunctions, showCategory rebuilds the tree from the chosen category, and selecting a
 * leaf fills the description area. The filling flag silences the combo listener while the code
 * itself changes the combo. This lets init set the category, rebuild the tree once, and then
 * select the function by its row index.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.components.AbstractCuteTree;
import com.pelrivan.goxmltransform.editor.gui.components.LabelArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Holds a choice of function category, the functions of that category and the description of
 * the selected one. The root of the tree is hidden and every function is a leaf under it, so row
 * n of the tree is function n of Function.getFunction(category, n).
 */
public class FunctionPane extends JPanel
{
	private JComboBox cbCategory = null;
	private AbstractCuteTree functionTree = null;
	private LabelArea laDescription = null;
	/**
	 * True while the code changes the combo, so the combo's action listener does not rebuild the
	 * tree partway through.
	 */
	private boolean filling = false;

	public FunctionPane(int width)
	{
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(width, 200));

		JPanel pCategory = new JPanel(new BorderLayout());
		pCategory.setBorder(new EmptyBorder(2, 2, 2, 2));
		JLabel lCategory = new JLabel("Category: ");
		pCategory.add(lCategory, BorderLayout.WEST);
		cbCategory = new JComboBox();
		lCategory.setDisplayedMnemonic(KeyEvent.VK_C);
		lCategory.setLabelFor(cbCategory);
		pCategory.add(cbCategory, BorderLayout.CENTER);
		add(pCategory, BorderLayout.NORTH);

		functionTree = new AbstractCuteTree(-1)
		{
			protected Icon getNodeIcon(Object value, boolean expanded)
			{
				return GUIConsts.ICON_FUNCTION;
			}

			public String getToolTipText(MouseEvent e)
			{
				TreePath path = getPathForLocation(e.getX(), e.getY());
				return path == null ? null : getDescription(path);
			}
		};
		// With the root hidden and no handles, the functions appear as a flat list.
		functionTree.setRootVisible(false);
		functionTree.setShowsRootHandles(false);
		add(new JScrollPane(functionTree), BorderLayout.CENTER);

		laDescription = new LabelArea("", 3, 20);
		laDescription.setBorder(new EmptyBorder(2, 2, 2, 2));
		JScrollPane spDescription = new JScrollPane(laDescription);
		spDescription.setPreferredSize(new Dimension(width, 56));
		add(spDescription, BorderLayout.SOUTH);

		functionTree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				TreePath path = e.getNewLeadSelectionPath();
				// Deselecting clears the description. The caret goes to 0 so a long text is shown
				// from its start.
				laDescription.setText(path == null ? "" : getDescription(path));
				laDescription.setCaretPosition(0);
			}
		});
		cbCategory.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Skipped while filling, because setModel and setSelectedItem also fire this
				// listener.
				if (!filling)
				{
					showCategory();
				}
			}
		});

		// Categories first, then the tree for whichever one is selected. With no categories,
		// getCategory is null and the tree is empty.
		fillCategories();
		showCategory();
	}

	/**
	 * The description of the function of a path, or its prototype when it has none
	 */
	private static String getDescription(TreePath path)
	{
		// Every node below the hidden root holds a Function as its user object, as set in
		// showCategory.
		Function func = (Function) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		return func.getDescription() != null ? func.getDescription() : func.toString();
	}

	/**
	 * Offer the categories known now, in alphabetical order, keeping the current one if it is
	 * still there
	 */
	private void fillCategories()
	{
		Object current = cbCategory.getSelectedItem();
		ArrayList categories = new ArrayList(Function.getFunctions().keySet());
		Collections.sort(categories);
		filling = true;
		// A new DefaultComboBoxModel selects its first item, so without the restore below the
		// first category would replace the current one.
		cbCategory.setModel(new DefaultComboBoxModel(categories.toArray()));
		if (current != null && categories.contains(current))
		{
			cbCategory.setSelectedItem(current);
		}
		filling = false;
	}

	/**
	 * Fill the tree with the functions of the current category; nothing is selected
	 */
	private void showCategory()
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		String category = getCategory();
		// getCategory is null when the combo is empty, which gives an empty tree.
		ArrayList list = (category == null) ? null : Function.getFunctions(category);
		for (int n = 0; list != null && n < list.size(); n++)
		{
			// false makes each node a leaf that allows no children.
			root.add(new DefaultMutableTreeNode(list.get(n), false));
		}
		// A new model drops the old selection, so nothing is selected afterwards; the description
		// is cleared to match.
		functionTree.setModel(new DefaultTreeModel(root));
		laDescription.setText("");
	}

	public JTree getFunctionTree()
	{
		return functionTree;
	}

	public String getCategory()
	{
		return (String) cbCategory.getSelectedItem();
	}

	/**
	 * Show the category of the function and select its prototype. A null function, or one
	 * matching no prototype, leaves nothing selected.
	 */
	public void init(Function func)
	{
		// The categories are refilled first, so a category added since the last fill can be
		// selected below.
		fillCategories();
		// The result is {category, Integer row index}, as the casts below read it; null means no
		// prototype matched.
		Object[] categoryAndIndex = (func == null) ? null : Function.getFunctionCategoryAndIndex(func);
		if (categoryAndIndex != null)
		{
			// filling stops the listener from rebuilding the tree here; showCategory below
			// rebuilds it once.
			filling = true;
			cbCategory.setSelectedItem(categoryAndIndex[0]);
			filling = false;
		}
		// Runs even when nothing matched, so the tree always shows the category now in the combo.
		showCategory();
		if (categoryAndIndex != null)
		{
			// Row n is the n-th function because the root is hidden and every node is a leaf;
			// index 2 selects the third row.
			int row = ((Integer) categoryAndIndex[1]).intValue();
			functionTree.setSelectionRow(row);
			functionTree.scrollRowToVisible(row);
		}
	}
}
