/*
 * A single-selection JTree base class with angled lines, alternating row backgrounds and bold text
 * on the selected node and its ancestors. Subclasses supply node icons through getNodeIcon and
 * per-row editability through rowEditable. Both the renderer and the editor call these hooks.
 * Expanding or collapsing a node also selects it, and every selection change repaints the tree.
 * The preferredWidth field sets a lower bound on the width of the tree, of each rendered cell and
 * of the editor container.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class AbstractCuteTree
	extends JTree
	implements GUIConsts
{
	/**
	 *	Create an editable JTree
	 */
	public AbstractCuteTree(int pWidth)
	{
		// A width of 0 falls back to the configured target-tree width. A negative width makes
		// getPreferredSize use the tree's natural width instead.
		preferredWidth = pWidth != 0 ? pWidth : Editor.getEditorConfig().getPreferredWidthTargetTree();
		// JTree shows no tooltips until it is registered with the shared ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(this);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		putClientProperty("JTree.lineStyle", "Angled");
		setShowsRootHandles(true);
		// The listener is also stored in the public treeWillExpandListener field.
		addTreeWillExpandListener(treeWillExpandListener = new TreeWillExpandListener()
		{
			public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException
			{
				setSelectionPath(e.getPath());
			}
			public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException
			{
				setSelectionPath(e.getPath());
			}
		});
		addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				// The whole tree is repainted because the bold state of every ancestor row depends
				// on the current selection, not only on the rows whose selection changed.
				repaint();
			}
		});

		setCellRenderer(new DefaultTreeCellRenderer()
		{
			private Font font = null;
			private Font fontBold = null;
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
			{
				Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				// The plain font is captured on the first render, and the bold font is derived
				// from it once.
				if(font == null)
				{
					font = getFont();
				}
				if(font != null && fontBold == null)
				{
					fontBold = font.deriveFont(Font.BOLD);
				}
				((JLabel)c).setIcon(getNodeIcon(value, expanded));
				setBackgroundNonSelectionColor(row % 2 == 0 ? GUIUtils.EVEN_COLOR : GUIUtils.ODD_COLOR);
				TreePath tp = tree.getSelectionPath();
				TreePath tpThis = tree.getPathForRow(row);
				// A row is bold when it lies on the path to the selection. For example, selecting
				// root/a/b makes the rows root, a and b bold.
				if(tp != null && tpThis != null && tpThis.isDescendant(tp))
				{
					setFont(fontBold);
				}
				else
				{
					setFont(font);
				}
				return c;
			}

			public Dimension getPreferredSize()
			{
				Dimension retDimension = super.getPreferredSize();
				if(retDimension != null)
				{
					// The label is widened by 10% and given at least preferredWidth. For example,
					// with preferredWidth 200, an 80 px label becomes 200 and a 300 px label
					// becomes 330.
					retDimension = new Dimension(Math.max(preferredWidth, retDimension.width*11/10), retDimension.height);
				}
				return retDimension;
			}
		});

		setCellEditor(new DefaultTreeCellEditor(this, (DefaultTreeCellRenderer)getCellRenderer())
		{
			public Component getTreeCellEditorComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row)
			{
				Component c = super.getTreeCellEditorComponent(tree, value, sel, expanded, leaf, row);
				// The default editing icon is replaced with the subclass node icon, so a cell
				// keeps the same icon while it is being edited.
				editingIcon = getNodeIcon(value, expanded);
				JTextField tf = (JTextField) editingComponent;
				// Rows that are not editable still open the text field, but read-only and without
				// preselected text.
				tf.setEditable(rowEditable(row));
				if(tf.isEditable())
				{
					tf.setSelectionStart(0);
					tf.setSelectionEnd(tf.getDocument().getLength());
				}
				tf.addMouseListener(new CuteTextMouseAdapter(tf));
				return c;
			}

			protected Container createContainer()
			{
				return new EditorContainer()
				{
					public Dimension getPreferredSize()
					{
						Dimension retDimension = super.getPreferredSize();
						if(retDimension != null)
						{
							// The editor container is not widened by 10%; only the preferredWidth
							// minimum applies.
							retDimension = new Dimension(Math.max(preferredWidth, retDimension.width), retDimension.height);
						}
						return retDimension;
					}
				};
			}
		});
	}
	/**
	 * By default, return true. Subclasses should override if otherwise.
	 */
	protected boolean rowEditable(int row)
	{
		return true;
	}
	/**
	 * Return icon for a tree node.
	 */
	protected Icon getNodeIcon(Object value, boolean expanded)
	{
		// The default null icon leaves rendered and edited cells without an icon.
		return null;
	}
	/**
	 *	Get preferred size for this component
	 */
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		// Only the width is overridden; the height still comes from JTree.
		return new Dimension(preferredWidth >= 0 ? preferredWidth : d.width, d.height);
	}
	/**
	 *	Return a tool tip
	 */
	public JToolTip createToolTip()
	{
		return new MultilineToolTip();
	}
	/**	Preferred width of this tree
	  */
	int preferredWidth = 0;
	public TreeWillExpandListener treeWillExpandListener = null;

}
