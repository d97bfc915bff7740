/*
 * Builds the form that edits one ReplaceFunctionJDBC inside a tab of the project properties
 * dialog. The constructor lays out one labelled row per property and copies the function's current
 * values into the fields. Editing the name and then pressing Enter or leaving the field calls
 * setTab, which lets the dialog settle a tab title and shows it in both the field and the tab
 * header. getFunction writes every field back into the same function object. The editable driver
 * box adds typed drivers to its model, and renewDrivers reads them back out.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.CutePasswordField;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * This class represents one replace JDBC function, or pane in the
 * tabbed pane.
 */

public class ReplacePaneJDBC extends JPanel implements GUIConsts, ActionListener {

    public static String PARAMETER_URL = "Url";                 // NOI18N
    public static String PARAMETER_DRIVER = "Driver";           // NOI18N
    public static String PARAMETER_USERNAME = "Username";       // NOI18N
    public static String PARAMETER_PASSWORD = "Password";       // NOI18N
    public static String PARAMETER_MATCH = "Match";             // NOI18N
    public static String PARAMETER_REPLACE = "Replace";         // NOI18N
    public static String PARAMETER_SQL = "sql";                 // NOI18N
    public static String PARAMETER_TABLE = "Table";             // NOI18N
    
    /**
     * The dialog supplies the final tab name in setTab; func is the object the constructor reads
     * from and getFunction writes into.
     */
    private ProjectPropertiesDialog dialog = null;
    private ReplaceFunctionJDBC func = null;
    /**
     * Current tab title; setTab uses it to find this pane's tab index before replacing it with the
     * new name.
     */
    private String tab = null;
    
    private JTextField tfName = null;
    private JTextField tfUrl = null;
    private JComboBox cbDriver = null;
    private JTextField tfUserName = null;
    private JPasswordField pfPassword = null;
    private JTextField tfMatch = null;
    private JTextField tfReplace = null;
    private JRadioButton rbTable = null;
    private JRadioButton rbSQL = null;
    private JTextField tfRadioString = null;
    
    /**
     * Creates a new instance of this replace JDBC function.
     */
    public ReplacePaneJDBC(ReplaceFunctionJDBC func, ProjectPropertiesDialog dialog) {
        
        this.func = func;
        this.dialog = dialog;
        
        // Every row follows one pattern: the label goes West, and the field sits West inside its
        // own panel, so the field keeps its preferred width instead of stretching across the row.
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder (2, 2, 2, 2));
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        JPanel pName = new JPanel(new BorderLayout());
        pName.setBorder(new EmptyBorder (2, 2, 2, 2));
        JLabel lName = new JLabel("Name: ", SwingConstants.LEFT);
        pName.add(lName, "West");                               // NOI18N
        JPanel pTfName = new JPanel(new BorderLayout());
        tfName = new CuteTextField(32);
        lName.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_N);
        lName.setLabelFor(tfName);
        pTfName.add(tfName, "West");                            // NOI18N
        pName.add(pTfName, "Center");                           // NOI18N
        panel.add(pName);
        
        JPanel pUrl = new JPanel(new BorderLayout());
        pUrl.setBorder(new EmptyBorder (2, 2, 2, 2));
        JLabel lUrl = new JLabel("Url: ", SwingConstants.LEFT);
        pUrl.add(lUrl, "West");                                 // NOI18N
        JPanel pTfUrl = new JPanel(new BorderLayout());
        tfUrl = new CuteTextField(32);
        lUrl.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_L);
        lUrl.setLabelFor(tfUrl);
        pTfUrl.add(tfUrl, "West");                              // NOI18N
        pUrl.add(pTfUrl, "Center");                             // NOI18N
        panel.add(pUrl);
        
        JPanel pDriver = new JPanel(new BorderLayout());
        pDriver.setBorder(new EmptyBorder (2, 2, 2, 2));
        JLabel lDriver = new JLabel("Driver: ", SwingConstants.LEFT);
        pDriver.add(lDriver, "West");                           // NOI18N
        JPanel pCbDriver = new JPanel(new BorderLayout());
        cbDriver = new JComboBox();
        // The driver list starts from SourceConfigurationDialog.drivers. The box is editable, so a
        // user can type a driver name that is not listed, and actionPerformed then adds it to the
        // model.
        cbDriver.setModel(new javax.swing.DefaultComboBoxModel(SourceConfigurationDialog.drivers));
        cbDriver.setEditable(true);
        lDriver.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_D);
        lDriver.setLabelFor(cbDriver);
        cbDriver.addActionListener(this);
        pCbDriver.add(cbDriver, "West");                        // NOI18N
        pDriver.add(pCbDriver, "Center");                       // NOI18N
        panel.add(pDriver);
        
        JPanel pUserName = new JPanel(new BorderLayout());
        pUserName.setBorder(new EmptyBorder (2, 2, 2, 2));
        JLabel lUserName = new JLabel("User Name: ", SwingConstants.LEFT);
        pUserName.add(lUserName, "West");                       // NOI18N
        JPanel pTfUserName = new JPanel(new BorderLayout());
        tfUserName = new CuteTextField(24);
        lUserName.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_U);
        lUserName.setLabelFor(tfUserName);
        pTfUserName.add(tfUserName, "West");                     // NOI18N
        pUserName.add(pTfUserName, "Center");                   // NOI18N
        panel.add(pUserName);
        
        JPanel pPassword = new JPanel(new BorderLayout());
        pPassword.setBorder(new EmptyBorder (2, 2, 2, 2));
        JLabel lPassword = new JLabel("Password: ", SwingConstants.LEFT);
        pPassword.add(lPassword, "West");                       // NOI18N
        JPanel pPfPassword = new JPanel(new BorderLayout());
        pfPassword = new CutePasswordField(24);
        lPassword.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_P);
        lPassword.setLabelFor(pfPassword);
        pPfPassword.add(pfPassword, "West");                    // NOI18N
        pPassword.add(pPfPassword, "Center");                   // NOI18N
        panel.add(pPassword);
        
        JPanel pMatch = new JPanel(new BorderLayout());
        pMatch.setBorder(new EmptyBorder (2, 2, 2, 2));
        JLabel lMatch = new JLabel("Match Column: ", SwingConstants.LEFT);
        pMatch.add(lMatch, "West");                             // NOI18N
        JPanel pTfMatch = new JPanel(new BorderLayout());
        tfMatch = new CuteTextField(32);
        lMatch.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_M);
        lMatch.setLabelFor(tfMatch);
        pTfMatch.add(tfMatch, "West");                          // NOI18N
        pMatch.add(pTfMatch, "Center");                         // NOI18N
        panel.add(pMatch);
        
        JPanel pReplace = new JPanel(new BorderLayout());
        pReplace.setBorder(new EmptyBorder (2, 2, 2, 2));
        JLabel lReplace = new JLabel("Replace Column: ", SwingConstants.LEFT);
        pReplace.add(lReplace, "West");                         // NOI18N
        JPanel pTfReplace = new JPanel(new BorderLayout());
        tfReplace = new CuteTextField(32);
        lReplace.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_R);
        lReplace.setLabelFor(tfReplace);
        pTfReplace.add(tfReplace, "West");                       // NOI18N
        pReplace.add(pTfReplace, "Center");                     // NOI18N
        panel.add(pReplace);
        
        // The radio row gets an empty label of the common label width, so the Table and SQL
        // buttons line up with the other fields.
        JPanel pRadio = new JPanel(new BorderLayout());
        pRadio.setBorder(new EmptyBorder (2, 2, 0, 2));
        JLabel lRadio = new JLabel("", SwingConstants.LEFT);
        pRadio.add(lRadio, "West");                             // NOI18N
        JPanel pRadio1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ButtonGroup bg = new javax.swing.ButtonGroup();
        rbTable = new javax.swing.JRadioButton("Table");
        rbTable.setMnemonic(KeyEvent.VK_T);
        bg.add(rbTable);
        pRadio1.add(rbTable);
        rbSQL = new javax.swing.JRadioButton("SQL");
        rbSQL.setMnemonic(KeyEvent.VK_S);
        bg.add(rbSQL);
        pRadio1.add(rbSQL);
        pRadio.add(pRadio1, "Center");                          // NOI18N
        panel.add(pRadio);
        
        // One text field serves both modes: it holds a table name when Table is chosen and an SQL
        // statement when SQL is chosen. This matches ReplaceFunctionJDBC.getTable and getSQL,
        // which both read radioString.
        JPanel pRadioString = new JPanel(new BorderLayout());
        pRadioString.setBorder(new EmptyBorder (0, 2, 2, 2));
        JLabel lRadioString = new JLabel("", SwingConstants.LEFT);
        pRadioString.add(lRadioString, "West");                 // NOI18N
        JPanel pTfRadioString = new JPanel(new BorderLayout());
        tfRadioString = new CuteTextField(32);
        pTfRadioString.add(tfRadioString, "West");               // NOI18N
        pRadioString.add(pTfRadioString, "Center");             // NOI18N
        panel.add(pRadioString);
        
        // Every label takes the size of "Replace Column: ", the longest caption, so all the fields
        // start at the same x position.
        Dimension d = lReplace.getPreferredSize();
        lName.setPreferredSize(d);
        lUrl.setPreferredSize(d);
        lDriver.setPreferredSize(d);
        lUserName.setPreferredSize(d);
        lPassword.setPreferredSize(d);
        lMatch.setPreferredSize(d);
        lRadio.setPreferredSize(d);
        lRadioString.setPreferredSize(d);
        // Gives the driver box the same preferred size as the 32-column URL field, so the two line
        // up.
        cbDriver.setPreferredSize(tfUrl.getPreferredSize());
        
        add(CuteDialog.centerPanel(panel), "Center");           // NOI18N
        
        // set state
        tab = func.getName();
        // The tab title starts as the function name, which setTab needs in order to find the tab
        // later with indexOfTab.
        tfName.setText(tab);
        // Both Enter and focus loss call setTab, so the tab header follows the name however the
        // edit ends.
        tfName.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                
                setTab();
            }

        });
        tfName.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                
                setTab();
            }
        });
        
        // When no driver is set, func.getDriver() falls back to the first default driver, so the
        // box always selects an entry.
        tfUrl.setText(func.getUrl());
        cbDriver.setSelectedItem(func.getDriver());
        tfUserName.setText(func.getUserName());
        pfPassword.setText(func.getPassword());
        tfMatch.setText(func.getMatch());
        tfReplace.setText(func.getReplace());
        // If the stored radio is neither TABLE nor SQL, for example the -1 that getFunction writes
        // when no button was chosen, both buttons stay unselected.
        rbTable.setSelected(func.getRadio() == func.TABLE);
        rbSQL.setSelected(func.getRadio() == func.SQL);
        tfRadioString.setText(func.getRadioString());
    }
    
    /**
     * Handle action.
     */
    public void actionPerformed(ActionEvent e) {
        
        Object source = e.getSource();
        
        // Runs when the driver box fires an action, which includes typing a new entry. If the
        // selected item is not yet in the model it is appended; for example, typing "my.Driver"
        // adds it at the end, and renewDrivers will then return it.
        if(source.equals(cbDriver)) {
            DefaultComboBoxModel model = (DefaultComboBoxModel)cbDriver.getModel();
            Object item = model.getSelectedItem();
            if(model.getIndexOf(item) == -1)
                model.addElement(item);
        }
    }
    
    /**
     * Sets the header text of the tab.
     */
    final void setTab() {
        
        // Does nothing unless the pane's direct parent is a JTabbedPane. The index is looked up
        // with the old title before tab is reassigned; if the order were reversed, the lookup
        // would search for the new name, which no tab carries yet.
        Component c = this.getParent();
        if(c != null && (c instanceof JTabbedPane)) {
            JTabbedPane tPane = (JTabbedPane)c;
            int i = tPane.indexOfTab(tab);
            // get the header text from the ProjectPropertiesDialog
            tab = dialog.getTabName(tfName.getText(), i, tPane);
            // set the real name of the tab
            tfName.setText(tab);
            tPane.setTitleAt(i, tab);
        }
    }
    
    /**
     * Returns the function.
     */
    public ReplaceFunctionJDBC getFunction() {
        
        // All fields are read before any check, and the password char array is turned into a
        // String.
        String tfName_str = tfName.getText();
        String tfUrl_str = tfUrl.getText();
        String cbDriver_str = cbDriver.getSelectedItem().toString();
        String tfUserName_str = tfUserName.getText();
        String pfPassword_str = new String(pfPassword.getPassword());
        String tfMatch_str = tfMatch.getText();
        String tfReplace_str = tfReplace.getText();
        // TABLE when Table is chosen, SQL when SQL is chosen, otherwise -1.
        int radio = rbTable.isSelected() ? func.TABLE : rbSQL.isSelected() ? func.SQL : -1;
        String tfRadioString_str = tfRadioString.getText();
        
        // An empty name returns null before any setter runs, so func keeps its previous values.
        if(tfName_str.equals("")) return null;
        
        // set the function
        func.setName(tfName_str);
        func.setUrl(tfUrl_str);
        func.setDriver(cbDriver_str);
        func.setUserName(tfUserName_str);
        func.setPassword(pfPassword_str);
        func.setMatch(tfMatch_str);
        func.setReplace(tfReplace_str);
        func.setRadio(radio);
        func.setRadioString(tfRadioString_str);
        
        return func;
    }
    
    /**
     * Returns the driver box entries as strings in model order, including any added through
     * actionPerformed.
     */
    public ArrayList renewDrivers() {
        
        DefaultComboBoxModel model = (DefaultComboBoxModel)cbDriver.getModel();
        int count = model.getSize();
        ArrayList drivers = new ArrayList();
        for(int i = 0; i < count; i++)
            drivers.add(model.getElementAt(i).toString());
        return drivers;
    }
}
