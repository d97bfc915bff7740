/*
 * Runs TransformClient's static calls against the transform service StandInServers starts. A map
 * is added, listed as "<id> <label>", refused when transformed by reference, and then deleted
 * until the list is empty. The server is stopped in finally, so a failed assertion does not leave
 * it running.
 */
package com.pelrivan.goxmltransform.webserviceclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrivan.goxmltransform.engine.LicenseException;
import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.standin.StandInServers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.jetty.server.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TransformClient against the transform stand-in in Apache SOAP's RPC router, in an embedded Jetty.
 */
public class TransformClientTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mapIsAddedListedTransformedByReferenceAndDeleted() throws Exception {
		File registryData = folder.newFile("registry.xml");
		Files.write(registryData.toPath(), "<registry/>".getBytes());
		Server server = StandInServers.start(0, registryData.getPath(), folder.newFolder("maps"));
		try {
			// The new instance is discarded, so this constructor call serves only to set up the
			// static calls that follow, and must come before them.
			new TransformClient("user", "pwd", "http://localhost:" + StandInServers.getPort(server)
				+ StandInServers.ROUTER_PATH);
			String id = TransformClient.addMap("<Template/>\n", "my map");
			// listMaps gives one "<id> <label>" entry per stored map, here only id + " my map".
			assertEquals(Arrays.asList(new String[] {id + " my map"}), Arrays.asList(TransformClient.listMaps()));
			// The transform must fail for want of a licence. Only the end of the fault message is
			// compared with the engine's INVALID_LICENSE message formatted with "Invalid", so any
			// prefix added on the way back is accepted.
			try {
				TransformClient.transformByRef(id, "<a/>\n");
				fail("transformed without a licence");
			} catch (Exception fault) {
				String refusal = Xchg.log.getErrorMessage(LicenseException.INVALID_LICENSE, new String[] {"Invalid"});
				assertTrue(fault.getMessage(), fault.getMessage().endsWith(refusal));
			}
			TransformClient.deleteMap(id);
			// After deleteMap the listing is an empty array rather than null.
			assertEquals(0, TransformClient.listMaps().length);
		} finally {
			server.stop();
		}
	}
}
