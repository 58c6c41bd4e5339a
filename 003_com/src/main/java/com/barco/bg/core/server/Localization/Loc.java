package com.barco.bg.core.server.Localization;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Translates keys through the resource bundle "loc" of the current locale; a key the bundle does
 * not hold stays as it is. Arguments are filled in with MessageFormat ({0}, {1}) or, for
 * patterns that use them, with String.format (%s).
 */
public final class Loc {
    private static Locale sLocale = Locale.getDefault();
    private static Properties sContext = new Properties();

    private Loc() {
    }

    public static void SetContextProperties(Properties p) {
        sContext = p;
    }

    public static void setLocale(Locale locale) {
        sLocale = locale;
    }

    public static String translate(String key) {
        if (key == null) {
            return null;
        }
        try {
            return ResourceBundle.getBundle("loc", sLocale, Loc.class.getClassLoader()).getString(key);
        }
        catch (MissingResourceException e) {
            return key;
        }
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
