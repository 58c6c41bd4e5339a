/*
 * Loads properties resource bundles as UTF-8 by passing ResourceBundle.getBundle a Control whose
 * newBundle reads ".properties" files through a UTF-8 reader. Every other format goes to the
 * default Control. Locale fallback and caching stay with ResourceBundle.
 */
package com.dorviza.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads properties resource bundles whose files are written in UTF-8.
 */
public final class Utf8ResourceBundle {

    private static final ResourceBundle.Control UTF8_CONTROL = new ResourceBundle.Control() {
        @Override
        public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
                throws IllegalAccessException, InstantiationException, IOException {
            // Class-based bundles ("java.class") keep the default loading; only properties files
            // are decoded differently.
            if (!"java.properties".equals(format)) {
                return super.newBundle(baseName, locale, format, loader, reload);
            }
            String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
            URL url = loader.getResource(resourceName);
            if (url == null) {
                // Returning null makes ResourceBundle try the next candidate locale, for example
                // from de_AT to de and then to the base name.
                return null;
            }
            URLConnection connection = url.openConnection();
            if (reload) {
                // A reload must not be served the cached copy of the resource, so a changed file
                // is read afresh.
                connection.setUseCaches(false);
            }
            try (InputStream in = connection.getInputStream()) {
                // PropertyResourceBundle reads every entry in its constructor, so closing the
                // stream right after is enough.
                return new PropertyResourceBundle(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
    };

    private Utf8ResourceBundle() {
    }

    /**
     * Like ResourceBundle.getBundle, with properties files read as UTF-8.
     */
    public static ResourceBundle getBundle(String baseName, Locale locale) {
        return ResourceBundle.getBundle(baseName, locale, UTF8_CONTROL);
    }
}
