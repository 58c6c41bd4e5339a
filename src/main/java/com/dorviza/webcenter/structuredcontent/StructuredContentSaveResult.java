package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

/**
 * The outcome of saving a structured content document: the new version id and the references
 * (child version id, new reference index) the save changed, or the error code of a failed save
 * with the id of the version that was to be saved.
 */
public class StructuredContentSaveResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String docVersionId;
    private final Set<Pair<String, String>> docRefDocVersionIDsToUpdate;
    private final StructuredContentDocumentFonto.StructuredContentDocumentErrorCode errorCode;

    public StructuredContentSaveResult(String docVersionId, Set<Pair<String, String>> docRefDocVersionIDsToUpdate)
    {
        this.docVersionId = docVersionId;
        this.docRefDocVersionIDsToUpdate = docRefDocVersionIDsToUpdate;
        this.errorCode = null;
    }

    public StructuredContentSaveResult(String docVersionId, StructuredContentDocumentFonto.StructuredContentDocumentErrorCode errorCode)
    {
        this.docVersionId = docVersionId;
        this.docRefDocVersionIDsToUpdate = Collections.emptySet();
        this.errorCode = errorCode;
    }

    public String getDocVersionId()
    {
        return docVersionId;
    }

    public Set<Pair<String, String>> getDocRefDocVersionIDsToUpdate()
    {
        return docRefDocVersionIDsToUpdate;
    }

    public StructuredContentDocumentFonto.StructuredContentDocumentErrorCode getErrorCode()
    {
        return errorCode;
    }
}
