/*
 * A context menu for the source tree. In the editor it starts with the mapping pane's show and
 * hide mapping actions, then has expand and collapse, then copy and delete; in a wizard it has
 * only expand and collapse. Before it appears, show sets the mapping pane's mapping source to 1
 * and enables each item from the current selection. Copy stores the selected path and a converted
 * copy of its node in static fields, which all menu instances share and the static getters expose.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CutePopupMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Popup menu. Subclasses override if necessary.
 */
public class SourcePopupMenu 
    extends CutePopupMenu
    implements GUIConsts
    {

    /** Tree. */
    private SourceTree tree = null;

    /** Source data just clipped. */
    private static DefaultMutableTreeNode nodeClipped = null;

    /** Tree path just clipped. */
    private static TreePath pathClipped = null;

    /** Delete menu item. */
    private JMenuItem delete = null;

    /** Expand menu item. */
    private JMenuItem expand = null;

    /** Collapse menu item. */
    private JMenuItem collapse = null;


    /** Constructor. To be used from editor. */
    public SourcePopupMenu(SourceTree t) {
    	this(t, null);
    }
    
    /** Constructor. */
    public SourcePopupMenu(SourceTree t, WizardDialog wizard) {

        tree = t;

        if (wizard == null) {
	        // Add commands to handle mapping lines
	        MappingPane mappingPane = tree.getPane().getMappingPane();
	        add(mappingPane.getShowAllMappings());
	        add(mappingPane.getShowMapping());
	        add(mappingPane.getHideMappings());
	        addSeparator();
        }
        
        expand = new JMenuItem("Expand", ICON_EXPAND);
        expand.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The selection is saved before expanding and set back afterwards, so the same
                    // node stays selected.
                    TreePath path = tree.getSelectionPath();
                    GUIUtils.expandAll(tree, tree.getSelectionPath());
                    tree.setSelectionPath(path);
                }
            }
        );
        add(expand);

        collapse = new JMenuItem("Collapse", ICON_COLLAPSE);
        collapse.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    GUIUtils.collapseAll(tree, tree.getSelectionPath());
                }
            }
        );
        add(collapse);
        
        if (wizard == null) {
	        addSeparator();
	        
	        JMenuItem copy = new JMenuItem("Copy", ICON_COPY);
	        copy.addActionListener(
	            new ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                    // Copy reads the current selection path, so a node must be selected.
	                    pathClipped = tree.getSelectionPath();
	                    DefaultMutableTreeNode node =
	                        (DefaultMutableTreeNode)pathClipped.getLastPathComponent();
	                    // The clipped node is the result of SourceTree.makeTargetTreeRoot called
	                    // with 0, not the tree node itself.
	                    nodeClipped = SourceTree.makeTargetTreeRoot(node, 0);
	                }
	            }
	        );
	        add(copy);
	
	        delete = new JMenuItem("Delete", ICON_DELETE);
	        delete.addActionListener(
	            new ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                    tree.removeSelectedNode();
	                }
	            }
	        );
	        add(delete);
        }
    }
    


    public void show(Component invoker, int x, int y) {
        MappingPane mappingPane = tree.getPane().getMappingPane();
        // Each time the menu opens, the mapping pane is told that mapping starts from the source
        // side, with the value 1.
        mappingPane.setMappingFrom(1);
        expand.setEnabled(GUIUtils.canExpandAll(tree, tree.getSelectionPath()));
        collapse.setEnabled(GUIUtils.canCollapseAll(tree, tree.getSelectionPath()));
        // The delete item exists only in the editor, so it is null in a wizard.
        if (delete != null) delete.setEnabled(tree.canRemoveNode());
        super.show(invoker, x, y);
    }



    /** Gets node just clipped. */
    public static DefaultMutableTreeNode getNodeClipped() {return nodeClipped;}

    /** Gets tree path just clipped. */
    public static TreePath getPathClipped() {return pathClipped;}

    /** Gets original type of element/attribute just clipped. */
    public static int getOriginalType() {
        // The type comes from the last node of the clipped path, so Copy must have run first;
        // until then the path is null.
        DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)pathClipped.getLastPathComponent();
        return ((SourceData)node.getUserObject()).getType();
    }    
    
}
