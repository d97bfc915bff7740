/*
 * Lays out four labelled input rows, for target adapter, user name, password and agent, and moves
 * their values to and from an Sql object. The rows stack in a vertical BoxLayout panel placed in
 * the north of a BorderLayout. showPanel copies the object's four connection values into the
 * fields. makeSql reads the fields back and writes them into the given Sql.
 */
package com.pelrivan.goxmltransform.editor.gui.iwayquery;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CutePasswordField;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * IwayControlInfoPanel defines GUI interfaces for iWayControlInfo.
 */
public class IwayControlInfoPanel extends JPanel implements GUIConsts {

    // IwayControlInfo GUI
    private JTextField tfTargetAdapter = null;
    private JTextField tfUserName = null;
    private JPasswordField pfPassword = null;
    private JTextField tfAgent = null;

    public IwayControlInfoPanel() {
        super(new BorderLayout());
        setBorder(GUIUtils.getCompoundBorder("iWay Control Information"));

        // North node for entire layout
        final JPanel pNorth = new JPanel();
        pNorth.setLayout(new BoxLayout(pNorth, BoxLayout.Y_AXIS));
        // In the NORTH slot the stack keeps its preferred height, so the rows stay together at the
        // top when the panel grows taller.
        add(pNorth, BorderLayout.NORTH);

        // target adapter label
        final JPanel pTargetAdapter = new JPanel(new BorderLayout());
        // A 2-pixel empty border around each row spaces the rows apart.
        pTargetAdapter.setBorder(new EmptyBorder(2, 2, 2, 2));
        final JLabel lTargetAdapter = new JLabel("Target Adapter: ",
                JLabel.LEFT);
        pTargetAdapter.add(lTargetAdapter, BorderLayout.WEST);

        // target adapter text field
        final JPanel pTfTargetAdapter = new JPanel(new BorderLayout());
        tfTargetAdapter = new CuteTextField(20);
        // The mnemonic together with setLabelFor lets the T key mnemonic move focus to the text
        // field.
        lTargetAdapter.setDisplayedMnemonic('T');
        lTargetAdapter.setLabelFor(tfTargetAdapter);
        // Placing the field WEST inside its own BorderLayout wrapper keeps it at its preferred
        // width of 20 columns instead of stretching to fill the row.
        pTfTargetAdapter.add(tfTargetAdapter, BorderLayout.WEST);
        pTargetAdapter.add(pTfTargetAdapter, BorderLayout.CENTER);

        pNorth.add(pTargetAdapter);

        // username
        JPanel pUserName = new JPanel(new BorderLayout());
        pUserName.setBorder(new EmptyBorder(2, 2, 2, 2));
        JLabel lUserName = new JLabel("User Name: ", JLabel.LEFT);
        pUserName.add(lUserName, BorderLayout.WEST);
        JPanel pTfUserName = new JPanel(new BorderLayout());
        // The user name, password and agent fields are 16 columns wide, narrower than the
        // 20-column adapter field.
        tfUserName = new CuteTextField(16);
        lUserName.setDisplayedMnemonic('U');
        lUserName.setLabelFor(tfUserName);
        pTfUserName.add(tfUserName, BorderLayout.WEST);
        pUserName.add(pTfUserName, BorderLayout.CENTER);

        pNorth.add(pUserName);

        // password
        JPanel pPassword = new JPanel(new BorderLayout());
        pPassword.setBorder(new EmptyBorder(2, 2, 2, 2));
        JLabel lPassword = new JLabel("Password: ", JLabel.LEFT);
        pPassword.add(lPassword, BorderLayout.WEST);
        JPanel pPfPassword = new JPanel(new BorderLayout());
        pfPassword = new CutePasswordField(16);
        lPassword.setDisplayedMnemonic('P');
        lPassword.setLabelFor(pfPassword);
        pPfPassword.add(pfPassword, BorderLayout.WEST);
        pPassword.add(pPfPassword, BorderLayout.CENTER);

        pNorth.add(pPassword);

        // agent
        JPanel pAgent = new JPanel(new BorderLayout());
        pAgent.setBorder(new EmptyBorder(2, 2, 2, 2));
        JLabel lAgent = new JLabel("Agent: ", JLabel.LEFT);
        pAgent.add(lAgent, BorderLayout.WEST);
        JPanel pTfAgent = new JPanel(new BorderLayout());
        tfAgent = new CuteTextField(16);
        lAgent.setDisplayedMnemonic('A');
        lAgent.setLabelFor(tfAgent);
        pTfAgent.add(tfAgent, BorderLayout.WEST);
        pAgent.add(pTfAgent, BorderLayout.CENTER);

        pNorth.add(pAgent);

        // Every label takes the adapter label's preferred size, so all four fields start at the
        // same x position; the longest caption sets the width.
        final Dimension size = lTargetAdapter.getPreferredSize();
        lUserName.setPreferredSize(size);
        lPassword.setPreferredSize(size);
        lAgent.setPreferredSize(size);
    }

    public void showPanel(final Sql sql) {

        this.tfTargetAdapter.setText(sql.getTargetAdapter());
        this.tfUserName.setText(sql.getUser());
        // The password is put into the field from the plain String Sql returns, and the field
        // displays it as echo characters.
        this.pfPassword.setText(sql.getPassword());
        this.tfAgent.setText(sql.getAgent());
    }

    public boolean makeSql(final Sql sql) {

        final String tAdapter = this.tfTargetAdapter.getText();
        final String userName = this.tfUserName.getText();
        // getPassword returns a char array, which is turned into a String because setPassword
        // takes text.
        final String password = new String(this.pfPassword.getPassword());
        final String agent = this.tfAgent.getText();

        sql.setTargetAdapter(tAdapter);
        sql.setUser(userName);
        sql.setPassword(password);
        sql.setAgent(agent);

        // Nothing is validated, so this always returns true, and an empty field is written as an
        // empty string.
        return true;
    }

}
