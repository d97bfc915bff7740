/*
 * Modal dialog for the web service settings: URL, user name, password, label, description,
 * template ID and whether to keep the password. The settings live in static fields shared by every
 * instance and by the rest of the editor through static getters and setters. show loads the
 * statics into the widgets. okWasPressed copies the widgets back into the statics and, when
 * fromWhere is 0, uploads the current mapping template through TransformClient and stores the
 * returned ID. initValues resets all settings.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.CutePasswordField;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextArea;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;
import com.pelrivan.goxmltransform.webserviceclient.TransformClient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class WebService extends CuteDialog implements GUIConsts {

  /**
   * The settings outlive any one dialog, so each new dialog starts from whatever the last OK
   * stored.
   */
  private static String templateID = "";
  private static String url = "";
  private static String userName = "";
  private static String password = "";
  private static String label = "";
  private static String description = "";
  private static boolean savePassword = false;

  // Fields.
  private JTextField tfTemplateID = null, tfUrl = null, tfUserName = null, tfLabel = null;
  private JPasswordField pfPassword = null;
  private JTextArea taDescription = null;
  private JCheckBox cbSavePassword = null;
  /**
   * Only 0 triggers the upload in okWasPressed; any other value just stores the entered settings.
   */
  private int fromWhere = 0;

  /**
   * Constructor.
   */
  public WebService(int fromWhere) {
    super(GUIUtils.getFrame(), "Web Service", true);

    // Assemble window.
    this.fromWhere = fromWhere;
    // The template ID row is left out here, but its field is still created, because showData and
    // okWasPressed read and write it.
    this.getContentPane().add(getCenter(false), BorderLayout.CENTER);
    addOKCancelPaneSeparator();
    addTitlePane();
  }

  /**
   * Builds one label-plus-field row per setting, stacked vertically; showTemplateID decides only
   * whether the read-only template ID row is added. Each call replaces the field references, so
   * showData and okWasPressed work on the widgets from the most recent call.
   */
  public JPanel getCenter(boolean showTemplateID) {
    JPanel pCenter = new JPanel();
    pCenter.setBorder(new EmptyBorder(2, 2, 2, 2));
    pCenter.setLayout(new BoxLayout(pCenter, BoxLayout.Y_AXIS));

    JPanel pTemplateID = new JPanel(new BorderLayout());
    pTemplateID.setBorder(new EmptyBorder(2, 2, 2, 2));
    JLabel lTemplateID = new JLabel("Template ID: ", SwingConstants.LEFT);
    pTemplateID.add(lTemplateID, BorderLayout.WEST);
    JPanel pTfTemplateID = new JPanel(new BorderLayout());
    tfTemplateID = new CuteTextField(32);
    lTemplateID.setDisplayedMnemonic(KeyEvent.VK_T);
    lTemplateID.setLabelFor(tfTemplateID);
    // Read-only, because the ID comes back from the service rather than from the user.
    tfTemplateID.setEditable(false);
    pTfTemplateID.add(tfTemplateID, BorderLayout.WEST);
    pTemplateID.add(pTfTemplateID, BorderLayout.CENTER);
    if (showTemplateID) pCenter.add(pTemplateID);

    JPanel pUrl = new JPanel(new BorderLayout());
    pUrl.setBorder(new EmptyBorder(2, 2, 2, 2));
    JLabel lUrl = new JLabel("Url: ", SwingConstants.LEFT);
    pUrl.add(lUrl, BorderLayout.WEST);
    JPanel pTfUrl = new JPanel(new BorderLayout());
    tfUrl = new CuteTextField(32);
    lUrl.setDisplayedMnemonic(KeyEvent.VK_U);
    lUrl.setLabelFor(tfUrl);
    pTfUrl.add(tfUrl, BorderLayout.WEST);
    pUrl.add(pTfUrl, BorderLayout.CENTER);
    pCenter.add(pUrl);

    JPanel pUserName = new JPanel(new BorderLayout());
    pUserName.setBorder(new EmptyBorder(2, 2, 2, 2));
    JLabel lUserName = new JLabel("User Name: ", SwingConstants.LEFT);
    pUserName.add(lUserName, BorderLayout.WEST);
    JPanel pTfUserName = new JPanel(new BorderLayout());
    tfUserName = new CuteTextField(24);
    lUserName.setDisplayedMnemonic(KeyEvent.VK_N);
    lUserName.setLabelFor(tfUserName);
    pTfUserName.add(tfUserName, BorderLayout.WEST);
    pUserName.add(pTfUserName, BorderLayout.CENTER);
    pCenter.add(pUserName);

    JPanel pPassword = new JPanel(new BorderLayout());
    pPassword.setBorder(new EmptyBorder(2, 2, 2, 2));
    JLabel lPassword = new JLabel("Password: ", SwingConstants.LEFT);
    pPassword.add(lPassword, BorderLayout.WEST);
    JPanel pPfPassword = new JPanel(new BorderLayout());
    pfPassword = new CutePasswordField(24);
    lPassword.setDisplayedMnemonic(KeyEvent.VK_P);
    lPassword.setLabelFor(pfPassword);
    pPfPassword.add(pfPassword, BorderLayout.WEST);
    pPassword.add(pPfPassword, BorderLayout.CENTER);
    pCenter.add(pPassword);

    JPanel pLabel = new JPanel(new BorderLayout());
    pLabel.setBorder(new EmptyBorder(2, 2, 2, 2));
    JLabel lLabel = new JLabel("Label: ", SwingConstants.LEFT);
    pLabel.add(lLabel, BorderLayout.WEST);
    JPanel pTfLabel = new JPanel(new BorderLayout());
    tfLabel = new CuteTextField(24);
    lLabel.setDisplayedMnemonic(KeyEvent.VK_L);
    lLabel.setLabelFor(tfLabel);
    pTfLabel.add(tfLabel, BorderLayout.WEST);
    pLabel.add(pTfLabel, BorderLayout.CENTER);
    pCenter.add(pLabel);

    JPanel pDescription = new JPanel(new BorderLayout());
    pDescription.setBorder(new EmptyBorder(2, 2, 2, 2));
    JLabel lDescription = new JLabel("Description: ", SwingConstants.LEFT);
    pDescription.add(lDescription, BorderLayout.WEST);
    JPanel pTaDescription = new JPanel(new BorderLayout());
    taDescription = new CuteTextArea(6, 24);
    JScrollPane spDescription = new JScrollPane(taDescription);
    lDescription.setDisplayedMnemonic(KeyEvent.VK_D);
    lDescription.setLabelFor(taDescription);
    pTaDescription.add(spDescription, BorderLayout.WEST);
    pDescription.add(pTaDescription, BorderLayout.CENTER);
    pCenter.add(pDescription);

    JPanel pSavePassword = new JPanel(new BorderLayout());
    pSavePassword.setBorder(new EmptyBorder(2, 2, 2, 2));
    JLabel lSavePassword = new JLabel("", SwingConstants.LEFT);
    pSavePassword.add(lSavePassword, BorderLayout.WEST);
    JPanel pCbSavePassword = new JPanel(new BorderLayout());
    // Starts from the stored flag; showData sets it again on every show.
    cbSavePassword = new JCheckBox("Save Password", savePassword);
    cbSavePassword.setMnemonic(KeyEvent.VK_S);
    pCbSavePassword.add(cbSavePassword, BorderLayout.WEST);
    pSavePassword.add(pCbSavePassword, BorderLayout.CENTER);
    pCenter.add(pSavePassword);

    // Make all the labels the same size.
    Dimension size = lTemplateID.getPreferredSize();
    lDescription.setPreferredSize(size);
    lUserName.setPreferredSize(size);
    lUrl.setPreferredSize(size);
    lPassword.setPreferredSize(size);
    lLabel.setPreferredSize(size);
    lSavePassword.setPreferredSize(size);

    // Also make some field all the same width (so that they look the same).
    size = tfUrl.getPreferredSize();
    Dimension size2 = spDescription.getPreferredSize();
    // The description scroll pane keeps its own height but takes the URL field's width, so the two
    // line up.
    spDescription.setPreferredSize(new Dimension(size.width, size2.height));

    return pCenter;
  }

  /**
   * Show the dialog.
   */
  public void show() {
    // Refreshes the widgets before showing, so they reflect settings changed through the static
    // setters since the last show.
    showData();
    super.show();
  }

  public void showData() {
    tfTemplateID.setText(templateID);
    tfUrl.setText(url);
    tfUserName.setText(userName);
    pfPassword.setText(password);
    tfLabel.setText(label);
    taDescription.setText(description);
    cbSavePassword.setSelected(savePassword);
  }

  public boolean okWasPressed() {
    // The entered values are stored before the upload so that getUserName, getPassword and getUrl
    // below read them. They stay stored even when the method later returns false.
    templateID = tfTemplateID.getText();
    url = tfUrl.getText();
    userName = tfUserName.getText();
    password = new String(pfPassword.getPassword());
    label = tfLabel.getText();
    description = taDescription.getText();
    savePassword = cbSavePassword.isSelected();

    if (fromWhere == 0) {
      // Call the web service to save the map template.
      try {
        String user = getUserName();
        String pwd = getPassword();
        String soapURL = getUrl();
        // The client is created from the just-stored credentials and URL before the static addMap
        // call.
        new TransformClient(user, pwd, soapURL);

        // Produce the map template data.
        String maptemplate = (((Editor) GUIUtils.getFrame()).getTemplateData(((Editor) GUIUtils.getFrame()).getEditorTabbedPane().getMappingPane(), true)).toString();

        String template_id = TransformClient.addMap(maptemplate, getLabel());
        // The service answers a rejected login with this exact string instead of an ID. In that
        // case an error is shown and false is returned without storing an ID.
        if (template_id.equals("bad password")) {
          GUIUtils.showMessage(GUIUtils.getFrame(), "Error: username/password incorrect");
          return false;
        }
        GUIUtils.showMessage(GUIUtils.getFrame(), "Generated Template ID is " + template_id);
        setTemplateID(template_id);
        // After a successful upload the password is cleared unless the user chose to keep it, so
        // the next show displays an empty password field.
        if (!getSavePassword()) {
          setPassword("");
        }
      }
      catch (Exception ws_error) {
        // Any exception from creating the client, building the template or calling the service
        // ends here with an error message and false. No ID is stored and the project template is
        // not updated.
        GUIUtils.showErrorMessage(GUIUtils.getFrame(), "Unable to export template to Web Service.\nFor more help please  contact support@vendor.example.");
        return false;
      }
      ((Editor) GUIUtils.getFrame()).updateProjectTemplate(null);
    }

    // Reached on success or when fromWhere is not 0; the dialog's own OK handling decides the
    // final result.
    return super.okWasPressed();
  }

  public static String getTemplateID() {
    return templateID;
  }

  public static String getUrl() {
    return url;
  }

  public static String getUserName() {
    return userName;
  }

  public static String getPassword() {
    return password;
  }

  public static String getLabel() {
    return label;
  }

  public static String getDescription() {
    return description;
  }

  public static boolean getSavePassword() {
    return savePassword;
  }

  public static void setTemplateID(String templateID) {
    WebService.templateID = templateID;
  }

  public static void setUrl(String url) {
    WebService.url = url;
  }

  public static void setUserName(String userName) {
    WebService.userName = userName;
  }

  /**
   * okWasPressed also calls this with empty text to clear a password that is not to be saved.
   */
  public static void setPassword(String password) {
    WebService.password = password;
  }

  public static void setLabel(String label) {
    WebService.label = label;
  }

  public static void setDescription(String description) {
    WebService.description = description;
  }

  public static void setSavePassword(boolean savePassword) {
    WebService.savePassword = savePassword;
  }

  /**
   * Resets every setting to empty text and the save flag to false. An open dialog keeps its widget
   * contents until showData runs again.
   */
  public static void initValues() {
    templateID = "";
    userName = "";
    password = "";
    url = "";
    label = "";
    description = "";
    savePassword = false;
  }
}
