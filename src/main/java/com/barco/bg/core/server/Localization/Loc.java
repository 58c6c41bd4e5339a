package com.barco.bg.core.server.Localization;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Translates keys through the localization databases added: resource bundles of the current
 * locale, searched in the order they were added; a key none holds stays as it is. Arguments are
 * filled in with MessageFormat ({0}, {1}) or, for patterns that use them, with String.format (%s).
 */
public final class Loc {
    private static Locale sLocale = Locale.getDefault();
    private static final List<String> sDatabases = new CopyOnWriteArrayList<String>();

    private Loc() {
    }

    /** A non-empty "dev.dat.locale" (a language tag) sets the locale. */
    public static void SetContextProperties(Properties p) {
        String locale = p.getProperty("dev.dat.locale", "");
        if (locale.length() > 0) {
            sLocale = Locale.forLanguageTag(locale);
        }
    }

    /** Adds the resource bundle of the base name to the databases searched. */
    public static void addDatabase(String baseName) {
        if (!sDatabases.contains(baseName)) {
            sDatabases.add(baseName);
        }
    }

    public static void setLocale(Locale locale) {
        sLocale = locale;
    }

    public static String translate(String key) {
        if (key == null) {
            return null;
        }
        for (String db : sDatabases) {
            try {
                return ResourceBundle.getBundle(db, sLocale, Loc.class.getClassLoader()).getString(key);
            }
            catch (MissingResourceException e) {
                // not in this database
            }
        }
        return key;
    }

    public static String translate(String key, Object... args) {
        String pattern = translate(key);
        if (args == null || args.length == 0) {
            return pattern;
        }
        if (pattern.contains("%")) {
            return String.format(sLocale, pattern, args);
        }
        return new MessageFormat(pattern, sLocale).format(args);
    }

    public static String translate(Number n) {
        return java.text.NumberFormat.getInstance(sLocale).format(n);
    }

    public static String translate(double d) {
        return translate(Double.valueOf(d));
    }

    public static String translate(long l) {
        return translate(Long.valueOf(l));
    }
}
