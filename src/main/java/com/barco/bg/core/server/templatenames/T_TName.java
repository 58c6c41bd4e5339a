package com.barco.bg.core.server.templatenames;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A bag of template names. A key is defined with a type before it takes a value; a template
 * refers to a key as "&lt;key/&gt;", and resolving replaces each reference to a key that has a
 * value by that value, again and again while values bring in new references.
 */
public class T_TName {
    /** Type of a key holding a name (a string). */
    public static final String sName = "name";
    /** Type of a key holding a table of names. */
    public static final String sTable = "table";

    private static final Pattern sToken = Pattern.compile("<([^<>/\\s]+)/>");
    private static final int sMaxDepth = 32;

    private final Hashtable<String, String> iTypes = new Hashtable<String, String>();
    private final Hashtable<String, Object> iValues = new Hashtable<String, Object>();

    public T_TName() {
    }

    /**
     * @param type the type of the values, sName or sTable
     * @param scope where the key belongs, sName or sTable
     */
    public void Define(String key, String type, String scope) {
        iTypes.put(key, type);
    }

    public boolean IsDefined(String key) {
        return iTypes.containsKey(key);
    }

    public void SetValue(String key, String value) throws T_ENoSuchKeyException, T_EIncompatibleTypeException {
        String type = iTypes.get(key);
        if (type == null) {
            throw new T_ENoSuchKeyException(key);
        }
        if (!sName.equals(type)) {
            throw new T_EIncompatibleTypeException("Key " + key + " holds a " + type + ", not a name");
        }
        if (value == null) {
            iValues.remove(key);
        }
        else {
            iValues.put(key, value);
        }
    }

    public Object GetValue(String key) throws T_ENoSuchKeyException {
        Object v = iValues.get(key);
        if (v == null) {
            throw new T_ENoSuchKeyException(key);
        }
        return v;
    }

    public String[] GetAllKeys() {
        return iTypes.keySet().toArray(new String[0]);
    }

    /** The value of the key as it was set, its references not resolved. */
    public String ResolveKey(String key) throws T_ENoSuchKeyException {
        return String.valueOf(GetValue(key));
    }

    /** The template with every reference to a key with a value replaced. */
    public String Resolve(String template) {
        if (template == null) {
            return null;
        }
        String s = template;
        for (int depth = 0; depth < sMaxDepth; depth++) {
            Matcher m = sToken.matcher(s);
            StringBuffer b = new StringBuffer();
            boolean changed = false;
            while (m.find()) {
                Object v = iValues.get(m.group(1));
                if (v != null) {
                    m.appendReplacement(b, Matcher.quoteReplacement(v.toString()));
                    changed = true;
                }
                else {
                    m.appendReplacement(b, Matcher.quoteReplacement(m.group()));
                }
            }
            m.appendTail(b);
            s = b.toString();
            if (!changed) {
                break;
            }
        }
        return s;
    }

    /** Whether the string holds no reference left. */
    public static boolean IsFullyResolved(String s) {
        return s == null || !sToken.matcher(s).find();
    }
}
