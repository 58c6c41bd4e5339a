/*
 * Decides whether a PDF download gets an approval stamp, and in which page orientation, from the
 * current login's profile defaults.
 */
package com.dorviza.webcenter.document.handler;

import com.dorviza.webcenter.document.dto.ApprovalStampConfiguration;
import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.functional.FileExtension;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;

@RequestScoped
public class ApprovalStampHandler extends AbstractFileHandler {
    @Inject
    protected ProfileDefaultTMBean profileDefaultTM;

    protected void process(DownloadConfiguration config) {
        // Nothing is set for cloud calls, when the options disable stamping, for non-PDF encoded
        // names, or unless the approval profile value is exactly "1". Orientation is landscape
        // only when its profile value is "1" too.
        if (!loginContext.isCloudCall() && !options.get().isDisableApprovalStamp()) {
            if (!FileExtension.PDF.isExtensionOf(config.getVersion().getEncodedName())) {
                return;
            }
            final boolean addApprovalStamp = "1".equals(profileDefaultTM.load(loginContext.getLoginID(), "WC_PDF_DOWNLOAD_APPROVAL"));
            if (!addApprovalStamp) {
                return;
            }
            ApprovalStampConfiguration approvalConfig = new ApprovalStampConfiguration();
            final boolean isLandscapeLayout = "1".equals(profileDefaultTM.load(loginContext.getLoginID(), "WC_PDF_DOWNLOAD_PAGE_ORIENTATION"));
            approvalConfig.setLandscapeLayout(isLandscapeLayout);
            config.setApprovalStampConfiguration(approvalConfig);
        }
    }
}
