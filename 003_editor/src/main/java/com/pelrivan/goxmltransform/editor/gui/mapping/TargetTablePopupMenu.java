/*
 * Builds the right-click menu for a target mapping table, and every item it adds hands its action
 * to a TargetTable method or reuses one of the mapping pane's show/hide mapping items. It always
 * adds a delete item. If the given rule is not an embedded query, it adds the detail and wizard
 * items; if it is one, it adds the SQL and stored-procedure items instead. A paste item comes
 * last. Each time show runs, it relabels the paste item and enables it from the node currently
 * clipped in SourcePopupMenu, so paste is enabled only when a clip exists.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.components.CutePopupMenu;
import com.pelrivan.goxmltransform.editor.gui.iwayquery.EmbeddedRequest;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Keeps the paste item in a field because show must update its text and enabled state on every
 * display.
 */
public class TargetTablePopupMenu extends CutePopupMenu implements GUIConsts {

	private TargetTable table = null;
	private TargetTreeModel treeModel = null;
	private MappingPane mappingPane = null;
	private JMenuItem paste = null;


	public TargetTablePopupMenu(TargetTable targetTable, MapRule mr) {
		table = targetTable;
		treeModel = (TargetTreeModel) table.getPane().getTree().getModel();
		mappingPane = table.getPane().getMappingPane();
		add(mappingPane.getShowAllMappings());
		add(mappingPane.getShowMapping());
		add(mappingPane.getHideMappings());
		addSeparator();
		
		JMenuItem delete = new JMenuItem("Delete Value", ICON_DELETE);
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.deleteValue();
			}
		});	
		add(delete);
		addSeparator();
		
		JMenuItem detail = new JMenuItem("Show Detail...", ICON_DETAIL);
		detail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.showDetail();
			}
		});	
		
		// Both the detail and wizard items are created whatever the rule is, but only the check
		// below decides whether they are added.
		JMenuItem showWizard = new JMenuItem("Show Wizard...", ICON_WIZARD);
		showWizard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.showWizard();
			}
		});		
		
		// This test and the one below are exact opposites, so the menu shows either detail/wizard
		// or SQL/stored-procedure, never both.
		if (!EmbeddedRequest.isQuery(mr)) {
			add(detail);
			add(showWizard);
			addSeparator();
		}
		
		JMenuItem showIwayQuery = new JMenuItem("Issue SQL Statement");
		showIwayQuery.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.showSqlDialog();
			}
		});		
		
		JMenuItem showRpc = new JMenuItem("Issue Stored Procedure");
		showRpc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.showRpc();
			}
		});		
		
		if(EmbeddedRequest.isQuery(mr)){
			add(showIwayQuery);
			add(showRpc);
			addSeparator();
		}
		
		paste = new JMenuItem("", ICON_PASTE);
		paste.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TreePath tp = SourcePopupMenu.getPathClipped();
				DefaultMutableTreeNode nodeD = (DefaultMutableTreeNode) tp.getLastPathComponent();
				SourceData sd = (SourceData) nodeD.getUserObject();
				// The table's getValueAt takes view column indexes, so the model's rule column is
				// converted first; after the user reorders columns this still finds the rule
				// column of the selected row.
				MapRule mr = (MapRule) table.getValueAt(table.getSelectedRow(), table.convertColumnIndexToView(treeModel.mrColumn));
				// The clipped source path becomes this rule's input, and the table is then
				// repainted so the new mapping shows.
				mr.getInput().setSourceTreePath(tp);
				table.resizeAndRepaint();
			}
		});		
		
		add(paste);
	}

	public void show(Component invoker, int x, int y) {
		mappingPane.setMappingFrom(0);
		DefaultMutableTreeNode srcNodeClipped = SourcePopupMenu.getNodeClipped();
		// With a clipped rule whose output is "name", the item reads "Paste Value <name>"; with no
		// clip it reads "Paste Value" and is disabled.
		if (srcNodeClipped != null) {
			MapRule mrSub = (MapRule) srcNodeClipped.getUserObject();
			paste.setEnabled(true);
			paste.setText("Paste Value <" + mrSub.getOutput() + ">");
		} else {
			paste.setText("Paste Value");
			paste.setEnabled(false);
		}
		super.show(invoker, x, y);
	}
}
