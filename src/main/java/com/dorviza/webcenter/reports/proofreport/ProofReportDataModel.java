/*
 * Holds the values a proof report is built from: document identity and version fields, download
 * and approval details, metadata pairs, page dimensions, footer lines, logo settings and the
 * source PDF stream. Each field is set and read through plain accessors with no checks, so any
 * field may be null until it is set. The class is Serializable, but the PDF stream is transient. A
 * copy restored from serialized form therefore carries no stream, and the stream must be set again
 * before it is read.
 */
package com.dorviza.webcenter.reports.proofreport;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ProofReportDataModel implements Serializable {
    /**
     * Fixed at 1, so Java serialization treats instances written with an earlier field set as
     * compatible rather than rejecting them.
     */
    private static final long serialVersionUID = 1L;

    private String projectName;
    private String docName;
    private String documentDescription;
    private String docVersionId;
    private String docId;
    private String downloadedOn;
    private String downloadedBy;
    private String approvalState;
    private String pdfDocVersionId;
    private Map<Integer, String> docVersionMap;
    private List<Pair<String, String>> metaData;
    /**
     * Left out of serialization because an InputStream is not serializable; after deserialization
     * this is null, and nothing in this class restores it.
     */
    private transient InputStream originalPdfStream;
    /**
     * A map keyed first by a string and then by an integer, with a list of doubles at each leaf;
     * the class puts no limit on the list length or order.
     */
    private Map<String, Map<Integer, List<Double>>> documentPageDimensions;
    /**
     * Exposed as the bean property annotationDetails through isAnnotationDetails and
     * setAnnotationDetails, because the accessor names do not repeat the field's own is prefix.
     */
    private boolean isAnnotationDetails;
    private boolean isQualityCheckDetails;
    private List<String> footerLines;
    private boolean logoEnabled;
    private String logoUuid;

    // STORING THE DOCUMENT VERSION ID AND CORRESPONDING VERSION NUMBER.
    // KEY -> VERSION NUMBER AND VALUE -> DOCUMENT VERSION ID.
    public Map<Integer, String> getDocVersionMap() {
        return docVersionMap;
    }

    /**
     * Stores the given map itself with no copy, so later changes the caller makes to that map show
     * through this model.
     */
    public void setDocVersionMap(Map<Integer, String> docVersionMap) {
        this.docVersionMap = docVersionMap;
    }

    public InputStream getOriginalPdfStream() {
        return originalPdfStream;
    }

    /**
     * The model only keeps the caller's stream; it never opens, reads, resets or closes it.
     */
    public void setOriginalPdfStream(InputStream originalPdfStream) {
        this.originalPdfStream = originalPdfStream;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocumentDescription() {
        return documentDescription;
    }

    public void setDocumentDescription(String documentDescription) {
        this.documentDescription = documentDescription;
    }

    public String getDocVersionId() {
        return docVersionId;
    }

    public void setDocVersionId(String docVersionId) {
        this.docVersionId = docVersionId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDownloadedOn() {
        return downloadedOn;
    }

    public void setDownloadedOn(String downloadedOn) {
        this.downloadedOn = downloadedOn;
    }

    public String getDownloadedBy() {
        return downloadedBy;
    }

    public void setDownloadedBy(String downloadedBy) {
        this.downloadedBy = downloadedBy;
    }

    public String getApprovalState() {
        return approvalState;
    }

    public void setApprovalState(String approvalState) {
        this.approvalState = approvalState;
    }

    public String getPdfDocVersionId() {
        return pdfDocVersionId;
    }

    public void setPdfDocVersionId(
            String pdfDocVersionId) {
        this.pdfDocVersionId = pdfDocVersionId;
    }

    public Map<String, Map<Integer, List<Double>>> getDocumentPageDimensions() {
        return documentPageDimensions;
    }

    public void setDocumentPageDimensions(
            Map<String, Map<Integer, List<Double>>> documentPageDimensions) {
        this.documentPageDimensions = documentPageDimensions;
    }

    public List<Pair<String, String>> getMetaData() {
        return metaData;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so adding or removing pairs later changes
     * what this model returns.
     */
    public void setMetaData(List<Pair<String, String>> metaData) {
        this.metaData = metaData;
    }

    public boolean isAnnotationDetails() {
        return isAnnotationDetails;
    }

    public void setAnnotationDetails(boolean isAnnotationDetails) {
        this.isAnnotationDetails = isAnnotationDetails;
    }

    public boolean isQualityCheckDetails() {
        return isQualityCheckDetails;
    }

    public void setQualityCheckDetails(boolean isQualityCheckDetails) {
        this.isQualityCheckDetails = isQualityCheckDetails;
    }

    public List<String> getFooterLines() {
        return footerLines;
    }

    public void setFooterLines(List<String> footerLines) {
        this.footerLines = footerLines;
    }

    /**
     * Named with get rather than is, unlike the other boolean accessors here, so callers read this
     * flag through getLogoEnabled.
     */
    public boolean getLogoEnabled() {
        return logoEnabled;
    }

    public void setLogoEnabled(boolean logoEnabled) {
        this.logoEnabled = logoEnabled;
    }

    public String getLogoUuid() {
        return logoUuid;
    }

    public void setLogoUuid(String logoUuid) {
        this.logoUuid = logoUuid;
    }

    @Override
    public String toString() {
        // Prints only the identity, version, approval and page-dimension fields and the two detail
        // flags; metaData, footerLines, the logo fields and the PDF stream are left out, so log
        // output never shows them.
        return "ProofReportDataModel [projectName=" + projectName + ", docName=" + docName
                + ", documentDescription=" + documentDescription + ", docVersionId="
                + docVersionId + ", docId=" + docId + ", downloadedOn=" + downloadedOn
                + ", downloadedBy=" + downloadedBy + ", approvalState=" + approvalState
                + ", pdfDocVersionId=" + pdfDocVersionId + ", docVersionMap=" + docVersionMap
                + ", documentPageDimensions=" + documentPageDimensions + ", isAnnotationDetails="
                + isAnnotationDetails + ", isQualityCheckDetails=" + isQualityCheckDetails + "]";
    }

}
