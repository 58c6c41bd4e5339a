package com.dorviza.webcenter.structuredcontent;

import java.util.List;

public interface StructuredContentRevertTM
{
    String JNDI_NAME = "StructuredContentRevertTM";

    public enum RevertableState
    {
        INITIALITEM, UNCHECKED, YES, NO
    }

    /**
     * Reverts a local copy in given SC item folder
     * @param documentId
     * @param projectId
     * @param userId
     * @return documentNamesInLocalFolder the list of document names that are being reverted (typically only one but can be multiple if SC document has server-side links to other SC documents). Reverted SC content (Text, TextData & Image) will reflect the master doc version ID but still have their own baseline/background URLs that still reference the old doc version ID/file structure, if applicable 
     */
    List<String> revertLocalCopy(String documentId, String projectId, String userId);

    /**
     * Get the list of document names (originals, not the id's) of WF documents in a SC item folder (typically only one but can be multiple if SC document has server-side links to other SC documents). 
     * For example this is useful to check for a change of document name prior to snapshotting
     * @param foldernameOfScDoc
     * @param projectId
     * @param userId
     * @return List of document names (originals, not the id's) of WF documents in a SC item folder
     */
    List<String> getDocumentNamesToRevert(String foldernameOfScDoc, String projectId, String userId);

    boolean shouldShowRevertButton(String editSessionId, StructuredContentDocumentFonto scDocument);

}
