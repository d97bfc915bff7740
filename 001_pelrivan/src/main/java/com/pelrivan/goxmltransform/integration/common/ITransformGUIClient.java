/*
 * GUI client contract: RegistryQueryAssembler maps its two ids to the content and code-list header
 * request methods, and getUIDs answers a UID request wrapper.
 */
package com.pelrivan.goxmltransform.integration.common;

public interface ITransformGUIClient extends ITransformClient {
	public String GUI_COMPONENT_ID = "TransformGui";

	public String EXTENSIONS_ID = "extensions";

	public UIDRequestWrapper getUIDs(UIDRequestWrapper aUIDRequestWrapper)
		throws TransformRegistryException;

}
