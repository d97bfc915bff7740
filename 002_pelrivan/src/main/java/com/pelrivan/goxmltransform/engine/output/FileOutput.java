/*
 * Opens the given file for writing when constructed and hands out its BufferedWriter through
 * getWriter. toString returns only the file's name, without its directory.
 */
package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.TransformException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class FileOutput implements IXchgOutput{
	private String fileName;
	private BufferedWriter writer = null;
	private static final String classname = FileOutput.class.getName();
	
	/**
	 * Private, so an instance can only be created with a file to open.
	 */
	private FileOutput(){
		//no op
	}
	
	public FileOutput(String fileName) throws TransformException {
		open(fileName);
	}
	
	public FileOutput(File file) throws TransformException {
		open(file);
	}

	private void open(String newFileName) throws TransformException{
		open(new File(newFileName));
	}
	
	private void open(File newFile) throws TransformException{
		this.fileName = newFile.getName();
		try {
			writer = new BufferedWriter(new FileWriter(newFile));
		} catch (java.io.IOException ioe){
			// An IOException while opening becomes a TransformException with code 3, carrying the
			// class name, "constructor" and the full path.
			throw new TransformException(
							3, 
							"transform.msg.fileLoadProblem",
							new String[]{classname, "constructor",
							newFile.toString()});
		}
	}
	
	public void close() throws java.io.IOException{
	}

	public BufferedWriter getWriter(){
		return writer;
	}

	public String toString(){
		return fileName;
	}
}
