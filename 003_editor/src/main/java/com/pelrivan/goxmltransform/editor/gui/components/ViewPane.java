/*
 * Shows a text either as rendered HTML in a JEditorPane or as syntax-highlighted read-only text in
 * a JEditTextArea, with a toolbar that holds a print action. Both views share the CENTER slot of
 * centerPanel. setHTMLContent and setMarkedContent each detach the other view and attach their
 * own, and getContent checks which view is attached to decide what the print action sends. The
 * child components are built lazily by their getters; both constructors call init, which creates
 * all of them, so the setters can use the fields directly.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIException;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import org.syntax.jedit.tokenmarker.HTMLTokenMarker;
import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.SyntaxDocument;
import org.syntax.jedit.tokenmarker.TSQLTokenMarker;
import org.syntax.jedit.tokenmarker.TeXTokenMarker;
import org.syntax.jedit.tokenmarker.XMLTokenMarker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class ViewPane extends JPanel implements GUIConsts, HyperlinkListener
{
	private Editor editor;
	private JEditorPane htmlContent;
	private CuteToolBar toolBar;
	private Action printButton;
	private JEditTextArea markedContent;
	private JScrollPane htmlScrollPane;
	private JPanel centerPanel;

	public static final String XML_MARKER = "XML";
	public static final String HTML_MARKER = "HTML";
	public static final String SQL_MARKER = "SQL";
	public static final String UNKNOWN_MARKER = null;

	public ViewPane()
	{
		super();
		init();
	}

	public ViewPane(Editor aEditor)
	{
		super();
		editor = aEditor;
		init();
	}


	private void init()
	{
		this.setLayout(new BorderLayout());
		this.add(getToolBar(), BorderLayout.NORTH);
		this.add(getCenterPane(), BorderLayout.CENTER);
	}

	public CuteToolBar getToolBar()
	{
		if (toolBar == null)
		{
			toolBar = new CuteToolBar();
			toolBar.add(getPrintAction());
		}
		return toolBar;
	}

	public Action getPrintAction()
	{
		if (printButton == null)
		{
			printButton = new AbstractAction("Print", GUIConsts.ICON_PRINT)
			{
				public void actionPerformed(ActionEvent e)
				{
					// The content is read when the action fires, so it prints whichever view is
					// attached at that moment; a GUIException is shown in an error dialog instead
					// of propagating.
					PrintPane printPane = new PrintPane();
					try
					{
						printPane.printContent(getContent());
					}
					catch (GUIException exc)
					{
						GUIUtils.showErrorMessage(this, exc.getErrorMessage());
					}
				}
			};
			printButton.putValue(Action.SHORT_DESCRIPTION, "Print");
		}
		return printButton;
	}

	final String getContent()
	{
		// Returns the text of the area currently shown in the centre panel.
		if (markedContent.getParent() != centerPanel) return htmlContent.getText();
		return markedContent.getText();
	}

	private JPanel getCenterPane()
	{
		if (centerPanel == null)
		{
			centerPanel = new JPanel(new BorderLayout());
			// Both views go into CENTER, and BorderLayout lays out only the last one added there,
			// so the marked area shows first and getContent reads it until setHTMLContent detaches
			// it.
			centerPanel.add(getHTMLScrollPane(), BorderLayout.CENTER);
			centerPanel.add(getMarkedArea(), BorderLayout.CENTER);
		}
		return centerPanel;
	}

	private JScrollPane getHTMLScrollPane()
	{
		if (htmlScrollPane == null)
		{
			htmlScrollPane = new JScrollPane();
			// getHTMLArea runs first here so that htmlContent is set before it becomes the
			// viewport's view.
			htmlScrollPane.add(getHTMLArea());
			htmlScrollPane.getViewport().setView(htmlContent);
		}
		return htmlScrollPane;
	}

	private JEditorPane getHTMLArea()
	{

		if (htmlContent == null)
		{
			htmlContent = new JEditorPane();
			htmlContent.setContentType("text/html");
			htmlContent.setEnabled(false);
		}
		return htmlContent;
	}

	private JEditTextArea getMarkedArea()
	{
		if (markedContent == null)
		{
			markedContent = new JEditTextArea();

			markedContent.setDocument(new SyntaxDocument());

			markedContent.setEditable(false);

			markedContent.getPainter().setEOLMarkersPainted(false);
			markedContent.getPainter().setInvalidLinesPainted(false);
		}
		return markedContent;
	}

	public void setMarkedContent(String aContent, String aTokenMarker)
	{
		centerPanel.remove(htmlScrollPane);
		// Added without a constraint, which BorderLayout treats as CENTER.
		centerPanel.add(markedContent);
		markedContent.setText(aContent);
		markedContent.setCaretPosition(0);

		// This is a reference test for the null marker. Names match case-insensitively, so "xml"
		// selects the XML marker, and null or any unlisted name falls back to the TeX marker.
		if (aTokenMarker == UNKNOWN_MARKER)
			markedContent.setTokenMarker(new TeXTokenMarker());
		else if (aTokenMarker.equalsIgnoreCase(XML_MARKER))
			markedContent.setTokenMarker(new XMLTokenMarker());
		else if (aTokenMarker.equalsIgnoreCase(HTML_MARKER))
			markedContent.setTokenMarker(new HTMLTokenMarker());
		else if (aTokenMarker.equalsIgnoreCase(SQL_MARKER))
			markedContent.setTokenMarker(new TSQLTokenMarker());
		else
		{
			markedContent.setTokenMarker(new TeXTokenMarker());
		}
	}

	public void setHTMLContent(String aContent)
	{
		centerPanel.remove(markedContent);
		centerPanel.add(htmlScrollPane);
		htmlContent.setVisible(true);
		htmlContent.addHyperlinkListener(this);
		htmlContent.setText(aContent);
		htmlContent.setCaretPosition(0);
	}

	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		// Only clicks are handled; entering or leaving a link does nothing. Frame-targeted links
		// are handed to the HTMLDocument to update the target frame, other links load their URL
		// into the same pane, and a load failure is only printed.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			JEditorPane pane = (JEditorPane) e.getSource();
			if (e instanceof HTMLFrameHyperlinkEvent)
			{
				HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
				HTMLDocument doc = (HTMLDocument) pane.getDocument();
				doc.processHTMLFrameHyperlinkEvent(evt);
			}
			else
			{
				try
				{
					pane.setPage(e.getURL());
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
	}
}
