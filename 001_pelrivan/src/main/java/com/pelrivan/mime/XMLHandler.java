/*
 * Converts text/xml content to and from W3C DOM Documents. All three read paths parse the input
 * stream with DOMUtils.buildDocument and rethrow a SAXException as an IOException. writeTo
 * serializes a Document with DOMUtils.writeDocument or copies a byte array as is. Unlike the
 * multipart handler, the read paths check neither the content type nor the requested flavor.
 */
package com.pelrivan.mime;

import com.pelrivan.xml.DOMUtils;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataSource;
import javax.mail.internet.ContentType;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Converts text/xml content to and from W3C DOM Documents.
 *
 * @see java.awt.datatransfer.DataFlavor
 * @see javax.activation.DataContentHandler
 * @see java.net.ContentHandler
 * 
 *
 */
public class XMLHandler extends java.net.ContentHandler implements  javax.activation.DataContentHandler{


   /**
    * writeTo compares this value, ignoring case, with the base type of the MIME type it is given.
    */
   static public String MIMETYPE = "text/xml";
   static DataFlavor[] flavors = new DataFlavor[] {
      new ActivationDataFlavor (Document.class, "text/xml", "W3C DOM Document")
   };

   public XMLHandler() {}

   /*
    * Builds the Document from the input stream of the URLConnection.
    */
   public Object getContent(URLConnection urlc)  throws IOException {
      Document result;
      
      try {
         InputStream is = urlc.getInputStream();
         result = DOMUtils.buildDocument(is);
      } catch (SAXException sxe) {
         throw new IOException("Problem occured while parsing the XML Data from a URLConnection." +sxe);
      }
      return result;
   }   


   public DataFlavor[] getTransferDataFlavors() {
      return flavors;
   }
   
   /**
    * The flavor argument is not checked, so any requested flavor parses the source as XML.
    */
   public Object getTransferData(DataFlavor flavor, DataSource source)
      throws IOException  {
      
         Document result;
         
         try {
            InputStream is = source.getInputStream();
            result = DOMUtils.buildDocument(is);
         } catch (SAXException se) {
            throw new IOException("Problem occured while parsing transfer XML Data. " + se);
         }
         return result;
   }
   
   public Object getContent(DataSource source)
      throws IOException {
         
         Document result;
         
         try {
            InputStream is = source.getInputStream();
            result = DOMUtils.buildDocument(is);
         } catch (SAXException se) {
            throw new IOException("Parse error while getting content from a data source. " +se);
         }
         return result;
      
   }
   
   
   

   /**
    * Writes a Document, or raw bytes, to the stream.
    */
   public void writeTo(Object obj, String mimeType, OutputStream os) throws java.io.IOException {
       try {
         ContentType cType = new ContentType(mimeType);
         // Only the base type is checked, so "text/xml; charset=UTF-8" is accepted; its parameters
         // are ignored.
         if(! cType.getBaseType().equalsIgnoreCase(MIMETYPE)) {
           throw new IOException("Tried to write " + mimeType + " using an XMLHandler."); 
         }
         
         if (obj instanceof Document) {
            DOMUtils.writeDocument((Document)obj, os);
         } else {
            // Any object that is not a Document is cast to byte[], so an object of any other type
            // throws ClassCastException, which is not an IOException.
            byte[] buff = (byte[])obj;
            os.write(buff);
         }
       } catch (javax.mail.internet.ParseException pe) {
         // A mime type that cannot be parsed is only printed: nothing is written and no exception
         // reaches the caller.
         pe.printStackTrace(System.err);
      }

   }



}
