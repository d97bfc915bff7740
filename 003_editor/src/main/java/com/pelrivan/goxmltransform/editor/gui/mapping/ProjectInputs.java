/*
 * Fixed "Inputs" group node for the project tree, under which the project's inputs are listed; its
 * icon follows the node's expanded state and it has no tooltip.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;

import javax.swing.Icon;

public class ProjectInputs implements ProjectItem 
{
    private static final String NAME = "Inputs";

    public String toString()
    {
        return NAME;
    }

    public Icon getIcon(boolean expanded)
    {
        return expanded ? GUIConsts.ICON_INPUTS_EXPAND : GUIConsts.ICON_INPUTS;
    }

    public String getToolTip()
    {
        return null; 
    }

}
