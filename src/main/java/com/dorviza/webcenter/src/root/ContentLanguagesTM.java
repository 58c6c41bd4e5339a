package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.textcontent.TextContentLanguageSet;

/**
 * These methods take no session id and declare no checked exception, so failures can only surface
 * as unchecked exceptions.
 */
public interface ContentLanguagesTM {

    static final String JNDI_NAME = "webcenter/ejb/ContentLanguagesTM";

    /**
     * Get all languages available.
     * @return (@link TextContentLanguageSet)
     */
    TextContentLanguageSet getAllLanguages();
    /**
     * Get set of languages used in the project
     * @param docId (String)
     * @return (@link TextContentLanguageSet)
     */
    TextContentLanguageSet getProjectLanguages(String docId);

    /**
     * Get set of languages used in the document
     * @param docId (String) docVersionId (String)
     * @return (@link TextContentLanguageSet)
     */
    TextContentLanguageSet getDocumentLanguages(String docId, String docVersionId);

}
