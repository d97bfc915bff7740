package com.pelrivan.goxmltransform.engine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A JDOM Element that can be pooled. compareTo and matchesRow look at the first Field content of named
 * child elements rather than at element identity.
 */
public class OutputElement extends Element implements Comparable
{

    private String[] sortFieldNames;
    private String[] uniqueFieldNames;
    private String[] allAttributeFieldNames;
    private String[] aggregateFieldNames;
    private boolean attachSingleParent=false;
    private boolean aggregate=false;
    /**
     * Prefilled with 10 detached elements named "". release() adds back with no upper bound.
     */
    private static List elemPool = new ArrayList(20);

    static
    {
        for (int i = 0; i < 10; i++)
        {
            OutputElement one=new OutputElement( "" );
            elemPool.add(one);
        }
    }

    /**
     * Takes the last pooled element and sets only its name. Sort, unique, aggregate and attach
     * settings keep the values from the element's earlier use. An empty pool allocates a new
     * element and prints a line to standard error.
     */
    public static synchronized OutputElement getInstance(String name)
    {
        OutputElement one=null;
        if ( elemPool.isEmpty() ){
          System.err.println( "new Instance" );
          one= new OutputElement(name);
        }else{
          one =
          (OutputElement) elemPool.remove(elemPool.size() - 1);
          one.name=name;
        }
        return one;
    }

    /**
     * Clears the JDOM fields directly. content and attributes become null, so the addContent
     * overloads here recreate the list. The former owner must not keep using elem after this call.
     */
    public static synchronized void release(OutputElement elem)
    {
        elem.name = null;
        elem.namespace = Namespace.NO_NAMESPACE;
        elem.parent = null;
        elem.attributes=null;
        elem.content=null;


        elemPool.add(elem);
    }

    protected OutputElement() {}

    /**
     * This will create a new <code>OutputElement</code> with the specified (local) name and
     * {@link org.jdom.Namespace}.
     *
     * @param name <code>String</code> name to give the element.
     * @param namespace <code>Namespace</code> to place the element in.
     */
    public OutputElement(String name, Namespace namespace) {
        super.name = name;

        if (namespace == null) {
          namespace = Namespace.NO_NAMESPACE;
        }
        super.namespace = namespace;

    }

    /**
     * This will create a new <code>OutputElement</code> with the specified (local) name and
     * no {@link org.jdom.Namespace}. The namespace can be set later with a call to
     * {@link #setNamespace}.
     *
     * @param name <code>String</code> name to give the element.
     */
     public OutputElement(String name) {
      this(name, Namespace.NO_NAMESPACE);
    }

    /**
     * This will create a new, detached <code>OutputElement</code> with the
     * specified (local) name and (non-<code>{@link Namespace#NO_NAMESPACE}</code>)
     * <code>{@link Namespace}</code> URI.
     * The <code>{@link Namespace}</code> prefix will be an empty <code>String</code>
     * (as with <code>{@link Namespace#getNamespace(String)}</code>), but
     * <code>{@link #getQualifiedName()}</code> and <code>{@link #getName()}</code>
     * will have very different results.  The namespace can be changed later
     * with a call to <code>{@link #setNamespace(Namespace)}</code>.
     *
     * @param name <code>String</code> element name local part.
     * @param uri <code>String</code> namespace URI for the prefix.
     * @throws IllegalNameException if the specified name and/or URI is
     *         illegal or <code>null</code>.
     */
     public OutputElement(String name, String uri) {
        super(name,uri);
    }

    /**
     * This will create a new, detached <code>OutputElement</code> with the
     * specified (local) name, namespace prefix, and namespace URI.
     * Specifying <code>prefix</code> as <code>null</code> or an empty
     * <code>String</code> is equivalent.
     *
     * @param name <code>String</code> name to give the element.
     * @param uri <code>String</code> namespace URI to assign.
     * @param prefix <code>String</code> namespace prefix to associate
     *               with the given URI. May be <code>""</code> or
     *        <code>null</code> for no prefix.
     * @throws IllegalNameException if any of the given arguments are
     *               illegal.
     */
     public OutputElement(String name, String prefix, String uri) {
        super(name, prefix,  uri);
    }
    /**
     * Names are compared by value. Each sort field in turn compares the first Field of the matching child.
     * Children must be OutputElements.
     */
    public int compareTo(Object o)
    {
        String temp_sortField = "";
        String sortField = "";
        if (o instanceof OutputElement)
        {
            OutputElement tempEle = (OutputElement) o;
            if (sameName(tempEle.getName(), this.getName())&&sortFieldNames!=null&&sortFieldNames.length>0)
            {
                for (int i = 0; i < sortFieldNames.length; i++)
                {
                    OutputElement temp_sortElement = null;
                    OutputElement sortElement = null;
                    temp_sortElement = (OutputElement) tempEle.getChild(sortFieldNames[i]);
                    sortElement      = (OutputElement) this.getChild(sortFieldNames[i]);
                    if ( sortElement != null && temp_sortElement != null )
                    {
                        List contents = sortElement.getMixedContent();
                        List temp_contents = temp_sortElement.getMixedContent();
                        if ( contents.size() > 0 && temp_contents.size() > 0 )
                        {
                            Object o1 = contents.get(0);
                            Object o2 = temp_contents.get(0);
                            if (o1 instanceof Field && o2 instanceof Field)
                            {
                                Field field  = (Field) o1;
                                Field field1 = (Field) o2;
                                sortField      = (field.getValue() == null) ? "" : field.getValue();
                                temp_sortField = (field1.getValue() == null) ? "" : field1.getValue();

                                try
                                {
                                    // "10" and "9" compare numerically, so "10" sorts after "9".
                                    // Equal numbers fall through to the next sort field. A value
                                    // that is not a number, including "", throws and is compared
                                    // as text, so "10" sorts before "x".
                                    int cmp = new BigDecimal(sortField.trim()).compareTo(
                                        new BigDecimal(temp_sortField.trim()));
                                    if (cmp != 0)
                                    {
                                        return cmp;
                                    }
                                }
                                catch (NumberFormatException nfe)
                                {
                                    int retval = sortField.compareTo(temp_sortField);
                                    if (retval != 0)
                                    {
                                        return retval;
                                    }
                                }
                            }
                        }
                    }
                }
                // A missing child or a non-Field first item skips that field. If every field ties,
                // the result is 0.
                return 0;
            }
        }

        return 0;
    }
    private static boolean sameName(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }
    public boolean matchesRow(Object o)
    {
        String temp_uniqueField = "";
        String uniqueField = "";
        if (o instanceof  OutputElement)
        {
            OutputElement tempEle =  (OutputElement) o;
            if (sameName(tempEle.getName(), this.getName()))
            {
              // Overwrites uniqueFieldNames, and the change persists after this call. aggregate
              // takes priority over attachSingleParent.
              if (aggregate)
              {
                uniqueFieldNames=aggregateFieldNames;
              }else
                if (attachSingleParent)
                {
                  uniqueFieldNames=allAttributeFieldNames;

                }
              if ((uniqueFieldNames == null || uniqueFieldNames.length == 0) &&
                  (aggregate || attachSingleParent))
              {
                // With aggregate or attach set and no field names, all same-named elements are
                // equal.
                return true;
              }
              if (uniqueFieldNames != null && uniqueFieldNames.length > 0)
              {
                for (int i = 0; i < uniqueFieldNames.length; i++)
                {
                  OutputElement temp_uniqueElement = null;
                  OutputElement uniqueElement = null;
                  temp_uniqueElement = (OutputElement) tempEle.getChild(
                      uniqueFieldNames[i]);
                  uniqueElement = (OutputElement) this.getChild(
                      uniqueFieldNames[i]);
                  if (uniqueElement != null && temp_uniqueElement != null)
                  {
                    List contents = uniqueElement.getMixedContent();
                    List temp_contents = temp_uniqueElement.getMixedContent();
                    if (contents.size() > 0 && temp_contents.size() > 0)
                    {
                      Object o1 = contents.get(0);
                      Object o2 = temp_contents.get(0);
                      if (o1 instanceof Field && o2 instanceof Field)
                      {
                        Field field = (Field) o1;
                        Field field1 = (Field) o2;
                        uniqueField = (field.getValue() == null) ? "" :
                            field.getValue();
                        temp_uniqueField = (field1.getValue() == null) ? "" :
                            field1.getValue();
                        try
                        {
                          // The comparison is numeric, so "1.0" equals "1". A field whose child or
                          // Field content is missing is treated as matching.
                          if (new BigDecimal(uniqueField.trim()).compareTo(
                              new BigDecimal(temp_uniqueField.trim())) != 0)
                          {
                            return false;
                          }
                        }
                        catch (NumberFormatException nfe)
                        {
                          if (!(uniqueField.equals(temp_uniqueField)))
                          {
                            return false;
                          }
                        }
                      }
                    }
                  }
                }
                return true;
              }
            }
        }


        // Reached for different names, or for the same name with no unique fields and neither flag
        // set.
        return super.equals(o);
    }


    public OutputElement addContent(Field field) {
        // The list is created lazily because release() nulls content.
        if (super.content == null) content = new LinkedList();
        content.add(field);
        return this;
    }

    public OutputElement addContent( List blockArray ) {
        if (super.content == null) content = new LinkedList();
        // The list is stored as a single content item, not as its elements.
        content.add(blockArray);
        return this;
    }
    public OutputElement addAttribute(Field attribute)
    {
        if (super.content == null) content = new LinkedList();
        content.add(attribute);
        return this;
    }

    public Object findContent(String contentName) {
        if (contentName == null || content == null) return null;
        Object nextContent;
        // Content items that are not Strings never match.
        for (Iterator i = content.iterator();i.hasNext();) {
            nextContent = i.next();
            if (contentName.equals(nextContent))
                return nextContent;
        }

        return null;
    }
    public Element setName( String name ) {
        super.name = name;
        return this;
    }
    public void setSortFields(String[] sortFields)
    {
       sortFieldNames =sortFields;
    }
    public void setUniqueFields(String[] uniqueFields)
    {
      uniqueFieldNames = uniqueFields;
    }
    public void setAttachSingleParent(boolean attach)
    {
        attachSingleParent=attach;
    }

    public void setAggregate(boolean aggregate)
    {
        this.aggregate=aggregate;
    }

    public void setAllAttibuteFields(String[] attributeFields)
    {
      allAttributeFieldNames=attributeFields;
    }

    public void setAggregateFields(String[] aggregateFields)
    {
      aggregateFieldNames=aggregateFields;
    }

    /**
     * Copies one level only: child names and their Field items. The Field objects are shared with
     * the source. Attributes, namespace and the sort and unique settings are not carried over.
     */
    public OutputElement copy()
    {
        OutputElement newElement = new OutputElement(this.getName());
        for (Iterator it = this.getChildren().iterator(); it.hasNext(); )
        {
            OutputElement tempElement = (OutputElement) it.next();
            OutputElement childElement = new OutputElement(tempElement.getName());
            for (Iterator ite = tempElement.getMixedContent().iterator(); ite.hasNext(); )
            {
                Object o = ite.next();
                if (o instanceof Field)
                {
                    childElement.addContent((Field) o);
                }
            }
            ((Element) newElement).addContent(childElement);
        }

        return newElement;
    }





}
