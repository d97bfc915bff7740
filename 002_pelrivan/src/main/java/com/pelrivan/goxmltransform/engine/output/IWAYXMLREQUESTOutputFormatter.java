/*
 * Writes transformed tables as XML request documents: a declaration, a root wrapper, and one
 * request element per table or pipeline batch, each holding a connection element built from
 * configuration values. configure must run first, because it fixes the root tag, encoding and
 * indent and builds the request and connection pair that later calls fill. writeHeader emits the
 * declaration and opening root, and writeTable moves a table's built children into the current
 * connection, serializes the request through the inherited XMLOutputter and then builds a fresh
 * pair. Pipeline blocks gather in the connection and are flushed, flagged by needPipeline, at the
 * next writeTable or in writeFooter.
 */
package com.pelrivan.goxmltransform.engine.output;

import com.pelrivan.goxmltransform.engine.OutputElement;
import com.pelrivan.goxmltransform.engine.Table;
import com.pelrivan.goxmltransform.engine.TransformException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.util.TransformUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.IllegalNameException;
import org.jdom.output.XMLOutputter;

/**
 * XML Implementation of OutputFormatter interface
 *
 */
public class IWAYXMLREQUESTOutputFormatter extends XMLOutputter implements OutputFormatter {

	public static final String DEFAULT_PI = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	/**
	 * With ENCODING set to "ISO-8859-1", this and the next constant combine to <?xml version="1.0"
	 * encoding="ISO-8859-1" ?>.
	 */
	public static final String DEFAULT_PREENCODING = "<?xml version=\"1.0\" encoding=\"";
	public static final String DEFAULT_POSTENCODING = "\" ?>";
	
	public static final String DEFAULT_COMMENT_HEADER = 
	"<!-- <META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/xml;CHARSET=UTF-8\"> -->\n" +
	"<!-- <META NAME=\"GENERATOR\" Content=\"" + Xchg.getName() + " Version " + Xchg.getVersion() + "\"> -->\n";

	//If no footer has been defined keep this empty
	public static final String DEFAULT_FOOTER = "";

	private static final String XML_FOOTER_TAG = "</TRANSFORM_GENERATED>";
	private static final String XML_HEADER_TAG = "<TRANSFORM_GENERATED>";

	private static final int DEFAULT_INDENT_SIZE = 4;
	public static final String classname = IWAYXMLREQUESTOutputFormatter.class.getName();

	static final String NAME_TAG = "NAME";
	/**
	 * These defaults are overwritten by checkRootTag in writeHeader; since configure sets rootTag
	 * to "eda", they become <eda> and </eda>.
	 */
	private String rootElementBegin = XML_HEADER_TAG;
	private String rootElementEnd = XML_FOOTER_TAG;
	private String tableName = null;
	private int indentSize = DEFAULT_INDENT_SIZE;
	private String encoding = null;
	/**
	 * Cleared after the first pipeline block, so only that block's description is ever written as
	 * a comment.
	 */
	private boolean writeComment = true;
	private String rootTag = null;
	private Map configMap = null;
	
	/**
	 * True while pipeline blocks sit in the connection but their request has not yet been written.
	 */
	private boolean needPipeline = false;
	
	private static final String REQUEST = "request";
	private static final String AGENT = "agent";
	private static final String CONNECTION = "connection";
	private static final String DSN="dsn";
	private static final String USERNAME="username";
	private static final String USER="user";
	private static final String PASSWORD="password";
	private static final String SQL="sql";
	
	private static final String ROOT="eda";
	
	/**
	 * configure replaces these through createRequestElement; until then they carry no connection
	 * details.
	 */
	OutputElement request = new OutputElement(REQUEST);
	OutputElement connection = new OutputElement(CONNECTION);
	
	
	private Xchg engine;

	public String getClassname() {
		return classname;
	}

	public IWAYXMLREQUESTOutputFormatter(Xchg engine) {
		this.engine = engine;
	}

	/**
	 * called after processing to finishup
	 * @throws IOException
	 * @throws TransformException
	 */
	public void writeFooter(BufferedWriter writer) throws IOException, TransformException {
		Xchg.log.log(0, new String[]{classname, "writeFooter",writer.toString() }, null);
		
		// Pending pipeline blocks must be written before the root is closed, or they would be
		// lost.
		if(needPipeline) {
			this.output(request, writer); // write
			writer.newLine();
		}
			
		writer.write(rootElementEnd);
		writer.newLine();
		Date currentTime = new Date();
	}

	/**
	 * called before processing to prepare for header if required
	 * @throws IOException
	 * @throws TransformException
	 */
	public void writeHeader(BufferedWriter writer) throws IOException, TransformException {
		Xchg.log.log(0, new String[]{classname, "writeHeader",writer.toString() }, null);

		checkRootTag();
		if (encoding == null) {
			writer.write(DEFAULT_PI);
			writer.newLine();
		} else { // encoding has been set
			writer.write(DEFAULT_PREENCODING + encoding + DEFAULT_POSTENCODING);
			writer.newLine();
		}
		//verify rootElementBegin (rootElementBegin is surrounded by <>)
		if (rootElementBegin != null && rootElementBegin.length() > 2) {
			// Strips the first and last characters, so "<eda>" is checked as "eda"; an empty begin
			// tag from checkRootTag is skipped by the length test.
			verifyRoot(rootElementBegin.substring(1, rootElementBegin.length()-1));
		}

		writer.write(rootElementBegin);
		writer.newLine();
		// Indentation is set on the inherited outputter only after the header, so it applies to
		// every later output call.
		this.setIndentSize(indentSize);
		this.setNewlines(true);
	}

	/**
	 * @param table
	 * @param writer
	 * @throws IOException
	 * @throws TransformException
	 */
	public void writeTable(Table table, BufferedWriter writer) throws IOException,
	TransformException {
		
		
		// Any pending pipeline request is written and replaced first, so this table's rows start
		// in a fresh connection instead of being mixed with the pipeline blocks.
		if(needPipeline) {
			this.output(request, writer); // write
			writer.newLine();
			createRequestElement(configMap);
			needPipeline = false;
		}
		
		
		OutputElement tableBlock = table.getOutputTree().getBuildedTree();
		// Resetting after taking the tree lets the next table build a new tree from scratch.
		table.getOutputTree().resetBuilder();
		verifyElement(tableBlock);
		if (table.getDescription() != null && table.getDescription().length() > 0) {
			writeComment(table.getDescription(), writer);
		} else {
			writeComment(tableBlock.getName(), writer);
		}
		// move all children of the table block into the connection element
		List children= tableBlock.getChildren();
		// Removing index i and then decrementing i keeps the index at 0 and re-reads the list, so
		// every child moves in order and is detached before being added to connection.
		for(int i=0; i< children.size();i++,children= tableBlock.getChildren()) {
			OutputElement childElement = (OutputElement) children.get(i);
			children.remove(i--);
			connection.addContent(childElement);
		}
		
		// The whole request is serialized, including the dsn, user and password children and the
		// moved table rows.
		this.output(request, writer); // write block
		
	    // reset       
	    createRequestElement(configMap);

		writer.newLine();
	}
	
	
	/**
	 * @param table
	 * @param blockElement
	 * @param writer
	 * @throws IOException
	 * @throws TransformException
	 */
	public void writePipeLineBlock(Table table, OutputElement blockElement, BufferedWriter writer) throws IOException,
	TransformException {
		
		if(writeComment) {
			if (table.getDescription() != null && table.getDescription().length() > 0) {
				writeComment(table.getDescription(), writer);
			}
			writeComment = false;
		}
		
		if (blockElement != null) {
			verifyElement(blockElement);
			// A block that is already attached elsewhere is cloned, so its own tree stays intact;
			// an unattached block is added as is.
			if (blockElement.getParent() != null) {
				Element newElement = (Element) blockElement.clone();
				connection.addContent(newElement);

			} else {
				connection.addContent(blockElement);
			}
		}
		
		needPipeline = true;
	}
	
	

	public void configure(Map hm) {
		// The root tag is always "eda", whatever the map holds.
		rootTag = ROOT;
		encoding = (String) hm.get("ENCODING");
		String size = (String) hm.get("INDENT");
		// A value that is not a number, such as "two", falls back to 4 spaces; a missing or empty
		// INDENT keeps the current size.
		if (size != null && size.length() > 0) {
			try {
				indentSize = Integer.parseInt(size);
			} catch (NumberFormatException nfe) {
				indentSize = DEFAULT_INDENT_SIZE;
			}
		}
		// The map is kept so that writeTable can rebuild an identical empty request after each
		// write.
		createRequestElement(hm);
		configMap = hm;
	}
	
	private void writeComment(String name, BufferedWriter writer) throws IOException {
		writer.write("<!-- " + name + " -->");
		writer.newLine();
	}

	/**
	 * runtime verification to prevent users to produce wrong XML
	 * @throws TransformException when element is illegal
	 */
	private void verifyElement(OutputElement element) throws TransformException {

		//verify Element and its children
		String name = element.getName();
		//Verify if this tag is a valid xmltag
		try {
			TransformUtils.verifyXMLElement(name);
		} catch (IllegalNameException ine) {
			throw new TransformException(3, "transform.msg.XMLOutputElementIllegal", ine.getMessage());
		}
		// Recurses through all descendants; the first illegal name stops the check with a
		// TransformException.
		Iterator iterator = element.getChildren().iterator();
		while (iterator.hasNext()) {
			OutputElement childElement = (OutputElement) iterator.next();
			verifyElement(childElement);
		}
	}
	
	/**
	 * Verifies the xml root tag
	 * @param root - surrounding <> not allowed
	 * @throws TransformException
	 */
	private void verifyRoot(String root) throws TransformException {
			//Verify if this tag is a valid xmltag
			try {
				TransformUtils.verifyXMLElement(root);
			} catch (IllegalNameException ine) {
				throw new TransformException(3, "transform.msg.XMLOutputElementIllegal", ine.getMessage());
			}
			
	}
	
	/**
	 * Check the rootTag. If not null convert rootTag into rootElement.
	 * If null no rootelement will be added.
	 */
	private void checkRootTag() {
		// With no root tag, no wrapper is written, and writeHeader then skips root verification.
		if (rootTag == null || rootTag.length()==0) {
			rootElementBegin = "";
			rootElementEnd = "";
		} else if (rootTag.length() > 0) {
			//rootTag has priority over rootElementBegin or rootElementEnd
			rootElementBegin = "<" + rootTag + ">";
			rootElementEnd = "</" + rootTag + ">";
		}
	}
	
	/**
	 * Discards the previous pair and builds request agent="..." > connection > dsn, user, password
	 * from the keys DSN, USERNAME, PASSWORD and AGENT; the user element is filled from USERNAME.
	 */
	private void createRequestElement(Map hm) {
		request = new OutputElement(REQUEST);
		connection = new OutputElement(CONNECTION);
		
		OutputElement dsn = new OutputElement(DSN);
		dsn.setText((String) hm.get(DSN.toUpperCase()));
		OutputElement user = new OutputElement(USER);
		user.setText((String) hm.get(USERNAME.toUpperCase()));
		OutputElement password = new OutputElement(PASSWORD);
		password.setText((String) hm.get(PASSWORD.toUpperCase()));
	
		connection.addContent(dsn);
		connection.addContent(user);
		connection.addContent(password);
		
		 String agentAttr = (String) hm.get(AGENT.toUpperCase());
		 // A missing AGENT entry still produces the attribute, with an empty value.
		 agentAttr= (agentAttr!=null)?agentAttr:"";
		 request.addAttribute(AGENT, agentAttr );
		 
		 
		 request.addContent(connection);
	}

}
