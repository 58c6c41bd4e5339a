/*
 * Holds the settings of one text-content language as mutable String fields, most of them starting
 * as the empty string, with plain getters and setters. Only setFontFamily changes its input before
 * storing it, turning the font family into a trimmed, quoted form. Identity rests on the language
 * code alone: equals and hashCode ignore every other field, so instances act as keys by code in
 * hash-based sets and maps. Cloning is shallow, and the copy is still independent because every
 * instance field is an immutable String.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.util.StringUtils;

import java.io.Serializable;

public class TextContentLanguage implements Serializable, Cloneable {

    private static final long serialVersionUID = 3592280466236986769L;

    protected String _languageCode = "";
    protected String _description = "";
    protected String _flagName = "";
    /**
     * Read and written through getLanguagIndex and setLanguageIndex; TextContentLanguageSet
     * compares it trimmed and ignoring case in its index lookups.
     */
    protected String _localeId = "";
    protected String _isoLanguageCode = "";
    protected String _direction = "";

    /**
     * id of the font family
     */
    protected String _fontFamilyID = "";
    /**
     * name of the font family, stored in double quotes
     */
    protected String _fontFamily = "";
    /**
     * code of the language this language follows
     */
    protected String _followLanguage = "";


    protected String _dictionaryCode = "";


    public String getLanguageCode() {
        return _languageCode;
    }


    public void setLanguageCode(String languageCode) {
        _languageCode = languageCode;
    }


    public String getDescriptor() {
        return _description;
    }


    public void setDescriptor(String descriptor) {
        _description = descriptor;
    }


    public String getFlagName() {
        return _flagName;
    }


    public void setFlagName(String flagName) {
        _flagName = flagName;
    }


    public String getLanguagIndex() {
        return _localeId;
    }


    public void setLanguageIndex(String localeId) {
        _localeId = localeId;
    }


    public String getIsoLanguageCode() {
        return _isoLanguageCode;
    }


    public void setIsoLanguageCode(String isoLanguageCode) {
        _isoLanguageCode = isoLanguageCode;
    }


    public String getDirection() {
        return _direction;
    }


    public void setDirection(String direction) {
        _direction = direction;
    }


    public String getFontFamilyID() {
        return _fontFamilyID;
    }


    public void setFontFamilyID(String fontFamilyID) {
        _fontFamilyID = fontFamilyID;
    }


    public String getFontFamily() {
        return _fontFamily;
    }

/**
 * Trims the font family and wraps it in double quotes unless it is already quoted.
 * An empty value clears the font family.
 */
    public void setFontFamily(String fontFamily) {
        // When checkForValue rejects the input, the field becomes null rather than the empty
        // default, so getFontFamily can return null after this call. Otherwise the input  Arial
        // becomes "Arial", but "Arial with only a leading quote is kept as it is, because a quote
        // at either end is enough to skip the wrapping.
        if (StringUtils.checkForValue(fontFamily)) {
            fontFamily = fontFamily.trim();
            if (!fontFamily.startsWith("\"") && !fontFamily.endsWith("\""))
                fontFamily = "\"" + fontFamily + "\"";
            _fontFamily = fontFamily;
        } else {
            _fontFamily = null;
        }
    }


    public String getFollowLanguage() {
        return _followLanguage;
    }


    public void setFollowLanguage(String followLanguage) {
        _followLanguage = followLanguage;
    }


    public String getDictionaryCode() {
        return _dictionaryCode;
    }


    public void setDictionaryCode(String dictionaryCode) {
        _dictionaryCode = dictionaryCode;
    }


    @Override
    public String toString() {
        // Includes _indesignLanguage, which is declared further down the class.
        return "LanguageCode-" + _languageCode + ", Descriptor-" + _description + ", FlagName-" + _flagName + ", localeId-" + _localeId + ", isoLanguageCode-" + _isoLanguageCode + ", Direction-" + _direction + ", FontFamily-" + _fontFamily
                + ", followLanguage-" + _followLanguage + ", dictionaryCode-" + _dictionaryCode + ", indesignLanguage-" + _indesignLanguage;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the language code feeds the hash, and no other field does, in line with equals
        // below.
        result = prime * result + StringUtils.hashCodeIgnoreCase(_languageCode);
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TextContentLanguage other = (TextContentLanguage) obj;
        // Two languages are equal when both codes are null or when the codes match ignoring case,
        // such as "EN" and "en". Descriptor, flag and all other fields play no part, so two
        // entries with the same code but different descriptors compare equal.
        if (_languageCode == null) {
            if (other._languageCode != null)
                return false;
        } else if (!_languageCode.equalsIgnoreCase(other._languageCode))
            return false;
        return true;
    }


    @Override
    public TextContentLanguage clone() throws CloneNotSupportedException {
        // Object.clone copies each field reference. Because all of them are Strings, calling a
        // setter on the copy leaves the original untouched.
        return (TextContentLanguage) super.clone();
    }

    protected String _indesignLanguage = "";



    public String getIndesignLanguage() {
        return _indesignLanguage;
    }



    public void setIndesignLanguage(String indesignLanguage) {
        this._indesignLanguage = indesignLanguage;
    }

}
