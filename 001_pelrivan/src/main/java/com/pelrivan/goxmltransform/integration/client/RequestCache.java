/*
 * Keeps a process-wide, time-limited cache in one static Hashtable, holding either client request
 * objects under their lookup key or registry component documents under their UID. Each entry
 * records when it was stored, and lookups ignore entries older than
 * Constants.CACHE_AGE_MILLISECONDS without removing them. Both kinds of key share one table, so a
 * UID equal to some lookup key replaces that entry.
 */
package com.pelrivan.goxmltransform.integration.client;

import com.pelrivan.goxmltransform.integration.common.Constants;
import com.pelrivan.goxmltransform.integration.common.UIDRequestWrapper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * Class handles caching for GoXMLRegistry
 * @see ClientRequestObject 
 */

public class RequestCache {

	static Hashtable requestCache = new Hashtable();
	
	
 /**
  * Only the field matching the constructor used is set; the other stays null.
  */
 static class TimedObject {
 	long timeCommittedInMilliseconds;
 	ClientRequestObject clientRequestObject;
 	Document cachedDocument;
	
 	public TimedObject(Document aCachedDocument) {
 		cachedDocument = aCachedDocument;
 		timeCommittedInMilliseconds = System.currentTimeMillis();
 	}
 	public TimedObject(ClientRequestObject aClientRequestObject) {	 
 		clientRequestObject = aClientRequestObject;
 		timeCommittedInMilliseconds = System.currentTimeMillis();
 		
 	}
 	private long getTimeCommitted() {
 		return timeCommittedInMilliseconds;
 	}
 }
 
	/**
	 * Add Request
	 * @param aClientRequestObject
	 */
	static void addRequest(final ClientRequestObject aClientRequestObject) {
		
		// The key is the code list UID joined to the replaced string, so "CL1"+"USD" and
		// "CL1U"+"SD" both give "CL1USD" and share an entry; put also restarts the entry's age.
		requestCache.put(aClientRequestObject.getLookupKey(), new TimedObject(aClientRequestObject));
		
	}
	
	/**
	 * Add Request
	 * @param uid
	 * @param d
	 */
	static void addRequest(final String uid, Document d) {
		
		requestCache.put(uid, new TimedObject(d));
		
	}
	
	/**
	 * Returns true if the entry is older than the cache age
	 * @param timeObjectCommitted
	 * @return
	 */
	private static boolean calcExpiry(long timeObjectCommitted) {
		long presentTime = System.currentTimeMillis();
		long diff = presentTime - timeObjectCommitted;
		// Strictly greater: stored at 1000 with an age of 500, a check at 1500 gives 500 and still
		// counts as fresh.
		if (diff > Constants.CACHE_AGE_MILLISECONDS) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Lookup Client Request
	 * @param aClientRequestObject
	 * @return
	 */
	static ClientRequestObject lookupClientRequestObject(final ClientRequestObject aClientRequestObject) {	
		
		// An entry stored by UID holds no request object, so this path then yields null.
		TimedObject aTimedObject = (TimedObject) requestCache.get(aClientRequestObject.getLookupKey());		
		
		if (aTimedObject != null ) {
			boolean expired = calcExpiry(aTimedObject.timeCommittedInMilliseconds);
			if (Constants.CLIENT_DEBUG_SERIOUS) {
				Constants.log.println("ClientRequestObject- aTimedObject.timeCommittedInMilliseconds "
						+ aTimedObject.timeCommittedInMilliseconds);
			
			}
			// Expired entries stay in the table until overwritten or resetCache runs.
			if (!expired) {
				return  aTimedObject.clientRequestObject;
			}
		}
		
		return null;
	}
	
	/**
	 * Method for UID - same as above but with UIDRequestWrapper
	 * @param aUIDRequestWrapper
	 * @return UIDREquestWrapper
	 */
	static UIDRequestWrapper lookupClientRequestObject(UIDRequestWrapper aUIDRequestWrapper) {	
		TimedObject aTimedObject;
		 // Requires getUIDs to return an ArrayList, otherwise the cast fails.
		 ArrayList uidList = (ArrayList)aUIDRequestWrapper.getUIDs();
		 Iterator it = uidList.iterator();
		 while (it.hasNext()) {
			UIDRequestWrapper.UIDProperties prop = (UIDRequestWrapper.UIDProperties)it.next();
			aTimedObject = (TimedObject) requestCache.get(prop.uid);		
			
			if (aTimedObject != null ) {
				boolean expired = calcExpiry(aTimedObject.timeCommittedInMilliseconds);
				if (!expired) {
					// UIDs with no fresh entry are left unchanged in the wrapper.
					prop.addExtensionList(aTimedObject.cachedDocument);
				}
			}
		 }		
		return aUIDRequestWrapper;
	}

	/**
	 * Clears the cache
	 */
	static void resetCache() {
		requestCache.clear();
	}
	
}
