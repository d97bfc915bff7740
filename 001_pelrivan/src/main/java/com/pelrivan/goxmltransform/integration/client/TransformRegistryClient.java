/*
 * Turns value-substitution and UID lookup requests into registry queries and converts the SOAP
 * replies back into request objects. Each request path builds a CommandObject with
 * RegistryQueryAssembler, turns it into a Document with ContentRequestBuilder, and sends it
 * through a pooled RegistryHandler's retrieveCCs. The reply is then parsed directly or handed to a
 * response converter. The single-value and UID paths check RequestCache first and query only on a
 * miss. Registry URL, initialization flag and debug settings are static and shared, and are set by
 * init, which should run before any request so the handler gets a real URL.
 */
package com.pelrivan.goxmltransform.integration.client;

import com.pelrivan.goxmltransform.integration.common.CommandObject;
import com.pelrivan.goxmltransform.integration.common.Constants;
import com.pelrivan.goxmltransform.integration.common.ContentRequestBuilder;
import com.pelrivan.goxmltransform.integration.common.ITransformClient;
import com.pelrivan.goxmltransform.integration.common.ITransformGUIClient;
import com.pelrivan.goxmltransform.integration.common.ITransformRegistryClient;
import com.pelrivan.goxmltransform.integration.common.RegistryQueryAssembler;
import com.pelrivan.goxmltransform.integration.common.TransformRegistryException;
import com.pelrivan.goxmltransform.integration.common.UIDRequestWrapper;
import com.pelrivan.soap.SOAPMessage;
import com.pelrivan.xml.DOMUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Both client interfaces are served by this one implementation; instances hold no state of their
 * own, so every instance uses the same static registry settings.
 */
public class TransformRegistryClient implements ITransformRegistryClient, ITransformGUIClient

{

		
		/**
		 * The only argument createNewRegistryInterface(String) accepts; it is public and not
		 * final, so it can be reassigned at runtime.
		 */
		public static String TRANSFORM_GUI_INTERFACE = "GUI";
		
		/**
		 * Passed to every handler built by getRegistryHandler; until init sets a real URL,
		 * handlers are configured with this placeholder text.
		 */
		private static String registryUrl = "no registry specified";
		/**
		 * Cleared by init when the URL changes, so the configuration file and debug log are set up
		 * again for the new registry.
		 */
		private static boolean INITIALIZED = false;
		private static final String REGISTRY_REQUEST_PROBLEM = "There were problems retrieving the requested information from the Registry";
		
		
		/**
		 * Fills the wrapper's requests from a multi-request reply using MultipleResponseConverter;
		 * converter errors leave unchanged.
		 */
		private MultipleRequestWrapper convertResponseToWrapper(SOAPMessage aSOAPMessage, 
				MultipleRequestWrapper listOfClientRequestObjects) throws TransformRegistryException
		{
			try
			{
				IMultipleResponseXMLFormatter aResponseConverter = new MultipleResponseConverter();
				listOfClientRequestObjects = aResponseConverter.convert(aSOAPMessage, listOfClientRequestObjects);
			}
			catch (TransformRegistryException e)
			{
				throw e;
			}
			return listOfClientRequestObjects;
		}

		/**
		 * UID counterpart of the multi-request converter, using EngineResponseConverter on the
		 * partly cached wrapper.
		 */
		private UIDRequestWrapper convertResponseToWrapper(SOAPMessage aSOAPMessage, 
				UIDRequestWrapper aUIDRequestWrapper) throws TransformRegistryException
		{
			try
			{
				IResponseXMLFormatter aResponseConverter = new EngineResponseConverter();
				aUIDRequestWrapper = aResponseConverter.convert(aSOAPMessage, aUIDRequestWrapper);
			}
			catch (TransformRegistryException e)
			{
				throw e;
			}
			return aUIDRequestWrapper;
		}


		public static ITransformRegistryClient createNewRegistryInterface()
		{
			return new TransformRegistryClient();
		}
		
		/**
		 * The comparison is case-sensitive, and equals is called on the argument, so a null type
		 * raises NullPointerException rather than TransformRegistryException.
		 */
		public static ITransformClient createNewRegistryInterface(String aInterfaceType) throws TransformRegistryException
		{
			if(aInterfaceType.equals(TRANSFORM_GUI_INTERFACE))
			{
				return new TransformRegistryClient();
			}
			else
			{
				throw new TransformRegistryException("can't create an interface based on this argument: "
						+ aInterfaceType);
			}
		}

		private void debug(ClientRequestObject existingClientRequestObject)
		{
				Constants.log.println("existingClientRequestObject= " + existingClientRequestObject);
				Constants.log.println("existingClientRequestObject.getSubstitutedValue() "
						+ existingClientRequestObject.getSubstitutedValue());
		}
		
		// returns a RegistryHandler from the pool
		private RegistryHandler getRegistryHandler() throws TransformRegistryException
		{
			RegistryHandler lnkRegistryHandler	= RegistryHandlerThreadPool.getARegistryHandler(); 
			lnkRegistryHandler.initialize(new IntegrationConfiguration(getRegistryUrl()));
			return lnkRegistryHandler;
		}
		
		private static String getRegistryUrl()
		{
			return registryUrl;
		}

		public String getRegistryValueBasedOnFunction( String aFunctionString, 
			String stringToReplace,String aCoreComponentID, 
			String replacementProperty, String theRegistryCodeListUID, String callingComponent)
			throws TransformRegistryException
		
		{
			String result  = null;
			ArrayList listofEngineRequest = new ArrayList();
			
			ClientRequestObject aClientRequestObject = new ClientRequestObject(
				"@RegistryReplace", stringToReplace,
				aCoreComponentID, replacementProperty,
				theRegistryCodeListUID, callingComponent);
			listofEngineRequest.add(aClientRequestObject);
			
			try {
				
				// The freshly built request object is the cache key; a non-null match means an
				// earlier identical request already got a non-empty value.
				ClientRequestObject existingClientRequestObject = RequestCache
					.lookupClientRequestObject(aClientRequestObject);
				
				if(existingClientRequestObject!=null)
				{
					if(Constants.CLIENT_DEBUG_SERIOUS)
					{
						debug(existingClientRequestObject);
					}
				
					return existingClientRequestObject.getSubstitutedValue();
				}
				else
				{
					// lnkRegistryHandler is stored in the thread pool.
					RegistryHandler lnkRegistryHandler = getRegistryHandler();
					
					// The list holds just this one request, so the query asks for a single value.
					CommandObject aCommandObject = new RegistryQueryAssembler().commandObjectQueryHandler(listofEngineRequest);
					
					Document contentRequestDocument = new ContentRequestBuilder().buildRequest(aCommandObject);
					if (Constants.CLIENT_DEBUG || Constants.CLIENT_DEBUG_SERIOUS)
					{
						Constants.log.println(getClass() + " getRegistryValueBasedOnFunction printing request document*;");
						Constants.log.println(DOMUtils.makeString(contentRequestDocument));
					}
					SOAPMessage aCC = lnkRegistryHandler
						.retrieveCCs(contentRequestDocument);
					
					if (Constants.CLIENT_DEBUG || Constants.CLIENT_DEBUG_SERIOUS)
					{
						Constants.log.println("*getRegistryValueBasedOnFunction printing response document*: ");
						aCC.writeTo(Constants.log);
					}
					
				
					// Example: a reply with Lookup value="EUR" gives "EUR", which is cached and
					// returned; value="" falls through to return stringToReplace.
					result = parseReplacementValue(aCC.getDocument());
					
					if(result.equals(""))
					{
						return stringToReplace;
					}
					else
					{
						if(Constants.CLIENT_DEBUG_SERIOUS)
						{
							Constants.log.println("parsed replacement value= " + result);
						}
						
						aClientRequestObject.addContentRequestDocument(aCC.getDocument());
						aClientRequestObject.setSubstitutedValue(result);
						RequestCache.addRequest(aClientRequestObject);
					}

				}
				
			} catch (NullPointerException npe)
			{	
				// Any null met along the way, such as a missing reply, becomes the generic
				// registry error; the stack trace is only written in debug mode.
				if (Constants.CLIENT_DEBUG || Constants.CLIENT_DEBUG_SERIOUS)
				{
					npe.printStackTrace(Constants.log);
				}
				throw new TransformRegistryException(REGISTRY_REQUEST_PROBLEM );
			}
			catch (TransformRegistryException tre )
			{
				
				// Rethrown unchanged so a registry error keeps its own message, such as one from
				// parseReplacementValue, instead of the generic one.
				throw tre;
				
			}
			catch (SAXException e)
			{
				if (Constants.CLIENT_DEBUG || Constants.CLIENT_DEBUG_SERIOUS)
				{
					e.printStackTrace(Constants.log);
				}
				throw new TransformRegistryException(REGISTRY_REQUEST_PROBLEM );
			}
			catch (IOException ioe)
			{
				if (Constants.CLIENT_DEBUG || Constants.CLIENT_DEBUG_SERIOUS)
				{
					ioe.printStackTrace(Constants.log);
				}
				throw new TransformRegistryException( REGISTRY_REQUEST_PROBLEM );
			}

			return result;

		}
		
		
		public String getRegistryValueBasedOnFunction( String aFunctionString, 
			String stringToReplace,String aCoreComponentID, String replacementProperty, 
			String theRegistryCodeListUID, String callingComponent, String RegistryServerURL)
			throws TransformRegistryException
		{
			return null;
		}
		
		/**
		 * Sends every request in the wrapper in one query and does not use the cache; the reply
		 * fills the same wrapper.
		 */
		public MultipleRequestWrapper getRegistryValues(
				MultipleRequestWrapper aMultipleRequestWrapper)
				throws TransformRegistryException {

			SOAPMessage aCC = null;
			try {
				// lnkRegistryHandler is stored in the thread pool.
				RegistryHandler lnkRegistryHandler = getRegistryHandler();
				
				
				CommandObject aCommandObject = 
					new RegistryQueryAssembler()
						.commandObjectQueryHandler(aMultipleRequestWrapper
									.getAlistofEngineRequest());

				Document contentRequestDocument = new ContentRequestBuilder()
						.buildRequest(aCommandObject);
				aCC = lnkRegistryHandler.retrieveCCs(contentRequestDocument);

			}
			catch (NullPointerException npe) 
			{	
				if (Constants.CLIENT_DEBUG || Constants.CLIENT_DEBUG_SERIOUS)
				{
					npe.printStackTrace(Constants.log);
				}
				throw new TransformRegistryException(REGISTRY_REQUEST_PROBLEM );
			}
			catch (SAXException e) 
			{
				if (Constants.CLIENT_DEBUG || Constants.CLIENT_DEBUG_SERIOUS)
				{
					e.printStackTrace(Constants.log);
				}
				throw new TransformRegistryException(REGISTRY_REQUEST_PROBLEM );
			}
			catch (IOException ioe) 
			{
				if (Constants.CLIENT_DEBUG || Constants.CLIENT_DEBUG_SERIOUS)
				{
					ioe.printStackTrace(Constants.log);
				}
				throw new TransformRegistryException( REGISTRY_REQUEST_PROBLEM );
			}

			// Conversion runs outside the try, so converter failures reach the caller as they are,
			// not as the generic message.
			return convertResponseToWrapper(aCC, aMultipleRequestWrapper);

		}

		/**
		 * Resolves UIDs: the cache splits the request into known and unknown UIDs, and only the
		 * unknown ones are queried, under the wrapper's security policy. The handler is fetched
		 * before the try, so failures there are not wrapped.
		 */
		public UIDRequestWrapper getUIDs(UIDRequestWrapper aUIDRequestWrapper)
		throws TransformRegistryException
		
		{
			SOAPMessage aSOAPMessage = null;
			Document contentRequestDocument = null;
			// this is the wrapper which hasn't been expanded with data from the
			// Registry
			UIDRequestWrapper cachedExtensionAddedWrapper = null;
			
			// lnkRegistryHandler is stored in the thread pool.
			RegistryHandler lnkRegistryHandler = getRegistryHandler();
			
			
			try  {

				
				List uncachedUIDS;
				new RequestCache();
				// look in the cache
				
				cachedExtensionAddedWrapper = RequestCache
					.lookupClientRequestObject(aUIDRequestWrapper);
				
				uncachedUIDS = cachedExtensionAddedWrapper.getUncachedUIDS();

				// Example: three UIDs requested with two already cached gives a query for the
				// remaining one.
				if (uncachedUIDS.size() > 0) {
					
					
					CommandObject aCommandObject = 
						new RegistryQueryAssembler().commandObjectQueryHandler(uncachedUIDS,aUIDRequestWrapper.getARegistrySecurityPolicy());
					contentRequestDocument = new ContentRequestBuilder()
							.buildRequest(aCommandObject);
					aSOAPMessage = lnkRegistryHandler
							.retrieveCCs(contentRequestDocument);
				
					if (Constants.CLIENT_DEBUG || Constants.CLIENT_DEBUG_SERIOUS)
					{
						Constants.log.println("uncached UID request:  \n"
								+ DOMUtils.makeString(contentRequestDocument)); 
						
						Constants.log.println("writing the whole SOAP message:  \n");
						aSOAPMessage.writeTo(Constants.log);
					}

					// at this point aSOAPMessage contains a document obtained
					// using the CCS
					aUIDRequestWrapper = convertResponseToWrapper(aSOAPMessage,
							cachedExtensionAddedWrapper);
				} else {
					// Every UID was cached, so the wrapper from the cache is returned without
					// contacting the registry.
					aUIDRequestWrapper = cachedExtensionAddedWrapper;
				}
				
				
			} catch (NullPointerException npe) {
				if (Constants.CLIENT_DEBUG || Constants.CLIENT_DEBUG_SERIOUS)
				{
						npe.printStackTrace(Constants.log);
				}
				throw new TransformRegistryException( REGISTRY_REQUEST_PROBLEM );
			} catch (SAXException e) {
				if (Constants.CLIENT_DEBUG || Constants.CLIENT_DEBUG_SERIOUS)
				{
						e.printStackTrace(Constants.log);
				}
				throw new TransformRegistryException( REGISTRY_REQUEST_PROBLEM );
			} catch (IOException ioe) {
				if (Constants.CLIENT_DEBUG || Constants.CLIENT_DEBUG_SERIOUS)
				{
						ioe.printStackTrace(Constants.log);
				}
				throw new TransformRegistryException(REGISTRY_REQUEST_PROBLEM); 
			}

			return aUIDRequestWrapper;
		}

/**
 * Initializes the client for the given registry.
 * @return true if the client is initialized
 */
		public static boolean init(String registryServerUrl) {
			// A different URL clears the cache and forces reconfiguration; the same URL with
			// INITIALIZED already true skips straight to returning true. A null URL raises
			// NullPointerException from equals.
			String debugLevel = null;
			if (!registryServerUrl.equals(registryUrl))
			{
				INITIALIZED = false;
				System.out.println("Connecting to a registry at "
						+ registryServerUrl);
				// flush the cache if the registry has changed
				RequestCache.resetCache();
			}
			registryUrl = registryServerUrl;
			if (!INITIALIZED) {
				try {
					/*
					 * client configuration information is read from a
					 * property file. So, if anything changes, you need to edit
					 * that file.
					 */
					InputStream in = null;
					in = TransformRegistryClient.class.getResourceAsStream("registryClientConfig.cfg");
					
					// The configuration resource is resolved relative to this class's package;
					// when it is absent, the current Constants values stay as they are.
					if (in != null) {
						Properties aProperties = new Properties();
						aProperties.load(in);
						debugLevel = aProperties.getProperty("debug");

						// "off" clears CLIENT_DEBUG only, "normal" sets CLIENT_DEBUG, and any
						// other value, compared case-insensitively, sets CLIENT_DEBUG_SERIOUS.
						if (debugLevel
								.equalsIgnoreCase("off")) {
							Constants.CLIENT_DEBUG = false;
						} else if (debugLevel
								.equalsIgnoreCase("normal")) {
							Constants.CLIENT_DEBUG = true;
						}

						else {
							Constants.CLIENT_DEBUG_SERIOUS = true;
						}

						// cacheExpiry is read as whole milliseconds, for example "60000" for one
						// minute; a non-numeric value throws NumberFormatException, which the
						// IOException handler does not catch.
						Constants.CACHE_AGE_MILLISECONDS = Integer
								.parseInt(aProperties.getProperty("cacheExpiry"));

					} else
						System.out
								.println("Problems loading the client configuration. "
										+ "Setting values to defaults.");
				} catch (IOException e) {
					System.out
							.println("Problems loading the client configuration. "
									+ "Setting values to defaults.");
				}

				// The log is opened in append mode, so several runs share one file, each beginning
				// with a date line.
				if (Constants.CLIENT_DEBUG || Constants.CLIENT_DEBUG_SERIOUS) {
					try {
						System.out.println("Debugging set to " + debugLevel); 

						String logFile = "TransformClientDebugLog.log";
						System.out.println("Initializing a debug logfile: ./" + logFile);

						FileOutputStream fout = new FileOutputStream(
								logFile, true);
						Constants.log = new PrintStream(fout);

						// separate different entries in the log
						Constants.log.println(new Date());
					} catch (FileNotFoundException e) {
						// The message goes to whatever Constants.log was before; returning false
						// leaves INITIALIZED false, so the next init call tries again.
						Constants.log
								.println("There is a problem creating the degugging log file: "
										+ e.getMessage());
						return false;
					}

				}

				INITIALIZED = true;
			}

			return INITIALIZED;
		}

		/**
		 * Reads the value attribute of the first Lookup element. If there is no Lookup or no
		 * value, the resulting NullPointerException is caught and replaced by a
		 * TransformRegistryException carrying the text of the first RegistryClientError, or a null
		 * message when there is none.
		 */
		private String parseReplacementValue(Document doc)
			throws TransformRegistryException {
		
				String result = null;
				String errorMessage = null;
		
				try  {
		            NamedNodeMap atts = doc.getElementsByTagName("Lookup").item(0).getAttributes();
		            Node value = atts.getNamedItem("value");
		            result = value.getNodeValue();
				} 
				catch (NullPointerException e) 
			    {
	
					if (doc.getElementsByTagName("RegistryClientError").getLength() > 0) {
						errorMessage = doc.getElementsByTagName(
								"RegistryClientError").item(0).getFirstChild()
								.getNodeValue();
					}
					throw new TransformRegistryException(errorMessage);
				}
				
				return result;
			}
}
