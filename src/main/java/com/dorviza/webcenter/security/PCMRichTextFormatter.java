package com.dorviza.webcenter.security;

import com.dorviza.webcenter.pcm.rck.PCMFormatter;
import com.dorviza.webcenter.pcm.rck.RCKFormatter;

/**
 * Rich text formatting as the text content and XLIFF code calls it: the cleaning of RCKFormatter and the
 * paragraph handling of PCMFormatter under one name.
 */
public class PCMRichTextFormatter {

    public static String cleanTextDataString(String xml, boolean prettyOutput, boolean excludeBody) {
        return RCKFormatter.cleanTextDataString(xml, prettyOutput, excludeBody);
    }

    public static String makeHTMLInsertable(String rawHTML) {
        return PCMFormatter.makeHTMLInsertable(rawHTML);
    }

    public static String addExtraLineBreakOnEmptyParaTag(String inputHTML) {
        return PCMFormatter.addExtraLineBreakOnEmptyParaTag(inputHTML);
    }

    public static String removeExtraLineBreakOnEmptyParaTag(String inputHTML) {
        return PCMFormatter.removeExtraLineBreakOnEmptyParaTag(inputHTML);
    }

    /** Plain text: non-breaking spaces become ordinary ones. */
    public static String fixSpaces(String text) {
        return PCMFormatter.fixSimpleTextSpaces(text);
    }
}
