/*
 * Tests TransformRegistryClient end to end. The registry XML is written to a temporary file and
 * served over HTTP by StandInServers on a free port. The client, initialised with that URL, is
 * then queried for single code-list lookups, batched lookups and GUI UID requests. The server, URL
 * and client are static: startRegistry creates them once before any test and stopRegistry stops
 * the server after the last. The tests therefore share them and must not change the registry data.
 */
package com.pelrivan.goxmltransform.integration.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmltransform.integration.common.ITransformGUIClient;
import com.pelrivan.goxmltransform.integration.common.ITransformRegistryClient;
import com.pelrivan.goxmltransform.integration.common.TransformRegistryException;
import com.pelrivan.goxmltransform.integration.common.UIDRequestWrapper;
import com.pelrivan.standin.StandInServers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * The registry client against the registry stand-in in an embedded Jetty.
 */
public class TransformRegistryClientTest {

	/**
	 * Code list ISO3166 maps the Country attribute (codeName) to the Code attribute (codeValue)
	 * over two rows. Component uid-country refers to that list and carries a Label property, which
	 * the UID test reads back.
	 */
	static final String DATA = "<registry>"
		+ "<CodeList id=\"ISO3166\" codeName=\"Country\" codeValue=\"Code\">"
		+ "<Row Country=\"Germany\" Code=\"DE\"/><Row Country=\"United States\" Code=\"US\"/></CodeList>"
		+ "<component UID=\"uid-country\"><properties><Label>Country</Label></properties>"
		+ "<CodeList id=\"ISO3166\" codeName=\"Country\" codeValue=\"Code\"/></component>"
		+ "</registry>";

	/**
	 * A ClassRule keeps the folder for the whole class, so the registry file stays in place while
	 * the server reads it, until after stopRegistry.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	static Server server;
	static String url;
	static ITransformRegistryClient client;

	@BeforeClass
	public static void startRegistry() throws Exception {
		File data = folder.newFile("registry.xml");
		FileWriter writer = new FileWriter(data);
		writer.write(DATA);
		writer.close();
		// Port 0 lets the server choose a free port, which getPort reports for building the URL.
		// The maps folder is created empty.
		server = StandInServers.start(0, data.getPath(), folder.newFolder("maps"));
		url = "http://localhost:" + StandInServers.getPort(server) + StandInServers.REGISTRY_PATH;
		// init must succeed before createNewRegistryInterface, which returns the client that every
		// test uses.
		assertTrue(TransformRegistryClient.init(url));
		client = TransformRegistryClient.createNewRegistryInterface();
	}

	@AfterClass
	public static void stopRegistry() throws Exception {
		server.stop();
	}

	/**
	 * Wraps one replace lookup on component uid-country under the engine's component id. The
	 * property names the direction as List.<from>.<to>: List.Country.Code turns Germany into DE.
	 */
	String lookup(String code, String property, String codeList) throws TransformRegistryException {
		return client.getRegistryValueBasedOnFunction(ITransformRegistryClient.FUNC_REGISTRY_REPLACE, code,
			"uid-country", property, codeList, ITransformRegistryClient.ENGINE_COMPONENT_ID);
	}

	@Test
	public void codeListLookupReplacesTheCode() throws Exception {
		assertEquals("DE", lookup("Germany", "List.Country.Code", "ISO3166"));
	}

	@Test
	public void codeTheRegistryLacksIsKeptAndUnknownListIsAnError() throws Exception {
		// A value missing from a known list comes back unchanged, here Spain. A list id the
		// registry lacks raises TransformRegistryException with the exact message checked below.
		assertEquals("Spain", lookup("Spain", "List.Country.Code", "ISO3166"));
		try {
			lookup("Germany", "List.Country.Code", "ISO4217");
			fail("unknown code list");
		} catch (TransformRegistryException e) {
			assertEquals("Code list ISO4217 is not in the registry", e.getMessage());
		}
	}

	@Test
	public void registryValuesAreMatchedBackToTheirRequests() throws Exception {
		ClientRequests requests = new ClientRequests();
		// The two requests run in opposite directions over the same list. List.Code.Country maps
		// US to United States, and List.Country.Code maps Germany to DE.
		requests.addRequest("@RegistryReplace", "US", "uid-country", "List.Code.Country", "ISO3166",
			ITransformRegistryClient.ENGINE_COMPONENT_ID);
		requests.addRequest("@RegistryReplace", "Germany", "uid-country", "List.Country.Code", "ISO3166",
			ITransformRegistryClient.ENGINE_COMPONENT_ID);
		MultipleRequestWrapper wrapper = client.getRegistryValues(new MultipleRequestWrapper(requests,
			ITransformRegistryClient.ENGINE_COMPONENT_ID, "user", "password", url));
		assertFalse(wrapper.hasError);
		// Answers keep the order in which the requests were added, so indexes 0 and 1 match the
		// two addRequest calls.
		ArrayList answered = wrapper.getAlistofEngineRequest();
		assertEquals("United States", ((ClientRequestObject) answered.get(0)).getLookedUpValue());
		assertEquals("DE", ((ClientRequestObject) answered.get(1)).getLookedUpValue());
	}

	@Test
	public void uidRequestReturnsTheComponentOrNotLocated() throws Exception {
		// Asking for TRANSFORM_GUI_INTERFACE returns an object that can be cast to
		// ITransformGUIClient, which the single-argument call is not relied on to do.
		ITransformGUIClient gui = (ITransformGUIClient) TransformRegistryClient
			.createNewRegistryInterface(TransformRegistryClient.TRANSFORM_GUI_INTERFACE);
		UIDRequestWrapper wrapper = gui.getUIDs(new UIDRequestWrapper(
			new ArrayList(Arrays.asList(new String[] {"uid-country", "uid-missing"})),
			ITransformGUIClient.GUI_COMPONENT_ID, ITransformGUIClient.GUI_COMPONENT_ID, url));

		// Results keep the order of the requested UIDs: uid-country comes first and is located,
		// and uid-missing comes second and is not.
		UIDRequestWrapper.UIDProperties found = (UIDRequestWrapper.UIDProperties) wrapper.getUIDs().get(0);
		assertTrue(found.getLocated());
		assertEquals("Country", found.getPropertyList().getElementsByTagName("Label").item(0)
			.getFirstChild().getNodeValue());
		// getCodeLists holds the component's CodeList reference with its id and codeValue
		// attributes, and no Row children are needed for this check.
		Element codeList = (Element) found.getCodeLists().getElementsByTagName("CodeList").item(0);
		assertEquals("ISO3166", codeList.getAttribute("id"));
		assertEquals("Code", codeList.getAttribute("codeValue"));

		assertFalse(((UIDRequestWrapper.UIDProperties) wrapper.getUIDs().get(1)).getLocated());
	}
}
