/*
 * A modal dialog that gathers JDBC connection settings (URL, driver, user name and password),
 * looks up table names and lets the user select one or more of them. The caller calls show with
 * the current values and its own driver combo box. The dialog copies that box's items into its
 * editable combo, and okWasPressed writes the edited list and selection back. Table choices travel
 * as a semicolon-separated string: show stores the earlier choice, the Retrieve Tables action
 * reselects matching names, and getTables builds the string from the current selection.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;
import com.pelrivan.goxmltransform.editor.gui.GUIUtils;
import com.pelrivan.goxmltransform.editor.gui.components.CuteButton;
import com.pelrivan.goxmltransform.editor.gui.components.CuteDialog;
import com.pelrivan.goxmltransform.editor.gui.components.CuteList;
import com.pelrivan.goxmltransform.editor.gui.components.CutePasswordField;
import com.pelrivan.goxmltransform.editor.gui.components.CuteTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DatabaseLookupDialog extends CuteDialog implements GUIConsts {

  private static final boolean DEBUG = false;

  private void debug(String aValue) {
  }

  public static final String JDBC_URL = "Url";
  public static final String JDBC_URL_LABEL = "Url";

  public static final String JDBC_DRIVER = "Driver";
  public static final String JDBC_DRIVER_LABEL = "Driver";

  public static final String JDBC_TABLE = "Table";
  public static final String JDBC_TABLE_LABEL = "Table";
 
  public static final String JDBC_USERNAME = "Username";
  public static final String JDBC_PASSWORD = "Password";

  private JTextField tfUrl = null;
  private JComboBox cbDriver = null;
  private JTextField tfUserName = null;
  private JPasswordField pfPassword = null;
  private JList listTables = null;
  /**
   * Semicolon-separated table names to preselect. It is stored by show and read by setTables; when
   * it is null, no reselection happens.
   */
  private String tables = null;
  /**
   * The caller's driver combo box, set in show. okWasPressed dereferences it, so show must run
   * before okWasPressed.
   */
  private JComboBox sourceDriver = null;

  public DatabaseLookupDialog(JDialog aParent, int selectionMode) {
    this(0, aParent, selectionMode);
  }

  /**
   * When fromWhere is 1, a red star is placed after the Url and Driver labels. Any other value
   * adds no stars.
   */
  public DatabaseLookupDialog(int fromWhere, JDialog aParent, int selectionMode) {
    super(aParent, "List Tables", true);

    Container contentPane = getContentPane();

    // This label is never added to a panel. It only supplies the width of a star label for the
    // alignment step below.
    JLabel lStarSpacer = new JLabel("*  ", SwingConstants.LEFT);

    JPanel pCenter = new JPanel(new BorderLayout());
    pCenter.setBorder(GUIUtils.getCompoundBorder("JDBC"));

    JPanel pCenter2 = new JPanel();
    pCenter2.setLayout(new BoxLayout(pCenter2, BoxLayout.Y_AXIS));

      JPanel pUrl = new JPanel();
      pUrl.setLayout(new BoxLayout(pUrl, BoxLayout.X_AXIS));
      pUrl.setBorder(
        new EmptyBorder(2, 2, 2, 2));
      JLabel lUrl = new JLabel("Url: ", SwingConstants.LEFT);
      pUrl.add(lUrl);
      if (fromWhere == 1) {
        JLabel lStar = new JLabel("*  ", SwingConstants.LEFT);
        lStar.setForeground(Color.red);
        pUrl.add(lStar);
      }
      JPanel pTfUrl = new JPanel(new BorderLayout());
      tfUrl = new CuteTextField(32);
      lUrl.setDisplayedMnemonic(KeyEvent.VK_L);
      lUrl.setLabelFor(tfUrl);
      pTfUrl.add(tfUrl, BorderLayout.WEST);
      pUrl.add(pTfUrl);
      pCenter2.add(pUrl);

      JPanel pDriver = new JPanel();
      pDriver.setBorder(
        new EmptyBorder(2, 2, 2, 2));
      pDriver.setLayout(new BoxLayout(pDriver, BoxLayout.X_AXIS));
      JLabel lDriver =
        new JLabel("Driver: ", SwingConstants.LEFT);
      pDriver.add(lDriver);
      if (fromWhere == 1) {
        JLabel lStar = new JLabel("*  ", SwingConstants.LEFT);
        lStar.setForeground(Color.red);
        pDriver.add(lStar);
      }
      JPanel pCbDriver = new JPanel(new BorderLayout());
      cbDriver = new JComboBox();
      cbDriver.setEditable(true);
      lDriver.setDisplayedMnemonic(KeyEvent.VK_I);
      lDriver.setLabelFor(cbDriver);
      // Because the combo is editable, the selected item can be typed text that is not in the
      // model. Appending it keeps a newly entered driver as a list entry, which okWasPressed then
      // copies back.
      cbDriver.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
             DefaultComboBoxModel model = (DefaultComboBoxModel) cbDriver.getModel();
             Object item = model.getSelectedItem();
             if (model.getIndexOf(item) == -1)
               model.addElement(item);
        }
      });
      pCbDriver.add(cbDriver, BorderLayout.WEST);
      pDriver.add(pCbDriver);
      pCenter2.add(pDriver);

      JPanel pUserName = new JPanel(new BorderLayout());
      pUserName.setBorder(
        new EmptyBorder(2, 2, 2, 2));
      JLabel lUserName =
        new JLabel("User Name: ", SwingConstants.LEFT);
      pUserName.add(lUserName, BorderLayout.WEST);
      JPanel pTfUserName = new JPanel(new BorderLayout());
      tfUserName = new CuteTextField(24);
      lUserName.setDisplayedMnemonic(KeyEvent.VK_M);
      lUserName.setLabelFor(tfUserName);
      pTfUserName.add(tfUserName, BorderLayout.WEST);
      pUserName.add(pTfUserName, BorderLayout.CENTER);
      pCenter2.add(pUserName);

      JPanel pPassword = new JPanel(new BorderLayout());
      pPassword.setBorder(
        new EmptyBorder(2, 2, 2, 2));
      JLabel lPassword =
        new JLabel("Password: ", SwingConstants.LEFT);
      pPassword.add(lPassword, BorderLayout.WEST);
      JPanel pPfPassword = new JPanel(new BorderLayout());
      pfPassword = new CutePasswordField(24);
      lPassword.setDisplayedMnemonic(KeyEvent.VK_W);
      lPassword.setLabelFor(pfPassword);
      pPfPassword.add(pfPassword, BorderLayout.WEST);
      pPassword.add(pPfPassword, BorderLayout.CENTER);
      pCenter2.add(pPassword);

    pCenter.add(pCenter2, BorderLayout.NORTH);
    {
      JPanel pCenterConnect = new JPanel(new BorderLayout());
      JPanel pConnect =
        new JPanel(new FlowLayout(FlowLayout.RIGHT));
      CuteButton btnConnect = new CuteButton("Retrieve Tables");
      btnConnect.setMnemonic(KeyEvent.VK_V);
      btnConnect.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ex) {
          // Each click builds a fresh model. setTables runs after the progress dialog's show
          // returns and reselects the stored names in whatever model listTables holds at that
          // point.
          DefaultListModel model = new DefaultListModel();
          DBLookupProgressDialog progressDialog = new DBLookupProgressDialog(DatabaseLookupDialog.this, model, listTables);
          progressDialog.show(getUrl(), getDriverString(), getUserName(), getPassword()); 
          setTables();
        }
      });
      pConnect.add(btnConnect);
      pCenterConnect.add(pConnect, BorderLayout.NORTH);
      JPanel pTable = new JPanel(new BorderLayout());
      pTable.setBorder(
        GUIUtils.getCompoundBorder("Table List"));
      JScrollPane spTables =
        new JScrollPane(
          listTables = new CuteList(new DefaultListModel()));
      listTables.setSelectionMode(selectionMode);
      pTable.add(spTables, BorderLayout.CENTER);
      pCenterConnect.add(pTable, BorderLayout.CENTER);
      pCenter.add(pCenterConnect, BorderLayout.CENTER);
    }

    // Gives every label the same width so the fields line up. With stars, the Url and Driver rows
    // are label plus star, so the User Name and Password labels are widened by one star. For
    // example, a 70px label and a 15px star give Url and Driver rows of 70+15 and User Name and
    // Password labels of 85.
    Dimension size = lUserName.getPreferredSize();
    lUrl.setPreferredSize(size);
    lDriver.setPreferredSize(size);

    if (fromWhere == 1) {
      Dimension starSize = lStarSpacer.getPreferredSize();
      size = new Dimension(size.width + starSize.width, size.height);
    }

    lUserName.setPreferredSize(size);
    lPassword.setPreferredSize(size);
    // Sizes the driver combo like the 32-column URL field so both rows end at the same width.
    cbDriver.setPreferredSize(tfUrl.getPreferredSize());

    contentPane.add(pCenter, BorderLayout.CENTER);

    addOKCancelPane();
    addTitlePane();
  }

  /**
   * Fills the fields from the caller's values, keeps the caller's box for the write-back, and then
   * displays the dialog. The driver selection is copied by index from the caller's box, and an
   * index of -1 leaves nothing selected.
   */
  public void show(String url, JComboBox driver, String userName, char[] password, String tables) {
    this.sourceDriver = driver;
    cbDriver.setModel(getModel(driver));
    cbDriver.setSelectedIndex(driver.getSelectedIndex());
    tfUrl.setText(url);
    tfUserName.setText(userName);
    pfPassword.setText(new String(password));
    this.tables = tables;
    super.show();
  }

  /**
   * Builds a new model from the non-null items of the given box, so edits in this dialog leave the
   * caller's box untouched until okWasPressed.
   */
  private DefaultComboBoxModel getModel(JComboBox cb) {
    return new DefaultComboBoxModel(getModelList(cb).toArray());
  }

  /**
   * The cast requires the box to use a DefaultComboBoxModel. Null entries are skipped, so the
   * result can be shorter than the model's size.
   */
  private ArrayList getModelList(JComboBox cb) {
    DefaultComboBoxModel model = (DefaultComboBoxModel) cb.getModel();
    int count = model.getSize();
    ArrayList list = new ArrayList();
    for (int n = 0; n < count; n++) {
      if (model.getElementAt(n) != null)
        list.add(model.getElementAt(n));
    }
    return list;
  }

  /**
   * Each call first replaces every item in the caller's box with this dialog's list and its
   * selected index, then returns the result of the superclass.
   */
  public boolean okWasPressed() {
    // Copy the driver list edited in this dialog back to the source combo box.
    ArrayList list = getModelList(cbDriver);
    DefaultComboBoxModel model = (DefaultComboBoxModel) sourceDriver.getModel();
    model.removeAllElements();
    for (int n = 0; n < list.size(); n++)
      model.addElement(list.get(n));
    // Highlight the selected driver.
    sourceDriver.setSelectedIndex(cbDriver.getSelectedIndex());

    return super.okWasPressed();
  }

  public String getUrl() {
    return tfUrl.getText();
  }
  
  public String getDriverString() {
    // Calls toString on the selected item, so a driver must be selected or typed.
    return cbDriver.getSelectedItem().toString();
  }

  /**
   * Returns -1 when nothing is selected.
   */
  public int getDriver() {
    return cbDriver.getSelectedIndex();
  }
  
  public String getUserName() {
    return tfUserName.getText();
  }
  
  public String getPassword() {
    return new String(pfPassword.getPassword());
  }
  
  /**
   * Joins the selected values in list order. For example, with A, B and C selected the result is
   * "A;B;C", and with nothing selected it is "".
   */
  public String getTables() {
      Object[] tables = listTables.getSelectedValues();
      if (tables.length == 0) return "";
      StringBuffer sb = new StringBuffer(tables[0].toString());
      for (int n = 1; n < tables.length; n++)
        sb.append(";").append(tables[n]);
      return sb.toString();
  }
  
  /**
   * Tokenizes on ";" and trims each name, then finds it with an equals lookup in the current list
   * model. Names not in the list are dropped, and empty tokens never appear. For example, "ORDERS;
   * ITEMS;X" against the list [ITEMS, ORDERS] selects indices 1 and 0, and X is ignored.
   */
  private void setTables() {
      if (tables == null) return;
      DefaultListModel model = (DefaultListModel) listTables.getModel();
      ArrayList list = new ArrayList();
      for (StringTokenizer st = new StringTokenizer(tables, ";"); st.hasMoreTokens();) {
        String table = st.nextToken().trim();
        int index = model.indexOf(table);
        if (index != -1)
          list.add(new Integer(index));
      }
      // setSelectedIndices needs a primitive array, so the collected Integer indexes are unboxed
      // here.
      int[] indices = new int[list.size()];
      for (int n = 0; n < indices.length; n++)
        indices[n] = ((Integer) list.get(n)).intValue();
      listTables.setSelectedIndices(indices);
  }

}
