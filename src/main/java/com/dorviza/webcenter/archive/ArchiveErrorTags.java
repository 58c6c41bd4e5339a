/*
 * Declares an error tag, code ARCHIVE_NO_EDITING_ERROR, whose message reports that editing is
 * disabled in archive browsing mode.
 */
package com.dorviza.webcenter.archive;

import com.valvonex.wc.ejb.ErrorTag;

public class ArchiveErrorTags extends ErrorTag {
	private static final long serialVersionUID = -2015741644528509436L;

	private ArchiveErrorTags() {
  }

	public static final ErrorTag NO_EDITING_ALLOWED = makeErrorTag(
			"ARCHIVE_NO_EDITING_ERROR",
			"Editing is disabled in archive browsing mode.");
}
