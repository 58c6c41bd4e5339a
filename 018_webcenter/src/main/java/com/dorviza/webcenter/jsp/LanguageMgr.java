package com.dorviza.webcenter.jsp;

import com.dorviza.util.Utf8ResourceBundle;
import com.dorviza.webcenter.log.LogMgr;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The localized strings of the web pages, by language key ("en", "de", "zh_CN", ...): the language
 * files languages/i18n[_&lt;locale&gt;].properties on the class path, read once per language, with
 * the strings a language lacks taken from the default file.
 */
public class LanguageMgr {

    private static final Logger log = LogMgr.getLogger(LanguageMgr.class);

    private static final String BUNDLE_BASE_NAME = "languages/i18n";

    private static final LanguageMgr instance = new LanguageMgr();

    private final ConcurrentMap<String, Map<String, String>> langMaps = new ConcurrentHashMap<>();

    private LanguageMgr() {
    }

    public static LanguageMgr getInstance() {
        return instance;
    }

    /**
     * The string of the key in the language; "" when the key is unknown.
     */
    public static String getStr(String langKey, String key) {
        String str = getInstance().getLangMap(langKey).get(key);
        return str == null ? "" : str;
    }

    /**
     * All strings of the language by key; empty when there is no language file at all.
     */
    public Map<String, String> getLangMap(String langKey) {
        return langMaps.computeIfAbsent(langKey == null ? "" : langKey, LanguageMgr::loadLangMap);
    }

    private static Map<String, String> loadLangMap(String langKey) {
        Map<String, String> langMap = new HashMap<>();
        try {
            ResourceBundle bundle = Utf8ResourceBundle.getBundle(BUNDLE_BASE_NAME, Locale.forLanguageTag(langKey.replace('_', '-')));
            for (String key : bundle.keySet()) {
                langMap.put(key, bundle.getString(key));
            }
        } catch (MissingResourceException e) {
            log.log(Level.WARNING, "No language file " + BUNDLE_BASE_NAME + " for language " + langKey);
        }
        return Collections.unmodifiableMap(langMap);
    }
}
