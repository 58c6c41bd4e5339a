package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the threads a user may see: across all contexts (NO_CONTEXT) or in one context, with their counts.
 * Task threads are left out without the task management licence. A task context is resolved to the context
 * its task type discusses in, as the thread bean does.
 */
public class DiscussionSearchHelper {

	private final DiscussionThreadMgrDB threadMgrDB = new DiscussionThreadMgrDB();

	/** One page of the threads of all contexts that the user may see, with the count before visibility. */
	public Pair<List<DiscussionThreadView>, Integer> getThreadViews(String userIdentity, AppContext ctx, Operator operator,
			String contextObjID, DiscussionThread.ThreadContextType contextType, int page, int pageSize,
			DiscussionPermissionManager perm, DiscussionThreadFilter filter, Timestamp from, String fromId, String userId)
			throws Exception {
		Pair<List<DiscussionThreadView>, Integer> result = threadMgrDB.loadDiscussionThreadViewsNoContext(ctx, page, pageSize,
				filter, from, fromId, userId, operator.getDelegateID());
		return new Pair<>(perm.filterOnVisibility(result.getLeft(), null, userId), result.getRight());
	}

	/** The IDs of the threads of the context that pass the filter and that the user may see. */
	public List<String> getAllThreadIds(String userIdentity, AppContext ctx, Operator operator, String contextObjID,
			DiscussionThread.ThreadContextType contextType, DiscussionThreadFilter filter, boolean hasTaskManagementLicense)
			throws Exception {
		List<String> ids = new ArrayList<>();
		for (DiscussionThreadView view : visibleThreads(ctx, operator, contextObjID, contextType, filter,
				hasTaskManagementLicense)) {
			ids.add(view.getDiscussionThread().getObjectID());
		}
		return ids;
	}

	/**
	 * The number of threads of the context that the user may see, all and unread; by the threads' own context
	 * type when countByType, else under NO_CONTEXT. Admins see every thread (DiscussionPermissionManager), so
	 * applyDirectVisibilityForAdmin narrows nothing further.
	 */
	public DiscussionThreadCounts getThreadCounts(String userIdentity, AppContext ctx, Operator operator, String contextObjID,
			DiscussionThread.ThreadContextType contextType, boolean countByType, boolean hasTaskManagementLicense,
			boolean applyDirectVisibilityForAdmin) throws Exception {
		DiscussionThreadCounts counts = new DiscussionThreadCounts();
		for (DiscussionThreadView view : visibleThreads(ctx, operator, contextObjID, contextType, null,
				hasTaskManagementLicense)) {
			DiscussionThread thread = view.getDiscussionThread();
			counts.add(countByType ? thread.getThreadContextType() : DiscussionThread.ThreadContextType.NO_CONTEXT,
					DiscussionUtils.isThreadUnread(thread, view.getUserSettings()));
		}
		return counts;
	}

	private List<DiscussionThreadView> visibleThreads(AppContext ctx, Operator operator, String contextObjID,
			DiscussionThread.ThreadContextType contextType, DiscussionThreadFilter filter, boolean hasTaskManagementLicense)
			throws Exception {
		String userId = operator.getUserID();
		List<DiscussionThreadView> views;
		String projectId = null;
		if (contextType == DiscussionThread.ThreadContextType.NO_CONTEXT) {
			views = threadMgrDB.loadDiscussionThreadViewsNoContext(ctx, -1, 0, filter, null, null, userId,
					operator.getDelegateID()).getLeft();
		} else {
			boolean allowMultiContextForProject = contextType == DiscussionThread.ThreadContextType.PROJECT;
			List<String> linkedTaskDocuments = null;
			if (contextType == DiscussionThread.ThreadContextType.TASK) {
				ProjectWcTaskView taskView = TaskDiscussionUtils.getProjectTaskView(ctx, contextObjID);
				Pair<DiscussionThread.ThreadContextType, String> context = TaskDiscussionUtils.getContextForTaskDiscussion(ctx, taskView);
				if (context.getLeft() == DiscussionThread.ThreadContextType.PROJECT) {
					allowMultiContextForProject = false;
				}
				if (taskView.getTaskType().showDocumentDiscussions()) {
					linkedTaskDocuments = TaskDiscussionUtils.getDocumentsLinkedToTask(ctx, contextObjID);
				}
				contextType = context.getLeft();
				contextObjID = context.getRight();
			}
			if (contextType == DiscussionThread.ThreadContextType.PROJECT) {
				projectId = contextObjID;
			}
			views = threadMgrDB.loadDiscussionThreadViewsForContext(ctx, contextObjID, contextType, -1, filter, null, null,
					userId, operator.getDelegateID(), allowMultiContextForProject, linkedTaskDocuments).getLeft();
		}
		if (!hasTaskManagementLicense) {
			views.removeIf(v -> v.getDiscussionThread().getThreadContextType() == DiscussionThread.ThreadContextType.TASK);
		}
		return new DiscussionPermissionManager(ctx).filterOnVisibility(views, projectId, userId);
	}
}
