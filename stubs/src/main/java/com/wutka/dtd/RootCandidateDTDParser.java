/*
 * Stand-in for the root-candidate search of the DTD parser version this code was written against;
 * dtdparser 1.21 has none. A 1.21 DTDParser that, when asked to guess the root, keeps the names of
 * the elements no other element contains (the same search 1.21 does) and throws
 * DTDException.MANY_ROOTS or DTDException.NO_ROOT unless there is exactly one.
 */
package com.wutka.dtd;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class RootCandidateDTDParser extends DTDParser {

    private List rootCandidates = new ArrayList();

    public RootCandidateDTDParser(File in, boolean trace) throws IOException {
	super(in, trace);
    }

    public RootCandidateDTDParser(Reader in, boolean trace) {
	super(in, trace);
    }

    public DTD parse(boolean guessRootElement) throws IOException {
	DTD result = super.parse(guessRootElement);
	if (!guessRootElement)
	    return result;

	Hashtable roots = new Hashtable(result.elements);
	Enumeration e = result.elements.elements();
	while (e.hasMoreElements()) {
	    DTDElement element = (DTDElement) e.nextElement();
	    if (element.content instanceof DTDContainer) {
		Enumeration items = ((DTDContainer) element.content).getItemsVec().elements();
		while (items.hasMoreElements())
		    removeElements(roots, result, (DTDItem) items.nextElement());
	    }
	}
	rootCandidates = new ArrayList(roots.keySet());
	if (rootCandidates.size() > 1)
	    throw DTDException.MANY_ROOTS;
	if (rootCandidates.isEmpty())
	    throw DTDException.NO_ROOT;
	return result;
    }

    /**
     * the names of the elements that no other element contains, as found by the last parse(true)
     */
    public List getRootCandidates() {
	return rootCandidates;
    }
}
