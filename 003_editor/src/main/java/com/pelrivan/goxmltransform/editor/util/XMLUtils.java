package com.pelrivan.goxmltransform.editor.util;

import com.wutka.dtd.DTDException;
import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.DatabaseInfo;
import com.pelrivan.goxmldb.DatabaseMgr;
import com.pelrivan.goxmldb.RootInfo;
import com.pelrivan.goxmldb.SchemaInfo;
import com.pelrivan.goxmldb.SchemaMgr;
import com.pelrivan.goxmldb.Server;
import com.pelrivan.goxmldb.ServerConfigMgr;
import com.pelrivan.goxmldb.SystemManager;
import com.pelrivan.goxmldb.XConnection;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XResultSet;
import com.pelrivan.goxmldb.XStatement;
import com.pelrivan.goxmltransform.editor.Editor;
import com.pelrivan.goxmltransform.editor.gui.mapping.Data;
import com.pelrivan.goxmltransform.editor.gui.mapping.Input;
import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;
import com.pelrivan.goxmltransform.editor.gui.mapping.RootsDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceData;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceFileLoadDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTreeModel;
import com.pelrivan.goxmltransform.engine.EngineException;
import com.pelrivan.goxmltransform.engine.input.CDFInput;
import com.pelrivan.goxmltransform.engine.input.CDFStructureParserSAX;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.util.DTDUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLUtils
{

  private final static boolean DEBUG = false;

  public static final String DEFAULT_CDF_TYPE_PARENT = "";
  public static final String UID_ATTRIBUTE_NAME = "UID";

  public static final String ATTRIBUTE_MARK = "@";

  private final static String DEFAULT_SAX_DRIVER_CLASS = "org.apache.xerces.parsers.SAXParser";

  private final static String saxDriverClass = DEFAULT_SAX_DRIVER_CLASS;

  /** Print a debug message to standard out (the console). */
  private void debug(String aValue)
  {
    if (DEBUG)
    {
      System.out.println(aValue);
    }
  }

  /**
   * The XML Builder
   */
  private final static SAXBuilder builder = new SAXBuilder(saxDriverClass, false);

  /**
   * Set once on the shared static builder, so every build in this class uses this resolver. That
   * covers both file loads and the wrapped GoXMLDB content.
   */
  static
  {
    // external entities and external DTD subsets are read as empty content
    builder.setEntityResolver(new EntityResolver()
    {
      public InputSource resolveEntity(String publicId, String systemId)
      {
        return new InputSource(new StringReader(""));
      }
    });
  }

  /**
   * The root with which every path should start
   */
  private static final String C_XPATH_ROOT_START = "";

  /**
   * The list of paths from XML Document (corresponds to the node names)
   */
  private List xPathList;
  /**
   * Map of loaded element nodes (by path, corresponds to the node name)
   */
  private Map xPathMap;

  /**
   * The root path
   */
  private String xPathRoot;

  /**
   * The Element child node which is used during the parsing
   */
  private DefaultMutableTreeNode child;

  /**
   * Type DefaultTreeModel reffers the Source Tree model
   */
  private DefaultTreeModel sourceModel;
  /**
   * Type TargetTreeModel reffers the Target Tree model
   */
  private TargetTreeModel targetModel;
  /**
   * True if Source Tree should be updated
   */
  private boolean updateSourceTree;
  /**
   * True if it is a root node
   */
  private boolean isTreeRoot;

  private Map elemHash = null;
  private Stack context = new Stack();
  private Map elemInfoHash = new HashMap();

  /** GoXMLDB DB name */
  private String goXmlDbName;
  /** GoXMLDB root name */
  private static final String goXmlDbRootName = "DUMMY_ROOT";
  /** GoXMLDB DB connection */
  private XConnection goXmlDbConnection;
  /** GoXMLDB statement */
  private XStatement statement;
  /** GoXMLDB result Set */
  private XResultSet goXmlDbResultSet;
  /** GoXMLDB server */
  private Server goXmlDbServer = null;
  /**
   * Changes getTreeRoot for source loads. Set by the XML branch of updateTreeFromGoXMLDB.
   */
  private boolean loadFromGOXMLDB = false;

  /**
   * Public constructor. The TreeModel is meant to be either a DefaultTreeModel
   * or a TargetTreeModel, it is checked by the 'instanceof' operator.
   *
   * @param aModel The TreeModel
   */
  public XMLUtils(Object aModel)
  {
    // Any other object leaves both models null and updateSourceTree false. Later tree calls then
    // take the target-model branch.
    if (aModel instanceof DefaultTreeModel && !(aModel instanceof TargetTreeModel))
    {
      updateSourceTree = true;
      sourceModel = (DefaultTreeModel) aModel;
    }
    else if (aModel instanceof TargetTreeModel)
    {
      updateSourceTree = false;
      targetModel = (TargetTreeModel) aModel;
    }
    else
    {
      debug("Invalid Tree Model");
    }
  }

  /**
   * Given the XML File witll return the  JDOM Root
   *
   * @param aFile XML File
   * @return The JDOM Root Element
   * @see org.jdom.Element
   * @see java.io.File
   */
  public static Element getJDOMRootElement(File aFile) throws EditorException
  {
    try
    {
      // check before passing to the strict "ERROR" model of JDOM.
      if (!aFile.exists())
      {
        throw
            new EditorException(
            "File {0} is either invalid or does not exist. See help for more details.",
            aFile.toString());
      }

      Document doc = builder.build(aFile);
      return doc.getRootElement();
    }
    catch (JDOMException e)
    {
      throw new EditorException(e.getMessage());
    }
  }

  /**
   * Given a XML File name, will append the Tree Model with the relevent nodes
   *
   * @param aXmlFile The XML file name
   */
  public void updateTreeFromXML(String aXmlFile) throws EditorException
  {
    Element root = getJDOMRootElement(new File(aXmlFile));
    updateTreeFromJDOMRoot(root);
  }

  /**
   * Given the JDOM root will append the Tree Model with the relevent nodes
   *
   * @param aRoot JDOM root Element
   */
  private void updateTreeFromJDOMRoot(Element aRoot) throws EditorException
  {
    // The path map is rebuilt for every load, so merging only happens within one document. Nodes
    // from earlier loads stay in the tree model.
    xPathMap = new HashMap();
    DefaultMutableTreeNode treeRoot = getTreeRoot(aRoot.getName());
    TreeElem rte = new TreeElem();
    rte.setTreeNode(treeRoot);
    // Map keys are this root path, followed by "/"-separated element names for descendants.
    // Attributes are not keys. They are tracked by name in the owning TreeElem.
    xPathRoot = C_XPATH_ROOT_START + aRoot.getName();
    xPathMap.put(xPathRoot, rte);
    appendTreeAttributes(aRoot, xPathRoot);
    appendTreeElements(treeRoot, aRoot, xPathRoot);
  }

  /**
   * Returns the Tree Root Node, inserting a new root node named after
   * aValue where needed.
   *
   * @param aValue The root name, or null
   * @return DefaultMutableTreeNode The root node
   */
  private DefaultMutableTreeNode getTreeRoot(String aValue)
  {
    if (updateSourceTree) //updating the Source Tree
    {
      DefaultMutableTreeNode dummyRoot = (DefaultMutableTreeNode) sourceModel.getRoot();
      DefaultMutableTreeNode sourceRoot = new DefaultMutableTreeNode(
          new SourceData(aValue, 1));
      // Every call inserts a new multiRoot under the dummy root, labelled with the count of
      // selected files. With 3 selected files the label is "3".
      if (Editor.multiInput) // processing multiple input files
      {
        //main root for selected sources will be the total number of selected sources
        String multiRootName = "" + (SourceFileLoadDialog.getListFileNames().size() + "");
        DefaultMutableTreeNode multiRoot = new DefaultMutableTreeNode(
            new SourceData(multiRootName, 1));
        //insert a new multiroot general root in the dummy root
        sourceModel.insertNodeInto(multiRoot, dummyRoot, dummyRoot.getChildCount());
        //insert a new source root for each source root
        sourceModel.insertNodeInto(sourceRoot, multiRoot, multiRoot.getChildCount());
      }
      else if (loadFromGOXMLDB)
      {
        // do nothing
        return dummyRoot;
      }
      else if (aValue != null) // Single mode
      {
        sourceModel.insertNodeInto(sourceRoot, dummyRoot, dummyRoot.getChildCount());
      }
      else // Single mode without root ???
      {
        return dummyRoot;
      }
      return sourceRoot;
    }
    else //updating the Target Tree
    {
      DefaultMutableTreeNode treeRoot = (DefaultMutableTreeNode) targetModel.getRoot();
      // The target root node is reused, never replaced. Only its user object changes, and a null
      // name leaves it as it is.
      if (aValue != null) //target root replaced by given object
      {
        treeRoot.setUserObject(new MapRule(aValue, new Input(), Data.PARENT));
      }
      return treeRoot;
    }
  }

  /**
   * Insert the given child node in the specified parent node in
   * the Tree Model, if they aren't null.
   *
   * @param aChild The child node
   * @param aParent The parent node
   * @see javax.swing.tree.DefaultTreeModel#insertNodeInto(javax.swing.tree.MutableTreeNode,
   * javax.swing.tree.MutableTreeNode, int)
   */

  private void insertNodeIntoModel(DefaultMutableTreeNode aChild, DefaultMutableTreeNode aParent)
  {
    // A null child or parent is skipped silently. Otherwise the child is appended after the
    // parent's existing children.
    if (aChild != null && aParent != null)
    {
      if (updateSourceTree)
      {
        sourceModel.insertNodeInto(aChild, aParent, aParent.getChildCount());
      }
      else
      {
        targetModel.insertNodeInto(aChild, aParent, aParent.getChildCount());
      }
    }
  }

  /**
   * Recursively appends the tree elements after the given JDOM Element
   *
   * @param treeNode The model JTree node
   * @param node  JDOM Element which children are to be appended
   * @param path The parent path
   */
  private void appendTreeElements(DefaultMutableTreeNode treeNode, Element node, String path)
  {
    List list = node.getChildren();
    for (int i = 0; i < list.size(); i++)
    {
      Element listChild = (Element) list.get(i);
      String parentPath = null;
      // A null path means "start at the document root". The GoXMLDB load calls this with null, and
      // the path becomes xPathRoot.
      if (path == null)
      {
        path = xPathRoot;
      }
      parentPath = path;
      // The path is extended for this child and restored to parentPath at the end of the
      // iteration. Without the restore, each sibling's path would be appended onto the previous
      // sibling's path.
      path += "/" + listChild.getName();
      // Elements are merged by path. Repeated siblings with the same name make one tree node, and
      // later occurrences only add attribute names not yet seen. For example, <a><b x="1"/><b
      // y="2"/></a> gives a single b node carrying both x and y.
      if (!xPathMap.containsKey(path))
      {
        TreeElem te = (TreeElem) xPathMap.get(parentPath);
        DefaultMutableTreeNode pn = te.getTreeNode();
        String childName = listChild.getName();
        if (!te.getChildrenNames().contains(childName))
        {
          if (updateSourceTree)
          {
            child = new DefaultMutableTreeNode(new SourceData(childName, 1, listChild.getText()));
          }
          else
          {
            // Target element types are 0 for a node with child elements and 1 for a leaf.
            // Attributes use 2. Source nodes use 1 for elements and 2 for attributes, and also
            // carry the text or value.
            if (listChild.getChildren().size() > 0)
            {
              child = new DefaultMutableTreeNode(new MapRule(childName, new Input(), Data.PARENT));
            }
            else
            {
              child = new DefaultMutableTreeNode(new MapRule(childName, new Input(), Data.ELEMENT));
            }
          }
          insertNodeIntoModel(child, pn);
          te.addChildName(childName);
          TreeElem teNext = new TreeElem();
          teNext.setTreeNode(child);
          xPathMap.put(path, teNext);
          appendTreeAttributes(listChild, path);
        }
      }
      else
      {
        appendTreeAttributes(listChild, path);
      }
      appendTreeElements(child, listChild, path);
      path = parentPath;
    }
  }

  /**
   * A container class for a Elements Tree node
   */

  private class TreeElem
  {

    private DefaultMutableTreeNode treeNode;
    private List childrenNames = new ArrayList();
    private List attributesNames = new ArrayList();

    public TreeElem()
    {

    }

    public DefaultMutableTreeNode getTreeNode()
    {
      return treeNode;
    }

    public void setTreeNode(DefaultMutableTreeNode aNode)
    {
      treeNode = aNode;
    }

    public List getChildrenNames()
    {
      return childrenNames;
    }

    public List getAttributesNames()
    {
      return attributesNames;
    }

    public void addChildName(String aName)
    {
      childrenNames.add(aName);
    }

    public void addAttributeName(String aName)
    {
      attributesNames.add(aName);
    }

  }

  /**
   * Creates tree atributtes of the given node
   *
   * @param node  JDOM Element which attributes are to be appended
   * @param path The parent path
   */
  private void appendTreeAttributes(Element node, String path)
  {
    List atts = node.getAttributes();
    for (int i = 0; i < atts.size(); i++)
    {
      Attribute att = (Attribute) atts.get(i);
      String attName = att.getName();
      String attPath = path + C_XPATH_ROOT_START + ATTRIBUTE_MARK + att.getName();
      // Attributes are only added for paths already in the map. Names are deduplicated per element
      // path.
      if (xPathMap.containsKey(path))
      {
        TreeElem te = (TreeElem) xPathMap.get(path);
        DefaultMutableTreeNode parent = te.getTreeNode();
        List atNames = te.getAttributesNames();
        if (!te.getAttributesNames().contains(attName))
        {
          te.addAttributeName(attName);
          DefaultMutableTreeNode attr = null;
          if (updateSourceTree)
          {
            attr = new DefaultMutableTreeNode(new SourceData(attName, 2, att.getValue()));
          }
          else
          {
            attr = new DefaultMutableTreeNode(new MapRule(attName, new Input(), Data.ATTRIBUTE));
          }
          insertNodeIntoModel(attr, parent);
        }
      }
    }
  }

  /**
   * Given the DTD file name, will append the Tree Model with the relevent nodes.
   * The DTD is parsed by DTDUtil; when the root cannot be determined, the user
   * is asked to choose one in a RootsDialog.
   *
   * @param aDtdFile The DTD file name
   */
  public void updateTreeFromDTD(String aDtdFile) throws EditorException
  {
    Element dtdDocElement = null;
    DTDUtil dtdUtil = new DTDUtil();
    try
    {
      File dtdFile = new File(aDtdFile);
      if (!dtdFile.exists())
      {
        throw
            new EditorException(
            "File {0} is either invalid or does not exist. See help for more details.",
            aDtdFile);
      }
      dtdDocElement = dtdUtil.parse(aDtdFile);
    }
    catch (DTDException e)
    {
      // Root candidates are read from the same DTDUtil whose parse just failed. A fresh instance
      // would not hold them.
      List list = dtdUtil.getRootCandidates();
      RootsDialog rd = null;
      // These are identity comparisons against shared DTDException instances. Any other
      // DTDException is rethrown at the next check as an EditorException.
      if (e == DTDException.MANY_ROOTS)
      {
        debug("MANY list:" + list);
        rd = new RootsDialog((ArrayList) list, aDtdFile, RootsDialog.MANY_ROOT_LABEL);
      }
      else if (e == DTDException.NO_ROOT)
      {
        debug("NO list:" + list);
        rd = new RootsDialog((ArrayList) list, aDtdFile, RootsDialog.NO_ROOT_LABEL);
      }

      if (rd == null)
      {
        throw new EditorException((e).getMessage());
      }
      else
      {
        rd.show();
        if (rd.ok())
        {
          String root = RootsDialog.getRoot();
          debug("root:" + root);
          try
          {
            // The second parse uses the root the user chose in the dialog.
            dtdDocElement = dtdUtil.parse(aDtdFile, root);
          }
          catch (DTDException exc)
          {
            throw new EditorException((exc).getMessage());
          }
        }
        else
        {
          throw new EditorException((e).getMessage());
        }
      }
    }
    updateTreeFromJDOMRoot(dtdDocElement);

  }

  /**
   * Parses DTD text held in memory. Unlike the file variant, a root problem is not offered to the
   * user. Every DTDException becomes an EditorException.
   */
  public void updateTreeFromDTD(java.io.StringReader aDtdContent) throws EditorException
  {
    try
    {
      DTDUtil dtdUtil = new DTDUtil();
      updateTreeFromJDOMRoot(dtdUtil.parse(aDtdContent));
    }
    catch (DTDException e)
    {
      throw new EditorException((e).getMessage());
    }

  }

  /**
   * Updates the Source Tree from a CDF structure file
   *
   * @param aCdfStructure .cdf file
   */
  public void updateSourceTreeFromCDF(String aCdfStructure) throws EditorException
  {
    try
    {
      // Column names become flat type-1 nodes, in the order of the column list.
      DefaultMutableTreeNode root = getTreeRoot(null);
      CDFInput input = new CDFInput(aCdfStructure);
      input.parseStructure(new CDFStructureParserSAX(new FileReader(aCdfStructure)));
      List colNames = input.getColumnNameList();
      for (int i = 0; i < colNames.size(); i++)
      {
        sourceModel.insertNodeInto(
            new DefaultMutableTreeNode(new SourceData(colNames.get(i).toString(), 1)),
            root,
            root.getChildCount()
            );
      }

    }
    catch (EngineException e)
    {
      // Engine errors use their own error message. Any other exception is wrapped using
      // getMessage().
      throw new EditorException(e.getErrorMessage());
    }
    catch (Exception e)
    {
      throw new EditorException((e).getMessage());
    }
  }

  /**
   * Updates the Target Tree from CDF
   * @param aCdfStructure .cdf file
   */
  public void updateTargetTreeFromCDF(String aCdfStructure) throws EditorException
  {
    try
    {
      // Each record type becomes a type-0 node with its record type set, and its columns become
      // type-1 leaves. Types appear in the map's key iteration order.
      DefaultMutableTreeNode root = getTreeRoot(null);
      CDFInput input = new CDFInput();
      Map structure = input.getCDFStructureMap(aCdfStructure);
      Iterator key = structure.keySet().iterator();
      while (key.hasNext())
      {
        String keyName = (String) key.next();
        debug("Type: " + keyName);
        MapRule mapRule = new MapRule(DEFAULT_CDF_TYPE_PARENT + keyName, new Input(), Data.PARENT);
        mapRule.getAtParent().setRecordType(keyName);
        DefaultMutableTreeNode type = new DefaultMutableTreeNode(mapRule);
        targetModel.insertNodeInto(type, root, root.getChildCount());
        List nameList = (List) structure.get(keyName);
        Iterator it = nameList.iterator();
        while (it.hasNext())
        {
          String columnName = (String) it.next();
          debug("    Column: " + columnName);
          targetModel.insertNodeInto(new DefaultMutableTreeNode(new MapRule(columnName, new Input(), Data.ELEMENT)), type, type.getChildCount());
        }
        debug("\n");
      }
    }
    catch (EngineException e)
    {
      throw new EditorException(e.getErrorMessage());
    }
    catch (Exception e)
    {
      throw new EditorException((e).getMessage());
    }
  }

  /**
   * Load XML document from GoXML DB
   * @param aUrl The SERVER URL TO BE ENTERED BY User
   * @param aDbName The Database Name to be entered by User
   * @param aRoot The root name in the database
   * @param aUserName The USER Name to be entered by User
   * @param aPassword The PASSWORD to be entered by User
   * @param aXquery The XQUERY to be entered by User
   * @param loadDTD true means load DTD, false means load XML
   */
  public void updateTreeFromGoXMLDB(String aUrl,
                                    String aDbName,
                                    String aRoot,
                                    String aUserName,
                                    String aPassword,
                                    String aXquery,
                                    boolean loadDTD) throws EditorException
  {
    String xmlContent = "";
    try
    {
      if (loadDTD)
      {
        debug("Server URL: " + aUrl);
        SystemManager.init();
        goXmlDbServer = SystemManager.getServerDirect(aUrl);
        if (goXmlDbServer == null)
        {
          throw
              new EditorException(
              "Can not connect to GoXML DB server at " + aUrl + " .");
        }
        AuthenticationInfo authInfo = new AuthenticationInfo(aUserName,
            aPassword);

        if (aUrl != null && aUrl.trim().length() != 0)
        {

          ServerConfigMgr scm = null;
          try
          {
            scm = goXmlDbServer.getServerConfigMgr(authInfo);
          }
          catch (IOException e)
          {
            throw
                new EditorException(
                "Cannot connect to GoXML DB: " +
                e.getMessage());
          }
          DatabaseMgr dbm = scm.getDatabaseMgr();
          DatabaseInfo dbi = dbm.getDatabaseInfo(aDbName);
          Enumeration eroots = dbi.getRootInfoEnum();
          String dtdName = null;
          while (eroots.hasMoreElements())
          {
            // The loop does not stop at the first match. If several roots share aRoot's name, the
            // last one's schema is used.
            RootInfo rootInfo = (RootInfo) eroots.nextElement();
            if (rootInfo.getName().equals(aRoot))
            {
              dtdName = rootInfo.getSchemaName();
            }
          }
          debug("dtdname:" + dtdName);
          if (dtdName != null && dtdName.trim().length() != 0)
          {
            SchemaMgr sm = scm.getSchemaMgr();
            SchemaInfo si = sm.getSchemaInfo(dtdName);
            String dtdContent = si.getSchemaText();
            debug("dtdContent:" + dtdContent);
            updateTreeFromDTD(new StringReader(dtdContent));

          }
          else
          {
            throw
                new EditorException(
                "There is no DTD associated with a root: " + aRoot + ".");
          }
        }
        else
        {
          throw new EditorException("Not provide goxml database url.");
        }
      }
      else
      {
        loadFromGOXMLDB = true;
        debug("root:" + aRoot + ",url:" + aUrl + ",aUserName:" + aUserName + ",aPassword:****");
        connectToGoXMLDB(aUrl, aUserName, aPassword);
        if (aXquery == null || aXquery.trim().length() == 0)
        {
          aXquery = "ROOT('" + aDbName + ":" + aRoot + "')/*";
        }
        FlexStringBuffer sb = new FlexStringBuffer();
        statement = goXmlDbConnection.createStatement();
        debug("Create statement: " + statement);
        // A transaction is opened only if none is active. The matching commit below is guarded the
        // same way.
        if (!goXmlDbConnection.isTransactionActive())
        {
          goXmlDbConnection.beginTransaction();
          debug("Open transaction: " + goXmlDbConnection);
        }
        debug("Execute XQuery: " + aXquery);
        goXmlDbResultSet = statement.execute(aXquery, (short) 0);
        goXmlDbResultSet.beforeFirst();
        // Every result value is appended to one buffer, so several top-level results come out
        // concatenated.
        while (goXmlDbResultSet.nextValue()) {
          goXmlDbResultSet.fsbGet(sb, true);
        }
        if (goXmlDbConnection.isTransactionActive()) {
          goXmlDbConnection.commitTransaction();
          debug("Close transaction: " + goXmlDbConnection);
        }
        debug("Close statement: " + statement);
        // The concatenated results are wrapped in a single DUMMY_ROOT element, so they parse as
        // one document with one root.
        xmlContent = getGeneratedXML(sb);
        debug("xmlContent:" + xmlContent);
        xPathList = new ArrayList();
        xPathMap = new HashMap();
        Document doc = builder.build(new StringReader(xmlContent));
        debug("doc:" + doc);
        Element root = doc.getRootElement();
        int rootSize = root.getChildren().size();
        debug("goxml root:" + root);
        debug("goxml root size:" + rootSize);
        DefaultMutableTreeNode treeRoot = null;
        // Because loadFromGOXMLDB is already true, a non-multi-input source load gets the dummy
        // root. The target tree is labelled with aRoot rather than the wrapper name.
        if (updateSourceTree) {

          treeRoot = getTreeRoot(root.getName());
        }
        else {

          treeRoot = getTreeRoot(aRoot);
        }
        TreeElem rte = new TreeElem();
        rte.setTreeNode(treeRoot);
        xPathRoot = C_XPATH_ROOT_START + root.getName();
        xPathMap.put(xPathRoot, rte);
        // Attributes of the wrapper root are not appended, since the generated wrapper has none.
        appendTreeElements(treeRoot, root, null);

      }
    }
    catch (XDBException e) {
      throw
          new EditorException(
          "Cannot connect to GoXML DB: " +
          e.getMessage());
    }
    catch (JDOMException e) {
      throw
          new EditorException(
          "Cannot connect to GoXML DB: " +
          e.getMessage());
    }
    finally {
      // This finally block always runs, after both branches and after failures too. If close()
      // throws, its EditorException replaces whatever exception was already propagating, so the
      // original cause is lost.
      try {
        close();
      }
      catch (Exception e) {
        throw
            new EditorException(
            "Cannot connect to GoXML DB: " +
            e.getMessage());
      }
    }
  }

  /**
   * Close GoXML data base resource
   *
   * @throws Exception
   */
  public void close() throws Exception
  {
    // The statement is closed, any open transaction is committed, and the connection is closed.
    // SystemManager is shut down unconditionally, even when no connection was made.
    if (statement != null)
    {
      statement.close();
    }
    if (goXmlDbConnection != null)
    {
      if (goXmlDbConnection.isTransactionActive())
      {
        goXmlDbConnection.commitTransaction();
      }
      goXmlDbConnection.close();
      debug("Close database connection.");
    }
    SystemManager.shutdown();
    debug("Shutdown database.");
  }

  /**
   * Connect GoXML data base via server URL
   *
   * @param aUrl The SERVER URL TO BE ENTERED BY User
   * @param aUserName The USER Name to be entered by User
   * @param aPassword The PASSWORD to be entered by User
   */
  private void connectToGoXMLDB(String aUrl,
                                String aUserName,
                                String aPassword) throws EditorException
  {
    // The URL is checked before any server call. A null or blank URL fails without touching
    // SystemManager.
    AuthenticationInfo authInfo = new AuthenticationInfo(aUserName, aPassword);
    if (aUrl != null && aUrl.trim().length() != 0)
    {
      try
      {
        debug("Server URL: " + aUrl);
        SystemManager.init();
        goXmlDbServer = SystemManager.getServerDirect(aUrl);
        if (goXmlDbServer == null)
        {
          throw
              new EditorException(
              "Can not connect to GoXML DB server at " + aUrl + " .");
        }
        debug("get GoXML DB Server: " + goXmlDbServer);
        goXmlDbConnection = goXmlDbServer.getConnection(authInfo);
        if (goXmlDbConnection != null)
        {
          debug("get GoXML DB Connection: " + goXmlDbConnection);
        }
        else
        {
          throw
              new EditorException(
              "Can not get connection at " + aUrl + " .");
        }

      }
      catch (XDBException e) {
        try {
          close();
        }
        catch (Exception e2) {
          throw
              new EditorException(
              "Cannot close to GoXML DB: " +
              e2.getMessage());
        }
        throw
            new EditorException(
            "Cannot connect to GoXML DB: " +
            (e).getMessage());
      }
    }
    else
    {
      throw new EditorException("Not provide goxml database url.");
    }
  }

  /**
   * Wrap GoXML DB result set and dummy root elementt
   * @param rs The collected result set content
   * @return The XML document text
   */
  private String getGeneratedXML(FlexStringBuffer rs) {
    FlexStringBuffer fsb = new FlexStringBuffer();
    // Result for buffer content "<a/><b/>": the XML declaration, then a newline and <DUMMY_ROOT>,
    // a newline, <a/><b/>, a newline and </DUMMY_ROOT>. The text is parsed from a StringReader, so
    // the declared encoding does not drive decoding.
    fsb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    fsb.append("\n<");
    fsb.append(goXmlDbRootName);
    fsb.append(">\n");
    fsb.append(rs.toString());
    fsb.append("\n</");
    fsb.append(goXmlDbRootName);
    fsb.append(">");
    return fsb.toString();
  }

}
