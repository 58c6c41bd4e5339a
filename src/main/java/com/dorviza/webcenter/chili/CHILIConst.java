package com.dorviza.webcenter.chili;

/**
 * The naming convention of the clones a document version has on the CHILI server: one clone the
 * editor works on, and one the saved state is copied to. The names are found again by name, so
 * they must stay fixed and differ from each other.
 */
public final class CHILIConst {

    private static final String EDIT_CLONE_SUFFIX = "_edit";
    private static final String SAVE_CLONE_SUFFIX = "_save";

    private CHILIConst() {
    }

    public static String getEditCloneCHILIDocumentName(String docVersionId) {
        return docVersionId + EDIT_CLONE_SUFFIX;
    }

    public static String getSaveCloneCHILIDocumentName(String docVersionId) {
        return docVersionId + SAVE_CLONE_SUFFIX;
    }
}
