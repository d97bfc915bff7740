/*
 * Collects the registry UIDs behind the selected target-tree node, asks the registry server for
 * their code lists and properties, and fills a RegistryDialog with one RegistryData row per UID in
 * the reply. It also writes the rows the user chose back into the mapping rules.
 * loadRegistryDialogData must run first: it stores the tree and fills uidList by walking from the
 * selected node, and from its subtree when loadFromSubtree is set. updateTargetPane then relies on
 * that same tree and list. List order is the shared contract, because registry results and dialog
 * rows are paired with uidList entries by position.
 */
package com.pelrivan.goxmltransform.editor.util;

import com.pelrivan.goxmltransform.editor.gui.mapping.Data;
import com.pelrivan.goxmltransform.editor.gui.mapping.Function;
import com.pelrivan.goxmltransform.editor.gui.mapping.Input;
import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;
import com.pelrivan.goxmltransform.editor.gui.mapping.Parameter;
import com.pelrivan.goxmltransform.editor.gui.mapping.ProjectPropertiesDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.RegistryData;
import com.pelrivan.goxmltransform.editor.gui.mapping.RegistryDialog;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceData;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTree;
import com.pelrivan.goxmltransform.integration.client.TransformRegistryClient;
import com.pelrivan.goxmltransform.integration.common.ITransformGUIClient;
import com.pelrivan.goxmltransform.integration.common.TransformRegistryException;
import com.pelrivan.goxmltransform.integration.common.UIDRequestWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;

/**
 * RegistryUtils to support Registry processing.
 * 
 */
public class RegistryUtils {

  private static final boolean DEBUG = false;
   
  /**
   * Code-list rows get property names built from this prefix plus the header parts joined with
   * dots, for example "List.Country.ISO".
   */
  private static final String CODE_LIST_PREFIX = "List";
  
  /**
   * Serves both as the source attribute name that marks a UID and as the prefix of registry
   * property names, giving names such as "UID.name".
   */
  private static final String PROPERTY_PREFIX = "UID";

  public static final String UID_ATTRIBUTE_NAME=PROPERTY_PREFIX;
    
  /**
   * Placeholder value shown for code-list rows, since such a row stands for a whole list rather
   * than a single value.
   */
  private static final String CODE_LIST_VALUE = "N/A";
    
  /**
   * UIDComponent entries in tree-walk order; this order fixes the order of the ids sent to the
   * registry and the index each reply or dialog row is matched against.
   */
  private List uidList = new ArrayList();
  
  private RegistryDialog dialog;
  
  private TargetTree tree;
  
  /**
   * When true, the walk also descends into every child of the selected target node, not just that
   * node.
   */
  private boolean loadFromSubtree;
  
  private void debug(String aValue)
  {
	if (DEBUG)
	{
	  System.out.println("DEBUG:"+aValue);  
	}  
  }
  
  public RegistryUtils(RegistryDialog aDialog, boolean aLoadFromSubtree)
  {
    dialog = aDialog;
    loadFromSubtree = aLoadFromSubtree;
  }
  
  /**
   * Validates the registry URL, gathers UIDs from the selected target node, and sends their ids in
   * one request. For each returned UID it then builds a RegistryData row with the UID, the rule's
   * input text and output tag, plus its code-list and property entries. A node must be selected in
   * aTree. If TransformRegistryClient.init returns false, the method returns without adding any
   * rows and without an error.
   */
  public void loadRegistryDialogData(TargetTree aTree) throws EditorException
  {
	  try
	  {
        //Check if regServer property is available to make a connection to the server.
        String regServer = ProjectPropertiesDialog.getUrl();
	    debug("regServer:"+regServer);	  
        // A blank or missing URL stops the method before any tree walk or connection is attempted.
        if (regServer == null || regServer.trim().length() == 0)
        {
          throw new EditorException("Registry Url property is not specified. " +
                            "You can set Url property under Menu Project > Properties > Registry.");    	
        }	
        
        tree = aTree;
        
        //Load uids from target tree
        loadTargetNodeUIDs(aTree.getSelectionPath().getLastPathComponent());
        
        // Checking before connecting avoids a registry round trip when no source attribute named
        // UID was found.
        if (uidList.size() == 0)
        {   
    	    throw new EditorException("There are no matching UIDs in the Registry.");
        }
        
        //Connect to registry 
	    boolean regConnection = TransformRegistryClient.init(regServer);
	    debug("regConnection:"+regConnection);	  
	    
        if (regConnection)
	    {
          ITransformGUIClient aITransformGUIClient = (ITransformGUIClient)TransformRegistryClient.createNewRegistryInterface(TransformRegistryClient.TRANSFORM_GUI_INTERFACE);
          // Ids go in uidList order; the GUI component id fills both id slots of the request.
          UIDRequestWrapper regWrapper = 
            new UIDRequestWrapper(getUids(),
                                  ITransformGUIClient.GUI_COMPONENT_ID, 
                                  ITransformGUIClient.GUI_COMPONENT_ID, 
                                  regServer);
  	      // The wrapper reports setup problems through hasError rather than by throwing, so it is
  	      // checked here before the call.
  	      if(regWrapper.hasError)
  	      {
  	        throw new EditorException(regWrapper.getRegistryError());
  	      }
  	      
          regWrapper = aITransformGUIClient.getUIDs(regWrapper);
          List regUIDs = regWrapper.getUIDs();
                                                                                                                 
          if ((regUIDs == null) || (regUIDs.size() == 0))
          {
      	    throw new EditorException("There are no matching UIDs in the Registry.");
          }
          else
          {
        	  //TODO: Figure out how to match requested uids with results in a better way
            debug("regUIDs:"+regUIDs.size()+",uidList:"+uidList.size());
            // Reply entry i is paired with uidList entry i, so the registry must answer in request
            // order and with no more entries than were requested.
            for (int i=0;i<regUIDs.size();i++)
            {
              UIDRequestWrapper.UIDProperties regUID = (UIDRequestWrapper.UIDProperties)regUIDs.get(i);
              debug("regUID:"+regUID);
              debug("regUID.uid:"+regUID.uid);
              debug("regUID.codeLists:"+regUID.codeLists);
              debug("regUID.propertyList:"+regUID.propertyList);
              
              UIDComponent uidComponent = (UIDComponent)uidList.get(i);
              String uidValue = regUID.uid;
              String outputValue = uidComponent.getRule().getInput().toString();
              String outputTag = uidComponent.getRule().getOutput();
              Document regCodeList;
              Document regPropList;
              RegistryData regData = new RegistryData(uidValue, outputValue, outputTag);
              // Starts each row with an empty property list so only the entries added below
              // appear.
              regData.getCompProperties().clear();
                      
              // Only located UIDs carry code-list and property documents; any other UID gets a
              // single ERROR row.
              if (regUID.getLocated())
              {
                regCodeList = regUID.getCodeLists();
                regPropList = regUID.getPropertyList(); 
                debug("regCodeList:"+regCodeList+"");
                debug("regPropList:"+regPropList+"");

                List compPropertyList = uidComponent.getProperties(regPropList);
                List compCodeList = uidComponent.getCodeList(regCodeList);

                //Pass the false value for new row as default.   
                regData.setUpdate(false);
                
                debug("compPropertyList:"+compPropertyList.size());
                debug("compCodeList:"+compCodeList.size());
                // Each code list has two headers, [codeName, codeValue] and [codeValue, codeName].
                // With codeName "Country" and codeValue "ISO" this adds "List.Country.ISO" and
                // "List.ISO.Country", each with value "N/A" and the list's id.
                for (int f=0;f<compCodeList.size();f++)
                {
                  UIDComponent.UIDCodeList ucl = (UIDComponent.UIDCodeList)compCodeList.get(f);
                  debug("codeListid:"+ucl.getUID());
                  List uclHeaders = ucl.getHeaders();
                  String temp = "";
                  for (int uclCnt=0;uclCnt<uclHeaders.size();uclCnt++)
                  {
                    List header = (List)uclHeaders.get(uclCnt);
                    StringBuffer sb = new StringBuffer();
                    sb.append(CODE_LIST_PREFIX);
                    for (int uclHCnt=0;uclHCnt<header.size();uclHCnt++)
                    {  
                      sb.append(".").append(header.get(uclHCnt));
                    }
                    debug("uclHeaders:"+sb.toString());
                    regData.addComponentProperty(sb.toString(), CODE_LIST_VALUE, ucl.getUID());
                  }
              
                }
                
                // Registry properties are added after the code lists and keep the order of the
                // registry document.
                for (int j=0;j<compPropertyList.size();j++)
                {
                  UIDComponent.UIDProperty up = (UIDComponent.UIDProperty)compPropertyList.get(j);
                  String name = PROPERTY_PREFIX+"."+up.getName();
                  String value = up.getValue();
                  // A property whose value is the text "UID not found" is relabelled ERROR so it
                  // reads as a failure rather than a property.
                  if (value.equals("UID not found"))
                    name = "ERROR";
                  debug("componentProperties name:"+name);
    	          debug("componentProperties name:"+value); 
                  regData.addComponentProperty(name, value);
                }
              } 
              else
              {
            	regData.addComponentProperty("ERROR", "UID not found");  
              }
              
              //Add record to dialog
              dialog.addData(regData);
 
            }
          }            	  
        } 
	  }
	  catch (TransformRegistryException e)
	  {
        throw new EditorException(e.getMessage());  
	  }
  }
  
  /**
   * Returns the UID strings in uidList order, the order the reply is later matched against.
   */
  private ArrayList getUids()
  {
    ArrayList list = new ArrayList();
    for (int i=0;i<uidList.size();i++)
    {
      UIDComponent uidComp = (UIDComponent)uidList.get(i);
      list.add(uidComp.getId());
    }  
    return list;
  }
  
  private void loadTargetNodeUIDs(Object aNode)
  {	
	DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) aNode;
	MapRule targetNodeRule = (MapRule)targetNode.getUserObject();
	  
	Input treeNodeInput = ((MapRule)targetNode.getUserObject()).getInput();
	debug("treeNodeInput:"+treeNodeInput);
	TreePath inputPath = null;
	int inputSourceType = treeNodeInput.getSourceType();
	//1: input taken from the source tree
	if (inputSourceType == Input.FROM_INPUT)
	{
      inputPath = treeNodeInput.getSourceTreePath();  
	}
	debug("from source,inputPath:"+inputPath);
	//2: input is a function
	if (inputSourceType == Input.FROM_FUNCTION)
	{
	  Function function = treeNodeInput.getFunction();
	  // The comparison uses the upper-cased name "@REGISTRYREPLACE", the same name
	  // updateTargetPane gives the functions it builds.
	  if (function.getName().equals("@RegistryReplace".toUpperCase()))
	  {
		//Use first parameter  
		Parameter param = function.getParameter(0);
		Input paramInput = param.getValue();
		if (paramInput.getSourceType() == Input.FROM_INPUT)
		{
          inputPath = paramInput.getSourceTreePath();  
		} 
	  }
	}
	
	//If the input path is from target pane, then find its input path root from source pane
    inputPath = tree.getPane().getMappingPane().getSourcePane().getTree().getIdenticalTreePath(inputPath);
    
    // A rule with a constant input or some other function has no source node to inspect and adds
    // nothing.
    if (inputPath != null)
    {
      DefaultMutableTreeNode inputNode = (DefaultMutableTreeNode)inputPath.getLastPathComponent();
      debug("inputNode:"+inputNode);
      int inputNodeChildCnt = inputNode.getChildCount();
      debug("inputNodeChildCnt:"+inputNodeChildCnt);
      
      List UIDList = new ArrayList();
      
      for (int i=0;i<inputNodeChildCnt;i++)
      {
        DefaultMutableTreeNode inputNodeChild = (DefaultMutableTreeNode)inputNode.getChildAt(i);
        debug("inputNodeChild:"+inputNodeChild);
        SourceData inputSourceData = (SourceData)inputNodeChild.getUserObject();
        debug("inputSourceData:"+inputSourceData);
        // Element children and other node types are skipped; only attributes can carry a UID.
        if (inputSourceData.getType() == Data.ATTRIBUTE)
        {
          if (inputSourceData.getData().equalsIgnoreCase(UID_ATTRIBUTE_NAME))
          {
        	uidList.add(new UIDComponent(inputSourceData.getValue(), targetNodeRule));
          }
        }	
      }
    }
    
    // Recursion is depth-first, so a parent's UIDs come before those of its children in uidList.
    if (loadFromSubtree)
    {
      for (int tnCnt=0;tnCnt<targetNode.getChildCount();tnCnt++)
      {
        loadTargetNodeUIDs(targetNode.getChildAt(tnCnt));
      }
    }  
  }
  
  public void updateTargetPane()
  {
    List selRows = dialog.getTableData();
    for (int i=0;i<selRows.size();i++)
    {
      RegistryData rd = (RegistryData)selRows.get(i);
      UIDComponent uidComp = null;
      if (rd.getUpdate())
      {
        String rdUID = rd.get(0);	
        RegistryData.CompProperty cp = rd.getCompProperty();
        String listId = cp.getListId();
        String propName = cp.getName();
        String propValue = cp.getValue();
        
        // ERROR rows created for unlocated UIDs carry this value and are left unapplied.
        if (propValue.equalsIgnoreCase("UID not found"))
          continue;
        
        debug("rdUID:"+rdUID+",listId:"+listId+",propName:"+propName+",propValue:"+propValue);
        uidComp = (UIDComponent)uidList.get(i);
        if (uidComp != null)
        {
          MapRule rule = uidComp.getRule();
          // Only code-list rows carry a list id; property rows leave it null.
          if (listId != null)
          {
            String inputValue = rule.getInput().toString();
          
            //Need to keep the first param's original value for later use
            Parameter inputPath = new Parameter("Param1");
            // Unwraps an existing @REGISTRYREPLACE so a second application keeps the original
            // source path as Param1 instead of nesting functions.
            inputPath.setValue(getFirstFunctionParamValue(rule.getInput()));
            
            //4: string input
            Parameter uidValue = new Parameter("Param2");
            uidValue.setValue(new Input(rdUID,Input.FROM_CONSTANT));
          
            Parameter property = new Parameter("Param3");
            property.setValue(new Input(propName,Input.FROM_CONSTANT));
          
            Parameter propertyId = new Parameter("Param4");
            propertyId.setValue(new Input(listId,Input.FROM_CONSTANT));
          
            debug("inputValue:"+inputValue+",inputPath:"+inputPath+",uidValue:"+uidValue+",property:"+property);
          
            // The four parameters are, in order, the source path, the UID, the code-list header
            // name and the list id.
            Input newInput = new Input(
                    new Function("@RegistryReplace".toUpperCase(), 
                      new Parameter[]{inputPath,uidValue,property,propertyId}));
            rule.setInput(newInput);
            tree.getPane().getTable().repaint();
          }  
          else
          {
            // For property rows the value shown in the dialog becomes the new output tag, so only
            // the tree needs repainting.
            rule.setOutput(propValue);
            tree.repaint();
          }
        }
      }
    }
  }
  
  private Input getFirstFunctionParamValue(Input aInput)
  {	
	Function function = aInput.getFunction();
	if (function != null)
	{
	  if (function.getName().equals("@RegistryReplace".toUpperCase()))
	  {
	    //Use first parameter  
	    Parameter param = function.getParameter(0);
	    Input paramInput = param.getValue();
	    if (paramInput.getSourceType() == Input.FROM_INPUT)
	    {
	      return paramInput;  
	    } 
	  }
	}
	
	return aInput;  
  }
}
