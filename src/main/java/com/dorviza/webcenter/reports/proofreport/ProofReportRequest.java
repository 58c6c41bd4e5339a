/*
 * Carries the options a caller picks for a proof report: version and language, whether to include
 * the original PDF and the approval, annotation and quality-check details, annotation filters and
 * orientation, metadata pairs and the zoomins flag. It is Serializable and can be duplicated
 * through its copy constructor. The version stays a raw string and becomes a
 * SelectedDocumentVersion only when fetchSelectedVersion is called. The language is handed out
 * wrapped in an Optional.
 */
package com.dorviza.webcenter.reports.proofreport;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ProofReportRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean originalPdf;
    private String version;
    private String language;
    private String docVersionId;
    private boolean approvalDetails;
    private boolean annotationDetails;
    private boolean qualityCheckDetails;
    private AnnotationStatusFilter annotationStatusFilter;
    private AnnotationUserFilter annotationUserFilter;
    private String annotationOrientation;
    private List<Pair<String, String>> metaData;
    private boolean onlyApprovalVersions;
    /**
     * Defaults to true, so a request made with the no-argument constructor has this flag on until
     * setZoomins(false) is called; every other boolean field starts false.
     */
    private boolean zoomins = true;


    public ProofReportRequest() {

    }

    /**
     * Copies every field. The metaData list is copied into a new ArrayList, so adding or removing
     * pairs on one request leaves the other unchanged. The Pair elements and both filter objects
     * are still shared with the source. A null list stays null.
     */
    public ProofReportRequest(ProofReportRequest source) {
        this.originalPdf = source.originalPdf;
        this.version = source.version;
        this.language = source.language;
        this.docVersionId = source.docVersionId;
        this.approvalDetails = source.approvalDetails;
        this.annotationDetails = source.annotationDetails;
        this.qualityCheckDetails = source.qualityCheckDetails;
        this.annotationStatusFilter = source.annotationStatusFilter;
        this.annotationUserFilter = source.annotationUserFilter;
        this.annotationOrientation = source.annotationOrientation;
        this.metaData = source.metaData == null ? null : new ArrayList<>(source.metaData);
        this.onlyApprovalVersions = source.onlyApprovalVersions;
        this.zoomins = source.zoomins;
    }

    public String getDocVersionId() {
        return docVersionId;
    }

    public void setDocVersionId(String docVersionId) {
        this.docVersionId = docVersionId;
    }

    public boolean isOriginalPdf() {
        return originalPdf;
    }

    public void setOriginalPdf(boolean originalPdf) {
        this.originalPdf = originalPdf;
    }

    /**
     * There is no plain getter for version. Each call parses the stored string again through
     * SelectedDocumentVersion.fromString, passing null if setVersion was never called.
     */
    public SelectedDocumentVersion fetchSelectedVersion() {
        return SelectedDocumentVersion.fromString(version);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Wraps the field on each call, giving an empty Optional when no language was set or it was
     * set to null.
     */
    public Optional<String> getLanguage() {
        return Optional.ofNullable(language);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isApprovalDetails() {
        return approvalDetails;
    }

    public void setApprovalDetails(boolean approvalDetails) {
        this.approvalDetails = approvalDetails;
    }

    public boolean isAnnotationDetails() {
        return annotationDetails;
    }

    public void setAnnotationDetails(boolean annotationDetails) {
        this.annotationDetails = annotationDetails;
    }

    public boolean isQualityCheckDetails() {
        return qualityCheckDetails;
    }

    public void setQualityCheckDetails(boolean qualityCheckDetails) {
        this.qualityCheckDetails = qualityCheckDetails;
    }

    public String getAnnotationOrientation() {
        return annotationOrientation;
    }

    public void setAnnotationOrientation(String annotationOrientation) {
        this.annotationOrientation = annotationOrientation;
    }

    public List<Pair<String, String>> getMetaData() {
        return metaData;
    }

    /**
     * Unlike the copy constructor, this keeps the caller's list itself, so later changes to that
     * list show in this request.
     */
    public void setMetaData(List<Pair<String, String>> metaData) {
        this.metaData = metaData;
    }

    public boolean isZoomins() {
        return zoomins;
    }

    public void setZoomins(boolean zoomins) {
        this.zoomins = zoomins;
    }

    public AnnotationStatusFilter getAnnotationStatusFilter() {
        return annotationStatusFilter;
    }

    public void setAnnotationStatusFilter(AnnotationStatusFilter annotationStatusFilter) {
        this.annotationStatusFilter = annotationStatusFilter;
    }

    public AnnotationUserFilter getAnnotationUserFilter() {
        return annotationUserFilter;
    }

    public void setAnnotationUserFilter(AnnotationUserFilter annotationUserFilter) {
        this.annotationUserFilter = annotationUserFilter;
    }

    public boolean isOnlyApprovalVersions() {
        return onlyApprovalVersions;
    }

    public void setOnlyApprovalVersions(boolean onlyApprovalVersions) {
        this.onlyApprovalVersions = onlyApprovalVersions;
    }
}
