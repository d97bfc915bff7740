package com.pelrivan.goxmltransform;

import com.pelrivan.goxmltransform.engine.Xchg;
import com.pelrivan.goxmltransform.engine.XchgSymbolTable;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.objenesis.ObjenesisStd;

/**
 * The one way tests get behind the engine's licence check (the check itself always refuses).
 * Builds an Xchg in the state its constructor leaves it in once init() has passed the check:
 * the object is allocated without running a constructor, the fields that the field initializers,
 * the constructor and init() set after the check are set the same way, and the template is
 * parsed by Xchg's own parse method. The engine goes into a GoXMLTransformManager, whose own
 * setupInputFormat then runs; from there a test uses the manager's public calls.
 */
public class BehindLicenceCheck {

    /**
     * a manager holding an engine for the template text, as setTemplate(String) leaves it
     */
    public static GoXMLTransformManager manager(String template) throws Exception {
        Xchg engine = engine("", "parseTemplateString", String.class, template);
        return manager(engine);
    }

    /**
     * a manager holding an engine for the template file, as setTemplate(File) leaves it
     */
    public static GoXMLTransformManager manager(File template) throws Exception {
        Xchg engine = engine(template.getName(), "parseTemplateFile", File.class, template);
        return manager(engine);
    }

    private static GoXMLTransformManager manager(Xchg engine) throws Exception {
        GoXMLTransformManager manager = new GoXMLTransformManager();
        manager.engine = engine;
        Method setupInputFormat = GoXMLTransformManager.class.getDeclaredMethod("setupInputFormat");
        setupInputFormat.setAccessible(true);
        try {
            setupInputFormat.invoke(manager);
        } catch (InvocationTargetException ite) {
            throw (Exception) ite.getTargetException();
        }
        return manager;
    }

    private static Xchg engine(String xchgFileName, String parseMethod, Class templateType,
                               Object template) throws Exception {
        Xchg engine = new ObjenesisStd().newInstance(Xchg.class);
        // field initializers
        engine.args = new String[0];
        set(engine, "argFields", new ArrayList());
        set(engine, "prevParserState", Integer.valueOf(-1));
        set(engine, "jdbcReplaceConfigHash", new HashMap());
        set(engine, "globalVars", XchgSymbolTable.getInstance());
        // constructor
        set(engine, "xchgFileName", xchgFileName);
        Xchg.checkingTemplate = false;
        // init(), after the check
        set(engine, "noLicense", Boolean.FALSE);
        set(engine, "mappings", new ArrayList());
        engine.replaceFunctions = new HashMap();
        engine.hFunctions = new HashMap();
        set(engine, "commentFunctions", new HashMap());
        // constructor, after init()
        Method parse = Xchg.class.getDeclaredMethod(parseMethod, templateType);
        parse.setAccessible(true);
        try {
            parse.invoke(engine, template);
        } catch (InvocationTargetException ite) {
            // the parse method's own exception, TemplateException for a bad template
            throw (Exception) ite.getTargetException();
        }
        return engine;
    }

    private static void set(Xchg engine, String name, Object value) throws Exception {
        Field field = Xchg.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(engine, value);
    }
}
