/*
 * Lays out the stored-procedure dialog with the input tree and an IwayControlInfoPanel on the left
 * and an RpcPanel on the right. It also implements its own drag and drop from the tree with plain
 * mouse listeners. A press on a tree row records that row as inputDragged, drags over the name
 * field or the parameter table set a flag and a target row, and the release writes the dragged
 * input's text into whichever target was last hovered. show(Input) has to be used so that input is
 * set before windowActivated reads it.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.DetailDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.DetailTree;
import com.pelrivan.goxmltransform.editor.gui.mapping.DetailTreePane;
import com.pelrivan.goxmltransform.editor.gui.mapping.Input;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.TreePath;

public class RpcDialog extends CuteDialog implements GUIConsts, Fields
{
	private static final int PREFERRED_WIDTH = 320;

	private static final String TITLE = "Rpc";

	/**
	 * Set only by show(Input); windowActivated dereferences it, so the dialog must be opened
	 * through show(Input).
	 */
	Input input = null;

	DetailDialog detailDialog = null;

	RpcPanel rpcPanel = null;

	DetailTreePane pDetailTree = null;

	private IwayControlInfoPanel iwayControlInfo = null;

	private Cursor cursorDefault = null;

	private JLabel draggedLabel = null;

	Point pPressed = null;

	Input inputDragged = null;

	/**
	 * -1 means the pointer last left both drop targets; mouseReleased skips the table write in
	 * that case.
	 */
	int targetRow = 0;

	int targetColumn = 0;

	JTextField tableNameTextField;

	/**
	 * tnDropped and stDropped are both reset on each press, and a drag over one target clears the
	 * other, so at most one is true.
	 */
	boolean tnDropped;

	RpcTable rpcTable;

	boolean stDropped;

	public RpcDialog()
	{
		super(GUIUtils.getFrame(), TITLE, true);

		initialize();
	}

	public RpcDialog(DetailDialog parent)
	{
		super(parent, TITLE, true);

		detailDialog = parent;

		initialize();
	}

	private void initialize()
	{
		final Container contentPane = getContentPane();

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setDividerSize(8);
		splitPane.setBorder(new CompoundBorder(new EmptyBorder(3, 3, 3, 3),
				new EtchedBorder()));
		splitPane.setOneTouchExpandable(true);
		contentPane.add(splitPane, BorderLayout.CENTER);

		addOKCancelPane();

		rpcPanel = new RpcPanel(this);
		JScrollPane pictureScrollPane = new JScrollPane(rpcPanel);
		pictureScrollPane.getViewport().setBackground(Color.white);
		pictureScrollPane.setPreferredSize(new Dimension(460, 620));
		pictureScrollPane.setMinimumSize(new Dimension(460, 620));

		splitPane.setRightComponent(rpcPanel);

		JPanel pWest = new JPanel();
		pWest.setLayout(new BoxLayout(pWest, BoxLayout.Y_AXIS));
		pDetailTree = new DetailTreePane(PREFERRED_WIDTH);
		pDetailTree.setBorder(GUIUtils.getCompoundBorder("Input"));
		pWest.add(pDetailTree);

		// Add IwayControlInfo panel.
		iwayControlInfo = new IwayControlInfoPanel();
		pWest.add(iwayControlInfo);

		splitPane.setLeftComponent(pWest);

		// Drag enabled

		tableNameTextField = rpcPanel.getTableNameTextField();
		rpcTable = rpcPanel.getRpcTable();
		final DetailTree detailTree = pDetailTree.getDetailTree();
		MouseAdapter ma = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// getRowForLocation returns -1 when the press is not on a tree row, leaving
				// inputDragged null so later drags return early.
				int row = -1;

				inputDragged = null;
				tnDropped = false;
				stDropped = false;
				if(e.getComponent().equals(detailTree))
				{
					row = detailTree.getRowForLocation(e.getX(), e.getY());
					if(row != -1)
					{
						inputDragged = new Input(detailTree.getPathForRow(row));
					}
				}
			}

			public void mouseReleased(MouseEvent e)
			{
				if(inputDragged != null)
				{
					if(tnDropped)
					{
						tableNameTextField.setText(inputDragged.toString());
						// Passing null is fine because the key handler ignores its event and
						// rereads the field, which rebuilds the statement prefix after this
						// programmatic setText.
						rpcPanel.tableNameTextField_keyTyped(null);
					}
					else if(stDropped)
					{
						// The column comes from the table's selection at release time, while the
						// row comes from the last drag position.
						targetColumn = rpcTable.getSelectedColumn();
						if(targetRow != -1 && targetColumn != -1)
						{
							rpcTable.setValueAt(inputDragged.toString(),
									targetRow, targetColumn);
						}
					}
				}
			}
		};
		detailTree.addMouseListener(ma);

		final Container contentPaneForDrag = contentPane;
		MouseMotionAdapter mma = new MouseMotionAdapter()
		{
			public void mouseDragged(MouseEvent e)
			{
				Point p;
				if(inputDragged == null)
				{
					return;
				}

				if(pPressed != null)
				{
					// While a press point is stored, moves under 10 pixels on both axes are
					// ignored, e.g. from (100,100) to (105,108); the first larger move clears it
					// so later moves are not filtered.
					if(Math.abs(pPressed.x - e.getPoint().x) < 10
							&& Math.abs(pPressed.y - e.getPoint().y) < 10)
					{
						return;
					}
				}
				pPressed = null;

				// getDeepestComponentAt works in the content pane's coordinates, but the event
				// point is relative to the tree.
				p = SwingUtilities.convertPoint(e.getComponent(),
						e.getPoint(), contentPaneForDrag);

				Component component = SwingUtilities.getDeepestComponentAt(
						contentPaneForDrag, p.x, p.y);
				if(component != null
						&& (component.equals(tableNameTextField) || component
								.equals(rpcTable)))
				{
					if(component.equals(tableNameTextField))
					{
						tnDropped = true;
						stDropped = false;
					}
					else if(component.equals(rpcTable))
					{
						// Converted again because rowAtPoint expects table coordinates.
						p = SwingUtilities.convertPoint(contentPaneForDrag,
								p, rpcTable);
						targetRow = rpcTable.rowAtPoint(p);
						// This adds to the selection, so rows hovered earlier in the same drag
						// stay selected.
						rpcTable.addRowSelectionInterval(targetRow, targetRow);
						tnDropped = false;
						stDropped = true;
					}
				}
				else
				{
					// Only targetRow is cleared here; the flags from an earlier hover keep their
					// values.
					targetRow = -1;
				}
			}
		};
		detailTree.addMouseMotionListener(mma);

		addWindowListener(new WindowAdapter()
		{
			public void windowActivated(WindowEvent e)
			{
				TreePath tp = input.getSourceTreePath();
				pDetailTree.ensureIndexIsVisible(tp);

			}
		});
		// Clears any default button on the root pane, so Enter in the name field is not routed to
		// a dialog button.
		getRootPane().setDefaultButton(null);
	}

	/**
	 * Stores the input first, because the window listener needs it once the dialog activates, and
	 * loads the tree before the dialog becomes visible.
	 */
	public void show(Input input)
	{
		this.input = input;
		pDetailTree.init(input);
		show();
	}

	public Input getInput()
	{
		return input;
	}

	public DetailTreePane getDetailTreePane()
	{
		return pDetailTree;
	}


	public String getSqlStmt()
	{
		return rpcPanel.getSqlStmt();
	}  

}
