/*
 * Builds the output-items view as a horizontal split: on the left a tree under a one-column
 * "Structure" header, on the right a table. The table reads the same tree model through an
 * adapter, so its rows follow the tree's rows. A pane either creates a fresh model or shares the
 * model of another pane passed in, and that choice also sets its minimum size. Outside a wizard it
 * adds configuration and load actions that run dialogs and restore the dialogs' static type and
 * file name when the user cancels or declines. The two vertical scroll bars are grouped, and the
 * mapping pane listens to the table's vertical bar and the tree's horizontal bar.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CutePopupMenu;
import com.pelrivan.goxmltransform.editor.gui.components.ScrollBarGroup;
import com.pelrivan.goxmltransform.editor.gui.components.TreeTableModelAdapter;
import com.pelrivan.goxmltransform.editor.gui.components.TwinScrollBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TargetPane extends JSplitPane implements GUIConsts
{
	/**
	 * Root name for a newly created model; it is unused when another pane supplies the model.
	 */
	private static final String DEFAULT_TARGET_ROOT = "Target_Root";

	private MappingPane mappingPane = null;

	TargetTree tree = null;
	private JTableHeader treeLabel = null;
	private JScrollPane treeLabelPane = null;
	private TargetTable table = null;
	
	boolean treeSelected = false;
	boolean tableSelected = false;
	
	private Action configAction = null;
	Action loadAction = null;
	
	private WizardDialog wizard = null;	
	/**
	 * When set, this pane shows that pane's model and uses the smaller 480x240 minimum size.
	 */
	private TargetPane another = null;
	
	public TargetPane(MappingPane mappingPane)
	{
		this(mappingPane, null);
	}
	
	public TargetPane(MappingPane mappingPane, WizardDialog wizard)
	{
		this(mappingPane, wizard, null);
	}
	
	public TargetPane(
		MappingPane mappingPane, WizardDialog wizard, TargetPane another)
	{
		super(HORIZONTAL_SPLIT);
		this.mappingPane = mappingPane;
		this.wizard = wizard;
		this.another = another;
		setBorder(GUIUtils.getCompoundBorder("Output Items"));
		
		TargetTreeModel ttm = null;
		if(another == null)
		{
			ttm = new TargetTreeModel(DEFAULT_TARGET_ROOT, wizard);
		}
		else
		{
			ttm = (TargetTreeModel)another.getTree().getModel();
		}
		
		// Both actions exist only outside a wizard, so getActionConfig and getActionLoad return
		// null inside one.
		if(wizard == null)
		{
			configAction = new AbstractAction("Configuration...", ICON_CONFIG)
			{
				public void actionPerformed(ActionEvent e)
				{
					boolean initItems;
					 
					// The dialog changes the static data type, so the old type is kept here and
					// written back at 108 or 116 when the change is cancelled or declined.
					String typeSaved1 = TargetConfigurationDialog.getDataType();
					TargetConfigurationDialog config = new TargetConfigurationDialog(
						"Output Configuration", false);
					config.show(typeSaved1);
					if(config.ok())
					{
						String type = TargetConfigurationDialog.getDataType();
						initItems = false;
						// The confirmation appears only when the type really changed; with an
						// unchanged type initItems stays false and setType just writes the same
						// value back.
						if(!typeSaved1.equals(type))
						{
							initItems = GUIUtils.showConfirmMessage(GUIUtils.getFrame(), 
								"The Output Configuration has been changed.\n" +
								"Choosing Yes will remove all Output Items.\nDo you want to proceed?");
						}
						
						if(initItems)
						{
							tree.initMappingRules();
						}
						else 
						{
							TargetConfigurationDialog.setType(typeSaved1);
						}
						
						((Editor)GUIUtils.getFrame()).updateProjectTemplate(null);
						
					}
					else 
					{
						TargetConfigurationDialog.setType(typeSaved1);
					}
				}
			};
			
			loadAction = new AbstractAction("Load and Configure Output Items")
			{
				public void actionPerformed(ActionEvent e)
				{
					String typeSaved1 = TargetConfigurationDialog.getDataType();
					// The file name is saved too, because both it and the type are put back when
					// the load dialog is cancelled.
					String fileNameSaved1 = TargetFileLoadDialog.getFileName();
					
					TargetFileLoadDialog load = new TargetFileLoadDialog(false, true, 0);
					
					load.show(typeSaved1);
					
					if(load.ok())
					{										
						// With loadData set, tree.loadData gets true only when the type is
						// unchanged and is "JDBC"; a true result switches the toolbar to DTD
						// validation.
						if(TargetConfigurationDialog.loadData)
						{
							if(tree.loadData(typeSaved1.equals(TargetConfigurationDialog.getDataType())
								&& TargetConfigurationDialog.getDataType().equals("JDBC")))
							{
								Editor editor = (Editor)GUIUtils.getFrame();
								editor.getEditorToolBar().setValidateDTD();
							}
						}
						else if(!typeSaved1.equals(TargetConfigurationDialog.getDataType()))
						{
							// Without a data load, a changed type still needs confirmation; Yes
							// clears all output items and the transformation file name, No
							// restores the old type.
							if(GUIUtils.showConfirmMessage(GUIUtils.getFrame(), 
								"The Output Configuration has been changed.\n" +
								"Choosing Yes will remove all Output Items.\nDo you want to proceed?"))
							{
								tree.initMappingRules();
								TargetConfigurationDialog.setTransFileName(null);
							}
							else 
							{
								TargetConfigurationDialog.setType(typeSaved1);
							}
						}
						
						((Editor)GUIUtils.getFrame()).updateProjectTemplate(null);
					}
					else 
					{
						TargetConfigurationDialog.setType(typeSaved1);
						TargetFileLoadDialog.setFileName(fileNameSaved1);
					}
				}
			};
		}
	
		// This empty one-column table is used only for its header, which serves as a label over
		// the tree in the same header style as the table on the right.
		JTable tableNull = new JTable(
			new DefaultTableModel() 
				{
			        public int getColumnCount() { return 1; }
			        public String getColumnName(int column) { return "Structure"; }
				});
			
		treeLabel = tableNull.getTableHeader();
		
		if(wizard == null)
		{
			treeLabel.addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					// Some platforms report the popup trigger on press and others on release, so a
					// press that is a trigger goes through the same handling as a release.
					if(e.isPopupTrigger())
					{
						mouseReleased(e);
					}
				}

				public void mouseReleased(MouseEvent e)
				{
					// Editing stops before the popup or the double-click load runs.
					tree.stopEditing();
					if(e.isPopupTrigger())
					{
						JPopupMenu popup = new CutePopupMenu();
						
						popup.add(loadAction);
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
					else if(e.getClickCount() == 2)
					{
						GUIUtils.performAction(loadAction);
					}
				}
			});
			treeLabel.setToolTipText("Right click/double click...");
		}
		
		treeLabel.setReorderingAllowed(false);
		treeLabel.setResizingAllowed(false);
		
		// The header pane never shows a vertical bar; updateLookAndFeel sizes it to the header's
		// preferred size.
		treeLabelPane = new JScrollPane(tableNull);
		treeLabelPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		
		tree = new TargetTree(this, ttm, wizard, another);
		
		JScrollPane treePane1 = new JScrollPane(tree);
		JPanel treePane = new JPanel(new BorderLayout());
		treePane.add(treeLabelPane, BorderLayout.NORTH);
		treePane.add(treePane1, BorderLayout.CENTER);
		
		// Building the adapter from the same model and tree lets the table show one row per
		// visible tree row.
		table = new TargetTable(this, new TreeTableModelAdapter(ttm, tree), wizard);
		JScrollPane tablePane = new JScrollPane(table);
		
		// The shared row height is the larger of the two defaults plus 2, for example 16 and 18
		// give 20; updateLookAndFeel applies it to both views so their rows line up.
		GUIUtils.rowHeight = Math.max(tree.getRowHeight(), table.getRowHeight()) + 2;
		
		setLeftComponent(treePane);
		setRightComponent(tablePane);

		// With one column, the divider goes at two fifths of the preferred width, for example 320
		// when the preferred width is 800.
		if(table.getColumnCount() == 1)
		{
			setDividerLocation(getPreferredSize().width*2/5);
		}
		else 
		{
			setDividerLocationToDefault();
		}

		setContinuousLayout(true);
		
		// Both viewports get twin bars in one group. The tree's vertical bar is never shown, so
		// vertical scrolling goes through the table's bar. Both panes always show a horizontal
		// bar, which keeps the two viewports the same height.
		ScrollBarGroup group = new ScrollBarGroup();
		
		TwinScrollBar treeScroll = new TwinScrollBar(treePane1.getViewport(), group);
		TwinScrollBar tableScroll = new TwinScrollBar(tablePane.getViewport(), group);

		treePane1.setVerticalScrollBar(treeScroll);
		treePane1.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		treePane1.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		tablePane.setVerticalScrollBar(tableScroll);
		tablePane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		tablePane.getVerticalScrollBar().addAdjustmentListener(mappingPane);
		treePane1.getHorizontalScrollBar().addAdjustmentListener(mappingPane); 
		
		updateLookAndFeel();
	}
	
	public void updateLookAndFeel()
	{
		// This can run again later. It sets the selection colours of the tree's current renderer
		// to those of a freshly made default renderer and keeps the renderer itself.
		setDividerSize(2);

		treeLabelPane.setPreferredSize(
			treeLabel.getPreferredSize());
			
		table.getParent().setBackground(table.getBackground());
		table.setRowHeight(GUIUtils.rowHeight);
			
		tree.setRowHeight(GUIUtils.rowHeight);
		DefaultTreeCellRenderer treeRenderer = 
			(DefaultTreeCellRenderer)tree.getCellRenderer();
		DefaultTreeCellRenderer newRenderer =
			new DefaultTreeCellRenderer();
		treeRenderer.setBackgroundSelectionColor(
			newRenderer.getBackgroundSelectionColor());
		treeRenderer.setBorderSelectionColor(
			newRenderer.getBorderSelectionColor());
		treeRenderer.setTextSelectionColor(
			newRenderer.getTextSelectionColor());
	}			
	
	/**
	 * Outside a wizard the width is half the screen when the project is shown, otherwise two
	 * thirds, always 460 high; inside a wizard it matches the minimum size.
	 */
	public Dimension getPreferredSize()
	{
		if(wizard == null)
		{
			Editor frame = (Editor)GUIUtils.getFrame();
			if(Editor.projectShown)
			{
				return new Dimension(GUIUtils.screenSize.width/2, 460);
			}
			
			return new Dimension(GUIUtils.screenSize.width*2/3, 460);
		}
		
		return getMinimumSize();
	}
	
	public Dimension getMinimumSize()
	{
		if(another == null)
		{
			return new Dimension(420, 420);
		}
		else 
		{
			return new Dimension(480, 240);
		}
	}
	
	/**
	 * For a preferred width of 800, the divider goes at 400 when values are shown and at 625
	 * otherwise.
	 */
	public void setDividerLocationToDefault()
	{
		int l = table.valuesShown() ?
			getPreferredSize().width/2 : getPreferredSize().width - 175;
		setDividerLocation(l);
	}
	
	/**
	 * After switching both views to the other pane's model, a temporary two-level node is put at
	 * the root's index 0 while expandAll runs from row 0, and then it is removed again.
	 */
	public void setModel(TargetPane another)
	{
		TargetTreeModel ttm = (TargetTreeModel)another.getTree().getModel();
		tree.setModel(ttm);
		table.setModel(new TreeTableModelAdapter(ttm, tree));
		
		DefaultMutableTreeNode node1 = new DefaultMutableTreeNode(
			new MapRule("1", new Input(), Data.PARENT));
		DefaultMutableTreeNode node2 = new DefaultMutableTreeNode(
			new MapRule("2", new Input(), Data.PARENT));
		node1.add(node2);
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)ttm.getRoot();
		ttm.insertNodeInto(node1, root, 0);
		tree.expandAll(tree.getPathForRow(0));	
		ttm.removeNodeFromParent(node1);
	}
	
	/**
	 * This uses the current width, not the preferred one. At width 800, showing values moves a
	 * divider past 400 back to 400, and hiding moves one short of 700 to 700. Otherwise the
	 * divider stays where it is.
	 */
	public void showTableValues(boolean showValues)
	{
		int left = getSize().width/2;
		int right = getSize().width - 100;
		
		int l = getDividerLocation();
		if(showValues && l>left) // show table values
		{
			setDividerLocation(left);
		}
		else if(!showValues && l<right) // hide table values
		{
			setDividerLocation(right);
		}
		
		invalidate();
		repaint();
	}
	
	public MappingPane getMappingPane()
	{
		return mappingPane;
	}
	
	public TargetTree getTree()
	{
		return tree;
	}

	public TargetTable getTable()
	{
		return table;
	}
	
	public Action getActionLoad()
	{
		return loadAction;
	}
	
	public Action getActionConfig()
	{
		return configAction;
	}
}
