/*
 * A modal dialog that edits the mapping rule held by the selected target-tree node: its type
 * (parent, element, attribute, comment, content), its output name, and the options that go with
 * that type. The constructor reads the selection and the configured output data type once, then
 * builds only the widgets that this data type uses. show() loads the rule into those widgets and
 * decides which type buttons may be used. okWasPressed() writes the widgets back, removes child
 * nodes when a type change requires it, and refreshes the table afterwards. The options area swaps
 * between a parent panel and a filter panel as the type buttons are clicked.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.AbstractTreeTableModel;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;
import com.pelrivan.goxmltransform.editor.gui.components.RightAlignedComboBox;
import com.pelrivan.goxmltransform.editor.gui.components.TreeTableModelAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class PropertiesDialog extends CuteDialog {

	private TargetTree tree = null;

	/**
	 * The pressed button sits in the header of the expanded options panel and the released button
	 * stands alone when options are collapsed; clicking either one swaps the two views.
	 */
	private JToggleButton btnOptionsPressed = null, btnOptionsReleased = null;
	private JRadioButton rdParent = null,
	                     rdElement = null,
	                     rdAttribute = null,
	                     rdComment = null,
	                     rdContent = null;

	private JTextField tfOutput = null;
	private JCheckBox ckbVisible = null, ckbLoop = null;
	private JComboBox cbLoop = null;
	private JTextField tfRecordType = null;
	private JComboBox cbAccess = null;

	private KeyTable uniqueTable = null;
	private JRadioButton rdSortNone = null, rdSortAsc = null, rdSortDes = null;
	private KeyTable sortTable = null;

	private JCheckBox ckBlock = null;
	private JTextField tfCondition = null;
	private JCheckBox ckHideSubtree = null;

	private JTextField tfFilter = null;

	private JComboBox cbContext = null;

	/**
	 * Static, so the expanded or collapsed state carries over to the next dialog instance; show()
	 * reopens the options when it is true.
	 */
	private static boolean optionsShown = false;

	/**
	 * pOptions always holds the pressed button in NORTH plus either pOptionsParent or pOptionsEA
	 * in CENTER, chosen by the type listener.
	 */
	private JPanel pOptions = null, pOptionsParent = null, pOptionsEA = null;

	/**
	 * Compared against fixed strings such as "XML", "CDF" and "JDBC". Widgets that belong to other
	 * data types are never created and stay null, so show() and okWasPressed() repeat the same
	 * checks before touching them.
	 */
	private String outputType = null;

	/**
	 * Captured once in the constructor; show() and okWasPressed() both work on this node and rule,
	 * not on whatever is selected later.
	 */
	private TreePath selPath = null;
	private boolean isRoot = false;
	private DefaultMutableTreeNode node = null;
	private MapRule mr = null;

	/**
	 * Filled by show() when the rule already is a comment or content, so switching back to that
	 * type restores the existing text instead of a newly generated name.
	 */
	private String curComment = null,
	               curContent = null;

	/**
	 * Collects the nodes removed from the tree during the latest OK; it is replaced by a new list
	 * on every call to okWasPressed().
	 */
	ArrayList deletedChildren = null;

	/**
	 * The tree must have a selected node whose user object is a MapRule, because the constructor
	 * reads it right away.
	 */
	public PropertiesDialog(TargetTree targetTree) {
		super(GUIUtils.getFrame(), "Properties", true);
		this.tree = targetTree;

		final JPanel pCenter0 = new JPanel(new BorderLayout());
		pCenter0.setBorder(new EmptyBorder(3, 3, 3, 3));

		getContentPane().add(pCenter0, BorderLayout.CENTER);

		pOptions = new JPanel(new BorderLayout());
		pOptions.setBorder(new EtchedBorder());

		JPanel pOptionsPressed = new JPanel(new FlowLayout(FlowLayout.RIGHT)),
		       pOptionsReleased = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		btnOptionsPressed = new JToggleButton("<< Options");
		btnOptionsReleased = new JToggleButton("Options >>");

		btnOptionsPressed.setMargin(new Insets(2, 4, 2, 4));
		btnOptionsPressed.setMnemonic(KeyEvent.VK_O);
		// Collapses the options: the standalone released button replaces pOptions, and the flag is
		// cleared so the next dialog also opens collapsed.
		btnOptionsPressed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pCenter0.remove(pOptions);
				btnOptionsReleased.setSelected(false);
				pCenter0.add(pOptionsReleased, BorderLayout.CENTER);

				optionsShown = false;
				btnOptionsReleased.requestFocus();

				// The content changed size, so the dialog is laid out again and packed to fit.
				invalidate();
				repaint();
				pack();
			}
		});

		pOptionsPressed.add(btnOptionsPressed);
		pOptions.add(pOptionsPressed, BorderLayout.NORTH);

		// Options for non-parent types hold only the filter field, which okWasPressed() stores
		// with setFilter.
		pOptionsEA = new JPanel();
		pOptionsEA.setLayout(new BoxLayout(pOptionsEA, BoxLayout.Y_AXIS));
		pOptionsEA.setBorder(new EmptyBorder(2, 2, 2, 2));
		pOptionsEA.add(new JSeparator());

		JPanel pFilter = new JPanel(new BorderLayout());
		pFilter.setBorder(new EmptyBorder(2, 2, 2, 2));
		JLabel lFilter = new JLabel("Filter: ");
		pFilter.add(lFilter, BorderLayout.WEST);
		tfFilter = new CuteTextField(20);
		lFilter.setDisplayedMnemonic(KeyEvent.VK_F);
		lFilter.setLabelFor(tfFilter);
		pFilter.add(tfFilter, BorderLayout.CENTER);
		pOptionsEA.add(pFilter);

		pOptionsParent = new JPanel();
		pOptionsParent.setLayout(new BoxLayout(pOptionsParent, BoxLayout.Y_AXIS));
		pOptionsParent.setBorder(new EmptyBorder(2, 2, 2, 2));
		pOptionsParent.add(new JSeparator());

		outputType = TargetConfigurationDialog.getDataType();

		selPath = tree.getSelectionPath();
		// isRoot is true when the selected path has a single component, i.e. the root rule is
		// being edited.
		isRoot = (selPath == null || selPath.getPathCount() == 1);
		node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
		mr = (MapRule)node.getUserObject();

		// These five markup-style data types get the Visible and Loop options; the same list is
		// repeated in show() and okWasPressed() and must be kept in step.
		if (outputType.equals("XML")
		 || outputType.equals("GOXMLDB")
		 || outputType.equals("EDI X12")
		 || outputType.equals("EDI HIPAA")
		 || outputType.equals("EDIFACT")) {
			JPanel pVL = new JPanel();
			pVL.setLayout(new BoxLayout(pVL, BoxLayout.Y_AXIS));

			// The root gets no Visible checkbox, so ckbVisible stays null for it and every later
			// use is guarded by isRoot.
			if (!isRoot) {
				ckbVisible = new JCheckBox("Visible", true);
				ckbVisible.setMnemonic(KeyEvent.VK_V);
				ckbVisible.setAlignmentX(Component.LEFT_ALIGNMENT);
				pVL.add(ckbVisible);
			}

			pVL.add(Box.createVerticalStrut(5));

			JPanel pLoop = new JPanel();
			pLoop.setLayout(new BoxLayout(pLoop, BoxLayout.X_AXIS));
			ckbLoop = new JCheckBox("Loop");
			ckbLoop.setMnemonic(KeyEvent.VK_L);
			// The loop choice only applies while Loop is ticked, so the combo follows the
			// checkbox.
			ckbLoop.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cbLoop.setEnabled(ckbLoop.isSelected());
				}
			});
			pLoop.add(ckbLoop);
			pLoop.add(Box.createHorizontalStrut(5));
			cbLoop = new JComboBox(AtParent.LOOP);
			// Starts disabled to match the unticked checkbox; show() uses doClick so that the
			// listener brings both into step.
			cbLoop.setEnabled(false);
			pLoop.add(cbLoop);
			pLoop.setAlignmentX(Component.LEFT_ALIGNMENT);
			pLoop.setMaximumSize(pLoop.getPreferredSize());
			pVL.add(pLoop);

			pVL.setAlignmentX(Component.LEFT_ALIGNMENT);
			pOptionsParent.add(pVL);
			pOptionsParent.add(Box.createVerticalStrut(5));
		}

		JPanel pBlock = new JPanel();
		pBlock.setLayout(new BoxLayout(pBlock, BoxLayout.Y_AXIS));
		pBlock.setBorder(new TitledBorder(new EtchedBorder(), "Block"));
		pBlock.setAlignmentX(Component.LEFT_ALIGNMENT);

		JPanel pCkBlock = new JPanel();
		pCkBlock.setLayout(new BoxLayout(pCkBlock, BoxLayout.X_AXIS));
		pCkBlock.setAlignmentX(Component.LEFT_ALIGNMENT);
		ckBlock = new JCheckBox("Filter Subtree", true);
		ckBlock.setMnemonic(KeyEvent.VK_R);
		pCkBlock.add(ckBlock);
		pBlock.add(pCkBlock);

		JPanel pCH = new JPanel();
		pCH.setLayout(new BoxLayout(pCH, BoxLayout.X_AXIS));
		pCH.setAlignmentX(Component.LEFT_ALIGNMENT);
		pCH.setBorder(new EmptyBorder(0, 16, 0, 0));
		final JLabel lCondition = new JLabel("Condition: ");
		pCH.add(lCondition);
		tfCondition = new CuteTextField(24);
		tfCondition.setMaximumSize(tfCondition.getPreferredSize());
		lCondition.setDisplayedMnemonic(KeyEvent.VK_I);
		lCondition.setLabelFor(tfCondition);
		pCH.add(tfCondition);
		pCH.add(Box.createHorizontalStrut(12));
		ckHideSubtree = new JCheckBox("Hide Subtree");
		ckHideSubtree.setMnemonic(KeyEvent.VK_H);
		pCH.add(ckHideSubtree);

		pBlock.add(pCH);
		pOptionsParent.add(pBlock);
		pOptionsParent.add(Box.createVerticalStrut(5));

		// Condition and Hide Subtree only mean something while Filter Subtree is ticked, so the
		// label, field and checkbox are enabled together with it.
		ckBlock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean block = ckBlock.isSelected();
				lCondition.setEnabled(block);
				tfCondition.setEnabled(block);
				ckHideSubtree.setEnabled(block);
			}
		});

		// CDF output gets a record type field and JDBC or SQL output gets an access combo; every
		// other data type gets neither and leaves both fields null.
		if (outputType.equals("CDF")) {
			JPanel pRecordType = new JPanel(new BorderLayout());
			pRecordType.setBorder(new EmptyBorder(2, 2, 2, 2));
			JLabel lRecordType = new JLabel("Record Type: ");
			pRecordType.add(lRecordType, BorderLayout.WEST);
			tfRecordType = new CuteTextField(10);
			lRecordType.setDisplayedMnemonic(KeyEvent.VK_T);
			lRecordType.setLabelFor(tfRecordType);
			pRecordType.add(tfRecordType, BorderLayout.CENTER);
			pRecordType.setAlignmentX(Component.LEFT_ALIGNMENT);
			pOptionsParent.add(pRecordType);
			pOptionsParent.add(Box.createVerticalStrut(5));
		}
		else if (outputType.equals("JDBC")
		      || outputType.equals("SQL")) {
			JPanel pAccess = new JPanel();
			pAccess.setLayout(new BoxLayout(pAccess, BoxLayout.X_AXIS));
			pAccess.setBorder(new EmptyBorder(2, 2, 2, 2));
			JLabel lAccess = new JLabel("Access: ");
			pAccess.add(lAccess);
			// The access choices differ between JDBC and SQL, so the list is picked here from the
			// matching AtParent constant.
			if (outputType.equals("JDBC"))
				cbAccess = new JComboBox(AtParent.ACCESS_JDBC);
			else
				cbAccess = new JComboBox(AtParent.ACCESS_SQL);
			cbAccess.setMaximumSize(cbAccess.getPreferredSize());
			lAccess.setDisplayedMnemonic(KeyEvent.VK_C);
			lAccess.setLabelFor(cbAccess);
			pAccess.add(cbAccess);
			pAccess.setAlignmentX(Component.LEFT_ALIGNMENT);
			pOptionsParent.add(pAccess);
			pOptionsParent.add(Box.createVerticalStrut(5));
		}

		JPanel pContext = new JPanel();
		pContext.setLayout(new BoxLayout(pContext, BoxLayout.X_AXIS));
		pContext.setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel lContext = new JLabel("Context: ");
		pContext.add(lContext);
		SourceTree sTree = tree.getPane().getMappingPane().getSourcePane().getTree();
		// Context choices are the element names of the source tree. With none, an empty, disabled
		// combo is used, and okWasPressed() then stores an empty context.
		String[] elements = sTree.getElements();
		if (elements.length == 0) {
			cbContext = new RightAlignedComboBox();
			cbContext.setEnabled(false);
		}
		else
			cbContext = new RightAlignedComboBox(elements);
		lContext.setDisplayedMnemonic(KeyEvent.VK_X);
		lContext.setLabelFor(cbContext);
		pContext.add(cbContext);

		pOptionsParent.add(pContext);
		pOptionsParent.add(Box.createVerticalStrut(5));

		// One row with as many columns as components, so the unique-key table and the sort panel
		// share the width equally.
		JPanel pKeys = new JPanel(new GridLayout(1, 0, 6, 0));

		uniqueTable = new KeyTable();

		JScrollPane spUnique = new JScrollPane(uniqueTable);
		spUnique.setBorder(new TitledBorder(new EtchedBorder(), "Unique Keys"));
		spUnique.setPreferredSize(new Dimension(120, 120));
		spUnique.setAlignmentX(Component.LEFT_ALIGNMENT);
		pKeys.add(spUnique);

		JPanel pSort = new JPanel(new BorderLayout());

		JPanel pSortType = new JPanel();
		pSortType.setLayout(new BoxLayout(pSortType, BoxLayout.X_AXIS));
		JLabel lSortType = new JLabel("Sort Type: ");
		pSortType.add(lSortType);
		ButtonGroup bg1 = new ButtonGroup();
		rdSortNone = new JRadioButton("None", true);
		rdSortNone.setMnemonic(KeyEvent.VK_N);
		bg1.add(rdSortNone);
		pSortType.add(rdSortNone);
		rdSortAsc = new JRadioButton("Asc");
		rdSortAsc.setMnemonic(KeyEvent.VK_S);
		bg1.add(rdSortAsc);
		pSortType.add(rdSortAsc);
		rdSortDes = new JRadioButton("Des");
		rdSortDes.setMnemonic(KeyEvent.VK_D);
		bg1.add(rdSortDes);
		pSortType.add(rdSortDes);
		pSortType.setAlignmentX(Component.LEFT_ALIGNMENT);
		pSort.add(pSortType, BorderLayout.NORTH);

		sortTable = new KeyTable();
		JScrollPane spSort = new JScrollPane(sortTable);
		spSort.setBorder(new TitledBorder(new EtchedBorder(), "Sort by"));
		spSort.setPreferredSize(new Dimension(120, 120));
		spSort.setAlignmentX(Component.LEFT_ALIGNMENT);

		pSort.add(spSort, BorderLayout.CENTER);

		pKeys.add(pSort);

		pKeys.setAlignmentX(Component.LEFT_ALIGNMENT);
		pOptionsParent.add(pKeys);

		// Keep cbContext no wider than pKeys.
		Dimension size = pKeys.getPreferredSize(),
		          size2 = cbContext.getPreferredSize();
		// Example: if pKeys prefers 250 pixels and the combo prefers 400, the combo is given 250
		// and keeps its own height.
		if (size.width < size2.width)
			cbContext.setPreferredSize(new Dimension(size.width, size2.height));

		// Make cbContext never larger than pKeys.
		cbContext.setMaximumSize(cbContext.getPreferredSize());

		JPanel pNorth = new JPanel(new BorderLayout());

		JPanel pType = new JPanel();
		pType.setLayout(new BoxLayout(pType, BoxLayout.X_AXIS));
		pType.setBorder(new TitledBorder(new EtchedBorder(), "Type"));
		ButtonGroup bg = new ButtonGroup();
		rdParent = new JRadioButton("Parent", true);
		rdParent.setMnemonic(KeyEvent.VK_P);
		bg.add(rdParent);
		pType.add(rdParent);
		rdElement = new JRadioButton("Element");
		rdElement.setMnemonic(KeyEvent.VK_E);
		bg.add(rdElement);
		pType.add(rdElement);
		rdAttribute = new JRadioButton("Attribute");
		rdAttribute.setMnemonic(KeyEvent.VK_A);
		bg.add(rdAttribute);
		pType.add(rdAttribute);
		rdComment = new JRadioButton("Comment");
		rdComment.setMnemonic(KeyEvent.VK_C);
		bg.add(rdComment);
		pType.add(rdComment);
		rdContent = new JRadioButton("Content");
		rdContent.setMnemonic(KeyEvent.VK_T);
		bg.add(rdContent);
		pType.add(rdContent);

		// Shared by all five type buttons. Comment and content outputs are read-only here, because
		// their text comes from getCommentContentName or from the rule. Non-parent types show the
		// filter panel and the parent type shows the parent panel.
		ActionListener action = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tfOutput.setEditable(!(e.getSource().equals(rdComment)
				                    || e.getSource().equals(rdContent)));

				if (!e.getSource().equals(rdParent)) {
					// Hide pOptionsParent.
					pOptions.remove(pOptionsParent);

					// Show pOptionsEA.
					pOptions.add(pOptionsEA, BorderLayout.CENTER);

					// The previous text is used only if the rule already had this type; otherwise
					// a name is generated from the tree for that kind of node.
					if (e.getSource().equals(rdComment))
						tfOutput.setText(curComment != null ? curComment : TargetPopupMenu.getCommentContentName(tree, Data.COMMENT));
					else if (e.getSource().equals(rdContent))
						tfOutput.setText(curContent != null ? curContent : TargetPopupMenu.getCommentContentName(tree, Data.CONTENT));
				}
				else {
					// Show pOptionsParent.
					pOptions.remove(pOptionsEA);
					pOptions.add(pOptionsParent, BorderLayout.CENTER);
				}

				// While the options are collapsed the panels are not in the dialog, so no relayout
				// is needed.
				if (optionsShown) {
					invalidate();
					repaint();
					pack();
				}
			}
		};
		rdParent.addActionListener(action);
		rdElement.addActionListener(action);
		rdAttribute.addActionListener(action);
		rdComment.addActionListener(action);
		rdContent.addActionListener(action);

		pNorth.add(pType, BorderLayout.NORTH);

		JPanel pOutput = new JPanel(new BorderLayout());
		pOutput.setBorder(new EmptyBorder(2, 2, 2, 2));
		JLabel lOutput = new JLabel("Output: ");
		pOutput.add(lOutput, BorderLayout.WEST);
		tfOutput = new CuteTextField(20);
		lOutput.setDisplayedMnemonic(KeyEvent.VK_U);
		lOutput.setLabelFor(tfOutput);
		pOutput.add(tfOutput, BorderLayout.CENTER);

		pNorth.add(pOutput, BorderLayout.SOUTH);

		pCenter0.add(pNorth, BorderLayout.NORTH);

		pOptionsReleased.setBorder(new EtchedBorder());
		btnOptionsReleased.setMargin(new Insets(2, 4, 2, 4));
		btnOptionsReleased.setMnemonic(KeyEvent.VK_O);
		btnOptionsReleased.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pCenter0.remove(pOptionsReleased);
				btnOptionsPressed.setSelected(true);
				pCenter0.add(pOptions, BorderLayout.CENTER);

				optionsShown = true;
				btnOptionsPressed.requestFocus();

				invalidate();
				repaint();
				pack();
			}
		});

		pOptionsReleased.add(btnOptionsReleased);

		// The dialog opens collapsed; show() expands it afterwards if optionsShown is set.
		pCenter0.add(pOptionsReleased, BorderLayout.CENTER);

		// Both panes come from CuteDialog and are added after the main content has been built.
		addOKCancelPane();
		addTitlePane();
	}

	/**
	 * Loads the rule into the widgets, sets which type buttons are enabled, then shows the modal
	 * dialog, which blocks until it is closed.
	 */
	public void show() {
		// get current information
		int type = mr.getType();
		// doClick rather than setSelected, so that the type listener runs and puts the matching
		// options panel in place before the options are reopened.
		switch (type) {
		case Data.PARENT:
			rdParent.doClick();
			break;
		case Data.ELEMENT:
			rdElement.doClick();
			break;
		case Data.ATTRIBUTE:
			rdAttribute.doClick();
			break;
		case Data.COMMENT:
			rdComment.doClick();
			curComment = mr.getOutput();
			break;
		case Data.CONTENT:
			rdContent.doClick();
			curContent = mr.getOutput();
			break;
		}

		// reopen pOptions if it was shown last time
		if (optionsShown)
			btnOptionsReleased.doClick();

		// reflect changes in UI
		AtParent atParent = mr.getAtParent();
		// A rule without an AtParent is shown with the defaults of a new one, so the getters below
		// always have an object to read.
		if (atParent == null)
			atParent = new AtParent();

		if (type == Data.PARENT) {
			if (outputType.equals("XML")
			 || outputType.equals("GOXMLDB")
			 || outputType.equals("EDI X12")
			 || outputType.equals("EDI HIPAA")
			 || outputType.equals("EDIFACT")) {
				if (!isRoot)
					ckbVisible.setSelected(atParent.isVisible());

				// The checkbox is set to the opposite state and doClick toggles it back, which
				// also fires the listener that enables cbLoop. Example: loop "x" is set, so the
				// box is unticked, then clicked to ticked, and the combo is enabled and shows "x".
				ckbLoop.setSelected(atParent.getLoop() == null);
				ckbLoop.doClick();
				if (atParent.getLoop() != null)
					cbLoop.setSelectedItem(atParent.getLoop());
			}

			// Same trick as for Loop: set the inverse, then click, so that the condition widgets
			// are enabled or disabled to match the stored block flag.
			ckBlock.setSelected(!atParent.getBlock());
			ckBlock.doClick();
			tfCondition.setText(atParent.getCondition());
			ckHideSubtree.setSelected(atParent.getHideSubtree());

			if (outputType.equals("CDF"))
				tfRecordType.setText(atParent.getRecordType());
			else if (outputType.equals("JDBC")
			      || outputType.equals("SQL"))
				cbAccess.setSelectedItem(atParent.getAccess());

			cbContext.setSelectedItem(atParent.getContext());

			// A sort type other than these three constants leaves the default None button
			// selected.
			int sortType = atParent.getSortType();
			switch (sortType) {
			case AtParent.NONE:
				rdSortNone.setSelected(true);
				break;
			case AtParent.ASCEND:
				rdSortAsc.setSelected(true);
				break;
			case AtParent.DESCEND:
				rdSortDes.setSelected(true);
				break;
			}

			// Candidate keys are the outputs of the non-parent children. An attribute is written
			// as parentOutput@name. Example: node "order" with attribute child "id" and element
			// child "date" gives ["order@id", "date"].
			List listKeys = new ArrayList();
			int count = node.getChildCount();
			for (int n=0; n<count; n++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(n);
				MapRule mrChild = (MapRule)child.getUserObject();
				if (mrChild.getType() != Data.PARENT) {
					String keyName = mrChild.getOutput();
					if (mrChild.getType() == Data.ATTRIBUTE) {
						DefaultMutableTreeNode parent = (DefaultMutableTreeNode)child.getParent();
						String parentName = ((MapRule)parent.getUserObject()).getOutput();
						keyName = parentName + "@" + keyName;
					}
					listKeys.add(keyName);
				}
			}

			// Both tables get the same candidate list, each paired with the keys the rule already
			// stores for it.
			uniqueTable.setKeys(listKeys, atParent == null ? null : atParent.getUnique());
			sortTable.setKeys(listKeys, atParent == null ? null : atParent.getSort());
		}
		else {
			// For non-parent types only the filter is loaded. The click flips Filter Subtree from
			// its ticked default and disables its dependent widgets.
			tfFilter.setText(mr.getFilter());
			ckBlock.doClick();
		}

		// set states of radio buttons
		if (outputType.equals("XML")
		 || outputType.equals("GOXMLDB")
		 || outputType.equals("EDI X12")
		 || outputType.equals("EDI HIPAA")
		 || outputType.equals("EDIFACT")) {
			// For a non-root node every type except Attribute is blocked when the node is an
			// attribute under a non-parent. Attribute itself is blocked for the EDI outputs, and
			// the root of a markup output may only be a parent.
			if (!node.isRoot()) {
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();
				MapRule mrParent = (MapRule)parentNode.getUserObject();

				boolean enabled = !(type == Data.ATTRIBUTE && mrParent.getType() != Data.PARENT);
				rdParent.setEnabled(enabled);
				rdElement.setEnabled(enabled);
				rdComment.setEnabled(enabled);
				rdContent.setEnabled(enabled);
				rdAttribute.setEnabled(!(outputType.equals("EDI X12") ||
				                         outputType.equals("EDI HIPAA") ||
				                         outputType.equals("EDIFACT")));
			}
			else {
				rdParent.setEnabled(true);
				rdElement.setEnabled(false);
				rdComment.setEnabled(false);
				rdContent.setEnabled(false);
				rdAttribute.setEnabled(false);
			}
		}
		else {
			// Other data types can keep only their current type: the Parent or Element button
			// matching the rule stays enabled and Attribute is never offered.
			rdParent.setEnabled(type == Data.PARENT);
			rdElement.setEnabled(type == Data.ELEMENT);
			rdAttribute.setEnabled(false);
		}

		// Comment and content nodes exist only for XML and GOXMLDB output, whatever the checks
		// above decided.
		if (!outputType.equals("XML")
		 && !outputType.equals("GOXMLDB")) {
			rdComment.setEnabled(false);
			rdContent.setEnabled(false);
		}

		// An attribute node cannot be turned into any other type; only the Attribute button keeps
		// the state set above.
		if (type == Data.ATTRIBUTE) {
			rdParent.setEnabled(false);
			rdElement.setEnabled(false);
			rdContent.setEnabled(false);
			rdComment.setEnabled(false);
		}

		// set output
		tfOutput.setText(mr.getOutput());
		if (isRoot)
			tfOutput.setEditable(TargetTree.rootEditable(outputType));

		// show the dialog
		super.show();
	}

	/**
	 * Returns false, which keeps the dialog open, when the user declines removing child nodes;
	 * otherwise it applies the changes and returns CuteDialog's result.
	 */
	protected boolean okWasPressed() {
		// The article and noun are used only in the confirmation message below.
		String newType = "a parent";
		int type = Data.PARENT;
		if (rdElement.isSelected()) {
			type = Data.ELEMENT;
			newType = "an element";
		}
		else if (rdAttribute.isSelected()) {
			type = Data.ATTRIBUTE;
			newType = "an attribute";
		}
		else if (rdComment.isSelected()) {
			type = Data.COMMENT;
			newType = "a comment";
		}
		else if (rdContent.isSelected()) {
			type = Data.CONTENT;
			newType = "a content";
		}

		deletedChildren = new ArrayList();
		int oldType = mr.getType();
		switch (oldType) {
		case Data.PARENT:
			// Turning a parent with children into another type needs confirmation. Children are
			// removed from the last index down, so removing one does not shift the ones still to
			// be checked. Example: switching to an element with children [a attr, b element, c
			// attr] keeps c, removes b and keeps a.
			if (type != Data.PARENT) {
				int count = node.getChildCount();
				if (count > 0) {
					if (GUIUtils.showConfirmMessage(this, "This was a parent tag and now you're going to change it to " + newType + ".\nAre you sure you want to do this?")) {
						for (int n=count-1; n>=0; n--) {
							DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(n);
							MapRule mrc = (MapRule)child.getUserObject();
							// Attributes stay when a parent becomes an element.
							if (!(type == Data.ELEMENT && mrc.getType() == Data.ATTRIBUTE)) {
								((AbstractTreeTableModel)tree.getModel()).removeNodeFromParent(child);
								deletedChildren.add(child);
							}
						}
					}
					else
						return false;
				}
			}
			break;
		case Data.ELEMENT:
			// An element turned into a parent, or left as an element, keeps its children; turning
			// it into an attribute, comment or content removes every child after confirmation.
			if (type != Data.ATTRIBUTE && type != Data.COMMENT && type != Data.CONTENT)
				break;
			int count = node.getChildCount();
			if (count > 0) {
				if (GUIUtils.showConfirmMessage(this, "This was an element tag and now you're going to change it to " + newType + ".\nAre you sure you want to do this?")) {
					for (int n=count-1; n>=0; n--) {
						DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(n);
						((AbstractTreeTableModel)tree.getModel()).removeNodeFromParent(child);
						deletedChildren.add(child);
					}
				}
				else
					return false;
			}
			break;
		}

		// The type changes only after any confirmation, so a declined change returns before the
		// rule or the tree is touched.
		mr.setType(type);

		// Non-parent types store only the filter; the parent options already on the rule are left
		// as they are.
		if (type != Data.PARENT) {
			mr.setFilter(tfFilter.getText());
		}
		else {
			AtParent atParent = mr.getAtParent();
			if (atParent == null)
				atParent = new AtParent();

			if (outputType.equals("XML")
			 || outputType.equals("GOXMLDB")
			 || outputType.equals("EDI X12")
			 || outputType.equals("EDI HIPAA")
			 || outputType.equals("EDIFACT")) {
				if (!isRoot)
					atParent.setVisible(ckbVisible.isSelected());
				// Unticked Loop is stored as null, which show() reads back as "no loop".
				atParent.setLoop(!ckbLoop.isSelected() ? null : (String)cbLoop.getSelectedItem());
			}

			atParent.setBlock(ckBlock.isSelected());
			atParent.setCondition(tfCondition.getText());
			atParent.setHideSubtree(ckHideSubtree.isSelected());

			if (outputType.equals("CDF"))
				atParent.setRecordType(tfRecordType.getText());
			else if (outputType.equals("JDBC") || outputType.equals("SQL"))
				atParent.setAccess(cbAccess.getSelectedItem().toString());

			// A disabled context combo means the source tree had no elements, so an empty string
			// is stored.
			atParent.setContext(cbContext.isEnabled() ? cbContext.getSelectedItem().toString() : "");

			int sortType = AtParent.NONE;
			if (rdSortAsc.isSelected())
				sortType = AtParent.ASCEND;
			else if (rdSortDes.isSelected())
				sortType = AtParent.DESCEND;
			atParent.setSortType(sortType);

			atParent.setUnique(uniqueTable.getKeys());
			atParent.setSort(sortTable.getKeys());
		}

		// The old output is kept so that the model can be told what it changed from.
		String outputOld = mr.getOutput();
		String output = tfOutput.getText();
		mr.setOutput(output);

		// Only a rule that was an element notifies the model. The new output is passed if it is
		// still an element, and null if it became another type.
		if (oldType == Data.ELEMENT) {
			// Notify the listener.
			((TargetTreeModel)tree.getModel()).outputValueChanged(node,
			                                                      type == Data.ELEMENT ? output : null,
			                                                      outputOld);
		}

		// The row is taken now, and the table refresh and reselection run later on the event
		// thread. A row that no longer fits the refreshed table makes addRowSelectionInterval
		// throw, which is caught below.
		final int row = tree.getRowForPath(selPath);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					TargetTable table = tree.getPane().getTable();
					((TreeTableModelAdapter)table.getModel()).fireTableDataChanged();
					table.addRowSelectionInterval(row, row);
				}
				catch (IllegalArgumentException ex) {
					// Ignore a row that is no longer valid.
				}
			}
		});

		// All changes are already applied here; the final result is left to CuteDialog's own
		// handling.
		return super.okWasPressed();
	}
}
