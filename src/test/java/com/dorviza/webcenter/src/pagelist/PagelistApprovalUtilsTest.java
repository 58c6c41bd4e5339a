/*
 * Checks how PagelistApprovalUtils.getDocumentApprovalStatus merges the pages' approval statuses
 * into a document status. Each page is built from a status and a blank flag, and the helpers turn
 * the pages into a list for the call. The cases show that a pending page outranks a rejection,
 * that a rejection of any kind rejects, that comments carry over from an approved page, and that
 * blank pages are skipped.
 */
package com.dorviza.webcenter.src.pagelist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.webcenter.src.root.ApprovalStatusDB.ApprovalTypeIDValues;
import com.dorviza.webcenter.src.root.PageListPageProperties;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The status a page list document gets from its pages, which decides whether its approval cycle ends.
 */
class PagelistApprovalUtilsTest {

	private static PageListPageDocVersionView page(String status, boolean blank) {
		PageListPageProperties props = new PageListPageProperties();
		props.setApprovalStatus(status);
		// The blank flag is stored as 1 or 0, not as a boolean.
		props.setBlank(blank ? 1 : 0);
		PageListPageDocVersionView page = new PageListPageDocVersionView();
		page.setPageListPageProperties(props);
		return page;
	}

	/**
	 * With no arguments the varargs give an empty list, which the second pending case uses.
	 */
	private static String status(PageListPageDocVersionView... pages) {
		List<PageListPageDocVersionView> list = Arrays.asList(pages);
		return PagelistApprovalUtils.getDocumentApprovalStatus(list);
	}

	@Test
	void aPendingPageKeepsTheDocumentPendingEvenBesideARejection() {
		assertEquals(ApprovalTypeIDValues.Pending, status(page(ApprovalTypeIDValues.Rejected, false),
				page(ApprovalTypeIDValues.Pending, false)));
		// A document with no pages counts as pending, not approved.
		assertEquals(ApprovalTypeIDValues.Pending, status());
	}

	@Test
	void aRejectedPageRejectsAndCommentsCarryOver() {
		// A forced rejection of one page is reported as a plain Rejected.
		assertEquals(ApprovalTypeIDValues.Rejected, status(page(ApprovalTypeIDValues.Approved, false),
				page(ApprovalTypeIDValues.Forced_Rejected, false)));
		assertEquals(ApprovalTypeIDValues.Approved_Comments, status(page(ApprovalTypeIDValues.Approved, false),
				page(ApprovalTypeIDValues.Approved_Comments, false)));
	}

	@Test
	void blankPagesAreNotWaitedFor() {
		// The blank page has a null status yet does not hold the document back from Approved.
		assertEquals(ApprovalTypeIDValues.Approved, status(page(ApprovalTypeIDValues.Approved, false), page(null, true)));
	}
}
