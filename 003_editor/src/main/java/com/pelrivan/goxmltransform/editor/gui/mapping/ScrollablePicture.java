package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTree;
import com.pelrivan.goxmltransform.editor.gui.components.MultilineToolTip;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A scrollable panel in InputWizardDialog to display the currently building
 * input expression in an image-alike format.
 * 
 */

public class ScrollablePicture extends JLabel implements Scrollable, GUIConsts {

	private static final int ISIZE = 16;// image icon size
	private static final int IMAGE_GAP = 4;
	private static final int INPUT_HOR_EX = ISIZE;
	private static final int INPUT_VER_EX = ISIZE / 2;
	private static final int PARAM_HOR_EX = ISIZE / 2;
	private static final int PARAM_VER_EX = IMAGE_GAP;
	private static final int TAB_EXT = ISIZE * 2;
	private static final int LINE_UNIT = 20;
	private static final int INDENT = 30;// tab indent
	private static final int GAP = (ISIZE * 2) + (ISIZE / 2);
	private static final BasicStroke STROKE = new BasicStroke(2.0f);
	/**
	 * This is read once when the class loads; at 96 dpi it is 24 pixels.
	 */
	private static final int MAX_UNIT_INC = Toolkit.getDefaultToolkit().getScreenResolution() / 4;
	private static final int EDGE = 10;
	/**
	 * These are bit flags and may combine; right plus down is 10.
	 */
	private static final int UPBOUND = 1;
	private static final int DOWNBOUND = 2;
	private static final int LEFTBOUND = 4;
	private static final int RIGHTBOUND = 8;
	private static final int NODIRECTION = 0;

	InputWizardDialog wizard = null;
	private Dog dog = null;
	private int inputHeight = 0;
	private int paramHeight = 0;
	private int inputBase = 0;// baseline offset
	private int paramBase = 0;// baseline offset
	private Font font = null;
	private Font fontBold = null;
	private Input inputHiLited = null;
	private Parameter paramHiLited = null;
	// view rim areas the mouse has been dragged into, which are to be scrolled
	private int bound = NODIRECTION;
	private Point point = null;
	private Timer timer = null;

	/**
	 * Create a ScrollablePicture instance.
	 * 
	 * @param w
	 *            The wizard instance.
	 */
	public ScrollablePicture(InputWizardDialog w) {
		super();

		this.wizard = w;
		// to enable call to createToolTip()
		setToolTipText("");
		addMouseListener(new MouseAdapter() {
			/**
			 * Change the highlighted input or parameter item when the mouse
			 * is pressed.
			 */
			public void mousePressed(MouseEvent e) {
				changeItemHiLited(e.getPoint());
			}

			public void mouseReleased(MouseEvent e) {
				// no popup for when no input or parameter item is highlighted
				if (!anyItemHiLited())
					return;

				if (e.isPopupTrigger())
					wizard.popup.show(e.getComponent(), e.getX(), e.getY());
				else if (e.getClickCount() == 2) // double-click
					showPopupPanel(e.getComponent(), e.getX(), e.getY());
			}
		});
	}

	/**
	 * Take the input position (x, y) relative to the component 'invoker'
	 * (ScrollablePicture) as reference and show the popup panel. If can't
	 * accept constant, expression or IWayQuery as input to the highlighted item
	 * then return immediately.
	 * 
	 * @param invoker
	 *            The component the position is relative to.
	 * @param x
	 *            The input X.
	 * @param y
	 *            The input Y.
	 */
	public void showPopupPanel(Component invoker, int x, int y) {
		boolean acceptConstant = acceptInput(Input.FROM_CONSTANT);
		boolean acceptExpression = acceptInput(Input.FROM_EXPRESSION);
		// IWay queries are not accepted here
		boolean acceptIWayQuery = false;
		if (!acceptConstant && !acceptExpression && !acceptIWayQuery)
			return;

		wizard.rbConstant.setEnabled(acceptConstant);
		wizard.rbExpression.setEnabled(acceptExpression);
		wizard.rbIWayQuery.setEnabled(acceptIWayQuery);

		// put the popup top-left corner at the location of input position
		// (x, y), kept inside the viewport
		Dimension d = wizard.pPopup.getPreferredSize();
		Point p = new Point(x, y);
		p = SwingUtilities.convertPoint(invoker, p, wizard.layeredPane);
		Rectangle b = invoker.getParent().getBounds();// viewport
		b = SwingUtilities.convertRectangle(invoker.getParent().getParent(), b, wizard.layeredPane);
		x = p.x;
		// The popup moves left or up so that its right and bottom edges stay inside the viewport.
		// The viewport bounds come from its parent's coordinates, converted into the layered pane.
		if (p.x + d.width > b.x + b.width)
			x = b.x + b.width - d.width;
		y = p.y;
		if (p.y + d.height > b.y + b.height)
			y = b.y + b.height - d.height;

		Input input = getItem();
		boolean did = false;
		if (input == null || input.getSourceType() != Input.FROM_EXPRESSION
				&& input.getSourceType() != Input.FROM_IWAY_QUERY) {
			if (wizard.rbConstant.isEnabled()) {
				wizard.rbConstant.doClick();
				did = true;
			}
			wizard.tfPopup.setText(input == null ? "" : input.getSourceType() == Input.FROM_CONSTANT ? input
					.getConstant() : "");
		} else {
			if (input.getSourceType() == Input.FROM_EXPRESSION) {
				if (wizard.rbExpression.isEnabled()) {
					wizard.rbExpression.doClick();
					did = true;
				}
				wizard.tfPopup.setText(input.getExpression());
			} else if (input.getSourceType() == Input.FROM_IWAY_QUERY) {
				if (wizard.rbIWayQuery.isEnabled()) {
					wizard.rbIWayQuery.doClick();
					did = true;
				}
				wizard.tfPopup.setText(input.getIwayQuery().toString());
			}
		}
		// This falls back when the radio button matching the current type is disabled.
		if (!did) {
			// select the first enabled choice
			if (wizard.rbConstant.isEnabled())
				wizard.rbConstant.doClick();
			else if (wizard.rbExpression.isEnabled())
				wizard.rbExpression.doClick();
			else if (wizard.rbIWayQuery.isEnabled())
				wizard.rbIWayQuery.doClick();
		}
		wizard.tfPopup.transferFocus();

		wizard.pPopup.setBounds(x, y, d.width, d.height);
		wizard.pPopup.doLayout();
		wizard.tfPopup.requestFocus();
	}

	/**
	 * For touch-over tip text.
	 * 
	 * @return a JToolTip instance.
	 */
	public JToolTip createToolTip() {
		return new MultilineToolTip();
	}

	/**
	 * Returns the tip text of the input or parameter item under the mouse,
	 * leaving the current highlighting unchanged.
	 */
	public String getToolTipText(MouseEvent e) {
		Input inputOld = inputHiLited;
		Parameter paramOld = paramHiLited;
		inputHiLited = null;
		paramHiLited = null;
		// With repaint false, the dogs' selection marks stay as they are. The fields are restored
		// below, so a tooltip never moves the highlight.
		findInput(dog, e.getPoint(), false);
		findParameter(dog, e.getPoint(), false);
		String toolTipText = null;
		if (inputHiLited != null)
			toolTipText = inputHiLited.getToolTipText();
		else if (paramHiLited != null)
			toolTipText = paramHiLited.toString();
		inputHiLited = inputOld;
		paramHiLited = paramOld;

		return toolTipText;
	}

	/**
	 * Highlights the item under the dragged point. If the point is dragged
	 * into the rim of the viewport, a timer scrolls the view by the unit
	 * increment.
	 * 
	 * @param p
	 *            The dragged point position.
	 */
	public void mouseDragged(Point p) {
		point = p;
		changeItemHiLited(point);
		JViewport vp = (JViewport) getParent();
		Rectangle viewRect = vp.getViewRect();
		Dimension size = getSize();
		bound = 0;
		if (viewRect.width < size.width) {
			// negative edge means out of view
			int rightEdge = viewRect.width - (point.x - viewRect.x);
			int leftEdge = point.x - viewRect.x;
			// Only a point inside the view and within EDGE pixels of its edge scrolls; a negative
			// distance means the point is outside the view. Right is checked before left, so at
			// most one horizontal bit is set.
			if (rightEdge < EDGE && rightEdge >= 0)
				bound |= RIGHTBOUND;
			else if (leftEdge < EDGE && leftEdge >= 0)
				bound |= LEFTBOUND;
		}
		if (viewRect.height < size.height) {
			int downEdge = viewRect.height - (point.y - viewRect.y);
			int upEdge = point.y - viewRect.y;
			if (downEdge < EDGE && downEdge >= 0)
				bound |= DOWNBOUND;
			else if (upEdge < EDGE && upEdge >= 0)
				bound |= UPBOUND;
		}
		// Only one timer runs at a time. Later drags just update bound and point, which the
		// running timer reads on each tick.
		if (bound != NODIRECTION && timer == null) {
			/**
			 * Create and also start a timer to scroll related direction by the
			 * unit increment in every 200 milliseconds when the mouse is
			 * dragged into the area of the viewport rim.
			 */
			timer = new Timer(200, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Rectangle vr = vp.getViewRect();
					int x = vr.x;
					int y = vr.y;
					int unit;
					// checked in the same order as in mouseDragged()
					if ((bound & RIGHTBOUND) == RIGHTBOUND) {
						// The step is the distance to the next multiple of MAX_UNIT_INC, and
						// Math.min keeps the view from scrolling past the right end of the
						// component.
						unit = getScrollableUnitIncrement(vr, SwingConstants.HORIZONTAL, 1);
						x += Math.min(unit, size.width - (vr.width + vr.x));
					} else if ((bound & LEFTBOUND) == LEFTBOUND) {
						unit = getScrollableUnitIncrement(vr, SwingConstants.HORIZONTAL, -1);
						x -= Math.min(unit, vr.x);
					}
					if ((bound & DOWNBOUND) == DOWNBOUND) {
						unit = getScrollableUnitIncrement(vr, SwingConstants.VERTICAL, 1);
						y += Math.min(unit, size.height - (vr.height + vr.y));
					} else if ((bound & UPBOUND) == UPBOUND) {
						unit = getScrollableUnitIncrement(vr, SwingConstants.VERTICAL, -1);
						y -= Math.min(unit, vr.y);
					}
					// Stopping when the view cannot move ends the timer at the end of the content,
					// even while the mouse stays on the rim.
					if (x == vr.x && y == vr.y) { // no unit inc
						timer.stop();
						timer = null;
					} else {
						vp.setViewPosition(new Point(x, y));
						// The point is shifted by the scrolled amount so the highlight follows the
						// item now under the stationary mouse.
						point = new Point(point.x + (x - vr.x), point.y + (y - vr.y));
						changeItemHiLited(point);
					}
				}
			});
			timer.start();
		} else if (bound == NODIRECTION && timer != null) {
			timer.stop();
			timer = null;
		}
	}

	/**
	 * Stop the drag-scrolling timer if it is running.
	 */
	public void mouseReleased() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	/**
	 * Highlight the item at the given point and repaint if the highlighted
	 * item changed.
	 * 
	 * @param p
	 *            The point position of the pressed, dragged, released, etc.
	 *            mouse event.
	 */
	final void changeItemHiLited(Point p) {
		Input inputOld = inputHiLited;
		Parameter paramOld = paramHiLited;
		inputHiLited = null;
		paramHiLited = null;
		// Both searches run over the whole tree with repaint true, which clears the marks on every
		// other dog. A point cannot match both a box and a tab, because the tabs lie below the
		// box.
		findInput(dog, p, true);
		findParameter(dog, p, true);
		if (inputOld != inputHiLited || paramOld != paramHiLited)
			repaint();
	}

	/**
	 * Find the input box containing the point.
	 * 
	 * @param dog
	 *            The dog to search from.
	 * @param p
	 *            The point.
	 * @param repaint
	 *            True if the selection marks are to be updated.
	 */
	private void findInput(Dog dog, Point p, boolean repaint) {
		if (dog == null)
			return;

		/**
		 * When only the tip text is needed (repaint false), the search stops
		 * as soon as an input has been found.
		 */
		if (dog.getBoxRect().contains(p)) {
			inputHiLited = dog.input;
			if (repaint)
				dog.boxIsSelected = true;
		} else {
			if (repaint)
				dog.boxIsSelected = false;
		}
		// Only the tooltip lookup stops early; a repaint search must visit every dog to clear its
		// mark.
		if (!repaint && inputHiLited != null)
			return;

		for (int n = 0; n < dog.children.length; n++)
			findInput(dog.children[n], p, repaint);
	}

	/**
	 * Find the parameter tab containing the point.
	 * 
	 * @param dog
	 *            The dog to search from.
	 * @param p
	 *            The point.
	 * @param repaint
	 *            True if the selection marks are to be updated.
	 */
	private void findParameter(Dog dog, Point p, boolean repaint) {
		if (dog == null)
			return;

		// The mark is reset on every dog, and recursion continues after a hit so that older marks
		// elsewhere are cleared.
		if (repaint)
			dog.tabSelected = -1;// reset dog.tabSelected
		int n = 0;
		for (; n < dog.children.length; n++) {
			if (dog.getTabRect(n).contains(p)) {
				paramHiLited = dog.input.getFunction().getParameter(n);
				if (!repaint)
					return;

				dog.tabSelected = n;
				break;
			}
		}
		for (n = 0; n < dog.children.length; n++)
			findParameter(dog.children[n], p, repaint);
	}

	/**
	 * Return whether the mouse highlighted some input or parameter item.
	 * 
	 * @return True if an item is highlighted.
	 */
	public boolean anyItemHiLited() {
		return inputHiLited != null || paramHiLited != null;
	}

	/**
	 * Return whether the parameter holding the highlighted input or the
	 * highlighted parameter can accept the input type (say, a constant) of the
	 * to-replace input of the changing popup panel.
	 * 
	 * @param inputType
	 *            The input type.
	 * @return True if can accept this.
	 */
	public boolean acceptInput(int inputType) {
		Parameter param = paramHiLited;
		if (inputHiLited != null)
			param = getParamHoldingInputHiLited();

		// A null parameter is the root with no detail dialog; in that case every input type is
		// accepted.
		return param == null || param.accept(inputType);
	}

	/**
	 * Returns whether the highlighted input or parameter can be removed. The
	 * wizard's root input and empty parameters cannot be removed.
	 * 
	 * @return True if can remove.
	 */
	public boolean canRemove() {
		// The root input and an empty parameter cannot be removed.
		if (inputHiLited != null && wizard.input.equals(inputHiLited))
			return false;
		if (paramHiLited != null && paramHiLited.getValue() == null)
			return false;

		return true;
	}

	/**
	 * Returns the highlighted item of the current ScrollablePicture instance.
	 * 
	 * @return The input item.
	 */
	public Input getItem() {
		if (inputHiLited != null)
			return inputHiLited;
		return paramHiLited.getValue();
	}

	/**
	 * Replace the highlighted input item with newInput, which may be null
	 * meaning the item is dropped out of the input.
	 * 
	 * @param newInput
	 *            The new input.
	 */
	public void setItem(Input newInput) {
		if (inputHiLited != null) {
			if (wizard.input.equals(inputHiLited))
				wizard.input = newInput;
			else {
				// The holding parameter is kept highlighted, so that when newInput is null its tab
				// is reselected in the rebuilt tree.
				paramHiLited = getParamHoldingInputHiLited();
				paramHiLited.setValue(newInput);
			}
		} else
			// paramHiLited != null
			paramHiLited.setValue(newInput);

		// calculate() rebuilds every dog, which drops all selection marks. The calls below restore
		// the mark by identity on the new tree.
		calculate();
		/**
		 * Mark the item holding the change as selected in the newly built
		 * dogs.
		 */
		if (newInput != null) {
			paramHiLited = null;
			inputHiLited = newInput;
			markInputHiLited(dog);
		} else {
			inputHiLited = null;
			markParamHiLited(dog);
		}

		repaint();
	}

	/**
	 * Only called by setItem(Input)
	 * 
	 * @param dog
	 *            The dog instance.
	 * @return True if newInput found.
	 */
	private boolean markInputHiLited(Dog dog) {
		if (dog == null)
			return false;

		if (inputHiLited == dog.input) {
			dog.boxIsSelected = true;
			return true;
		}
		for (int n = 0; n < dog.children.length; n++)
			if (markInputHiLited(dog.children[n]))
				return true;

		return false;
	}

	/**
	 * Only called by setItem(Input).
	 * 
	 * @param dog
	 *            The dog instance.
	 * @return True if the highlighted parameter was found.
	 */
	private boolean markParamHiLited(Dog dog) {
		if (dog == null)
			return false;

		for (int n = 0; n < dog.children.length; n++) {
			if (paramHiLited == dog.input.getFunction().getParameter(n)) {
				dog.tabSelected = n;
				return true;
			}
		}
		for (int n = 0; n < dog.children.length; n++)
			if (markParamHiLited(dog.children[n]))
				return true;

		return false;
	}

	/**
	 * Returns the parameter holding the currently highlighted input item. If
	 * inputHiLited == wizard.input then return wizard.detailDialog.param.
	 * 
	 * @return The parameter holding input.
	 */
	private Parameter getParamHoldingInputHiLited() {
		if (wizard.input.equals(inputHiLited)) {
			// no detail dialog, no holding parameter
			if (wizard.detailDialog == null)
				return null;
			return wizard.detailDialog.param;
		}
		// breadth-first search through the function parameters
		ArrayList list = new ArrayList();
		list.add(wizard.input.getFunction());
		Function func;
		int count;
		Parameter param;
		Input input;
		while (true) {
			func = (Function) list.remove(0);
			count = func.getParameterCount();
			for (int n = 0; n < count; n++) {
				param = func.getParameter(n);
				input = param.getValue();
				if (input != null) {
					if (input.equals(inputHiLited))
						return param;
					else if (input.getSourceType() == Input.FROM_FUNCTION)
						list.add(input.getFunction());
				}
			}
		}
	}

	/**
	 * Calculate the layout and the dimension of the ScrollablePicture
	 * instance from the wizard's input.
	 */
	public void calculate() {
		if (fontBold == null)
			fontBold = getFont();// input font
		if (font == null && fontBold != null)
			font = fontBold.deriveFont(Font.PLAIN, fontBold.getSize2D() * 0.9f);// parameter
		// font
		FontMetrics fmInput = getFontMetrics(fontBold);
		inputHeight = fmInput.getHeight();
		// The baseline offset is leading + ascent from the top of a line.
		inputBase = fmInput.getLeading() + fmInput.getAscent();
		FontMetrics fmParam = getFontMetrics(font);
		paramHeight = fmParam.getHeight();
		paramBase = fmParam.getLeading() + fmParam.getAscent();

		dog = new Dog(GAP, GAP, wizard.input, fmInput, fmParam);

		// The dog starts at (GAP, GAP), so the preferred size adds a 40-pixel margin on every
		// side.
		setPreferredSize(new Dimension(dog.widthWhole + GAP + GAP, dog.heightWhole + GAP + GAP));
		revalidate();
		repaint();
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		drawDog(g2, dog);
	}

	private void drawDog(Graphics2D g2, Dog dog) {
		g2.setColor(Color.black);
		int x = dog.x;
		int y = dog.y;
		Stroke defaultStroke = null;
		if (dog.boxIsSelected) {
			defaultStroke = g2.getStroke();
			g2.setStroke(STROKE);
		}
		g2.drawRect(x, y, dog.widthBox, dog.heightBox);
		// The icon is centred on the first text line.
		g2.drawImage(dog.image, x + INPUT_HOR_EX, y + INPUT_VER_EX + (inputHeight - ISIZE) / 2,
			ISIZE, ISIZE, null);
		int ySaved = y;
		y += INPUT_VER_EX + inputBase;
		g2.setFont(fontBold);
		for (int n = 0; n < dog.inputText.length; n++) {
			g2.drawString(dog.inputText[n], x + INPUT_HOR_EX + ISIZE + IMAGE_GAP, y);
			y += inputHeight;
		}
		// The wider stroke is applied to the box only and restored before the tabs are drawn.
		if (dog.boxIsSelected)
			g2.setStroke(defaultStroke);

		// parameter tabs below the box, each linked to its child
		int count = dog.children.length;
		y = ySaved + dog.heightBox;
		g2.setFont(font);
		for (int n = 0; n < count; n++) {
			if (dog.tabSelected == n) {
				defaultStroke = g2.getStroke();
				g2.setStroke(STROKE);
			}
			g2.drawRect(x, y, dog.widthTab[n], dog.heightTab);
			g2.setColor(Color.gray);
			g2.drawString(dog.paramText[n], x + PARAM_HOR_EX, y + PARAM_VER_EX + paramBase);
			g2.setColor(Color.black);
			if (dog.tabSelected == n)
				g2.setStroke(defaultStroke);

			Dog child = dog.children[n];
			if (child != null) {
				int x1 = x + INDENT;
				int y1 = y + dog.heightTab;
				int x2 = child.x + INDENT;
				int y2 = child.y;
				// Tab n drops its link line LINE_UNIT * (count - n) below the tabs. With 3 tabs
				// that is 60, 40 and 20, so the horizontal segments never overlap; the first one
				// runs level with the children's top.
				int ym = y1 + LINE_UNIT * (count - n);
				g2.drawLine(x1, y1, x1, ym);
				g2.drawLine(x1, ym, x2, ym);
				g2.drawLine(x2, ym, x2, y2);

				drawDog(g2, child);
			}
			// Tabs run left to right, each starting where the previous one ended.
			x += dog.widthTab[n];
		}
	}

	/**
	 * Called by JViewport in implementation of Scrollable.
	 * 
	 * @return a Dimension instance.
	 */
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * Returns the distance to the next multiple of MAX_UNIT_INC in the
	 * scrolling direction.
	 * 
	 * See Scrollable
	 * 
	 * @param visibleRect
	 *            The visible Rectangle.
	 * @param orientation
	 *            The orientation value.
	 * @param direction
	 *            The direction value.
	 * @return The increment.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		int currentPosition = 0;
		if (orientation == SwingConstants.HORIZONTAL)
			currentPosition = visibleRect.x;
		else
			currentPosition = visibleRect.y;

		if (direction < 0) {
			// Scrolling back goes to the previous multiple, or a full step when already on one.
			// With MAX_UNIT_INC 24: position 50 gives 2, and position 48 gives 24.
			int newPosition = currentPosition - (currentPosition / MAX_UNIT_INC) * MAX_UNIT_INC;
			return (newPosition == 0) ? MAX_UNIT_INC : newPosition;
		} else {
			// Scrolling forward goes to the next multiple. With MAX_UNIT_INC 24: position 50 gives
			// 72 - 50 = 22, and position 48 gives 24.
			return ((currentPosition / MAX_UNIT_INC) + 1) * MAX_UNIT_INC - currentPosition;
		}
	}

	/**
	 * Returns the visible width or height less MAX_UNIT_INC.
	 * 
	 * See Scrollable
	 * 
	 * @param visibleRect
	 *            The visible Rectangle.
	 * @param orientation
	 *            The orientation.
	 * @param direction
	 *            The direction.
	 * @return The increment.
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == SwingConstants.HORIZONTAL)
			return visibleRect.width - MAX_UNIT_INC;
		else
			return visibleRect.height - MAX_UNIT_INC;
	}

	/**
	 * With false, the picture keeps its preferred size and the viewport scrolls when the picture
	 * is larger.
	 */
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	/**
	 * Layout node of one input: a box with its text and icon, the parameter
	 * tabs below it and the child nodes of the parameter values.
	 * 
	 */
	class Dog {

		Input input = null;
		Dog[] children = null;
		int x = 0, y = 0;// top left corner
		String[] inputText = null;// text lines shown in the box
		Image image = null;
		// box
		int widthBox = 0;
		int heightBox = 0;
		// tabs
		String[] paramText = null;
		int[] widthTab = null;
		int heightTab = 0;
		// the whole composite
		int widthWhole = 0;
		int heightWhole = 0;

		boolean boxIsSelected = false;
		// assigned as tabIndex or -1 if not selected
		int tabSelected = -1;

		/**
		 * Lays out the input and, recursively, the inputs of its function
		 * parameters below it.
		 * 
		 * @param x
		 *            The input X.
		 * @param y
		 *            The input Y.
		 * @param input
		 *            The input instance.
		 * @param fmInput
		 *            The input font metrics.
		 * @param fmParam
		 *            The param font metrics.
		 */
		Dog(int x, int y, Input input, FontMetrics fmInput, FontMetrics fmParam) {
			this.x = x;
			this.y = y;
			this.input = input;
			// This reads the outer inputHeight, so calculate() must set the metrics before
			// building any Dog.
			int sourceType = input.getSourceType();
			int count = 0;
			switch (sourceType) {
				case Input.FROM_INPUT:
					inputText = GUIUtils.splitText(CuteTree.getPath(input.getSourceTreePath(),
						true));
					image = ((ImageIcon) ICON_INPUT).getImage();
					break;

				case Input.FROM_FUNCTION:
					Function func = input.getFunction();
					inputText = new String[] { func.getName() };
					image = ((ImageIcon) ICON_FUNCTION).getImage();
					count = func.getParameterCount();
					break;

				case Input.FROM_CONSTANT:
					inputText = new String[] { input.getConstant() };
					image = ((ImageIcon) ICON_CONSTANT).getImage();
					break;

				case Input.FROM_EXPRESSION:
					inputText = new String[] { input.getExpression() };
					image = ((ImageIcon) ICON_EXPRESSION).getImage();
					break;

				case Input.FROM_IWAY_QUERY:
					inputText = new String[] { input.getIwayQuery().toString() };
					image = ((ImageIcon) ICON_IWAY_QUERY).getImage();
					break;
			}
			children = new Dog[count];
			paramText = new String[count];
			if (sourceType == Input.FROM_FUNCTION) {
				Function func = input.getFunction();
				for (int n = 0; n < count; n++)
					paramText[n] = func.getParameter(n).getName();
			}
			widthTab = new int[count];

			// widths and heights of the box and tabs
			widthBox = 0;
			for (int n = 0; n < inputText.length; n++)
				widthBox = Math.max(widthBox, fmInput.stringWidth(inputText[n]));
			// Worked example: for text 100 wide, 16 + 16 + 4 + 100 + 16 = 152.
			widthBox = INPUT_HOR_EX + ISIZE + IMAGE_GAP + widthBox + INPUT_HOR_EX;

			// An empty text array still takes one line of height. With inputHeight 15 and two
			// lines: 8 + 30 + 8 = 46.
			heightBox = INPUT_VER_EX + inputHeight * Math.max(inputText.length, 1) + INPUT_VER_EX;

			int widthTabs = 0;
			for (int n = 0; n < count; n++) {
				// Each tab is at least 60 wide. Text 30 wide gives 8 + 30 + 8 = 46, which becomes
				// 60.
				widthTab[n] = Math.max(PARAM_HOR_EX + fmParam.stringWidth(paramText[n]) + PARAM_HOR_EX,
					60);
				widthTabs += widthTab[n];
			}
			heightTab = PARAM_VER_EX + paramHeight + PARAM_VER_EX;
			widthBox = Math.max(widthBox, widthTabs + TAB_EXT);
			widthBox = Math.max(widthBox, 60);

			// sub-graph node
			int xChild = this.x;
			// This leaves LINE_UNIT rows below the tabs, one per parameter, for the horizontal
			// link segments drawn in drawDog().
			int yChild = this.y + heightBox + heightTab + LINE_UNIT * count;

			/**
			 * Children are laid out side by side; the tallest one adds to the
			 * whole height.
			 */
			int maxChildHeight = 0;
			if (sourceType == Input.FROM_FUNCTION) {
				Function func = input.getFunction();
				Input child;
				for (int n = 0; n < count; n++) {
					child = func.getParameter(n).getValue();
					if (child != null) {
						children[n] = new Dog(xChild, yChild, child, fmInput, fmParam);
						xChild += (children[n].widthWhole + GAP);
						maxChildHeight = Math.max(maxChildHeight, children[n].heightWhole);
					} else
						children[n] = null;
				}
			}

			// After the loop xChild carries one trailing GAP, which is subtracted here. With no
			// children the result is -GAP, so the box width wins.
			widthWhole = Math.max(widthBox, xChild - this.x - GAP);
			// With no children, yChild still includes the box and tab strip, so the whole height
			// never drops below them.
			heightWhole = yChild - this.y + maxChildHeight;// plus
			// children
			// max
			// height
		}

		Rectangle getBoxRect() {
			return new Rectangle(x, y, widthBox, heightBox);
		}

		Rectangle getTabRect(int index) {
			int widths = 0;
			for (int n = 0; n < index; n++)
				widths += widthTab[n];
			// Worked example: with tab widths 60 and 80, tab 2 starts at x + 140, just below the
			// box.
			return new Rectangle(x + widths, y + heightBox, widthTab[index], heightTab);
		}
	}
}
