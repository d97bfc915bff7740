/*
 * Lays out one row with a label, an optional red star marking required input, a file name field
 * and a Browse button. Subclasses decide what Browse does through onBrowse. The shorter
 * constructors default to not required and to B as the button mnemonic.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
* This class encapsulates a file-selecting control.
* 
*/

public abstract class FilePanel extends JPanel
{
	protected JLabel lFile = null;
	protected JTextField tfFile = null;
	protected JButton btnBrowse = null;
	private JLabel lStar = null;

	public FilePanel(String label, int mnemonic)
	{
		this(false, label, mnemonic, KeyEvent.VK_B);
	}

	public FilePanel(String label, int mnemonic, int btn_mnemonic)
	{
		this(false, label, mnemonic, btn_mnemonic);
	}

	public FilePanel(boolean required, String label, int mnemonic)
	{
		this(required, label, mnemonic, KeyEvent.VK_B);
	}

	public FilePanel(boolean required, String label, int mnemonic, int btn_mnemonic)
	{
		super();
		setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
		setBorder( new EmptyBorder(2, 2, 2, 2) );

		lFile = new JLabel(label, SwingConstants.LEFT);
		this.add(lFile);
		// The star is created even when the field is not required, so hideStar and showStar work
		// on it either way. It appears only if it is added below.
		lStar = new JLabel("*  ", SwingConstants.LEFT);
		lStar.setForeground(Color.red);
		if( required )
		{
			this.add(lStar);
		}
		tfFile = new CuteTextField(32);
		lFile.setDisplayedMnemonic(mnemonic);
		// Links the label to the text field, so the label's mnemonic key moves focus to the field.
		lFile.setLabelFor(tfFile);
		this.add( tfFile );
		btnBrowse = new CuteButton("Browse...");
		btnBrowse.setMnemonic( btn_mnemonic );
		btnBrowse.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onBrowse(e);
				}
			});

		this.add( Box.createHorizontalStrut(3) );
		this.add( btnBrowse );
		this.add( Box.createHorizontalGlue() );

		// to prevent text field from expanding too much
		tfFile.setMaximumSize( tfFile.getPreferredSize() );
	}

	public abstract void onBrowse(ActionEvent e);

	public void setLabelSize(Dimension size)
	{
		lFile.setPreferredSize( size );
	}

	public Dimension getLabelSize()
	{
		return lFile.getPreferredSize();
	}

	public JLabel getFileLabel()
	{
		return lFile;
	}

	public JTextField getFileField()
	{
		return tfFile;
	}

	public JButton getBrowseButton()
	{
		return btnBrowse;
	}
	
	public void hideStar()
	{
		lStar.setVisible(false);
	}
	
	public void setEnabled(boolean enable)
	{
		lFile.setEnabled( enable );
		tfFile.setEnabled( enable );
		btnBrowse.setEnabled( enable );
		
		showStar( enable );
	}
	
	public void showStar(boolean enable)
	{
		// Painting the star in the panel's background color hides it while keeping its space, so
		// the row does not shift when the panel is disabled and enabled.
		lStar.setForeground( enable ? Color.red : this.getBackground() );
	}

	/**
	 * allows to change whether the file name text field 
	 * is editable or not (and show/hide the browse button)
	 * 
	 * @param editable
	 * @see tfFile
	 */
	
	public void setEditable(boolean editable)
	{
		tfFile.setEditable(editable);
		btnBrowse.setVisible(editable);
	}
}
