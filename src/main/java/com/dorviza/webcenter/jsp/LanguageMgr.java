package com.dorviza.webcenter.jsp;

import com.dorviza.util.Utf8ResourceBundle;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;

import java.text.MessageFormat;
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
 * the strings a language lacks taken from the default file. A named bundle is the language files
 * languages/&lt;bundle&gt;[_&lt;locale&gt;].properties, read the same way.
 */
public class LanguageMgr {

    private static final Logger log = LogMgr.getLogger(LanguageMgr.class);

    private static final String BUNDLE_BASE_NAME = "languages/i18n";

    private static final LanguageMgr instance = new LanguageMgr();

    private final ConcurrentMap<String, Map<String, String>> langMaps = new ConcurrentHashMap<>();

    private final ConcurrentMap<String, Map<String, String>> bundleMaps = new ConcurrentHashMap<>();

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
     * The string of the key in the language; fallback when the key is unknown.
     */
    public static String getStrFallback(String langKey, String key, String fallback) {
        String str = getInstance().getLangMap(langKey).get(key);
        return str == null ? fallback : str;
    }

    /**
     * The string of the key in the named bundle in the language; "" when the key is unknown.
     */
    public static String getStrBundle(String langKey, String bundle, String key) {
        return getStrBundleFallback(langKey, bundle, key, "");
    }

    /**
     * The string of the key in the named bundle in the language; fallback when the key is unknown.
     */
    public static String getStrBundleFallback(String langKey, String bundle, String key, String fallback) {
        String str = getBundleMap(langKey, bundle).get(key);
        return str == null ? fallback : str;
    }

    /**
     * All strings of the named bundle in the language by key.
     */
    public static Map<String, String> getBundleMap(String langKey, String bundle) {
        String lang = langKey == null ? "" : langKey;
        return getInstance().bundleMaps.computeIfAbsent(bundle + "|" + lang, name -> loadLangMap("languages/" + bundle, lang));
    }

    /**
     * A label in its string form (LabelEntryEncodingUtil; a plain text is shown as it is) in the
     * language.
     */
    public static String resolveCustomizableLabel(String langKey, String label) {
        return resolveCustomizableLabel(langKey, LabelEntryEncodingUtil.convertStringToLabelEntries(label));
    }

    /**
     * The entries of a label in the language, one after the other: a fixed text as it is, a key
     * as its string (from its bundle, or the default file without one) with the entry's message
     * parameters, or as the entry's fallback when the language has no such key.
     */
    public static String resolveCustomizableLabel(String langKey, LabelEntry[] labelEntries) {
        StringBuilder label = new StringBuilder();
        for (LabelEntry entry : labelEntries == null ? new LabelEntry[0] : labelEntries) {
            if (entry == null) {
                continue;
            }
            if (entry.getKey() == null) {
                label.append(entry.getFallback());
                continue;
            }
            String str = entry.getBundle() == null ? getStrFallback(langKey, entry.getKey(), null)
                    : getStrBundleFallback(langKey, entry.getBundle(), entry.getKey(), null);
            if (str == null) {
                label.append(entry.getFallback());
            } else {
                label.append(entry.getParams().length == 0 ? str : MessageFormat.format(str, (Object[]) entry.getParams()));
            }
        }
        return label.toString();
    }

    /**
     * All strings of the language by key; empty when there is no language file at all.
     */
    public Map<String, String> getLangMap(String langKey) {
        return langMaps.computeIfAbsent(langKey == null ? "" : langKey, lang -> loadLangMap(BUNDLE_BASE_NAME, lang));
    }

    private static Map<String, String> loadLangMap(String baseName, String langKey) {
        Map<String, String> langMap = new HashMap<>();
        try {
            ResourceBundle bundle = Utf8ResourceBundle.getBundle(baseName, Locale.forLanguageTag(langKey.replace('_', '-')));
            for (String key : bundle.keySet()) {
                langMap.put(key, bundle.getString(key));
            }
        } catch (MissingResourceException e) {
            log.log(Level.WARNING, "No language file " + baseName + " for language " + langKey);
        }
        return Collections.unmodifiableMap(langMap);
    }
}
