package com.dorviza.webcenter.src.pagelist;

import com.dorviza.webcenter.src.root.ApprovalStatusDB;
import com.dorviza.webcenter.src.root.PageListPageProperties;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;

import java.util.List;

/**
 * Approval rules of page list documents, whose pages are approved one by one.
 */
public class PagelistApprovalUtils {

	/**
	 * The approval status of the whole document from the statuses of its pages (blank pages
	 * aside): pending while a page is pending or has no status (or there is no page), else
	 * rejected when a page is rejected, else approved with comments when a page is, else approved.
	 */
	public static String getDocumentApprovalStatus(List<PageListPageDocVersionView> pageList) {
		boolean anyPage = false;
		boolean rejected = false;
		boolean withComments = false;
		if (pageList != null) {
			for (PageListPageDocVersionView page : pageList) {
				PageListPageProperties props = page == null ? null : page.getPageListPageProperties();
				if (props == null || props.getBlank()) {
					continue;
				}
				anyPage = true;
				String status = props.getApprovalStatus();
				if (status == null || ApprovalStatusDB.ApprovalTypeIDValues.Pending.equals(status)) {
					return ApprovalStatusDB.ApprovalTypeIDValues.Pending;
				}
				rejected |= ApprovalStatusDB.ApprovalTypeIDValues.Rejected.equals(status)
						|| ApprovalStatusDB.ApprovalTypeIDValues.Forced_Rejected.equals(status);
				withComments |= ApprovalStatusDB.ApprovalTypeIDValues.Approved_Comments.equals(status)
						|| ApprovalStatusDB.ApprovalTypeIDValues.Forced_Approved_Comments.equals(status);
			}
		}
		if (!anyPage) {
			return ApprovalStatusDB.ApprovalTypeIDValues.Pending;
		}
		if (rejected) {
			return ApprovalStatusDB.ApprovalTypeIDValues.Rejected;
		}
		return withComments ? ApprovalStatusDB.ApprovalTypeIDValues.Approved_Comments : ApprovalStatusDB.ApprovalTypeIDValues.Approved;
	}
}
