/*
 * Tree view of the open project, rebuilt from scratch by refresh from the project that the Editor
 * frame holds. Under a hidden dummy root it shows the project node. Below that come the template
 * with whichever of its type, file-system name and web-service id are set, then an Inputs group
 * listing each input. Node objects that implement ProjectItem supply the icons and tooltips; other
 * objects get neither.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.AbstractCuteTree;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ProjectTree extends AbstractCuteTree 
{
    public ProjectTree()
    {
        super(-1);
        
        // The dummy root stays for the tree's whole life; refresh only replaces its children.
        this.setModel(new DefaultTreeModel(new javax.swing.tree.DefaultMutableTreeNode("dummy")));
        
        this.setRootVisible(false);
		refresh();
	}
    
    public void refresh()
    {
        // With no project loaded, the tree is left as it was.
        Project project = ((Editor) GUIUtils.getFrame()).getProject();
        if (project == null)
            return;
        
        Template template = project.getTemplate();
        ArrayList listInputs = project.getInputs();
        int n;
        
        DefaultTreeModel model = (DefaultTreeModel) this.getModel();
        DefaultMutableTreeNode pNode, tNode, rootNode = (DefaultMutableTreeNode) model.getRoot();
        // Children are removed from the last index down, so each index still exists when it is
        // reached. Going through the model fires the removal events the view needs.
        for (n = rootNode.getChildCount() - 1; n >= 0; n--)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootNode.getChildAt(n);
            model.removeNodeFromParent(node);
        }
        
        pNode = new DefaultMutableTreeNode(project);
        model.insertNodeInto(pNode, rootNode, 0);
        
        // The template node is added even when the template is null; it then carries a null object
        // and gets no icon or tooltip.
        tNode = new DefaultMutableTreeNode(template);
        model.insertNodeInto(tNode, pNode, 0);
        if (template != null)
        {
            DefaultMutableTreeNode ttNode, tfNode, twNode;
            
            // index counts only the details actually added, so the present ones stay contiguous:
            // with no type but a file-system name, the name goes in at index 0.
            int index = 0;
            if (template.getType() != null) 
            {
                ttNode = new DefaultMutableTreeNode(template.getType());
                model.insertNodeInto(ttNode, tNode, index);
                index++;
            }
            
            if (template.getFileSystemName() != null) 
            {
                tfNode = new DefaultMutableTreeNode(template.getFileSystemName());
                model.insertNodeInto(tfNode, tNode, index);
                index++;
            }
            
            if (template.getWebServiceId() != null) 
            {
                twNode = new DefaultMutableTreeNode(template.getWebServiceId());
                model.insertNodeInto(twNode, tNode, index);
                index++;
            }
        }
        
        DefaultMutableTreeNode iNode, isNode = new DefaultMutableTreeNode(new ProjectInputs());
        // The Inputs group always comes second under the project, even when there are no inputs.
        model.insertNodeInto(isNode, pNode, 1);
        if (listInputs != null)
            for (n = 0; n < listInputs.size(); n++)
            {
                iNode = new DefaultMutableTreeNode(listInputs.get(n));
                model.insertNodeInto(iNode, isNode, n);
            }
        
        // The root is shown for a moment so that row 0 is the root's path, which expandAll starts
        // from to open every node. Row 0 is selected before the root is hidden again.
        this.setRootVisible(true);
        GUIUtils.expandAll(this, this.getPathForRow(0));
        this.setSelectionRow(0);
        this.setRootVisible(false);
    }
    
    public String getToolTipText(MouseEvent e)
    {
        Object object; 
        TreePath selPath = this.getPathForLocation(e.getX(), e.getY());
        if (selPath != null)
        {
            // Only ProjectItem objects answer; any other user object yields no tooltip.
            object = ((DefaultMutableTreeNode) selPath.getLastPathComponent()).getUserObject();
            if (object instanceof ProjectItem)
                return (((ProjectItem) object).getToolTip());
        }
        
        return (null);
    }

    protected Icon getNodeIcon(Object value, boolean expanded)
    {
        Object object; 
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

        object = node.getUserObject();
        
        return ((object instanceof ProjectItem) 
            ? ((ProjectItem) object).getIcon(expanded) : null);
    }

}
