package com.pelrivan.goxmltransform.engine.input;

import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.engine.XchgElement;
import com.pelrivan.util.XMLElement;
import com.pelrivan.util.XMLParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;

/**
 * <p>Title: GoXmlTransform</p>
 * <p>Description: Implementation of IXchgInput to process XML
 *                 input that has not been validated.
 *                 </p>
 */
public class XMLInputNonValid
    implements IXchgInput {

  /**
   * The engine for that provides event access.
   */
  private Xchg engine = null;

  /**
     * The parsed input XML document.
     *
   */
  private XMLElement doc = new XMLElement();

  /**
   * Constructor for use by Factory that creates IXchgInput implementers.
   *
   * @param xml  the XML content to parse
   *
   */
    public XMLInputNonValid(String xml) throws TransformException {
        // A parse failure fails construction, as XMLInput reports a parse error.
        try {
            doc.parseString(xml);
        } catch (XMLParseException xpe) {
            throw new TransformException(3, "transform.msg.dataInputException",
                                         new String[] {xpe.getMessage()});
        }
  }

  public XMLInputNonValid(XMLElement xml) {
    doc = xml;
    }

    /**
     * Set the engine that's in use.
     *
     * @param engine  an Xchg instance to which stream events are sent
     *
     */
    public void setEngine(Xchg engine) {
    this.engine = engine;
    }

    /**
     * Configures the input processor.
     *
     * @param inputConfig a Map that contains (name, value) pairs to be used
     *
     * to configure the input
     *
     */
    public void configure(Map inputConfig) {
        // no op
    }

    /**
     * Process stream input.
     *
     * @return         true if successfully processed
     *
     * @throws  IOException  if a processing error occurs
     *
     */
    public boolean process() throws
            IOException {
    handleElement(doc);

        return true;
    }

    /**
     * Return a name for this input file.
     *
     * @return  a String naming the current input
     *
     */
    public String getName() {
        return doc.toString();
    }

    /**
     * Close this IxchgInput item.
     *
     * @throws IOException
     *
     */
    public void close() throws IOException {
        // no op
    }

    /**
     * Sends el with context [el], then each direct child with context [el, kid], then el's
     * attributes. Grandchildren go through handleElement again, which starts a new context at the
     * grandchild. A context therefore never holds more than two entries: <a><b><c/></b></a> sends
     * a [a], b [a,b], c [c]. Engine errors are logged at level 2 and processing continues.
     */
    private void handleElement(XMLElement el) {
        Enumeration kids = el.enumerateChildren();

    ArrayList context = new ArrayList();
    context.add(new XchgElement(el.getTagName(), el.getContents(), null));
    XchgElement r_el = new XchgElement(el.getTagName(), el.getContents(),
                                       (ArrayList) context.clone());
    try {
      engine.processElement(r_el);
    }
    catch (IOException ioe) {
      Xchg.log.log( 2, new String[] {"XMLNonValid", r_el.toString(), ioe.getMessage()},
               "transform.msg.dataInputException");
    }
    catch (TransformException te) {
      Xchg.log.log( 2, new String[] {"XMLNonValid", r_el.toString(), te.getMessage()},
               "transform.msg.dataInputException");
    }

    r_el = null;

    while (kids.hasMoreElements()) {
      XMLElement kid = (XMLElement) kids.nextElement();
      // A shallow copy per child, so each event gets its own list and context keeps only el.
      ArrayList ctx = (ArrayList) context.clone();
      ctx.add(new XchgElement(kid.getTagName(), kid.getContents(), null));
      r_el = new XchgElement(kid.getTagName(), kid.getContents(),
                             ctx);

      try {
        engine.processElement(r_el);
      }
      catch (IOException ioe) {
        Xchg.log.log( 2, new String[] {"XMLNonValid", r_el.toString(), ioe.getMessage()},
                 "transform.msg.dataInputException");
      }
      catch (TransformException te) {
        Xchg.log.log( 2, new String[] {"XMLNonValid", r_el.toString(), te.getMessage()},
                 "transform.msg.dataInputException");
      }
      Enumeration grandkids = kid.enumerateChildren();
      while (grandkids.hasMoreElements()) {
        XMLElement gk = (XMLElement) grandkids.nextElement();
        handleElement(gk);
      }

      r_el = null;
    }

        Enumeration attrs = el.enumeratePropertyNames();
        while (attrs.hasMoreElements()) {
            String attr = (String) attrs.nextElement();
            String val = el.getProperty(attr);
      ArrayList ctx = (ArrayList) context.clone();
      // Only the attribute name is upper-cased: tag "item" with attribute "id" gives "item@ID".
      String strippedAttr = el.getTagName() + "@" + attr.toUpperCase();
      ctx.add(new XchgElement(strippedAttr, val, null));

      r_el = new XchgElement(strippedAttr,
                             val, ctx);

      try {
        engine.processElement(r_el);
      }
      catch (IOException ioe) {
        Xchg.log.log( 2, new String[] {"XMLNonValid", r_el.toString(), ioe.getMessage()},
                 "transform.msg.dataInputException");
      }
      catch (TransformException te) {
        Xchg.log.log( 2, new String[] {"XMLNonValid", r_el.toString(), te.getMessage()},
                 "transform.msg.dataInputException");
      }

      r_el = null;
    }

    }
}
