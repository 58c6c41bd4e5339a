package com.dorviza.webcenter.structuredcontent;

import com.valvonex.wc.ejb.ErrorTag;

import java.io.Serializable;
import java.util.Set;

/**
 * The XML of a structured content document as the editor gets it, with the ids of the document
 * versions it references, or the error tag that kept it from being loaded.
 */
public class XMLContentForFonto implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String xmlContent;
    private Set<String> docVersionIdsReferencedFiles;
    /** The parsed XML, kept on the server side only. */
    private transient org.w3c.dom.Document xmlDocument;
    private ErrorTag errorTag;

    public XMLContentForFonto(String xmlContent, Set<String> docVersionIdsReferencedFiles)
    {
        this.xmlContent = xmlContent;
        this.docVersionIdsReferencedFiles = docVersionIdsReferencedFiles;
    }

    public XMLContentForFonto(ErrorTag errorTag)
    {
        this.errorTag = errorTag;
    }

    public String getXmlContent()
    {
        return xmlContent;
    }

    public Set<String> getDocVersionIdsReferencedFiles()
    {
        return docVersionIdsReferencedFiles;
    }

    public org.w3c.dom.Document getXmlDocument()
    {
        return xmlDocument;
    }

    public void setXmlDocument(org.w3c.dom.Document xmlDocument)
    {
        this.xmlDocument = xmlDocument;
    }

    public ErrorTag getErrorTag()
    {
        return errorTag;
    }
}
