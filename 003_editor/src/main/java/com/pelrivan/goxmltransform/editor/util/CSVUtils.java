package com.pelrivan.goxmltransform.editor.util;

import com.pelrivan.goxmltransform.editor.gui.mapping.Data;
import com.pelrivan.goxmltransform.editor.gui.mapping.Input;
import com.pelrivan.goxmltransform.editor.gui.mapping.MapRule;
import com.pelrivan.goxmltransform.editor.gui.mapping.SourceData;
import com.pelrivan.goxmltransform.editor.gui.mapping.TargetTreeModel;
import com.pelrivan.goxmltransform.engine.input.CSVInput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Utility class to load CSV tree model
 */

public class CSVUtils {

    /**
     * May be null, in which case updateTree adds nothing and throws nothing.
     */
    private File file;

     //turn on debug messages
     private final static boolean DEBUG=false; //turn on for debugging

     //private method to debug messages if DEBUG is true
     private void debug(String aValue) {
         if(DEBUG){
             System.out.println("CSVUtils:"+aValue);
         }
     }

    private DefaultTreeModel sourceModel = null;
    private DefaultMutableTreeNode root = null;
    private TargetTreeModel targetModel = null;
    private boolean updateSourceTree;

    /**
     * Creates a new instance of a CSVUtils class. If the TreeModel
     * passed is a DefaultTreeModel the source tree is updated,
     * otherwise the TargetTreeModel used for Templates is updated.
     *
     * @param aFile - a java.io.File object
     * @param aModel - a DefaultTreeModel or TargetTreeModel object
     */
    public CSVUtils(File aFile,Object aModel ) {
        this.file = aFile;

        // The model type decides which tree updateTree fills. Any other object leaves both models
        // and root null, and updateSourceTree false.
        if(aModel instanceof DefaultTreeModel && !(aModel instanceof TargetTreeModel)) {
            updateSourceTree = true;
            sourceModel = (DefaultTreeModel) aModel;
            root = (DefaultMutableTreeNode) sourceModel.getRoot();

        }else if(aModel instanceof TargetTreeModel){
            // The target root is relabelled here, before any file is read. The root is built with
            // 0 and each column node below it with 1.
            targetModel = (TargetTreeModel) aModel;
            root = (DefaultMutableTreeNode) targetModel.getRoot();

            //update the root name to "CSV_FILE"
            root.setUserObject(new MapRule("CSV_FILE",new Input(),Data.PARENT)) ;

        }else{
            debug("Invalid Tree Model");
        }
    }

    /**
     * Called to update the DefaultTreeModel
     *
     * @throws EditorException
     */
    public void updateTree() throws EditorException {

        if(file!=null) {
            String token = "";

            // Only the first line of the file is read, and each distinct dequoted value on it
            // becomes one child of the root. Any failure, including a missing or unreadable file,
            // becomes an EditorException naming the file.
            try {

                CSVInput csv = new CSVInput(file);

                //Create a BufferedReader to read lines from the CSV file
                BufferedReader in = new BufferedReader(new FileReader(file));

                //Use the CSVInput object to get the tokens on the top row
                List list = csv.getNextDelimitedLine(in);

                //We can close the buffered reader after we have the top row of values
                in.close();

                // Holds the values already inserted, so a repeated header appears only once. For
                // example, a header of a,b,a gives two children, a and b.
                List content = new ArrayList();

                for(int i=0; i<list.size(); i++) {

                    //Get each value on the top row of the file.
                    token = csv.deQuoteInput(list.get(i).toString());

                    debug("token:"+token);

                     if(!content.contains(token)) {
                         content.add(token);

                         // Children are appended after any nodes the root already has, in the
                         // order they appear in the file.
                         if(updateSourceTree) {
                            //insert it into the source tree model
                            sourceModel.insertNodeInto(new DefaultMutableTreeNode(
                                new SourceData(token,1)),
                                root,root.getChildCount());

                         } else {
                             //insert it into the target tree model
                             targetModel.insertNodeInto(new DefaultMutableTreeNode(
                                     new MapRule(token,new Input(),Data.ELEMENT)),
                                     root,root.getChildCount());
                         }
                     }
                 }

             } catch(Exception e) {
                 throw new  EditorException(
                      "File {0} is either invalid or does not exist. See help for more details.",file.toString()) ;

             }
        }
    }
 }
