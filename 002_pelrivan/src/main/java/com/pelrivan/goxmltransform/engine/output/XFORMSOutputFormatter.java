/*
 * Turns transformed table data into an XHTML page holding either a W3C XForms form or a Mozquito
 * XHTML-FML form, chosen by the MODE property. configure stores the properties, writeHeader opens
 * the document and clears the field-name list, writeTable or writePipeLineBlock write the body and
 * record field names and the page title, and writeFooter closes the document. In XForms mode
 * writeFooter turns each recorded field name into a visible input. A null MODE takes the Mozquito
 * path in the header, the footer and writeForm, while any other non-null value except MOZQUITO
 * takes the XForms path. Because fieldsWritten starts as null and title is set only by the body
 * writers, the calls must run in the order configure, writeHeader, body, writeFooter.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;

public class XFORMSOutputFormatter implements OutputFormatter
{
    /**
     * Value of the STRUCTURE property; when set, writeFooter emits it as the href of xform:model,
     * and only in XForms mode.
     */
    private String   schema        = null;
    /**
     * Description of the most recent table passed to writeTable or writePipeLineBlock; writeFooter
     * writes it unescaped as the h3 heading in XForms mode.
     */
    private String   title         = null;
    /**
     * Value of FORMACTION, written unescaped into the XForms submitInfo action or the Mozquito
     * x:form action; only the Mozquito form substitutes a fixed URL when it is null.
     */
    private String   targetURL     = null;
    private String   namespaceURL  = null;
    /**
     * Field names in the order they were first written; writeFooter emits one xform:input per
     * entry. writeHeader and writeTable each replace it with a fresh list, so only the last
     * table's names survive.
     */
    private List     fieldsWritten = null;
    private String   header        = null;       //stores the arg HEADER
    private String   footer        = null;       //stores the arg FOOTER
    /**
     * Upper-cased in configure so that "mozquito" in any letter case matches MOZQUITO_NAME.
     */
    private String   mode          = null;       //stores the processing mode (upper case)

    private static final String MOZQUITO_NAME = "MOZQUITO";

    // reference to the main transformation engine
    private Xchg engine;

    /**
     * Passed as the first element of every log argument array.
     */
    private static final String classname = XFORMSOutputFormatter.class.getName();

    /**
     * The engine supplies the input name, the template file name and the template title used in
     * the header and footer.
     */
    public XFORMSOutputFormatter(Xchg engine)
    {
        this.engine = engine;
        Xchg.log.log(0, new String[]
            {
                classname, "constructor"
            }, null);
    }

    public String getClassname()
    {
        return classname;
    }

    /**
     * In XForms mode, first closes the instance that writeHeader left open and builds the visible
     * form from fieldsWritten; every mode then gets the footer paragraph and the closing body and
     * html tags.
     */
    public void writeFooter(BufferedWriter writer) throws IOException, TransformException
    {
        Xchg.log.log(0, new String[]
            {
                classname, "writeFooter", writer.toString()
            }, null);

        //write the footer
        if (mode != null && !mode.equals(MOZQUITO_NAME))
        {
            // Closes target:form1 and xform:instance in the reverse order to that in which
            // writeHeader opened them.
            writer.write("</target:form1>");
            writer.newLine();
            writer.write("</xform:instance>");
            writer.newLine();

            if (schema != null)
            {
                writer.write("<xform:model href=\"");
                writer.write(schema);
                writer.write("\"/>");
                writer.newLine();
            }
            writer.write("<xform:bindings/>");
            writer.newLine();
            writer.write("</xform:xform>");
            writer.newLine();
            
            // In XForms mode, head is closed only here because writeHeader kept it open for the
            // xform:xform model; the Mozquito branch of writeHeader has already closed head and
            // opened body.
            writer.write("</head>");
            writer.newLine();
            writer.write("<body>");
            writer.newLine();
            writer.write("<h3>");
            writer.write(title);
            writer.write("</h3>");
            writer.newLine();
            
            // Iterates fieldsWritten, which is null unless writeHeader or writeTable ran first.
            // Every input gets the same fixed caption text.
            Iterator it=fieldsWritten.iterator();
            while(it.hasNext())
            {
                // The ref path points at the target:<name> elements that the body writers placed
                // inside target:form1.
                writer.write("<xform:input ref=\"target:form1/target:");
                writer.write((String)it.next());
                writer.write("\" style=\"width:5cm; height:1.2cm\">");
                writer.newLine();
                writer.write("<xform:caption>user_field_name_1</xform:caption>");
                writer.newLine();
                writer.write("</xform:input>");
                writer.newLine();
            }
            writer.write("<xform:submit>");
            writer.newLine();
            writer.write("<xform:caption>Submit</xform:caption>");
            writer.newLine();
            writer.write("</xform:submit>");
            writer.newLine();
            writer.write("<HR ALIGN=\"CENTER\"/>");
            writer.newLine();
        }

        // write separator
        Date today = new Date();
        // Produces the year, abbreviated month, day, weekday, a 12-hour time with an AM/PM marker
        // and the time zone name, with the quoted literal text between them.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy MMM, dd '-' EEE, 'at :' hh:mm:ss a '- TimeZone :' z");

        writer.write("<p>");
        writer.newLine();
        
        // A FOOTER that is null or only whitespace falls back to the default lines. Otherwise it
        // is split on "|" and each piece is written raw followed by br; for example "A||B" gives
        // two lines, because StringTokenizer skips empty tokens.
        if (footer != null && footer.trim().length() > 0)
        {
            StringTokenizer st = new StringTokenizer(footer, "|");

            while (st.hasMoreTokens())
            {
                writer.write(st.nextToken() + "<br/>");
                writer.newLine();
            }
        }
        else
        {
            // use default
            String inputName = engine.getInputName();

            // The source line appears only when the engine reports a non-empty input name.
            if ((inputName != null) && (inputName.length() > 0))
            {
                writer.write(Xchg.getName()
                    + " source: "
                    + inputName
                    + "<br/>");

                writer.newLine();
            }

            String templateFileName = engine.getXchgFileName();

            // The template line appears only when the engine reports a non-empty template file
            // name.
            if ((templateFileName != null) && (templateFileName.length() > 0))
            {
                writer.write(Xchg.getName()
                    + " template:"
                    + templateFileName
                    + "<br/>");

                writer.newLine();
            }

            // The generation timestamp is written only in the default footer, never when FOOTER
            // text is configured.
            writer.write("Generated on: "
                + formatter.format(today)
                + " <br/>");

                writer.newLine();
        }

        writer.write("<p>");
        writer.newLine();
        writer.write("</body>");
        writer.newLine();
        writer.write("</html>");
        writer.newLine();
    }

    /**
     * Must be the first write for a document; it also creates the fieldsWritten list that
     * writePipeLineBlock appends to.
     */
    public void writeHeader(BufferedWriter writer) throws IOException, TransformException
    {
        Xchg.log.log(0, new String[]
            {
                classname, "writeHeader", schema, writer.toString()
            }, null);

        // prepare the list for fields written
        fieldsWritten = new ArrayList();

        //write the header
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.newLine();

        // Only the XForms branch declares the xform prefix; the Mozquito branch instead declares
        // the x prefix used by writeForm.
        if (mode != null && !mode.equals(MOZQUITO_NAME))
        {
            writer.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\">");
            writer.newLine();
            writer.write("<html xmlns=\"http://www.w3.org/1999/xhtml\"");
            writer.newLine();
            writer.write("xmlns:xform=\"http://www.w3.org/2001/08/xforms\"");
            writer.newLine();
            writer.write("xml:lang=\"en\">");
            writer.newLine();
        }
        else
        {
            // The embedded newline splits the Mozquito DOCTYPE across two lines.
            writer.write("<!DOCTYPE html PUBLIC \"-//MOZQUITO//DTD XHTML-FML 1.0//EN\" \n"
                + "\"http://www.mozquito.org/dtd/xhtml-fml1.dtd\">");
            writer.newLine();
            writer.write("<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:x=\"http://www.mozquito.org/xhtml-fml\">");
            writer.newLine();
        }

        writer.write("<head>");
        writer.newLine();
        //write the header
        writer.write("   <meta " +
                     "name=\"generator\" " +
                     "Content=\"" + Xchg.getName() +
                     " Version " + Xchg.getVersion() + "\"/>");
        writer.newLine();
        // Uses the template title when it is non-blank, and a fixed title otherwise.
        if(engine.getTemplateTitle() != null && engine.getTemplateTitle().trim().length()>0)
        {
            writer.write("   <title>"+engine.getTemplateTitle()+"</title>");
            writer.newLine();
        }
        else
        {
            writer.write("<title>Transform XForms Output</title>");
            writer.newLine();
        }
        writer.newLine();

        // XForms mode leaves head open and opens xform:xform, xform:instance and target:form1, all
        // of which writeFooter closes. Mozquito mode closes head and opens body here, so the form
        // that writeTable writes lands inside body.
        if (mode != null && !mode.equals(MOZQUITO_NAME))
        {
            writer.write("<xform:xform>");
            writer.newLine();
            writer.write("<xform:submitInfo action=\""+targetURL+"\"");
            writer.newLine();
            writer.write("method=\"post\"");
            writer.newLine();
            writer.write("encType=\"xml\"/>");
            writer.newLine();
            writer.write("<xform:instance>");
            writer.newLine();
            writer.write("<target:form1>");
            writer.newLine();
        }
        else
        {
            writer.write("</head>");
            writer.newLine();
            writer.write("<body bgcolor=\"#FFFFFF\">");
            writer.newLine();
            writer.newLine();
        }
    }

    /**
     * Reads the STRUCTURE, HEADER, FOOTER, MODE and FORMACTION keys; each call overwrites all five
     * fields, so an absent key clears its earlier value. It should run before writeHeader, because
     * the mode chooses branches there.
     */
    public void configure(Map properties)
    {
        schema=(String)properties.get("STRUCTURE");
        header=(String)properties.get("HEADER");
        footer=(String)properties.get("FOOTER");
        mode=(String)properties.get("MODE");
        if(mode != null)
        {
            mode = mode.toUpperCase();
        }
        targetURL=(String)properties.get("FORMACTION");
    }

    /**
     * Writes a single block straight from blockElement, without touching the table's output tree
     * and without clearing fieldsWritten, so names build up across blocks until the next
     * writeHeader.
     */
    public void writePipeLineBlock(Table table,OutputElement blockElement,BufferedWriter writer) throws IOException,TransformException
    {
        // write the table representation
        String tableName=table.getDescription();
        title=tableName;
        writePipeLineForm(tableName,blockElement,writer);
    }

    private void writePipeLineForm(String tableName, OutputElement blockElement, BufferedWriter writer)
        throws IOException, TransformException
    {
        // A null block writes nothing, but the title has already been changed by the caller.
        if(blockElement!=null)
        {
            // Each child is cast both to JDOM Element and to OutputElement, so every child must be
            // both, or a ClassCastException is thrown.
            List list=((Element)blockElement).getChildren();
            for(int i=0;i<list.size();i++)
            {
                // Each child becomes one empty target element with its encoded text in the "as"
                // attribute, and its name is recorded once for the footer inputs.
                OutputElement columnElement=(OutputElement)list.get(i);
                // encode the value to XML
                String columnValue=encode(((Element)columnElement).getText());
                writer.write("<target:");
                writer.write(((Element)columnElement).getName());
                writer.write(" as=\"");
                writer.write(columnValue);
                writer.write("\"/>");
                writer.newLine();
                if(!fieldsWritten.contains(((Element)columnElement).getName()))
                    fieldsWritten.add(((Element)columnElement).getName());
            }
        }
    }

    /**
     * Returns null for null input. Example: "a b&c" becomes "a b&amp;c".
     */
    private String encode(String str)
    {
        if(str==null)
        {
            return null;
        }
        // The starting capacity is only an estimate; the buffer grows when entity expansion
        // exceeds twice the input length.
        StringBuffer outStr=new StringBuffer(str.length()*2);
        for(int i=0;i<str.length();i++)
        {
            char ch=str.charAt(i);
            switch(ch)
            {
            case '&':
                outStr.append("&amp;");
                break;
            case '"':
                outStr.append("&quot;");
                break;
            case '\'':
                outStr.append("&#039;");
                break;
            case '<':
                outStr.append("&lt;");
                break;
            case '>':
                outStr.append("&gt;");
                break;
            // Line breaks are kept as literal characters rather than turned into references.
            case '\n':
            case '\r':
                outStr.append(ch);
                break;
            default:
                // Pads to two hex digits, so a tab (0x9) becomes "&#x09;".
                if(ch<0x10)
                {
                    outStr.append("&#x0");
                    outStr.append(Integer.toString((int)ch,16));
                    outStr.append(';');
                }
                else if(ch<' '||(ch>'~'&&ch<0x100))
                {
                    outStr.append("&#x");
                    outStr.append(Integer.toString((int)ch,16));
                    outStr.append(';');
                }
                else
                {
                    outStr.append(ch);
                }
            }

        }
        return outStr.toString();
    }

    /**
     * Takes the tree built for this table and then resets the builder, so the next table starts
     * from an empty tree. Replacing fieldsWritten here means writeFooter lists only this table's
     * fields.
     */
    public void writeTable(Table table, BufferedWriter writer)
        throws IOException, TransformException
    {
        OutputElement tableBlock=table.getOutputTree().getBuildedTree();
        // reset the output tree to be ready to build the next table representation
        table.getOutputTree().resetBuilder();
        // write the table representation
        String tableName=table.getDescription();
        title=tableName;
        
        // prepare the list for fields written
        fieldsWritten = new ArrayList();
        
        // The ADDRESS heading needs a mode of exactly MOZQUITO; a null mode takes the Mozquito
        // form path in writeForm but gets no heading.
        if (mode != null && mode.equals(MOZQUITO_NAME))
        {
            //write an header
            writer.newLine();
            writer.write("<h1 align=\"center\">");
            writer.write("ADDRESS");
            writer.write("</h1>");
            writer.newLine();
        }

        writeForm(tableBlock,tableName,writer);

    }

    private void writeForm(OutputElement tableBlock,String tableName,BufferedWriter writer)
        throws IOException, TransformException
    {
        // The XForms branch groups cell texts by column name across all rows, keeping row order
        // inside each group. For example, rows {name=A, city=X} and {name=B} give name: [A, B] and
        // city: [X], so each column's values are written together.
        if(mode != null && !mode.equals(MOZQUITO_NAME))
        {
            Map select=new HashMap();
            Iterator subElements=((Element)tableBlock).getChildren().iterator();
            while(subElements.hasNext())
            {
                OutputElement subElement=(OutputElement)subElements.next();
				Iterator it=((Element)subElement).getChildren().iterator();
				while(it.hasNext())
				{
					OutputElement columnElement=(OutputElement)it.next();
					List options=(List)select.get(((Element)columnElement).getName());
					if(options==null)
					{
						options=new ArrayList();
						select.put(((Element)columnElement).getName(),options);
					}
					options.add(((Element)columnElement).getText());
				}
            }
				
				// Columns come out in HashMap iteration order, which need not match their order in
				// the document.
				Iterator it1=select.keySet().iterator();
				while(it1.hasNext())
				{
					String columnName=(String)it1.next();
					List columnValues=(List)select.get(columnName);
					for(int i=0;i<columnValues.size();i++)
					{
						String value=encode((String)columnValues.get(i));
                        writer.write("<target:");
                        writer.write(columnName);
                        writer.write(" as=\"");
                        writer.write(value);
                        writer.write("\"/>");
                        
                        writer.newLine();
					}
                    // Recorded once per column name, after all of its values are written.
                    fieldsWritten.add(columnName);
				}
        }
        else
        {
            // When FORMACTION is absent, the form posts to a fixed echo servlet.
            if(targetURL == null)
            {
                writer.write("<x:form id=\"xform1\" action=\"http://www.mozquito.com/servlets/Echo\" method=\"post\">");
            }
            else
            {
                writer.write("<x:form id=\"xform1\" action=\""+targetURL+"\" method=\"post\">");
            }
            writer.newLine();
            writer.newLine();
            writer.write("<table border=\"0\">");
            writer.newLine();
   
            List children=((Element)tableBlock).getChildren();
            // The 1-based row index is appended to the column name to keep ids unique across rows.
            // For example, column "city" in the second row gives "city2", which yields the ids
            // city2_input, city2_send, city2_output, city2_change, city2_button and
            // city2_nobutton.
            for(int whichSubElement=0;whichSubElement<children.size();whichSubElement++)
            {
                OutputElement subElement=(OutputElement)children.get(whichSubElement);
                Iterator it=((Element)subElement).getChildren().iterator();
                while(it.hasNext())
                {
                    OutputElement columnElement=(OutputElement)it.next();
                    String name=((Element)columnElement).getName()+(whichSubElement+1);
                    String value=encode(((Element)columnElement).getText());
                    writer.newLine();
                    writer.write("\t\t<tr>");
                    writer.newLine();
                    writer.write("\t\t\t<td width=\"100\" height=\"20\" align=\"right\">");
                    writer.newLine();
                    writer.write("\t\t\t\t<span style=\"font-size:12pt;\">");
                    writer.newLine();
                    writer.write("<x:label id=\"label_");
                    writer.write(name);
                    writer.write("\" for=\"");
                    writer.write(name);
                    writer.write("_input\">");
                    // The visible label is the raw column name without the row suffix, and it is
                    // not escaped.
                    writer.write(((Element)columnElement).getName());
                    writer.write("</x:label> &nbsp;");
                    writer.newLine();
                    writer.write("\t\t\t\t</span>");
                    writer.newLine();
                    writer.write(" \t\t\t</td>");
                    writer.newLine();
                    writer.write(" \t\t\t<td width=\"150\" height=\"20\" align=\"left\">");
                    writer.newLine();
                    // The onchange and onclick handlers below refer to these toggle and control
                    // ids by their suffixes, so the suffixes written here must stay the same in
                    // every place they appear.
                    writer.write("\t\t\t\t<x:toggle id=\"");
                    writer.write(name);
                    writer.write("_send\" shared=\"yes\" send=\"yes\" >");
                    writer.newLine();
                    writer.write("\t\t \t\t\t<x:textoutput id=\"");
                    writer.write(name);
                    writer.write("_output\" value=\"");
                    writer.write(value);
                    writer.write("\"/>");
                    writer.newLine();
                    writer.write("\t\t \t\t\t<x:textinput id=\"");
                    writer.write(name);
                    // A change to the input triggers both toggles named in onchange, the _send
                    // toggle with _output and the _change toggle with _button.
                    writer.write("_input\" size=\"30\" mandatory=\"yes\" ctype=\"text\" validation=\"strict\" onchange=\"toggle:");
                    writer.write(name);
                    writer.write("_send,");
                    writer.write(name);
                    writer.write("_output;toggle:");
                    writer.write(name);
                    writer.write("_change,");
                    writer.write(name);
                    writer.write("_button;\" />");
                    writer.newLine();
                    writer.write("\t\t\t\t</x:toggle>");
                    writer.newLine();
                    writer.write(" \t\t\t</td>");
                    writer.newLine();
                    writer.write(" \t\t\t<td width=\"50\" height=\"20\" align=\"left\">");
                    writer.newLine();
                    writer.write("\t\t\t\t<x:toggle id=\"");
                    writer.write(name);
                    writer.write("_change\">");
                    writer.newLine();
                    writer.write("\t\t\t \t\t<x:button id=\"");
                    writer.write(name);
                    // The button's onclick triggers the _send toggle with _input and the _change
                    // toggle with _nobutton, the hidden element written next.
                    writer.write("_button\" value=\"change\" onclick=\"toggle:");
                    writer.write(name);
                    writer.write("_send,");
                    writer.write(name);
                    writer.write("_input;toggle:");
                    writer.write(name);
                    writer.write("_change,");
                    writer.write(name);
                    writer.write("_nobutton;\" />");
                    writer.newLine();
                    writer.write("\t\t\t \t\t<x:hidden id=\"");
                    writer.write(name);
                    writer.write("_nobutton\" />");
                    writer.newLine();
                    writer.write("\t\t\t\t</x:toggle>");
                    writer.newLine();
                    writer.write(" \t\t\t</td>");
                    writer.newLine();
                    writer.write("\t\t</tr>");
                    writer.newLine();
                }

            }
            
            // Closes the table and the form only; writeFooter is what closes body and html.
            writer.write("\t</table>");
            writer.newLine();
            writer.write("</x:form>");
            writer.newLine();
            writer.write("<hr align=\"center\"/>");
            writer.newLine();
            
        }

    }
}
