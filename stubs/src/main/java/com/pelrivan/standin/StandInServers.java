/*
 * Builds one Jetty context on localhost with sessions, mounts the registry servlet, the example
 * SOAP servlet and Apache SOAP's RPC router, and puts a TransformService over the maps folder into
 * the context under the service id. Only after server.start() is the service deployed, through the
 * service manager of the running context. main then prints each address with the port actually
 * bound, read from the first connector, and waits on join.
 */
package com.pelrivan.standin;

import com.pelrivan.soap.SOAPExample;

import java.io.File;
import java.net.InetSocketAddress;

import org.apache.soap.server.DeploymentDescriptor;
import org.apache.soap.server.http.RPCRouterServlet;
import org.apache.soap.server.http.ServerHTTPUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Starts the stand-ins for the maker's servers (they can't be had) in Jetty,
 * listening on localhost only:
 * <ul>
 * <li>/registry - the registry server of TransformRegistryClient ({@link RegistryServlet})</li>
 * <li>/soap/servlet/rpcrouter - Apache SOAP's RPC router with the transform service
 *   urn:goxml-transform of TransformClient ({@link TransformService})</li>
 * <li>/soap/example - the product's example SOAP servlet ({@link SOAPExample})</li>
 * </ul>
 * <pre>
 *    java com.pelrivan.standin.StandInServers &lt;registry data file&gt; [port [maps folder]]
 * </pre>
 * The port is 8080 and the maps folder "maps" unless given.
 */
public class StandInServers {

  public static final String REGISTRY_PATH = "/registry";
  public static final String ROUTER_PATH = "/soap/servlet/rpcrouter";
  public static final String SERVICE_ID = "urn:goxml-transform";
  public static final String EXAMPLE_PATH = "/soap/example";

  /**
   * Starts the servers on localhost at this port (0 picks a free one).
   * @param registryData the registry data file read by RegistryServlet
   * @param maps the folder TransformService keeps its templates in
   * @return the started server
   */
  public static Server start(int port, String registryData, File maps) throws Exception {

    Server server = new Server(new InetSocketAddress("localhost", port));
    // SOAPRequest asks for the HTTP session.
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setContextPath("/");

    ServletHolder registry = context.addServlet(RegistryServlet.class, REGISTRY_PATH);
    registry.setInitParameter("data", new File(registryData).getAbsolutePath());
    registry.setInitOrder(0);
    context.addServlet(SOAPExample.class, EXAMPLE_PATH);

    // Apache SOAP keeps its list of deployed services in the context's folder.
    maps.mkdirs();
    context.setResourceBase(maps.getAbsolutePath());
    context.addServlet(RPCRouterServlet.class, ROUTER_PATH);
    // The router uses this object for the service of application scope.
    context.setAttribute(SERVICE_ID, new TransformService(maps));

    server.setHandler(context);
    server.start();

    DeploymentDescriptor dd = new DeploymentDescriptor();
    dd.setID(SERVICE_ID);
    dd.setProviderType(DeploymentDescriptor.PROVIDER_JAVA);
    dd.setProviderClass(TransformService.class.getName());
    dd.setScope(DeploymentDescriptor.SCOPE_APPLICATION);
    dd.setMethods(new String[] {"transform", "transformByRef", "addMap", "deleteMap", "listMaps"});
    dd.setFaultListener(new String[] {"org.apache.soap.server.DOMFaultListener"});
    ServerHTTPUtils.getServiceManagerFromContext(context.getServletContext()).deploy(dd);
    return server;

  }

  /**
   * @return the port the started server listens on
   */
  public static int getPort(Server server) {
    return ((ServerConnector)server.getConnectors()[0]).getLocalPort();
  }

  public static void main(String[] args) throws Exception {

    if (args.length < 1 || args.length > 3) {
      System.err.println("Usage: java com.pelrivan.standin.StandInServers <registry data file> [port [maps folder]]");
      System.exit(1);
    }
    int port = (args.length > 1) ? Integer.parseInt(args[1]) : 8080;
    File maps = new File((args.length > 2) ? args[2] : "maps");
    Server server = start(port, args[0], maps);
    System.out.println("Registry: http://localhost:" + getPort(server) + REGISTRY_PATH);
    System.out.println("Transform service " + SERVICE_ID + ": http://localhost:" + getPort(server)
      + ROUTER_PATH + " (maps in " + maps.getAbsolutePath() + ")");
    System.out.println("Example SOAP servlet: http://localhost:" + getPort(server) + EXAMPLE_PATH);
    server.join();

  }

}
