/*
 * Builds the bulk data for stage-approval search result rows. For each requested id it queues a
 * load of the stage approver view on a shared FetchHandler, and a consumer records the view, its
 * project and document version, and whether the current user may approve. After all fetches run,
 * the collected document version IDs drive one doc-task query and an optional attribute query. The
 * loader then marks the projects where the user is project manager and reads a system setting. Any
 * failure in the main block is only logged, so callers can receive partially filled data.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.approvaltask;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

@LocalBean
@Stateless
@TransactionManagement(value = TransactionManagementType.BEAN)
public class DPStageApproverResultLoader extends DPBaseResultLoader<DPStageApproverBulkData> {

	private static final Logger log = LogMgr.getLogger(DPStageApproverResultLoader.class);

	@Override
	public DPStageApproverBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields, 
			Collection<String> itemsToLoad, RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended, SearchTimingInfo timings,
			Set<String> fieldIdsEditable)
					throws IOException, SQLException {

		// Used inside the consumer to queue a VIEW permission check for each item's document on
		// the same fetch handler.
		final EjbSetup _setupUtil = new EjbSetup();
		timings.startTimer("loadStageApproverData");

		final DPStageApproverBulkData data = new DPStageApproverBulkData();
		data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);
		Set<String> docVersionIds = new HashSet<>();
		
		try {
			Map<String, CustomProjectStatus> projectStatusMap = new ProjectStatusesDB().getCustomProjectStatuses(ctx);
			FetchHandler fh = new FetchHandler();
			// Every queued load sends its errors here, so the single loadAllAndGet call below
			// surfaces them.
			FetchResult<Void> fetchResult = FetchResult.nop();
			ComplexStageApproverViewMgrDB stageApprover = new ComplexStageApproverViewMgrDB(crawlType);
			for (final String id : data.itemIdsToLoad) {
				stageApprover.load(fh, ctx, id, false, false).errorsBubbleTo(fetchResult).consume(new FetchConsumer<List<ComplexStageApproverView>>() {
					@Override
					public void withResult(List<ComplexStageApproverView> views) throws Exception {
						// Only the first view of a non-empty result is used; an id with no view is
						// absent from every map, including userCanApprove.
						if (CollectionUtils.checkForValue(views)) {
							ComplexStageApproverView view = views.get(0);
							data.viewMap.put(id, view);
							data.projectsList.add(view.getProject());
							data.docVersionIds.add(view.getDocVersion().getObjectID());
							// Permission starts as true and is switched to false, along with
							// userCanApprove, only by the error handler of the document VIEW
							// check.
							data.permissionForStageApprover.put(id, true);

							_setupUtil.validateDocCombined(fh, userSessionId, view.getDocument().getObjectID(),
								Permission.VIEW).errorsHandle(new FetchErrorHandler() {
								@Override
								public void handleError(Exception e) {
									data.permissionForStageApprover.put(id, false);
									data.userCanApprove.put(id, false);
								}
							});
							docVersionIds.add(view.getDocVersion().getObjectID());
							boolean viewPermission = data.permissionForStageApprover.containsKey(id) && data.permissionForStageApprover.get(id).booleanValue();
							// Assignment is checked in order: a directly assigned user decides
							// alone, otherwise a group, otherwise a role; a view with none of
							// these never matches.
							boolean currentUserIsAnApprover = false;
							if(view.getAssignedUser() != null) {
								if(view.getAssignedUser().getObjectID().equals(userID)) {
									currentUserIsAnApprover = true;
								}
							} else if (view.getAssignedGroup() != null) {
								currentUserIsAnApprover = searchuser.getGroups()
									 	.contains(view.getAssignedGroup());
							} else if (view.getAssignedRole() != null) {
								if (view.getUserIdsRoleAssignees() != null) {
									currentUserIsAnApprover = view.getUserIdsRoleAssignees().contains(userID);
								}
								if (view.getGroupIdsRoleAssignees() != null) {
									// A pair with a non-empty right side matches only on that user
									// ID, and only a pair with a null or empty right side is
									// checked by group ID: ("g1", "") matches a user in g1, but
									// ("g1", "u2") does not match user u1 even if u1 is in g1.
									for (Pair<String, String> GroupAndUserAssignee : view.getGroupIdsRoleAssignees()) {
										if(GroupAndUserAssignee.getRight() != null && !GroupAndUserAssignee.getRight().equals("")) {
											if(GroupAndUserAssignee.getRight().equals(userID)) {
												currentUserIsAnApprover = true;
											}
										} else if (GroupAndUserAssignee.getLeft() != null && searchuser.getGroups().stream()
												.map(x -> x.getObjectID()).collect(Collectors.toList())
												.contains(GroupAndUserAssignee.getLeft())) {
											currentUserIsAnApprover = true;
										}
									}
								}
							}
							// Approval also needs status "pending" and a non-null project that is
							// active according to the custom status map loaded above.
							boolean userCanApprove = viewPermission && currentUserIsAnApprover && view.getStatusId().equals("pending") &&
									view.getProject()!=null && view.getProject().isProjectStatusActive(projectStatusMap);
							data.userCanApprove.put(id, userCanApprove);
						}	
					}
				});
			}
			
			// Runs the queued fetches; an exception thrown here skips every later step and is
			// caught and logged below.
			fh.loadAllAndGet(fetchResult);

			// load the tasks for all doc versions for stage approval
			timings.startTimer("Doc Tasks for stage approval");
			DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
			// Uses the local docVersionIds set, which is filled in step with data.docVersionIds.
			Map<String, DocTask> docTasks = docTaskMgrDB.loadStatusByDocVersionIDs(ctx, docVersionIds);
			data.docTasks.putAll(docTasks);
			timings.stopTimer("Doc Tasks for stage approval");
			DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
			// now load the pre-load attributes
			if (!data.attributeIds.isEmpty()) {
				timings.startTimer("Attributes stage approval");
				docVerAttrMgrDB.loadDocAttrValuesByIds(ctx, docVersionIds, data.attributeIds, data.docVersionAttributes);
				if (data.docVersionAttributes != null) {
					for (Map.Entry<String, List<DocVerAttrValue>> entry : data.docVersionAttributes.entrySet()) {
						// Regroups each document version's value list by attribute ID, e.g. values
						// for A1 and A2 on version v become v → {A1, A2}; a repeated attribute ID
						// keeps the last value.
						Map<String, BaseAttrValue> entryMap = new HashMap<>();
						for (DocVerAttrValue val : entry.getValue()) {
							entryMap.put(val.getAttributeID(), val);
						}
						data.attrValueMap.put(entry.getKey(), entryMap);
					}
				}
				timings.stopTimer("Attributes stage approval");
			}
			AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);
			// This exception is caught by the catch below, so an authentication failure is only
			// logged and projectWhereUserIsProjMgr stays empty.
			if (userObject == null || userObject.getUserId() == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
					"IndexMgrTMBean.search(), failed to authenticate user for search");
			}
			for (Project project : data.projectsList) {
				if (userObject.isLoggedInUserIsPM(project)) {
					data.projectWhereUserIsProjMgr.add(project.getObjectID());
				}
			}

		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed to load some stageapprover information for showing search results...", e);
		}
		
		// Kept in its own try so the setting is still read when the loading above failed.
		try {
			data.hideApprovalOutsideViewer = EJBSecurityUtils.getSystemSettingsStringValue(ctx,
					"WC_HIDE_APPROVAL_OUTSIDE_VIEWER");
		} catch (Exception e) {
			log.log(Level.SEVERE, "Could not load system settings : WC_HIDE_APPROVAL_OUTSIDE_VIEWER", e);
		}
		
		timings.stopTimer("loadStageApproverData");
		
		return data;
	}
}
