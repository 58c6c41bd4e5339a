/*
 * Shared base for download handlers that works out the file name a download is offered under.
 * updateDownloadFileName first lets the approval stamp handler fill in its configuration, then
 * chooses a name. It uses the original file name when one is present and the options allow it;
 * otherwise it uses the encoded name for cloud calls, a zip name for structured content, or the
 * document name, and adds a revision suffix to those three. One doc type then gets a PDF extension
 * added. Subclasses also use the injected options, document manager and login context.
 */
package com.dorviza.webcenter.document.handler;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.functional.FileExtension;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.util.LoginContext;

import jakarta.inject.Inject;

public abstract class AbstractFileHandler {
    @Inject
    protected DownloadHandlerOptions options;
    @Inject
    protected DocumentMgrTMBean documentMgrTM;
    @Inject
    protected ApprovalStampHandler approvalStamphandler;
    @Inject
    protected LoginContext loginContext;

    protected void updateDownloadFileName(DownloadConfiguration config) {
        approvalStamphandler.process(config);

        String docName = getDocName(config);

        // Documents of this type are downloaded as PDF
        if (config.getVersion().getDocTypeID().equalsIgnoreCase("00001_0000000014")) {
            docName = FileExtension.PDF.appendTo(docName);
        }
        config.setDownloadFileName(docName);
    }

    private String getDocName(DownloadConfiguration config) {
        // An original file name returns here, so it never gets a revision suffix.
        if (StringUtils.checkForValue(config.getVersion().getOrigFileName()) && options.get().useDocVersionDownloadName()) {
            // prefer original filename
            return config.getVersion().getOrigFileName();
        }
        String docName;
        if (loginContext.isCloudCall()) {
            docName = config.getVersion().getEncodedName();
        } else if (config.getVersion().isStructuredContentDocument()) {
            // structured content is downloaded as a zip
            docName = FileExtension.ZIP.appendTo(FileUtils.getFileShortName(config.getDocument().getName()));
        } else {
            docName = config.getDocument().getName();
        }
        docName = addRevisionToDocNameIfNecessary(config.getVersion(), docName);

        return docName;
    }

    /**
     * Revision 0 leaves the name unchanged. For a positive revision, "plan.pdf" becomes the short
     * name "plan", then "_", the revision letter and the extension returned by getFileExtension,
     * joined with nothing else between them.
     */
    private String addRevisionToDocNameIfNecessary(DocVersion version, String docName) {
        final int curRevision = version.getRevision();
        // If revision is higher than 0
        if (curRevision > 0) {
            final String revisionLetter = DocVersion.getRevisionLetter(curRevision);
            String docNameBase = FileUtils.getFileShortName(docName);
            String docNameExt = FileUtils.getFileExtension(docName);
            docName = docNameBase + "_" + revisionLetter + docNameExt;
        }
        return docName;
    }
}
