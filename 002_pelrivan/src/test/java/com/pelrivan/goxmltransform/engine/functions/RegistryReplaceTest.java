/*
 * Runs a template whose rule calls @REGISTRYREPLACE against an embedded Jetty server loaded with a
 * one-row code list, checking that a listed value is replaced and an unlisted one kept. The engine
 * finds the registry URL through Settings, a ResourceBundle named by the transform.config property
 * and read when Xchg.loadConfigFile runs, so the URL has to be stored, the property set and the
 * settings reloaded, in that order, before the manager runs. The finally block removes the
 * property, reloads the settings and stops the server, so later tests see the default
 * configuration again.
 */
package com.pelrivan.goxmltransform.engine.functions;

import static org.junit.Assert.assertTrue;

import com.pelrivan.goxmltransform.BehindLicenceCheck;
import com.pelrivan.goxmltransform.GoXMLTransformManager;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.integration.client.TransformRegistryClient;
import com.pelrivan.standin.StandInServers;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;

import org.eclipse.jetty.server.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A template whose rule uses @REGISTRYREPLACE, against the registry stand-in in an embedded Jetty
 * named by the transform.registry.url setting.
 */
public class RegistryReplaceTest {

	/**
	 * The rule passes the party's country together with the three quoted registry arguments; the
	 * last one matches the CodeList id written by the test.
	 */
	static final String TEMPLATE = "<TransformTemplate><Mapping>"
		+ "<Input FORMAT=\"XML\"/><Output FORMAT=\"XML\"><Parameter NAME=\"ROOT\" VALUE=\"parties\"/></Output>"
		+ "<MapStructure><Table><Rules>"
		+ "<MapRule INPUT=\"@PARENT()\" OUTPUT=\"party\"/>"
		+ "<MapRule INPUT=\"@REGISTRYREPLACE(parties/party/country,'uid-country','List.Country.Code','ISO3166')\""
		+ " OUTPUT=\"code\"/>"
		+ "<MapRule INPUT=\"@ENDPARENT()\" OUTPUT=\"party\"/>"
		+ "</Rules></Table></MapStructure></Mapping></TransformTemplate>";

	/**
	 * The engine's settings (-Dtransform.config) with the test registry's URL.
	 */
	public static class Settings extends ResourceBundle {
		/**
		 * Static because the engine creates its own Settings instance from the class name, and
		 * that instance must see the URL the test stored.
		 */
		static String registryUrl;

		protected Object handleGetObject(String key) {
			// Every other key yields null, which ResourceBundle.getObject turns into a
			// MissingResourceException.
			return key.equals("transform.registry.url") ? registryUrl : null;
		}

		public Enumeration getKeys() {
			return Collections.enumeration(Collections.singleton("transform.registry.url"));
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void codesAreReplacedWithRegistryValues() throws Exception {
		// One code list whose single row maps Country Germany to Code DE.
		File data = folder.newFile("registry.xml");
		FileWriter writer = new FileWriter(data);
		writer.write("<registry><CodeList id=\"ISO3166\" codeName=\"Country\" codeValue=\"Code\">"
			+ "<Row Country=\"Germany\" Code=\"DE\"/></CodeList></registry>");
		writer.close();
		// Port 0 lets the system choose a free port, and getPort reads back the one in use.
		Server server = StandInServers.start(0, data.getPath(), folder.newFolder("maps"));
		String url = "http://localhost:" + StandInServers.getPort(server) + StandInServers.REGISTRY_PATH;
		Settings.registryUrl = url;
		System.setProperty("transform.config", Settings.class.getName());
		// Reloads the settings now, so the engine picks up the bundle named by the property just
		// set.
		Xchg.loadConfigFile();
		try {
			// REGISTRYREPLACE initializes its client only on first use, possibly in an earlier test
			TransformRegistryClient.init(url);
			GoXMLTransformManager manager = BehindLicenceCheck.manager(TEMPLATE);
			// Germany has a row and becomes DE; Spain has none.
			manager.transform("<parties><party><country>Germany</country></party>"
				+ "<party><country>Spain</country></party></parties>");
			String output = manager.getLatestOutput();
			assertTrue(output, output.contains("<code>DE</code>"));
			// a code the registry lacks is kept
			assertTrue(output, output.contains("<code>Spain</code>"));
		} finally {
			System.getProperties().remove("transform.config");
			Xchg.loadConfigFile();
			server.stop();
		}
	}
}
