/*
 * Turns an indented text description of record layouts into a tree of XMLSAPElement nodes under a
 * root tagged "Dictionary". Each input line is matched against anchored patterns, and the action
 * for the matching keyword updates shared parser state. BEGIN and END lines move curParent down
 * and up the tree, NAME lines start a new leaf element in curElement, and the TYPE, TEXT and BYTE
 * lines fill that leaf in. STATUS and LOOP lines set properties on the enclosing block instead. A
 * DATA_RECORD block is kept as a template whose fields are copied into every later SEGMENT.
 */
package com.pelrivan.util;

import com.pelrivan.goxmltransform.engine.ExpUtil;
import com.pelrivan.goxmltransform.engine.TransformException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.oro.text.MatchAction;
import org.apache.oro.text.MatchActionInfo;
import org.apache.oro.text.MatchActionProcessor;

public class SAPParser {

	private static final char SEPARATOR = ' ';

	/**
	 * Every pattern needs at least one leading space and spans the whole line, so the match text
	 * is the full line; keyword patterns also need a space after the keyword, while BEGIN_ and
	 * END_ accept any suffix.
	 */
	private static final String BEGIN_PATTERN = "^ +BEGIN_.*$";
	private static final String END_PATTERN = "^ +END_.*$";
	private static final String NAME_PATTERN = "^ +NAME +.*$";
	private static final String DESCRIPTION_PATTERN = "^ +TEXT +.*$";
	private static final String TYPE_PATTERN = "^ +TYPE +.*$";
	private static final String BYTE_FIRST_PATTERN = "^ +BYTE_FIRST +.*$";
	private static final String BYTE_LAST_PATTERN = "^ +BYTE_LAST +.*$";
	private static final String STATUS_PATTERN = "^ +STATUS +.*$";
	private static final String LOOPMIN_PATTERN = "^ +LOOPMIN +.*$";
	private static final String LOOPMAX_PATTERN = "^ +LOOPMAX +.*$";

	private MatchActionProcessor processor = new MatchActionProcessor();

	/**
	 * Only CTRL through SEG create tree nodes in BeginAction; FLD and NONE leave the current
	 * parent unchanged.
	 */
	private static final int PARSE_NONE = 0;
	private static final int PARSE_CTRL = 1;
	private static final int PARSE_DATA = 2;
	private static final int PARSE_STAT = 3;
	private static final int PARSE_IDOC = 4;
	private static final int PARSE_GRP = 5;
	private static final int PARSE_SEG = 6;
	private static final int PARSE_FLD = 7;

	private int currentParseLocation = PARSE_NONE;

	private XMLSAPElement sapSpec = new XMLSAPElement();
	/**
	 * Acts as a stack pointer: BEGIN lines descend into the new node and END lines climb back
	 * through getParent().
	 */
	private XMLSAPElement curParent = sapSpec;
	private XMLSAPElement curElement = null;
	/**
	 * Holds the DATA node even after EndAction detaches it from the tree, so SEGMENT blocks can
	 * still clone its children.
	 */
	private XMLSAPElement dataElement = null;

	private InputStream fis = null;

	/**
	 * Any failure, including one raised while parsing, is rethrown as TransformException code 3
	 * with the file name as its argument.
	 */
	public SAPParser(String file) throws TransformException {
		try {
			this.fis = new FileInputStream(file);
			process();
		} catch (Exception fnfe) {
			throw new TransformException(
				3,
				"transform.msg.fileLoadProblem",
				new String[] { file });
		}
	}

	public SAPParser(BufferedReader br) throws TransformException {
		StringBuffer file = new StringBuffer();
		try {
			int len = -1;
			// Reads in 256-char chunks until the reader is exhausted, then re-encodes the text
			// with the platform default charset for the matcher.
			char[] buf = new char[2048 / 8];
			while ((len = br.read(buf, 0, buf.length)) != -1) {
				file.append(buf, 0, len);
			}
			this.fis = new ByteArrayInputStream(file.toString().getBytes());
			process();
		} catch (Exception e) {
			System.err.println("Exception is " + e.getMessage());
			e.printStackTrace();
			// Here the message argument is the text read so far rather than a file name.
			throw new TransformException(
				3,
				"transform.msg.fileLoadProblem",
				new String[] { file.toString()});
		}

	}

	/**
	 * The root tag must be set before matching starts, since actions attach children to it;
	 * processMatches then runs the registered action for each input line that matches its pattern.
	 */
	private void process() throws Exception {
		sapSpec.setTagName("Dictionary");
		processor.addAction(BEGIN_PATTERN, new BeginAction());
		processor.addAction(END_PATTERN, new EndAction());
		processor.addAction(NAME_PATTERN, new NameAction());
		processor.addAction(TYPE_PATTERN, new TypeAction());
		processor.addAction(DESCRIPTION_PATTERN, new DescriptionAction());
		processor.addAction(BYTE_FIRST_PATTERN, new ByteFirstAction());
		processor.addAction(BYTE_LAST_PATTERN, new ByteLastAction());
		processor.addAction(STATUS_PATTERN, new StatusAction());
		processor.addAction(LOOPMIN_PATTERN, new LoopMinAction());
		processor.addAction(LOOPMAX_PATTERN, new LoopMaxAction());
		processor.processMatches(fis, System.out);
	}

	public XMLSAPElement getXML() {
		return sapSpec;
	}

	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("Usage: java fileName");
			return;
		}
		String fileName = args[0];
		try {
			SAPParser vi = new SAPParser(fileName);
			System.err.println("--------------------------------\n"
				+ vi.getXML()
				+ "--------------------------------\n");
		} catch (Exception ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * returns the parse location for the given begin tag type
	 * 
	 * @param name -
	 *                   the begin tag type to be parsed
	 */
	private static int getBeginType(String name) {
		// Comparisons are exact and case-sensitive; for example "Segment" would fall through to
		// PARSE_NONE.
		if (name.equals("FIELDS")) {
			return PARSE_FLD;
		} else if (name.equals("SEGMENT")) {
			return PARSE_SEG;
		} else if (name.equals("GROUP")) {
			return PARSE_GRP;
		} else if (name.equals("CONTROL_RECORD")) {
			return PARSE_CTRL;
		} else if (name.equals("DATA_RECORD")) {
			return PARSE_DATA;
		} else if (name.equals("STATUS_RECORD")) {
			return PARSE_STAT;
		} else if (name.equals("IDOC")) {
			return PARSE_IDOC;
		} else {
			return PARSE_NONE;
		}
	}

	class BeginAction implements MatchAction {

		public BeginAction() {
		}

		public void processMatch(MatchActionInfo info) {
			String match = info.match.toString().trim();
			// The appended space guarantees indexOf finds a space. For example, "  BEGIN_SEGMENT
			// ABC" gives "SEGMENT ABC ", so type is "SEGMENT" and value "ABC", while "
			// BEGIN_IDOC" gives type "IDOC" and an empty value.
			match = match.substring(match.indexOf("BEGIN_") + "BEGIN_".length()) + " ";
			int spaceLoc = match.indexOf(" ");
			String type = match.substring(0, spaceLoc);
			String value = match.substring(spaceLoc).trim();

			currentParseLocation = getBeginType(type);
			XMLSAPElement newChild = new XMLSAPElement();
			switch (currentParseLocation) {
				case PARSE_CTRL :
					newChild.setTagName("CONTROL");
					value = "CONTROL";
					break;
				case PARSE_DATA :
					newChild.setTagName("DATA");
					value = "DATA";
					dataElement = newChild;
					break;
				case PARSE_STAT :
					newChild.setTagName("STATUS");
					value = "STATUS";
					break;
				case PARSE_IDOC :
					newChild.setTagName("IDOC");
					break;
				case PARSE_GRP :
					newChild.setTagName("Group");
					break;
				case PARSE_SEG :
					newChild.setTagName("Segment");
					break;
				default :
					newChild = null;
			}
			// BEGIN_FIELDS and unknown types add no node, so their NAME lines attach directly to
			// the enclosing block.
			if (newChild != null) {
				newChild.setID(value);
				curParent.addChild(newChild);
				curParent = newChild;
				// A DATA_RECORD block must appear before the first SEGMENT, since dataElement is
				// read here; clones keep the template's children independent of each segment.
				if (currentParseLocation == PARSE_SEG) {
					// Start from copies of the data record's children
					Iterator dataChildren = dataElement.getChildren().iterator();
					while (dataChildren.hasNext()) {
						newChild.addChild((XMLSAPElement)(((XMLSAPElement)(dataChildren.next())).clone()));
					}
				}
			}
		}
	}

	class EndAction implements MatchAction {

		public EndAction() {
		}

		public void processMatch(MatchActionInfo info) {
			// END_FIELDS lines match here but do not climb, mirroring BeginAction, which created
			// no node for FIELDS.
			if (info.match.toString().indexOf("FIELD") == -1) {
				curParent = (XMLSAPElement)(curParent.getParent());
				if (curParent == null) {
					System.err.println("Too many END tags");
				}
				// After climbing, curParent is the DATA node's parent, so the DATA node is
				// detached from the tree, but dataElement still references it; removing SDATA
				// first keeps it out of every segment cloned afterwards.
				if (info.match.toString().indexOf("DATA_RECORD") != -1) {
					// We aren't keeping track of the SDATA, so get rid of it
					dataElement.removeChild(dataElement.getChildByID("SDATA"));
					// Remove the data element as its children should've been transfered to the segment
					curParent.removeChild(dataElement);
				}
			}
			currentParseLocation = PARSE_NONE;
		}
	}

	class NameAction implements MatchAction {

		public NameAction() {
		}

		public void processMatch(MatchActionInfo info) {
			List tokens =
				ExpUtil.tokenize(info.match.toString().trim(), SAPParser.SEPARATOR);
			// Only the last space-separated token is kept, e.g. "  NAME  ABC" yields "ABC".
			String name = (String)(tokens.get(tokens.size() - 1));
			XMLSAPElement element = new XMLSAPElement();
			element.setTagName("Element");
			element.addProperty("ID", name);
			curParent.addChild(element);
			curElement = element;
		}
	}

	class TypeAction implements MatchAction {

		public TypeAction() {
		}

		public void processMatch(MatchActionInfo info) {
			List tokens =
				ExpUtil.tokenize(info.match.toString().trim(), SAPParser.SEPARATOR);
			String type = (String)(tokens.get(tokens.size() - 1));
			// The type is set only while getDatatype() returns null, and TYPE lines seen before
			// any NAME are ignored.
			if ((curElement != null)
				&& (curElement.getDatatype() == null)) {
				curElement.addProperty("Type", type);
			}
		}
	}

	class DescriptionAction implements MatchAction {

		public DescriptionAction() {
		}

		public void processMatch(MatchActionInfo info) {
			String matchString = info.match.toString().trim();
			// Unlike the other actions, this keeps everything after "TEXT", spaces included: "
			// TEXT Order header" gives "Order header", stored as the element's "Name" property.
			String description =
				matchString.substring(
					matchString.indexOf("TEXT") + "TEXT".length()).trim();
			if ((curElement != null)
				&& (curElement.getDescription() == null)) {
				curElement.addProperty("Name", description);
			}
		}
	}

	class ByteFirstAction implements MatchAction {

		public ByteFirstAction() {
		}

		public void processMatch(MatchActionInfo info) {
			List tokens =
				ExpUtil.tokenize(info.match.toString().trim(), SAPParser.SEPARATOR);
			String token = (String)(tokens.get(tokens.size() - 1));
			int first = -1;
			try {
				first = Integer.parseInt(token);
				// BYTE_FIRST and BYTE_LAST become "Min" and "Max" on the current leaf element; a
				// non-numeric token is skipped and the property is not added.
				curElement.addProperty("Min", first);
			} catch (NumberFormatException nfe) {
			}
		}
	}

	class ByteLastAction implements MatchAction {

		public ByteLastAction() {
		}

		public void processMatch(MatchActionInfo info) {
			List tokens =
				ExpUtil.tokenize(info.match.toString().trim(), SAPParser.SEPARATOR);
			String token = (String)(tokens.get(tokens.size() - 1));
			int last = -1;
			try {
				last = Integer.parseInt(token);
				curElement.addProperty("Max", last);
			} catch (NumberFormatException nfe) {
			}
		}
	}

	class StatusAction implements MatchAction {

		public StatusAction() {
		}

		public void processMatch(MatchActionInfo info) {
			List tokens =
				ExpUtil.tokenize(info.match.toString().trim(), SAPParser.SEPARATOR);
			String status = (String)(tokens.get(tokens.size() - 1));
			// STATUS applies to the enclosing block (curParent), not to the last named element.
			curParent.addProperty("Req", status);
		}
	}

	class LoopMinAction implements MatchAction {

		public LoopMinAction() {
		}

		public void processMatch(MatchActionInfo info) {
			List tokens =
				ExpUtil.tokenize(info.match.toString().trim(), SAPParser.SEPARATOR);
			String token = (String)(tokens.get(tokens.size() - 1));
			int min = -1;
			try {
				min = Integer.parseInt(token);
			} catch (NumberFormatException nfe) {
				for (int i=0; i < token.length(); i++) {
					if (!Character.isDigit(token.charAt(i))) {
					}
				}
				// Non-numeric minimum becomes the smallest integer value
				min = Integer.MIN_VALUE;
			}
			// LOOPMIN and LOOPMAX set "Min" and "Max" on the enclosing group or segment; for
			// example, "  LOOPMAX 9999" stores 9999.
			curParent.addProperty("Min", min);
		}
	}

	class LoopMaxAction implements MatchAction {

		public LoopMaxAction() {
		}

		public void processMatch(MatchActionInfo info) {
			List tokens =
				ExpUtil.tokenize(info.match.toString().trim(), SAPParser.SEPARATOR);
			String token = (String)(tokens.get(tokens.size() - 1));
			int max = -1;
			try {
				max = Integer.parseInt(token);
			} catch (NumberFormatException nfe) {
				for (int i=0; i < token.length(); i++) {
					if (!Character.isDigit(token.charAt(i))) {
					}
				}
				// Non-numeric maximum becomes the largest integer value
				max = Integer.MAX_VALUE;
			}
			curParent.addProperty("Max", max);
		}
	}
}
