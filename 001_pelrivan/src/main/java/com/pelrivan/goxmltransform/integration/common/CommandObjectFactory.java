/*
 * Maps a command-kind string to a new command object: the engine, GUI and extension kinds each
 * yield their own subclass, and any other string yields null.
 */
package com.pelrivan.goxmltransform.integration.common;

public class CommandObjectFactory {

		public static CommandObject createCommandObject(String type){
			CommandObject aCommandObject=null;
			// type must be non-null, because equals is called on it.
			if(type.equals(CommandObject.ENGINE_COMMAND)){
				aCommandObject=new TransformEngineComand();
			}else if(type.equals(CommandObject.GUI_COMMAND)){
				aCommandObject=new TransformGuiComand();
			}else if(type.equals(CommandObject.EXTENSION_COMMAND)){
				aCommandObject=new TransformExtensionCommand();
			}
			return aCommandObject;
		}
	
		
}
