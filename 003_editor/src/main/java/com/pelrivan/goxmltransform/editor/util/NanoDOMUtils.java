package com.pelrivan.goxmltransform.editor.util;

import com.pelrivan.goxmltransform.editor.gui.mapping.Data;
import com.pelrivan.goxmltransform.editor.gui.mapping.Input;
import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceData;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTreeModel;
import com.pelrivan.goxmltransform.engine.EngineException;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.util.InputUtils;
import com.pelrivan.util.XMLElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Utility Class for building the source and target trees from EDI dictionary and IDoc structure files.
 * The files are parsed into nano XML elements which are then used to build the trees.
 * 
 */
public class NanoDOMUtils {

	// turns debug statements on or off
	private final static boolean DEBUG = false;	
	
	public final static String ID_ATTRIBUTE = "ID";
	
	public final static String NAME_ATTRIBUTE = "name";
	
	public final static String ENGINE_EDI_X12 = "EDIX12";

	public final static String ENGINE_EDI_HIPAA = "EDIHIPAA";

	
	/**
	 * Marks the start of the name part in a leaf node label.
	 */
	public final static String NAME_START_FLAG = "[";

	/**
	 * Marks the end of the name part in a leaf node label.
	 */
	public final static String NAME_END_FLAG = "]";
	
	private String ediFileName;
	
	private String dicFileName; 
	
	private String idocStructure;
	
	/**
	 * In source mode updateTree repoints this to the node it adds. Top-level nodes from
	 * loopChildren then land under it, and a later call nests under the node from the previous
	 * call.
	 */
	private DefaultMutableTreeNode root;
	
	/**
	 * Holds only the node built in the current loop pass. The recursive call overwrites it, so it
	 * is reassigned before every use.
	 */
	private DefaultMutableTreeNode parent;
	
	DefaultTreeModel sourceModel;
	TargetTreeModel targetModel;
	
	boolean updateSourceTree;
	
	private void debug(String aValue) {
		
		if (DEBUG) {
			
			System.out.println("NanoDOMUtils-debug: " + aValue);	
		}
	}
	
	/**
	 * 
	 * @param aModel Target tree model or source tree model to be updated.
	 */
	public NanoDOMUtils(Object aModel) {
		
		// TargetTreeModel is tested first, so it takes the target path even if it is also a
		// DefaultTreeModel. Any other object leaves both models and root null.
		if (aModel instanceof TargetTreeModel) {
			
			updateSourceTree = false;
			
			targetModel = (TargetTreeModel)aModel;
			root = (DefaultMutableTreeNode)targetModel.getRoot();
		
		} else if (aModel instanceof DefaultTreeModel) {
		
			updateSourceTree = true;
			
			sourceModel = (DefaultTreeModel) aModel;
			root = (DefaultMutableTreeNode)sourceModel.getRoot();	
		
		} else {
			
			debug("Invalid Tree Model");
		}
	}
	
	/**
	 * Builds tree from a given IDoc structure file.
	 * 
	 * @param aStructure Full path to the structure file.
	 * @throws EditorException
	 */
	public void updateTreeFromIdoc(String aStructure) throws EditorException {
		
		try {
			
			// Type 8 selects IDoc parsing, which takes no EDI input file.
			XMLElement domTree = getXMLElement(8, null, aStructure);
			
			if (domTree == null) {
				
				throw new EditorException(EditorException.INVALID_IDOC_STRUCTURE_FILE_A, aStructure);
			}
			
			// Generate and update tree.
			updateTree(domTree);
			
		} catch (TransformException e) {
			
			// The cast requires the caught TransformException to be an EngineException.
			throw new EditorException(((EngineException)e).getErrorMessage());
			
		} catch (FileNotFoundException e) {
			
			throw new EditorException(e.getMessage());
		}
	}
	
	/**
	 * Builds tree from given EDI Dictionary file with a given edi input.
	 * 
	 * @param aEdiType
	 * @param aEdiFileName Full path to the EDI file.
	 * @param aEdiDictionary Full path to the Dictionary file.
	 * @throws EditorException
	 */
	public void updateTreeFromEdi(String aEdiType, String aEdiFileName, String aEdiDictionary) throws EditorException {
			
		int type;
		
		// Check which type of EDI.
		if (aEdiType.equals("EDIFACT")) {
			
			// Codes follow getXMLElement's type list. An unrecognised name falls back to X12 (0).
			type = 1;
		
		} else if (aEdiType.equals("EDI X12")) {
			
			type = 0;
			
		} else if (aEdiType.equals("EDI HIPAA")) {
			
			type = 2;
			
		// this should not happen
		} else {
			
			type = 0;
		}
		
		try {
			
			XMLElement domTree = getXMLElement(type, aEdiFileName, aEdiDictionary);
			
			if (domTree == null) {
				
				throw new EditorException(EditorException.INVALID_EDI_DICTIONARY_FILE_A, aEdiDictionary);
			}
			
			updateTree(domTree);
			
		} catch (TransformException e) {
			
			throw new EditorException(((EngineException)e).getErrorMessage());
			
		} catch (FileNotFoundException e) {
			
			throw new EditorException(e.getMessage());
		}
	}
	
	/**
	 * Generate XMLElement with a given structure file.
	 *  
	 * @param type 0 - EDI-X12, 1 - EDIFACT, 2 - EDI-HIPAA, 8 - IDoc.
	 * @param aFile Input EDI file. Only used for EDI types.
	 * @param aFileStructure Full path to the structure/dictionary file.
	 * @throws TransformException
	 * @throws FileNotFoundException
	 */
	private XMLElement getXMLElement(int type, String aFile, String aFileStructure) throws TransformException, FileNotFoundException {
		
		BufferedReader br = null;
		
		// A null or missing EDI file gives a null reader. The structure file must exist, or
		// FileReader throws FileNotFoundException.
		if (aFile != null) {
			
			if (new File(aFile).exists()) {
			
				br = new BufferedReader(new FileReader(aFile));
			}
		}
		
		return InputUtils.getNanoDOMTree(type, br, new BufferedReader(new FileReader(aFileStructure)));
	}
	
	
	private void updateTree(XMLElement domTree) {
		
		if (updateSourceTree) {
			
			// Source mode adds a new level-1 node under the current root, labelled with the
			// document ID.
			DefaultMutableTreeNode rootFlag =
				new DefaultMutableTreeNode(new SourceData(domTree.getProperty(ID_ATTRIBUTE), 1));
			
			sourceModel.insertNodeInto(rootFlag, root, root.getChildCount());
			
			root = rootFlag;
			
		} else {
			
			// Target mode adds no node. It relabels the existing root with the document ID, so the
			// target tree shows one structure at a time.
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) targetModel.getRoot();
			
			root.setUserObject(new MapRule(domTree.getProperty(ID_ATTRIBUTE),
					new Input(),
									Data.PARENT));
		}
		

		
		loopChildren(domTree, null);
	}
	
	
	 
	private DefaultMutableTreeNode getTreeRoot(String aValue) {
		
		// for source tree
		if (updateSourceTree) {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)sourceModel.getRoot();
			
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(new SourceData(aValue, 1));
			sourceModel.insertNodeInto(child, root, root.getChildCount());
			return child;
			
		// for target tree	
		} else {
			debug("target tree root:" + aValue);
			
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)targetModel.getRoot();
			root.setUserObject(new MapRule(aValue, new Input(), Data.PARENT));
			return root;
		}
	}
	
	/**
	 * Used to iterate through XML Element
	 * @param el
	 * @param node
	 */
	@SuppressWarnings("unchecked")
	private void loopChildren(XMLElement el, DefaultMutableTreeNode node) {
		
		
		if (el != null) {
			
			Vector children = el.getChildren();
			int size = children.size();
			
			for (int i = 0; i < size; i++) {
				
				XMLElement ell = (XMLElement)children.get(i);
				String id = ell.getProperty(ID_ATTRIBUTE);
				
				if (updateSourceTree) {
				
					parent = new DefaultMutableTreeNode(new SourceData(id, 1));
					
				} else {
					
					parent = new DefaultMutableTreeNode(new MapRule(id, new Input(), Data.PARENT));
				}
				
				debug(ell.getTagName() + ",id:" + id);
								
				// Elements with children become branch nodes. Leaves get the label id[name], for
				// example "BEG01" and "Purpose" give "BEG01[Purpose]". A missing name gives
				// "id[null]".
				if (ell.countChildren() > 0) {
					
					// The branch is inserted before recursing, so its children attach to a node
					// already in the model.
					insertNodeIntoModel(parent, node);
					// recursive call
					loopChildren(ell, parent);
				// node is a leaf	
				} else {
					
					String name = ell.getProperty(NAME_ATTRIBUTE);
					DefaultMutableTreeNode child = null;
					
					if (updateSourceTree) {
						
						child = new DefaultMutableTreeNode(new SourceData(id + NAME_START_FLAG + name + NAME_END_FLAG, 1));
						
					} else {
						
						// Leaves become elements, branches parents.
						child = new DefaultMutableTreeNode(new MapRule(id + NAME_START_FLAG + name + NAME_END_FLAG,
								new Input(),
								Data.ELEMENT));
					}
					
					insertNodeIntoModel(child, node);
				}	
			}
		}
	}
	
	private void insertNodeIntoModel(DefaultMutableTreeNode aChild, DefaultMutableTreeNode aParent) {
		
		if (updateSourceTree) {
			
			// A null parent means a top-level element, which goes under the current root.
			if (aParent == null) {
				
				sourceModel.insertNodeInto(aChild, root, root.getChildCount());
				
			} else {
				
				sourceModel.insertNodeInto(aChild, aParent, aParent.getChildCount());
			}
			
		} else {
			
			if (aParent == null) {
				
				targetModel.insertNodeInto(aChild, root, root.getChildCount());
				
			} else {
				
				targetModel.insertNodeInto(aChild, aParent, aParent.getChildCount());
			}
			
		}
	}
}
