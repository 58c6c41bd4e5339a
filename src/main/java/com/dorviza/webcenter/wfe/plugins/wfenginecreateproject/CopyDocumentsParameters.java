/*
 * Reads the copy-documents options of a workflow task into an immutable value object and
 * reconciles flags that conflict. readParamsForCopyDocuments applies the precedence rules between
 * the flags, while readParamsForMoveDocuments keeps only the target folder and clears every flag.
 */
package com.dorviza.webcenter.wfe.plugins.wfenginecreateproject;

import com.dorviza.wf.eng.WF_TTaskExecution;

public class CopyDocumentsParameters
{
    public final String folderName;
    public final boolean copyAnnotations;
    public final boolean copyAsLink;
    public final boolean copyAsNewVersion;
    public final boolean copyAsNewRevision;

    /**
     * Each flag is parsed with Boolean.parseBoolean, so a missing value or anything other than
     * "true" (in any case) counts as false. The order of the steps matters: the revision flag is
     * first dropped when raising revisions is disabled, a revision then forces a new version, and
     * copying as a link finally overrides the other three flags. For example, link=true with
     * revision=true gives link=true, version=false, revision=false and annotations=false.
     */
    public static CopyDocumentsParameters readParamsForCopyDocuments(final WF_TTaskExecution task,
                                                                     final WFEngineCreateProject wfEngineCreateProject)
    {

        String folderName = (String) wfEngineCreateProject.getParameter(task,
                WFEngineCreateProjectConstants.COPYDOCUMENTSFOLDER);

        String copyAsLinkString = (String) wfEngineCreateProject.getParameter(task,
                WFEngineCreateProjectConstants.COPYDOCUMENTSASLINK);
        boolean copyAsLink = Boolean.parseBoolean(copyAsLinkString);

        String copyAsNewVersionString = (String) wfEngineCreateProject.getParameter(task,
                WFEngineCreateProjectConstants.COPYDOCUMENTSASNEWVERSIONIFEXISTS);
        boolean copyAsNewVersion = Boolean.parseBoolean(copyAsNewVersionString);

        String copyAsNewRevisionString = (String) wfEngineCreateProject.getParameter(task,
                WFEngineCreateProjectConstants.COPYDOCUMENTSASNEWREVISIONIFEXISTS);
        boolean copyAsNewRevision = Boolean.parseBoolean(copyAsNewRevisionString);

        // When the engine has revision raising switched off, that setting wins over the task
        // parameter.
        if (!wfEngineCreateProject.isRaiseRevisionEnabled())
        {
            copyAsNewRevision = false;
        }

        // A new revision implies a new version, so version=false with revision=true becomes both
        // true.
        if (copyAsNewRevision) {
            copyAsNewVersion = true;
        }

        String copyAnnotationsString = (String) wfEngineCreateProject.getParameter(task,
                WFEngineCreateProjectConstants.COPYANNOTATIONS);
        boolean copyAnnotations = Boolean.parseBoolean(copyAnnotationsString);

        if (copyAsLink) {
            copyAsNewRevision = false;
            copyAsNewVersion = false;
            copyAnnotations = false;
        }

        return new CopyDocumentsParameters(folderName, copyAsLink, copyAsNewVersion, copyAsNewRevision, copyAnnotations);
    }

    public static CopyDocumentsParameters readParamsForMoveDocuments(final WF_TTaskExecution task,
                                                                     final WFEngineCreateProject wfEngineCreateProject) {

        String folderName = (String) wfEngineCreateProject.getParameter(task,
                WFEngineCreateProjectConstants.COPYDOCUMENTSMOVEFOLDER);

        // A move never links, versions, revises or copies annotations; the only key it reads is
        // the move folder.
        return new CopyDocumentsParameters(folderName, false, false, false, false);
    }

    /**
     * The arguments come in the order link, version, revision, annotations, which is not the order
     * the fields are declared in, so positional calls must follow this signature.
     */
    public CopyDocumentsParameters(final String folderName, final boolean copyAsLink, final boolean copyAsNewVersion,
                                   final boolean copyAsNewRevision, final boolean copyAnnotations) {
        this.folderName = folderName;
        this.copyAsLink = copyAsLink;
        this.copyAsNewVersion = copyAsNewVersion;
        this.copyAsNewRevision = copyAsNewRevision;
        this.copyAnnotations = copyAnnotations;
    }
}
