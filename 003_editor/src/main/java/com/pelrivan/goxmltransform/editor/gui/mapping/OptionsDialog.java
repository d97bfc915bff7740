/*
 * Modal options dialog whose settings live in static fields, so all instances and the static
 * getters share one set of preferences. initFromConfig loads those statics from an EditorConfig,
 * show calls setControls to copy them into the radio buttons, check box and text fields, and
 * okWasPressed copies the controls back, refusing when Custom is chosen with a blank value. Look
 * and feel, tab placement and blank-space policy are stored as indexes into parallel arrays, which
 * the getters map to class names, JTabbedPane constants or replacement strings. The XML Output
 * panel can be lent to another dialog through getOutputPane, after which radio clicks repack that
 * dialog instead.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.EditorFileChooser;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;
import com.pelrivan.goxmltransform.editor.gui.components.LabelArea;
import com.pelrivan.goxmltransform.editor.gui.components.RestrictedTextField;
import com.pelrivan.goxmltransform.editor.util.EditorConfig;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OptionsDialog extends CuteDialog implements ActionListener, GUIConsts {
    public static final int DEFAULT_LOOK_AND_FEEL = 0;
    public static final int JAVA_LOOK_AND_FEEL_INT = 1;
    /**
     * Index into TAB_PLACEMENT, not a JTabbedPane constant itself.
     */
    public static final int DEFAULT_TAB_PLACEMENT = 1;       //JTabbedPane.LEFT    
    /**
     * Uses the encoding of getConfigShowWizard, which returns 0 when showWizard is set and 1
     * otherwise.
     */
    public static final int DEFAULT_SHOW_WIZARD = 0;          //true
    public static final int DEFAULT_XML_BLANK_SPACE = 0;

    private static final String[] LOOK_FEEL = {"Windows", "Java"};
    /**
     * Parallel to LOOK_FEEL and indexed by lookFeel: index 0 holds the platform's system look and
     * feel, index 1 the cross-platform one.
     */
    private static final String[] LOOK_FEEL_CLASSNAME = {UIManager.getSystemLookAndFeelClassName(), UIManager.getCrossPlatformLookAndFeelClassName()};
    /**
     * Character codes used as radio button mnemonics, one per LOOK_FEEL entry.
     */
    private static final int[] LOOK_FEEL_NM = {'W', 'J'};

    private static final String[] TAB_PLACEMENT_STRING = {"Top", "Left", "Bottom", "Right"};
    /**
     * Parallel to TAB_PLACEMENT_STRING; getTabPlacement maps the stored index through it, so index
     * 1 yields JTabbedPane.LEFT.
     */
    private static final int[] TAB_PLACEMENT = {JTabbedPane.TOP, JTabbedPane.LEFT, JTabbedPane.BOTTOM, JTabbedPane.RIGHT};
    private static final int[] TAB_PLACEMENT_NM = {'T', 'L', 'B', 'R'};

    private static final String BLAH = "GoXML Transform provides the option of selecting another program to edit XML files. " +
    "Select the program you would like to use by clicking the 'Browse' button and then selecting 'OK' to continue.";

    /**
     * These indexes address BLANK_SPACE, BLANK_SPACE_NM and rbBlankSpace alike, and are the values
     * blankSpace holds.
     */
    public static final int BLANK_SPACE_UNDERSCORE_INDEX = 0;
    public static final int BLANK_SPACE_CUSTOM_INDEX = 1;
    public static final int BLANK_SPACE_REMOVE_INDEX = 2;

    public static final String[] BLANK_SPACE = {"Replace Blank Space with an Underscore (_)", //BLANK_SPACE_UNDERSCORE_INDEX
                                                "Custom", //BLANK_SPACE_CUSTOM_INDEX
                                                "Remove"};    //BLANK_SPACE_REMOVE_INDEX
    private static final int[] BLANK_SPACE_NM = {'U', 'C', 'R'};
    private static final String BLAH1 = "Illegal characters such as blank spaces are not valid in XML tag names, " +
    "please select an alternative for these characters from the options below.";

    /**
     * Used directly as an array index by setControls and getLookAndFeel, so it must stay within 0
     * to 1.
     */
    private static int lookFeel = DEFAULT_LOOK_AND_FEEL;
    private static int tabPlacement = DEFAULT_TAB_PLACEMENT;
    /**
     * Shared by every instance; okWasPressed and initFromConfig overwrite it.
     */
    protected static boolean showWizard = true;

    private JRadioButton[] rbLookFeel = null;
    private JRadioButton[] rbTabPlacement = null;
    private JCheckBox cbShowWizard = null;

    /**
     * Committed only by okWasPressed or initFromConfig; browsing alone changes just the file
     * field.
     */
    private static String program = "";
    /**
     * Start location for the program chooser; after an approved selection it holds that file's
     * full path, so the next browse opens there.
     */
    static String fdProgram = ".";
    private FilePanel pProgram = null;

    /**
     * Index into BLANK_SPACE; initFromConfig clamps values above the last index.
     */
    private static int blankSpace = DEFAULT_XML_BLANK_SPACE;
    /**
     * Only read by getBlankSpaceReplacement when blankSpace is the Custom index.
     */
    private static String customSpace = "_";
    private JRadioButton[] rbBlankSpace = null;
    private JTextField tfCustomSpace = null;

    private JPanel pOutput = null;
    /**
     * Stays null until getOutputPane is called and decides which dialog actionPerformed repacks.
     */
    private CuteDialog dialogCalling = null;

    public OptionsDialog() {
        // Modal, owned by the frame GUIUtils supplies.
        super(GUIUtils.getFrame(), "Options", true);

        JTabbedPane pCenter = new JTabbedPane();
        pCenter.setBorder(new EmptyBorder(3, 3, 3, 3));

        JPanel pGeneral = new JPanel();
        pGeneral.setLayout(new BoxLayout(pGeneral, BoxLayout.Y_AXIS));
        // Glue above and at the end centres the stacked panels vertically.
        pGeneral.add(Box.createVerticalGlue());

        JPanel pLookFeel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        pLookFeel.setBorder(GUIUtils.getCompoundBorder("Look and Feel"));
        ButtonGroup bgLookFeel = new ButtonGroup();
        rbLookFeel = new JRadioButton[LOOK_FEEL.length];
        for (int n = 0; n < LOOK_FEEL.length; n++) {
            rbLookFeel[n] = new JRadioButton(LOOK_FEEL[n]);
            bgLookFeel.add(rbLookFeel[n]);
            rbLookFeel[n].setMnemonic(LOOK_FEEL_NM[n]);
            pLookFeel.add(rbLookFeel[n]);
        }
        pGeneral.add(pLookFeel);
        pGeneral.add(Box.createVerticalStrut(5));

        JPanel pTabPlacement = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        pTabPlacement.setBorder(GUIUtils.getCompoundBorder("Tab Placement"));
        ButtonGroup bgTabPlacement = new ButtonGroup();
        rbTabPlacement = new JRadioButton[TAB_PLACEMENT_STRING.length];
        for (int n = 0; n < TAB_PLACEMENT_STRING.length; n++) {
            rbTabPlacement[n] = new JRadioButton(TAB_PLACEMENT_STRING[n]);
            bgTabPlacement.add(rbTabPlacement[n]);
            rbTabPlacement[n].setMnemonic(TAB_PLACEMENT_NM[n]);
            pTabPlacement.add(rbTabPlacement[n]);
        }
        pGeneral.add(pTabPlacement);
        pGeneral.add(Box.createVerticalStrut(5));

        cbShowWizard = new JCheckBox("Show Wizard at Start Up");
        cbShowWizard.setMnemonic('S');
        pGeneral.add(cbShowWizard);

        pGeneral.add(Box.createVerticalGlue());

        // Capping maximum size at preferred size keeps BoxLayout from stretching the rows, and
        // alignment 0 lines them up on the left edge.
        pLookFeel.setMaximumSize(pLookFeel.getPreferredSize());
        pLookFeel.setAlignmentX(0f);
        pTabPlacement.setMaximumSize(pTabPlacement.getPreferredSize());
        pTabPlacement.setAlignmentX(0f);
        cbShowWizard.setMaximumSize(cbShowWizard.getPreferredSize());
        cbShowWizard.setAlignmentX(0f);
        cbShowWizard.setSelected(showWizard);
        pCenter.addTab("General", CuteDialog.centerPanel(pGeneral));

        //Software - viewer section
        JPanel pViewer = new JPanel();
        pViewer.setLayout(new BoxLayout(pViewer, BoxLayout.Y_AXIS));
        pViewer.add(Box.createVerticalGlue());

        JPanel pBlah = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        JTextArea blah = new LabelArea(BLAH, 3, 36);
        pBlah.add(blah);
        pViewer.add(pBlah);
        pViewer.add(Box.createVerticalStrut(5));

        // Anonymous FilePanel whose browse button opens a chooser at fdProgram with an "exe"
        // filter and writes an approved path into both fdProgram and the file field.
        pProgram = new FilePanel("Program: ", KeyEvent.VK_P) {
            public void onBrowse(ActionEvent e) {
                EditorFileChooser fpBrowser = new EditorFileChooser(fdProgram);
                fpBrowser.setFilter("exe", false);

                if (fpBrowser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    fdProgram = fpBrowser.getSelectedFile().toString();
                    getFileField().setText(fdProgram);
                }
            }
        };
        pProgram.setBorder(new EmptyBorder(4, 4, 4, 4));
        pViewer.add(pProgram);

        pViewer.add(Box.createVerticalGlue());

        pBlah.setMaximumSize(pBlah.getPreferredSize());
        pProgram.setMaximumSize(pProgram.getPreferredSize());
        pBlah.setAlignmentX(0f);
        pProgram.setAlignmentX(0f);

        pOutput = new JPanel();
        pOutput.setLayout(new BoxLayout(pOutput, BoxLayout.Y_AXIS));

        pOutput.add(Box.createVerticalGlue());

        JPanel pBlah1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        JTextArea blah1 = new LabelArea(BLAH1, 2, 40);
        pBlah1.add(blah1);
        pOutput.add(pBlah1);
        pOutput.add(Box.createVerticalStrut(5));

        JPanel pBlankSpace = new JPanel();
        pBlankSpace.setLayout(new BoxLayout(pBlankSpace, BoxLayout.Y_AXIS));
        ButtonGroup bgBlankSpace = new ButtonGroup();
        rbBlankSpace = new JRadioButton[BLANK_SPACE.length];
        for (int n = 0; n < BLANK_SPACE.length; n++) {
            JPanel pBS = new JPanel();
            pBS.setLayout(new BoxLayout(pBS, BoxLayout.X_AXIS));
            rbBlankSpace[n] = new JRadioButton(BLANK_SPACE[n]);
            bgBlankSpace.add(rbBlankSpace[n]);
            rbBlankSpace[n].setMnemonic(BLANK_SPACE_NM[n]);
            // Each blank-space radio drives actionPerformed, which toggles the Custom text field.
            rbBlankSpace[n].addActionListener(this);
            pBS.add(rbBlankSpace[n]);

            if (n == BLANK_SPACE_CUSTOM_INDEX) {
                pBS.add(Box.createHorizontalStrut(5));
                // Four-column field whose filter override routes text through
                // EditorUtils.getValidCustomSpaceValue.
                tfCustomSpace = new RestrictedTextField(4) {
                    public String filter(String str) {
                        return EditorUtils.getValidCustomSpaceValue(str);
                    }
                };
                tfCustomSpace.setMaximumSize(tfCustomSpace.getPreferredSize());
                pBS.add(tfCustomSpace);
            }
            // One horizontal row per option, so the Custom text field sits beside its radio
            // button.
            pBS.setMaximumSize(pBS.getPreferredSize());
            pBS.setAlignmentX(0f);
            pBlankSpace.add(pBS);
        }
        pBlankSpace.setBorder(new EmptyBorder(4, 4, 4, 4));
        pOutput.add(pBlankSpace);
        pOutput.add(Box.createVerticalGlue());

        pBlah1.setMaximumSize(pBlah1.getPreferredSize());
        pBlankSpace.setMaximumSize(pBlankSpace.getPreferredSize());
        pBlah1.setAlignmentX(0f);
        pBlankSpace.setAlignmentX(0f);

        pCenter.addTab("XML Output", CuteDialog.centerPanel(pOutput));

        getContentPane().add(pCenter, BorderLayout.CENTER);
        // The title pane starts with the General tab's text because that tab is selected first.
        addOKCancelPane();
        addTitlePane(getComments("General"));

        if (!UIManager.getSystemLookAndFeelClassName().equals(getLookAndFeelClassName(DEFAULT_LOOK_AND_FEEL))) {
            rbLookFeel[0].setEnabled(false);
        }

        // Switching tabs rebuilds the title for the new tab and repacks, since the title text and
        // thus the preferred size can change.
        pCenter.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                String tab = pCenter.getTitleAt(pCenter.getSelectedIndex());
                // Qualified super call reaches CuteDialog's addTitlePane from inside the anonymous
                // listener.
                OptionsDialog.super.addTitlePane(getComments(tab));
                pack();
            }
        });
    }

    /**
     * Only "General" has text; any other tab title, such as "XML Output", yields an empty array.
     */
    private String[] getComments(String tab) {
        String[] comments = new String[0];
        if (tab.equals("General")) {
            comments = new String[]{"Select your appearance preferences for the ", "GoXML Transform."};
        }
        return comments;
    }

    public void actionPerformed(ActionEvent e) {
        // The field is shown only when the Custom radio fired the event; the other two radios hide
        // it.
        tfCustomSpace.setVisible(e.getSource().equals(rbBlankSpace[BLANK_SPACE_CUSTOM_INDEX]));

        // Visibility change alters the preferred size, so the dialog that currently hosts pOutput
        // is relaid out and packed.
        if (dialogCalling == null) { //self
            invalidate();
            pack();
        } else { //calling dialog
            dialogCalling.invalidate();
            dialogCalling.pack();
        }
    }

    /**
     * Refreshing controls before every display discards edits left from a cancelled session.
     */
    public void show()
    {
        setControls();
        super.show();
    }

    /**
     * Example: with blankSpace 1 the Custom radio is selected and the field appears holding
     * customSpace; with 0 or 2 the field is hidden but still loaded.
     */
    public void setControls() {
        rbLookFeel[lookFeel].setSelected(true);
        rbTabPlacement[tabPlacement].setSelected(true);
        cbShowWizard.setSelected(showWizard);
        pProgram.getFileField().setText(program);

        rbBlankSpace[blankSpace].setSelected(true);
        tfCustomSpace.setVisible(blankSpace == BLANK_SPACE_CUSTOM_INDEX);
        tfCustomSpace.setText(customSpace);
    }

    /**
     * Every value before the Custom check is written to the statics first, so they stay updated
     * even when the check returns false.
     */
    protected boolean okWasPressed() {
        // First selected radio wins; if none is selected the stored index keeps its previous
        // value.
        for (int n = 0; n < rbLookFeel.length; n++) {
            if (rbLookFeel[n].isSelected()) {
                lookFeel = n;
                break;
            }
        }

        for (int n = 0; n < rbTabPlacement.length; n++) {
            if (rbTabPlacement[n].isSelected()) {
                tabPlacement = n;
                break;
            }
        }

        showWizard = cbShowWizard.isSelected();
        program = pProgram.getFileField().getText();

        for (int n = 0; n < rbBlankSpace.length; n++) {
            if (rbBlankSpace[n].isSelected()) {
                blankSpace = n;
                break;
            }
        }

        // Trimming makes an all-space entry count as empty; returning false skips
        // super.okWasPressed.
        if (blankSpace == BLANK_SPACE_CUSTOM_INDEX && tfCustomSpace.getText().trim().length() == 0) {
            GUIUtils.showErrorMessage(GUIUtils.getFrame(), "Please enter value for Custom field.");
            return false;
        }
        // Stored untrimmed and whatever policy is selected, so a later switch back to Custom finds
        // it.
        customSpace = tfCustomSpace.getText();
        return super.okWasPressed();
    }

    public static String getLookAndFeel()
    {
        // Example: lookFeel 1 returns the cross-platform class name from UIManager.
        return LOOK_FEEL_CLASSNAME[lookFeel];
    }

    public static String getLookAndFeelClassName(int id)
    {
        return LOOK_FEEL_CLASSNAME[id];
    }

    public static int getConfigLookAndFeel()
    {
        return lookFeel;
    }

    public static int getTabPlacement()
    {
        // Example: tabPlacement 3 returns JTabbedPane.RIGHT.
        return TAB_PLACEMENT[tabPlacement];
    }

    public static int getConfigTabPlacement()
    {
        return tabPlacement;
    }

    public static boolean showWizard()
    {
        return showWizard;
    }

    public static int getConfigShowWizard()
    {
        return showWizard ? 0 : 1;
    }

    public static String getProgram()
    {
        return program;
    }

    public static String getBlankSpacePolicy()
    {
        // Returns the option's label text, such as "Remove" for index 2, not the replacement
        // itself.
        return BLANK_SPACE[blankSpace];
    }
    public static String getBlankSpaceReplacement()
    {
        // Underscore yields "_", Custom yields customSpace, and Remove or any other index yields
        // an empty string.
        switch (blankSpace) {
            case BLANK_SPACE_UNDERSCORE_INDEX:
                return "_";
            case BLANK_SPACE_CUSTOM_INDEX:
                return getCustomSpace();
            default:
                return "";
        }
    }
    public static String getCustomSpace()
    {
        return customSpace;
    }
    public static int getConfigBlankSpacePolicy()
    {
        return blankSpace;
    }

    /**
     * Hands out the same panel instance; adding it to another container moves it out of this
     * dialog's XML Output tab, as Swing allows one parent per component.
     */
    public JPanel getOutputPane(CuteDialog dialogCalling) {
        this.dialogCalling = dialogCalling;
        return pOutput;
    }

    /**
     * Must run before the dialog is shown for setControls to reflect stored preferences; lookFeel
     * and tabPlacement are taken unchecked.
     */
    public static void initFromConfig(EditorConfig editorConfig) {
        tabPlacement = editorConfig.getOptionsTabPlacement();
        showWizard = editorConfig.getOptionsWizardShow();
        try {
            // Any exception from the config leaves the program path empty.
            program = editorConfig.getXMLEditor();
        } catch (Exception e) {
            program = "";
        }
        lookFeel = editorConfig.getLookAndFeel();
        blankSpace = editorConfig.getXMLBlankSpacePolicy();

        //A stored policy outside the known options falls back to the last one.
        if (blankSpace >= BLANK_SPACE.length) {
            // Example: a stored 7 becomes 2, the Remove policy.
            blankSpace = BLANK_SPACE.length - 1;
        }
        // The custom value is loaded only under the Custom policy, otherwise customSpace keeps its
        // current value; spaces inside become underscores, so " a b " becomes "a_b".
        if (blankSpace == BLANK_SPACE_CUSTOM_INDEX) {
            String space = editorConfig.getXMLBlankSpaceCustom().trim();
            customSpace = space.replace(' ', '_');
        }
    }
}
