/*
 * Holds a project's name, an optional value used as its tooltip, its template and a list of input
 * names, and shows itself as a ProjectItem node in the project tree. Each input is wrapped in the
 * inner Input class, so every input also supplies its own label, icon and tooltip.
 */
package com.pelrivan.goxmltransform.editor.gui.mapping;

import com.pelrivan.goxmltransform.editor.gui.GUIConsts;

import java.util.ArrayList;

import javax.swing.Icon;

public class Project implements ProjectItem
{
    private String name = null, value = null;
    private Template template = null;
    /**
     * Created lazily by addInput, so it stays null, not empty, until the first input is added;
     * callers must check for null.
     */
    private ArrayList listInputs = null;

    public Project(String name, String value)
    {
        setName(name);
        setValue (value);
    }


    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return (value);
    }

    public Template getTemplate()
    {
        return (template);
    }
    
    public ArrayList getInputs()
    {
        return (listInputs);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue (String value)
    {
        this.value = value;
    }


    public void setTemplate(Template template)
    {
        this.template = template;
    }

    public void addInput(String input)
    {
        if (listInputs == null)
            listInputs = new ArrayList();
        listInputs.add(new Input(input));
    }

    public class Input implements ProjectItem
    {
        private String input = null;

        public Input(String input)
        {
            this.input = input;
        }

        public String toString()
        {
            return (input);
        }

        public Icon getIcon(boolean expanded)
        {
            return (GUIConsts.ICON_INPUT_FILE);
        }

        public String getToolTip()
        {
            return (input);
        }
    }
    public String toString()
    {
        return (name);
    }

    public Icon getIcon(boolean expanded)
    {
        return (GUIConsts.ICON_PROJECT);
    }

    public String getToolTip()
    {
        // Falls back to the name when no value was set.
        return (value == null ? name : value);
    }
}
