package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 *  Class that instantiates the Roots panel interface component.
 *  This allows the developer to choose one of the roots in the
 *  DTD file.
 */

public class RootsDialog extends CuteDialog {
    
    private JList lstRoots = null;
    /**
     * Static, so the last confirmed root outlives the dialog and is preselected the next time a
     * RootsDialog is shown.
     */
    private static String root = null;
    
    /**
     * Header lines for the case of several roots; passed as header to addTitlePane.
     */
    public static final String[] MANY_ROOT_LABEL = {

        " DTD file has more than one root defined.",         // NOI18N
        "Please select one of the specified roots and press OK to proceed." };  // NOI18N

    /**
     * Header lines for the case of no declared root.
     */
    public static final String[] NO_ROOT_LABEL = {

        " DTD file has no root defined.",                    // NOI18N
        "Please select one of the specified roots and press OK to proceed." };  // NOI18N
    
    /**
     * Constructs a new instance with the collected roots and string header.
     */
    public RootsDialog(ArrayList roots, String aDtdFileName, String[] header) {
        
        super(GUIUtils.getFrame(), "DTD Roots", true);              // NOI18N
        
        // copy the ArrayList to regular array
        String[] rootsList = (String[])roots.toArray(new String[0]);
        
        Container contentPane = getContentPane();
        
        JPanel pCenter = new JPanel();
        pCenter.setBorder(GUIUtils.getCompoundBorder("DTD Roots")); // NOI18N
        pCenter.setLayout(new BoxLayout(pCenter, BoxLayout.Y_AXIS));
        
        lstRoots = new JList(rootsList);
        // Single selection, so OK records exactly one root.
        lstRoots.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane sPane = new JScrollPane(lstRoots);
        sPane.setPreferredSize(new Dimension(320,200));
        pCenter.add(sPane);
        
        contentPane.add(pCenter, "Center");                         // NOI18N
        
        addOKCancelPane();
        addTitlePane(header);
    }
    
    /**
     * Preselects the last chosen root, or the first one, and shows the dialog.
     */
    public void show() {
        
        // Index 0 is selected first. When the remembered root is in the list it replaces that
        // choice and is scrolled into view; otherwise the first entry stays selected.
        try {
            // set the select index to be 1st by default
            lstRoots.setSelectedIndex(0);
            // get the root value from the static variable
            if (root != null) lstRoots.setSelectedValue(root, true);
            if (lstRoots.isSelectionEmpty()) lstRoots.setSelectedIndex(0);
            // JList doesn't throw any exceptions except NullPointerException
            // or IllegalArgumentException of the out of bounds values
        } catch (Exception ex) {}
        super.show();
    }
    
    /**
     * Handle pressing the OK button.
     */
    public boolean okWasPressed() {
        
        // Each call copies the current selection into the shared root before the base class
        // answers, so getRoot reflects the latest call.
        root = lstRoots.getSelectedValue().toString();  
        return super.okWasPressed();
    }
    
    /**
     * Gets the selected value from the list.
     */
    public static String getRoot() { return root; }
}
