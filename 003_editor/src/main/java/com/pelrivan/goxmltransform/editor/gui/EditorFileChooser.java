/*
 * Sets up a Swing file chooser for the editor. It holds the known file extensions and their
 * display descriptions, and installs matching EditorFileFilter instances on request. setFilter
 * either replaces or appends filters: a wildcard or an EDI format name turns on the built-in
 * accept-all filter, and any other extension gets a filter described by getExtentionDescription.
 * The two preset methods first clear every filter and then turn on accept-all before adding their
 * own, so callers can switch presets on the same chooser.
 */
package com.pelrivan.goxmltransform.editor.gui;

import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.util.EditorFileFilter;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class EditorFileChooser extends JFileChooser {

  public static final String OUTPUT_DATA_DEFAULT_DIR = "output";
  public static final String INPUT_DATA_DEFAULT_DIR = ".";
  /**
   * Read once from the editor configuration when the class is initialized, so the no-argument
   * constructor always starts in that directory for the rest of the run.
   */
  public static final String DEFAULT_FILECHOOSER_DIR = Editor.getEditorConfig().getFileChooserRoot();

  public static final String SAVE_TITLE = "Save";
  public static final String SAVEAS_TITLE = "SaveAs";
  public static final String OPEN_TITLE = "Open";

  /**
   * Extensions are kept lowercase because setFilter and getExtentionDescription compare against
   * lowercased input; for example, this holds "xml".
   */
  public static final String EXT_XML = "XML".toLowerCase();
  public static final String EXT_CSV = "CSV".toLowerCase();
  public static final String EXT_XCH = "xch";
  public static final String EXT_GXP = "gxp";

  public static final String EXT_DTD = "DTD".toLowerCase();

  public static final String EXT_SS = "css";
  public static final String EXT_XSL = "xsl";
  public static final String EXT_EXE = "exe";

  public static final String EXT_SQL = "SQL".toLowerCase();

  public static final String EXT_ALL = "*.*";

  /**
   * The EDI, database and IDoc kinds all share the wildcard, so passing any of them to setFilter
   * turns on the accept-all filter instead of adding an extension filter.
   */
  public static final String EXT_EDI = "*.*";
  public static final String EXT_EDI_DICTIONARY = "dic";

  public static final String EXT_GOXMLDB = "*.*";

  public static final String EXT_CDF = "CDF".toLowerCase();
  /**
   * Equal to EXT_XML, so "xml" gets DESCRIPTION_XML, because that check runs earlier in
   * getExtentionDescription.
   */
  public static final String EXT_CDF_STRUCTURE = EXT_XML;
  public static final String EXT_IDOC = "*.*";
  public static final String EXT_CLASS = "class";
  public static final String EXT_HTML = "html";
  public static final String EXT_IDOC_STRUCTURE = EXT_EDI;

  /**
   * Filters are added in this order by setAllSupportedInputFilesExtentions.
   */
  public static final String[] EXT_ALL_SUPPORTED_INPUT_FILES = {
      EXT_CDF,
      EXT_CSV,
      EXT_DTD,
      EXT_XML};

  /**
   * Each description embeds its extension; for example, DESCRIPTION_XML evaluates to "Xml Files
   * (*.xml)".
   */
  public static final String DESCRIPTION_HTML = "Html Files (*." + EXT_HTML + ")";
  public static final String DESCRIPTION_CLASS = "Java Classes (*." + EXT_CLASS + ")";
  public static final String DESCRIPTION_XML = "Xml Files (*." + EXT_XML + ")";
  public static final String DESCRIPTION_XCH = "GoXML Transform Template (*." + EXT_XCH + ")";
  public static final String DESCRIPTION_GXP = "GoXML Transform Project (*." + EXT_GXP + ")";
  public static final String DESCRIPTION_DTD = "Dtd Files (*." + EXT_DTD +
      ")";
  public static final String DESCRIPTION_SS = "Style Sheet Files (*." + EXT_SS + ")";
  public static final String DESCRIPTION_XSL = "Style Sheet Files (*." + EXT_XSL + ")";
  public static final String DESCRIPTION_CSV = "Csv Files (*." + EXT_CSV + ")";
  public static final String DESCRIPTION_SQL = "Sql Files (*." + EXT_SQL + ")";
  public static final String DESCRIPTION_ALL = "All Files " + "(" + EXT_ALL + ")";
  public static final String DESCRIPTION_CDF = "Cdf Files (*." + EXT_CDF + ")";
  public static final String DESCRIPTION_CDF_STRUCTURE = "Cdf Structure (*." + EXT_CDF_STRUCTURE + ")";
  public static final String DESCRIPTION_EXE = "Program Files (*." + EXT_EXE + ")";
  public static final String DESCRIPTION_EDI_DICTIONARY = "EDI Dictioanry (*." + EXT_EDI_DICTIONARY + ")";

  public EditorFileChooser() {
    super(DEFAULT_FILECHOOSER_DIR);
  }

  public EditorFileChooser(String aDirectoryPath) {
    super(aDirectoryPath);
  }

  /**
   * With append false, every current filter is removed first. The wildcard test ignores case, but
   * the three EDI names must match exactly. For "CSV", the added filter uses "csv" with the
   * description "Csv Files (*.csv)".
   */
  public void setFilter(String aExtention, boolean append) {
    if (!append) {
      removaAllFilters();
    }
    EditorFileFilter tempFilter;

    // "all files" and the EDI formats have no single extension
    if (aExtention.toLowerCase().equals(EXT_ALL) || aExtention.equals("EDIFACT") ||
        aExtention.equals("EDI HIPAA") || aExtention.equals("EDI X12")) {
      setAcceptAllFileFilterUsed(true);
    }
    else {
      // An extension with no known description, such as "txt", is shown with the bare extension as
      // its description.
      tempFilter = new EditorFileFilter(aExtention.toLowerCase(), getExtentionDescription(aExtention.toLowerCase()));
      this.addChoosableFileFilter(tempFilter);
    }

  }

  /**
   * Used by setFilter and both presets so that they start from an empty filter list.
   */
  private void removaAllFilters() {
    FileFilter[] allFilters = this.getChoosableFileFilters();
    for (int i = 0; i < allFilters.length; i++) {
      this.removeChoosableFileFilter(allFilters[i]);
    }
  }

  /**
   * Compares the lowercased extension against each constant in turn and returns the first match;
   * input that matches nothing comes back unchanged.
   */
  private String getExtentionDescription(String aExtention) {

    if (aExtention.equals(EXT_HTML)) {
      return DESCRIPTION_HTML;
    }

    if (aExtention.equals(EXT_XML)) {
      return DESCRIPTION_XML;
    }

    if (aExtention.equals(EXT_XCH)) {
      return DESCRIPTION_XCH;
    }

    if (aExtention.equals(EXT_GXP)) {
      return DESCRIPTION_GXP;
    }

    if (aExtention.equals(EXT_DTD)) {
      return DESCRIPTION_DTD;
    }

    if (aExtention.equals(EXT_SS)) {
      return DESCRIPTION_SS;
    }

    if (aExtention.equals(EXT_XSL)) {
      return DESCRIPTION_XSL;
    }

    if (aExtention.equals(EXT_SQL)) {
      return DESCRIPTION_SQL;
    }

    if (aExtention.equals(EXT_CSV)) {
      return DESCRIPTION_CSV;
    }

    if (aExtention.equals(EXT_ALL)) {
      return DESCRIPTION_ALL;
    }

    if (aExtention.equals(EXT_EDI_DICTIONARY)) {
      return DESCRIPTION_EDI_DICTIONARY;
    }

    if (aExtention.equals(EXT_CDF)) {
      return DESCRIPTION_CDF;
    }

    if (aExtention.equals(EXT_CDF_STRUCTURE)) {
      return DESCRIPTION_CDF_STRUCTURE;
    }

    if (aExtention.equals(EXT_EXE)) {
      return DESCRIPTION_EXE;
    }

    if (aExtention.equals(EXT_CLASS)) {
      return DESCRIPTION_CLASS;
    }

    return aExtention;

  }

  public void setAllSupportedInputFilesExtentions() {

    removaAllFilters();
    // Accept-all is turned on again after the clear, so it stays available next to the four input
    // filters, which are added with append set to true.
    setAcceptAllFileFilterUsed(true);

    for (int i = 0; i < EXT_ALL_SUPPORTED_INPUT_FILES.length; i++) {
      setFilter(EXT_ALL_SUPPORTED_INPUT_FILES[i], true);
    }

  }

  public void setCDFFilter() {

    removaAllFilters();
    setAcceptAllFileFilterUsed(true);

    // Built directly from the constants rather than through setFilter, with the same result as
    // setFilter(EXT_CDF, true).
    EditorFileFilter tempFilter = new EditorFileFilter(EXT_CDF, DESCRIPTION_CDF);
    this.addChoosableFileFilter(tempFilter);

  }

}
