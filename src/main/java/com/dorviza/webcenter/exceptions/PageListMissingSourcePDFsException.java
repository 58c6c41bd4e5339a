package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

import jakarta.ejb.ApplicationException;

/**
 * Checked; callers turn it into a WebCenterRemoteException with their own tag.
 */
@ApplicationException
public class PageListMissingSourcePDFsException extends Exception {

    private static final long serialVersionUID = 1L;

    public PageListMissingSourcePDFsException(String message) {
        super(message);
    }

    /** The tags a page list download is refused with when pages or their source PDFs are missing. */
    public static final class PageListMissingSourcePDFTags extends ErrorTag {

        private static final long serialVersionUID = 1L;

        private PageListMissingSourcePDFTags() {
        }

        public static final ErrorTag PAGELIST_CANNOT_DOWNLOAD_MISSING_PAGES = makeErrorTag("PAGELIST_CANNOT_DOWNLOAD_MISSING_PAGES",
                "The page list cannot be downloaded: it has missing pages.");

        public static final ErrorTag PAGELIST_CANNOT_DOWNLOAD_MISSING_SOURCE_PDFS = makeErrorTag("PAGELIST_CANNOT_DOWNLOAD_MISSING_SOURCE_PDFS",
                "The page list cannot be downloaded: source PDFs are missing.");
    }
}
