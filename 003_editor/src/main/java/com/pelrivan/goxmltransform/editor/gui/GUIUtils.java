package com.pelrivan.goxmltransform.editor.gui;

import com.pelrivan.goxmltransform.editor.gui.mapping.SourceData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Helper methods for use in the UI package.
 *
 */
public class GUIUtils {

	public static Dimension screenSize = null;
	private static Frame frame = null;

	/**
	 * The Java runtime version is read once, when the class loads.
	 */
	public static final String VERSION = System.getProperty("java.version");		

	public static final Color ODD_COLOR  = new Color(240, 240, 240);
	public static final Color EVEN_COLOR = Color.white;
	public static final int BUTTON_WIDTH = 25;

    public static int rowHeight = 0;
    
	protected GUIUtils() {
	}

	/**
	 * @param frame sets the frame
	 */
	public static void setFrame(Frame frame) {
		GUIUtils.frame = frame;
	}

	/**
	 * @return Frame
	 */
	public static Frame getFrame() {
		return frame;
	}



    /**
     * Shows an error message.
     * @param message message to be shown
     * @param parent Component
     */
    public static void showErrorMessage( Object parent, Object message ) {
        // A null or non-Component parent falls back to the frame stored with setFrame.
        Component _parent = frame;
        if( parent != null && parent instanceof Component ) _parent = (Component)parent;
        JOptionPane.showMessageDialog(
              _parent, 
              message, 
              "Error", 
              JOptionPane.ERROR_MESSAGE
              );
    }

    /**
	 * Shows a message.
	 * @param message message to be shown
	 * @param parent Component
	 */
	public static void showMessage( Object parent, Object message ) {
		Component _parent = frame;
		if( parent != null && parent instanceof Component ) _parent = (Component)parent;
		JOptionPane.showMessageDialog(
			  _parent, 
			  message, 
			  "Message", 
			  JOptionPane.INFORMATION_MESSAGE
			  );
	}

	/**
	 * Shows a Yes/No dialog.
	 * @param message message to be shown
	 * @param parent Component
	 */
	public static boolean showConfirmMessage( Object parent, Object message ) {
		Component _parent = frame;
		if( parent != null && parent instanceof Component ) _parent = (Component)parent;
		int ret = JOptionPane.showConfirmDialog(
			_parent, 
			message, 
			"Confirm", 
			JOptionPane.YES_NO_OPTION
			);
		// Closing the dialog without choosing counts as No.
		return ( ret == JOptionPane.YES_OPTION );		
	}

	/**
	 * Shows a Yes/No/Cancel dialog.
	 * @param message message to be shown
	 * @param parent Component
	 */
	public static int showConfirmYesNoCancelMessage( Object parent, Object message ) {
		Component _parent = frame;
		if( parent != null && parent instanceof Component ) _parent = (Component)parent;
		return JOptionPane.showConfirmDialog(
			_parent, 
			message, 
			"Confirm", 
			JOptionPane.YES_NO_CANCEL_OPTION
			);
	}

	/**
	 * Shows an option dialog with two choices.
	 * @param message text explaining the choice
	 * @param title title of the dialog
	 * @param parent Component
	 * @return true if the first option was chosen
	 */
	public static boolean showOptionMessage( 
		final Object parent, 
		final Object message,
		final String title, 
		final String okLabel,
		final String cancelLabel
		) {
		Component _parent = frame;
		if( parent != null && parent instanceof Component ) _parent = (Component)parent;
			  
		int ret = JOptionPane.showOptionDialog(
			  _parent, 
			  message, 
			  title,
			  JOptionPane.YES_NO_OPTION,
			  JOptionPane.INFORMATION_MESSAGE,
			  null,	
			  new Object[]{ 
					okLabel,
					cancelLabel
			  },
			  null
			  );
	
		// Only the first button (okLabel) returns true. Closing the dialog returns -1, which gives
		// false.
		return ( ret == 0 );		
	}

	/**
	 * Expands fully subbranch.
	 * @param tree JTree
	 * @param path is the top node of the subbranch
	 */
	public static void expandAll(JTree tree, TreePath path) {
        // Every node in the subtree must be a DefaultMutableTreeNode, or the cast fails. Children
        // are handled before their parent.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        int children = node.getChildCount();
        for (int n = 0; n < children; n++) {
            expandAll(tree, path.pathByAddingChild(node.getChildAt(n)));
        }
        tree.expandPath(path);
    }

	/**
	 * @param tree JTree
	 * @param path is the top node of the subbranch
	 * @return true if subbranch is not expanded fully
	 */
	public static boolean canExpandAll(JTree tree, TreePath path) {
		int row = tree.getRowForPath(path);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		// True when a non-leaf node on the path is collapsed. Otherwise the search goes on into
		// the children.
		if (!node.isLeaf() && tree.isCollapsed(row)) {
			return true;
		}
        int children = node.getChildCount();
        for (int n = 0; n < children; n++) {
            if (canExpandAll(tree, path.pathByAddingChild(node.getChildAt(n)))) {
				return true;
			}
        }
        return false;
    }    

	/**
	 * Collapses fully subbranch.
	 * @param tree JTree
	 * @param path is the top node of the subbranch
	 */
	public static void collapseAll(JTree tree, TreePath path) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        int children = node.getChildCount();
        for (int n = 0; n < children; n++) {
            // Children are collapsed before their parent, so reopening the parent shows them
            // collapsed.
            collapseAll(tree, path.pathByAddingChild(node.getChildAt(n)));
        }
        tree.collapsePath(path);
    }

	/**
	 * @param tree JTree
	 * @param path is the top node of the subbranch
	 * @return true if subbranch is not collapsed fully 
	 */
	public static boolean canCollapseAll(JTree tree, TreePath path) {
        // Returns true as soon as any node in the subtree is expanded.
        if (tree.isExpanded(path)) {
			return true;
		}
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        int children = node.getChildCount();
        for (int n = 0; n < children; n++) {
            if (canCollapseAll(tree, path.pathByAddingChild(node.getChildAt(n)))) {
				return true;
			}
        }
        return false;
	}

    /**
     * @param title title
     * @return compound border
     */
    public static Border getCompoundBorder(String title) {
        return new CompoundBorder(
			new CompoundBorder( 
				new EmptyBorder( 2, 2, 2, 2 ),
				new TitledBorder( new EtchedBorder(), title )
				),
			new EmptyBorder( 2, 2, 2, 2 )
			);
    }

    /**
     * @param title title
     * @return compound border
     */
    public static Border getLoweredCompoundBorder(String title) {
        return new CompoundBorder(
			new CompoundBorder( 
				new EmptyBorder( 2, 2, 2, 2 ),
				new TitledBorder( new BevelBorder(BevelBorder.LOWERED), title )
				),
			new EmptyBorder( 2, 2, 2, 2 )
			);
    }
    
    /**
     * Splits a given String into an array of tokens (lines).
     * String is splitted by end of line delimeter.
     * The neighbourhood "\r\n" is treated as one end of line delimeter.
     * Tabs are replaced by eight spaces.
     * @param text text to split
     * @return String[] array of tokens (lines)
     */
    public static String[] splitText(String text) {
        if (text == null) {
            return new String[0];
        }
        List listLines = new ArrayList();
        // Delimiters are returned as tokens. Example: "a\r\n\nb\tc" gives ["a", "", "b        c"].
        // A lone newline after text only ends the line; each further consecutive newline adds an
        // empty line.
        StringTokenizer stText = new StringTokenizer(text, "\r\n", true);
        int blankLine = 0;
        while (stText.hasMoreTokens()) {
            String next = stText.nextToken();
            if (next.equals("\r")) {
                continue;
            }
            else if (next.equals("\n")) {
                blankLine++;
                // The first newline of a run adds no line, so a trailing newline adds nothing and
                // "\n\nx" gives ["", "x"].
                if (blankLine == 1) {
                    continue;
                }
                next = "";
            }
            else {
                blankLine = 0;
            }
            StringTokenizer st = new StringTokenizer(next, "\t", true);
            StringBuffer buf = new StringBuffer();
            while (st.hasMoreTokens()) {
                String seg = st.nextToken();
                // Each tab becomes exactly eight spaces with no column alignment.
                buf.append(seg.equals("\t") ? "        " : seg);
            }
            listLines.add(buf.toString());
        }
        return (String[]) listLines.toArray(new String[0]);
    }

    /**
     * Converts a "/"-separated path string (with "@" marking attributes)
     * to an array of tree nodes representing the path.
     */    
    public static TreeNode[] getTreePath(String aTreePath) {
        if (aTreePath == null) return new TreeNode[0];
        StringTokenizer st = new StringTokenizer(aTreePath, "/"); 
        List tempList = new ArrayList();
        // The path always starts with a placeholder root of type 1. Example: "a/b@c" gives
        // placeholder, a(1), b(1), c(2). Null gives an empty array; an empty string gives only the
        // placeholder.
        tempList.add(new DefaultMutableTreeNode(
                new SourceData("dummy", 1)));           
        while(st.hasMoreTokens()) {
            String token = st.nextToken();
            int atIndex = token.indexOf("@");
            
            //detect attribute nodes            
            if (atIndex > 0) {
                String parent = token.substring(0, atIndex);
                token = token.substring(atIndex + 1, token.length());
                tempList.add(new DefaultMutableTreeNode(
                        new SourceData(parent, 1)));           
                tempList.add(new DefaultMutableTreeNode(
                        new SourceData(token, 2)));           
            }
            else {                
                tempList.add(new DefaultMutableTreeNode(
                        new SourceData(token, 1)));           
            }
        }
        TreeNode[] path = new TreeNode[tempList.size()];
        for (int i = 0; i < tempList.size(); i++) 
            path[i] = (DefaultMutableTreeNode) tempList.get(i);
        return path;
    }
    
    /**
     * Performs action
     */
    public static void performAction(Action action) {
        JButton btn = new JButton();
        btn.addActionListener(action);
        // The action runs exactly once, directly. The new button only serves as the event source,
        // with the action's NAME as the command string.
        action.actionPerformed(new ActionEvent(btn, 
                ActionEvent.ACTION_PERFORMED, 
                (String) action.getValue(Action.NAME)));
    }    
    
    public static void centerComponentOnScreen(Component aComponent) {
        Dimension componentSize = aComponent.getSize();
        // screenSize must be set before this is called. The size is clamped so the location is
        // never negative; the component itself is not resized. Example: a 1024x768 screen and an
        // 800x600 component give (112, 84).
        if (componentSize.height > screenSize.height) {
			componentSize.height = screenSize.height;
		}
        if (componentSize.width > screenSize.width) {
			componentSize.width = screenSize.width;
		}
        aComponent.setLocation(
				(screenSize.width - componentSize.width) / 2,
				(screenSize.height - componentSize.height) / 2
				);              
    }    

    /**
     * Appends error message to the errorBuffer.
     */
    public static void appendFieldError(StringBuffer aErrBuffer, String aErrMessage) {        
        // No separator is added; callers must supply line breaks between messages.
        aErrBuffer.append(aErrMessage);
    }    
    
}
