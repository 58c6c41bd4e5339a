package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Returned by JSProject.getFolders; lists only its own documents, not sub-folders.
 */
@ExposeScripting
public interface JSFolder
{
    /**
     * Get the document versions in this folder (not any sub-folders)
     * 
     * @return the document versions in this folder
     */
    public JSDocumentVersion[] getDocumentVersions();

    public String getName();

}
