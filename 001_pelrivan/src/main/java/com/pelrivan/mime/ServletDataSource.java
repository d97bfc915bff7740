package com.pelrivan.mime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * DataSource backed by a ServletRequest.  Headers are taken from the
 * HTTP request, or loaded from the input stream for other requests.
 * 
 */
public class ServletDataSource implements javax.activation.DataSource {

	/**
	 * Uses a 12-hour clock with the am/pm marker, so names from the two halves of a day still
	 * differ. The formatter and counter are static and shared by every instance.
	 */
	static SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd.ahhmmss.SSS");
	static int highGrainID = 1; 
	static String lastDate;

	InternetHeaders headers;
	ServletRequest request;
	String name;

	public ServletDataSource(ServletRequest request)
			throws javax.mail.MessagingException, java.io.IOException {
		this.request = request;
		headers = new InternetHeaders();

		// For HTTP, the headers come from the request and the stream is left at the body.
		// Otherwise the headers are read from the start of the stream, so getInputStream returns
		// what follows them.
		if (request instanceof HttpServletRequest) {
			HttpServletRequest hreq = (HttpServletRequest) request;

			Enumeration headerNames = hreq.getHeaderNames();
			while (headerNames.hasMoreElements()) {
				String key = (String) headerNames.nextElement();
				String value = hreq.getHeader(key);
				// setHeader replaces earlier values, and getHeader yields only the first value of
				// each name.
				headers.setHeader(key, value);
			}

		} else {
			headers.load(request.getInputStream());
		}
		// Multiple Content-ID values are joined with ";". Absent means null, so a name is
		// generated.
		if ((name = headers.getHeader("Content-ID", ";")) == null) {
			name = makeName();
		}
	}

	
	/**
	 * Generates a name from the current time, adding a counter that
	 * distinguishes names generated within the same formatted time.
	 */
	public static synchronized String makeName() {
		// Calls that format to the same time get ".1", ".2" and so on. A new formatted time resets
		// the counter to 1.
		String name = df.format(new Date());
      if(name.equals(lastDate)) { 
         highGrainID++;
      } else {
         highGrainID = 1;
         lastDate = name;
      }
      return (name + "." + highGrainID);
	}

	/*
	 * Returns the base type of the Content-Type header, or null if it cannot be parsed.
	 */
	public String getContentType() {
		try {
			String ctype = headers.getHeader("Content-Type", ";");
			ContentType contentType = new ContentType(ctype);
			return (contentType.getBaseType());
		} catch (javax.mail.internet.ParseException pe) {
			pe.printStackTrace(System.err);
			return null;
		}
	}

	public InputStream getInputStream() throws IOException {
		// Every call returns the same request stream, which can be consumed only once.
		return request.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("OutputStream not available from ServletDataSource.");
	}

	/**
	 * @return the Content-ID of this request, or a generated name if there is none.
	 */
	public String getName() {
		return name;
	}

}
