/*
 * Tree component that builds tooltip and path text from a node's ancestors and picks an icon for
 * each Data type. It also finds the node on this tree that matches a path taken from another tree,
 * and deep-copies MapRule branches. Path text and icons expect Data user objects, path matching
 * expects SourceData, and cloning expects MapRule.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.mapping.Data;
import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceData;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
* This class is a customized <code>javax.swing.JTree</code> component.
* 
*/

public class CuteTree extends AbstractCuteTree
{
	public final static String TREE_PATH_SEPARATOR = "/";

	public CuteTree(int pWidth)
	{
		super(pWidth);
	}
	
	/**
	 * get tooltip text for a tree node
	 */

	public String getToolTipText(MouseEvent e)
	{
		TreePath selPath = getPathForLocation(e.getX(), e.getY());
	
		if( selPath != null )
		{
			// The root appears in the tooltip only while it is visible in the tree.
			return getPath(selPath, true, isRootVisible() );
		}
		
		return null;
	}

	/**
	 * get a multi-lined path for a tree entry
	 */
	public static String getPath(TreePath selPath, boolean multipleLines)
	{
		return getPath(selPath, multipleLines, false);
	}

	/**
	 * get the current full path for the tree node
	 */
	 
	private static String getPath(TreePath selPath, boolean multipleLines, boolean includingRoot)
	{
		// Index 0 of a TreePath is the root, so starting at 1 leaves it out.
		int indexStart = includingRoot ? 0 : 1;
		try
		{
			Object[] obj = selPath.getPath();
			// The first node shown is taken as is. Later nodes are added only when their user
			// object is Data, so all other nodes are skipped silently.
			StringBuffer buf = new StringBuffer( obj[indexStart].toString() );
			StringBuffer tab = new StringBuffer("\t");;

			for( int n = indexStart+1; n < obj.length; ++n )
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj[n];
				Object object = node.getUserObject();
				if( object instanceof Data )
				{
					Data data = (Data) object;
					if( data.getType() == Data.ATTRIBUTE )
					{
						// Attributes join their owner with '@' and no separator or new line. For
						// root, a, b and attribute id, this gives a/b@id on one line, or a, then a
						// new line with a tab and b@id, on multiple lines.
						buf.append("@").append( obj[n] );
					}
					else
					{
						if( multipleLines )
						{
							buf.append("\n").append(tab).append( obj[n] );
							tab.append("\t");
						}
						else
						{
							buf.append("/").append( obj[n] );
						}
					}
				}
			}
			return buf.toString();
		}
		catch(Exception ex)
		{
			// Any failure yields an empty string instead of an exception. Examples are a root-only
			// path when the root is excluded, or a node that is not a DefaultMutableTreeNode.
			return "";
		}
	}

	/**
	 * get different icons for each type of node
	 */
	
	protected Icon getNodeIcon(Object value, boolean expanded)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		Object object = node.getUserObject();
	
		if( object instanceof Data )
		{
			int type = ((Data)object).getType();
			switch(type)
			{
				case Data.PARENT:
					return( expanded ? GUIConsts.ICON_PARENT_EXPANDED : GUIConsts.ICON_PARENT_COLLAPSED );
	
				case Data.ELEMENT:
					return( expanded ? GUIConsts.ICON_ELEMENT_EXPANDED : GUIConsts.ICON_ELEMENT_COLLAPSED );
	
				case Data.ATTRIBUTE:
					return GUIConsts.ICON_ADD_ATTRIBUTE;
	
				case Data.COMMENT:
					return GUIConsts.ICON_ADD_COMMENT;
	
				case Data.CONTENT:
					return GUIConsts.ICON_ADD_CONTENT;
	
			}
		}
		return null;
	}

	/**
	 * check whether this path exists same node on a different tree
	 * (should execute getIdenticalTreePath() on different trees, 
	 *  hence non-static)
	 */

	public TreePath getIdenticalTreePath(TreePath aPath)
	{
		if( aPath == null ) return null;

		// traverse by the path and our node data (SourceData) must
		// be equal to the node data of the target node
		// (same tree level, name, type)

		DefaultMutableTreeNode nodeThis = (DefaultMutableTreeNode) getModel().getRoot();
		Object[] allPaths = aPath.getPath();

		// skip first element (root)
		for( int n = 1; n < allPaths.length; ++n )
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) allPaths[n];
			// Every node after the root in the given path must hold SourceData, or a
			// ClassCastException is thrown.
			SourceData data = (SourceData) node.getUserObject();

			int count = nodeThis.getChildCount();
			boolean matched = false;

			for( int m = 0; m < count; ++m )
			{
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) nodeThis.getChildAt( m );

				// The first child whose data equals the path element is followed, so equal
				// siblings always resolve to the earliest one.
				if( data.equals( child.getUserObject() ) )
				{
					nodeThis = child;
					matched = true;
					break;
				}
			}

			if( !matched ) // can't find the same node, so give up
			{
				return null;
			}
		}

		return new TreePath( nodeThis.getPath() );
	}

	/**
	 * clone a node (deep clone - for the whole branch)
	 */
	 
	public static DefaultMutableTreeNode cloneNode(DefaultMutableTreeNode node)
	{
		MapRule mr = (MapRule) node.getUserObject();
		DefaultMutableTreeNode nodeClone = new DefaultMutableTreeNode( mr.clone() );

		int count = node.getChildCount();

		for( int n = 0; n < count; ++n )
		{
			// Recursion copies children in order, one call level per tree level. Every node in the
			// branch must hold a MapRule.
			nodeClone.add( cloneNode((DefaultMutableTreeNode)node.getChildAt(n)) );
		}

		return nodeClone;
	}
}
