package com.dorviza.webcenter.src.util;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Brings text to one Unicode form before it is indexed or searched, so that the same word
 * written with composed or decomposed characters matches.
 */
public class UnicodeNormalizer {

    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{M}+");

    private UnicodeNormalizer() {
    }

    /**
     * The text in compatibility-composed form (NFKC); with removeDiacritics the accents are
     * dropped as well, e.g. "Café" gives "Cafe". Null stays null.
     */
    public static String normalize(String text, boolean removeDiacritics) {
        if (text == null) {
            return null;
        }
        if (removeDiacritics) {
            String decomposed = Normalizer.normalize(text, Normalizer.Form.NFKD);
            return Normalizer.normalize(COMBINING_MARKS.matcher(decomposed).replaceAll(""), Normalizer.Form.NFKC);
        }
        return Normalizer.normalize(text, Normalizer.Form.NFKC);
    }
}
