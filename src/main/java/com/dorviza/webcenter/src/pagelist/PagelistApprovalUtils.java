package com.dorviza.webcenter.src.pagelist;

import com.dorviza.webcenter.src.root.ApprovalStatusDB;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.PageListPageProperties;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.PageListUserApprovalDB;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.ArrayList;
import java.util.Map;
import java.util.List;
import java.util.TreeSet;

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

	/**
	 * True when a page of the list (blank pages aside) has no approval of the approver in its
	 * stage yet, or a pending one.
	 */
	public static boolean userHasPendingPages(AppContext ctx, ComplexStageApprover approver, List<PageListPageDocVersionView> pageList) {
		for (String status : loadApproverPageStatuses(ctx, approver, pageList)) {
			if (status == null || ApprovalStatusDB.ApprovalTypeIDValues.Pending.equals(status)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The approver's status for the whole document from his page approvals: rejected when he
	 * rejected a page, else approved with comments when he approved a page so, else approved.
	 */
	public static String getUsersApprovalStatus(AppContext ctx, ComplexStageApprover approver, List<PageListPageDocVersionView> pageList) {
		boolean withComments = false;
		for (String status : loadApproverPageStatuses(ctx, approver, pageList)) {
			if (ApprovalStatusDB.ApprovalTypeIDValues.Rejected.equals(status)
					|| ApprovalStatusDB.ApprovalTypeIDValues.Forced_Rejected.equals(status)) {
				return ApprovalStatusDB.ApprovalTypeIDValues.Rejected;
			}
			withComments |= ApprovalStatusDB.ApprovalTypeIDValues.Approved_Comments.equals(status)
					|| ApprovalStatusDB.ApprovalTypeIDValues.Forced_Approved_Comments.equals(status);
		}
		return withComments ? ApprovalStatusDB.ApprovalTypeIDValues.Approved_Comments : ApprovalStatusDB.ApprovalTypeIDValues.Approved;
	}

	/**
	 * The submitted pages as page ranges of their names, in list order: runs of consecutive
	 * indices become "first-last", single pages their name, joined by ",".
	 */
	public static String getPageRange(Map<Integer, Integer> pagesSubmitted, List<PageListPageDocVersionView> pageList) {
		StringBuilder range = new StringBuilder();
		Integer runStart = null;
		Integer previous = null;
		for (Integer index : new TreeSet<Integer>(pagesSubmitted.keySet())) {
			if (previous != null && index == previous + 1) {
				previous = index;
				continue;
			}
			appendRange(range, pageList, runStart, previous);
			runStart = index;
			previous = index;
		}
		appendRange(range, pageList, runStart, previous);
		return range.toString();
	}

	private static void appendRange(StringBuilder range, List<PageListPageDocVersionView> pageList, Integer first, Integer last) {
		if (first == null) {
			return;
		}
		if (range.length() > 0) {
			range.append(",");
		}
		range.append(pageName(pageList, first));
		if (!first.equals(last)) {
			range.append("-").append(pageName(pageList, last));
		}
	}

	private static String pageName(List<PageListPageDocVersionView> pageList, int index) {
		PageListPageDocVersionView page = index < pageList.size() ? pageList.get(index) : null;
		return page == null || page.getPageListPageProperties() == null ? String.valueOf(index)
				: page.getPageListPageProperties().getPageName();
	}

	/**
	 * The status of the first approval found of the approver in his stage for each page that is not blank,
	 * null for a page he has none for; a group approver's approvals are his group's.
	 */
	private static List<String> loadApproverPageStatuses(AppContext ctx, ComplexStageApprover approver, List<PageListPageDocVersionView> pageList) {
		PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();
		List<String> statuses = new ArrayList<String>();
		if (pageList == null) {
			return statuses;
		}
		for (PageListPageDocVersionView page : pageList) {
			PageListPageProperties props = page == null ? null : page.getPageListPageProperties();
			if (props == null || props.getBlank()) {
				continue;
			}
			List<PageListUserApproval> approvals = approver.isUserApprover()
					? pageListUserApprovalDB.loadListByDocVersionIDPageNrStageID(ctx, approver.approverUserID(), null, null,
							props.getDocVersionID(), props.getVersionPageIndex(), approver.approvalStageID(), false)
					: pageListUserApprovalDB.loadGroupApprovalListByDocVersionIDPageNrStageID(ctx, approver.approverGroupID(), null,
							props.getDocVersionID(), props.getVersionPageIndex(), approver.approvalStageID());
			statuses.add(approvals == null || approvals.isEmpty() ? null : approvals.get(0).getApprovalStatus());
		}
		return statuses;
	}
}
