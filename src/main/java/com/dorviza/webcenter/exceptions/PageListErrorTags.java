/*
 * Holds one error tag, used to refuse a page list download while that list is still being
 * processed.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class PageListErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    private PageListErrorTags() {
    }

    public static final ErrorTag PAGELIST_CANNOT_DOWNLOAD_PROCESS_ONGOING = makeErrorTag("PAGELIST_CANNOT_DOWNLOAD_PROCESS_ONGOING",
            "The page list cannot be downloaded while it is being processed.");
}
