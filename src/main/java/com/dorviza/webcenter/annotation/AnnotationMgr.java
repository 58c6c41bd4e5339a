package com.dorviza.webcenter.annotation;

/**
 * Every query here names one document version by project name, document name and version id
 * together, so all three are needed to identify it.
 */
public interface AnnotationMgr {

    /**
     * Clients look up the bean under this string, so renaming it breaks every lookup that still
     * uses the old value.
     */
    public static final String JNDI_NAME = "webcenter/ejb/AnnotationMgr";

    /**
     * Returns whether the given version of the given document has annotations.
     *
     * @param projectName Name of the project the version belongs to.
     * @param documentName Name of the document.
     * @param versionId Version id of the document.
     * @return {@code true} if the document version has annotations.
     */
    public boolean hasAnnotations(String projectName, String documentName, int versionId);

    /**
     * Returns whether the given user has submitted for the given version of the given document.
     *
     * @param projectName Name of the project the version belongs to.
     * @param documentName Name of the document.
     * @param versionId Version id of the document.
     * @param userName Name of the user for which to check if they have any annotations.
     * @return {@code true} if the user has any annotations for the given document version.
     */
    public boolean userSubmittedAnnotation(String projectName, String documentName, int versionId, String userName);

    /**
     * Returns whether all users that have annotated a specific document version have their annotations reviewed.
     *
     * @param projectName Name of the project the document version belongs to.
     * @param documentName Name of the document.
     * @param versionId Version id of the document.
     * @param userName Name of the user who wants to check all annotations.  This is used because it is necessary for a user to
     * have received or provided feedback to see all annotations.
     * @return {@code true} if the given document version has annotations and all of them have review feedback.
     * Otherwise {@code false}.
     */
    public boolean userReviewedAllAnnotations(final String projectName, final String documentName, final int versionId, final String userName);
}
