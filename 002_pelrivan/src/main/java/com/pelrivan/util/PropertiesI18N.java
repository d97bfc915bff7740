/*
 * Lets a user translate a Java properties file in a Swing window. Opening a source `.properties`
 * file sorts its keys into `propNameList` and shows them in a three-column table with their source
 * and translated values. Selecting a row copies the source value into a read-only area and any
 * existing translation into an editable area. Each edit there is written straight into
 * `outputProps` by the document listener, and Ctrl+Up/Down in that area moves the row selection.
 * Saving writes `outputProps` to a file whose suggested name joins the opened file's base name
 * with the codes of the chosen language and optional country. The table model reads
 * `propNameList`, `inputProps` and `outputProps` directly, so an open replaces all three together.
 */
package com.pelrivan.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * The frame is its own listener for several things: the menu items, table selection changes, and
 * the document and key events of the translation area. All UI state therefore lives in the fields
 * below and is shared by these callbacks.
 */
public class PropertiesI18N extends JFrame
                            implements ActionListener, ListSelectionListener, DocumentListener, KeyListener {

    /**
     * These labels are also the keys `actionPerformed` compares against through `getText()`, so
     * each menu item's text and its dispatch branch always come from the same constant.
     */
    private static final String OPEN_TEXT = "Open File...";
    private static final String SAVE_TEXT = "Save Translation...";
    private static final String EXIT_TEXT = "Exit";

    /**
     * Source values as loaded from the opened file. This stays null until the first successful
     * open.
     */
    Properties inputProps = null;
    /**
     * Translations keyed by the same property names as `inputProps`. It holds only non-empty
     * values, since clearing the editor removes the key. Each open replaces it with an empty set,
     * and it is null before the first open.
     */
    Properties outputProps = null;
    /**
     * Property names sorted alphabetically. A table row index is an index into this list, and the
     * selection, document and key handlers all rely on that mapping.
     */
    List propNameList = new ArrayList();
    private JComboBox outputLang = null;
    private JComboBox outputCountry = null;
    private JLabel curPropLabel = null;
    private JTable propTable = null;
    private JTextArea inValue = null;
    private JTextArea outValue = null;
    /**
     * Full path of the last opened file, taken from `getPath()`. It is the chooser's starting
     * point and the parent passed when building the suggested save file.
     */
    private String lastOpenedPath = null;
    /**
     * Full path of the last saved file. While it is null, the save dialog falls back to
     * `lastOpenedPath`.
     */
    private String lastSavedPath = null;
    /**
     * Base name used to build the suggested save file name. It is replaced on each successful open
     * with the opened file's name, minus its extension and up to two trailing two-letter `_xx`
     * segments.
     */
    private String oldFileRoot = "propertyFile";

    /**
     * Builds the whole window through `init`. The caller still has to `pack` and show the frame,
     * as `main` does.
     */
    public PropertiesI18N(String title) {
        super(title);
        init();
    }

    private void init() {
        // Closing the window ends the JVM rather than only disposing the frame.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        addMenu();
        addMainFrame();
    }

    /**
     * Every item uses the frame as its `ActionListener`, so `actionPerformed` tells the items
     * apart by their text. The int argument is the mnemonic key for each item.
     */
    private void addMenu() {
        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);

        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);

        JMenuItem open = new JMenuItem(OPEN_TEXT, KeyEvent.VK_O);
        open.addActionListener(this);
        fileMenu.add(open);

        JMenuItem save = new JMenuItem(SAVE_TEXT, KeyEvent.VK_S);
        save.addActionListener(this);
        fileMenu.add(save);

        fileMenu.addSeparator();

        JMenuItem exit = new JMenuItem(EXIT_TEXT, KeyEvent.VK_X);
        exit.addActionListener(this);
        fileMenu.add(exit);

        JMenu helpMenu = new JMenu("Help");
        menuBar.add(helpMenu);

        JMenuItem help = new JMenuItem("HowTo", KeyEvent.VK_H);
        help.addActionListener(this);
        helpMenu.add(help);

        helpMenu.addSeparator();

        JMenuItem about = new JMenuItem("About PropertiesI18N", KeyEvent.VK_A);
        about.addActionListener(this);
        helpMenu.add(about);
    }

    /**
     * The top strip is a scrolling vertical box stacking three parts: the locale selectors, the
     * current property label, and the source and translation areas side by side. The property
     * table fills the centre of the frame.
     */
    private void addMainFrame() {
        Container contentPane = getContentPane();

        Box langPanel = Box.createVerticalBox();
        JScrollPane scrollPane = new JScrollPane(langPanel);
        scrollPane.setPreferredSize(new Dimension(800, 100));
        scrollPane.setMinimumSize(new Dimension(500, 100));
        contentPane.add(scrollPane, BorderLayout.NORTH);

        JPanel langSelectPanel = new JPanel();
        langPanel.add(langSelectPanel);
        JLabel outputLocaleSelection = new JLabel("Target Language and Country:");
        langSelectPanel.add(outputLocaleSelection);
        // The combo holds language display names. The two-letter code is looked up in
        // `LANGUAGE_CODES` only when a save file name is suggested.
        outputLang = new JComboBox();
        // we use a list so we get it sorted...
        List languages = new ArrayList();
        // `HashMap` key order is unspecified, so the keys are copied into a list and sorted before
        // filling the combo.
        for (Iterator i = LANGUAGE_CODES.keySet().iterator(); i.hasNext(); ) {
            languages.add(i.next());
        }
        Collections.sort(languages);
        for (Iterator i = languages.iterator(); i.hasNext(); ) {
            outputLang.addItem(i.next());
        }
        // "English" is a key of `LANGUAGE_CODES`, so it is selected when the window opens.
        outputLang.setSelectedItem("English");
        langSelectPanel.add(outputLang);


        outputCountry = new JComboBox();
        // "default" is added before the sorted names and is not a key of `COUNTRY_CODES`. The save
        // branch checks for it to leave the country suffix out of the suggested name.
        outputCountry.addItem("default");
        // we use a list so we get it sorted...
        List countries = new ArrayList();
        for (Iterator i = COUNTRY_CODES.keySet().iterator(); i.hasNext(); ) {
            countries.add(i.next());
        }
        Collections.sort(countries);
        for (Iterator i = countries.iterator(); i.hasNext(); ) {
            outputCountry.addItem(i.next());
        }
        outputCountry.setSelectedItem("default");
        langSelectPanel.add(outputCountry);

        JPanel currentPropPanel = new JPanel();
        langPanel.add(currentPropPanel);
        curPropLabel = new JLabel("(property name)");
        currentPropPanel.add(curPropLabel);

        // Zero rows means any number of rows. With two columns and a 5-pixel horizontal gap, the
        // source and translation areas sit side by side in one row.
        JPanel valuePanel = new JPanel(new GridLayout(0, 2, 5, 0));
        langPanel.add(valuePanel);
        // Placeholder text. It is replaced on row selection and cleared on each successful open.
        inValue = new JTextArea("Blah blah");
        inValue.setEditable(false);
        inValue.setLineWrap(true);
        valuePanel.add(inValue);

        outValue = new JTextArea("Blah blah");
        // Each insert or removal in the translation area rewrites the selected key in
        // `outputProps`. `setText` in `valueChanged` also fires these events, but the new row is
        // already selected by then, so the same value is written back.
        outValue.getDocument().addDocumentListener(this);
        // Key presses here drive Ctrl+Up/Down row navigation through `genericHandleKeyEvent`.
        outValue.addKeyListener(this);
        outValue.setLineWrap(true);
        valuePanel.add(outValue);

        // The model keeps no copy of the data. Every call reads the current `propNameList`,
        // `inputProps` and `outputProps`, so after those change the table must be revalidated and
        // repainted.
        TableModel dataModel = new AbstractTableModel() {
            public int getColumnCount() {
                return 3;
            }

            public String getColumnName(int columnIndex) {
                switch (columnIndex) {
                    case 0 : return "Property Name";
                    case 1 : return "Input Value";
                    case 2 : return "Translated Value";
                    default : return null;
                }
            }

            // The row count is 0 until a file is opened, so `getValueAt` is never asked for a row
            // while both `Properties` fields are still null.
            public int getRowCount() {
                return propNameList.size();
            }

            public Object getValueAt(int row, int col) {
                switch (col) {
                    case 0 : return propNameList.get(row);
                    case 1 : {
                        // A missing key shows as an empty cell rather than the text "null". Column
                        // 2 is empty for every key not yet translated.
                        Object inProp = inputProps.getProperty((String) propNameList.get(row));
                        if (inProp == null) return "";
                        return inProp;
                    }
                    case 2 : {
                        Object outProp = outputProps.getProperty((String) propNameList.get(row));
                        if (outProp == null) return "";
                        return outProp;
                    }
                    // With three columns the model only receives indexes 0 to 2, so this branch is
                    // not reached through the table.
                    default : return new Integer(row * col);
                }
            }
        };

        propTable = new JTable(dataModel);
        // Every change of selected row loads that row's values into the two text areas through
        // `valueChanged`.
        propTable.getSelectionModel().addListSelectionListener(this);
        scrollPane = new JScrollPane(propTable);
        scrollPane.setPreferredSize(new Dimension(800, 600));
        scrollPane.setMinimumSize(new Dimension(500, 300));
        contentPane.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Dispatches on the text of the menu item that fired, compared against the label constants.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) source;
            if (item.getText().equals(OPEN_TEXT)) {
                // When `lastOpenedPath` is null, as on the first open, the chooser starts in its
                // default directory.
                JFileChooser findFile = new JFileChooser(lastOpenedPath);
                findFile.setFileFilter(new FileFilter() {
                    public boolean accept(File f) {
                        // Directories pass so the user can navigate. A file passes only when the
                        // text from its last dot equals ".properties" exactly, including case. For
                        // example, "msgs.properties" passes, while "msgs.PROPERTIES" and "README"
                        // do not.
                        if (f.isDirectory()) return true;
                        int loc = f.getName().lastIndexOf(".");
                        if (loc == -1) return false;
                        if (!f.getName().substring(loc).equals(".properties")) return false;

                        return true;
                    }
                    public String getDescription() { return "Property Files"; }
                });
                int returnVal = findFile.showOpenDialog(this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = findFile.getSelectedFile();
                    System.err.println("Opened " + file.getName() + "\n");
                    lastOpenedPath = file.getPath();
                    // The file is loaded into a temporary object first. If loading throws, the
                    // catch is reached before any field is reassigned, and the previous file's
                    // state stays as it was.
                    Properties tmpInputProps = new Properties();
                    try {
                        tmpInputProps.load(new BufferedInputStream(new FileInputStream(file)));
                        List tmpPropList = new ArrayList();
                        for (Enumeration p = tmpInputProps.propertyNames(); p.hasMoreElements(); ) {
                            tmpPropList.add(p.nextElement());
                        }
                        // Sorting the names gives alphabetical rows. `Collections.sort` needs the
                        // elements to be mutually comparable, and `String` keys are.
                        Collections.sort(tmpPropList);
                        // Selection is cleared before the data is swapped. The `setText("")` calls
                        // below then fire document events while no row is selected, so nothing is
                        // written into the new `outputProps`, and no stale row index is used
                        // against the new list.
                        propTable.clearSelection();
                        inputProps = tmpInputProps;
                        propNameList = tmpPropList;
                        // Each open starts with an empty translation set, and any translations not
                        // yet saved are dropped.
                        outputProps = new Properties();
                        curPropLabel.setText("(property name)");
                        inValue.setText("");
                        outValue.setText("");
                        propTable.revalidate();
                        propTable.repaint();

                        // try to guess the base file name:
                        oldFileRoot = file.getName();
                        int loc = oldFileRoot.lastIndexOf(".");
                        if (loc != -1) {
                            oldFileRoot = oldFileRoot.substring(0,loc);
                        }
                        loc = oldFileRoot.lastIndexOf("_");
                        // The test matches only when the underscore is exactly three characters
                        // from the end, meaning it is followed by two characters.
                        if (loc == (oldFileRoot.length()-3)) {
                            oldFileRoot = oldFileRoot.substring(0,loc);
                            loc = oldFileRoot.lastIndexOf("_");
                            if (loc == (oldFileRoot.length()-3)) {
                                oldFileRoot = oldFileRoot.substring(0,loc);
                            }
                        }

                    } catch (Exception exc) {
                        // A read or parse failure is printed to standard error, and the window
                        // keeps whatever it was showing before.
                        System.err.println("Error loading properties file " + file.getName());
                        exc.printStackTrace();
                    }
                } else {
                    System.err.println("Nuthin from open file...\n");
                }
            } else if (item.getText().equals(SAVE_TEXT)) {
                JFileChooser saveFile = new JFileChooser();
                // Suggested name is root + "_" + language code, then optionally "_" + country
                // code, then ".properties". For example, root "messages" with French and CANADA
                // gives "messages_fr_CA.properties", and with country "default" it gives
                // "messages_fr.properties".
                StringBuffer guessedFileName = new StringBuffer(oldFileRoot);
                guessedFileName.append("_").append(LANGUAGE_CODES.get(outputLang.getSelectedItem()));
                if (! "default".equals(outputCountry.getSelectedItem())) {
                    guessedFileName.append("_").append(COUNTRY_CODES.get(outputCountry.getSelectedItem()));
                }
                guessedFileName.append(".properties");
                // The suggested file goes under the last save location if there is one, otherwise
                // under the last opened path.
                if (lastSavedPath == null) {
                    saveFile.setSelectedFile(new File(lastOpenedPath, guessedFileName.toString()));
                } else {
                    saveFile.setSelectedFile(new File(lastSavedPath, guessedFileName.toString()));
                }
                int returnVal = saveFile.showSaveDialog(this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = saveFile.getSelectedFile();
                    System.err.println("Saving to " + file.getName() + "\n");
                    lastSavedPath = file.getPath();
                    try {
                        outputProps.store(new BufferedOutputStream(new FileOutputStream(file)), "none");
                    } catch (Exception exc) {
                        System.err.println("Error saving properties file " + file.getName());
                        exc.printStackTrace();
                    }
                } else {
                    System.err.println("Save file failed...\n");
                }
            } else if (item.getText().equals(EXIT_TEXT)) {
                System.err.println("Thanks for playing...");
                System.exit(0);
            }
        }
    }

    /**
     * Runs on every selection change. The row is -1 when the selection is cleared, for example
     * during an open, and the method then leaves the editors alone.
     */
    public void valueChanged(ListSelectionEvent e) {
        int row = this.propTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        String prop = (String) this.propNameList.get(row);
        this.curPropLabel.setText(prop);
        // `setText` on the translation area fires document events that write the shown value back
        // to this same key. A missing translation gives "", which only removes a key that is
        // already absent.
        this.inValue.setText(this.inputProps.getProperty(prop));
        String outProp = this.outputProps.getProperty(prop);
        if (outProp != null) {
            this.outValue.setText(outProp);
        } else {
            this.outValue.setText("");
        }
        // Focus moves to the translation area so the user can start typing the translation at
        // once.
        this.outValue.requestFocus();
    }

    /**
     * Reads the whole document text rather than only the changed part. A non-empty result replaces
     * the selected key's translation, and an empty one removes the key, so untranslated keys are
     * left out of the saved file. With no row selected, the event is ignored.
     */
    private void genericHandleDocumentEvent(DocumentEvent e) {
        int which = this.propTable.getSelectedRow();
        if (which != -1) {
            try {
                String newPropValue = e.getDocument().getText(0,e.getDocument().getLength());
                if ((newPropValue == null) || (newPropValue.length() < 1)) {
                    // An empty editor deletes the key instead of storing "", keeping the rule that
                    // `outputProps` holds only non-empty values.
                    this.outputProps.remove((String) this.propNameList.get(which));
                } else {
                    this.outputProps.setProperty((String) this.propNameList.get(which), newPropValue);
                }
                // The table reads `outputProps` directly, so repainting is enough for the
                // "Translated Value" column to show the edit.
                this.propTable.revalidate();
                this.propTable.repaint();
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Insert, remove and change notifications all go to the same handler, since it re-reads the
     * full text whatever the change was.
     */
    public void insertUpdate(DocumentEvent e) {
        genericHandleDocumentEvent(e);
    }

    public void removeUpdate(DocumentEvent e) {
        genericHandleDocumentEvent(e);
    }

    /**
     * Ctrl+Down and Ctrl+Up move the selection one row within `0..size-1`. Setting the selection
     * fires `valueChanged`, which loads the new row. With no selection the row is -1, so Ctrl+Down
     * gives 0 and selects the first row. Ctrl+Up on row 0 gives -1, which is ignored.
     */
    private void genericHandleKeyEvent(KeyEvent e) {
        if (e.isControlDown()) {
            if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                int newRow = this.propTable.getSelectedRow()+1;
                if (newRow < this.propNameList.size()) {
                    this.propTable.getSelectionModel().setSelectionInterval(newRow, newRow);
                }
            } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                int newRow = this.propTable.getSelectedRow()-1;
                if (newRow >= 0) {
                    this.propTable.getSelectionModel().setSelectionInterval(newRow, newRow);
                }

            }
        }
    }

    /**
     * Typed and released events are not used. Only the press carries the Ctrl+arrow navigation.
     */
    public void keyTyped(KeyEvent e) { }

    public void keyPressed(KeyEvent e) {
        genericHandleKeyEvent(e);
    }

    public void keyReleased(KeyEvent e) { }

    public void changedUpdate(DocumentEvent e) {
        genericHandleDocumentEvent(e);
    }

    /**
     * Builds the frame, sizes it from the scroll panes' preferred sizes, and shows it.
     */
    public static void main(String[] args) {
        PropertiesI18N app = new PropertiesI18N("Properties File Internationalization");
        app.pack();
        app.show();
    }

    /**
     * Maps each language display name to its two-letter ISO 639 code. The keys fill the language
     * combo, and the values go into the suggested file name. The static block fills the map when
     * the class is initialised, before any frame copies its keys.
     */
    private static Map LANGUAGE_CODES = new HashMap();
    static {
        LANGUAGE_CODES.put("Arabic", "ar");
        LANGUAGE_CODES.put("Bulgarian", "bg");
        LANGUAGE_CODES.put("Catalan", "ca");
        LANGUAGE_CODES.put("Czech", "cs");
        LANGUAGE_CODES.put("Danish", "da");
        LANGUAGE_CODES.put("German", "de");
        LANGUAGE_CODES.put("Greek", "el");
        LANGUAGE_CODES.put("English", "en");
        LANGUAGE_CODES.put("Spanish", "es");
        LANGUAGE_CODES.put("Persian", "fa");
        LANGUAGE_CODES.put("Finnish", "fi");
        LANGUAGE_CODES.put("French", "fr");
        LANGUAGE_CODES.put("Gujarati", "gu");
        LANGUAGE_CODES.put("Hebrew", "he");
        LANGUAGE_CODES.put("Hindi", "hi");
        LANGUAGE_CODES.put("Croatian", "hr");
        LANGUAGE_CODES.put("Hungarian", "hu");
        LANGUAGE_CODES.put("Icelandic", "is");
        LANGUAGE_CODES.put("Italian", "it");
        LANGUAGE_CODES.put("Japanese", "ja");
        LANGUAGE_CODES.put("Korean", "ko");
        LANGUAGE_CODES.put("Latin", "la");
        LANGUAGE_CODES.put("Malayalam", "ml");
        LANGUAGE_CODES.put("Marathi", "mr");
        LANGUAGE_CODES.put("Malay", "ms");
        LANGUAGE_CODES.put("Dutch", "nl");
        LANGUAGE_CODES.put("Norwegian", "no");
        LANGUAGE_CODES.put("Polish", "pl");
        LANGUAGE_CODES.put("Portuguese", "pt");
        LANGUAGE_CODES.put("Romanian", "ro");
        LANGUAGE_CODES.put("Russian", "ru");
        LANGUAGE_CODES.put("Slovak", "sk");
        LANGUAGE_CODES.put("Slovenian", "sl");
        LANGUAGE_CODES.put("Albanian", "sq");
        LANGUAGE_CODES.put("Serbian", "sr");
        LANGUAGE_CODES.put("Swedish", "sv");
        LANGUAGE_CODES.put("Swahili", "sw");
        LANGUAGE_CODES.put("Thai", "th");
        LANGUAGE_CODES.put("Tagalog", "tl");
        LANGUAGE_CODES.put("Turkish", "tr");
        LANGUAGE_CODES.put("Ukrainian", "uk");
        LANGUAGE_CODES.put("Urdu", "ur");
        LANGUAGE_CODES.put("Vietnamese", "vi");
        LANGUAGE_CODES.put("Chinese", "zh");
    }

    /**
     * Adds more languages to the same map. The combo copies the keys once, in `addMainFrame`, so
     * entries added here appear only in frames built after this runs.
     */
    private static void loadLessCommonLanguages() {
        LANGUAGE_CODES.put("Afar", "aa");
        LANGUAGE_CODES.put("Abkhazian", "ab");
        LANGUAGE_CODES.put("Afrikaans", "af");
        LANGUAGE_CODES.put("Amharic", "am");
        LANGUAGE_CODES.put("Assamese", "as");
        LANGUAGE_CODES.put("Aymara", "ay");
        LANGUAGE_CODES.put("Azerbaijani", "az");
        LANGUAGE_CODES.put("Bashkir", "ba");
        LANGUAGE_CODES.put("Byelorussian", "be");
        LANGUAGE_CODES.put("Bihari", "bh");
        LANGUAGE_CODES.put("Bislama", "bi");
        LANGUAGE_CODES.put("Bengali; Bangla", "bn");
        LANGUAGE_CODES.put("Tibetan", "bo");
        LANGUAGE_CODES.put("Breton", "br");
        LANGUAGE_CODES.put("Corsican", "co");
        LANGUAGE_CODES.put("Welsh", "cy");
        LANGUAGE_CODES.put("Bhutani", "dz");
        LANGUAGE_CODES.put("Esperanto", "eo");
        LANGUAGE_CODES.put("Estonian", "et");
        LANGUAGE_CODES.put("Basque", "eu");
        LANGUAGE_CODES.put("Fiji", "fj");
        LANGUAGE_CODES.put("Faroese", "fo");
        LANGUAGE_CODES.put("Frisian", "fy");
        LANGUAGE_CODES.put("Irish", "ga");
        LANGUAGE_CODES.put("Scots Gaelic", "gd");
        LANGUAGE_CODES.put("Galician", "gl");
        LANGUAGE_CODES.put("Guarani", "gn");
        LANGUAGE_CODES.put("Hausa", "ha");
        LANGUAGE_CODES.put("Armenian", "hy");
        LANGUAGE_CODES.put("Interlingua", "ia");
        LANGUAGE_CODES.put("Indonesian", "id");
        LANGUAGE_CODES.put("Interlingue", "ie");
        LANGUAGE_CODES.put("Inupiak", "ik");
        LANGUAGE_CODES.put("Inuktitut", "iu");
        LANGUAGE_CODES.put("Javanese", "jw");
        LANGUAGE_CODES.put("Georgian", "ka");
        LANGUAGE_CODES.put("Kazakh", "kk");
        LANGUAGE_CODES.put("Greenlandic", "kl");
        LANGUAGE_CODES.put("Cambodian", "km");
        LANGUAGE_CODES.put("Kannada", "kn");
        LANGUAGE_CODES.put("Kashmiri", "ks");
        LANGUAGE_CODES.put("Kurdish", "ku");
        LANGUAGE_CODES.put("Kirghiz", "ky");
        LANGUAGE_CODES.put("Lingala", "ln");
        LANGUAGE_CODES.put("Laothian", "lo");
        LANGUAGE_CODES.put("Lithuanian", "lt");
        LANGUAGE_CODES.put("Latvian, Lettish", "lv");
        LANGUAGE_CODES.put("Malagasy", "mg");
        LANGUAGE_CODES.put("Maori", "mi");
        LANGUAGE_CODES.put("Macedonian", "mk");
        LANGUAGE_CODES.put("Mongolian", "mn");
        LANGUAGE_CODES.put("Moldavian", "mo");
        LANGUAGE_CODES.put("Maltese", "mt");
        LANGUAGE_CODES.put("Burmese", "my");
        LANGUAGE_CODES.put("Nauru", "na");
        LANGUAGE_CODES.put("Nepali", "ne");
        LANGUAGE_CODES.put("Occitan", "oc");
        LANGUAGE_CODES.put("(Afan) Oromo", "om");
        LANGUAGE_CODES.put("Oriya", "or");
        LANGUAGE_CODES.put("Punjabi", "pa");
        LANGUAGE_CODES.put("Pashto, Pushto", "ps");
        LANGUAGE_CODES.put("Quechua", "qu");
        LANGUAGE_CODES.put("Rhaeto-Romance", "rm");
        LANGUAGE_CODES.put("Kirundi", "rn");
        LANGUAGE_CODES.put("Kinyarwanda", "rw");
        LANGUAGE_CODES.put("Sanskrit", "sa");
        LANGUAGE_CODES.put("Sindhi", "sd");
        LANGUAGE_CODES.put("Sangho", "sg");
        LANGUAGE_CODES.put("Serbo-Croatian", "sh");
        LANGUAGE_CODES.put("Sinhalese", "si");
        LANGUAGE_CODES.put("Samoan", "sm");
        LANGUAGE_CODES.put("Shona", "sn");
        LANGUAGE_CODES.put("Somali", "so");
        LANGUAGE_CODES.put("Siswati", "ss");
        LANGUAGE_CODES.put("Sesotho", "st");
        LANGUAGE_CODES.put("Sundanese", "su");
        LANGUAGE_CODES.put("Tamil", "ta");
        LANGUAGE_CODES.put("Telugu", "te");
        LANGUAGE_CODES.put("Tajik", "tg");
        LANGUAGE_CODES.put("Tigrinya", "ti");
        LANGUAGE_CODES.put("Turkmen", "tk");
        LANGUAGE_CODES.put("Setswana", "tn");
        LANGUAGE_CODES.put("Tonga", "to");
        LANGUAGE_CODES.put("Tsonga", "ts");
        LANGUAGE_CODES.put("Tatar", "tt");
        LANGUAGE_CODES.put("Twi", "tw");
        LANGUAGE_CODES.put("Uighur", "ug");
        LANGUAGE_CODES.put("Uzbek", "uz");
        LANGUAGE_CODES.put("Volapuk", "vo");
        LANGUAGE_CODES.put("Wolof", "wo");
        LANGUAGE_CODES.put("Xhosa", "xh");
        LANGUAGE_CODES.put("Yiddish", "yi");
        LANGUAGE_CODES.put("Yoruba", "yo");
        LANGUAGE_CODES.put("Zhuang", "za");
        LANGUAGE_CODES.put("Zulu", "zu");
    }

    /**
     * Maps each country display name to its two-letter ISO 3166 code for the suggested file name.
     * "default" is deliberately not a key here, because the save branch handles it on its own.
     */
    private static Map COUNTRY_CODES = new HashMap();
    static {
        COUNTRY_CODES.put("ALBANIA","AL");
        COUNTRY_CODES.put("ARGENTINA","AR");
        COUNTRY_CODES.put("AUSTRALIA","AU");
        COUNTRY_CODES.put("AUSTRIA","AT");
        COUNTRY_CODES.put("BELGIUM","BE");
        COUNTRY_CODES.put("BOLIVIA","BO");
        COUNTRY_CODES.put("BOSNIA AND HERZEGOWINA","BA");
        COUNTRY_CODES.put("BRAZIL","BR");
        COUNTRY_CODES.put("BULGARIA","BG");
        COUNTRY_CODES.put("CANADA","CA");
        COUNTRY_CODES.put("CHINA","CN");
        COUNTRY_CODES.put("CROATIA (Hrvatska)","HR");
        COUNTRY_CODES.put("CZECH REPUBLIC","CZ");
        COUNTRY_CODES.put("DENMARK","DK");
        COUNTRY_CODES.put("ECUADOR","EC");
        COUNTRY_CODES.put("EGYPT","EG");
        COUNTRY_CODES.put("FINLAND","FI");
        COUNTRY_CODES.put("FRANCE","FR");
        COUNTRY_CODES.put("GERMANY","DE");
        COUNTRY_CODES.put("GREECE","GR");
        COUNTRY_CODES.put("GUATEMALA","GT");
        COUNTRY_CODES.put("HONDURAS","HN");
        COUNTRY_CODES.put("HONG KONG","HK");
        COUNTRY_CODES.put("HUNGARY","HU");
        COUNTRY_CODES.put("ICELAND","IS");
        COUNTRY_CODES.put("INDIA","IN");
        COUNTRY_CODES.put("INDONESIA","ID");
        COUNTRY_CODES.put("IRAN","IR");
        COUNTRY_CODES.put("IRAQ","IQ");
        COUNTRY_CODES.put("IRELAND","IE");
        COUNTRY_CODES.put("ISRAEL","IL");
        COUNTRY_CODES.put("ITALY","IT");
        COUNTRY_CODES.put("JAPAN","JP");
        COUNTRY_CODES.put("JORDAN","JO");
        COUNTRY_CODES.put("KENYA","KE");
        COUNTRY_CODES.put("KOREA, DEMOCRATIC PR OF","KP");
        COUNTRY_CODES.put("KOREA, REPUBLIC OF","KR");
        COUNTRY_CODES.put("KUWAIT","KW");
        COUNTRY_CODES.put("LEBANON","LB");
        COUNTRY_CODES.put("LIBYAN ARAB JAMAHIRIYA","LY");
        COUNTRY_CODES.put("LIECHTENSTEIN","LI");
        COUNTRY_CODES.put("LITHUANIA","LT");
        COUNTRY_CODES.put("MACEDONIA","MK");
        COUNTRY_CODES.put("MEXICO","MX");
        COUNTRY_CODES.put("MOROCCO","MA");
        COUNTRY_CODES.put("MOZAMBIQUE","MZ");
        COUNTRY_CODES.put("NETHERLANDS","NL");
        COUNTRY_CODES.put("NEW ZEALAND","NZ");
        COUNTRY_CODES.put("NICARAGUA","NI");
        COUNTRY_CODES.put("NIGER","NE");
        COUNTRY_CODES.put("NIGERIA","NG");
        COUNTRY_CODES.put("NORWAY","NO");
        COUNTRY_CODES.put("OMAN","OM");
        COUNTRY_CODES.put("PAKISTAN","PK");
        COUNTRY_CODES.put("PANAMA","PA");
        COUNTRY_CODES.put("PARAGUAY","PY");
        COUNTRY_CODES.put("PERU","PE");
        COUNTRY_CODES.put("PHILIPPINES","PH");
        COUNTRY_CODES.put("POLAND","PL");
        COUNTRY_CODES.put("PORTUGAL","PT");
        COUNTRY_CODES.put("PUERTO RICO","PR");
        COUNTRY_CODES.put("QATAR","QA");
        COUNTRY_CODES.put("ROMANIA","RO");
        COUNTRY_CODES.put("RUSSIAN FEDERATION","RU");
        COUNTRY_CODES.put("RWANDA","RW");
        COUNTRY_CODES.put("SAUDI ARABIA","SA");
        COUNTRY_CODES.put("SENEGAL","SN");
        COUNTRY_CODES.put("SINGAPORE","SG");
        COUNTRY_CODES.put("SLOVAKIA (Slovak Republic)","SK");
        COUNTRY_CODES.put("SLOVENIA","SI");
        COUNTRY_CODES.put("SOUTH AFRICA","ZA");
        COUNTRY_CODES.put("SPAIN","ES");
        COUNTRY_CODES.put("SUDAN","SD");
        COUNTRY_CODES.put("SWEDEN","SE");
        COUNTRY_CODES.put("SWITZERLAND","CH");
        COUNTRY_CODES.put("SYRIAN ARAB REPUBLIC","SY");
        COUNTRY_CODES.put("TAIWAN","TW");
        COUNTRY_CODES.put("TANZANIA, UNITED REPUBLIC OF","TZ");
        COUNTRY_CODES.put("THAILAND","TH");
        COUNTRY_CODES.put("TUNISIA","TN");
        COUNTRY_CODES.put("TURKEY","TR");
        COUNTRY_CODES.put("UGANDA","UG");
        COUNTRY_CODES.put("UKRAINE","UA");
        COUNTRY_CODES.put("UNITED ARAB EMIRATES","AE");
        COUNTRY_CODES.put("UNITED KINGDOM","GB");
        COUNTRY_CODES.put("UNITED STATES","US");
        COUNTRY_CODES.put("URUGUAY","UY");
        COUNTRY_CODES.put("UZBEKISTAN","UZ");
        COUNTRY_CODES.put("VENEZUELA","VE");
        COUNTRY_CODES.put("YUGOSLAVIA","YU");
    }

    /**
     * Adds more countries to `COUNTRY_CODES`. As with languages, these reach the country combo
     * only if they are added before a frame copies the keys in `addMainFrame`.
     */
    private static void loadLessCommonCountries() {
        COUNTRY_CODES.put("AFGHANISTAN","AF");
        COUNTRY_CODES.put("ALGERIA","DZ");
        COUNTRY_CODES.put("AMERICAN SAMOA","AS");
        COUNTRY_CODES.put("ANDORRA","AD");
        COUNTRY_CODES.put("ANGOLA","AO");
        COUNTRY_CODES.put("ANGUILLA","AI");
        COUNTRY_CODES.put("ANTARCTICA","AQ");
        COUNTRY_CODES.put("ANTIGUA AND BARBUDA","AG");
        COUNTRY_CODES.put("ARMENIA","AM");
        COUNTRY_CODES.put("ARUBA","AW");
        COUNTRY_CODES.put("AZERBAIJAN","AZ");
        COUNTRY_CODES.put("BAHAMAS","BS");
        COUNTRY_CODES.put("BAHRAIN","BH");
        COUNTRY_CODES.put("BANGLADESH","BD");
        COUNTRY_CODES.put("BARBADOS","BB");
        COUNTRY_CODES.put("BELARUS","BY");
        COUNTRY_CODES.put("BELIZE","BZ");
        COUNTRY_CODES.put("BENIN","BJ");
        COUNTRY_CODES.put("BERMUDA","BM");
        COUNTRY_CODES.put("BHUTAN","BT");
        COUNTRY_CODES.put("BOTSWANA","BW");
        COUNTRY_CODES.put("BOUVET ISLAND","BV");
        COUNTRY_CODES.put("BRITISH INDIAN OCEAN TERRITORY","IO");
        COUNTRY_CODES.put("BRUNEI DARUSSALAM","BN");
        COUNTRY_CODES.put("BURKINA FASO","BF");
        COUNTRY_CODES.put("BURUNDI","BI");
        COUNTRY_CODES.put("CAMBODIA","KH");
        COUNTRY_CODES.put("CAMEROON","CM");
        COUNTRY_CODES.put("CAPE VERDE","CV");
        COUNTRY_CODES.put("CAYMAN ISLANDS","KY");
        COUNTRY_CODES.put("CENTRAL AFRICAN REPUBLIC","CF");
        COUNTRY_CODES.put("CHAD","TD");
        COUNTRY_CODES.put("CHILE","CL");
        COUNTRY_CODES.put("CHRISTMAS ISLAND","CX");
        COUNTRY_CODES.put("COCOS (KEELING) ISLANDS","CC");
        COUNTRY_CODES.put("COLOMBIA","CO");
        COUNTRY_CODES.put("COMOROS","KM");
        COUNTRY_CODES.put("CONGO","CG");
        COUNTRY_CODES.put("COOK ISLANDS","CK");
        COUNTRY_CODES.put("COSTA RICA","CR");
        COUNTRY_CODES.put("COTE D'IVOIRE","CI");
        COUNTRY_CODES.put("CUBA","CU");
        COUNTRY_CODES.put("CYPRUS","CY");
        COUNTRY_CODES.put("DJIBOUTI","DJ");
        COUNTRY_CODES.put("DOMINICA","DM");
        COUNTRY_CODES.put("DOMINICAN REPUBLIC","DO");
        COUNTRY_CODES.put("EAST TIMOR","TP");
        COUNTRY_CODES.put("EL SALVADOR","SV");
        COUNTRY_CODES.put("EQUATORIAL GUINEA","GQ");
        COUNTRY_CODES.put("ERITREA","ER");
        COUNTRY_CODES.put("ESTONIA","EE");
        COUNTRY_CODES.put("ETHIOPIA","ET");
        COUNTRY_CODES.put("FALKLAND ISLANDS (MALVINAS)","FK");
        COUNTRY_CODES.put("FAROE ISLANDS","FO");
        COUNTRY_CODES.put("FIJI","FJ");
        COUNTRY_CODES.put("FRANCE, METROPOLITAN","FX");
        COUNTRY_CODES.put("FRENCH GUIANA","GF");
        COUNTRY_CODES.put("FRENCH POLYNESIA","PF");
        COUNTRY_CODES.put("FRENCH SOUTHERN TERRITORIES","TF");
        COUNTRY_CODES.put("GABON","GA");
        COUNTRY_CODES.put("GAMBIA","GM");
        COUNTRY_CODES.put("GEORGIA","GE");
        COUNTRY_CODES.put("GHANA","GH");
        COUNTRY_CODES.put("GIBRALTAR","GI");
        COUNTRY_CODES.put("GREENLAND","GL");
        COUNTRY_CODES.put("GRENADA","GD");
        COUNTRY_CODES.put("GUADELOUPE","GP");
        COUNTRY_CODES.put("GUAM","GU");
        COUNTRY_CODES.put("GUINEA","GN");
        COUNTRY_CODES.put("GUINEA-BISSAU","GW");
        COUNTRY_CODES.put("GUYANA","GY");
        COUNTRY_CODES.put("HAITI","HT");
        COUNTRY_CODES.put("HEARD AND MC DONALD ISLANDS","HM");
        COUNTRY_CODES.put("JAMAICA","JM");
        COUNTRY_CODES.put("KAZAKHSTAN","KZ");
        COUNTRY_CODES.put("KIRIBATI","KI");
        COUNTRY_CODES.put("KYRGYZSTAN","KG");
        COUNTRY_CODES.put("LAO PEOPLE'S DEMOCRATIC REPUBLIC               ","LA");
        COUNTRY_CODES.put("LATVIA","LV");
        COUNTRY_CODES.put("LESOTHO","LS");
        COUNTRY_CODES.put("LIBERIA","LR");
        COUNTRY_CODES.put("LUXEMBOURG","LU");
        COUNTRY_CODES.put("MACAU","MO");
        COUNTRY_CODES.put("MADAGASCAR","MG");
        COUNTRY_CODES.put("MALAWI","MW");
        COUNTRY_CODES.put("MALAYSIA","MY");
        COUNTRY_CODES.put("MALDIVES","MV");
        COUNTRY_CODES.put("MALI","ML");
        COUNTRY_CODES.put("MALTA","MT");
        COUNTRY_CODES.put("MARSHALL ISLANDS","MH");
        COUNTRY_CODES.put("MARTINIQUE","MQ");
        COUNTRY_CODES.put("MAURITANIA","MR");
        COUNTRY_CODES.put("MAURITIUS","MU");
        COUNTRY_CODES.put("MAYOTTE","YT");
        COUNTRY_CODES.put("MICRONESIA, FEDERATED STATES OF","FM");
        COUNTRY_CODES.put("MOLDOVA, REPUBLIC OF","MD");
        COUNTRY_CODES.put("MONACO","MC");
        COUNTRY_CODES.put("MONGOLIA","MN");
        COUNTRY_CODES.put("MONTSERRAT","MS");
        COUNTRY_CODES.put("MYANMAR","MM");
        COUNTRY_CODES.put("NAMIBIA","NA");
        COUNTRY_CODES.put("NAURU","NR");
        COUNTRY_CODES.put("NEPAL","NP");
        COUNTRY_CODES.put("NETHERLANDS ANTILLES","AN");
        COUNTRY_CODES.put("NEW CALEDONIA","NC");
        COUNTRY_CODES.put("NIUE","NU");
        COUNTRY_CODES.put("NORFOLK ISLAND","NF");
        COUNTRY_CODES.put("NORTHERN MARIANA ISLANDS","MP");
        COUNTRY_CODES.put("PALAU","PW");
        COUNTRY_CODES.put("PAPUA NEW GUINEA","PG");
        COUNTRY_CODES.put("PITCAIRN","PN");
        COUNTRY_CODES.put("REUNION","RE");
        COUNTRY_CODES.put("SAINT KITTS AND NEVIS","KN");
        COUNTRY_CODES.put("SAINT LUCIA","LC");
        COUNTRY_CODES.put("SAINT VINCENT AND THE GRENADINES","VC");
        COUNTRY_CODES.put("SAMOA","WS");
        COUNTRY_CODES.put("SAN MARINO","SM");
        COUNTRY_CODES.put("SAO TOME AND PRINCIPE","ST");
        COUNTRY_CODES.put("SEYCHELLES","SC");
        COUNTRY_CODES.put("SIERRA LEONE","SL");
        COUNTRY_CODES.put("SOLOMON ISLANDS","SB");
        COUNTRY_CODES.put("SOMALIA","SO");
        COUNTRY_CODES.put("SOUTH GEORGIA AND THE SOUTH SANDWICH ISLANDS","GS");
        COUNTRY_CODES.put("SRI LANKA","LK");
        COUNTRY_CODES.put("ST. HELENA","SH");
        COUNTRY_CODES.put("ST. PIERRE AND MIQUELON","PM");
        COUNTRY_CODES.put("SURINAME","SR");
        COUNTRY_CODES.put("SVALBARD AND JAN MAYEN ISLANDS","SJ");
        COUNTRY_CODES.put("SWAZILAND","SZ");
        COUNTRY_CODES.put("TAJIKISTAN","TJ");
        COUNTRY_CODES.put("TOGO","TG");
        COUNTRY_CODES.put("TOKELAU","TK");
        COUNTRY_CODES.put("TONGA","TO");
        COUNTRY_CODES.put("TRINIDAD AND TOBAGO","TT");
        COUNTRY_CODES.put("TURKMENISTAN","TM");
        COUNTRY_CODES.put("TURKS AND CAICOS ISLANDS","TC");
        COUNTRY_CODES.put("TUVALU","TV");
        COUNTRY_CODES.put("UNITED STATES MINOR OUTLYING ISLANDS","UM");
        COUNTRY_CODES.put("VANUATU","VU");
        COUNTRY_CODES.put("VATICAN CITY STATE (HOLY SEE)","VA");
        COUNTRY_CODES.put("VIET NAM","VN");
        COUNTRY_CODES.put("VIRGIN ISLANDS (BRITISH)","VG");
        COUNTRY_CODES.put("VIRGIN ISLANDS (U.S.)","VI");
        COUNTRY_CODES.put("WALLIS AND FUTUNA ISLANDS","WF");
        COUNTRY_CODES.put("WESTERN SAHARA","EH");
        COUNTRY_CODES.put("YEMEN","YE");
        COUNTRY_CODES.put("ZAIRE","ZR");
        COUNTRY_CODES.put("ZAMBIA","ZM");
        COUNTRY_CODES.put("ZIMBABWE","ZW");
    }
}
