package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.gui.GUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 *	An OK-Cancel Dialog
 */
public class CuteDialog
	extends JDialog
{
	public CuteDialog()
	{
		this((Frame)null, false);
	}
	public CuteDialog(Frame owner)
	{
		this(owner, false);
	}
	public CuteDialog(Frame owner, boolean modal)
	{
		this(owner, null, modal);
	}
	public CuteDialog(Frame owner, String title)
	{
		this(owner, title, false);
	}
	public CuteDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		// The buttons are created here but stay hidden until addOKCancelPane or
		// addOKCancelPaneSeparator is called.
		makeOKCancelButtons();
	}
	public CuteDialog(Dialog owner)
	{
		this(owner, false);
	}
	public CuteDialog(Dialog owner, boolean modal)
	{
		this(owner, null, modal);
	}
	public CuteDialog(Dialog owner, String title)
	{
		this(owner, title, false);
	}
	public CuteDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
		makeOKCancelButtons();
	}
	/**
	 *	Just build the buttons don't attach them
	 */
	private void makeOKCancelButtons()
	{
		// Our 2 buttons
		btnOK = new CuteButton("OK", null);
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// OK closes the dialog only when okWasPressed returns true. Subclasses can return
				// false to keep it open, for example after failed validation.
				if(okWasPressed())
				{
					// Closing goes through a WINDOW_CLOSING event, so the window listeners and the
					// default close operation apply just as for the title-bar close.
					dispatchEvent(new WindowEvent(CuteDialog.this, WindowEvent.WINDOW_CLOSING));
				}
			}
		});
		btnCancel = new CuteButton("Cancel", null);
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel does not set ok, so ok() stays false.
				dispatchEvent(new WindowEvent(CuteDialog.this, WindowEvent.WINDOW_CLOSING));
			}
		});
		// OK takes Cancel's preferred size, so both buttons are equally wide.
		btnOK.setPreferredSize(btnCancel.getPreferredSize());
		// Enter triggers OK, and OK gets focus when the window opens.
		setDefault(btnOK);
	}
	/**
	 ** Attach the OK, Cancel buttons
	 */
	protected void addOKCancelPane()
	{
		getContentPane().add(getSouthPane(), BorderLayout.SOUTH);
	}
	private JPanel getSouthPane()
	{
		JPanel pSouth = new JPanel();
		pSouth.setLayout(new BoxLayout(pSouth, BoxLayout.X_AXIS));
		pSouth.setBorder(new EmptyBorder(2, 0, 2, 0));
		// The glue pushes both buttons to the right edge.
		pSouth.add(Box.createHorizontalGlue());
		pSouth.add(btnOK);
		pSouth.add(Box.createHorizontalStrut(5));
		pSouth.add(btnCancel);
		pSouth.add(Box.createHorizontalStrut(5));
		return pSouth;
	}
	/**
	 ** Attach the OK, Cancel buttons with a separator
	 */
	protected void addOKCancelPaneSeparator()
	{
		JPanel pSouth = new JPanel(new BorderLayout());
		pSouth.add(new JSeparator(), BorderLayout.NORTH);
		pSouth.add(getSouthPane(), BorderLayout.CENTER);
		getContentPane().add(pSouth, BorderLayout.SOUTH);
	}
	/**	Add title pane to dialog using the default dialog title
	 ** pTitle
	 **/
	protected void addTitlePane()
	{
		title = getTitle();
		addTitlePaneToNorth();
	}
	/**	Add title pane to dialog using the specified text as message title
	 ** pTitle
	 **/
	protected void addTitlePane(String title)
	{
		this.title = title;
		addTitlePaneToNorth();
	}
	/**	Add title pane to dialog using the specified comments and the default
	 **	dialog title at message title
	 ** pTitle
     **/
	protected void addTitlePane(String[] comments)
	{
		if(title == null)
		{
			// A title set by an earlier call is kept; the dialog title is used only when none was
			// set.
			title = getTitle();
		}
		this.comments = comments;
		addTitlePaneToNorth();
	}
	/**	Add title pane to dialog using the specified comments and the specified text
	 **	as message title
	 ** pTitle
	 **/
	protected void addTitlePane(String title, String[] comments)
	{
		this.title = title;
		this.comments = comments;
		addTitlePaneToNorth();
	}
	/**	Add message title pane to dialog
	 **/
	private void addTitlePaneToNorth()
	{
		{
			// If a 'pTitle' has been previously added and it still exists
			if(pTitle != null)
			{
				// Delete previous pTitle panel
				getContentPane().remove(pTitle);
			}
			pTitle = new JPanel(new BorderLayout());
			pTitle.setBorder(new EmptyBorder(0,5,0,10));
			pTitle.setBackground(Color.white);
			JPanel pTitle1 = new JPanel();
			pTitle1.setOpaque(false);
			JLabel lTitle = new JLabel(title);
			Font      font = lTitle.getFont();
			// The title is bold and 1.2 times the label font size, so 12pt becomes 14.4pt.
			Font font_b = font.deriveFont(Font.BOLD, font.getSize2D() * 1.2f);
			lTitle.setFont(font_b);
			lTitle.setForeground(Color.black);
			pTitle1.add(lTitle);
			pTitle.add(pTitle1, BorderLayout.WEST);
			if(comments != null)
			{
				pTitle1.add(Box.createHorizontalStrut(64));
				JPanel pComment = new JPanel();
				pComment.setOpaque(false);
				pComment.setLayout(new BoxLayout(pComment, BoxLayout.Y_AXIS));
				pComment.add(Box.createVerticalGlue());
				for(int n=0; n<comments.length; n++)
				{
					// Null entries in comments are skipped.
					if(comments[n] != null)
					{
						JLabel lComment = new JLabel(comments[n]);
						pComment.add(lComment);
					}
				}
				pComment.add(Box.createVerticalGlue());
				JPanel pComment1 = new JPanel(new BorderLayout());
				pComment1.setOpaque(false);
				pComment1.add(pComment, BorderLayout.EAST);
				pTitle.add(pComment1, BorderLayout.CENTER);
			}
			getContentPane().add(pTitle, BorderLayout.NORTH);
		}
	}
	/**
	 *	Create the root pane
	 */
    protected JRootPane createRootPane()
	{
		JRootPane rootPane = super.createRootPane();
		// Implement Escape key
		rootPane.registerKeyboardAction(new ActionListener()
			{
				public void actionPerformed(ActionEvent actionEvent)
				{
					dispatchEvent(new WindowEvent(CuteDialog.this, WindowEvent.WINDOW_CLOSING));
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}
	/**
	 *	Make a button default on this dialog, focus on button when window is opened
	 */
	public void setDefault(JButton defaultButton)
	{
		getRootPane().setDefaultButton(defaultButton);
		// A null button clears the default button and adds no focus listener. Each non-null call
		// adds another focus listener.
		if(defaultButton != null)
		{
			final JButton focusButton = defaultButton;
			addWindowListener(new WindowAdapter()
			{
				public void windowOpened(WindowEvent e)
				{
					focusButton.requestFocus();
				}
			});
		}
	}
	/**
	 *	Pack, center on the parent and show
	 */
	public void show()
	{
		pack();
		setLocationRelativeTo(getParent());
		// ok is reset on each showing, so ok() reports only on the latest one.
		ok = false;
		super.show();
	}
	/**
	 *	Pack then relocate to within the screen
	 */
	public void pack()
	{
		super.pack();
		Dimension size = getSize();
		Point p = new Point();
		// The point (0,0) converted to screen coordinates is the dialog's top-left corner on
		// screen.
		SwingUtilities.convertPointToScreen(p, this);
		// If any edge lies off screen, the dialog is centred on its parent again.
		if(p.x < 0 || p.y < 0 || p.x + size.width > GUIUtils.screenSize.width || p.y + size.height > GUIUtils.screenSize.height)
		{
			setLocationRelativeTo(getParent());
		}
	}
	/**
	 *	Override if you want to process OK button. Return true if dialog is to be
	 *	closed.
	 */
	protected boolean okWasPressed()
	{
		ok = true;
		return true;
	}
	/**
	 *	Was OK?
	 */
	public boolean ok()
	{
		return ok;
	}
	/*
	 *	Utility: wrap a component in a panel that centers it
	 */
	public static JPanel centerPanel(JComponent p)
	{
		// FlowLayout centres the component horizontally, and the two glues centre it vertically.
		JPanel p1 = new JPanel(new FlowLayout());
		p1.add(p);
		JPanel p2 = new JPanel();
		p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
		p2.add(Box.createVerticalGlue());
		p2.add(p1);
		p2.add(Box.createVerticalGlue());
		return p2;
	}

	// Protected
	protected JButton btnOK = null;
	protected JButton btnCancel = null;
	private boolean ok = false;
	protected JPanel pTitle = null;

	private String title = null;
	private String[] comments = null;
}
