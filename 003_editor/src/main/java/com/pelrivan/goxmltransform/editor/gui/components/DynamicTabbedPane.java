/*
 * Tabbed pane whose right-click menu on the selected tab can add a tab before it, after it or at
 * the end, or remove it. Subclasses supply each new tab's title and content through getNewTab, and
 * actionPerformed inserts the new tab and selects it.
 */
package com.pelrivan.goxmltransform.editor.gui.components;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

/**
* This class is a customized <code>JTabbedPane</code> component that allows
* the user to add/remove tabs dynamically.
* 
*/

public abstract class DynamicTabbedPane extends JTabbedPane implements ActionListener
{
	JPopupMenu popup = null;
	private JMenuItem addBefore = null;
	private JMenuItem addAfter  = null;
	private JMenuItem addEnd    = null;
	JMenuItem remove = null;
	
	public DynamicTabbedPane()
	{
		super();
		addMouseAdapter();
	}
	
	public DynamicTabbedPane(int tabPlacement)
	{
		super(tabPlacement);
		addMouseAdapter();
	}
	
	private void addMouseAdapter()
	{
		popup = new CutePopupMenu();

		JMenu add = new JMenu("Add Tab");
		popup.add( add );
		addBefore = new JMenuItem("Before This One");
		addBefore.addActionListener( this );
		add.add( addBefore );
		addAfter = new JMenuItem("After This One");
		addAfter.addActionListener( this );
		add.add( addAfter );
		addEnd = new JMenuItem("To The End");
		addEnd.addActionListener( this );
		add.add( addEnd );
		
		popup.addSeparator();
		
		remove = new JMenuItem("Remove Tab");
		remove.addActionListener( this );
		popup.add( remove );

		this.addMouseListener( new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					// Popup triggers come on press on some platforms and on release on others, so
					// both events go through one check.
					mouseReleased(e);
				}

				public void mouseReleased(MouseEvent e)
				{
					if( e.isPopupTrigger() )
					{
						// Only a click inside the selected tab's bounds opens the menu. Clicks on
						// other tabs or on the content area do nothing.
						Rectangle rectTab = getBoundsAt( getSelectedIndex() );

						// some checking to make sure that we are right clicking on a tab
						if( rectTab != null && rectTab.contains( e.getPoint() ) )
						{
							// Removal is offered only while more than one tab exists, so the menu
							// never empties the pane.
							remove.setEnabled( getTabCount() > 1 );

							// pop up the customized popup menu
						
							popup.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}
			});
	}
	
	public void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();
		int index = this.getSelectedIndex();
		
		if( !obj.equals( remove ) )
		{
			Object[] newTab = getNewTab();
			if( obj.equals( addAfter ) )
			{
				// With three tabs and index 1 selected, Before inserts at 1 and pushes the current
				// tab right, After inserts at 2, and End inserts at 3.
				++index;
			}
			else if( obj.equals( addEnd ) )
			{
				index = this.getTabCount();
			}

			// insert the new tab with the newly created tab/title/tip
			this.insertTab((String) newTab[0], null, (Component) newTab[1], null, index);

			// make the new tab current
			setSelectedIndex( index );
		}
		else
		{
			// Removes the selected tab, which is the one that was right-clicked.
			this.remove( index );
		}
	}

	// it MUST return an Object[2], where the first element in it is the
	// tab title and second element the content pane of the tab
	
	public abstract Object[] getNewTab();

	// make the tip default here (override to personalize the tip)
	
	public void insertTab(String title, Icon icon, Component component, String tip, int index)
	{
		// A null tip gets the default hint. This covers tabs added by actionPerformed, which
		// always passes null.
		if( tip == null ) tip = "Right click to add/remove tab...";
		
		super.insertTab(title, icon, component, tip, index);
	}
}
