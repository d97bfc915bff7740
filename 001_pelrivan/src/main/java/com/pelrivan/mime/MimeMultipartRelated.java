package com.pelrivan.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.BodyPart;
import javax.mail.MessagingException;

/**
 * This class is used internally by the MultipartRelatedContentHandler to store mime multipart/related messages in.
 * It keeps its own boundary string so that the separator on outbound messages can be controlled.
 */
public class MimeMultipartRelated extends javax.mail.internet.MimeMultipart {

   /**
    * writeTo uses this boundary, not the one the superclass generates.
    */
   String boundary;
   // boundaries are generated from the current date and time.
   static SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd.hhmmssss.SSS"); 

   public MimeMultipartRelated() {
      super("related");
      synchronized (fmt) { boundary = "vendor.ebxml.agent." + fmt.format(new Date()); }
      // Replaces the type the superclass constructor set, which carried a boundary parameter. This
      // value carries this object's own boundary.
      super.contentType = "multipart/related; boundary=\"" + boundary + "\"";
   }

   public String getBoundary() {
      return boundary;
   }

   public void setBoundary(String b) {
      boundary = b;
      super.contentType = "multipart/related; boundary=\"" + boundary + "\"";
   }

   /**
    * Writes each body part preceded by '--' and this object's boundary,
    * followed by the closing boundary.
    */
   public void writeTo(OutputStream os) throws IOException, MessagingException {
         // Lines end with "\n" only. A MessagingException is passed on to the caller.
         // The writer is not closed, so os stays open.
         OutputStreamWriter writer;
         
         try {
            writer = new OutputStreamWriter(os);
            String boundary = getBoundary();            
            for (int i=0; i < super.getCount(); i++) {
		               writer.write("--" + boundary + "\n");
		               BodyPart part = super.getBodyPart(i);
                   // Each part writes straight to os. Without this flush, the buffered boundary
                   // line would land after the part's bytes.
                   writer.flush();
                   part.writeTo(os);
                   writer.write("\n");
            }
            
            writer.write("--"+boundary+"--\n");
            writer.flush();
               
         } catch ( MessagingException me ) {
            throw me;
         }   
   }
   
   /**
    * Delegates to MimeMultipart.updateHeaders() so that the
    * headers are synched up properly.
    */
   public void saveChanges() throws MessagingException {
      // updateHeaders also updates the headers of every body part.
      super.updateHeaders();
   }

   
   
}
