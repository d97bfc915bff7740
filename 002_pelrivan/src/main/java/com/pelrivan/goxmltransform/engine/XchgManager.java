package com.pelrivan.goxmltransform.engine;

import com.pelrivan.goxmltransform.engine.input.EDIInput;
import com.pelrivan.goxmltransform.engine.input.IXchgInput;
import com.pelrivan.goxmltransform.engine.output.FileOutput;
import com.pelrivan.goxmltransform.engine.output.IXchgOutput;
import com.pelrivan.goxmltransform.engine.output.StringOutput;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * XchgManager is a stand-alone example of how to configure and use the transform engine. 
 * <br>
 * Configuration parameters are loaded from the configuration file.
 * <br>
 * The methods in this class open up the TCP/IP input socket for receiving
 * input data, call the processing method, and report the processing time.
 * 
 * @see com.pelrivan.goxmltransform.engine.Xchg
 */
public class XchgManager {
	
	BufferedReader dataProvider = null;
	IXchgInput input = null;
	File templateFile = null;
	StringBuffer dataBuffer = null;
	PrintStream oldOut = null;
	Xchg engine = null;
	String nextLine = null;
	IXchgOutput output = null;
	
	/**
	 * Read from transform.testfiles in configure; an unparsable value leaves the previous limit.
	 */
	public static int userDefinedFileLimit = 10;
	
	public static final String NUMBER_OF_FILES_PROPERTY = "transform.testfiles";
	public static final String OUTPUT_FILE_PROPERTY = "transform.output.file";
	public static final String OUTPUT_TYPE_PROPERTY = "transform.output.type";
	
	public static final Vector OUTPUT_TYPES = new Vector();
	public static final int OUTPUT_NONE = 0;
	public static final int OUTPUT_EXAMPLE = 1;
	public static final int OUTPUT_ALL = 2;
	public static int outputType = OUTPUT_NONE;
	public static String outputFilename = "output";
	
	static {
		OUTPUT_TYPES.add("NONE");
		OUTPUT_TYPES.add("EXAMPLE");
		OUTPUT_TYPES.add("ALL");
	}
	
	/**
     * Constructor. Load configuration file
	 */
	public XchgManager() {
		this.configure();
	}
	
	public void configure() {
		Xchg.loadConfigFile();
		
		// get the template
		templateFile =  new File(Xchg.getProperty("transform.template",
	            "template.xch"));
		// set the output properties
		
		try {
			// The name must match NONE, EXAMPLE or ALL exactly. Any other name gives -1, which run
			// treats like NONE.
			outputType = OUTPUT_TYPES.indexOf(Xchg.getProperty(OUTPUT_TYPE_PROPERTY, "NONE"));
			outputFilename = Xchg.getProperty(OUTPUT_FILE_PROPERTY, "output");
		} catch (Exception e) {
			// do nothing, just set the outputType to NONE
			outputType = OUTPUT_NONE;
		}
		
		try {
			userDefinedFileLimit = new Integer(Xchg.getProperty(NUMBER_OF_FILES_PROPERTY, "10")).intValue();
		} catch (NumberFormatException nfe) {
			// do nothing
		}
	}
	
	public void run() {
		// Kept so the summary is printed to the stream that was current when run started.
		oldOut = System.out;
		try {
			engine = new Xchg(templateFile);
			// retrieve the data
			boolean wroteSomething = true;	
			Vector fileList = new Vector();
			int numFiles = 0;
				    						
			// The loop stops at the first packet that yields no data, or once the file limit is
			// reached.
			while (wroteSomething && numFiles < userDefinedFileLimit) {	
				// erase old contents
				wroteSomething = false;
				dataBuffer = new StringBuffer(); 
				// A packet is a header holding <LENGTH>n</LENGTH>, joined across lines and
				// upper-cased, followed by n characters of data. At end of stream, or with no
				// connection, readLine returns null. The resulting NullPointerException leaves
				// wroteSomething false, which ends the loop.
				try {
					// get the next line
					nextLine = dataProvider.readLine().toUpperCase();
					// loop until the data packet format matches what we expect
					while (nextLine.indexOf("</LENGTH>") == -1) {
						// add the next line
						nextLine = nextLine + dataProvider.readLine().toUpperCase();
					}
								
					// parse the length tag
					int fileLength = 0;
					try {
						// A malformed length stays 0, so no data is read and the loop ends. Text
						// after </LENGTH> on the header line is discarded.
						fileLength = (new Integer (nextLine.substring(
								nextLine.indexOf("<LENGTH>")+"<LENGTH>".length(),
								nextLine.indexOf("</LENGTH>")
						))).intValue();
					} catch (NumberFormatException nfe) {}
								
					// now we know the length, so read it in
					int nextChar = dataProvider.read();
					// The loop stops early at end of stream; a short packet is still kept.
					for (int len = 0; len < fileLength && nextChar != -1; len++) {
						wroteSomething = true;
						dataBuffer.append((char) nextChar);
						nextChar = dataProvider.read();
					}
					
					if (wroteSomething) {
						// loop and collect data, storing in fileList
						fileList.add(dataBuffer.toString());
						numFiles++;
					}
				} catch (IOException ioe) {
					System.err.println("Problem reading message from test server! ERROR: " + ioe.getMessage());
					break;
				} catch (NullPointerException npe) {
					// do nothing, this is expected functionality
				}
			}	
			
			long bytes = 0;
			// now run through the list of files, processing each one
			long start = System.currentTimeMillis();
			for (int i = 0; i < fileList.size(); i++) {
				String file = (String)fileList.elementAt(i);
				input = new EDIInput(file);
				try {
					switch (outputType) {
					case OUTPUT_EXAMPLE:
						// EXAMPLE writes only the first file to disk; the rest go to memory.
						if (i < 1) {
							output = new FileOutput(outputFilename + "." + engine.getOutputFormat());
						} else {
							output = new StringOutput();
						}
						break;
					case OUTPUT_ALL:
						// Each file gets its own name, e.g. output_0.<format>, output_1.<format>.
						output = new FileOutput(outputFilename + "_" + i + "." + engine.getOutputFormat());
						break;
					default:
						// NO OUTPUT TO WRITE ANYTHING TO A FILE, SO JUST USE A BUFFER
						
						output = new StringOutput();
					}
					// This counts characters of the packet string, not encoded bytes.
					bytes += file.length();
					engine.process(input, output);
				} catch (TransformException te) {
					System.err.println("Engine received error transforming " + templateFile + ", " + input.toString());
				}
			}	
			
			long end = System.currentTimeMillis();
			long time = end - start;
			// This is bytes*60/ms, i.e. thousands per minute. For example, 120000 characters in
			// 6000 ms give 1200, printed as 1.2 MB/min.
			float bytesPerTime = bytes / ((float)time/60L);
			boolean megs = bytesPerTime > 1000;
			oldOut.println("Processed " + fileList.size() + " files in " + time + " millis (" + ((float)time / (float)fileList.size()) + " ms/file, " +
					(megs ? bytesPerTime / 1000.0f : bytesPerTime) + (megs ? " M" : " K") + "B/min).");
		
		} catch (TemplateException te) {
			System.err.println("Problem configuring engine with template " + templateFile);
		} catch (Exception ce) {
			System.err.println("Problem configuring engine");
		}
	}
	
	public void connectToInputSocket() {
		// The port is fixed. Only one connection is accepted, and on failure dataProvider stays
		// null.
		int port = 9008;
		try {
			ServerSocket inputDataProviderServerSocket = new ServerSocket (port);
			Socket inputDataProviderSocket = inputDataProviderServerSocket.accept();
			dataProvider = new BufferedReader(new InputStreamReader(inputDataProviderSocket.getInputStream()));
		} catch (Exception e) {
			System.err.println("Could not connect to input! Error: " + e.getMessage());
		}
	}
	
	public static void main(String args[]) {
		System.out.println("GoXML Transform manager up and running...");
		XchgManager manager = new XchgManager();
		
		// create the test server socket
		manager.connectToInputSocket();
		
		manager.run();
	}
}
