/*
 * The left-hand panel of the mapping view. It shows the input structure tree under a one-column
 * table header labelled "Structure", with a read-only value area at the bottom for the XML,
 * GOXMLDB and JDBC input types. In the editor, the header opens a popup or runs the load action,
 * and that action takes a snapshot of the static state of SourceConfigurationDialog and
 * SourceFileLoadDialog before showing its dialog. If the dialog is cancelled or loading fails,
 * that state is put back. In a wizard, no actions or header listener are created, so both action
 * getters return null.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextArea;
import com.pelrivan.goxmltransform.editor.gui.components.CutePopupMenu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This pane handles the source elements' tree.
 */
public class SourcePane extends JPanel implements GUIConsts {

    /**
     * The name of the placeholder root the tree is built with; the constructor wraps it in a
     * SourceData together with the value 1.
     */
    public final static String DEFAULT_SOURCE_ROOT = "_dummy_invisible";

    /** Mapping pane = parent. */
    private MappingPane mappingPane = null;

    SourceTree tree = null;
    private JTableHeader treeLabel = null;
    private JScrollPane treeLabelPane = null;
    Action configAction = null;
    Action loadAction = null;
    
    /** Wizard dialog. This is not null when run from a wizard. */
    private WizardDialog wizard = null;

    protected JTextArea taValue = null;
    protected JScrollPane pValue = null;

    /**
     * Constructor.
     * @param mp Mapping pane = parent
     */
    public SourcePane(MappingPane mp) {
        this(mp, null);
    }   

    /**
     * Constructor.
     * @param mp Mapping pane = parent
     * @param wizard Wizard dialog (defined only to be run from a wizard)
     */
    public SourcePane(MappingPane mp, WizardDialog wizard) {

        mappingPane = mp;
        this.wizard = wizard;

        setBorder(GUIUtils.getCompoundBorder("Input Items"));

        if (wizard == null) {

            configAction =
            new AbstractAction("Configuration...", ICON_CONFIG) {

                public void actionPerformed(ActionEvent e) {
                    String typeSaved = SourceConfigurationDialog.getDataType();
                    // Configuration is skipped when no input type is set yet, or when several
                    // inputs are allowed and the type is XML; the header popup uses the same rule
                    // to enable this action.
                    if (typeSaved == null || (Editor.multiInput && typeSaved.equals("XML"))) return;
                    SourceConfigurationDialog config =
                        new SourceConfigurationDialog("Input Configuration");
                    config.setValidateFields(false);
                    // Clears the shared static flag that the load action reads after its own
                    // dialog closes.
                    SourceFileLoadDialog.loadData = false;
                    config.show(typeSaved);
                    // On cancel, the type saved before the dialog is restored, because the dialog
                    // may have changed the static type.
                    if (!config.ok()) {
                        SourceConfigurationDialog.setType(typeSaved);
                    }
                    else {
                    	((Editor)GUIUtils.getFrame()).updateProjectInputs();
                    }
                }
            };

            loadAction = new AbstractAction("Load and Configure Input Items") { 
                public void actionPerformed(ActionEvent e) {
                    String typeSaved = SourceConfigurationDialog.getDataType();
                    // With no type configured yet, XML is assumed, so the comparisons below never
                    // see null.
                    if (typeSaved == null) typeSaved = "XML";
                    String fileNameSaved = SourceFileLoadDialog.getFileName();
                    // Cloning gives the snapshot its own list, so changes the dialog makes to the
                    // shared lists cannot alter what is later restored.
                    ArrayList listFileNameSaved =
                        (ArrayList)SourceFileLoadDialog.getListFileNames().clone();
                    ArrayList listAppendedFileNameSaved =
                        (ArrayList)SourceFileLoadDialog.getListAppendedFileNames().clone();
                    SourceFileLoadDialog load = new SourceFileLoadDialog(true, true, 0);
                    load.show(typeSaved);
                    if (load.ok()) {
                        String inputType = SourceConfigurationDialog.getDataType();
                        if (SourceFileLoadDialog.loadData) {
                            // The argument is true only when the type was XML before the dialog
                            // and is still XML after it.
                            boolean okLoaded =
                                tree.loadData(typeSaved.equals(inputType) && inputType.equals("XML"));
                            if (okLoaded) {
                                ((Editor)GUIUtils.getFrame()).updateProjectInputs(
                                    SourceFileLoadDialog.getFileName(),
                                    SourceConfigurationDialog.getTransFileName());
                            }
                            else {
                                // A failed load rolls the type, file name and both file lists back
                                // to the snapshot.
                                SourceConfigurationDialog.setType(typeSaved);
                                SourceFileLoadDialog.setFileName(fileNameSaved);
                                SourceFileLoadDialog.setListFileNames(listFileNameSaved);
                                SourceFileLoadDialog.setListAppendedFileNames(listAppendedFileNameSaved);
                            }
                        }
                        else if (!typeSaved.equals(inputType)){
                            tree.initTree();
                            ((Editor)GUIUtils.getFrame()).updateProjectInputs();
                        }                            
                    } else {
                        // Cancelling the load dialog restores the same snapshot as a failed load.
                        SourceConfigurationDialog.setType(typeSaved);
                        SourceFileLoadDialog.setFileName(fileNameSaved);
                        SourceFileLoadDialog.setListFileNames(listFileNameSaved);
                        SourceFileLoadDialog.setListAppendedFileNames(listAppendedFileNameSaved);
                    }
                }
            };
        }

        // Tree label
        JTable table = new JTable(new DefaultTableModel() {
            // The model has one column and no rows, so only its header is shown, and it serves as
            // the label above the tree.
            public int getColumnCount() {return 1;}
            public String getColumnName(int column) {return "Structure";}
        });
        treeLabel = table.getTableHeader();
        if (wizard == null) {
            treeLabel.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // Some platforms report the popup trigger on press rather than release, so a
                    // press is passed to the release handler.
                    if (e.isPopupTrigger()) {
                        mouseReleased(e);
                    }
                }

                public void mouseReleased(MouseEvent e) {
                    // The popup trigger comes with the press or the release. Any other double
                    // click runs loadAction directly.
                    if (e.isPopupTrigger()) {
                        String type = SourceConfigurationDialog.getDataType();
                        // Only the enabled state of the configuration action is refreshed here;
                        // the popup itself holds just the load action.
                        configAction.setEnabled(type != null && (!Editor.multiInput || !type.equals("XML")));
                        JPopupMenu popup = new CutePopupMenu(); 
                        popup.add(loadAction);
                        popup.show(e.getComponent(), e.getX(), e.getY());
                    }
                    else if (e.getClickCount() == 2) {
                        // A double click that is not a popup trigger runs the load action through
                        // GUIUtils.
                        GUIUtils.performAction(loadAction);
                    }
                }
            });
            treeLabel.setToolTipText("Right click/double click...");
        }
        // The header is fixed in place, and with no vertical scroll bar the label pane is only as
        // tall as the preferred size set in updateLookAndFeel.
        treeLabel.setReorderingAllowed(false);
        treeLabel.setResizingAllowed(false);
        treeLabelPane = new JScrollPane(table);
        treeLabelPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // Tree and label
        tree = new SourceTree(this, mp.getTargetPane(),
            new SourceData(DEFAULT_SOURCE_ROOT, 1), wizard);
        JScrollPane treePane = new JScrollPane(tree);
        setLayout(new BorderLayout());
        add(treeLabelPane, BorderLayout.NORTH);
        add(treePane, BorderLayout.CENTER);

        // Value text area
        taValue =
            new CuteTextArea(wizard == null ? 3 : 2,
                0);
        // The value area is read-only, with 3 rows in the editor and 2 in a wizard.
        taValue.setEditable(false);
        pValue = new JScrollPane(taValue);
        // Sets the first visibility of the value area from the input type current at construction.
        changeValuePane();

        // Listeners for scrolling in this and target pane
        treePane.getVerticalScrollBar().addAdjustmentListener(mp);
        // The mapping pane receives adjustment events from both scroll bars of the tree pane.
        treePane.getHorizontalScrollBar().addAdjustmentListener(mp);

        // Runs last because it needs both the header and the tree to exist.
        updateLookAndFeel();
    }

    
    
    /**
     * Update the look and feel for this pane
     */
    public void updateLookAndFeel() {
        // Sizes the label pane to the header alone, leaving no space for table rows.
        treeLabelPane.setPreferredSize(treeLabel.getPreferredSize());
        tree.setRowHeight(GUIUtils.rowHeight);
        // A new default renderer carries the selection colors of the current look and feel, and
        // these are copied onto the tree's renderer, so the tree follows a look and feel change.
        DefaultTreeCellRenderer treeRenderer = (DefaultTreeCellRenderer)tree.getCellRenderer();
        DefaultTreeCellRenderer newRenderer = new DefaultTreeCellRenderer();
        treeRenderer.setBackgroundSelectionColor(newRenderer.getBackgroundSelectionColor());
        treeRenderer.setBorderSelectionColor(newRenderer.getBorderSelectionColor());
        treeRenderer.setTextSelectionColor(newRenderer.getTextSelectionColor());
    }
    
    
    
    /**
     * Change the value pane (whether it is visible or not) when the input type changes
     */
    public void changeValuePane() {
        String type = SourceConfigurationDialog.getDataType();
        // With no input type set, the value area is left as it is.
        if (type == null) return;
        if (type.equals("XML") || type.equals("GOXMLDB") || type.equals("JDBC")) {
        	// The pane is added only when it is not already attached, so repeated calls for the
        	// same type do not add it again.
        	if (pValue.getParent() == null) {
		        add(pValue, BorderLayout.SOUTH);
		        invalidate();
		        repaint();
		        doLayout();
		        pValue.invalidate();
		        pValue.repaint();
		        pValue.doLayout();
        	}
        }
        else {
        	// Any other type removes the value area, then the panel is laid out again.
        	remove(pValue);
	        invalidate();
	        repaint();
	        doLayout();        	
        }
    }

    /**
     * Get the preferred size of this tab.
     * @return Dimension
     */
    public Dimension getPreferredSize() {
        // In the editor, the width is a quarter of the screen when the project pane is shown and a
        // third otherwise; on a 1920-pixel screen that is 480 or 640, with a height of 460 in both
        // cases. In a wizard the minimum of 220 by 420 is used.
        if (wizard == null) {
            Editor frame = (Editor)GUIUtils.getFrame();
            if (Editor.projectShown) return new Dimension(GUIUtils.screenSize.width/4, 460);
            else return new Dimension(GUIUtils.screenSize.width/3, 460);
        }
        else return getMinimumSize();
    }

    /**
     * Get the minimum size of this tab.
     * @return Dimension
     */
    public Dimension getMinimumSize() {
        return new Dimension(220, 420);    
    }

    public MappingPane getMappingPane() {return mappingPane;}
    public SourceTree getTree() {return tree;}
    public Action getActionConfig() {return configAction;}
    public Action getActionLoad() {return loadAction;}
}
