/*
 * Checks that a page list download can go ahead, and throws WebCenterRemoteException with page
 * list tags when it cannot. The version must not have a linked task whose status ID equals the one
 * tested below. Every page of the document's page list must be present. Each non-blank page must
 * have a version file whose name has the PDF extension. The whole check runs inside
 * WebCenterRemoteException.wrapNoReturn.
 */
package com.dorviza.webcenter.document.handler;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.exceptions.PageListErrorTags;
import com.dorviza.webcenter.exceptions.PageListMissingSourcePDFsException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.functional.FileExtension;
import com.dorviza.webcenter.src.pagelist.PageListUtils;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

import java.util.List;

public class PageListValidator {

    @Inject
    AppContext ctx;

    @Inject
    DocTaskMgrDB docTaskMgrDB;

    public void validate(DownloadConfiguration config) {
        WebCenterRemoteException.wrapNoReturn(() -> {
            // make sure no PROCESS_ONGOING tasks are linked with the current document version id
            DocTask docTask = docTaskMgrDB.findByDocVersionID(ctx, config.getVersion().getObjectID());
            // Only the task found for this version ID is tested, and a null result passes.
            if (docTask != null && docTask.getStatusID().equalsIgnoreCase("00001_0000000002")) {
                throw new WebCenterRemoteException(PageListErrorTags.PAGELIST_CANNOT_DOWNLOAD_PROCESS_ONGOING);
            }

            // Pages are built from the document's ID, not the version's, so each page of that
            // document's list is checked.
            List<PageListPageDocVersionView> pages = PageListUtils.buildPageList(ctx,
                config.getDocument().getObjectID(), false);

            // If checkForValue rejects the list, there are no pages to check and validation
            // passes.
            if (CollectionUtils.checkForValue(pages)) {
                for (PageListPageDocVersionView page : pages) {
                    // A null entry in the list counts as a missing page.
                    if (page == null) {
                        throw new WebCenterRemoteException(PageListMissingSourcePDFsException.PageListMissingSourcePDFTags.PAGELIST_CANNOT_DOWNLOAD_MISSING_PAGES);
                    }

                    // Blank pages skip the file lookup, so they need no source file.
                    if (!page.getPageListPageProperties().getBlank()) {
                        RemoteFile pdfFile = ctx.fileAPI().getDocVersionFile(page.getDocVersion());
                        // Only the file name's extension is tested. A source named "cover.ai"
                        // fails, while "cover.pdf" passes.
                        if (!FileExtension.PDF.isExtensionOf(pdfFile.getFileName())) {
                            throw new WebCenterRemoteException(PageListMissingSourcePDFsException.PageListMissingSourcePDFTags.PAGELIST_CANNOT_DOWNLOAD_MISSING_SOURCE_PDFS,
                                "The source file " + pdfFile + " is not a PDF file.");
                        }
                    }
                }
            }
        });
    }

}
