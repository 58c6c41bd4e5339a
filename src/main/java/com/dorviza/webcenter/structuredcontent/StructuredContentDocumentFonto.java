/*
 * Carries one structured-content document version for the Fonto editor, or an error code saying
 * why it could not be produced. A result counts as valid only when errorCode is null. The short
 * constructors and the static create factory build error results or bare id-plus-XML results,
 * while the long constructor fills in the loaded version, its document, permissions, parents,
 * referenced version ids and parsed XML. Master language, master variant, revert-to and child
 * version data are attached afterwards through setters. The parsed DOM is transient, so it is not
 * written when the object is serialized.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.view.DocVersionView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StructuredContentDocumentFonto implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * isValid treats any non-null code as a failure. Within this class, create produces only
     * DOCUMENT_NOT_LOADED and INVALID_XML; the other codes come in through the constructors or
     * setErrorCode.
     */
    public enum StructuredContentDocumentErrorCode {
        INVALID_XML,
        DOCUMENT_NOT_LOADED,
        DOCUMENT_NOT_FOUND,
        DOCUMENT_NOT_AUTHORIZED,
        SAVING_INVALID_CONTENT
    }

    /**
     * A master, variant or revert-to version this document refers to: its version id, the latest
     * version of its document, its language and, per parent Fonto document, the version used in
     * that parent's context.
     */
    public static class MasterVersionData implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Fixed at construction. The other three fields stay null until their setters are called.
         */
        private final String docVersionId;
        private String latestDocVersionId;
        private String language;
        private Map<String, String> inContextVersionIds;

        public MasterVersionData(String docVersionId)
        {
            this.docVersionId = docVersionId;
        }

        public String getDocVersionId()
        {
            return docVersionId;
        }

        public void setLatestDocVersionId(String latestDocVersionId)
        {
            this.latestDocVersionId = latestDocVersionId;
        }

        public void setLanguage(String language)
        {
            this.language = language;
        }

        public void setInContextVersionIds(Map<String, String> inContextVersionIds)
        {
            this.inContextVersionIds = inContextVersionIds;
        }
    }

    /**
     * In create's success path this comes from the view's DocVersion object id, not from the id
     * the caller passed, so the two can differ.
     */
    private String docVersionId;
    /**
     * Null for results built by the long constructor and by the two error constructors that take
     * only an id.
     */
    private String docVersionIdParent;
    /**
     * Null in every error result built by the error-only constructors.
     */
    private String xmlContent;
    /**
     * Null means success, as isValid checks.
     */
    private StructuredContentDocumentErrorCode errorCode;
    private DocVersion docVersion;
    private String latestVersionInContextDocVerId;
    private DocVersion latestVersionOutsideContext;
    private Document document;
    private Permission permissions;
    private List<StructuredContentDocumentFontoParent> parents;
    /** The parsed XML, kept on the server side only. */
    private transient org.w3c.dom.Document xmlDoc;
    private Set<String> docVersionIdsReferences;
    private String projectId;
    private String language;
    private Set<String> documentsWithDisplayStatus;
    /**
     * The next four fields are never set by any constructor. They stay null unless the matching
     * setter is called after construction.
     */
    private MasterVersionData masterLanguage;
    private MasterVersionData masterVariant;
    private MasterVersionData revertTo;
    private List<StructuredContentDocVersionData> childVersionList;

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
        if (docVerView == null)
        {
            // The null view is checked before the content, so a null view with empty content
            // reports DOCUMENT_NOT_LOADED rather than INVALID_XML. The caller's docVersionId is
            // kept so the error can still be matched to the request.
            return new StructuredContentDocumentFonto( StructuredContentDocumentErrorCode.DOCUMENT_NOT_LOADED, docVersionId, docVersionIdParent );
        }

        // check missing xml , etc
        if( !StringUtils.checkForValue( content ))
        {
            // invalid xml
            return new StructuredContentDocumentFonto( StructuredContentDocumentErrorCode.INVALID_XML, docVersionId, docVersionIdParent );
        }

        // Only an emptiness-style check via StringUtils.checkForValue has run; the XML is not
        // parsed here. For example, create("a", "p", view, "<x/>") yields an id equal to
        // view.getDocVersion().getObjectID(), parent "p" and a null errorCode.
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
        // Every other constructor delegates here. Each field it does not assign stays null.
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
        // Passing a null error makes the result valid.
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
        // Stores no XML content, so getXMLContent returns null for this error result.
        this(docVersionId, docVersionIdParent, null, error);
    }


    /**
     * An error result for docVersionId.
     */
    public StructuredContentDocumentFonto(String docVersionId, StructuredContentDocumentErrorCode error)
    {
        this(docVersionId, null, null, error);
    }

    /**
     * An error result for docVersionId that still carries the document's parents.
     */
    public StructuredContentDocumentFonto(String docVersionId, List<StructuredContentDocumentFontoParent> parents, StructuredContentDocumentErrorCode error)
    {
        // The four-argument constructor cannot take parents, so they are assigned after
        // delegation.
        this(docVersionId, null, null, error);
        this.parents = parents;
    }

    /**
     * A loaded document version with its XML content, its parents in the editor session and the
     * version that is latest in the parents' context and outside of it.
     */
    public StructuredContentDocumentFonto(DocVersion docVersion, String latestVersionInContextDocVerId, DocVersion latestVersionOutsideContext,
            Document document, Permission permissions, List<StructuredContentDocumentFontoParent> parents, String xmlContent,
            org.w3c.dom.Document xmlDoc, Set<String> docVersionIdsReferences, String projectId, String language,
            Set<String> documentsWithDisplayStatus)
    {
        // docVersion must be non-null, because getObjectID is called on it before any field is
        // set. The result is valid, and docVersionIdParent stays null.
        this(docVersion.getObjectID(), null, xmlContent, null);
        this.docVersion = docVersion;
        this.latestVersionInContextDocVerId = latestVersionInContextDocVerId;
        this.latestVersionOutsideContext = latestVersionOutsideContext;
        this.document = document;
        this.permissions = permissions;
        this.parents = parents;
        this.xmlDoc = xmlDoc;
        this.docVersionIdsReferences = docVersionIdsReferences;
        this.projectId = projectId;
        this.language = language;
        this.documentsWithDisplayStatus = documentsWithDisplayStatus;
    }

    public DocVersion getDocVersion()
    {
        return docVersion;
    }

    public DocVersion getLatestVersionOutsideContext()
    {
        return latestVersionOutsideContext;
    }

    public Document getDocument()
    {
        return document;
    }

    public Permission getPermissions()
    {
        return permissions;
    }

    public List<StructuredContentDocumentFontoParent> getParents()
    {
        return parents;
    }

    /**
     * Returns null after deserialization, since the field is transient, and also for any result
     * built without the long constructor.
     */
    public org.w3c.dom.Document getXmlDoc()
    {
        return xmlDoc;
    }

    public Set<String> getDocVersionIdsReferences()
    {
        return docVersionIdsReferences;
    }

    public String getProjectId()
    {
        return projectId;
    }

    public void setMasterLanguage(MasterVersionData masterLanguage)
    {
        this.masterLanguage = masterLanguage;
    }

    public void setMasterVariant(MasterVersionData masterVariant)
    {
        this.masterVariant = masterVariant;
    }

    public MasterVersionData getRevertTo()
    {
        return revertTo;
    }

    public void setRevertTo(MasterVersionData revertTo)
    {
        this.revertTo = revertTo;
    }

    public void setChildVersionList(List<StructuredContentDocVersionData> childVersionList)
    {
        this.childVersionList = childVersionList;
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
        // Only the id changes here. A docVersion set by the long constructor is left as it was, so
        // the two can disagree afterwards.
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
        // Setting null marks the result valid again. A non-null code marks it invalid but keeps
        // any loaded fields.
        this.errorCode = errorCode;
    }

    /**
     * isValid
     * @return boolean
     */
    public boolean isValid()
    {
        // Depends only on errorCode, not on whether xmlContent or docVersion is present.
        return errorCode == null;
    }
}
