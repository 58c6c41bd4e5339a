/*
 * Keeps a language catalogue as two lists, master languages and translation languages, and answers
 * lookups over them. The setters adopt the caller's list and sort it in place by descriptor,
 * ignoring case. Single-result lookups match by code, by index (the locale id) or by descriptor,
 * and search the master list before the translation list. findLanguage chains these, trying codes
 * in both lists before descriptors. asList, asMap and iterator expect both lists to have been set,
 * while add and the lookups work when either list is still null.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TextContentLanguageSet implements Serializable, Iterable<TextContentLanguage>, Cloneable {

    private static final long serialVersionUID = -8021808430779942174L;

    /**
     * Only stored and returned here; no method of this class reads it, and clone shares the same
     * map with the copy.
     */
    private Map<String, Integer> fontFamily;

    private List<TextContentLanguage> masterLanguages;

    private List<TextContentLanguage> translationLanguages;


    public Map<String, Integer> getFontFamily() {
        return fontFamily;
    }


    public void setFontFamily(Map<String, Integer> fontFamily) {
        this.fontFamily = fontFamily;
    }


    public List<TextContentLanguage> getMasterLanguages() {
        return masterLanguages;
    }


    public void setMasterLanguages(List<TextContentLanguage> masterLanguages) {
        if (null == masterLanguages)
            return;

        // The list is kept by reference and reordered, so the caller's own list is sorted too and
        // later changes to it show through getMasterLanguages. A null argument is ignored and the
        // previous list stays.
        this.masterLanguages = masterLanguages;
        // sort the list
        Collections.sort(this.masterLanguages, new Comparator<TextContentLanguage>() {

            @Override
            public int compare(TextContentLanguage t1, TextContentLanguage t2) {

                // Sorting ignores case, so descriptors "german" and "English" end up as English,
                // german.
                return t1.getDescriptor().compareToIgnoreCase(t2.getDescriptor());
            }
        });
    }


    public List<TextContentLanguage> getTranslationLanguages() {
        return translationLanguages;
    }


    public void setTranslationLanguages(List<TextContentLanguage> translationLanguages) {
        if (null == translationLanguages)
            return;

        // Same rules as setMasterLanguages: a null argument is ignored, and the caller's list is
        // adopted and sorted in place by descriptor, ignoring case.
        this.translationLanguages = translationLanguages;
        // sort the list
        Collections.sort(this.translationLanguages, new Comparator<TextContentLanguage>() {

            @Override
            public int compare(TextContentLanguage t1, TextContentLanguage t2) {

                return t1.getDescriptor().compareToIgnoreCase(t2.getDescriptor());
            }
        });
    }


    public void add(TextContentLanguageSet textContentLanguageSet) {

        if (textContentLanguageSet.getMasterLanguages() != null) {

            if (masterLanguages == null)
                masterLanguages = new ArrayList<TextContentLanguage>();
            for (TextContentLanguage otherLanguage : textContentLanguageSet.getMasterLanguages()) {

                // Duplicates are checked only against this set's master list, so a code already
                // present among the translation languages can still be added here. A repeated code
                // inside the incoming list is added once, because its first copy is already
                // present when the second is checked. Added entries are appended unsorted and
                // remain the same objects as in the other set.
                if (getLanguageByCode(otherLanguage.getLanguageCode(), true) == null)
                    masterLanguages.add(otherLanguage);
            }
        }
        if (textContentLanguageSet.getTranslationLanguages() != null) {

            if (translationLanguages == null)
                translationLanguages = new ArrayList<TextContentLanguage>();
            for (TextContentLanguage otherLanguage : textContentLanguageSet.getTranslationLanguages()) {

                // Checks only this set's translation list, mirroring the master loop above.
                if (getLanguageByCode(otherLanguage.getLanguageCode(), false) == null)
                    translationLanguages.add(otherLanguage);
            }
        }
    }


    /**
     * _languageIdentifier can contain leading or trailing whitespaces on input
     */
    public TextContentLanguage findLanguage(String _languageIdentifier) {
        // The identifier must not be null, since trim runs before any check. A code match in
        // either list wins over a descriptor match: if "EN" is a translation code and also a
        // master descriptor, the translation language is returned.
        TextContentLanguage foundLanguage;

        // trim string
        _languageIdentifier = _languageIdentifier.trim();

        // search a master language matching by code
        if ((foundLanguage = getLanguageByCode(_languageIdentifier, true)) != null)
            return foundLanguage;

        // then translation language matching by code
        if ((foundLanguage = getLanguageByCode(_languageIdentifier, false)) != null)
            return foundLanguage;

        // search a master language matching by descriptor
        if ((foundLanguage = getLanguageByDescription(_languageIdentifier, true)) != null)
            return foundLanguage;

        // then search a translation language matching by descriptor
        if ((foundLanguage = getLanguageByDescription(_languageIdentifier, false)) != null)
            return foundLanguage;

        // nothing was found
        return null;
    }


    public TextContentLanguage getLanguageByCode(String code) {
        TextContentLanguage language;

        // Master languages take precedence when the same code appears in both lists.
        if (null != (language = getLanguageByCode(code, true)))
            return language;

        if (null != (language = getLanguageByCode(code, false)))
            return language;

        return null;
    }


    public String resolveIsoLanguageCode(String languageCode) {
        TextContentLanguage language = getLanguageByCode(languageCode);
        // Falls back to the given code when no language matches or its ISO code fails
        // checkForValue. For example, "DEU" with ISO code "de" yields "de", while an unknown "XX"
        // is returned as "XX".
        if (language != null && StringUtils.checkForValue(language.getIsoLanguageCode())) {
            return language.getIsoLanguageCode();
        }
        return languageCode;
    }


    public String resolveLanguageLabelWithIso(String languageCode) {
        String isoCode = resolveIsoLanguageCode(languageCode);
        if (!StringUtils.checkForValue(isoCode)) {
            return languageCode;
        }
        // Locale.forLanguageTag("de").getDisplayLanguage(Locale.ENGLISH) gives "German", so the
        // label becomes "German (de)". The tag is trimmed for the Locale but the untrimmed isoCode
        // is used in the label.
        Locale locale = Locale.forLanguageTag(isoCode.trim());
        String displayName = locale.getDisplayLanguage(Locale.ENGLISH);
        // Empty display names and display names that just repeat the code give no useful label, so
        // the bare ISO code is returned instead.
        if (StringUtils.checkForValue(displayName) && !displayName.equalsIgnoreCase(isoCode)) {
            return displayName + " (" + isoCode + ")";
        }
        return isoCode;
    }


    /**
     * _languageCode can contain leading or trailing whitespaces on input
     */
    public TextContentLanguage getLanguageByCode(String _languageCode, boolean _isMasterLanguage) {

        if (StringUtils.checkForValue(_languageCode)) {

            List<TextContentLanguage> _languageList = _isMasterLanguage ? masterLanguages : translationLanguages;
            if (CollectionUtils.checkForValue(_languageList)) {

                for (TextContentLanguage _language : _languageList) {

                    // Both sides are trimmed but compared case-sensitively, so "en" does not find
                    // a stored "EN". The first match in list order is returned.
                    if (_language.getLanguageCode().trim().equals(_languageCode.trim()))
                        return _language;
                }
            }
        }
        return null;
    }


    public TextContentLanguage getLanguageByIndex(String index) {
        TextContentLanguage language;

        if (null != (language = getLanguageByIndex(index, true)))
            return language;

        if (null != (language = getLanguageByIndex(index, false)))
            return language;

        return null;
    }


    public TextContentLanguage getLanguageByIndex(String _languageIndex, boolean _isMasterLanguage) {

        if (StringUtils.checkForValue(_languageIndex)) {

            List<TextContentLanguage> _languageList = _isMasterLanguage ? masterLanguages : translationLanguages;
            if (CollectionUtils.checkForValue(_languageList)) {

                for (TextContentLanguage _language : _languageList) {

                    // Unlike the code lookup, the index comparison ignores case.
                    if (_language.getLanguagIndex().trim().equalsIgnoreCase(_languageIndex.trim()))
                        return _language;
                }
            }
        }
        return null;
    }


    /**
     * _languageDescription can contain leading or trailing whitespaces on input
     */
    public TextContentLanguage getLanguageByDescription(String _languageDescription, boolean _isMasterLanguage) {

        if (StringUtils.checkForValue(_languageDescription)) {

            List<TextContentLanguage> _languageList = _isMasterLanguage ? masterLanguages : translationLanguages;
            if (CollectionUtils.checkForValue(_languageList)) {

                for (TextContentLanguage _language : _languageList) {

                    // Compared case-sensitively after trimming, so "english" does not match a
                    // stored "English".
                    if (_language.getDescriptor().trim().equals(_languageDescription.trim()))
                        return _language;
                }
            }
        }
        return null;
    }


    public TextContentLanguageSet getLanguagesByIsoCode(String isoCode) {
        // The result always has non-null (possibly empty) lists, so asList and iterator can be
        // used on it safely. Its lists hold the same language objects as this set, sorted again by
        // the setters.
        TextContentLanguageSet languageSet = new TextContentLanguageSet();
        if (!StringUtils.checkForValue(isoCode)) {
            return languageSet;
        }
        String trimmedIso = isoCode.trim();

        List<TextContentLanguage> masterMatches = new ArrayList<TextContentLanguage>();
        if (CollectionUtils.checkForValue(masterLanguages)) {
            for (TextContentLanguage language : masterLanguages) {
                // The argument is trimmed but the stored ISO code is not, and a stored null never
                // matches.
                if (trimmedIso.equalsIgnoreCase(language.getIsoLanguageCode())) {
                    masterMatches.add(language);
                }
            }
        }
        languageSet.setMasterLanguages(masterMatches);

        List<TextContentLanguage> translationMatches = new ArrayList<TextContentLanguage>();
        if (CollectionUtils.checkForValue(translationLanguages)) {
            for (TextContentLanguage language : translationLanguages) {
                if (trimmedIso.equalsIgnoreCase(language.getIsoLanguageCode())) {
                    translationMatches.add(language);
                }
            }
        }
        languageSet.setTranslationLanguages(translationMatches);

        return languageSet;
    }


    /**
     * Returns the InDesign language code for a language identifier.
     */
    public String getIndesignLanguage(String languageIdentifier) {
        if (!StringUtils.checkForValue(languageIdentifier))
            return "";
        TextContentLanguage lang = findLanguage(languageIdentifier);
        // Uses the same precedence as findLanguage and returns "" rather than null whenever
        // nothing usable is found.
        if (lang != null && StringUtils.checkForValue(lang.getIndesignLanguage()))
            return lang.getIndesignLanguage();
        return "";
    }


    public List<TextContentLanguage> asList() {
        // Master languages come first and translation languages after them, each in stored order.
        // Both lists must be non-null here.
        List<TextContentLanguage> allLanguagesList = new ArrayList<TextContentLanguage>(masterLanguages.size() + translationLanguages.size());
        allLanguagesList.addAll(masterLanguages);
        allLanguagesList.addAll(translationLanguages);
        return allLanguagesList;
    }


    public Map<String, TextContentLanguage> asMap() {
        Map<String, TextContentLanguage> allLanguagesMap = new HashMap<String, TextContentLanguage>();
        for (TextContentLanguage textContentLanguage : masterLanguages) {
            // Keys are the untrimmed, case-sensitive codes. A translation language whose code
            // equals a master code replaces the master entry in the map.
            allLanguagesMap.put(textContentLanguage.getLanguageCode(), textContentLanguage);
        }
        for (TextContentLanguage textContentLanguage : translationLanguages) {
            allLanguagesMap.put(textContentLanguage.getLanguageCode(), textContentLanguage);
        }
        return allLanguagesMap;
    }


    @Override
    public Iterator<TextContentLanguage> iterator() {
        return new Iterator<TextContentLanguage>() {

            // Both iterators are created with the iterator object, so the lists in place at that
            // moment are the ones walked.
            private Iterator<TextContentLanguage> masterLangIterator = masterLanguages.iterator();
            private Iterator<TextContentLanguage> transLangIterator = translationLanguages.iterator();


            @Override
            public boolean hasNext() {
                return masterLangIterator.hasNext() || transLangIterator.hasNext();
            }


            @Override
            public TextContentLanguage next() {
                // Drains the master list completely before moving to the translation list, giving
                // the same order as asList.
                if (masterLangIterator.hasNext()) {
                    return masterLangIterator.next();
                } else {
                    return transLangIterator.next();
                }
            }


            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }


    @Override
    public TextContentLanguageSet clone() throws CloneNotSupportedException {
        // super.clone copies the list and map references. The lists are then replaced with new
        // lists of cloned languages, so edits to the copy's languages do not reach this set. The
        // fontFamily map is still shared.
        TextContentLanguageSet textContentLanguageSet = (TextContentLanguageSet) super.clone();
        if (masterLanguages != null) {
            List<TextContentLanguage> cloneMasterLanguages = new ArrayList<TextContentLanguage>();
            for (TextContentLanguage textContentLanguage : masterLanguages) {
                cloneMasterLanguages.add(textContentLanguage.clone());
            }
            // Going through the setter re-sorts the cloned list, which keeps the descriptor order.
            textContentLanguageSet.setMasterLanguages(cloneMasterLanguages);
        }

        if (translationLanguages != null) {
            List<TextContentLanguage> cloneTranslationLanguages = new ArrayList<TextContentLanguage>();
            for (TextContentLanguage textContentLanguage : translationLanguages) {
                cloneTranslationLanguages.add(textContentLanguage.clone());
            }
            textContentLanguageSet.setTranslationLanguages(cloneTranslationLanguages);
        }

        return textContentLanguageSet;
    }

}
