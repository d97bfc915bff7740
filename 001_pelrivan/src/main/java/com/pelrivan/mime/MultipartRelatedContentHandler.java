/*
 * Converts multipart/related content into MimeMultipartRelated objects and writes them back out,
 * both through the URLConnection content-handler API and through the activation data-handler API.
 * Parsing reads the stream line by line, takes the boundary from the first line starting with
 * "--", and turns each block of lines between delimiters into a MimeBodyPart with makeBodyPart.
 * Writing hands the object to MimeMultipartRelated.writeTo. Content types are compared with
 * MIMETYPE ignoring case, so "multipart/related" matches too.
 */
package com.pelrivan.mime;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URLConnection;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.ParseException;

/**
 * This class is responsible for converting mime messages of type multipart/related or Multipart/Related
 * into MimeMultipartRelated objects, and for writing them back to a stream.
 */
public class MultipartRelatedContentHandler extends java.net.ContentHandler implements javax.activation.DataContentHandler{

   static public final String MIMETYPE = "Multipart/Related";
   /**
    * The single flavor offered maps this MIME type to the MimeMultipartRelated class.
    */
   static public DataFlavor[] dataFlavors = new DataFlavor[] {
      new ActivationDataFlavor (MimeMultipartRelated.class, MIMETYPE, "Related attachments")
      };   
         
   public MultipartRelatedContentHandler() {}
    

   
   /*
    * Parses the multipart content from the connection's input stream.
    */
   public Object getContent(URLConnection urlc)  throws IOException {
     // Unlike the DataSource variant, this path parses without checking any content type.
     return parseMultipart(urlc.getInputStream());
   }
   
   public DataFlavor[] getTransferDataFlavors() {
       return dataFlavors;
   }
   
   
  /**
   * Checks that the data source matches the requested flavor, then parses its content.
   */
   public Object getTransferData(DataFlavor flavor, DataSource ds)
      throws UnsupportedFlavorException, IOException {
      try {
         ContentType sourceContentType = new ContentType(ds.getContentType());
         ContentType flavorContentType = new ContentType(flavor.getMimeType());
         
         // Example: a source of "multipart/related; boundary=x" and a flavor of
         // "Multipart/Related" have the same base type once case is ignored, so they pass;
         // parameters are not compared.
         if(!sourceContentType.getBaseType().equalsIgnoreCase(flavorContentType.getBaseType())) {
            throw new UnsupportedFlavorException(flavor);
         }
         
      } catch (ParseException pe) {
         throw new IOException("Illegal ContentType passed into MultipartRelatedContentHandler.getTransferData. " + pe);
      }
      // getContent checks the base type against MIMETYPE as well, so a flavor of another type that
      // matches the source still ends in an IOException.
      return getContent(ds);
   }
   
   public Object getContent(DataSource ds) throws IOException {
         
      try {
         ContentType cType = new ContentType(ds.getContentType());
         
         if(cType.getBaseType().equalsIgnoreCase(MIMETYPE)) {
            return parseMultipart(ds.getInputStream());
         } else {
            throw new IOException ("Data with content type of " + cType + " passed into MultipartRelatedContentHandler");
         }
      } catch (ParseException pe) {
         throw new IOException ("Invalid mime type passed to MultipartRelatedContentHandler. " + pe);
      }
   }
   
   /**
    * Each line starting with "--" counts as a delimiter: the first fixes the boundary and throws
    * away any preamble, and each later one, the closing "--b--" included, turns the collected
    * lines into a part. Trace: "--b", "Content-Type: text/xml", "", "<a/>", "--b--" give boundary
    * "b" and one part with one header and the body "<a/>\n". With no delimiter line, the result
    * has no parts.
    */
   public MimeMultipartRelated parseMultipart(InputStream is) throws IOException {
   	
   	 String boundary = null;
       MimeMultipartRelated multipart = new MimeMultipartRelated();
       // Content is decoded here and re-encoded in makeBodyPart as ISO-8859-1, which maps each byte
       // to one char and back, so part bytes other than line terminators come through unchanged.
       BufferedReader reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
       String line = null;
       String content = "";
       
       while((line = reader.readLine()) != null) {
          if(line.startsWith("--")) {
             if(boundary == null) {
                boundary = line.substring(2);
                content = "";
                continue;
             } else {
                try {
                   BodyPart part = makeBodyPart(boundary,content); 
                   multipart.addBodyPart(part);
                   content = "";
                   continue;
                } catch (javax.mail.MessagingException me) {
                   throw new RuntimeException("");
                }
             }
          } else if ( line.equals("--" + boundary + "--\n") ) {
             break;
          } else {
             content += line + "\n";
          }
       }
       // Replaces the boundary generated by the constructor with the one read, so writing the
       // result reuses the delimiter of the input.
       multipart.setBoundary(boundary);
       try { 
         // A failure to update headers is only printed, and the multipart is still returned.
         multipart.saveChanges();
       } catch (javax.mail.MessagingException me) {
         me.printStackTrace(System.err);
       }
       
       return multipart;   	
   	
   }
   
   
   /**
    * Lines up to the first empty line are header lines; the lines after it, up to one starting
    * with "--" + boundary, form the body. readLine drops both "\n" and "\r\n", so every body line
    * ends with "\n" only, and ISO-8859-1 writes each char back as one byte.
    */
   public MimeBodyPart makeBodyPart(String boundary, String content) throws IOException, MessagingException 
   {
      BufferedReader reader = new BufferedReader(new StringReader(content));
      String line = null;
      
      
      InternetHeaders headers = new InternetHeaders();
      
      while( (line = reader.readLine()) != null)
      {
         if( line.equals("")) 
         {
            break;
         } else {
            headers.addHeaderLine(line);
         }
      }
      
      ByteArrayOutputStream os = new ByteArrayOutputStream();    
      
      // make sure to stop reading lines as soon as we run into another boundary
      while ( (line = reader.readLine()) != null && !line.startsWith("--"+boundary) ) 
      {
          line = line + "\n";
          os.write(line.getBytes("ISO-8859-1"));
      }
      
      return new MimeBodyPart(headers,os.toByteArray());
   }
   
   
   /*
    * Writes a MimeMultipartRelated object to the stream.
    */
   public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
      
      try {
         ContentType cType = new ContentType(mimeType);
         
         if(cType.getBaseType().equalsIgnoreCase(MIMETYPE)) {
            MimeMultipartRelated multipart = (MimeMultipartRelated)obj;
            multipart.writeTo(os);
         } else {
            throw new IOException("Could not write this mime type to a stream.");
         }
      } catch (MessagingException me) {
         me.printStackTrace(System.err);
         throw new IOException ("Messaging Exception while trying to write multipart object. " + me);
      } catch (ClassCastException cce) {
         System.err.println("Passed a " + obj.getClass().getName() + " object with type " + mimeType);
         cce.printStackTrace(System.err);
         throw new IOException("Bad object passed into DataContentHandler. " + cce);
      }
   }


}
