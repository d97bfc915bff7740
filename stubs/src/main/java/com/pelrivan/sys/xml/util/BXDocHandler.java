/*
 * Stand-in for the maker's XML database system library (com.pelrivan.sys.xml.util.BXDocHandler),
 * which can't be had: the document event interface that com.pelrivan.xml.ResultSetDOMBuilder implements.
 */
package com.pelrivan.sys.xml.util;

import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.xdm.DocumentInfo;
import com.pelrivan.sys.xml.xdm.XDMSimpleValue;
import com.pelrivan.sys.xml.xdm.XDMValue;

public interface BXDocHandler {

    void bxCharacters(char[] buf, int offset, int len);

    void bxComment(FlexStringBuffer buffer);

    void bxProcessingInstruction(String target, String data);

    void bxStartDocument(DocumentInfo docInfo);

    void bxStartElement(String elementName, int nsInfo, int typeId, int attrCount);

    void bxAttribute(String attributeName, int nsInfo, XDMValue data, FlexStringBuffer fsb);

    void bxText(FlexStringBuffer buffer);

    void bxSimpleValue(XDMSimpleValue value);

    void bxEndDocument();

    void bxEndElement(String tagname);

    void setCurrentDocId(Object docId);
}
