package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.view.DocVersionView;

import java.io.Serializable;

/**
 * Holds either the XML content of a document version or an error code. An instance counts as valid
 * exactly when the error code is null.
 */
public class StructuredContentDocumentFonto implements Serializable
{
    private static final long serialVersionUID = 1L;

    public enum StructuredContentDocumentErrorCode {
        INVALID_XML,
        DOCUMENT_NOT_LOADED
    }

    private String docVersionId;
    private String docVersionIdParent;
    private String xmlContent;
    private StructuredContentDocumentErrorCode errorCode;

    /**
     * create
     * @param docVersionId
     * @param docVersionIdParent
     * @param docVerView
     * @param content
     * @return
     */
    public static StructuredContentDocumentFonto create(String docVersionId, String docVersionIdParent, DocVersionView docVerView, String content )
    {
        // A missing view is checked first, so it reports DOCUMENT_NOT_LOADED even when the content
        // is also empty.
        if (docVerView == null)
        {
            return new StructuredContentDocumentFonto( StructuredContentDocumentErrorCode.DOCUMENT_NOT_LOADED, docVersionId, docVersionIdParent );
        }

        // check missing xml , etc
        if( !StringUtils.checkForValue( content ))
        {
            // invalid xml
            return new StructuredContentDocumentFonto( StructuredContentDocumentErrorCode.INVALID_XML, docVersionId, docVersionIdParent );
        }

        // On success the ID comes from the loaded view's document version. The docVersionId
        // argument is only used in error results.
        return new StructuredContentDocumentFonto( docVerView.getDocVersion().getObjectID(), docVersionIdParent, content );
    }

    /**
     * StructuredContentDocumentFonto
     * @param docVersionId
     * @param docVersionIdParent
     * @param xmlContent
     * @param error
     */
    public StructuredContentDocumentFonto(String docVersionId, String docVersionIdParent, String xmlContent, StructuredContentDocumentErrorCode error )
    {
        this.docVersionId = docVersionId;
        this.docVersionIdParent = docVersionIdParent;
        this.xmlContent = xmlContent;
        this.errorCode = error;
    }

    /**
     * StructuredContentDocumentFonto
     * @param docVersionId
     * @param docVersionIdParent
     * @param xmlContent
     */
    public StructuredContentDocumentFonto(String docVersionId, String docVersionIdParent, String xmlContent )
    {
        // A null error code marks the instance as valid.
        this(docVersionId, docVersionIdParent, xmlContent, null );
    }

    /**
     * StructuredContentDocumentFonto
     * @param error
     * @param docVersionId
     * @param docVersionIdParent
     */
    public StructuredContentDocumentFonto(StructuredContentDocumentErrorCode error, String docVersionId, String docVersionIdParent)
    {
        // Error results always carry null content.
        this(docVersionId, docVersionIdParent, null, error);
    }


    /**
     * getDocVersionId
     * @return
     */
    public String getDocVersionId()
    {
        return docVersionId;
    }

    /**
     * setDocVersionId
     * @param docVersionId
     */
    public void setDocVersionId(String docVersionId)
    {
        this.docVersionId = docVersionId;
    }

    /**
     * getDocVersionIdParent
     * @return
     */
    public String getDocVersionIdParent()
    {
        return docVersionIdParent;
    }

    /**
     * setDocVersionIdParent
     * @param docVersionIdParent
     */
    public void setDocVersionIdParent(String docVersionIdParent)
    {
        this.docVersionIdParent = docVersionIdParent;
    }

    /**
     * getXMLContent
     * @return
     */
    public String getXMLContent()
    {
        return xmlContent;
    }

    /**
     * setXMLContent
     * @param xmlContent
     */
    public void setXMLContent(String xmlContent)
    {
        this.xmlContent = xmlContent;
    }

    /**
     * getErrorCode
     * @return StructuredContentDocumentErrorCode
     */
    public StructuredContentDocumentErrorCode getErrorCode()
    {
        return errorCode;
    }

    /**
     * setErrorCode
     * @param errorCode
     */
    public void setErrorCode(StructuredContentDocumentErrorCode errorCode)
    {
        this.errorCode = errorCode;
    }

    /**
     * isValid
     * @return boolean
     */
    public boolean isValid()
    {
        // Validity depends only on the error code. Clearing it with setErrorCode(null) makes the
        // instance valid even when its content is null.
        return errorCode == null;
    }
}
