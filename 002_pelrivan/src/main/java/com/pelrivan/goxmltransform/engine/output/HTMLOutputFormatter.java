/*
 * Writes transformed table data as an HTML page. In mode TABLE it writes bordered grid tables; in
 * any other mode it writes a form of labelled text input fields for each row. The caller calls
 * configure first, then writeHeader, then writes the data and finally calls writeFooter. Data goes
 * either through writeTable for a whole output tree or through writePipeLineBlock one row block at
 * a time, ending with a null block. The form opened by writeHeader is closed by writeFooter, so
 * both must run under the same mode. The writeHeader flag is shared by every data path and decides
 * whether the next block opens a new section, while tableNames keeps one H2 title per table.
 */
package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.OutputElement;
import com.pelrivan.goxmltransform.engine.Table;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * <h1>Controls the output to an HTML file.</h1>
 *
 */
public class HTMLOutputFormatter implements OutputFormatter {
    /**
     * setOutputMode uppercases the value, so "table" also selects grid output; every other value
     * selects form output in the header, the footer and the data writers.
     */
    private String outputMode = "TABLE";
    /**
     * STYLE option; when non-blank, writeHeader writes it as the href of a stylesheet LINK.
     */
    private String styleInfo = null;
    /**
     * FORMACTION option; in form mode a non-empty value adds an ACTION with METHOD POST to the
     * FORM tag and a Submit button before the form is closed.
     */
    private String formAction = null;
    /**
     * HEADER option; a '|'-separated list in which each token becomes one right-aligned paragraph,
     * replacing the default "Created by" line.
     */
    private String header = null;
    /**
     * FOOTER option; a '|'-separated list in which each token becomes one table row, replacing the
     * default source, template and time rows.
     */
    private String footer = null;
    private Xchg engine;
    /**
     * True means the next non-null pipeline block opens a new section with DIV, optional title and
     * column header. The first block sets it false; a null block, or any writeTable call, sets it
     * back to true.
     */
    boolean writeHeader = true;
    boolean writeFormHeader = true;

    /**
     * Holds the toString of each Table whose H2 title has been written, so a table written again
     * through writeTable or writeForm gets no second title.
     */
    private List tableNames = new ArrayList();
    
    private static final String classname = HTMLOutputFormatter.class.getName();

        
    /**
     * Constructor.
     * @param engine needed to see the options that are set
     */
    public HTMLOutputFormatter(Xchg engine) {
       this.engine = engine;
       Xchg.log.log(0, new String[] { classname, "constructor"}, null);
    }
    
    /**
     * Called to get the name of the output processor.
     * @return   Name of the output processor
     */
    public String getClassname() {
        return classname;
    }
    /**
     * Writes the footer part of the output file.
     * @param writer BufferedWriter for the output file
     * @throws IOException An error occured when writing to the file
     * @throws TransformException An error occured
     */
    public void writeFooter(BufferedWriter writer) throws IOException, TransformException {
        Xchg.log.log(0, new String[] { classname, "writeFooter", writer.toString() }, null);
        Date today = new Date();
        // Uses a 12-hour clock with an AM/PM marker and the time zone name, in the default locale
        // and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy MMM, dd '-' EEE, 'at :' hh:mm:ss a '- TimeZone :' z");

        // Form mode closes the FORM that writeHeader opened and adds the Submit button only when
        // an action was configured, to match the ACTION attribute.
        if (!outputMode.equals("TABLE")) {
           if (formAction != null && formAction.length() > 0) {
              writer.write("<INPUT TYPE=\"SUBMIT\" VALUE=\"Submit\">");
           }
           writer.write("</FORM>");
           writer.newLine();
           writer.write("</DIV>");
           writer.newLine();
           writer.write("<HR ALIGN=\"CENTER\">");
           writer.newLine();
        }
        writer.write("<TABLE>");
        writer.newLine();
        // StringTokenizer skips empty tokens, so "A||B" gives two rows, A and B.
        if (footer != null && footer.trim().length() > 0) {
           StringTokenizer st = new StringTokenizer(footer, "|");
           while (st.hasMoreTokens()) {
              writer.write(("<TR><TD class=xchgtail>" 
                      + st.nextToken()
                      + "</TD></TR>"));
              writer.newLine();
           }
        }else {
           // In the default footer the source and template rows appear only when the engine
           // returns a non-empty name; the generation time row is always written.
           String inputName = this.engine.getInputName();
           if (inputName != null && inputName.length() > 0) {
              writer.write(("<TR><TD class=xchgtail>" 
                      + Xchg.getName()
                      + " source:</TD><TD class=xchgtail>" 
                      + inputName
                      + "</TD></TR>"));
              writer.newLine();
           }
           
           String templateFileName = this.engine.getXchgFileName();
           if (templateFileName != null && templateFileName.length() > 0) {
              writer.write(("<TR><TD class=xchgtail>" 
                      + Xchg.getName()
                      + " template:</TD><TD class=xchgtail>" 
                      + templateFileName
                      + "</TD></TR>"));
              writer.newLine();
           }
           writer.write(("<TR><TD class=xchgtail>"
                    + "Generated on:</TD><TD class=xchgtail>"
                    + formatter.format(today)
                    + " </TD></TR>"));
           writer.newLine();
        }
        writer.write("</TABLE>");
        writer.newLine();
        writer.write("</BODY>");
        writer.newLine();
        writer.write("</HTML>");
        writer.newLine();
    }
    
    /**
     * Writes the header part of the output file.
     * @param writer BufferedWriter for the output file
     * @throws IOException An error occured when writing to the file
     * @throws TransformException An error occured
     */
    public void writeHeader(BufferedWriter writer) throws IOException, TransformException {
        Xchg.log.log(0, new String[] { classname, "writeHeader",styleInfo, writer.toString() }, null);
        writer.write("<HTML>");
        writer.newLine();
        writer.write("<HEAD>");
        writer.newLine();
        writer.write(("   <META NAME=\"GENERATOR\" Content=\""
                     + Xchg.getName()
                     + "\">"));
        writer.newLine();
        // The title is written only when it is non-blank, and it is not passed through encode.
        if (this.engine.getTemplateTitle() != null && 
            this.engine.getTemplateTitle().trim().length() > 0) {
           writer.write("   <TITLE>" 
                      + this.engine.getTemplateTitle()
                      + "</TITLE>");
           writer.newLine();
        }
        
        if (styleInfo != null && styleInfo.trim().length() > 0) {
           writer.write("<LINK href=\""
                        + styleInfo
                        + "\" rel=\"stylesheet\" type=\"text/css\">");
           writer.newLine();
        }
        writer.write("</HEAD>");
        writer.newLine();
        writer.write("<BODY>");
        writer.newLine();
        writer.write("<DIV class=xchghdr >");
        writer.newLine();
        // Tokenized the same way as the footer: "x|y" gives two paragraphs.
        if (header != null && header.trim().length() > 0) {
           StringTokenizer st = new StringTokenizer(header, "|");
           while (st.hasMoreTokens()) {
              writer.write("<P ALIGN=\"RIGHT\"> " 
                      +  st.nextToken()
                      + "</P>");
              writer.newLine();
           }
        }else {
            writer.write("<P ALIGN=\"RIGHT\"> Created by "
                      + Xchg.getName()
                      + "</P>");
           writer.newLine();
         
        }
        writer.write("</DIV>");
        writer.newLine();
        // Every form-mode block written later sits inside this FORM until writeFooter closes it.
        if (!outputMode.equals("TABLE")) {
            if (formAction != null && formAction.length() > 0) {
               writer.write("<FORM ACTION=\""
                            + formAction
                            + "\" METHOD=\"POST\">");
            }else {
               writer.write("<FORM>");
            }
            writer.newLine();
        } 
    }
    
    /** 
     * Configures the output processor.
     * @param hm the Map that stores the options
     */
    public void configure(Map hm) {
        // MODE is applied only when non-empty, so an absent MODE keeps the current mode. The other
        // four options are always overwritten, and a missing key turns that option off.
        String mode = (String)hm.get("MODE");
        if (mode != null && mode.length() > 0) {
           setOutputMode(mode);
        }
        styleInfo = (String)hm.get("STYLE");
        formAction = (String)hm.get("FORMACTION");
        header = (String)hm.get("HEADER");
        footer = (String)hm.get("FOOTER");
    }
    
    /**
     * Writes one block of a pipelined table; a null block closes the table.
     * @param table the Table enclosing of the block
     * @param blockElement the OutputElement that contains the block
     * @param writer BufferedWriter for the output file
     * @throws IOException An error occured when writing to the file
     * @throws TransformException An error occured
     */
    public void writePipeLineBlock(Table table, OutputElement blockElement, BufferedWriter writer)
        throws IOException, TransformException {

        // The table description becomes the section title; the mode decides between grid rows and
        // form fields.
        String tableName = table.getDescription();
        if (!outputMode.equals("TABLE")) {
           writePipeLineForm(tableName, blockElement, writer);
        }else {
           writePipeLineTable(tableName, blockElement, writer);
        }
    }
    
    /**
     * Each non-null block is one row and its child elements are its columns. The first block after
     * a reset opens the DIV, the optional H2, the P and the TABLE, then writes a header row from
     * its own children's element names. Later blocks add only data rows, and a null block closes
     * the table.
     */
    private void writePipeLineTable(String tableName, OutputElement blockElement, BufferedWriter writer)
        throws IOException, TransformException {
        OutputElement columnElement;
        if (blockElement != null) {
           List list = ((Element)blockElement).getChildren();
           // The header row takes its column names from the first block only, so later blocks are
           // assumed to have the same children in the same order.
           if (writeHeader) {
              writer.write("<DIV class=xchg>");
              writer.newLine();
              if (tableName != null && tableName.trim().length() > 0) {
                 String line = ("<H2>"
                                + tableName
                                + "</H2>");
                 Xchg.log.log(0, new String[] { "HTML", line }, "transform.msg.outputLine");
                 writer.write(line);
                 writer.newLine();
              }
              writer.write("<P>");
              writer.newLine();
              writer.write("<TABLE BORDER=\"1\" WIDTH=\"100%\">");
              writer.newLine();
              writer.write("   <TR class=HDR>");
              writer.newLine();
              for (int i = 0; i < list.size(); i++) {
                  columnElement = (OutputElement)list.get(i);
                  writer.write("      <TD class=HDR><B>" 
                      + this.encode(((Element)columnElement).getName())
                      + "</B></TD>");
                  writer.newLine();
              }
              writer.write("   </TR>");
              writer.newLine();
              writeHeader = false;
           }
           writer.write("   <TR class=BDY>");
           writer.newLine();
           for (int i = 0; i < list.size(); i++) {
               columnElement = (OutputElement)list.get(i);
               writer.write("      <TD class=BDY>"
                          + this.encode(((Element)columnElement).getText())
                          + "</TD>");
               writer.newLine();
           }
           writer.write("   </TR>");
           writer.newLine();
      }else { 
          // Closes the markup opened while writeHeader was true and re-arms the flag for the next
          // table; a null block with no earlier rows still writes these closing tags.
          writer.write("</TABLE></P></DIV>");
          writer.newLine();
          writeHeader = true;
      }
    }
    
    /**
     * Form counterpart of writePipeLineTable. The first block opens a DIV, an optional H2 and a P,
     * and each block then gets its own HR and borderless TABLE with one label and input field per
     * child. A null block writes nothing and only re-arms writeHeader.
     */
    private void writePipeLineForm(String tableName, OutputElement blockElement, BufferedWriter writer)
        throws IOException, TransformException {
        OutputElement columnElement;
        if (blockElement != null) {
           List list = ((Element)blockElement).getChildren();
           if (writeHeader) {
              writer.write("<DIV class=xchg>");
              writer.newLine();
              if (tableName != null && tableName.trim().length() > 0) {
                 writer.write(("<H2>" 
                      + tableName
                      + "</H2> "));
                 writer.newLine();
              }
              writer.write("<P>");
              writer.newLine();
              writeHeader = false;
           }
           writer.write("<HR ALIGN=\"CENTER\">");
           writer.newLine();
           writer.write("<TABLE class=Table_1 BORDER=\"0\" WIDTH=\"80%\">");
           writer.newLine();
           int fieldSize ;
           for (int i = 0; i < list.size(); i++) {
               columnElement = (OutputElement)list.get(i);
               
               // Size is based on the encoded text, so entities count: "a b" encodes to "a&nbsp;b"
               // (8 chars) and gets SIZE 10. Over 50 becomes 50 and empty becomes 12; the 2 is
               // added after the check, so lengths 49 and 50 give 51 and 52.
               fieldSize =  this.encode(((Element)(columnElement)).getText()).length();
               if (fieldSize > 50) {
                  fieldSize = 50;
               }else if (fieldSize < 1) {
                        fieldSize =12;
                       }else {
                               fieldSize += 2;
                             } 

               writer.write("    <TR class=FRM>");
               writer.newLine();
               writer.write("        <TD class=FLD WIDTH=\"32%\">" 
                     + this.encode(((Element)(columnElement)).getName())
                     + "</TD>");
               writer.newLine();
               // NAME takes the raw element name, while the label cell uses the encoded name.
               // VALUE is encoded and then has &nbsp; turned back into spaces: a "b" becomes
               // a&nbsp;&quot;b&quot; and then a &quot;b&quot;.
               writer.write("        <TD class=ITM WIDTH=\"68%\"><INPUT TYPE=\"TEXT\" NAME=\""
                     + ((Element)(columnElement)).getName()
                     + "\" SIZE=\""
                     + fieldSize
                     + "\" VALUE=\"" 
                     + this.encode(((Element)(columnElement)).getText()).replaceAll("&nbsp;", " ")
                     + "\"></TD>");
               writer.newLine();
               writer.write("    </TR>");
               writer.newLine();
           }
           writer.write("</TABLE>");
           writer.newLine();
       }else {
           writeHeader = true;
       }
    }
    /**
     * Escapes one string for HTML text and attribute values, character by character; null input
     * returns null. Newline and carriage return are kept as they are.
     */
    private String encode(String str) {
		if (str == null)
			return null;
		// Twice the input length is only the starting capacity; the buffer grows when entities
		// make the output longer.
		StringBuffer outStr = new StringBuffer(str.length() * 2);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
				case '\n' :
				case '\r' :
					outStr.append(c);
					break;
				case ' ' :
					// Spaces become &nbsp; so leading spaces and runs of spaces survive in cells;
					// the INPUT VALUE writers turn them back into plain spaces.
					outStr.append("&nbsp;");
					break;
				case '&' :
					outStr.append("&amp;");
					break;
				case '"' :
					outStr.append("&quot;");
					break;
				case '<' :
					outStr.append("&lt;");
					break;
				case '>' :
					outStr.append("&gt;");
					break;
				case '\'' :
					outStr.append("&#039;");
					break;
				default :
					// Codes below 16 get a leading zero to fill two hex digits: a tab (9) becomes
					// "&#x09;".
					if (c < 16) {
						outStr.append("&#x0");
						outStr.append(Integer.toString(c, 16));
						outStr.append(';');
					} else if (c < 32 || (c > 126 && c < 256)) {
						outStr.append("&#x");
						outStr.append(Integer.toString(c, 16));
						outStr.append(';');
					} else {
						outStr.append(c);
					}
                        }
                  }
        return outStr.toString();
    }
    
    /**
     * Writes the complete output tree of a table.
     * @param table the Table to write
     * @param writer BufferedWriter for the output file
     * @throws IOException An error occured when writing to the file
     * @throws TransformException An error occured
     */
    public void writeTable(Table table, BufferedWriter writer)
        throws IOException, TransformException {
        List list;
        OutputElement columnElement;
        OutputElement subElement;
        
        // The built tree is taken first and the builder is then reset, so the next writeTable call
        // on this table starts from an empty tree.
        OutputElement tableBlock = table.getOutputTree().getBuildedTree();
        table.getOutputTree().resetBuilder();
        
        
        String tableName = table.getDescription();
        // Set to true so that a header row is written even when earlier pipeline output left the
        // flag false.
        writeHeader = true;
        if (outputMode.equals("TABLE")) {
            writer.write("<DIV class=xchg>");
            writer.newLine();
            // A title is written only for a non-blank description, a table not titled before and a
            // tree with at least one row.
            if (tableName != null && tableName.trim().length() > 0 && tableNames.indexOf(table.toString()) == -1 ) {
                if (((Element)tableBlock).getChildren().size() > 0) {
                    String line = ("<H2>"
                                   + tableName
                                   + "</H2>");
                    Xchg.log.log(0, new String[] { "HTML", line }, "transform.msg.outputLine");
                    writer.write(line);
                    writer.newLine();
                    tableNames.add(table.toString());
                }
            }
            writer.write("<P>");
            writer.newLine();
            writer.write("<TABLE BORDER=\"1\" WIDTH=\"100%\">");
            writer.newLine();
            // Each child of the table block is one row and its children are the cells; the header
            // row uses the first row's element names.
            Iterator subElements = ((Element)tableBlock).getChildren().iterator();
            while (subElements.hasNext()) {
                 subElement = (OutputElement)subElements.next();
        	 list =  ((Element)subElement).getChildren();
                 if (writeHeader) {
                    if (((Element)tableBlock).getChildren().size() > 0) {
                        writer.write("   <TR class=HDR>");
                        writer.newLine();
                        for (int i = 0; i < list.size(); i++) {
                            columnElement = (OutputElement)list.get(i);
                            writer.write("      <TD class=HDR><B>" 
                                    + this.encode(((Element)columnElement).getName())
                                    + "</B></TD>");
                            writer.newLine();
                        }
                        writer.write("   </TR>");
                        writer.newLine();
                        writeHeader = false;
                    } 
              }
              writer.write("   <TR class=BDY>");
              writer.newLine();
              for (int i = 0; i < list.size(); i++) {
                  columnElement = (OutputElement)list.get(i);
                  writer.write("      <TD class=BDY>"
                               + this.encode(((Element)columnElement).getText())
                               + "</TD>");
                  writer.newLine();
              }
              writer.write("   </TR>");
              writer.newLine();
            }
            // These closing tags are written even when there are no rows, which gives an empty
            // TABLE.
            writer.write("</TABLE></P></DIV>");
            writer.newLine();
         }else { 
            this.writeForm(table, tableBlock, tableName, writer);
         }
         // Re-armed so that a later pipeline block starts a new section.
         writeHeader = true;
    }
    /**
     * Writes a whole table tree in form mode. It opens a DIV, an optional title the same as
     * writeTable's and a P, then for each row writes an HR and a borderless TABLE with one label
     * and text input per column. Field sizes and values follow the same rules as
     * writePipeLineForm.
     */
    private void writeForm(Table table, OutputElement tableBlock, String tableName, BufferedWriter writer)
        throws IOException, TransformException {
        List list;
        OutputElement columnElement;
        OutputElement subElement;
        
        writer.write("<DIV class=xchg>");
        writer.newLine();
        if (tableName != null && tableName.trim().length() > 0 && tableNames.indexOf(table.toString()) == -1) {
            if (((Element)tableBlock).getChildren().size() > 0) {
                writer.write(("<H2>" 
                            + tableName
                            + "</H2> "));
                writer.newLine();
                tableNames.add(table.toString());
            }
        }
        writer.write("<P>");
        writer.newLine();
        Iterator subElements = ((Element)tableBlock).getChildren().iterator();
        while (subElements.hasNext()) {
            subElement = (OutputElement)subElements.next();
            list =  ((Element)subElement).getChildren();
            writer.write("<HR ALIGN=\"CENTER\">");
            writer.newLine();
            writer.write("<TABLE class=Table_1 BORDER=\"0\" WIDTH=\"80%\">");
            writer.newLine();
            int fieldSize ;
            for (int i = 0; i < list.size(); i++) {
                columnElement = (OutputElement)list.get(i);
               
                fieldSize =  this.encode(((Element)(columnElement)).getText()).length();
                if (fieldSize > 50) {
                   fieldSize = 50;
                }else if (fieldSize < 1) {
                          fieldSize =12;
                      }else {
                               fieldSize += 2;
                            } 

                writer.write("    <TR class=FRM>");
                writer.newLine();
                writer.write("        <TD class=FLD WIDTH=\"32%\">" 
                            + this.encode(((Element)(columnElement)).getName())
                            + "</TD>");
                writer.newLine();
                writer.write("        <TD class=ITM WIDTH=\"68%\"><INPUT TYPE=\"TEXT\" NAME=\""
                            + ((Element)(columnElement)).getName()
                            + "\" SIZE=\""
                            + fieldSize
                            + "\" VALUE=\"" 
                            + this.encode(((Element)(columnElement)).getText()).replaceAll("&nbsp;", " ")
                            + "\"></TD>");
                writer.newLine();
                writer.write("    </TR>");
                writer.newLine();
               
             }
             writer.write("</TABLE>");
             writer.newLine();
        }
    }
    
    /**
     * Sets the output mode
     * @param mode TABLE, anything else is treated as a form
     */
    public void setOutputMode(String mode) {
        // Uses toUpperCase with the default locale; configure passes only non-empty values here.
        outputMode = mode.toUpperCase();
    }

}
