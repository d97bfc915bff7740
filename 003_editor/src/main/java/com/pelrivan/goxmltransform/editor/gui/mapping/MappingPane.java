/*
 * Splits the window into the input tree on the left and the output pane on the right, and paints
 * mapping lines over both after the children have painted. Three fields decide which lines
 * paintLayer draws: shown (hidden, all or one), mappingFrom (which tree Show Mapping read) and
 * pathShown. showLayer and hideLayer always set these together and then repaint. Tree expansion
 * and scrolling only ask for a repaint, because every line end is worked out again from the
 * current row bounds on each paint. getMappingData and setMappingData write and read Input, Output
 * and MapStructure by handing each part to the source or target tree.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
 * The Mapping tab: input items (source tree) on the left, output items (target tree and values
 * table) on the right, and over both a layer of mapping lines from each output item to the input
 * items it reads. It also writes the Input, Output and MapStructure of a template and reads them
 * back.
 */
public class MappingPane extends JSplitPane implements AdjustmentListener, GUIConsts
{
	/** Values of shown: no lines, all lines, the lines of one selected item. */
	private static final int HIDDEN = 0;
	private static final int ALL = 1;
	private static final int ONE = 2;

	private static final Color LINE_COLOR = new Color(0, 0, 192);

	private SourcePane sourcePane = null;
	private TargetPane targetPane = null;

	/**
	 * Starts as HIDDEN. It is read on every paint, both to decide whether to draw and, through
	 * isPaintingOrigin, to route child repaints through this pane.
	 */
	private int shown = HIDDEN;
	/** 0 when Show Mapping takes the target selection, 1 the source selection. */
	private int mappingFrom = 0;
	/** The item whose lines Show Mapping shows, in the tree mappingFrom names. */
	private TreePath pathShown = null;

	private Action showAllMappings = null;
	private Action showMapping = null;
	private Action hideMappings = null;

	public MappingPane()
	{
		this(null);
	}

	public MappingPane(WizardDialog wizard)
	{
		super(HORIZONTAL_SPLIT);
		// The source pane asks this pane for its target pane, so the target pane comes first.
		targetPane = new TargetPane(this, wizard);
		sourcePane = new SourcePane(this, wizard);
		setLeftComponent(sourcePane);
		setRightComponent(targetPane);
		setContinuousLayout(true);

		// Expanding or collapsing an input item moves the rows the lines end at.
		sourcePane.getTree().addTreeExpansionListener(new TreeExpansionListener()
		{
			public void treeExpanded(TreeExpansionEvent e)
			{
				repaintLayer();
			}
			public void treeCollapsed(TreeExpansionEvent e)
			{
				repaintLayer();
			}
		});
		// Besides clearing the state, this creates the Hide Mappings action through
		// getHideMappings and disables it, since nothing is shown yet.
		hideLayer();
	}

	public SourcePane getSourcePane()
	{
		return sourcePane;
	}

	public TargetPane getTargetPane()
	{
		return targetPane;
	}

	public Action getShowAllMappings()
	{
		// Each action is created on first request and reused after that, so every menu item or
		// tool bar button that asks for it shares one instance and one enabled state.
		if (showAllMappings == null)
		{
			showAllMappings = new AbstractAction("Show All Mappings", ICON_SHOW_ALL_MAPPINGS)
			{
				public void actionPerformed(ActionEvent e)
				{
					showLayer(ALL, null);
				}
			};
			showAllMappings.putValue(Action.SHORT_DESCRIPTION, "Show All Mappings");
		}
		return showAllMappings;
	}

	/**
	 * Shows the lines of the item selected in the tree whose popup menu was opened last (see
	 * setMappingFrom).
	 */
	public Action getShowMapping()
	{
		if (showMapping == null)
		{
			showMapping = new AbstractAction("Show Mapping", ICON_SHOW_MAPPING)
			{
				public void actionPerformed(ActionEvent e)
				{
					// With mappingFrom 0 the selected output row is used, with 1 the selected
					// input node. With nothing selected, the action leaves the current state as it
					// was.
					TreePath path = mappingFrom == 0 ?
						targetPane.getTree().getSelectionPath() :
						sourcePane.getTree().getSelectionPath();
					if (path != null)
					{
						showLayer(ONE, path);
					}
				}
			};
			showMapping.putValue(Action.SHORT_DESCRIPTION, "Show Mapping");
		}
		return showMapping;
	}

	public Action getHideMappings()
	{
		if (hideMappings == null)
		{
			hideMappings = new AbstractAction("Hide Mappings", ICON_HIDE_MAPPINGS)
			{
				public void actionPerformed(ActionEvent e)
				{
					hideLayer();
				}
			};
			hideMappings.putValue(Action.SHORT_DESCRIPTION, "Hide Mappings");
		}
		return hideMappings;
	}

	/**
	 * 0: Show Mapping uses the selected output item; 1: the selected input item.
	 */
	public void setMappingFrom(int from)
	{
		mappingFrom = from;
	}

	public boolean isLayerShown()
	{
		return shown != HIDDEN;
	}

	private void showLayer(int how, TreePath path)
	{
		shown = how;
		pathShown = path;
		// Hide Mappings is enabled exactly while some layer is shown, and hideLayer disables it
		// again.
		getHideMappings().setEnabled(true);
		repaintLayer();
	}

	private void hideLayer()
	{
		shown = HIDDEN;
		pathShown = null;
		getHideMappings().setEnabled(false);
		repaintLayer();
	}

	public void repaintLayer()
	{
		// Repaints the whole split pane. Because isPaintingOrigin is true while lines are shown,
		// repaints that start inside the trees also come through paint here and redraw the lines.
		repaint();
	}

	/**
	 * Scrolling either pane moves the rows the lines join.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		repaintLayer();
	}

	/**
	 * While the lines are shown, any repaint inside this pane is painted from here, so the lines
	 * stay on top of the trees and the table.
	 */
	protected boolean isPaintingOrigin()
	{
		return isLayerShown();
	}

	public void paint(Graphics g)
	{
		// The children paint first so the lines land on top. paintLayer works on a copy of the
		// graphics made by create, so its colour, stroke and antialiasing do not leak back into
		// the caller, and it disposes that copy itself.
		super.paint(g);
		if (isLayerShown())
		{
			paintLayer((Graphics2D)g.create());
		}
	}

	/**
	 * A line runs from the end of each input item an output row reads to the start of that row. A
	 * collapsed input item is stood for by its nearest shown ancestor, and ends out of view are
	 * held at the edge of their pane.
	 */
	private void paintLayer(Graphics2D g)
	{
		SourceTree sourceTree = sourcePane.getTree();
		TargetTree targetTree = targetPane.getTree();
		// The bounds of each tree's parent, converted into this pane's coordinates, serve as the
		// box that getRowPoint clamps line ends into.
		Rectangle sourceView = SwingUtilities.convertRectangle(sourceTree.getParent(), 
			new Rectangle(sourceTree.getParent().getSize()), this);
		Rectangle targetView = SwingUtilities.convertRectangle(targetTree.getParent(), 
			new Rectangle(targetTree.getParent().getSize()), this);

		g.setColor(LINE_COLOR);
		g.setStroke(new BasicStroke(1.2f));
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// When Show Mapping started from an input item, every output row is still scanned, but
		// only the lines that end at that input path are drawn.
		TreePath sourceShown = (shown == ONE && mappingFrom == 1) ? pathShown : null;
		// Only the rows the target tree currently shows are scanned, so the children of a
		// collapsed output item draw no lines.
		int rows = targetTree.getRowCount();
		for (int row = 0; row < rows; row++)
		{
			TreePath targetPath = targetTree.getPathForRow(row);
			// When Show Mapping started from an output item, every row except the chosen path is
			// skipped.
			if (shown == ONE && mappingFrom == 0 && !targetPath.equals(pathShown))
			{
				continue;
			}
			// Every output node must hold a MapRule. A rule with no input gets no line.
			MapRule mr = (MapRule)((DefaultMutableTreeNode)targetPath.getLastPathComponent()).getUserObject();
			if (mr.getInput() == null)
			{
				continue;
			}
			Point end = getRowPoint(targetTree, row, false, targetView);
			TreePath[] paths = mr.getInput().getSourceTreePaths();
			for (int n = 0; n < paths.length; n++)
			{
				// The stored path is matched against the current source tree. A null result,
				// meaning no matching item, is skipped.
				TreePath sourcePath = sourceTree.getIdenticalTreePath(paths[n]);
				if (sourcePath == null || (sourceShown != null && !sourceShown.equals(sourcePath)))
				{
					continue;
				}
				int sourceRow = sourceTree.getRowForPath(sourcePath);
				// Climbs to the nearest shown ancestor. For example, if orders/order/name is
				// hidden because order is collapsed, the loop moves up to order and finds its row.
				// The loop stops at the root path, and if even that has no row, no line is drawn.
				while (sourceRow == -1 && sourcePath.getPathCount() > 1)
				{
					sourcePath = sourcePath.getParentPath();
					sourceRow = sourceTree.getRowForPath(sourcePath);
				}
				if (sourceRow != -1)
				{
					Point start = getRowPoint(sourceTree, sourceRow, true, sourceView);
					g.drawLine(start.x, start.y, end.x, end.y);
					// Each end gets a 5-pixel dot centred on the point, from x - 2 to x + 2.
					g.fillOval(start.x - 2, start.y - 2, 5, 5);
					g.fillOval(end.x - 2, end.y - 2, 5, 5);
				}
			}
		}
		g.dispose();
	}

	/**
	 * The middle of the right (atEnd) or left edge of a row, in this pane's coordinates, kept
	 * inside the given view.
	 */
	private Point getRowPoint(JTree tree, int row, boolean atEnd, Rectangle view)
	{
		Rectangle r = tree.getRowBounds(row);
		Point p = SwingUtilities.convertPoint(tree, 
			new Point(atEnd ? r.x + r.width : r.x, r.y + r.height/2), this);
		// Clamps the point into the view. For example, with a view from x 0 to 300, a row end at x
		// 350 is drawn at 300, so a line to a row scrolled out of sight stops at the edge of the
		// pane.
		p.x = Math.max(view.x, Math.min(view.x + view.width, p.x));
		p.y = Math.max(view.y, Math.min(view.y + view.height, p.y));
		return p;
	}

	/**
	 * Writes the Input, Output and MapStructure of the template.
	 */
	public void getMappingData(StringBuffer sb)
	{
		// The order here is the order of the written template: Input from the source tree, Output
		// from the target tree, then the rules wrapped in a MapStructure element indented two
		// levels.
		sourcePane.getTree().getInputConfiguration(sb);
		targetPane.getTree().getOutputConfiguration(sb);
		sb.append(EditorUtils.TEMPLATE_INDENT).append(EditorUtils.TEMPLATE_INDENT)
		  .append("<").append(EditorUtils.TEMPLATE_MAPPING_MAPSTRUCTURE).append(">\n");
		targetPane.getTree().getMappingRules(sb);
		sb.append(EditorUtils.TEMPLATE_INDENT).append(EditorUtils.TEMPLATE_INDENT)
		  .append("</").append(EditorUtils.TEMPLATE_MAPPING_MAPSTRUCTURE).append(">\n");
	}

	/**
	 * Reads the children of a template's Mapping element in document order.
	 */
	public void setMappingData(Element mapping)
	{
		// Children are matched by name without regard to case, and unknown children are ignored.
		// Each part is applied as it is met, so the order of the document is the order of the
		// calls.
		List children = mapping.getChildren();
		for (int n = 0; n < children.size(); n++)
		{
			Element child = (Element)children.get(n);
			if (child.getName().equalsIgnoreCase(EditorUtils.TEMPLATE_MAPPING_INPUT))
			{
				sourcePane.getTree().setInputConfiguration(child);
			}
			else if (child.getName().equalsIgnoreCase(EditorUtils.TEMPLATE_MAPPING_OUTPUT))
			{
				targetPane.getTree().setOutputConfiguration(child);
			}
			else if (child.getName().equalsIgnoreCase(EditorUtils.TEMPLATE_MAPPING_MAPSTRUCTURE))
			{
				targetPane.getTree().setMappingRulesFromTemplate(child);
			}
		}
	}

	/**
	 * Empties the output items and hides the lines.
	 */
	public void initMappingData()
	{
		// Only the target tree's rules are reset; the source tree is left as it is.
		targetPane.getTree().initMappingRules();
		hideLayer();
	}
}
