/*
 * Holds the topic split policy and XML language for an SC conversion, and derives the name of the
 * zip archive that the conversion output is stored under.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.util.StringUtils;

public class SCConversionParameters extends BaseConversionParameters {
    private TopicSplitPolicy topicSplitPolicy;
    private String xmlLang;

    public SCConversionParameters(TopicSplitPolicy topicSplitPolicy, String xmlLang) {
        this.topicSplitPolicy = topicSplitPolicy;
        this.xmlLang = xmlLang;
    }

    public TopicSplitPolicy getTopicSplitPolicy() {
        return topicSplitPolicy;
    }

    public String getXmlLang() {
        return xmlLang;
    }

    @Override
    public String getOutputDocumentName(String outputDocName, String inputDocName) {
        String outputExt = ".zip";
        // A given output name is kept as it is when it already ends in ".zip" in any case
        // ("Out.ZIP" stays); otherwise ".zip" is appended.
        if(StringUtils.checkForValue(outputDocName)) {
            return outputDocName.toLowerCase().endsWith(".zip") ? outputDocName : outputDocName  + outputExt;
        }
        // With no output name, only the last extension of the input is swapped, so "a.b.pdf"
        // becomes "a.b.zip" and "noext" becomes "noext.zip"; inputDocName must then be non-null.
        int index = inputDocName.lastIndexOf(".");
        return (index == -1 ? inputDocName : inputDocName.substring(0, index)) + outputExt;
    }
}
