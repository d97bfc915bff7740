/*
 * Icon and tooltip for objects shown as project tree nodes.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import javax.swing.Icon;

public interface ProjectItem 
{
    public abstract Icon getIcon(boolean expanded);

    public abstract String getToolTip();
}
