/*
 * A modal dialog that edits one Input as a picture. The left side holds the detail tree of source
 * paths and the function tree; the right side holds a ScrollablePicture in a scroll pane. Mouse
 * listeners on the two trees turn a press into a dragged Input and move a label in the drag layer
 * while the pointer moves. On release they hand the Input to the picture's highlighted item if
 * that item accepts its source type. The picture, the popup menu and the in-place panel all act on
 * that highlighted item, and ScrollablePicture reads and writes the package fields. Callers call
 * show(Input), then read getInput after OK.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteButton;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.CutePopupMenu;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;

/**
 * Function Wizard: builds an input as a picture (ScrollablePicture) of boxes and parameter tabs.
 * Source paths and functions are dragged from the left onto a box, which they replace, or onto a
 * parameter tab, which they fill. A double click on an item opens a small panel in place to type
 * a constant or an expression; a right click offers the same, the detail dialog, and removal.
 */
public class InputWizardDialog extends CuteDialog implements GUIConsts {
	/**
	 * Preferred width given to both source panes on the left.
	 */
	private static final int PREFERRED_WIDTH = 300;

	// read and written by ScrollablePicture
	Input input = null;
	/**
	 * Set only by the constructor that takes a DetailDialog; null when the wizard is opened over
	 * the frame.
	 */
	DetailDialog detailDialog = null;
	/**
	 * The dialog's layered pane: the dragged label sits in its drag layer and the in-place panel
	 * in its popup layer.
	 */
	JLayeredPane layeredPane = null;
	JPanel pPopup = null;
	JPopupMenu popup = null;
	JRadioButton rbConstant = null;
	JRadioButton rbExpression = null;
	/**
	 * Always in the button group, but added to the panel only when queries are enabled.
	 */
	JRadioButton rbIWayQuery = null;
	JTextField tfPopup = null;

	/**
	 * Passed to detail dialogs, and used to strip the query type from the mask they get.
	 */
	private boolean queryEnabled = false;
	private DetailTreePane pDetailTree = null;
	private FunctionPane pFuncPane = null;
	private ScrollablePicture picture = null;
	private JMenuItem miEdit = null;
	private JMenuItem miDetail = null;
	private JMenuItem miRemove = null;
	// where the mouse was last pressed on the picture
	private Point pointPressed = new Point();

	// dragging
	private JLabel draggedLabel = null;
	/**
	 * The Input made by a press on a tree row; null when no drag is going on, and cleared on every
	 * release.
	 */
	private Input inputDragged = null;
	/**
	 * Where the press happened, in tree coordinates. It is set to null once the pointer moves 10
	 * pixels or more on either axis, which marks the gesture as a drag rather than a click.
	 */
	private Point pPressed = null;
	/**
	 * Kept so the copy-drop cursors set while dragging can be undone on release.
	 */
	private Cursor cursorDefault = null;

	/**
	 * Opens over the application frame, so detailDialog stays null.
	 */
	public InputWizardDialog(boolean queryEnabled) {
		super(GUIUtils.getFrame(), "Function Wizard", true);
		initialize(queryEnabled);
	}

	/**
	 * Wizard opened from a detail dialog; the parameter that dialog edits limits what the input
	 * may be.
	 */
	public InputWizardDialog(DetailDialog parent, boolean queryEnabled) {
		super(parent, "Function Wizard", true);
		this.detailDialog = parent;
		initialize(queryEnabled);
	}

	/**
	 * Builds every component once; show(Input) later loads each new Input into them. layeredPane
	 * must be set before the dragged label and the in-place panel are added to it.
	 */
	private void initialize(boolean queryEnabled) {
		this.queryEnabled = queryEnabled;
		Container contentPane = getContentPane();
		layeredPane = getLayeredPane();
		cursorDefault = getCursor();

		// The label follows the pointer in the drag layer while dragging; zero bounds hide it.
		draggedLabel = new JLabel();
		// Position 0 puts the label in front of anything else in the drag layer.
		layeredPane.add(draggedLabel, JLayeredPane.DRAG_LAYER, 0);

		//--------------- Sources ----------------
		pDetailTree = new DetailTreePane(PREFERRED_WIDTH);
		pDetailTree.setBorder(GUIUtils.getCompoundBorder("Input"));
		pFuncPane = new FunctionPane(PREFERRED_WIDTH);
		pFuncPane.setBorder(GUIUtils.getCompoundBorder("Functions"));
		JSplitPane spSources = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pDetailTree, pFuncPane);
		spSources.setDividerSize(8);
		spSources.setBorder(null);
		// Extra height is shared equally between the two trees.
		spSources.setResizeWeight(0.5);

		//--------------- Picture ----------------
		picture = new ScrollablePicture(this);
		picture.setBackground(Color.white);
		JScrollPane spPicture = new JScrollPane(picture);
		spPicture.getViewport().setBackground(Color.white);
		spPicture.setPreferredSize(new Dimension(460, 460));
		JPanel pPicture = new JPanel(new BorderLayout());
		pPicture.setBorder(GUIUtils.getCompoundBorder("Input Expression"));
		pPicture.add(spPicture, BorderLayout.CENTER);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, spSources, pPicture);
		splitPane.setDividerSize(8);
		splitPane.setBorder(new CompoundBorder(new EmptyBorder(3, 3, 3, 3), new EtchedBorder()));
		splitPane.setOneTouchExpandable(true);
		contentPane.add(splitPane, BorderLayout.CENTER);

		//--------------- In-place panel for constants and expressions ----------------
		makePopupPanel();

		//--------------- Popup menu of the picture ----------------
		popup = new CutePopupMenu();
		miEdit = new JMenuItem("Constant or Expression...");
		miEdit.setMnemonic(KeyEvent.VK_C);
		miEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the in-place panel at the last press on the picture, so it appears over
				// the item the menu was raised for.
				picture.showPopupPanel(picture, pointPressed.x, pointPressed.y);
			}
		});
		popup.add(miEdit);
		miDetail = new JMenuItem("Detail...");
		miDetail.setMnemonic(KeyEvent.VK_D);
		miDetail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showItemDetail();
			}
		});
		popup.add(miDetail);
		popup.addSeparator();
		miRemove = new JMenuItem("Remove");
		miRemove.setMnemonic(KeyEvent.VK_R);
		miRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removal is done by setting the highlighted item to null.
				picture.setItem(null);
			}
		});
		popup.add(miRemove);
		popup.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Checked each time the menu opens, because the highlighted item changes between
				// openings. Editing is offered only where that place accepts a constant or an
				// expression, and removal only where the picture allows it.
				miEdit.setEnabled(picture.acceptInput(Input.FROM_CONSTANT)
						|| picture.acceptInput(Input.FROM_EXPRESSION));
				miRemove.setEnabled(picture.canRemove());
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});

		// ScrollablePicture highlights on press and acts on release; here a press also closes the
		// in-place panel, and shows the popup where the trigger comes with the press.
		picture.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Stored for the edit menu item, which opens the in-place panel at this point.
				pointPressed = e.getPoint();
				hidePopupPanel();
				// With no highlighted item there is nothing to act on, so no menu appears.
				if (e.isPopupTrigger() && picture.anyItemHiLited())
					popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});

		//--------------- Dragging from the trees ----------------
		addDragSource(pDetailTree.getDetailTree());
		addDragSource(pFuncPane.getFunctionTree());

		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				// Ensure that source tree path is visible
				TreePath tp = input.getSourceTreePath();
				pDetailTree.ensureIndexIsVisible(tp);
			}
		});

		addOKCancelPane();
		addTitlePane(new String[] {
				"Drag an input path or a function onto a box to replace it,",
				"or onto a parameter tab to fill it. Double click an item to type",
				"a constant or an expression; right click it for more.", });
	}

	/**
	 * The panel in the popup layer that takes a constant or an expression for the highlighted
	 * item. ScrollablePicture.showPopupPanel places it by its bounds; it is shown only while
	 * its bounds are not empty.
	 */
	private void makePopupPanel() {
		pPopup = new JPanel(new BorderLayout(0, 2)) {
			// Every show and hide goes through setBounds, so visibility follows size: setBounds(0,
			// 0, 0, 0) hides the panel, while any positive width and height shows it.
			public void setBounds(int x, int y, int width, int height) {
				super.setBounds(x, y, width, height);
				setVisible(width > 0 && height > 0);
			}
		};
		pPopup.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.gray),
				new EmptyBorder(2, 4, 2, 4)));

		JPanel pRadios = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		ButtonGroup bg = new ButtonGroup();
		rbConstant = new JRadioButton("Constant");
		rbConstant.setMnemonic(KeyEvent.VK_O);
		bg.add(rbConstant);
		pRadios.add(rbConstant);
		rbExpression = new JRadioButton("Expression");
		rbExpression.setMnemonic(KeyEvent.VK_E);
		bg.add(rbExpression);
		pRadios.add(rbExpression);
		rbIWayQuery = new JRadioButton("SQL Statement");
		// Kept in the group even when not shown, so only one of the three buttons can be selected.
		bg.add(rbIWayQuery);
		// as in the detail dialog, the query choice is there only when queries are enabled
		if (queryEnabled)
			pRadios.add(rbIWayQuery);
		pPopup.add(pRadios, BorderLayout.NORTH);

		tfPopup = new CuteTextField(24);
		tfPopup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Enter in the text field applies the text, just as the Apply button does.
				applyPopupPanel();
			}
		});
		// Escape closes the panel only, not the dialog
		tfPopup.getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "hidePopupPanel");
		tfPopup.getActionMap().put("hidePopupPanel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				hidePopupPanel();
			}
		});
		pPopup.add(tfPopup, BorderLayout.CENTER);

		JPanel pButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		CuteButton btnApply = new CuteButton("Apply", null);
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyPopupPanel();
			}
		});
		pButtons.add(btnApply);
		CuteButton btnClose = new CuteButton("Close", null);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hidePopupPanel();
			}
		});
		pButtons.add(btnClose);
		pPopup.add(pButtons, BorderLayout.SOUTH);

		layeredPane.add(pPopup, JLayeredPane.POPUP_LAYER, 0);
		// Starts hidden: the empty bounds switch visibility off through the overridden setBounds.
		pPopup.setBounds(0, 0, 0, 0);
	}

	/**
	 * Put the constant or expression typed in the in-place panel in place of the highlighted
	 * item.
	 */
	final void applyPopupPanel() {
		// Stays null unless the constant or expression button is selected, and then nothing is
		// replaced.
		Input newInput = null;
		if (rbConstant.isSelected())
			newInput = new Input(tfPopup.getText(), Input.FROM_CONSTANT);
		else if (rbExpression.isSelected())
			newInput = new Input(tfPopup.getText(), Input.FROM_EXPRESSION);
		// The panel closes before the item is replaced, whatever the outcome.
		hidePopupPanel();
		// The highlight may have moved since the panel opened; with none left, the typed text is
		// dropped.
		if (newInput != null && picture.anyItemHiLited())
			picture.setItem(newInput);
	}

	final void hidePopupPanel() {
		// Only a visible panel is hidden, so focus is not pulled back to the picture on every
		// press.
		if (pPopup.isVisible()) {
			pPopup.setBounds(0, 0, 0, 0);
			picture.requestFocus();
		}
	}

	/**
	 * Edit the highlighted item in a detail dialog, limited to the input types the item's place
	 * accepts.
	 */
	final void showItemDetail() {
		// The new DetailDialog gets a throwaway Parameter; its mask lists the input types that the
		// highlighted place accepts.
		DetailDialog dialog = new DetailDialog(queryEnabled);
		Parameter param = new Parameter("");
		int mask = 0;
		// Each round shifts type one bit left, testing each bit value from FROM_INPUT up to
		// FROM_IWAY_QUERY and OR-ing in the ones the place accepts.
		for (int type = Input.FROM_INPUT; type <= Input.FROM_IWAY_QUERY; type <<= 1)
			if (picture.acceptInput(type))
				mask |= type;
		// With queries off, the query type is removed even if the place would take it.
		if (!queryEnabled)
			mask &= ~Input.FROM_IWAY_QUERY;
		param.setMask(mask);
		dialog.setMask(param);
		Input item = picture.getItem();
		// The dialog works on a copy, so cancelling leaves the picture's item as it was.
		dialog.show(item == null ? null : (Input) item.clone());
		// Only OK puts the edited input in place.
		if (dialog.ok())
			picture.setItem(dialog.getInput());
	}

	/**
	 * Rows of the tree can be dragged onto the picture: source paths from the detail tree,
	 * functions (a fresh copy of the prototype) from the function tree.
	 */
	private void addDragSource(final JTree tree) {
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				hidePopupPanel();
				inputDragged = null;
				// A press off any row, or with a button other than the left one, starts no drag.
				int row = tree.getRowForLocation(e.getX(), e.getY());
				if (row == -1 || !SwingUtilities.isLeftMouseButton(e))
					return;
				if (tree == pDetailTree.getDetailTree()) {
					// A row of the detail tree becomes an Input from that row's tree path.
					inputDragged = new Input(tree.getPathForRow(row));
					draggedLabel.setIcon(ICON_INPUT);
				} else {
					// The row is used as an index into the functions of the selected category. The
					// clone keeps the dropped function separate from the one held by Function.
					Function func = Function.getFunction(pFuncPane.getCategory(), row);
					inputDragged = new Input((Function) func.clone());
					draggedLabel.setIcon(ICON_FUNCTION);
				}
				draggedLabel.setText(inputDragged.toString());
				// Remembered so that mouseDragged can tell a click from a drag.
				pPressed = e.getPoint();
			}

			public void mouseReleased(MouseEvent e) {
				// A drop happens only after a real drag, that is, once pPressed has been cleared
				// by leaving the 10-pixel square around the press.
				if (inputDragged != null && pPressed == null) {
					picture.mouseReleased();
					Point p = SwingUtilities.convertPoint(tree, e.getPoint(), picture);
					// The release point must lie in the visible part of the picture and over a
					// highlighted item; anywhere else the drag ends with nothing changed.
					if (picture.getVisibleRect().contains(p) && picture.anyItemHiLited()) {
						// A place that refuses the source type keeps its item, and the message
						// tells the user which kind was refused.
						if (picture.acceptInput(inputDragged.getSourceType()))
							picture.setItem(inputDragged);
						else
							GUIUtils.showErrorMessage(InputWizardDialog.this,
									"This parameter does not accept "
											+ (inputDragged.getSourceType() == Input.FROM_FUNCTION
													? "a function." : "an input path."));
					}
				}
				// Whatever the outcome, the drag state, cursor and label are reset, so the next
				// press starts afresh.
				inputDragged = null;
				pPressed = null;
				setCursor(cursorDefault);
				draggedLabel.setBounds(0, 0, 0, 0);
			}
		});
		tree.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				// No drag is under way when the press was not on a row with the left button.
				if (inputDragged == null)
					return;
				// small moves are still a click
				if (pPressed != null && Math.abs(pPressed.x - e.getX()) < 10
						&& Math.abs(pPressed.y - e.getY()) < 10)
					return;
				// From here on the gesture counts as a drag, and the release will try a drop.
				pPressed = null;

				Point p = SwingUtilities.convertPoint(tree, e.getPoint(), picture);
				boolean drop = false;
				if (picture.getVisibleRect().contains(p)) {
					picture.mouseDragged(p);
					// The cursor shows whether a release at this point would be accepted.
					drop = picture.anyItemHiLited() && picture.acceptInput(inputDragged.getSourceType());
				} else {
					// outside the view nothing is highlighted and no scrolling goes on
					picture.mouseReleased();
					// A point off the picture clears any highlight.
					picture.changeItemHiLited(new Point(-1, -1));
				}
				setCursor(drop ? DragSource.DefaultCopyDrop : DragSource.DefaultCopyNoDrop);

				Dimension d = draggedLabel.getPreferredSize();
				p = SwingUtilities.convertPoint(tree, e.getPoint(), layeredPane);
				// beside the cursor, not under it
				draggedLabel.setBounds(p.x + 32, p.y + 20, d.width, d.height);
			}
		});
	}

	/**
	 * Show the wizard on a copy of the input; getInput gives the result when OK was pressed.
	 */
	public void show(Input i) {
		// The wizard edits a clone, so cancelling leaves the caller's Input untouched; null starts
		// from a new Input.
		input = (i == null) ? new Input() : (Input) i.clone();
		pDetailTree.init(input);
		pFuncPane.init(input.getFunction());
		// The picture is rebuilt from the new input before the dialog appears.
		picture.calculate();
		show();
	}

	/**
	 * The input must be complete: a path chosen, and every parameter of its functions given.
	 */
	protected boolean okWasPressed() {
		// Any open in-place panel is closed before the checks run.
		hidePopupPanel();
		// For example, an input of source type FROM_INPUT with no tree path is refused, and the
		// dialog stays open.
		if (input.getSourceType() == Input.FROM_INPUT && input.getSourceTreePath() == null) {
			GUIUtils.showErrorMessage(this, "You have to select one tree path.");
			return false;
		}
		// A function input is refused until isInstance reports that all its parameters are given.
		if (input.getSourceType() == Input.FROM_FUNCTION && !input.getFunction().isInstance()) {
			GUIUtils.showErrorMessage(this, "At least one parameter was not instanced.");
			return false;
		}
		// Only after both checks pass does the base class handle OK.
		return super.okWasPressed();
	}

	public Input getInput() {
		return input;
	}

	public DetailTreePane getDetailTreePane() {
		return pDetailTree;
	}
}
