package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Permission;

import java.io.Serializable;

/**
 * A parent of a structured content document in an editor session: the parent's version, the
 * reference index under which it holds the child, and the user's permission on the parent.
 */
public class StructuredContentDocumentFontoParent implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final DocVersion docVersion;
    private final String referenceIndexChild;
    private final Permission permission;

    public StructuredContentDocumentFontoParent(DocVersion docVersion, String referenceIndexChild, Permission permission)
    {
        this.docVersion = docVersion;
        this.referenceIndexChild = referenceIndexChild;
        this.permission = permission;
    }

    public DocVersion getDocVersion()
    {
        return docVersion;
    }

    public String getDocVersionID()
    {
        return docVersion == null ? null : docVersion.getObjectID();
    }

    public String getReferenceIndexChild()
    {
        return referenceIndexChild;
    }

    public Permission getPermission()
    {
        return permission;
    }
}
