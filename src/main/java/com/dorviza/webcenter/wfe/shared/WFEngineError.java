/*
 * Holds message-key strings used as error ids for exceptions raised in the workflow engine; the
 * class carries nothing but constants.
 */
package com.dorviza.webcenter.wfe.shared;

/**
 * String constants error ids for Exceptions thrown withing the WFEngine.
 * 
 */
public class WFEngineError {
    /**
     * The private constructor blocks instantiation, since only the static constants are meant to
     * be used.
     */
    private WFEngineError() {
    }

    public static final String PROJECT_NOT_FOUND = "wferror.projectnotfound";

    public static final String DOCUMENT_NOT_FOUND = "wferror.docnotfound";

    public static final String DOCUMENT_VERSION_NOT_FOUND = "wferror.docVersionNotFound";

    public static final String TARGET_FOLDER_NOT_FOUND = "wferror.targetFolderNotFound";

    public static final String DOCUMENT_VERSION_NOT_PART_OF_PROJECT = "wferror.docVersionNotPartOfProject";

    public static final String COPY_MOVE_DOCUMENT_FAILED = "wferror.copyMoveDocFailed";

    public static final String CANNOT_MOVE_LINKED_DOCUMENT = "wferror.cannotmovelinkeddocument";
}
