/*
 * Runs a modal, step-by-step dialog that collects a data source and an output target, lets the
 * user map source items onto output items, and then runs a transformation from those choices. The
 * panes for steps 0 to 4 sit in pCenter, and actionPerformed swaps them by the step index. Next
 * checks the current pane before it advances; Back moves back without checking. Settings are read
 * through static getters on SourceConfigurationDialog and TargetConfigurationDialog, and static
 * loadData flags on the load dialogs are switched as steps are entered and left. The last step
 * runs the transformation through the editor toolbar and can copy the wizard's mapping trees into
 * the editor's own mapping pane.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.AbstractTreeTableModel;
import com.pelrivan.goxmltransform.editor.gui.components.CuteButton;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.FilePanel;
import com.pelrivan.goxmltransform.editor.gui.components.LabelArea;
import com.pelrivan.goxmltransform.editor.gui.components.TreeTableModelAdapter;
import com.pelrivan.goxmltransform.editor.util.EditorUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;

/**
*
* This class represents the Transformation Wizard Dialog for the GoXML Transform Editor.
* 
*/

public class WizardDialog 
        extends CuteDialog
        implements ActionListener, GUIConsts
{
    /**
     * Steps are indexed 0 to STEPS, so the per-step arrays hold STEPS + 1 entries and the title
     * counts only the panes after the welcome pane, as "Step 1 of 4" through "Step 4 of 4".
     */
    private static final int STEPS = 4;
    public static final int WELCOME_PANE    = 0;
    public static final int INPUT_PANE      = 1;
    private static final int OUTPUT_PANE    = 2;
    private static final int SELECTION_PANE = 3;
    public static final int TRANSFORM_PANE  = 4;
    private static final String TITLE = "GoXML Transformation Wizard";
    /**
     * Indexed by step and passed to addTitlePane each time the pane changes.
     */
    private static String[] TITLES = {
        "Welcome to " + TITLE,
        "Input Configuration",
        "Output Configuration",
        "Item Selection",
        "Transform"};
    /**
     * Indexed by step; each entry gives the subtitle lines for that pane, and the welcome pane's
     * entry is null.
     */
    private static final String[][] COMMENTS = {
        null,
        {"Configure the data source you want to transform."},
        {"Configure your data output."},
        {"Select the items you want to include in your output by dragging",
        "a node from the left panel and dropping it on the right panel."},
        {"The items below represent the transformation output based on your",
        "selections. To make any changes press the Back button."}
    };
    private static final String transform = "GoXML Transform";
    private static String WELCOME = "This wizard will guide you through creating GoXML Transform transformations";
    private static final String NEXT = "Next >";
    private static final String TRANSFORM = "Transform";
    /**
     * Static, so the choice outlives this dialog instance; okWasPressed sets it from the radio
     * buttons and show restores the buttons from it.
     */
    private static boolean wizard  = true;
    /**
     * Static; both the checkbox handler and okWasPressed write it, and OptionsDialog.showWizard is
     * kept in step with it.
     */
    private static boolean showWizardStartUp  = true;

    private JRadioButton rbWizard               = null;
    private JRadioButton rbTemplate             = null;   
    private JCheckBox cbShowWizardStartUp       = null;

    /**
     * Stays null until the input pane has been passed with Next, so getInput and getInputArray
     * only return data after that.
     */
    private ArrayList listFileNames             = null;  
    private SourceFileLoadDialog inputLoadDialog         = null;
    private JPanel pInput                       = null;
    
    /**
     * Only reassigned when the output pane runs checkOutput; when neither loading nor field
     * validation applies, it keeps its previous value.
     */
    private String outputValue                  = null;
    private TargetFileLoadDialog outputLoadDialog        = null;
    private OptionsDialog optionsDialog         = null;
    private JPanel pOutput                      = null;

    private JButton btnAddAll                   = null;
    private JButton btnRemoveAll                = null;
    private MappingPane mappingPane             = null;

    private JPanel pTInput                      = null;
    private JEditorPane epInput                 = null;

    private JPanel pTOutput                     = null;
    private JEditorPane epOutput                = null;
    private TargetPane targetPane               = null;

    /**
     * One panel per step; only the panel for the current step is in the content pane at any time.
     */
    private JPanel[] pCenter                    = null;
    /**
     * Lowest step that Back can reach; show(int) sets it.
     */
    private int startStep                       = 0;
    /**
     * Takes startStep's value when the field is initialised, which is 0.
     */
    private int step                            = startStep;

    private JButton btnHelp                     = null;
    private JButton btnBack                     = null;
    private JButton btnNext                     = null;
    private JButton btnLoad                     = null;
    /**
     * Becomes true only through the Load Project button and is read by loadProject().
     */
    private boolean loadProject                 = false;

    /**
     * Both file panels come from load dialogs created only to supply them, apart from
     * inputLoadDialog and outputLoadDialog.
     */
    private FilePanel pFileInput                = null;
    private FilePanel pFileOutput               = null;

    public WizardDialog()
    {
        // GUIUtils.getFrame() is cast to Editor in this class, so the owner frame must be the
        // editor window.
        super(GUIUtils.getFrame(), TITLE, true /* modal */);
        Container contentPane = getContentPane();

        // South
        JPanel pSouth = new JPanel();
        pSouth.setLayout(new BoxLayout(pSouth, BoxLayout.X_AXIS));
        pSouth.setBorder(new EmptyBorder(2, 0, 2, 0));//top, left,botton,right

        pSouth.add(Box.createHorizontalStrut(5));
        // Wraps the toolbar's help button so the same help action is available here.
        btnHelp = new CuteButton(
                ((Editor)GUIUtils.getFrame()).
                getEditorToolBar().
                getHelpButton());
        // The label is cleared so the button shows no text in the button row.
        btnHelp.setText("");
        pSouth.add(btnHelp);
        pSouth.add(Box.createHorizontalGlue());
        btnBack = new CuteButton("< Back");
        btnBack.setMnemonic(KeyEvent.VK_B);
        btnBack.addActionListener(this);
        pSouth.add(btnBack);
        pSouth.add(Box.createHorizontalStrut(5));
        btnNext = new CuteButton(NEXT);
        btnNext.setMnemonic(KeyEvent.VK_N);
        btnNext.addActionListener(this);
        pSouth.add(btnNext);
        pSouth.add(Box.createHorizontalStrut(5));
        btnLoad = new CuteButton("Load Project");
        btnLoad.setMnemonic(KeyEvent.VK_L);
        btnLoad.addActionListener(this);
        // Hidden until the transform pane, where it offers to open the result as a project.
        btnLoad.setVisible(false);
        pSouth.add(btnLoad);
        pSouth.add(Box.createHorizontalStrut(25));
        // btnCancel is inherited from CuteDialog.
        pSouth.add(btnCancel);
        pSouth.add(Box.createHorizontalStrut(5));

        JPanel pSouthWrap = new JPanel();
        pSouthWrap.setLayout(new BoxLayout(pSouthWrap, BoxLayout.Y_AXIS));
        pSouthWrap.add(new JSeparator());
        pSouthWrap.add(pSouth);
        contentPane.add(pSouthWrap, BorderLayout.SOUTH);
        // Equalize the size of the buttons
        Dimension size = btnLoad.getPreferredSize();
        btnBack.setPreferredSize(size);
        btnNext.setPreferredSize(size);
        btnCancel.setPreferredSize(size);

        // West
        JPanel pWest = new JPanel(new BorderLayout());
        pWest.setBorder(new EmptyBorder(10, 10, 10, 10));
        JLabel lIcon = null;
        lIcon = new JLabel(ICON_DIALOG_WIZARD);
        pWest.add(lIcon, BorderLayout.NORTH);
        contentPane.add(pWest, BorderLayout.WEST);

        // Center STEP 0
        JPanel pWelcome = new JPanel(new BorderLayout());
        JPanel pWelcomeCenter = new JPanel();
        pWelcomeCenter.setLayout(new BoxLayout(pWelcomeCenter, BoxLayout.Y_AXIS));
        pWelcomeCenter.add(Box.createVerticalGlue());
        JPanel pBlah = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        JTextArea blah = new LabelArea(WELCOME, 2, 32);
        pBlah.add(blah);
        pWelcomeCenter.add(pBlah);
        pWelcomeCenter.add(Box.createVerticalStrut(15));
        JPanel pWizard = new JPanel();
        pWizard.setBorder(new EmptyBorder(4, 4, 4, 4));//top, left,botton,right
        pWizard.setLayout(new BoxLayout(pWizard, BoxLayout.Y_AXIS));
        ButtonGroup bg = new ButtonGroup();
        rbWizard = new JRadioButton("Use Wizard");
        bg.add(rbWizard);
        rbWizard.setMnemonic(KeyEvent.VK_W);
        pWizard.add(rbWizard);
        rbTemplate = new JRadioButton("Open Project File");
        bg.add(rbTemplate);
        rbTemplate.setMnemonic(KeyEvent.VK_P);
        pWizard.add(rbTemplate);
        pWelcomeCenter.add(pWizard);
        pWelcomeCenter.add(Box.createVerticalGlue());
        // Caps both blocks at their preferred sizes so the vertical BoxLayout does not stretch
        // them, and the glue above and below centers them vertically.
        pBlah.setMaximumSize(pBlah.getPreferredSize());
        pWizard.setMaximumSize(pWizard.getPreferredSize());
        pBlah.setAlignmentX(LEFT_ALIGNMENT);
        pWizard.setAlignmentX(LEFT_ALIGNMENT);
        pWelcome.add(pWelcomeCenter, BorderLayout.CENTER);
        JPanel pShow = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 10));
        cbShowWizardStartUp = new JCheckBox("Show Wizard on Start Up");
        cbShowWizardStartUp.setMnemonic(KeyEvent.VK_S);
        // The handler writes the static flags at once, before the dialog is closed.
        cbShowWizardStartUp.addActionListener(this);
        pShow.add(cbShowWizardStartUp);
        pWelcome.add(pShow, BorderLayout.SOUTH);

        // Center STEP 1
        pInput = new JPanel(new BorderLayout());
        pInput.setBorder(GUIUtils.getCompoundBorder("Input"));
        // Only its center panel is shown here; the dialog object is kept so checkInput can later
        // ask it whether its input was accepted.
        inputLoadDialog = new SourceFileLoadDialog(true, true, 1);
        pInput.add(inputLoadDialog.getCenter(this), BorderLayout.NORTH);

        // Center STEP 2
        pOutput = new JPanel(new BorderLayout());
        pOutput.setBorder(GUIUtils.getCompoundBorder("Output"));
        // The output load dialog is set up to show its output pane, with this wizard as owner,
        // before its center panel is taken.
        outputLoadDialog = new TargetFileLoadDialog(false, true, 1);
        outputLoadDialog.showOutputPane(this);
        pOutput.add(outputLoadDialog.getCenter(this), BorderLayout.NORTH);

        // Center STEP 3
        JPanel pSelection = new JPanel(new BorderLayout(5, 5));
        pSelection.setBorder(new EmptyBorder(6, 3, 3, 3));//top, left,botton,right
        JPanel pAll = new JPanel(new BorderLayout());
        btnAddAll = new CuteButton("Add All >>");
        btnAddAll.setMnemonic(KeyEvent.VK_A);
        btnAddAll.addActionListener(this);
        pAll.add(btnAddAll, BorderLayout.WEST);
        btnRemoveAll = new CuteButton("<< Remove All");
        btnRemoveAll.setMnemonic(KeyEvent.VK_R);
        btnRemoveAll.addActionListener(this);
        pAll.add(btnRemoveAll, BorderLayout.EAST);
        pSelection.add(pAll, BorderLayout.NORTH);
        mappingPane = new MappingPane(this);
        // Column reordering is turned off so the mapping table keeps its fixed column order.
        mappingPane.getTargetPane().getTable().getTableHeader().setReorderingAllowed(false);
        pSelection.add(mappingPane, BorderLayout.CENTER);

        // Center STEP 4
        JPanel pTransform = new JPanel();
        pTransform.setLayout(new BoxLayout(pTransform, BoxLayout.Y_AXIS));

        pTInput = new JPanel(new BorderLayout());
        pTInput.setBorder(GUIUtils.getCompoundBorder("Input"));
        // A separate SourceFileLoadDialog is created only for its file panel; the star marker is
        // hidden and the label is replaced.
        pFileInput = (new SourceFileLoadDialog(true, true, 1)).getFilePanel();
        pFileInput.hideStar();
        pFileInput.getFileLabel().setText("Input Transformation File: ");
        pTInput.add(pFileInput, BorderLayout.NORTH);
        epInput = new JEditorPane();
        epInput.setEditable(false);
        epInput.setContentType("text/html");
        JScrollPane spInput = new JScrollPane(epInput);
        spInput.setPreferredSize(new Dimension(380, 80));
        pTInput.add(spInput, BorderLayout.CENTER);
        pTransform.add(pTInput);

        pTOutput = new JPanel(new BorderLayout());
        pTOutput.setBorder(GUIUtils.getCompoundBorder("Output"));
        pFileOutput = (new TargetFileLoadDialog(false, true, 1)).getFilePanel();
        pFileOutput.getFileLabel().setText("Select Output File: ");
        pFileOutput.setEnabled(true);
        pTOutput.add(pFileOutput, BorderLayout.NORTH);
        epOutput = new JEditorPane();
        epOutput.setEditable(false);
        epOutput.setContentType("text/html");
        JScrollPane spOutput = new JScrollPane(epOutput);
        spOutput.setPreferredSize(new Dimension(380, 80));
        pTOutput.add(spOutput, BorderLayout.CENTER);
        pTransform.add(pTOutput);

        JPanel pTargetPane = new JPanel(new BorderLayout());
        // Built from the mapping pane's target pane; its model is refreshed from that pane each
        // time the selection step is left.
        targetPane = new TargetPane(mappingPane, this, mappingPane.getTargetPane());
        targetPane.getTable().getTableHeader().setReorderingAllowed(false);
        pTargetPane.add(targetPane, BorderLayout.CENTER);
        pTransform.add(pTargetPane);

        // Align the file labels of input and output
        size = pFileInput.getLabelSize();
        pFileOutput.setLabelSize(size);

        // Assign panels in the center
        pCenter = new JPanel[STEPS + 1];
        pCenter[WELCOME_PANE] = pWelcome;
        pCenter[INPUT_PANE] = centerPanel(pInput);
        pCenter[OUTPUT_PANE] = centerPanel(pOutput);
        pCenter[SELECTION_PANE] = pSelection;
        pCenter[TRANSFORM_PANE] = pTransform;
        // Shows the pane for the initial step, which is the welcome pane.
        contentPane.add(pCenter[step], BorderLayout.CENTER);

        // Next becomes the default button, so Enter advances the wizard.
        addTitlePane(TITLES[step], COMMENTS[step]);
        setDefault(btnNext);
    }

    public void actionPerformed(ActionEvent e)
    {
        // Each event is matched against the buttons and checkbox by identity and handled in one
        // branch; data types are read fresh from the static configuration dialogs each time.
        Object source = e.getSource();
        Editor editor = (Editor)GUIUtils.getFrame();
        String inputType = SourceConfigurationDialog.getDataType();
        String outputType = TargetConfigurationDialog.getDataType();

        if (source.equals(btnBack) || source.equals(btnNext))
        {
            // The old index is kept so its panel can be removed after step changes.
            int stepOld = step; 
            if (source.equals(btnBack))
            {
                // Back does no checking; Back is disabled again once step reaches startStep.
                step--;
                btnBack.setEnabled(step > startStep);
                // Both static loadData flags return to true, undoing the false values set when the
                // output and selection panes were left.
                SourceFileLoadDialog.loadData = true;
                TargetConfigurationDialog.loadData = true;
                btnNext.setText(NEXT);
                btnLoad.setVisible(false);
            }
            else
            {
                // With "Open Project File" chosen, Next hands over to the toolbar's open-project
                // action; the wizard closes through OK only if a project was opened, and the step
                // never changes on this path.
                if ((step == WELCOME_PANE) && rbTemplate.isSelected())
                {
                    editor.getEditorToolBar().getOpenProjectButton().actionPerformed(e);
                    if (editor.projectOpened()) btnOK.doClick();
                    return;
                }

                if (step == TRANSFORM_PANE)
                {
                    // On the last pane Next validates the two file fields, runs the
                    // transformation, and closes the dialog on success.
                    String inputFile = pFileInput.getFileField().getText().trim();
                    String outputFile = pFileOutput.getFileField().getText().trim();
                    // inputFileInvalid stays true only when a non-blank path was typed, and
                    // inputFileFound turns false only when that path does not exist; for example,
                    // a blank field gives false/true and leads to INPUT_FILE_REQUIRED unless the
                    // input is JDBC or GOXMLDB.
                    boolean inputFileFound = true;
                    boolean inputFileInvalid = true;

                    if ((inputFile == null) || (inputFile.trim().length() == 0))
                        inputFileInvalid = false;
                    else if (!EditorUtils.fileExists(new File(inputFile)))
                        inputFileFound = false;

                    // Database inputs require no transformation file
                    if (inputType.equals("JDBC") || inputType.equals("GOXMLDB") ||
                        (inputFileInvalid && inputFileFound))
                    {
                        // A database output skips the file check; otherwise a non-empty output
                        // path is needed and promptToOverwrite must return true, and either
                        // failure falls to the OUTPUT_FILE_REQUIRED message.
                        if (outputType.equals("JDBC") || outputType.equals("GOXMLDB") ||
                            (outputFile.length() != 0 && EditorUtils.promptToOverwrite(new File(outputFile))))
                        {
                            // Test the transformation
                            try
                            {
                                // The template is built from the wizard's own mappingPane; if
                                // doTransformation returns false the wizard stays open on this
                                // pane.
                                if (editor.getEditorToolBar().doTransformation(
                                        editor.getTemplateData(mappingPane,true).toString(),
                                        inputFile, null,
                                        outputFile, this)) {
                                    TransformConfirmDialog confirm = new TransformConfirmDialog();
                                    confirm.show();
                                    if(confirm.ok()) {
                                        // This local shadows the loadProject field, so the field
                                        // stays unchanged on this path.
                                        boolean loadProject = TransformConfirmDialog.loadProject();
                                        if(loadProject) {
                                            // The new project is opened first, so the mapping pane
                                            // fetched next belongs to the new project and receives
                                            // the wizard's trees.
                                            editor.openNewProject(true,false);
                                            MappingPane mappingPane = editor.getEditorTabbedPane().getMappingPane(); 
                                            updateEditorMappingPane(mappingPane);        
                                        }
                                    }
                                }
                                else
                                    return;
                            }
                            catch (Exception exc) 
                            {
                                // Any exception is shown as an error and the wizard stays on the
                                // transform pane.
                                GUIUtils.showErrorMessage(GUIUtils.getFrame(), exc.getMessage());
                                return;
                            }
                        }
                        else
                        {
                            GUIUtils.showErrorMessage(GUIUtils.getFrame(), TargetConfigurationDialog.OUTPUT_FILE_REQUIRED);
                            return;
                        }

                    }
                    else
                    {
                        if (!inputFileInvalid)
                        {
                            GUIUtils.showErrorMessage(GUIUtils.getFrame(), SourceConfigurationDialog.INPUT_FILE_REQUIRED);
                            return;
                        }
                        else if (!inputFileFound)
                        {
                            GUIUtils.showErrorMessage(GUIUtils.getFrame(), inputFile + " file cannot be found.");
                            return;
                        }
                    }
                    // Reached after a successful transformation, whether or not the confirm dialog
                    // was accepted, and closes the wizard through OK.
                    btnOK.doClick();
                    return;
                }
                else if (step == INPUT_PANE)
                {
                    // A null list means the input load dialog did not accept its values, so the
                    // wizard stays on the input pane.
                    listFileNames = checkInput(inputLoadDialog);
                    if (listFileNames == null) return;

                    // The source tree must load the chosen data before the output pane can open;
                    // on failure step is not advanced.
                    if (!mappingPane.getSourcePane().getTree().loadData(false))
                        return;
                }
                else if (step == OUTPUT_PANE)
                {
                    // Loading defaults to off and field validation to false; the checks below turn
                    // on one or the other.
                    TargetConfigurationDialog.loadData = false;
                    outputLoadDialog.setValidateFields(false);

                    // A checked file box or an EDI X12, EDIFACT, EDI HIPAA, IDOC or CDF output
                    // turns on loading of the output structure.
                    if(outputLoadDialog.cbFileCheck.isSelected() || 
                       outputType.equals("EDI X12") ||
                       outputType.equals("EDIFACT") ||
                       outputType.equals("EDI HIPAA") ||
                       outputType.equals("IDOC") ||
                       outputType.equals("CDF")) 
                        TargetConfigurationDialog.loadData = true;
                    else if(outputType.equals("JDBC") ||
                            outputType.equals("GOXMLDB"))
                        // Database fields still need to be validated,
                        // but no file is loaded as long as none is checked
                        outputLoadDialog.setValidateFields(true);

                    // With neither loading nor validation on, only the load dialog's own
                    // acceptance is checked, and outputValue is not updated.
                    if((!TargetConfigurationDialog.loadData && !outputLoadDialog.validateFields)){
                        if(!outputLoadDialog.okWasPressed()) return;
                    }
                    else {
                        outputValue = checkOutput(outputLoadDialog); 
                        if (outputValue == null) return;
                    }

                    // A checked file box loads the target tree from the output structure;
                    // otherwise the tree is reset to empty mapping rules.
                    if (outputLoadDialog.cbFileCheck.isSelected())
                    {
                        if (!mappingPane.getTargetPane().getTree().loadData(false, this))
                            return;
                    }
                    else {
                        // Initialize the tree model
                        mappingPane.getTargetPane().getTree().initMappingRules();
                    }
                }
                else if (step == SELECTION_PANE)
                {
                    // Mappings must pass validation before the summary is built; otherwise the
                    // wizard stays on the selection pane.
                    if (!EditorUtils.validateOutputValues(mappingPane))
                        return;
                    TargetConfigurationDialog.loadData = false;

                    // Update the summary info
                    SourceFileLoadDialog.loadData = false;
                    // The summary panes are rebuilt from the current settings each time the
                    // selection pane is left.
                    showInputText(inputType);
                    showOutputText(outputType);
                    targetPane.setModel(mappingPane.getTargetPane());
                    // File fields are hidden for database types, whose transformation reads no
                    // input file and writes no output file.
                    pFileInput.setVisible(!inputType.equals("JDBC") && !inputType.equals("GOXMLDB"));
                    pFileOutput.setVisible(!outputType.equals("JDBC") && !outputType.equals("GOXMLDB"));
                    // Both fields are refilled with defaults each time this pane is entered, so
                    // anything typed into them earlier is replaced.
                    pFileInput.getFileField().setText(EditorUtils.getValidInputTransFile(
                                                SourceFileLoadDialog.getFileName(), null));
                    pFileOutput.getFileField().setText(Editor.getDefaultOutputFileName(outputType));
                }

                // Reached only after the checks above pass; on the last pane the Next button reads
                // "Transform" and Load Project is shown.
                step++;
                btnNext.setText(step == TRANSFORM_PANE ? TRANSFORM : NEXT);
                btnLoad.setVisible(step == TRANSFORM_PANE);
                btnBack.setEnabled(true);
            }
    
            // Shared by Back and Next: the help button is hidden on the welcome pane only.
            btnHelp.setVisible(step != WELCOME_PANE);

            // Remove the current central panel
            Container contentPane = getContentPane();
            // The old panel is swapped for the new one; for step 2 the title becomes "GoXML
            // Transformation Wizard - Step 2 of 4", and the welcome pane shows the bare title.
            contentPane.remove(pCenter[stepOld]);
            setTitle(TITLE + (step == WELCOME_PANE ? "" :
                    " - Step " + step + " of " + STEPS));
            contentPane.add(pCenter[step], BorderLayout.CENTER);

            addTitlePane(TITLES[step], COMMENTS[step]);
    
            // pack runs after the swap, so the dialog resizes to fit the new pane.
            invalidate();
            repaint();
            pack();

        }
        else if (source.equals(btnLoad))
        {
            // On this path the editor's current mapping pane is fetched and filled before
            // openNewProject is called, and the dialog then closes through OK.
            loadProject = true;
            MappingPane mappingPane = editor.getEditorTabbedPane().getMappingPane(); 
            updateEditorMappingPane(mappingPane);        
            editor.openNewProject(true,false);

            btnOK.doClick();
        }
        else if (source.equals(cbShowWizardStartUp))
        {
            // Takes effect at once, both here and in OptionsDialog.
            showWizardStartUp = cbShowWizardStartUp.isSelected();
            OptionsDialog.showWizard = showWizardStartUp;
        }
        else if (source.equals(btnAddAll))
        {
            // Both buttons hand off to the static helpers below, which work only on the trees
            // passed in.
            TargetTree treeT = mappingPane.getTargetPane().getTree();
            SourceTree treeS = mappingPane.getSourcePane().getTree();
            addAll(treeT, treeS);
        }
        else if (source.equals(btnRemoveAll))
        {
            TargetTree treeT = mappingPane.getTargetPane().getTree();
            removeAll(treeT);
        }
    }

    private void showInputText(String inputType)
    {
        // Builds an HTML table of label/value rows: a Type row, an optional structure-file row,
        // then rows for the given input type; any other type gets only the first two.
        StringBuffer sb = new StringBuffer("<html><body><table>");
        sb.append("<tr>")
            .append(writeRegularTD("Type:"))
            .append(writeBoldTD(inputType.equals("GOXMLDB") ? "XML - GoXML DB": inputType))
            .append("</tr>");
        sb.append(writeInputStructureFile(inputType));

        if (inputType.equals("XML"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Validate:"))
                    .append(writeBoldTD(SourceConfigurationDialog.getValidate() ?
                                "TRUE" : "FALSE"))
            .append("</tr>");
            // The schema row appears only when validation is on.
            if (SourceConfigurationDialog.getValidate())
            {
                sb.append("<tr>")
                    .append(writeRegularTD("Schema (DTD):"))
                    .append(writeBoldTD(SourceConfigurationDialog.getSchema()))
                    .append("</tr>");
            }
            
        }
        else if (inputType.equals("EDI X12"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Segment Delimiter:"))
                .append(writeBoldTD(SourceConfigurationDialog.getDelimiterX12()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("Dictionary:"))
                .append(writeBoldTD(SourceConfigurationDialog.getDictionaryX12()))
                .append("</tr>");
        }
        else if (inputType.equals("EDI HIPAA"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Segment Delimiter:"))
                .append(writeBoldTD(SourceConfigurationDialog.getDelimiterHIPAA()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("Dictionary:"))
                .append(writeBoldTD(SourceConfigurationDialog.getDictionaryHIPAA()))
                .append("</tr>");
        }
        else if (inputType.equals("EDIFACT"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Dictionary:"))
                .append(writeBoldTD(SourceConfigurationDialog.getDictionaryFACT()))
                .append("</tr>");
        }
        else if (inputType.equals("CDF"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Structure:"))
                .append(writeBoldTD(SourceConfigurationDialog.getStructureCDF()))
                .append("</tr>");
        }
        else if (inputType.equals("IDOC"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Structure:"))
                .append(writeBoldTD(SourceConfigurationDialog.getStructureIDOC()))
                .append("</tr>");
        }
        else if (inputType.equals("JDBC"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Url:"))
                .append(writeBoldTD(SourceConfigurationDialog.getUrl()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("User Name:"))
                .append(writeBoldTD(SourceConfigurationDialog.getUserName()))
                .append("</tr>");

            // Only the password's length is used, shown as that many asterisks.
            sb.append(
                writePassword(
                    SourceConfigurationDialog.getPassword().length()));
        }
        else if (inputType.equals("GOXMLDB"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Url:"))
                .append(writeBoldTD(SourceConfigurationDialog.getUrlGoXMLDB()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("Database Name:"))
                .append(writeBoldTD(SourceConfigurationDialog.getDatabaseName()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("Root:"))
                .append(writeBoldTD(SourceConfigurationDialog.getRoot()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("User Name:"))
                .append(writeBoldTD(SourceConfigurationDialog.getUserNameGoXMLDB()))
                .append("</tr>");

            sb.append(
                writePassword(
                    SourceConfigurationDialog.getPasswordGoXMLDB().length()));

            sb.append("<tr>")
                .append(writeRegularTD("Xquery:"))
                .append(writeBoldTD(SourceConfigurationDialog.getXquery()))
                .append("</tr>");
        }

        sb.append("</table></body></html>");
        epInput.setText(sb.toString());
        // Setting the caret to 0 scrolls the summary back to its first row.
        epInput.setCaretPosition(0);
    }

    private void showOutputText(String outputType)
    {
        // Builds the output summary in the same row layout as showInputText, reading from
        // TargetConfigurationDialog and the output options dialog.
        StringBuffer sb = new StringBuffer("<html><body><table>");

        sb.append("<tr>")
            .append(writeRegularTD("Type:"))
            .append(writeBoldTD(outputType.equals("GOXMLDB")? "XML - GoXML DB" : outputType))
            .append("</tr>");
        sb.append(writeOutputStructureFile(outputType));

        if (outputType.equals("XML"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Node Indent:"))
                .append(writeBoldTD("" + TargetConfigurationDialog.getIndent()))
                .append("</tr>");
            sb.append("<tr>")
                .append(writeRegularTD("Alternative for Blank Spaces:"));

            // Starts from the policy label; when the custom policy is chosen the custom text
            // follows in quotes, so a custom space of "-" produces the label followed by  "-".
            String blank = outputLoadDialog.getOptionsDialog().getBlankSpacePolicy();
            // 1 selects a custom blank space replacement
            if(outputLoadDialog.getOptionsDialog().getConfigBlankSpacePolicy() == OptionsDialog.BLANK_SPACE_CUSTOM_INDEX) {
                blank = blank + " \"" + outputLoadDialog.getOptionsDialog().getCustomSpace() + "\"";
            }

            sb.append(writeBoldTD(blank))
                .append("</tr>");
        }
        else if (outputType.equals("EDI X12"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Segment Delimiter:"))
                .append(writeBoldTD(TargetConfigurationDialog.getDelimiterX12()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("Dictionary:"))
                .append(writeBoldTD(TargetConfigurationDialog.getDictionaryX12()))
                .append("</tr>");
        }
        else if (outputType.equals("EDI HIPAA"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Segment Delimiter:"))
                .append(writeBoldTD(TargetConfigurationDialog.getDelimiterHIPAA()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("Dictionary:"))
                .append(writeBoldTD(TargetConfigurationDialog.getDictionaryHIPAA()))
                .append("</tr>");
        }
        else if (outputType.equals("EDIFACT"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Dictionary:"))
                .append(writeBoldTD(TargetConfigurationDialog.getDictionaryFACT()))
                .append("</tr>");
        }
        else if (outputType.equals("HTML"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Mode:"))
                .append(writeBoldTD(TargetConfigurationDialog.getMode()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("Style Sheet:"))
                .append(writeBoldTD(TargetConfigurationDialog.getStyleSheetHTML()))
                .append("</tr>");
        }
        else if (outputType.equals("CDF"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Structure:"))
                .append(writeBoldTD(TargetConfigurationDialog.getStructureCDF()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("Align:"))
                .append(writeBoldTD(TargetConfigurationDialog.getAlign()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("Padding:"))
                .append(writeBoldTD(TargetConfigurationDialog.getPadding()))
                .append("</tr>");
        }
        else if (outputType.equals("IDOC"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Structure:"))
                .append(writeBoldTD(TargetConfigurationDialog.getStructureIDOC()))
                .append("</tr>");
        }
        else if (outputType.equals("JDBC"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Url:"))
                .append(writeBoldTD(TargetConfigurationDialog.getUrlJDBC()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("Driver:"))
                .append(writeBoldTD(TargetConfigurationDialog.getDriver()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("User Name:"))
                .append(writeBoldTD(TargetConfigurationDialog.getUserNameJDBC()))
                .append("</tr>");

            sb.append(
                writePassword(
                    TargetConfigurationDialog.getPasswordJDBC().length()));

            // The table row is built inline with the same markup that writeBoldTD produces.
            sb.append("<tr>")
                .append(writeRegularTD("Table:"));

            String table = TargetConfigurationDialog.getTable();
            sb.append("<td>")
                .append(writeFontStart())
                .append("<b>")
                .append(table)
                .append("</b>")
                .append(writeFontEnd())
                .append("</td>")
                .append("</tr>");
        }
        else if (outputType.equals("GOXMLDB"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Url:"))
                .append(writeBoldTD(TargetConfigurationDialog.getUrlGoXMLDB()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("Database Name:"))
                .append(writeBoldTD(TargetConfigurationDialog.getDatabaseName()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("Root:"))
                .append(writeBoldTD(TargetConfigurationDialog.getRoot()))
                .append("</tr>");

            sb.append("<tr>")
                .append(writeRegularTD("User Name:"))
                .append(writeBoldTD(TargetConfigurationDialog.getUserNameGoXMLDB()))
                .append("</tr>");

            sb.append(
                writePassword(
                    TargetConfigurationDialog.getPasswordGoXMLDB().length()));
            // The GoXML DB output also shows its own indent setting.
            sb.append("<tr>")
                .append(writeRegularTD("Node Indent:"))
                .append(writeBoldTD("" + TargetConfigurationDialog.getIndentGoXMLDB()))
                .append("</tr>");
        }

        sb.append("</table></body></html>");
        epOutput.setText(sb.toString());
        epOutput.setCaretPosition(0);
    }

    protected boolean okWasPressed()
    {
        // Stores the radio and checkbox choices in the statics before the inherited handling, so
        // they outlast this dialog.
        wizard = rbWizard.isSelected();
        showWizardStartUp = cbShowWizardStartUp.isSelected();
        if(step == TRANSFORM_PANE) {
        }

        return super.okWasPressed();
    }

    public void show(int startStep)
    {
        // Only one Next click is simulated, so any startStep above WELCOME_PANE lands on
        // INPUT_PANE; the click runs before the radio buttons below are restored.
        this.startStep = startStep;
        if (this.startStep > WELCOME_PANE) btnNext.doClick();
        // Back starts disabled because the wizard opens at its lowest reachable step.
        btnBack.setEnabled(false);
        rbWizard.setSelected(wizard);
        rbTemplate.setSelected(!wizard);
        cbShowWizardStartUp.setSelected(showWizardStartUp);
        btnHelp.setVisible(step != WELCOME_PANE);
        super.show();
    }

    public static boolean useWizard() { return wizard; }

    public static boolean openProjectFile() { return !wizard; }

    public static boolean showWizardOnStartUp() { return showWizardStartUp; }

    /**
     * Requires a passed input pane; returns the first file name or URL in the list.
     */
    public String getInput() { return (String)listFileNames.get(0); }

    public ArrayList getInputArray() { return listFileNames; }

    public String getOutput() { return outputValue; }

    public boolean loadProject() { return loadProject; }

    /**
     * Static so other dialogs can reuse it; returns null when the load dialog did not accept, else
     * a list holding the JDBC URL, the multi-file list for XML when Editor.multiInput is on, or
     * the single file name.
     */
    public static ArrayList checkInput(SourceFileLoadDialog inputLoadDialog)
    {
        String inputType = SourceConfigurationDialog.getDataType();
        ArrayList listFileNames = null;
        if (inputLoadDialog.okWasPressed())
        {
            listFileNames = new ArrayList();
            if (inputType.equals("JDBC"))
                listFileNames.add(SourceConfigurationDialog.getUrl());
            else if (Editor.multiInput && inputType.equals("XML")) 
                listFileNames = SourceFileLoadDialog.getListFileNames();
            else
                listFileNames.add(SourceFileLoadDialog.getFileName());
        }
        return listFileNames;
    }

    /**
     * Returns null when the dialog did not accept, else the JDBC or GoXML DB URL, or the output
     * file name for any other type.
     */
    public static String checkOutput(TargetFileLoadDialog outputLoadDialog)
    {
        String outputType = TargetConfigurationDialog.getDataType();
        String outputValue = null;
        if (outputLoadDialog.okWasPressed())
        {
            if (outputType.equals("JDBC"))
                outputValue = TargetConfigurationDialog.getUrlJDBC();
            else if (outputType.equals("GOXMLDB"))
                outputValue = TargetConfigurationDialog.getUrlGoXMLDB();
            else
                outputValue = TargetFileLoadDialog.getFileName();
        }
        return outputValue;
    }

    private String writeFontStart()
    {
        return "<font face='arial' size='2'>";
    }

    private String writeFontEnd()
    {
        return "</font>";
    }

    /**
     * For example writeRegularTD("Type:") gives "<td><font face='arial'
     * size='2'>Type:</font></td>".
     */
    private String writeRegularTD(String aValue)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<td>")
            .append(writeFontStart())
            .append(aValue)
            .append(writeFontEnd())
            .append("</td>");
        return sb.toString();
    }

    private String writeInputStructureFile(String type)
    {
        // The structure-file row is added only for a non-empty load file and a type other than
        // CDF, IDOC, JDBC or GOXMLDB; otherwise an empty string is returned.
        StringBuffer sb = new StringBuffer();
        String file = getInputLoadFile();
        if ((file != null) && (file.length() > 0) &&
                !type.equals("CDF") && !type.equals("IDOC") &&
                !type.equals("JDBC") && !type.equals("GOXMLDB"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Input Structure File:"))
                .append(writeBoldTD(file))
                .append("</tr>");
        }
        return sb.toString();
    }

    private String writePassword(int starNumber)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<tr>")
            .append(writeRegularTD("Password:"));
        // One asterisk per character, so a length of 0 shows none.
        for (int i = 0; i < starNumber; i++) sb.append("*");
        sb.append("</tr>");
        return sb.toString();
    }

    private String writeOutputStructureFile(String type)
    {
        // Same rule as the input version, with HTML and SQL also left out.
        StringBuffer sb = new StringBuffer();
        String file = getOutputLoadFile();
        if ((file != null) && (file.length() > 0) &&
                !type.equals("CDF") && !type.equals("IDOC") &&
                !type.equals("HTML") && !type.equals("SQL") &&
                !type.equals("JDBC") && !type.equals("GOXMLDB"))
        {
            sb.append("<tr>")
                .append(writeRegularTD("Output Structure File:"))
                .append(writeBoldTD(file))
                .append("</tr>");
        }
        return sb.toString();
    }

    private String writeBoldTD(String aValue)
    {
        // Same as writeRegularTD with the value in bold; for example "XML" becomes "<td><font
        // face='arial' size='2'><b>XML</b></font></td>".
        StringBuffer sb = new StringBuffer();
        sb.append("<td>")
            .append(writeFontStart())
            .append("<b>")
            .append(aValue)
            .append("</b>")
            .append(writeFontEnd())
            .append("</td>");
        return sb.toString();
    }

    public MappingPane getMappingPane() { return mappingPane; }

    public int getStep() { return step; }

    public String getInputTransformFile()
    {
        // Trimmed contents of the transform pane's input field, which may differ from the file
        // loaded on the input pane.
        return pFileInput.getFileField().getText().trim();
    }

    /**
     * Trimmed file name last chosen in the static source load dialog.
     */
    public String getInputLoadFile() { return SourceFileLoadDialog.getFileName().trim(); }

    public String getOutputTransformFile()
    {
        return pFileOutput.getFileField().getText().trim();
    }

    public String getOutputLoadFile() { return TargetFileLoadDialog.getFileName().trim(); }

    public SourceFileLoadDialog getInputLoadDialog() { return inputLoadDialog; }

    // If the user loads a transformation, this ensures that
    // the editor's mapping pane gets updated accordingly
    private void updateEditorMappingPane(MappingPane aMappingPane)
    {
        // The w-prefixed trees belong to the wizard; the others belong to the pane passed in,
        // which receives the wizard's models.
        MappingPane wmappingPane = getMappingPane();
        SourceTree wsourceTree = wmappingPane.getSourcePane().getTree();
        TargetTree wtargetTree = wmappingPane.getTargetPane().getTree();


        SourceTree sourceTree = aMappingPane.getSourcePane().getTree();
        TargetTree targetTree = aMappingPane.getTargetPane().getTree();
        TargetTable targetTable = aMappingPane.getTargetPane().getTable();

        // The target source pane switches its value pane before its tree gets the new model.
        aMappingPane.getSourcePane().changeValuePane();

        sourceTree.setModel(wsourceTree.getModel());
        TargetTreeModel targetTreeModel = (TargetTreeModel)wtargetTree.getModel();
        // The wizard's target model is set to 3 columns before it is given to the target tree and
        // wrapped for the table; fixColumns runs after the table's model changes.
        targetTreeModel.columns = 3; 
        targetTree.setModel(targetTreeModel);
        targetTable.setModel(new TreeTableModelAdapter(targetTreeModel, targetTree));
        targetTable.fixColumns();

        // The root is shown for a moment so row 0 is the root, letting the whole tree expand from
        // it and the root be selected before it is hidden again.
        sourceTree.setRootVisible(true);
        GUIUtils.expandAll(sourceTree, sourceTree.getPathForRow(0));
        sourceTree.setSelectionRow(0);
        sourceTree.setRootVisible(false);

        // The target tree is expanded from its first row and scrolled to the top.
        GUIUtils.expandAll(targetTree, targetTree.getPathForRow(0));
        targetTree.scrollRowToVisible(0);
        targetTree.setSelectionRow(0);
    }

    public static void addAll(TargetTree treeT, SourceTree treeS)
    {
        // Copies every top-level source item into the target tree, asking first when the target
        // already has items.
        AbstractTreeTableModel model = (AbstractTreeTableModel)treeT.getModel();
        DefaultMutableTreeNode rootT = (DefaultMutableTreeNode)model.getRoot();
        int countT = rootT.getChildCount();
        int ret = 0;
        // With an empty target ret keeps its starting 0, which equals YES_OPTION, so
        // initMappingRules runs without a prompt; choosing No keeps the current items and appends
        // after them.
        if(countT > 0) 
            ret = GUIUtils.showConfirmYesNoCancelMessage(null, "Remove all output items before adding?"); 
        // 2 = cancel, 0 = yes
        if(ret == JOptionPane.CANCEL_OPTION) return; 
        if(ret == JOptionPane.YES_OPTION) treeT.initMappingRules();

        DefaultMutableTreeNode rootS = (DefaultMutableTreeNode)treeS.getModel().getRoot();
        int count = rootS.getChildCount();

        // Table or type node that receives the added items for output types needing one
        DefaultMutableTreeNode defaultParent = null;
        // HTML, JDBC and SQL outputs get a "table_1" parent and CDF a "type_1" parent, added at
        // the end of the root; other types add items straight under the root.
        String outputType = TargetConfigurationDialog.getDataType();
        if(outputType.equals("HTML") || 
           outputType.equals("JDBC") || 
           outputType.equals("SQL")) {
            defaultParent = new DefaultMutableTreeNode(new MapRule("table_1",new Input(), Data.PARENT));
        }
        else if(outputType.equals("CDF")) {
            defaultParent = new DefaultMutableTreeNode(new MapRule("type_1",new Input(), Data.PARENT));
        }
        if(defaultParent != null)
            model.insertNodeInto(defaultParent, rootT, rootT.getChildCount());

        // Each top-level source node is converted by makeTargetTreeRoot; for example an XML output
        // with two source children gains two new root children after any kept ones.
        for(int n=0; n < count; n++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootS.getChildAt(n);
            node = SourceTree.makeTargetTreeRoot(node,0);
            if(defaultParent != null) {
                if(node.getChildCount() > 0) {
                    // i never advances: each pass inserts child 0 of node, so the loop ends only
                    // once insertNodeInto has taken that child out of node; leaf nodes are moved
                    // under the parent whole.
                    for(int i=0; i < node.getChildCount(); ) {
                        model.insertNodeInto((DefaultMutableTreeNode)node.getChildAt(i), 
                                defaultParent, defaultParent.getChildCount()); 
                    }
                }
                else model.insertNodeInto(node, defaultParent, defaultParent.getChildCount());
            }
            else 
                model.insertNodeInto(node, rootT, rootT.getChildCount());
        }
        // After the inserts the selection is reset, the tree is expanded from row 0 and scrolled
        // to the top, and setSelectionRow(-1) leaves no row selected.
        treeT.resetSelection();
        treeT.expandAll(treeT.getPathForRow(0));
        treeT.scrollRowToVisible(0);  
        treeT.setSelectionRow(-1);
    }

    public static void removeAll(TargetTree treeT)
    {
        // An empty target does nothing and shows no prompt; otherwise the rules are reset only if
        // the user confirms.
        AbstractTreeTableModel model = (AbstractTreeTableModel)treeT.getModel();
        DefaultMutableTreeNode rootT = (DefaultMutableTreeNode)model.getRoot();
        int countT = rootT.getChildCount();       
        boolean ret = false; 
        if(countT > 0) 
            ret = GUIUtils.showConfirmMessage(null, "Remove all output items?"); 
        if(ret) treeT.initMappingRules();
    }
}
