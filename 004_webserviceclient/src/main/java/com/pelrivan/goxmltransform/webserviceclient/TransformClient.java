package com.pelrivan.goxmltransform.webserviceclient;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

public class TransformClient
{  public static final String defaultRouterURL = "http://localhost:8080/soap/servlet/rpcrouter";
   private static URL rpcrouter;
   private static String username;
   private static String password;
   public TransformClient()
   { }
   /**
    * These fields are static, so every instance shares one router and one set of credentials, and
    * the last constructor or setRpcrouter call wins for all callers.
    */
   public TransformClient(String user, String pwd, String soapURL)
   { try
     { rpcrouter = new URL(soapURL);
     }
     catch (Exception e)
     { e.printStackTrace();
     }
     username = user;
     password = pwd;
   }
   public void setRpcrouter(String soapURL)
   { try
     { rpcrouter = new URL(soapURL);
     }
     catch (Exception e)
     { e.printStackTrace();
     }
   }
   public static String transform(String mappingTemplate, String input)
   throws Exception
   {  // Build the call.
      Call call = new Call();
      call.setTargetObjectURI("urn:goxml-transform");
      call.setMethodName("transform");
      call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);

      Vector params = new Vector();
      // Credentials come first in every call, followed by the operation's own arguments in a fixed
      // order.
      params.addElement(new Parameter("username", String.class, username, null));
      params.addElement(new Parameter("password", String.class, password, null));
      params.addElement(new Parameter("arg1", String.class, mappingTemplate, null));
      params.addElement(new Parameter("arg2", String.class, input, null));
      // transform always sends a third argument fixed to false; transformByRef sends no such
      // argument.
      params.addElement(new Parameter("arg3", boolean.class, Boolean.FALSE, null));
      call.setParams(params);

      // Invoke the call.
      Response resp = call.invoke(rpcrouter, "");

      // Check the response.
      if (resp.generatedFault()) 
      {  Fault f = resp.getFault();
         // The fault code is only printed; the thrown exception carries just the fault string.
         System.out.println(f.getFaultCode() + " :" + f.getFaultString());
         throw new Exception(f.getFaultString());
      } 
      else 
      { Parameter param = resp.getReturnValue();
		return (String)param.getValue();
      }
   }
   public static String transformByRef(String mapId, String input)
   throws Exception
   {  // Build the call.
      Call call = new Call();
      call.setTargetObjectURI("urn:goxml-transform");
      call.setMethodName("transformByRef");
      call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);

      Vector params = new Vector();
      params.addElement(new Parameter("username", String.class, username, null));
      params.addElement(new Parameter("password", String.class, password, null));
      params.addElement(new Parameter("arg1", String.class, mapId, null));
      params.addElement(new Parameter("arg2", String.class, input, null));
      call.setParams(params);

      // Invoke the call.
      Response resp = call.invoke(rpcrouter, "");

      // Check the response.
      if (resp.generatedFault()) 
      {  Fault f = resp.getFault();
         System.out.println(f.getFaultCode() + " :" + f.getFaultString());
         throw new Exception(f.getFaultString());
      } 
      else 
      { Parameter param = resp.getReturnValue();
		return (String)param.getValue();
      }
   }
   /**
    * Unlike the other calls, this never throws: every failure is printed and turned into a return
    * value.
    */
   public static String addMap(String mappingTemplate, String descrip)
   { Response resp = null;
     try
     {  // Build the call.
        Call call = new Call();
        call.setTargetObjectURI("urn:goxml-transform");
        call.setMethodName("addMap");
        call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);

        Vector params = new Vector();
        params.addElement(new Parameter("username", String.class, username, null));
        params.addElement(new Parameter("password", String.class, password, null));
        params.addElement(new Parameter("arg1", String.class, mappingTemplate, null));
        params.addElement(new Parameter("arg2", String.class, descrip, null));
        call.setParams(params);

        // Invoke the call.
        System.out.println("rpcrouter called");
        resp = call.invoke(rpcrouter, "");
        System.out.println("after rpcrouter called");

        // Check the response.
        if (resp.generatedFault()) 
        {  System.out.println("addMap failed");
           Fault f = resp.getFault();
           System.out.println(f.getFaultCode() + " :" + f.getFaultString());
           throw new Exception(f.getFaultString());
        } 
        else 
        { System.out.println("addMap succeeded");
          Parameter param = resp.getReturnValue();
		  return (String)param.getValue();
        }
     }
     catch (Exception e)
     { System.out.println("Exception in addmap");
       e.printStackTrace();
       // resp is non-null only if invoke returned, so a fault reply yields its return value if it
       // has one, while an earlier failure yields null.
       if (resp != null)
       { Parameter param = resp.getReturnValue();
		 return param == null ? null : (String)param.getValue();
	   }
	   return null;
     } 
   }
   public static String deleteMap(String mapId)
   throws Exception
   {  // Build the call.
      Call call = new Call();
      call.setTargetObjectURI("urn:goxml-transform");
      call.setMethodName("deleteMap");
      call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);

      Vector params = new Vector();
      params.addElement(new Parameter("username", String.class, username, null));
      params.addElement(new Parameter("password", String.class, password, null));
      params.addElement(new Parameter("arg1", String.class, mapId, null));
      call.setParams(params);
      // Only deleteMap and listMaps fall back to defaultRouterURL; transform, transformByRef and
      // addMap invoke with whatever router is set, even null.
      if (rpcrouter == null)
      { rpcrouter = new URL(defaultRouterURL);
      }
      // Invoke the call.
      Response resp = call.invoke(rpcrouter, "");

      // Check the response.
      if (resp.generatedFault()) 
      {  Fault f = resp.getFault();
         System.out.println(f.getFaultCode() + " :" + f.getFaultString());
         throw new Exception(f.getFaultString());
      } 
      else 
      { Parameter param = resp.getReturnValue();
        return (String)param.getValue();
      }
   }
   public static String[] listMaps()
   throws Exception
   {  // Build the call.
      Call call = new Call();
      call.setTargetObjectURI("urn:goxml-transform");
      call.setMethodName("listMaps");
      call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);

      Vector params = new Vector();
      params.addElement(new Parameter("username", String.class, username, null));
      params.addElement(new Parameter("password", String.class, password, null));
      call.setParams(params);
      if (rpcrouter == null)
      { rpcrouter = new URL(defaultRouterURL);
      }
      // Invoke the call.
      Response resp = call.invoke(rpcrouter, "");

      // Check the response.
      if (resp.generatedFault()) 
      {  Fault f = resp.getFault();
         System.out.println(f.getFaultCode() + " :" + f.getFaultString());
         throw new Exception(f.getFaultString());
      } 
      else 
      { Parameter param = resp.getReturnValue();
		// The reply must hold a String array; any other value type fails here with
		// ClassCastException.
		return (String[])param.getValue();
      }
   }

   public static void main(String[] args)
   throws Exception
   {  rpcrouter = new URL("http://localhost:8080/soap/servlet/rpcrouter");
   
      // Credentials are taken only when a command letter follows; with three or fewer args the
      // static fields keep their current values.
      if (args.length > 2)
      { username = args[0];
        password = args[1];
      }
      if (args.length == 5 && args[2].equals("t"))
      { StringBuffer tpl = new StringBuffer();
        StringBuffer input = new StringBuffer();
        String line = null;
        BufferedReader br = new BufferedReader(
                            new InputStreamReader(
                            new FileInputStream(args[3])));
        // Each line gets "\n" appended, so line endings become "\n" and the text always ends with
        // one, even if the file did not.
        while ( (line = br.readLine()) != null)
        { tpl.append(line).append("\n");
        }
        br = new BufferedReader(
             new InputStreamReader(
             new FileInputStream(args[4])));
        while ( (line = br.readLine()) != null)
        { input.append(line).append("\n");
        }
        System.out.println(transform(tpl.toString(), input.toString()));
      }
      else if (args.length == 5 && args[2].equals("r")) 
      { StringBuffer input = new StringBuffer();
        String line = null;
        BufferedReader br = new BufferedReader(
             new InputStreamReader(
             new FileInputStream(args[4])));
        while ( (line = br.readLine()) != null)
        { input.append(line).append("\n");
        }
        System.out.println(transformByRef(args[3], input.toString()));
      }
	  else if (args.length == 5 && args[2].equals("a")) 
      { StringBuffer tpl = new StringBuffer();
        String line = null;
        BufferedReader br = new BufferedReader(
                            new InputStreamReader(
                            new FileInputStream(args[3])));
        while ( (line = br.readLine()) != null)
        { tpl.append(line).append("\n");
        }
        System.out.println(addMap(tpl.toString(),args[4]));
      }
	  else if (args.length == 4 && args[2].equals("d")) 
      { System.out.println(deleteMap(args[3]));
      }
      else if (args.length == 3 && args[2].equals("l")) 
      { String[] listmaps = listMaps();
        // Prints one map entry per line, in the order the server returned them.
        for (int i=0;i<listmaps.length;i++)
        { System.out.println(listmaps[i]);
        }
      }
      else
      { System.err.println("Usage: java TransformClient username password t <templatefile> <inputfile>");
        System.err.println("                            username password r <templateid> <inputfile>");
		System.err.println("                            username password a <tempplatefile> <description>");
		System.err.println("                            username password d <templateid>");
		System.err.println("                            username password l ");
        // Exits with status 1 so scripts can tell a usage error from a completed call.
        System.exit(1);
      }
   }
}
