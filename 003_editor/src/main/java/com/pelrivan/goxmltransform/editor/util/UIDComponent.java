/*
 * Holds one UID read from a source-tree attribute, together with the target MapRule it came from,
 * and turns the registry's reply documents into property and code-list entries for it.
 * RegistryUtils creates one per UID and then calls getProperties and getCodeList with the DOMs
 * returned by the registry. Each call parses its document and appends to lists kept in this
 * object, which it returns directly.
 */
package com.pelrivan.goxmltransform.editor.util;

import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UIDComponent {

  private static final boolean DEBUG = false;
     
  public static final String EL_CODELISTS="codeLists";

  public static final String EL_CODELISTS_CODELIST="CodeList";

  public static final String EL_CODELISTS_CODELIST_ID="id"; 

  public static final String EL_CODELISTS_CODELIST_CODENAME="codeName"; 

  public static final String EL_CODELISTS_CODELIST_CODEVALUE="codeValue";

  public static final String EL_PROPERTIES="properties";
  private String id;
  
  private MapRule rule;
  
  /**
   * Accumulates UIDCodeList entries across getCodeList calls; it is set to null when a document
   * without a root element is parsed.
   */
  private List codeList;
  
  private UIDCodeList uidCodeList;
  
  private List properties;
  
  private void debug(String aValue)
  {
	if (DEBUG)
	{
	  System.out.println("DEBUG:"+aValue);  
	}  
  }  
  
  public UIDComponent(String aId, MapRule arule)
  {
    id = aId;
    rule = arule;
    codeList = new ArrayList();
    properties = new ArrayList();
  }

  public String getId()
  {
    return id;	  
  }
  
  public MapRule getRule()
  {
    return rule;	  
  }
  
  /**
   * Returns the list of UIDProperty entries after adding those parsed from aDom.
   */
  public List getProperties(Document aDom)
  {
	parseProperties(aDom.getDocumentElement());  
    return properties;	  
  }
  
  private void parseProperties(Element aElement)
  {	
	debug("properties:"+aElement);    
	if (aElement == null)
	{
	  properties = null;
	  return;
	}
    // Every "properties" element anywhere below the root is read, not only direct children of the
    // root.
    NodeList propNodes = aElement.getElementsByTagName(EL_PROPERTIES);
    for (int i=0;i<propNodes.getLength();i++)
    {
      NodeList pChildren = propNodes.item(i).getChildNodes();
      for (int p=0;p<pChildren.getLength();p++)
      {
        Node pChild = pChildren.item(p);
        // Each non-text child becomes a property named after its node, valued by its first child's
        // text, or "" when it has no children.
        if (pChild.getNodeType()!=Element.TEXT_NODE)
        {
          if (pChild.getFirstChild() != null)
            properties.add(new UIDProperty(pChild.getNodeName(), pChild.getFirstChild().getNodeValue()));
          else
          {
            properties.add(new UIDProperty(pChild.getNodeName(), ""));
          }
        }  
      }
    }	  
  }
  
  public class UIDProperty
  {
    private String name;
    private String value;
    UIDProperty(String name, String value)
    {
      this.name = name;
      this.value = value;  
    }  
    
    public String getName()
    {
      return name;	  
    }

    public String getValue()
    {
      return value;	  
    }
  }
  
  public List getCodeList(Document aDom)
  {	
	parseCodeList(aDom.getDocumentElement());  
    return codeList;	  
  }
  
  /**
   * Adds one UIDCodeList for each CodeList element, taking its id, codeName and codeValue
   * attributes.
   */
  private void parseCodeList(Element aElement)
  {  
	debug("codelist:"+aElement);  
	if (aElement == null)
	{
	  codeList = null;
	  return;
	}
    NodeList children = aElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
    {
      Node child = children.item(i);	
      if (child.getNodeName().equals(EL_CODELISTS_CODELIST))
      {
        uidCodeList = new UIDCodeList();
        String id = ((Element)child).getAttribute(EL_CODELISTS_CODELIST_ID);
        String codeName = ((Element)child).getAttribute(EL_CODELISTS_CODELIST_CODENAME);
        String codeValue = ((Element)child).getAttribute(EL_CODELISTS_CODELIST_CODEVALUE);
        uidCodeList.setUID(id);
        
        // Headers are stored in both orders, name then value and value then name, so each list
        // yields two selectable property names.
        List temp = new ArrayList();
        temp.add(codeName);
        temp.add(codeValue);
        
        uidCodeList.addHeaders(temp);
        
        List temp2 = new ArrayList();
        temp2.add(codeValue);
        temp2.add(codeName);
        
        uidCodeList.addHeaders(temp2);
        
        codeList.add(uidCodeList);
        
      }
      // Recursing into every element child, CodeList ones included, collects CodeList elements at
      // any depth in document order.
      if (child.getNodeType() == Node.ELEMENT_NODE)
        parseCodeList((Element)child);
    }
  }  
  
  public class UIDCodeList
  {
    private String uid;
    private List headers;
    
    public UIDCodeList()
    {
      headers = new ArrayList();
    }  
    
    private void setUID(String aUid)
    {
      uid = aUid;	  
    }
    
    public String getUID()
    {
      return uid;	  
    }
    
    public List getHeaders()
    {
      return headers;	  
    }
    
    public void addHeaders(List aList)
    {
      headers.add(aList);	  
    }
    
  }   
}
