package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.AbstractTreeTableModel;
import com.pelrivan.goxmltransform.editor.gui.components.CutePopupMenu;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.EmbeddedRequest;
import com.pelrivan.goxmltransform.editor.gui.undoredo.SetToRoot;
import com.pelrivan.goxmltransform.editor.gui.undoredo.UndoRedoStack;
import com.pelrivan.goxmltransform.editor.util.EditorException;
import com.pelrivan.goxmltransform.editor.util.RegistryUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Popup menu of the target tree
 * 
 * @see javax.swing.JPopupMenu#show(Component, int, int)
 * 
 */
public class TargetPopupMenu extends CutePopupMenu implements GUIConsts {
	// all the menu items
	private TargetTree tree = null;

	private JMenu add = null;

	private JMenuItem addParent = null;

	private JMenuItem addElement = null;

	private JMenuItem addAttribute = null;

	private JMenuItem addComment = null;

	private JMenuItem addContent = null;
	
	private JMenuItem addEmbedded = null;
	
	private JMenuItem expand = null;

	private JMenuItem collapse = null;

	private JMenuItem copy = null;

	private JMenu paste = null;

	private JMenuItem pSubtree = null;

	private JMenuItem pNode = null;

	private JMenu pasteInput = null;

	private JMenuItem piSubtree = null;

	private JMenuItem piNode = null;

	private JMenuItem cut = null;

	private JMenuItem delete = null;

	private JMenuItem rename = null;

	private JMenuItem setToRoot = null;

	private JMenuItem properties = null;

	private JMenuItem undo = null;

	private JMenuItem redo = null;

	// a cloned TreeNode by Copy or clipped by Cut
	private static DefaultMutableTreeNode nodeClipped = null;

	// non-null if this is the menu on a Wizard
	private WizardDialog wizard = null;

	// another target pane to display mappings to
	private TargetPane another = null;

	/**
	 * Default constructor, create all the menu items
	 * 
	 * @param t
	 *            the target tree
	 */
	public TargetPopupMenu(TargetTree t) {
		this(t, null);
	}

	/**
	 * For wizard stuff
	 */
	public TargetPopupMenu(TargetTree t, WizardDialog wizard) {
		this(t, wizard, null);
	}

	public TargetPopupMenu(TargetTree t, WizardDialog wizard, TargetPane another) {
		this.wizard = wizard;
		this.another = another;
		tree = t;

		// if this is a menu shown on an ordinary mapping document,
		// put up mapping additional information
		if (wizard == null) {
			JMenu registry = new JMenu("Registry UID Checkup");
			JMenuItem selectedELement = new JMenuItem("Selected Element", null);
			selectedELement.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					RegistryDialog regDialog = new RegistryDialog();
					RegistryUtils regUtils = new RegistryUtils(regDialog, false);
					try {
						regUtils.loadRegistryDialogData(tree);
					} catch (EditorException exc) {
						GUIUtils
								.showErrorMessage(GUIUtils.getFrame(), exc
										.getErrorMessage());
						return;
					}
					regDialog.show();
					// The target pane is updated only when the dialog is confirmed. On a load
					// error the dialog is never shown.
					if (regDialog.ok()) 
						regUtils.updateTargetPane();
				}
			});
			registry.add(selectedELement);
			JMenuItem selectedSubtree = new JMenuItem("Selected Sub Tree", null);
			selectedSubtree.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					RegistryDialog registry = new RegistryDialog();
					RegistryUtils reg = new RegistryUtils(registry, true);
					try {
						reg.loadRegistryDialogData(tree);
					} catch (EditorException exc) {
						GUIUtils
								.showErrorMessage(GUIUtils.getFrame(), exc
										.getErrorMessage());
						return;
					}
					registry.show();
					if (registry.ok())
						reg.updateTargetPane();
				}
			});
			registry.add(selectedSubtree);
			add(registry);

			addSeparator();

			MappingPane mappingPane = tree.getPane().getMappingPane();
			add(mappingPane.getShowAllMappings());
			add(mappingPane.getShowMapping());
			add(mappingPane.getHideMappings());

			addSeparator();
		}

		expand = new JMenuItem("Expand", ICON_EXPAND);
		expand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TreePath path = tree.getSelectionPath();
				tree.expandAll(path);
				tree.setSelectionPath(path);
			}
		});
		add(expand);

		collapse = new JMenuItem("Collapse", ICON_COLLAPSE);
		collapse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// the expand listener is suspended while collapsing
				tree.removeTreeWillExpandListener(tree.treeWillExpandListener);
				GUIUtils.collapseAll(tree, tree.getSelectionPath());
				tree.addTreeWillExpandListener(tree.treeWillExpandListener);
			}
		});
		add(collapse);

		// Delete and Rename exist only when no second target pane is given. That is also when this
		// separator is added.
		if (another == null)
			addSeparator();
		if (wizard == null) 
		{
			//add menu
			add = new JMenu("Add");
			add.setIcon(ICON_ADD);
			//addParent option
			addParent = new JMenuItem("Parent", ICON_ADD_PARENT);
			addParent.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					add(Data.PARENT);
				}
			});
			add.add(addParent);
			//addElement option
			addElement = new JMenuItem("Element", ICON_ADD_ELEMENT);
			addElement.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					add(Data.ELEMENT);
				}
			});
			add.add(addElement);
			//addAttribute option
			addAttribute = new JMenuItem("Attribute", ICON_ADD_ATTRIBUTE);
			addAttribute.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					add(Data.ATTRIBUTE);
				}
			});
			add.add(addAttribute);
			//addComment option
			addComment = new JMenuItem("Comment", ICON_ADD_COMMENT);
			addComment.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					add(Data.COMMENT);
				}
			});
			add.add(addComment);
			//addContent option
			addContent = new JMenuItem("Content", ICON_ADD_CONTENT);
			addContent.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					add(Data.CONTENT);
				}
			});
			add.add(addContent);
			// embedded request item; it is created but not put into the "Add" menu
			addEmbedded = new JMenuItem("iWay XML Embedded Request", ICON_IWAY_QUERY);
			addEmbedded.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addEmbedded();
				}
			});
			add(add);

			//setToRoot functionality
			setToRoot = new JMenuItem("Set to Root", ICON_SETTOROOT);
			setToRoot.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) (tree
							.getSelectionPath().getLastPathComponent());

					// Save for undo
					AbstractTreeTableModel model = (AbstractTreeTableModel) tree
							.getModel();
					DefaultMutableTreeNode root = (DefaultMutableTreeNode) (model
							.getRoot());
					// The children are captured before setToRoot moves them, so the undo entry
					// records the layout as it was before the change.
					int count = node.getChildCount();
					// Save for undo
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) (node
							.getParent());
					// The parent exists because Set to Root is enabled only on non-root nodes.
					int index = parent.getIndex(node);
					DefaultMutableTreeNode[] children = new DefaultMutableTreeNode[count];
					for (int n = 0; n < count; n++)
						children[n] = (DefaultMutableTreeNode) node.getChildAt(n);
					UndoRedoStack stack = ((Editor) GUIUtils.getFrame()).stack;
					// Undo is optional. Without a stack the change is made but not recorded.
					if (stack != null)
						stack.addStuff(new SetToRoot(tree, node, root, parent,
								index, children));

					tree.setToRoot(node, root, children);
				}
			});
			add(setToRoot);

			addSeparator();

			cut = new JMenuItem("Cut", ICON_CUT);
			cut.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The clipboard is replaced only when a node was actually removed. A refused
					// cut keeps the previous clip.
					DefaultMutableTreeNode node = tree.removeSelectedNode();
					if (node != null)
						nodeClipped = node;
				}
			});
			add(cut);

			copy = new JMenuItem("Copy", ICON_COPY);
			copy.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TreePath path = tree.getSelectionPath();
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
							.getLastPathComponent();
					nodeClipped = TargetTree.duplicate(node);
				}
			});
			add(copy);

			paste = new JMenu("");
			paste.setIcon(ICON_PASTE);
			// "Sub-tree"
			pSubtree = new JMenuItem("Sub-tree", ICON_SUBTREE);
			pSubtree.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// This inserts the result of duplicate, not nodeClipped itself, so the same
					// clip can be pasted again.
					TreePath childPath = add(TargetTree
							.duplicate(nodeClipped));
					tree.setSelectionPath(childPath);
				}
			});
			paste.add(pSubtree);
			// "Node"
			pNode = new JMenuItem("Node", ICON_NODE);
			pNode.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only the rule is copied here, so the clip's children are left behind. The
					// Sub-tree item pastes them.
					MapRule mr = (MapRule) nodeClipped.getUserObject();
					MapRule mrClone = (MapRule) mr.clone();
					int type = mr.getType();
					// comment/content name should be updated to avoid
					// a name conflict
					if (type == Data.COMMENT || type == Data.CONTENT)
						mrClone.setOutput(getCommentContentName(tree, type));
					DefaultMutableTreeNode dupNode = new DefaultMutableTreeNode(
							mrClone);
					TreePath childPath = add(dupNode);
					tree.setSelectionPath(childPath);
				}
			});
			paste.add(pNode);
			add(paste);

			pasteInput = new JMenu("");
			pasteInput.setIcon(ICON_PASTE);
			// "Sub-tree"
			piSubtree = new JMenuItem("Sub-tree", ICON_SUBTREE);
			piSubtree.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TreePath path = tree.getSelectionPath();
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
							.getLastPathComponent();
					DefaultMutableTreeNode child = TargetTree
							.duplicate(SourcePopupMenu.getNodeClipped());
					TreePath childPath = add(child);
					tree.setSelectionPath(childPath);
				}
			});
			pasteInput.add(piSubtree);
			// "Node"
			piNode = new JMenuItem("Node", ICON_NODE);
			piNode.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TreePath path = tree.getSelectionPath();
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
							.getLastPathComponent();
					MapRule mr = (MapRule) node.getUserObject();
					// The source clip's rule is cloned rather than shared, so the target tree does
					// not share a rule with the source tree.
					MapRule mrChild = (MapRule) (((MapRule) SourcePopupMenu
							.getNodeClipped().getUserObject()).clone());
					DefaultMutableTreeNode child = new DefaultMutableTreeNode(
							mrChild);
					TreePath childPath = add(child);
					tree.setSelectionPath(childPath);
				}
			});
			pasteInput.add(piNode);
			add(pasteInput);

			addSeparator();
		}

		// This matches the another == null test in show, which guards delete and rename.
		if (another == null) 
		{
			delete = new JMenuItem("Delete", ICON_DELETE);
			delete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tree.removeSelectedNode();
				}
			});
			add(delete);

			rename = new JMenuItem("Rename", ICON_RENAME);
			rename.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TreePath selPath = tree.getSelectionPath();
					tree.startEditingAtPath(selPath);
				}
			});
			add(rename);
		}

		if (wizard == null) {
			addSeparator();

			properties = new JMenuItem("Properties",
					ICON_ELEMENT_PROPERTIES);
			properties.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tree.iconDoubleClicking();
				}
			});
			add(properties);

			// Is undo in vogue?
			UndoRedoStack stack = ((Editor) GUIUtils.getFrame()).stack;
			if (stack != null) {
				addSeparator();
				undo = new JMenuItem(stack.getUndoAction());
				add(undo);
				redo = new JMenuItem(stack.getRedoAction());
				add(redo);
			}
		}
	}

	/**
	 * For more setting up of menu items
	 * 
	 * Every time when this pop-up menu is shown, it gets a call for the
	 * information needed in order to know what can be and what can not be done
	 * at that instant.
	 * 
	 * @see javax.swing.JPopupMenu#show(Component, int, int)
	 */
	public void show(Component invoker, int x, int y) {
		// A selection is required. The menu reads the selected node's rule to decide every item.
		TreePath selPath = tree.getSelectionPath();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
				.getLastPathComponent();
		MapRule mr = (MapRule) node.getUserObject();
		int type = mr.getType();
		String outputType = TargetConfigurationDialog.getDataType();
		//flow of items in Target pane are distributed for different outputs
		if (wizard == null) {

			MappingPane mappingPane = tree.getPane().getMappingPane();			
			mappingPane.setMappingFrom(0);

			// The Add menu is off on types 2, 3 and 4 (the Attribute, Comment and Content items),
			// and on type 1 unless the output is XML or GOXMLDB.
			add.setEnabled(type != Data.ATTRIBUTE && type != Data.COMMENT
					&& type != Data.CONTENT
					&& ((outputType.equals("XML") || outputType.equals("GOXMLDB")) || type != Data.ELEMENT));

			// If it is globally fixed then the only option is to expand or
			// collapse
			if (mr.getFixed() != 0)
				add.setEnabled(false);

			// Parent is allowed on type 0 for XML, GOXMLDB and the EDI types, and at the root for
			// any output except CSV.
			addParent
					.setEnabled(((outputType.equals("XML") || outputType
							.equals("GOXMLDB")) || outputType.equals("EDI X12")
									|| outputType.equals("EDI HIPAA") || 
									outputType.equals("EDIFACT")) && type == Data.PARENT
							|| (!outputType.equals("CSV") && node.isRoot()));
			// For CSV, elements can be added only at the root.
			addElement
					.setEnabled(((outputType.equals("XML") || outputType
							.equals("GOXMLDB")) || outputType.equals("EDI X12")
									|| outputType.equals("EDI HIPAA") || 
											outputType.equals("EDIFACT")) && type == Data.PARENT
							|| (!outputType.equals("CSV") && type == Data.PARENT && !node
									.isRoot()) || (outputType.equals("CSV") && node
							.isRoot()));
			// Attributes depend only on the output type, not on the selected node.
			addAttribute.setEnabled(outputType.equals("XML")
					|| outputType.equals("GOXMLDB"));
			addComment.setEnabled(type == Data.PARENT
					&& (outputType.equals("XML") || outputType
							.equals("GOXMLDB")));
			addContent.setEnabled(type == Data.PARENT
					&& (outputType.equals("XML") || outputType
							.equals("GOXMLDB")));
			// Embedded requests need a type 0 target, whatever the output type.
			addEmbedded.setEnabled(type == Data.PARENT);
			
			setToRoot.setEnabled((outputType.equals("XML") || outputType
					.equals("GOXMLDB")) && !node.isRoot() && type == Data.PARENT);
			// If it is globally fixed then set to root is not allowed
			if (mr.getFixed() != 0)
				setToRoot.setEnabled(false);

			copy.setEnabled(!node.isRoot());
			// If it is globally fixed then copy is not allowed
			if (mr.getFixed() == 1)
				copy.setEnabled(false);

			// Two tests decide Paste. The first rules out any target where the clip cannot go at
			// all. The second picks which output types accept it. An attribute-bearing clip passes
			// the first test only for XML or GOXMLDB. A clip deeper than two levels passes only
			// for XML, GOXMLDB or the EDI types.
			if (nodeClipped != null) {
				MapRule mrSub = (MapRule) nodeClipped.getUserObject();
				if (type != Data.ATTRIBUTE && type != Data.COMMENT && type != Data.CONTENT
						&& ((outputType.equals("XML") || outputType
								.equals("GOXMLDB")) || (!hasAttribute(nodeClipped))) 
						&& ((outputType.equals("XML") || outputType
								.equals("GOXMLDB"))
								|| outputType.equals("EDI X12")
								|| outputType.equals("EDI HIPAA")
								|| outputType.equals("EDIFACT")
								|| (!moreThanLevels(nodeClipped, 0, 2) && (type != Data.ELEMENT))))
					paste
							.setEnabled(((outputType.equals("XML") || outputType
									.equals("GOXMLDB")) && ((type == Data.ELEMENT && mrSub
									.getType() == Data.ATTRIBUTE) || type == Data.PARENT))
									|| outputType.equals("EDI X12")
									|| outputType.equals("EDI HIPAA")
									|| (outputType.equals("EDIFACT") && type == Data.PARENT)
									|| ((outputType.equals("JDBC")
											|| outputType.equals("SQL")
											|| outputType.equals("HTML") || outputType
											.equals("CDF")) && 
											(node.isRoot() && this.parentElements(nodeClipped) || (!node
											.isRoot() && mrSub.getType() == Data.ELEMENT)))
									|| (outputType.equals("CSV") && mrSub.getType() == Data.ELEMENT));
				else
					paste.setEnabled(false);
				// If it is globally fixed then paste is not allowed
				if (mr.getFixed() != 0)
					paste.setEnabled(false);

				// pSubtree and piSubtree are only reset while their menu is enabled. When the menu
				// is disabled, the old state does not matter because the items are unreachable.
				if (paste.isEnabled()) {
					// A clip without children has no sub-tree to paste, so only Node makes sense.
					if (nodeClipped.getChildCount() == 0)
						pSubtree.setEnabled(false);
					else 
						pSubtree.setEnabled((type != Data.ELEMENT)&& //no choice target paste
										(!(outputType.equals("JDBC")
										|| outputType.equals("SQL")
										|| outputType.equals("HTML") || outputType
										.equals("CDF")) || node.isRoot())    && //no sql paste
										!outputType.equals("CSV")); //no csv paste  
										
					// A clip whose rule is fixed at 2 may still be pasted as a sub-tree, but not
					// as a single node.
					if (((MapRule) (nodeClipped.getUserObject())).getFixed()== 2)
							pNode.setEnabled(false);
				}
				// The clip's output name is shown in the menu text, so the user sees what will be
				// pasted.
				paste.setText("Paste <" + mrSub.getOutput() + "> ...");
			} else {
				paste.setText("Paste ...");
				paste.setEnabled(false);
			}

			// Allowable ways to paste a node or subtree from Source Tree
			DefaultMutableTreeNode srcNodeClipped = SourcePopupMenu
					.getNodeClipped();
			// These rules mirror the Paste rules above, but they are applied to the node clipped
			// in the source tree. Keep both blocks in step when the rules change.
			if (srcNodeClipped != null) {
				MapRule mrSub = (MapRule) (srcNodeClipped.getUserObject());
				if (type != Data.ATTRIBUTE && type != Data.COMMENT && type != Data.CONTENT
						&& ((outputType.equals("XML") || outputType
								.equals("GOXMLDB")) || (!hasAttribute(srcNodeClipped))) 
						&& ((outputType.equals("XML") || outputType
								.equals("GOXMLDB"))
								|| outputType.equals("EDI X12") 
								|| outputType.equals("EDI HIPAA") 
								|| outputType.equals("EDIFACT") 
								|| (!moreThanLevels(srcNodeClipped, 0, 2) && (type != Data.ELEMENT))))
					pasteInput
							.setEnabled(((outputType.equals("XML") || outputType
									.equals("GOXMLDB"))
									&& ((type == Data.ELEMENT && mrSub.getType() == Data.ATTRIBUTE) || 
											type == Data.PARENT))
									|| outputType.equals("EDI X12")
									|| outputType.equals("EDI HIPAA")
									|| (outputType.equals("EDIFACT") && type == Data.PARENT)
									|| ((outputType.equals("JDBC")
											|| outputType.equals("SQL")
											|| outputType.equals("HTML") || outputType
											.equals("CDF")) && ((node
											.isRoot() && this
											.parentElements(srcNodeClipped)) || (!node
											.isRoot() && mrSub.getType() == Data.ELEMENT)))
									|| (outputType.equals("CSV") && mrSub.getType() == Data.ELEMENT));
				else
					pasteInput.setEnabled(false);
				// If it is globally fixed then paste is not allowed
				if (mr.getFixed() != 0)
					pasteInput.setEnabled(false);
				if (pasteInput.isEnabled()) {
					if (srcNodeClipped.getChildCount() == 0)
						piSubtree.setEnabled(false);
					else
						                          //choice node        //no sql paste when target is table node  //no csv paste
						piSubtree.setEnabled((type != Data.ELEMENT) && (!(outputType.equals("JDBC") || outputType.equals("SQL") || 
								outputType.equals("HTML") || outputType.equals("CDF")) || node.isRoot()) && !outputType.equals("CSV"));	
				}
				pasteInput.setText("Paste Input <" + mrSub.getOutput() + "> ...");
			} else {
				pasteInput.setText("Paste Input ...");
				pasteInput.setEnabled(false);
			}
			// Cut follows the same rule as Delete, because it removes the node too.
			cut.setEnabled(tree.canDelete(node));
		}

		expand.setEnabled(GUIUtils.canExpandAll(tree, tree.getSelectionPath()));
		collapse.setEnabled(GUIUtils.canCollapseAll(tree, tree
				.getSelectionPath()));
		if (another == null) {
			delete.setEnabled(tree.canDelete(node));
			// Rename and Properties are checked by row, not by node.
			rename.setEnabled(tree.rowEditable(tree.getRowForPath(selPath)));
		}
		if (wizard == null)
			properties.setEnabled(tree.propertiesExist(tree.getRowForPath(selPath)));
				
		super.show(invoker, x, y);
	}

	/**
	 * Does a sub-tree have attribute node?
	 */
	private boolean hasAttribute(DefaultMutableTreeNode node) {
		MapRule mr = (MapRule) (node.getUserObject());
		if (mr.getType() == Data.ATTRIBUTE)
			return true;
		int count = node.getChildCount();
		for (int n = 0; n < count; n++)
			if (hasAttribute((DefaultMutableTreeNode) (node.getChildAt(n))))
				return true;
		return false;
	}

	/**
	 * Does a sub-tree have levels more than the levels specified?
	 * 
	 * @param n
	 *            current level of recursion
	 */
	private boolean moreThanLevels(DefaultMutableTreeNode node, int n,
			int levels) {
		if (n < levels) {
			int count = node.getChildCount();
			for (int k = 0; k < count; k++)
				if (moreThanLevels((DefaultMutableTreeNode) (node
						.getChildAt(k)), n + 1, levels))
					return true;
			return false;
		} else
			return true;
	}

	/**
	 * Does a sub-tree have all parent element children?
	 * 
	 * 
	 */
	private boolean parentElements(DefaultMutableTreeNode node) {
		MapRule mr = (MapRule) (node.getUserObject());
		if (mr.getType() == Data.PARENT) {
			int count = node.getChildCount();
			for (int n = 0; n < count; n++) {
				DefaultMutableTreeNode nodeChild = (DefaultMutableTreeNode) node
						.getChildAt(n);
				MapRule mrChild = (MapRule) (nodeChild.getUserObject());
				if (mrChild.getType() != Data.ELEMENT || nodeChild.getChildCount() > 0)
					return false;
			}
			return true;
		} else
			return false;
	}

	/**
	 * Add a choice to parent selected choice or add a MAP_ATTRIBUTE/COMMENT to
	 * current selected choice
	 * 
	 * <p>
	 * Note that the properties of the choice is not specified and the
	 * properties expander should be called
	 */
	private void add(int type) {
		// auto-add name to comment and content
		String output = "";
		// Comments and contents are named automatically here, so they skip the name editor below.
		if (type == Data.COMMENT || type == Data.CONTENT)
			output = getCommentContentName(tree, type);
		// create a choice node and add it in JTree
		TreePath childPath = add(new DefaultMutableTreeNode(new MapRule(
				output, new Input("", Input.FROM_CONSTANT), type)));
		// start to edit the choice name
		//comments and contents are not renamed here
		if (type != Data.COMMENT && type != Data.CONTENT)
			tree.startEditingAtPath(childPath);
		// The selection is reset after the insertion.
		tree
				.resetSelection();
	}

	/**
	 * Auto-add name for comment and content: COMMENT or CONTENT followed by
	 * the smallest positive index not yet used in the tree, e.g. COMMENT1,
	 * COMMENT2, ...
	 */
	public static String getCommentContentName(TargetTree tree, int type) {
		// First determine existing comment/content indices
		Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot())
				.breadthFirstEnumeration();
		String output = type == Data.COMMENT ? "COMMENT" : "CONTENT";
		int l = output.length();
		// A new comment/content name shall not duplicate existing one
		HashSet set = new HashSet();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) (e
					.nextElement());
			String output1 = ((MapRule) (n.getUserObject())).getOutput();
			if (output1.startsWith(output))
				try {
					// Also remember to store index number
					set.add(new Integer(output1.substring(l)));
				} catch (Exception ex) { // suffix is not a number
				}
		}
		// Find the smallest unique index
		int i = 1;
		// Counting starts at 1, so zero and negative suffixes never block a name.
		while (set.contains(new Integer(i)))
			i++;
		return output + i;
	}

	/**
	 * Add a node/tree to the selected node
	 * 
	 * @param child
	 *            the node/tree cloned
	 * @return the tree path to it
	 */
	private TreePath add(DefaultMutableTreeNode child) {
		// New nodes always go under the current selection.
		TreePath path = tree.getSelectionPath();
		return tree.appendNode(path, child);
	}

	
	/**
	 * Appends a new embedded request node to the selected node
	 */
	private void addEmbedded() {
		TreePath path = tree.getSelectionPath();				//retrieve the path 
		// Unlike add(int), no name editor is opened for an embedded request.
		tree.appendNode(path, new EmbeddedRequest());		//append an embedded request to the selected node
		tree.resetSelection();
	}
	
	

	
}
