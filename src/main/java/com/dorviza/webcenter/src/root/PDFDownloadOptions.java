package com.dorviza.webcenter.src.root;

/**
 * The PDF download preferences of the site: the approval stamp settings of the profile defaults
 * and the stored proof report setting.
 */
public class PDFDownloadOptions implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final ProfileDefault approvalStampSettings;
    private final ProfileDefaultBlob proofReportSetting;

    public PDFDownloadOptions(ProfileDefault approvalStampSettings, ProfileDefaultBlob proofReportSetting) {
        this.approvalStampSettings = approvalStampSettings;
        this.proofReportSetting = proofReportSetting;
    }

    public ProfileDefault getApprovalStampSettings() {
        return approvalStampSettings;
    }

    public ProfileDefaultBlob getProofReportSetting() {
        return proofReportSetting;
    }
}
