/*
 * Runs File > Exit for real and checks the configuration file it writes. The test opens a
 * template, saves it as a project so the project history has one entry, and turns on View
 * Template. It then installs a SecurityManager whose checkExit throws Exit, so System.exit ends in
 * an exception and the JVM keeps running. Once the exit is stopped the configuration is read as
 * Properties; in finally the manager is removed and the file's earlier text is written back,
 * leaving the shared configuration as it was.
 */
package com.pelrivan.goxmltransform.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pelrivan.goxmltransform.editor.util.EditorConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.Properties;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File > Exit writes the editor's configuration back before the program ends. */
public class ExitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Stopped in tearDown, so the editor is shut down even when an assertion fails midway.
	 */
	private final EditorDriver d = new EditorDriver();

	/** Stops System.exit: the editor's exit is run for real up to that call. */
	static class Exit extends SecurityException {
	}

	@After
	public void tearDown() throws Exception {
		d.stop();
	}

	@Test(timeout = 60000)
	public void exitWritesTheViewsAndTheProjectHistoryIntoTheConfiguration() throws Throwable {
		// The configuration is the file found as a classpath resource, the one the editor reads
		// and writes; its text is kept in before so it can be restored.
		File config = new File(EditorConfig.class.getResource(EditorConfig.CONFIG_FILE).getFile());
		String before = EditorDriver.read(config);
		File template = EditorDriver.write(tmp.newFile("orders.xch"), EditorDriver.ORDERS_TEMPLATE);
		File project = new File(tmp.getRoot(), "orders.gxp");
		Properties written = new Properties();
		try {
			d.start(template.getPath());
			d.click("File", "Save As");
			d.choose("SaveAs", project);
			d.done();
			d.click("View", "View Template");
			d.done();

			// the editor closes the standard streams as it exits
			System.setOut(new PrintStream(new ByteArrayOutputStream()));
			try {
				System.setSecurityManager(new SecurityManager() {
					// Allowing every other check lets the test set the security manager back to
					// null in finally.
					public void checkPermission(Permission perm) {
					}

					public void checkExit(int status) {
						throw new Exit();
					}
				});
			} catch (UnsupportedOperationException e) {
				// Where setSecurityManager throws UnsupportedOperationException the exit can't be
				// stopped, so the test is skipped rather than failed.
				Assume.assumeNoException("System.exit can't be stopped on this Java", e);
			}
			d.click("File", "Exit");
			// The Exit thrown inside System.exit is expected to come out of d.done(); returning
			// normally means exit was never reached.
			try {
				d.done();
				fail("the editor did not exit");
			} catch (Exit e) {
			}
			InputStream in = new FileInputStream(config);
			try {
				written.load(in);
			} finally {
				in.close();
			}
		} finally {
			System.setSecurityManager(null);
			EditorDriver.write(config, before);
		}
		assertEquals("true", written.getProperty("view.template"));
		// The history holds the saved project's path with a ';' after it, as the only entry.
		assertEquals(project.getPath() + ";", written.getProperty("projectfile.pulldownmenu"));
	}
}
