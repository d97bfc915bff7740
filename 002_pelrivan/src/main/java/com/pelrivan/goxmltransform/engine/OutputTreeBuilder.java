/*
 * Builds the output XML tree from blocks of OutputElement rows that arrive during a transform, and
 * keys each block to its BlockInfo entry in blockInfos. addBlock either files a block in its
 * BlockInfo's block array, with child block arrays attached as nested ArrayList content, or, in
 * pipeline mode, processes the block and writes it straight away through the active mapping's
 * formatter and writer. Without pipeline, process() takes the first stored table block and expands
 * it recursively: it turns placeholder field children into text, attributes or comments, and it
 * sorts, de-duplicates, filters and aggregates nested row lists. filterContext then strips path
 * prefixes and leftover list holders, and getBuildedTree returns the result only if it has
 * content.
 */
package com.pelrivan.goxmltransform.engine;

import com.pelrivan.goxmltransform.engine.output.OutputFormatter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Element;

/**
 * This class handles the tasks of building the output XML tree.
 * You add the blocks as you receive them and then process them when the 
 * source data is no longer available. In pipeline mode completed blocks
 * are written out through the active mapping's formatter.
 */
public class OutputTreeBuilder {	
	/**
	 * BlockInfo entries of the target mapping. getBlockInfo searches them by name and
	 * getTableBlock searches them for the table flag, in list order.
	 */
	List blockInfos;
	
	/**
	 * Compile-time switch for both debug overloads; while it is false nothing is printed.
	 */
	final static boolean DEBUG = false;
	/**
	 * Fetched from the table engine's active mapping on the first pipeline block and reused for
	 * every later pipeline write.
	 */
	private OutputFormatter formatter = null;
	/**
	 * Fetched lazily in the same way as formatter, from the active mapping's output. All pipeline
	 * writes of this builder go to it.
	 */
	private BufferedWriter writer = null;
	/**
	 * True writes blocks out as they complete in addBlock; false keeps every block until process()
	 * builds the whole tree.
	 */
	private boolean doPipeline = false;
	/**
	 * Source of the engine, which gives the output format and the active mapping; it is also
	 * passed to every formatter write.
	 */
	private Table table = null;
	/**
	 * Nothing in this class assigns it, so search always takes its linear-scan branch.
	 */
	private static boolean JDK118=true;
	// A temporary attribute to be used to determine how many elements have been processed for an 
	// output element that has a "AVERAGE" function operating on it.
	private final static String AVERAGE_ATTR="TEMP_AVERAGE_ATTR";

	/*
	 * Stores the BlockInfo objects of the target mapping.
	 */
	public OutputTreeBuilder(List blockInfoArray, Table table, boolean doPipeline) {
		// The list is held by reference, so BlockInfo state changed through this builder is the
		// same state any other holder of the list sees.
		blockInfos = blockInfoArray;
		this.table = table;
		this.doPipeline = doPipeline;
	}
	
	/**
	 * Routes a finished block by mode and level. In pipeline mode a level-1 block is first filed
	 * in its BlockInfo and then written, and its BlockInfo is reset afterwards. A table block is
	 * only written and reset, and deeper blocks are filed so that their parent can pick up their
	 * rows. Without pipeline every block is filed. A name with no BlockInfo gives null here, so
	 * the pipeline branch fails with NullPointerException; only addRegularBlock reports that case
	 * as a TransformException.
	 */
	public void addBlock(OutputElement block) throws TransformException
	{
		BlockInfo blockInfo = getBlockInfo(block.getName());
		if (doPipeline) {
			if (blockInfo.getBlockLevel() == 1) {
				addRegularBlock(block);
				// The filed element and the written one are the same object, and addPipeLineBlock
				// processes it in place. reset is called only after both calls have used the
				// block.
				addPipeLineBlock(block);
				blockInfo.reset();
			} else if (blockInfo.isTableBlock) {
				addPipeLineBlock(block);
				blockInfo.reset();
			} else {
				addRegularBlock(block);
			}
		} else {
			addRegularBlock(block);
		}		
	}
	
    /**
     * Stores a block in its BlockInfo's block array, after giving each child-block placeholder
     * element the rows collected for that child. attachSingleChild non-table blocks with children
     * are expanded into one copy per child row index. All other blocks get each child's whole
     * array attached once, and the child BlockInfo is then reset. Sort and unique field lists from
     * the BlockInfo are set on each stored element for process to use later.
     */
    private void addRegularBlock(OutputElement block) 
                        throws TransformException {
                        
                        BlockInfo blockInfo = getBlockInfo(block.getName());
						debug("Do regular output");
                        if (blockInfo == null) {
                        	debug("!!!!!!!!!!Not find block ["+block.getName()+"]!!!!!!!");
                            // Error code 3 and the message key are shared by every failure of tree
                            // building in this class.
                            throw new TransformException(3,
                                "transform.msg.OutputTreeProcessError", 
                                "Not find block -- \"" 
                                + block.getName()
                                + "\" in BlockInfo array.");
                        }
                        
						debug("Adding block ["+blockInfo.blockName+"]");  
						/****************
						 * detect child blocks based on output block info,
						 * then attach them to those elements which are block elements.
						 ****************/
						 String[] children_blocks = blockInfo.getChildrenBlocks();
						 // Row-per-child mode: the parent is duplicated instead of nesting all
						 // child rows under one parent, so each copy carries at most one row from
						 // each multi-row child block.
						 if(blockInfo.attachSingleChild && !blockInfo.isTableBlock){
						 	// Then attach the children to parent, and store the parent, 
						 	// we need to store the parents of all children
						 	if(children_blocks != null && children_blocks.length > 0){
								OutputElement fieldElement;
								BlockInfo innerBlockInfo;							 								  
						        boolean finished = false;
								boolean single_loop_block = false;
								int count = 0;
								// Each pass copies the block and attaches the count-th row of
								// every multi-row child to the copy. Example: one child with 3
								// rows gives passes 0, 1 and 2, which attach rows 0, 1 and 2 and
								// store three copies. Pass 3 gives that child an empty list and
								// resets it, leaves finished true and stores nothing.
								while(!finished){
									debug("block ["+blockInfo.blockName+"] has child blocks");
									// A fresh copy per pass means that child rows are added to
									// that copy's children. The incoming block is never stored on
									// this path.
									OutputElement newBlock = block.copy();
									List elements = newBlock.getChildren();
									finished = true;
							 		for(Iterator i = elements.iterator(); i.hasNext();){
								 		fieldElement = (OutputElement)i.next();
								 		if(search(children_blocks,fieldElement.getName())){
								 			debug("found inner block["+fieldElement.getName()+"]");
								 			innerBlockInfo = getBlockInfo(fieldElement.getName());
								 			List childBlockArray = innerBlockInfo.getBlockArray();
								 			debug("array size="+childBlockArray.size());
								 			// A single-row child is attached to every copy without
								 			// ending the loop. single_loop_block lets the first
								 			// copy be stored even when no multi-row child keeps
								 			// the loop running.
								 			if(childBlockArray.size() == 1){
								 				debug("inner block element mixed content size="+fieldElement.getMixedContent().size());
									 			List subBlockArray = new ArrayList();
									 			subBlockArray.add((OutputElement)childBlockArray.get(0));
									 			fieldElement.addContent(subBlockArray);
									 			single_loop_block = true;
								 			} else if(childBlockArray.size() > count){
								 				debug("inner block element mixed content size="+fieldElement.getMixedContent().size());
									 			List subBlockArray = new ArrayList();
									 			subBlockArray.add((OutputElement)childBlockArray.get(count));
									 			fieldElement.addContent(subBlockArray);
								 				finished = false;
								 			} else {
									 			// Past the end of this child's rows the placeholder
									 			// still gets an (empty) list, so process later finds
									 			// list content there and does not throw.
									 			fieldElement.addContent(new ArrayList());
												innerBlockInfo.reset();
								 			}	
								 			debug("Adding child block ["
								 					+innerBlockInfo.blockName
													+"] elements array");
								 		}
									}
									count++;
									if (blockInfo.needSort){
		        						newBlock.setSortFields(blockInfo.getSortFields());                                
						            }
		        						if (blockInfo.needUnique){                                  
		        						newBlock.setUniqueFields(blockInfo.getUniqueFields());
					    	        }
					    	        //
					    	        // add a block while there are still child rows left, or once
					    	        // if a child block holds only a single row
					    	        //
									if (!finished || (single_loop_block && count==1)) {
						            	blockInfo.addBlock(newBlock);
						            	debug("add block["+newBlock.getName()+"]");
									}
							 }
							 //
							 // Reset all inner loop-block info.
							 //
							 resetConsBlock(block);
							 // resetConsBlock resets the children that held exactly one row, which
							 // the loop above never resets. The return skips the plain store
							 // below.
							 return;
						}
						// ONLY non-loop and childless block will run here
							if (blockInfo.needSort){
							    block.setSortFields(blockInfo.getSortFields());                                
							}
					            if (blockInfo.needUnique){                                  
							    block.setUniqueFields(blockInfo.getUniqueFields());
							}
							blockInfo.addBlock(block); 
			    		// don't reset this kind of block,
			    		// because this block needs carrying parent element to its children
			    			
                        }else{
                         	// Normal mode: each child placeholder receives the child's whole block
                         	// array as one ArrayList item of its content. The child BlockInfo is
                         	// reset only after the array has been attached.
                         	if(children_blocks != null && children_blocks.length > 0){
                         	debug("block ["+blockInfo.blockName+"] has child blocks");
                         	OutputElement fieldElement;
							BlockInfo innerBlockInfo;					 								  
					 		List elements = block.getChildren();
					 		for(Iterator i = elements.iterator(); i.hasNext();){
						 		fieldElement = (OutputElement)i.next();
						 		if(search(children_blocks,fieldElement.getName())){
						 			innerBlockInfo = getBlockInfo(fieldElement.getName());
						 			fieldElement.addContent(innerBlockInfo.getBlockArray());
						 			debug("Adding child block ["
						 					+innerBlockInfo.blockName
											+"] elements array[size="
											+innerBlockInfo.getBlockArray().size()
											+"]");
						 			innerBlockInfo.reset();
						                   		
						 		}
							}
                         	}
				    		if (blockInfo.needSort){
				    	        block.setSortFields(blockInfo.getSortFields());
				                                
				            }
				            if (blockInfo.needUnique){                                  
				    	        block.setUniqueFields(blockInfo.getUniqueFields());
				            }
				            // determines what fields will come out of parent. 
				            // All the parent fields get send as attributes to this child.
				            if(checkLoopFalse(blockInfo) || blockInfo.getAggregate()){
				    			block.setAggregateFields(getAggregateFields(blockInfo));
				    		}else{
				            	if (blockInfo.attachSingleParent) {
                         			block.setAllAttibuteFields(getAttributeFields(block.getName(), 
                         				blockInfo.getAllFields()));
                         		}
				            }	
                        	blockInfo.addBlock(block);
                         
                    }
	}
	
	/**
	 * Writes one block at once through the formatter. A non-table block is processed and filtered
	 * by processPipelineBlock and, if it is not empty, written unless its ##block_if## child says
	 * FALSE. With isNone and XML output only its children are written. A table block drops its
	 * child-block placeholders and writes its processed children, and it always ends with a write
	 * of null.
	 */
	private void addPipeLineBlock(OutputElement block) 
                        throws TransformException{
                        
        BlockInfo blockInfo = getBlockInfo(block.getName());  
        // formatter and writer are fetched only once, so every later pipeline block goes to the
        // same active mapping's output.
        if (formatter == null) {
        	formatter = table.getEngine().getActiveMapping().getFormatter();
        }
        if (writer == null) {
        	writer = table.getEngine().getActiveMapping().getOutput().getWriter();
        }
        try{
        	if(!blockInfo.isTableBlock){
        		debug("Pipeline non-table block["+block.getName()+"]");                    		
                if(processPipelineBlock(block)){
                	// For a block with block IF, the marker child has to be present here. Text
                	// equal to FALSE in any letter case suppresses the block; any other text keeps
                	// it, and the marker is removed so that it is not written.
                	if (blockInfo.getBlockIf()) {
						OutputElement fieldElement = 
							(OutputElement) block.getChild("##block_if##");
						if (fieldElement.getText().toUpperCase().equals("FALSE")) {
							return;
						} else {
							block.removeChild("##block_if##");		
						}
					}
                	// An isNone block has no tag of its own in XML output, so each child element
                	// is written on its own instead of the block.
                	if (blockInfo.isNone
                		&& table.getEngine().getOutputFormat().equals("XML")) {
                		Iterator it = block.getChildren().iterator();
						while(it.hasNext()){
							OutputElement fieldElement = (OutputElement)it.next();
                			formatter.writePipeLineBlock(table, fieldElement, writer);
                		}
                		return;
                	}
					formatter.writePipeLineBlock(table, block, writer);
				}
			}else{
				debug("do PipeLine table block["+block.getName()+"]");
				// Only a table block with at least one field is processed and written; the null
				// write below happens either way.
				String[] allFields = blockInfo.getAllFields();
				String[] blockFields = blockInfo.getChildrenBlocks();    
				if(allFields != null && allFields.length > 0){
					debug("Table block["+block.getName()+"] has "+allFields.length+" fields.");
					
					// remove children table blocks
					if(blockFields != null && blockFields.length > 0){
						for(int i = 0; i < blockFields.length; i++){
							// Child-block placeholders are removed before processing, so process
							// converts only the table block's own field children and meets no row
							// lists here.
							block.removeChild(blockFields[i]);
						}					
					}
					 if(processPipelineBlock(block)){
						Iterator it = block.getChildren().iterator();
						while(it.hasNext()){
							OutputElement outElement = (OutputElement)it.next();
							debug("output outside element::"+outElement);
							formatter.writePipeLineBlock(table, outElement, writer);
						}
					}
				}
				// Written after any children, even when the table block had no fields or ended up
				// empty.
				formatter.writePipeLineBlock(table, null, writer);				 		
				 		
			}
        } catch (IOException ex) {
        	// I/O failures of the formatter are rethrown as a TransformException with code 3 and
        	// the exception's message.
        	throw new TransformException(3,
                                			"transform.msg.OutputTreeProcessError",
                                                              ex.getMessage());
        }
	}
	
	/**
	 * Builds the whole tree only when pipeline mode is off; in pipeline mode the blocks were
	 * already written by addBlock, and nothing happens here. It throws when no BlockInfo is
	 * flagged as table or when the table BlockInfo holds no block, and otherwise expands the first
	 * stored table block in place.
	 */
	public void process() throws TransformException
	{
		 if (!doPipeline) {
            BlockInfo tableBlockInfo = getTableBlock();
            if (tableBlockInfo == null) {
                throw new TransformException(3,
                                             "transform.msg.OutputTreeProcessError",
                                             "Not find table block.");
            } else if (tableBlockInfo.getBlockArray().size() == 0) {
             throw new TransformException(3,
                                           "transform.msg.OutputTreeProcessError",
                                           "No block to process.");
            }
            OutputElement tableBlock = 
            				(OutputElement)tableBlockInfo.getBlockArray().get(0);
            process(tableBlock);
            // filterContext must follow process: process leaves the row-list placeholders in place
            // and inserts the expanded rows in front of them.
            filterContext(tableBlock);
        }
	}
        
    /**
     * Expands one block element in place, in two passes over its content. The first pass turns
     * each non-block child, whose first content item is a Field or a String, into its final form.
     * The second pass replaces each child-block placeholder holding an ArrayList of rows by those
     * rows, after sorting, de-duplication, block-IF filtering and either plain expansion or
     * aggregation. It recurses into every inserted row.
     */
    private void process(OutputElement element) throws TransformException
    {                            
        BlockInfo blockInfo = getBlockInfo(element.getName());  
        String outputFormat = table.getEngine().getOutputFormat();    
        debug("begining to process Element ["+element.getName()+"]");
        if (blockInfo == null) {
            debug("!!!!!!!!!!Not find block ["+element.getName()+"]!!!!!!!");
            throw new TransformException(3,
                                         "transform.msg.OutputTreeProcessError",
                                         "Not find block --\"" 
                                         + element.getName()
                                         + "\" in blockInfo array.");
        }                       

        // Do the ordinary elements first. This allows us to 
        // set attributes of the block element before its
        // child blocks are processed.
              
        String[] children_blocks = blockInfo.getChildrenBlocks();
        // Edits to this list through set and remove are how the first pass changes the element's
        // content.
        List elements = element.getMixedContent();
		// The last element given text or an attribute. A following field 'a@x' whose element name
		// equals its name adds attribute x to it instead of creating a new element.
		OutputElement currentElement = null;
		
        debug("Starting process all ordinary elements");
		for (int i = 0; i < elements.size(); i++) {  
			if ((elements.get(i) instanceof OutputElement)) {
				OutputElement fieldElement = (OutputElement)elements.get(i);
				String ele_name;
                if(!search(children_blocks,fieldElement.getName())){
					ele_name = fieldElement.getName();
							
					// #COMMENT and #CONTENT are matched anywhere in the name and in any letter
					// case, and they are checked before '@'.
					int attr_loc = ele_name.indexOf("@");
					int comment_loc = ele_name.toUpperCase().indexOf("#COMMENT");
					int content_loc = ele_name.toUpperCase().indexOf("#CONTENT");
					// Every ordinary field child must carry a value item; one with empty content
					// aborts the whole build.
					if (fieldElement.getMixedContent().size() == 0) {
						throw new TransformException(3,
						"transform.msg.OutputTreeProcessError",
						"No field found in Element --\"" 
						+ fieldElement.getName()
						+ "\".");
					}
					
					String value;
					// A Field with a null value becomes the empty string; any other first item is
					// cast to String.
					if (fieldElement.getMixedContent().get(0) instanceof Field) {
						Field field = (Field)fieldElement.getMixedContent().get(0);
						value = (field.getValue() == null) ? "" : field.getValue();	
                    } else {
						value = (String)fieldElement.getMixedContent().get(0);
					}
					
					// the temporary AVERAGE counter is no longer needed once the value is final
					if (checkRules(blockInfo.getZRules(), ele_name) == 0) {
						fieldElement.removeAttribute(AVERAGE_ATTR);
					}
					
					// indexOf means that any output format name containing XML takes the comment,
					// content and attribute handling.
					if (outputFormat.indexOf("XML") != -1) {
						debug("starting process ordinary Element["+fieldElement.getName()+"]"+" Value["+value+"]");                     				
						if (comment_loc != -1) {
							// The field element is replaced by a Comment node holding the value.
							elements.set(i, new Comment(value));
						} else {
							if (content_loc != -1) {
								// The field element is replaced by its bare value as text content
								// of the block.
								elements.set(i, value);
							} else {
								if (attr_loc != -1) {
									// For 'item@id' the element name is 'item' and the attribute
									// name is 'id'.
									ele_name = fieldElement.getName().substring(0, attr_loc);
									String attr_name = fieldElement.getName().substring(attr_loc+1);
									// The block name is compared without its path, so field
									// 'order@id' inside block 'root/order' becomes attribute id on
									// the block itself.
									String blockName = getNoContextElementName(element.getName());
									if (currentElement == null){
										if (ele_name.equals(blockName)) {
											element.addAttribute(attr_name, value);
											// The field is dropped once its value moves to the
											// block, and i-- makes the loop look at the item that
											// shifted into slot i.
											elements.remove(i--);
										} else {
											// Otherwise the field element itself is renamed to the
											// bare element name, loses its value item and carries
											// the attribute. It becomes currentElement for later
											// attributes of the same element.
											fieldElement.setName(ele_name);
											fieldElement.getMixedContent().remove(0);
											fieldElement.addAttribute(attr_name, value);
											elements.set(i, fieldElement);
											currentElement = fieldElement;
										}
									} else {
										// Consecutive attribute fields of the same element
										// collapse onto one element; a different element name
										// starts a new one.
										if (ele_name.equals(currentElement.getName())) {
											currentElement.addAttribute(attr_name, value);
											elements.remove(i--);
										} else {

											fieldElement.setName(ele_name);
											fieldElement.getMixedContent().remove(0);
											fieldElement.addAttribute(attr_name, value);
											elements.set(i, fieldElement);
											currentElement = fieldElement;
										}
									}
								} else {		 
									// Plain field: the value item is removed and the value becomes
									// the element's text.
									fieldElement.getMixedContent().remove(0);
									fieldElement.setText(value);
									currentElement = fieldElement;
								}
							}
						}									    	
					} else { 
						// Non-XML formats skip comment, content and attribute handling, so every
						// field becomes an element with text.
						fieldElement.getMixedContent().remove(0);
						fieldElement.setText(value);
						currentElement = fieldElement;
					}	
                    // setText() replaces the mixed content list of the element,
                    // so fetch the list again.
                    elements = element.getMixedContent();
					debug("Ending process ordinary Element["+fieldElement.getName()+"]");                     					    
				}
			}                                                                     	
        }
        
        debug("Ending to process all ordinary elements");
        debug("Starting process all block elements");
 
        // getChildren is fetched again because the first pass replaced items. Expanded rows are
        // inserted with add(i++, …) before their placeholder, and i moves past them, so the
        // placeholder stays in the list for filterContext to remove.
        elements = element.getChildren();
        for (int i = 0; i < elements.size(); i++) {  
								                       	
        	if((elements.get(i) instanceof OutputElement)) {
				OutputElement fieldElement = (OutputElement)elements.get(i);	
                if (search(children_blocks,fieldElement.getName())) {	
                    BlockInfo innerBlockInfo = getBlockInfo(fieldElement.getName());
					debug("Starting process block["+innerBlockInfo.blockName +"]");
                    if (fieldElement.getMixedContent().size() == 0) {
                    	throw new TransformException(3,
                    												 "transform.msg.OutputTreeProcessError",
                                                                 	"No Arraylist found in block Element --\"" 
                                                                 	+ fieldElement.getName()
                                                                 	+ "\".");
                  	}
    		 		// The first content item is the ArrayList attached by addRegularBlock, and it
    		 		// is sorted in place.
    		 		ArrayList list = (ArrayList)fieldElement.getMixedContent().get(0);
    		 		ArrayList newList = new ArrayList();
					debug(innerBlockInfo.blockName+"  "+innerBlockInfo.needSort+"  "+innerBlockInfo.sortType);
					// Sorting here uses the rows' natural ordering. Aggregate blocks are not
					// sorted yet; they are sorted after their rows are merged.
					if(innerBlockInfo.needSort && innerBlockInfo.sortType == BlockInfo.ASCEND &&
						!innerBlockInfo.getAggregate()){
		 				Collections.sort(list);
		 			} else if(innerBlockInfo.needSort && innerBlockInfo.sortType == BlockInfo.DESCEND &&
		 				!innerBlockInfo.getAggregate()){
		 				Collections.sort(list);
		 				Collections.reverse(list);
		 			}
		 			if(innerBlockInfo.needUnique && !innerBlockInfo.getAggregate()){
			 			for(Iterator iterator = list.iterator(); iterator.hasNext();){
			 				OutputElement childElement = (OutputElement)iterator.next();
		                        	// A row is kept only if no row kept so far matches it, so the
		                        	// first row of each matching group survives, in list order.
		                        	if(newList.isEmpty() || !(indexOfRow(newList, childElement) != -1)){
		                            		newList.add(childElement);
		                        	}
		                	}          
		        	} else {	
	      				// newList is then the placeholder's own list, so the block-IF removals
	      				// below also change that list.
	      				newList = list;
	   				}
					// Check block IF. 
					if (innerBlockInfo.getBlockIf()) {
						debug("-----"+innerBlockInfo.blockName +"  need block if ");						
						// j-- after a removal keeps the scan on the row that moved into slot j.
						// Rows without a marker are kept unchanged, and a marker with no content
						// is left in place.
						for (int j = 0; j < newList.size(); j++) {
							OutputElement childElement = (OutputElement) newList.get(j);
							OutputElement tempElement = (OutputElement) 
								childElement.getChild("##block_if##");
								
							if(tempElement == null)
								continue;
							if (tempElement.getMixedContent().size() > 0) {
								Field tmpField = (Field) tempElement.getMixedContent().get(0);
								debug("----IF field["+tempElement.getName()+"]: "+tmpField.getValue());
								if (tmpField.getValue() != null && tmpField.getValue().toUpperCase().equals("FALSE")) {
							
									newList.remove(j--);
								} else {
									childElement.removeChild("##block_if##");									
								}
							}
						}
					}
	                
	                // Plain expansion inserts rows as they are; loop-false and aggregate blocks go
	                // to the merging branch below. isNone blocks always take plain expansion.
	                if((!checkLoopFalse(innerBlockInfo) && !innerBlockInfo.getAggregate()) || innerBlockInfo.isNone){
	                                    //Attach the isNone element. If parent block contains other valued blocks.
	                                    //The parent MUST contain child blocks.
												if(innerBlockInfo.attachSingleParent && !innerBlockInfo.isNone){  
													debug("Attach single parent ("+newList.size()+" children)");
												                  	OutputElement childElement;
	                          		List renewList = new ArrayList();
	                          		for(Iterator it = newList.iterator(); it.hasNext();){
	                          			childElement = (OutputElement)it.next();
	                          			childElement.setAttachSingleParent(true);
	                          			if(renewList.isEmpty()){
	                          				renewList.add(childElement);
	                          			} else {
	                          				int loc = indexOfRow(renewList, childElement);
	                          				if(loc == -1){
	                          					renewList.add(childElement);
	                          				} else {
	                          					// merge the children of an equal element into the one already kept
	                          					OutputElement tempElement = (OutputElement)renewList.get(loc);
	                          					for(Iterator grandson = childElement.getChildren().iterator();
	                          							grandson.hasNext();){
	                          						OutputElement grandsonElement = (OutputElement)grandson.next();
	                          						String ele_name = grandsonElement.getName();
	                          						int attr_loc = ele_name.indexOf("@");
	                          						String blockName = tempElement.getName();
	                          						if(attr_loc == -1){
	                          							childElement.removeChildren(grandsonElement.getName());
	                          							tempElement.addContent(grandsonElement);
	                          						} else if(!getAttributeElementName(ele_name).equals(getNoContextElementName(blockName))){
	                          							// attribute does not belong to the block element itself
	                          							childElement.removeChildren(grandsonElement.getName());
	                          							tempElement.addContent(grandsonElement);
	                          						}
	                          					}
	                          				}
	                          			}
	                          		}
	                          		
	                                    // process each attached elements
	                                    for(Iterator it = renewList.iterator(); it.hasNext();) {
	                                        childElement = (OutputElement)it.next();
	                                        // Each kept row is expanded recursively before it is
	                                        // inserted ahead of the placeholder.
	                                        process(childElement);
	                                        elements.add(i++, childElement);
	                                    }
	                                    // Fetched again so that the outer loop sees the rows just
	                                    // inserted.
	                                    elements = element.getChildren();
													}else{
												  	debug("Not attach single parent ("+newList.size()+" children)");
								                  OutputElement childElement;
								            		for(Iterator it = newList.iterator(); it.hasNext();){
								            			childElement = (OutputElement)it.next();
								            			process(childElement);
								            			// The row's own element is dropped, and its expanded
								            			// children are spliced into the parent in its place,
								            			// each advancing i.
								            			if(innerBlockInfo.isNone){
								            				// insert all the children instead of the element
   								            				Iterator subElement = childElement.getChildren().iterator();
   								            				while(subElement.hasNext()){
   								            					elements.add(i++, subElement.next());
   								            				}
								            			} else {				                    
								            						elements.add(i++, childElement);
	                          }
								            		}
	                                        elements = element.getChildren();
										}
	                } else {
	                	// do the aggregation.
							debug("need do aggregate"+innerBlockInfo.blockName);
							// Fields with no AVERAGE or SUM rule, apart from child blocks,
							// together with this block's own attributes. Values of these fields
							// are left as the kept row has them.
							String[] aggregateFields = getAggregateFields(innerBlockInfo);
							String[] sub_blocks = innerBlockInfo.getChildrenBlocks();
							List renewList = new ArrayList();
							// Equal rows (by matchesRow) collapse into the first one seen, and all
							// later equal rows are folded into it.
							for(Iterator it = newList.iterator(); it.hasNext();){
								OutputElement childElement = (OutputElement)it.next();
								childElement.setAggregate(true);                                									
								if(renewList.isEmpty()){
									renewList.add(childElement);                                            
								} else {
									int loc = indexOfRow(renewList, childElement);
									if(loc == -1){
										renewList.add(childElement);
									} else {
									       	OutputElement tempElement = (OutputElement)renewList.get(loc);	                                                	
								       		for(Iterator subElement = childElement.getChildren().iterator(); subElement.hasNext();){				                                	
								  	    		OutputElement grandsonElement = (OutputElement)subElement.next();
								  	    		String ele_name = grandsonElement.getName();
								  	    		if(search(aggregateFields,ele_name)){
								  	    			// aggregate fields stay with the kept element
								  	    			continue;
								  	    		}
								  	    		childElement.removeChildren(grandsonElement.getName());
								  	    		OutputElement tempGrandsonElement;
                                                        // Nested block placeholders are combined by
                                                        // appending the later row's list to the kept row's
                                                        // list. Two matching rows with 2 and 3 child rows
                                                        // end up as one row holding 5.
                                                        if(search(sub_blocks,ele_name)){
                                                        	// combine all the loop element into a new list
                                        			tempGrandsonElement = (OutputElement)tempElement.getChild(ele_name);
                                        			if(tempGrandsonElement.getMixedContent().size() > 0
                                        				&& tempGrandsonElement.getMixedContent().get(0) instanceof ArrayList){
                                        				
                                        				List tempList = (List)tempGrandsonElement.getMixedContent().get(0);
                                        				List grandsonList = (List)grandsonElement.getMixedContent().get(0);
                                        				debug("Aggregate sub-block["+ele_name+"] "+
                                        					"total size: "+(tempList.size()+grandsonList.size()));
                                        				tempList.addAll(grandsonList);
                                        			}
                                        			continue;
									    	}
			                                                	// The rule type decides how the later row's value
			                                                	// folds into the kept row's value of the same name.
			                                                	int type = checkRules(innerBlockInfo.getZRules(),ele_name);
			    				  	    		// add the aggregate function 
			    					        	tempGrandsonElement = (OutputElement)tempElement.getChild(ele_name);
			    					    		
     			 			                    		if (tempGrandsonElement.getMixedContent().size() == 0) {
     			    				            		throw new TransformException(3,
                                										  "transform.msg.OutputTreeProcessError",
                                 			 										"No field found in Element --\"" 
                                 												+ tempGrandsonElement.getName()
                                 												+ "\".");
     			    			                    		}
     			    			                    		if (grandsonElement.getMixedContent().size() == 0) {
     			    				            		throw new TransformException(3,
                                												"transform.msg.OutputTreeProcessError",
                                												"No field found in Element --\"" 
                                												+ grandsonElement.getName()
                                												+ "\".");
     			    					    		}

     			    			                    		// The kept row's first content item is what gets
     			    			                    		// updated; when it is not a Field, an AVERAGE or SUM
     			    			                    		// value is left unchanged.
     			    			                    		Object funcField = tempGrandsonElement.getMixedContent().get(0);
     			    			                    		String val;
     			    			                    		Object ob = grandsonElement.getMixedContent().get(0);
     			    			                    		if (ob instanceof Field) {
     			    			                    			val = ((Field)ob).getValue();
     			    			                    		} else {
     			    				                			val = (String) ob;
     			    					            		} 
     			    			                    		String calculatedValue;
     			    			                    		switch(type) {
     			    			                    			case 0:
     			    				                				// AVERAGE calculation												
     			    					                			if (funcField instanceof Field) {
     			    						            				calculatedValue = ((Field)funcField).getValue();
     			    				                    				Attribute average_attr = tempGrandsonElement.getAttribute(AVERAGE_ATTR);
     			    				                    				float count;
     			    				                    				// The kept value counts as the first sample, so the
     			    				                    				// first fold sets the counter to 2. For 4 then 6 the
     			    				                    				// mean is (4*1+6)/2 = 5.0, and a third value 8 makes
     			    				                    				// it 3 and (5*2+8)/3 = 6.0. The counter attribute is
     			    				                    				// removed when process later handles this field.
     			    				                    				if (average_attr == null) {
     			    				                    					count = (float)1;
     			    				                    					average_attr = new Attribute(AVERAGE_ATTR, String.valueOf(++count));
     			    				                    					tempGrandsonElement.addAttribute(average_attr);
     			    				                    				} else {
     			    				                    					count = (new Float(average_attr.getValue())).floatValue();
     			    				                    					average_attr.setValue(String.valueOf(++count));
     			    				                    				}
     			    					                    			try {		
     			    					                    				calculatedValue = String.valueOf(
     			    					                    					((new Float(calculatedValue)).floatValue() * (count-1)
     			    					                    					+ (new Float(val)).floatValue())/count);
     			    					                    				} catch(NumberFormatException | NullPointerException nfe) {
     			    					                    					// A non-numeric or missing value leaves the mean unchanged, but
     			    					                    					// the counter has already been incremented.
     			    					                    					calculatedValue = ((Field)funcField).getValue();
     			    					                    				}
     			    					                    				((Field) funcField).setValue(calculatedValue);
     			    					                    			}
     			    				               				
     			    				            					break;
     			    			                    			case 1:
     			    				                				// SUM calculation
     			    					                			if (funcField instanceof Field) {
     			    						            				calculatedValue = ((Field)funcField).getValue();
     			    					                    			try {		
     			    					                    				// Values are summed as floats, so 4 + 6 is stored as
     			    					                    				// "10.0". If either value is not a number or is missing,
     			    					                    				// the kept value stays as it was.
     			    					                    				calculatedValue = String.valueOf(
     			    					                    					(new Float(calculatedValue)).floatValue()
     			    					                    					+ (new Float(val)).floatValue());
     			    					                    				} catch(NumberFormatException | NullPointerException nfe) {}
     			    					                    				((Field) funcField).setValue(calculatedValue);
     			    					                    			}
     			    				                				break;
     			    				                			// Only fields without a rule that are not in
     			    				                			// aggregateFields reach this case, such as
     			    				                			// attributes of another element. The later row's
     			    				                			// element is appended to the kept row, which can
     			    				                			// then hold several children of that name.
     			    				                			case -1:
     			    								              // Not Find the rules, so we directly add it to 
     			    								              // aggregated element,  
     			    								              tempElement.addContent(grandsonElement);	                                                    		
     			    				            						
     			    				                			}
							        		}
								    	}
									}								
								}
					
							// Sorting happens after merging, so merged rows keep the first-seen
							// row of each group as their representative.
							if(innerBlockInfo.needSort && innerBlockInfo.sortType == BlockInfo.ASCEND){
                                				Collections.sort(renewList);
                            				} else if(innerBlockInfo.needSort && innerBlockInfo.sortType == BlockInfo.DESCEND){
                                				Collections.sort(renewList);
                                				Collections.reverse(renewList);
                            				}
                            				List uniqueList = new ArrayList();
                            				
                            				if(innerBlockInfo.needUnique){                                  
				    	        			for(Iterator iterator = renewList.iterator(); iterator.hasNext();){
				    	        				OutputElement outElement = (OutputElement)iterator.next();
				    	        				// The aggregate flag is cleared and the unique
				    	        				// fields are set before indexOfRow, so the uniqueness
				    	        				// comparison sees these settings. Without
				    	        				// needUnique, the rows keep the aggregate flag.
				    	        				outElement.setAggregate(false);
				    	        				outElement.setUniqueFields(innerBlockInfo.getUniqueFields());
		                                		if(uniqueList.isEmpty() || !(indexOfRow(uniqueList, outElement) != -1)){
		                                    			uniqueList.add(outElement);
		                                			}
		                            			}          
		                        		} else {	
	      				  		uniqueList = renewList;
	   				  	}
						// Each surviving row is expanded recursively and inserted before the
						// placeholder, as in plain expansion.
						for(Iterator it = uniqueList.iterator(); it.hasNext();) {
							
							OutputElement outElement = (OutputElement)it.next();
							process(outElement);
							elements.add(i++, outElement);
						}
						elements = element.getChildren();
	                }
                            
						debug("Ending Process block["+innerBlockInfo.blockName +"]");                    	
	                    			
				}                                                                         
			}
		}
		debug("Ending process all block elements");
	}  
	
	public OutputElement getBuildedTree() {
		// Returns the first table block only when it, or any descendant, has a non-empty
		// attribute, text or comment; otherwise it returns null. With no table BlockInfo this
		// throws NullPointerException instead of a TransformException.
		BlockInfo tableBlockInfo = getTableBlock();
		List blockList = tableBlockInfo.getBlockArray();
		if (blockList.size() > 0) {
			OutputElement tree = (OutputElement)tableBlockInfo.getBlockArray().get(0);
			if (checkEmptyBlock(tree)) {
				return tree;
			}
		}
		return null;
	}
	
	public void resetBuilder() {
		Iterator it = blockInfos.iterator();
		while (it.hasNext()) {
			// reset is called on every BlockInfo, so that the builder can take blocks for another
			// run.
			BlockInfo blockInfo = (BlockInfo) it.next();
			blockInfo.reset();
		}
	}

	/*******************************************
	 * Consumes (resets) inner loop block info.
	 * @param ele
	 */
	public void resetConsBlock(OutputElement ele)
	{
		// Only children with exactly one stored row are reset; these are the single-row children
		// that addRegularBlock attaches to every copy without resetting them. A block whose
		// children array is null causes a NullPointerException here.
		BlockInfo blockInfo = getBlockInfo(ele.getName());
		String[] children_blocks = blockInfo.getChildrenBlocks();
		//
		// Consume inner block info
		//
		for (int i=0; i<children_blocks.length; i++) {
			BlockInfo child_block = getBlockInfo(children_blocks[i]);
			if (child_block.getBlockArray().size() == 1) {
				child_block.reset();	
			}
		}
	}

	/***************************************************************************
	 * PRIVATE ADDITIONAL PROCESSING METHODS                                  *
	 ***************************************************************************/

	private BlockInfo getBlockInfo(String block_name)
	{
		// Linear search by exact name; the first match wins, so a duplicate name hides later
		// entries, and an unknown name gives null.
		BlockInfo retval = null;
		if (blockInfos != null) {
			for (Iterator i=blockInfos.iterator(); i.hasNext(); ) {
				retval = (BlockInfo)i.next();
				if (retval.blockName.equals(block_name)) {
					return retval;
				}
			}
		}
		return null;
	}
	
	private BlockInfo getTableBlock()
	{
		// The first entry flagged as table block is returned, or null when none is flagged.
		BlockInfo retval = null;
		if (blockInfos != null) {
			for (Iterator i=blockInfos.iterator(); i.hasNext(); ) {
				retval = (BlockInfo)i.next();
				if (retval.isTableBlock) {
					return retval;
				}
			}
		}
		return null;
	}

	/**
	 * Recursively removes every child whose first content item is an ArrayList, that is the block
	 * placeholders left by process. It strips the path up to the last '/' from the remaining
	 * names, so 'root/order' becomes 'order'. Every kept child is then cleaned the same way.
	 */
	private void filterContext(OutputElement element)
	{
		OutputElement childElement;
		String blockName;
		List elements = element.getChildren();
		for (int i=0; i<elements.size(); i++) {
			// Only element children are visited, since getChildren is used rather than mixed
			// content.
			childElement = (OutputElement) elements.get(i);
			if (childElement.getMixedContent().size() > 0 
					&&
					childElement.getMixedContent().get(0) instanceof ArrayList) {
				// i-- re-examines the slot that the next child moved into; the list is then
				// fetched again from the element.
				elements.remove(i--);
				elements = element.getChildren();
			} else {
				blockName = childElement.getName();	
				int loc = blockName.lastIndexOf("/");
				if (loc != -1) {
					childElement.setName(childElement.getName().substring(loc+1));
					filterContext(childElement);
				} else {
					filterContext(childElement);
				}
			}
		}
	}
	
	/**
	 * Keeps the fields of the form elem@attr whose elem equals the block name after its last '/'.
	 * For block 'a/item' and fields item@id, other@x and price, it returns only item@id. elem is
	 * compared as written, including any path of its own.
	 */
	protected static String[] getAttributeFields(String blockName, String[] allFields) {
		List attrFields = new ArrayList();
		String elementName = getNoContextElementName(blockName);
		for(int i = 0; i < allFields.length; i++){
			int attr_loc = allFields[i].indexOf("@");
			if(attr_loc != -1){
				// check ownership of attribute
				String attrElementName = getAttributeElementName(allFields[i]);
				// Block Name should not have namespace context
				
				if(attrElementName.equals(elementName)){
					attrFields.add(allFields[i]);
				}
			}
		}
		String[] retval = new String[attrFields.size()];
		attrFields.toArray(retval);
		return retval;		
	}

	/**
	 * Collects the fields that identify a row when merging and have no AVERAGE or SUM rule: plain
	 * fields that are not child blocks, and attributes owned by this block's element. Fields with
	 * a rule are left out, so process folds them instead.
	 */
	private String[] getAggregateFields(BlockInfo blockInfo){
		List aggregateFields = new ArrayList();
		List rules = blockInfo.getZRules();
		String[] allFields = blockInfo.getAllFields();
		String[] subBlocks = blockInfo.getChildrenBlocks();
		String elementName = getNoContextElementName(blockInfo.blockName);

		for(int i = 0; i < allFields.length; i++){
			if(checkRules(rules, allFields[i]) == -1){
				// not in rule, need aggregate
				int attr_loc = allFields[i].indexOf("@");
				if(attr_loc == -1){
					if(!search(subBlocks,allFields[i])){
						aggregateFields.add(allFields[i]);
					}
				} else {
					// check ownership of attribute
					String attrElementName = getAttributeElementName(allFields[i]);
					// Block Name should not have namespace context
					if(attrElementName.equals(elementName)){
						aggregateFields.add(allFields[i]);
					}
				}
			}
		}
		String[] retval = new String[aggregateFields.size()];
		aggregateFields.toArray(retval);
		return retval;	
	}
                
    
    //***********************************************************************
	//RULE-CHECKING METHODS
    //***********************************************************************
    
    /**********************
     * check the RULES in top node.
     * @return: -1 indicates NOT IN RULES, no calculation needed.
     * 0 indicates AVERAGE
     * 1 indicates SUM
     */
    private int checkRules(List rules, String outputFieldName){
		// The first rule whose destination name matches and whose source is an AVERAGE or SUM
		// Function decides. A matching rule with any other source does not stop the scan, so a
		// later rule for the same field can still match.
		Rule rule;
		for (Iterator it=rules.iterator(); it.hasNext(); ) {
			rule = (Rule) it.next();
			Field field = rule.getDestField();
			if (field.getName().equals(outputFieldName)) {
				Field sourceField = rule.getSourceField();
				if (sourceField instanceof Function) {
					if (sourceField.getName().equals("AVERAGE")) {
						return 0;
					} else if (sourceField.getName().equals("SUM")) {
						return 1;
					} 
				}
			}
		}

       return -1;
    }
        
    /**
     * check whether will have loop issues.
     */
    private boolean checkLoopFalse(BlockInfo blockInfo){
    	// True only for a block that is attached to a single parent, whose fields are all its own
    	// attributes and which has at least one child block; process merges such blocks like
    	// aggregate blocks. A block with no fields at all passes the length test too, when it has
    	// children.
    	String[] all_fields = blockInfo.getAllFields();
    	String[] attr_fields = getAttributeFields(blockInfo.blockName,all_fields);
    	String[] block_fields = blockInfo.getChildrenBlocks();
		if( blockInfo.attachSingleParent && attr_fields.length == all_fields.length && block_fields.length > 0){
    		return true;
    	}
    	return false;
    }
    
    /**
     * indexOf for rows: the position of the first row in the list that the given row matches
     * (OutputElement.matchesRow), or -1.
     */
    private static int indexOfRow(List rows, OutputElement row){
    	for(int i = 0; i < rows.size(); i++){
    		// matchesRow is called on the row being placed, with each listed row as its argument,
    		// and the first match gives the index.
    		if(row.matchesRow(rows.get(i))){
    			return i;
    		}
    	}
    	return -1;
    }

    /**
     * 'a/b/c' gives 'c'; a name without '/' is returned unchanged.
     */
    protected static String getNoContextElementName(String blockName){
    	String retval = blockName;
    	int context_loc = retval.lastIndexOf("/");
    	if(context_loc != -1){
    		retval = retval.substring(context_loc+1);
    	}
    	return retval;
    }
    
    /**
     * 'item@id' gives 'item'. Only the first '@' counts, and a name without '@' gives an empty
     * string.
     */
    protected static String getAttributeElementName(String element){
    	String retval = "";
    	int atrr_loc = element.indexOf("@");
    	if(atrr_loc != -1){
    		retval = element.substring(0, atrr_loc);
    	}
    	return retval;
    }
    
    
    /**
     * Exact, case-sensitive match by a linear scan while JDK118 is true; the other branch sorts
     * the given array in place before a binary search. A null array throws NullPointerException.
     */
    private boolean search(String[] blocks, String name){
		if(JDK118){
			for(int i = 0; i < blocks.length; i++){
				if(blocks[i].equals(name)){
					return true;
				}
			}
			return false;
		}else{
			Arrays.sort(blocks);
			if(Arrays.binarySearch(blocks, name) >= 0){
				return true;
			}
			return false;
		}
    }
	
	// This method checks whether a block has any content; returns true if it is not empty.
	private boolean checkEmptyBlock(OutputElement block)
	{
		// Check attribute first.
		for (Iterator it = block.getAttributes().iterator(); it.hasNext(); ) {
			Attribute a = (Attribute) it.next();
			// Any attribute with a non-empty value makes the block count as having content.
			if (a.getValue() != null && a.getValue().length() > 0) {
				return true;
			}
		}
		// Now check child node.
		for (Iterator it = block.getMixedContent().iterator(); it.hasNext();) {
			Object ob = it.next();
			// Non-empty text and comments count as content. Nested elements are checked
			// recursively, and other items such as Field objects or lists do not count.
			if (ob instanceof String) {
				String value = (String)ob;
				if (value != null && value.length() > 0) {
					return true;
				}
			} else if(ob instanceof Comment) {
				Comment comment = (Comment)ob;
				if (comment.getText() != null && comment.getText().length() > 0) {
					return true;
				}
			} else if(ob instanceof OutputElement) {
				OutputElement sub_block = (OutputElement)ob;
				if (checkEmptyBlock(sub_block)) {
					return true;
				}
			}
		}
		// Reached only when no attribute and no descendant has content, so the block is treated as
		// empty.
		return false;
	}
	
	
	/**
	 * Runs the same expansion and context filtering as non-pipeline process, on a single block,
	 * and then reports whether anything is left to write.
	 */
	private boolean processPipelineBlock(OutputElement block) 
		throws TransformException{
		process(block);
		filterContext(block);
		if (!checkEmptyBlock(block)) {
			debug(block.getName() + " is empty block, don't pipeline this block.");
			return false;
		}
		return true;
	}
	
	private void debug(String str) {
		// Prints the message to standard output only while DEBUG is true.
		if (DEBUG) System.out.println(str);  
	}
	
	private void debug(int data) {
		// Integer form of debug, also printed only while DEBUG is true.
		if (DEBUG) System.out.println(data);  
	}
        
}
