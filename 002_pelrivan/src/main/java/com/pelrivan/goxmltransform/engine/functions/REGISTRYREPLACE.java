package com.pelrivan.goxmltransform.engine.functions;

import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.integration.client.TransformRegistryClient;
import com.pelrivan.goxmltransform.integration.common.ITransformRegistryClient;
import com.pelrivan.goxmltransform.integration.common.TransformRegistryException;

/**
 * REGISTRYREPLACE UDF contacts the ebXML registry and replaces incoming data with data from the registry
 *
 *  @see AbstractFunction
 */
public class REGISTRYREPLACE extends AbstractFunction {

    /**
     * One client is shared by all instances and created on first use.
     */
    private static ITransformRegistryClient registryClient = null;

    /**
     * Constructs the REGISTRYREPLACE UDF
     */
    public REGISTRYREPLACE(){
        super();
        this.setName("REGISTRYREPLACE"); //$NON-NLS-1$
        this.setDescription("Return replaced value from ebXML registry."); //$NON-NLS-1$
   }

    //Function method override
    public Object execute() throws Exception{
        // This stays "" if the registry call throws TransformRegistryException.
        String retVal = ""; //$NON-NLS-1$
        //get first param
        String input = (String)this.getFunctionContext().getArgument(0).getValueInstance();
            
        //get second String param which is the original code coming in
        String originalCode = (String)this.getFunctionContext().getArgument(1).getValueInstance();

        //get third String param, the lookup
        String lookup = (String)this.getFunctionContext().getArgument(2).getValueInstance();

        // The fourth argument is passed through as the component for the registry lookup.
        String component = (String)this.getFunctionContext().getArgument(3).getValueInstance();


        // The registry location comes from the "transform.registry.url" property, with a local
        // default.
        String registryURL = Xchg.getProperty("transform.registry.url", "http://127.0.0.1");

        try {

            // The client is created only when it is still null and init reports success, so later
            // calls reuse it.
            if (registryClient == null) {
                //initialize the registry
                if (TransformRegistryClient.init(registryURL)) {
                    registryClient = TransformRegistryClient.createNewRegistryInterface();
                }
            }
            // delegate to the correct method
            if (registryClient != null) {
                retVal = registryClient.getRegistryValueBasedOnFunction("@RegistryReplace",input, originalCode, lookup, component, ITransformRegistryClient.ENGINE_COMPONENT_ID); //$NON-NLS-1$
            }

        }
        catch (TransformRegistryException tre) {
            // Only TransformRegistryException is caught and logged here; execute then returns the
            // empty string. Other exceptions propagate to the caller.
            Xchg.log.log(2, new String[] {tre.toString()}, null);
        }

        return retVal;
    }


    /**
     * Returns the data type returned by this UDF.
     * @return Class Returns the type of data returned by this UDF.
     */
    public Class getReturnType(){
        return String.class;
    }

}
