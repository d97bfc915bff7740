package com.pelrivan.mime;

import javax.activation.DataContentHandler;
import javax.activation.DataContentHandlerFactory;
import javax.activation.DataHandler;

/**
 * This class provides the DataContentHandlers and URLConnection ContentHandlers
 * we need to handle our MIME needs.  
 * To keep things simple, this class knows how to create handlers for all of the data flavors 
 * we define. 
 * 
 */
public class ContentHandlerFactory implements java.net.ContentHandlerFactory,DataContentHandlerFactory {
   
   static public ContentHandlerFactory SINGLETON = new ContentHandlerFactory();
   
   // this will automatically be called by any class that references ContentHandlerFactory
   static {
      // URLConnection accepts a content handler factory only once per JVM. If another factory is
      // already set, this throws an Error and the class fails to initialize.
      java.net.URLConnection.setContentHandlerFactory(SINGLETON);
      DataHandler.setDataContentHandlerFactory(SINGLETON);
   }
   
   /**
    * The match is case-insensitive against the bare type string, so a type carrying parameters is
    * not matched. null lets the caller fall back to its default handling.
    */
   public java.net.ContentHandler createContentHandler(String mimetype) {
      if(mimetype.equalsIgnoreCase("text/xml")) {
         return new XMLHandler();
      } else if (mimetype.equalsIgnoreCase(MultipartRelatedContentHandler.MIMETYPE)) {
         return new MultipartRelatedContentHandler();
      } else {
        // return null here for any unrecognized mime type.
        return null;
      }
   }
      
   /**
    * Must recognise the same types as createContentHandler so both lookup paths agree.
    */
   public DataContentHandler createDataContentHandler(String mimetype) {
      if(mimetype.equalsIgnoreCase("text/xml")) {
         return new XMLHandler();
      } else if (mimetype.equalsIgnoreCase(MultipartRelatedContentHandler.MIMETYPE)) {
         return new MultipartRelatedContentHandler();
      } else {
         return null;
      }
   }


}
