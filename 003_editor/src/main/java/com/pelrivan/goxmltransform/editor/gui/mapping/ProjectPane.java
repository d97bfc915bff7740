/*
 * Panel that places a "Project" title above a scrollable ProjectTree. The title is the header of
 * an empty one-column JTable, so it looks like a table header. updateLookAndFeel sizes that header
 * pane and refreshes the tree's row height and selection colours; the constructor calls it once,
 * and it can be called again later.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ProjectPane extends JPanel implements GUIConsts
{
    private ProjectTree tree = null;
    public JTableHeader treeLabel = null;
    private JScrollPane treeLabelPane = null;
    
    public ProjectPane()
    {
        this.setBorder(GUIUtils.getCompoundBorder("Project"));
        
        // The table only supplies its header; with no rows it has nothing else to show.
        JTable tableNull = new JTable(new DefaultTableModel() {
            public int getColumnCount()
            {
                return (1);
            }

            public String getColumnName(int column)
            {
                return ("Project");
            }
        });
        treeLabel = tableNull.getTableHeader();
        treeLabel.setReorderingAllowed(false);
        treeLabel.setResizingAllowed(false);
        
        treeLabelPane = new JScrollPane(tableNull);
        // The pane is cut to the header's height in updateLookAndFeel, so a vertical scrollbar
        // would only take up room.
        treeLabelPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        
        tree = new ProjectTree();
        JScrollPane treePane1 = new JScrollPane(tree);

        this.setLayout(new BorderLayout());
        this.add(treeLabelPane, BorderLayout.NORTH);
        this.add(treePane1, BorderLayout.CENTER);
        
        updateLookAndFeel();
    }
    
    public void updateLookAndFeel()
    {
        treeLabelPane.setPreferredSize(treeLabel.getPreferredSize());
        
        tree.setRowHeight(GUIUtils.rowHeight);
        DefaultTreeCellRenderer treeRenderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
        // A new DefaultTreeCellRenderer picks up the current UIManager colours. Copying its
        // selection colours updates how selected nodes look while keeping the tree's existing
        // renderer instance. The cast assumes the tree still uses a DefaultTreeCellRenderer.
        DefaultTreeCellRenderer newRenderer = new DefaultTreeCellRenderer();
        treeRenderer.setBackgroundSelectionColor(newRenderer.getBackgroundSelectionColor());
        treeRenderer.setBorderSelectionColor(newRenderer.getBorderSelectionColor());
        treeRenderer.setTextSelectionColor(newRenderer.getTextSelectionColor());
    }

    public Dimension getPreferredSize()
    {
        // Width is a quarter of the screen width, for example 480 on a 1920-pixel-wide screen, and
        // height is fixed at 460.
        return (new Dimension(GUIUtils.screenSize.width / 4, 460));
    }

    
    public Dimension getMinimumSize()
    {
        return (new Dimension(120, 420));
    }
    
    public ProjectTree getTree()
    {
        return (tree);
    }
}
