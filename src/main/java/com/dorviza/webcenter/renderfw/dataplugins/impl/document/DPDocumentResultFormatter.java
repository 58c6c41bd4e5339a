/*
 * Turns one document-version search hit into the cells of a result row, reading prefilled lookups
 * from a DPDocumentBulkData object keyed by doc version id, document id or other ids.
 * hasViewPermission and getExtendedIds only consult docVersionViewMap. fillRowCells first writes a
 * fixed block of "docversioninfo", "actionsdata" and "db_name" cells, then one or more cells per
 * requested search field, then ROMD display values. A failure in the fixed block, or a missing
 * view, version or document, drops the row, while a failing single column is only logged. The
 * formatter itself keeps no state besides the static logger.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPBaseResultFormatter;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.romd.LucenePerspectiveData;
import com.dorviza.webcenter.search.romd.NameValuePair;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.xml.DocVersionXml;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Transform the document cached item into a formatted JSON document.
 *
 */
class DPDocumentResultFormatter extends DPBaseResultFormatter<DPDocumentBulkData> {
	private static final Logger log = LogMgr.getLogger(DPDocumentResultFormatter.class);

	/**
	 * Permission is inferred purely from whether the bulk data holds a view with a loaded
	 * DocVersion for this id; type, rowType and hasPermissionExtendedItems play no part in the
	 * result.
	 */
	@Override
	public boolean hasViewPermission(String id, DPDocumentBulkData bulkData, CrawlInformationTypeEnum type, CrawlInformationTypeEnum rowType, boolean hasPermissionExtendedItems) {
		return bulkData != null && bulkData.docVersionViewMap != null && bulkData.docVersionViewMap.get(id) != null && bulkData.docVersionViewMap.get(id).getDocVersion() != null;
	}

	/**
	 * Yields one PROJECTS pair per project of the version, in project-list order, e.g. projects P1
	 * and P2 give [(PROJECTS,P1),(PROJECTS,P2)]. A found version with no projects gives an empty
	 * list, but a missing bulk data, map, view or version gives null, so callers must handle both.
	 */
	@Override
	public List<Pair<CrawlInformationTypeEnum, String>> getExtendedIds(String id, DPDocumentBulkData bulkData, CrawlInformationTypeEnum type) {
		List<Pair<CrawlInformationTypeEnum, String>> extendedIds = new ArrayList<>();
		if (bulkData != null && bulkData.docVersionViewMap != null) {
			DocVersionView docVerView = bulkData.docVersionViewMap.get(id);
			if (docVerView != null && docVerView.getDocVersion() != null) {
				for (Project project : docVerView.getProjectList()) {
					extendedIds.add(new Pair<>(CrawlInformationTypeEnum.PROJECTS, project.getObjectID()));
				}
				return extendedIds;
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Transform the search result into a value data for the final json data structure.
	 *
	 * @param id         id of the result.
	 * @param row        Place where to add the search result. Further columns can be added via
	 *                   row.addNewItemToList(mustHaveId)
	 * @param bulkData   helper object which is filled with bulk data.
	 * @param type       type of the current generation task.
	 * @param rowType    type of the current row, in case that multiple types are shown in a table.
	 * @param indexInRow index inside the current row.
	 * @return false if row should be deleted (and not displayed to the enduser).
	 */
	@Override
	public boolean fillRowCells(String id, ValueData row, DPDocumentBulkData bulkData, CrawlInformationTypeEnum type, CrawlInformationTypeEnum rowType, int indexInRow) {
		// Set before any check, so this key is already on the row even when the method later
		// returns false.
		row.setValue("primaryinfo", "docversioninfo");
		// Unlike hasViewPermission, nothing here checks bulkData or its maps for null, so the
		// caller must supply a fully filled bulk data object.
		List<SearchField> fields = bulkData.fields;
		DocVersionView docVerView = bulkData.docVersionViewMap.get(id);
		if (docVerView == null)
			return false;
		DocVersion docVersion = docVerView.getDocVersion();
		if (docVersion == null)
			return false;
		Document doc = docVerView.getDoc();
		if (doc == null)
			return false;
		// Missing attribute or reference-property maps become empty maps, so ATTRIBUTE and
		// REFERENCEPROP fields below just produce no cell instead of failing.
		Map<String, BaseAttrValue> attrs = bulkData.attrValueMap.get(id);
		if (attrs == null)
			attrs = new HashMap<>();
		Map<String, BaseAttrValue> refprops = bulkData.refPropValueMap.get(id);
		if (refprops == null) {
			refprops = new HashMap<>();
		}
		// May be null; it only feeds doc_task_successful, which then becomes "0".
		DocTask docTask = bulkData.docTasks.get(id);
		// Any RuntimeException in this fixed block is logged and drops the whole row, because the
		// later columns rely on these cells.
		try {
			ValueData basicinfo = row.addNewItemToList("docversioninfo");
			basicinfo.setValue("uid", CrawlInformationTypeEnum.DOCVERSIONS.toTypedId(id));
			basicinfo.setValue("id", id);
			basicinfo.setValue("document_id", docVersion.getDocumentID());
			basicinfo.setValue("document_name", doc.getName());
			basicinfo.setValue("name", doc.getName());
			basicinfo.setValue("doctype_id", docVersion.getDocTypeID());
			basicinfo.setValue("doc_lockedby", doc.getCheckedOwnerID());
			// approval_cycle_state carries the numeric cycle converted by DocVersionXml, while
			// approval_state carries the raw status string.
			basicinfo.setValue("approval_cycle_state", DocVersionXml.getApprovalCycle(docVersion.getApprovalCycle()));
			basicinfo.setValue("approval_state", docVersion.getApprovalStatus());
			// Only the first project is exposed; with no projects the key is left out entirely
			// rather than set empty.
			if (!docVerView.getProjectList().isEmpty()) {
				basicinfo.setValue("doc_firstproject_id", docVerView.getProjectList().get(0).getObjectID());
			}
			// The view and its version were already checked non-null above, so this check passes
			// and yields "1" on every row that reaches here.
			basicinfo.setValue("isViewable", hasViewPermission(id, bulkData, type, rowType, true) ? "1" : "0");
			// "1" only when an approval record exists and it allows conditional approval; a
			// missing record gives "0" rather than an exception.
			basicinfo.setValue("condApp", docVerView.getDocVersionApproval() != null && docVerView.getDocVersionApproval().getCondApprovalAllowed() ? "1" : "0");
			basicinfo.setValue("thumbnail_url", "UNKNOWN");
			basicinfo.setValue("doc_encoded_thumb_url", doc.getEncodedThumbnailUrl());
			// Big thumbnails are signalled purely by the encoded thumbnail URL having a value.
			basicinfo.setValue("supports_big_thumbnail", StringUtils.checkForValue(doc.getEncodedThumbnailUrl()) ? "1" : "0");
			basicinfo.setValue("doc_task_successful", docTask != null && docTask.taskSuccessOrWarning() ? "1" : "0");
			basicinfo.setValue("document_is_url", doc.isUrl() ? "1" : "0");

			// Tags are joined with ";" and always start with type_doc; e.g. a non-URL, unlocked
			// document with a 3D view gives "type_doc;doc_has3Dview;doc_notURL;doc_notLocked".
			ValueData actionsinfo = row.addNewItemToList("actionsdata");
			List<String> actiontags = new ArrayList<>();
			actiontags.add("type_doc");
			if (docVersion.getHas3DView())
				actiontags.add("doc_has3Dview");
			if (!doc.isUrl())
				actiontags.add("doc_notURL");
			// Locking is judged by the checked-out owner id having ID format, so any other value,
			// including an empty one, counts as not locked.
			if (!IdGenerator.isIDFormat(doc.getCheckedOwnerID()))
				actiontags.add("doc_notLocked");
			if (bulkData.docVersionsWhereUserIsProjMgr.contains(docVersion.getObjectID()))
				actiontags.add("doc_mgrInOneOfProjects");
			// Any entry for this version in userToDoList marks it as approvable; the entry's
			// content is not inspected.
			if (bulkData.userToDoList.get(docVersion.getObjectID()) != null)
				actiontags.add("doc_userCanApprove");
			actionsinfo.setValue("tags", org.apache.commons.lang3.StringUtils.join(actiontags, ";"));
			actionsinfo.setValue("doctype_id", docVersion.getDocTypeID());
			actionsinfo.setValue("doc_lockedby", doc.getCheckedOwnerID());
			// db_name is filled here as part of the fixed block, which is why the field loop skips
			// it.
			ValueData namecolumn = row.addNewItemToList("db_name");
			namecolumn.setValue("value", doc.getName());
			namecolumn.setValue("docversionid", id);
			// doclocked uses a plain has-value test, whereas doc_notLocked above uses the
			// ID-format test, so the two follow different rules for the same owner value.
			namecolumn.setValue("doclocked", StringUtils.checkForValue(doc.getCheckedOwnerID()) ? "1" : "0");
		} catch (RuntimeException ex) {
			log.log(Level.SEVERE, "Failed to generate data - basic document information", ex);
			return false;
		}
		// Each field is dispatched first by its section-specific id, then by its group tag, so a
		// field with a recognised id takes that branch whatever its tag. Fields matching no branch
		// produce no cell, and each field has its own try so one failing column does not stop the
		// rest.
		for (SearchField field : fields) { //Normal fields
			final String localfieldid = field.getSectionSpecificFieldId();
			// columnid is the key the cells are added under, while localfieldid only selects the
			// branch.
			final String columnid = field.getFieldId();
			try {
				if (localfieldid.equals("db_name")) {
					continue;//Already done
				} else if (localfieldid.equals("db_author")) {
					// A missing author view or user skips the column. The delegate is looked up
					// only when its id has ID format and is passed as null otherwise.
					final String authorId = docVersion.getAuthorID();
					final UserView userView = bulkData.docVerAuthors.get(authorId);
					if (userView == null)
						continue; //Lost access
					final User author = userView.getUser();
					if (author == null)
						continue; //Lost database access?
					User delegateAuthor = null;
					final String authorDelegateId = docVersion.getDelegateID();
					if (IdGenerator.isIDFormat(authorDelegateId)) {
						final UserView delegateUserView = bulkData.docVerAuthors.get(authorDelegateId);
						if (delegateUserView != null)
							delegateAuthor = delegateUserView.getUser();
					}
					ValueData columnentry = row.addNewItemToList(columnid);
					putUserAndDelegateInColumnEntry(author, delegateAuthor, columnentry);
				} else if (localfieldid.equals("db_author_location")) {
					final String authorId = docVersion.getAuthorID();
					final UserView userView = bulkData.docVerAuthors.get(authorId);
					if (userView == null)
						continue; //Lost access
					final LocationView authorlocation = userView.getLocationView();
					// A location cell is added only when the author's location view exists and
					// reports itself loaded.
					if (authorlocation != null && authorlocation.isLoaded()) {
						final ValueData columnentry = row.addNewItemToList(columnid);
						putCompanyLocationInColumnEntry(authorlocation.getCompany(), authorlocation.getLocation(), columnentry);
					}
				} else if (localfieldid.equals("db_description")) {
					final ValueData columnentry = row.addNewItemToList(columnid);
					columnentry.setValue("value", doc.getDescription());
				} else if (localfieldid.equals("db_realDocCreateDate")) {
					final ValueData columnentry = row.addNewItemToList(columnid);
					putDateInColumnEntry(docVersion.getCreatedDate(), columnentry);
				} else if (localfieldid.equals("db_createDate")) {
					final ValueData columnentry = row.addNewItemToList(columnid);
					putDateInColumnEntry(docVersion.getModTimeStamp(), columnentry);
				} else if (localfieldid.equals("db_approval_status")) {
					// The flags come from the bulk lookups and the view's permission, and
					// def_approval_setup_exists is the constant false, so it is always written as
					// "0". The displayed value is the index status that IndexConstants derives
					// from cycle and status together.
					final boolean isApprover = bulkData.userToDoList.get(docVersion.getObjectID()) != null;
					final boolean isApprovalOwner = bulkData.docVersionsWhereUserCanChangeApprovalCycle.contains(docVersion.getObjectID());
					final boolean hasChangeApprovalPerm = docVerView.getPerm().isChangeApproval();
					final boolean isProjMgrInOneOfProjects = bulkData.docVersionsWhereUserIsProjMgr.contains(docVersion.getObjectID());
					final boolean defApprovalSetupExists = false; //No longer used?
					final ValueData columnentry = row.addNewItemToList(columnid);
					columnentry.setValue("id", id);
					columnentry.setValue("name", doc.getName());
					columnentry.setValue("approval_cycle_state", DocVersionXml.getApprovalCycle(docVersion.getApprovalCycle()));
					columnentry.setValue("approval_state", docVersion.getApprovalStatus());
					columnentry.setValue("document_is_url", doc.isUrl() ? "1" : "0");
					columnentry.setValue("is_doc_approver", isApprover ? "1" : "0");
					columnentry.setValue("is_approval_owner", isApprovalOwner ? "1" : "0");
					columnentry.setValue("has_change_approval_permission", hasChangeApprovalPerm ? "1" : "0");
					columnentry.setValue("is_project_manager_current_project", isProjMgrInOneOfProjects ? "1" : "0");
					columnentry.setValue("def_approval_setup_exists", defApprovalSetupExists ? "1" : "0");
					final short cycle = docVersion.getApprovalCycle();
					final String status = docVersion.getApprovalStatus();
					final String indexStatus = IndexConstants.getDocApprovalStatusFromStatusAndCycle(cycle, status);
					columnentry.setValue("value", indexStatus);
				} else if (localfieldid.equals("db_startDate")) {
					// A cycle of -1 skips the column, and a version without an entry in
					// approvalDurationMap also gets no start date.
					if (docVersion.getApprovalCycle() == -1)
						continue; //Nothing to show
					if (bulkData.approvalDurationMap.containsKey(docVersion.getObjectID())) {
						final ValueData columnentry = row.addNewItemToList(columnid);
						final Duration duration = bulkData.approvalDurationMap.get(docVersion.getObjectID());
						putDateInColumnEntry(duration.getInitalDate(), columnentry);
					}
				} else if (localfieldid.equals("db_dueDate")) {
					final Timestamp duedate = bulkData.approvalDueDateMap.get(docVersion.getObjectID());
					if (duedate != null) {
						final ValueData columnentry = row.addNewItemToList(columnid);
						putDateInColumnEntry(duedate, columnentry);
						// completed is "1" only for cycle 2, the same cycle value db_approval_date
						// requires below.
						final boolean completed = docVersion.getApprovalCycle() == 2;
						columnentry.setValue("completed", completed ? "1" : "0");
					}
				} else if (localfieldid.equals("db_approval_date")) {
					if (docVersion.getApprovalCycle() != 2) //Not approved
						continue;
					// The approval record is not null-checked here; a null throws, and the
					// per-field handler logs it and skips just this column. A timestamp of 0 ms is
					// treated like a missing one.
					final Timestamp lModDate = docVerView.getDocVersionApproval().getModTimeStamp();
					if (null != lModDate && lModDate.getTime() != 0) {
						final ValueData columnentry = row.addNewItemToList(columnid);
						putDateInColumnEntry(lModDate, columnentry);
					}
				} else if (localfieldid.equals("db_completedDate")) {
					// A version that is not approved is skipped early; otherwise a cell still
					// needs a duration entry with a non-null end date.
					if (docVersion.isApproved() == false)
						continue; //Check not needed, just for better performance
					if (bulkData.approvalDurationMap.containsKey(docVersion.getObjectID())) {
						final Duration duration = bulkData.approvalDurationMap.get(docVersion.getObjectID());
						if (duration.getEndDate() != null) {
							final ValueData columnentry = row.addNewItemToList(columnid);
							putDateInColumnEntry(duration.getEndDate(), columnentry);
						}
					}
				} else if (localfieldid.equals("db_approvalstage")) {
					// A cell appears only when approval info exists and its stage name has a
					// value.
					if (bulkData.approvalInfoMap.containsKey(docVersion.getObjectID())) {
						final DocVersionApprovalInfo docVersionApprovalInfo = bulkData.approvalInfoMap.get(docVersion.getObjectID());
						if (StringUtils.checkForValue(docVersionApprovalInfo.getStageName())) {
							final ValueData columnentry = row.addNewItemToList(columnid);
							columnentry.setValue("value", docVersionApprovalInfo.getStageName());
						}
					}
				} else if (localfieldid.equals("db_pendingapprovers")) {
					// Presence in approvalInfoMap gates the column, but the approvers themselves
					// come from pendingApprovalMap, giving one cell per pending approver. A role
					// assignment is fetched only when the approver resolves to a role alone, keyed
					// by the approval info's project id and the role id.
					if (bulkData.approvalInfoMap.containsKey(docVersion.getObjectID())) {
						final List<ComplexStageApprover> stageApprovers = bulkData.pendingApprovalMap.get(docVersion.getObjectID());
						if (stageApprovers != null) {
							for (ComplexStageApprover complexStageApprover : stageApprovers) {
								final ValueData columnentry = row.addNewItemToList(columnid);
								final User assignedUser = complexStageApprover.getAssignedUser(bulkData.usersInPendingApprovalsById);
								final Group assignedGroup = complexStageApprover.getAssignedGroup(bulkData.groupsInPendingApprovalsById);
								final Group assignedRole = complexStageApprover.getAssignedRole(bulkData.groupsInPendingApprovalsById);
								final DocVersionApprovalInfo approvalInfo = bulkData.approvalInfoMap.get(docVersion.getObjectID());
								RoleAssignmentDataView roleAssignmentDataView = null;
								if (assignedUser == null && assignedGroup == null && assignedRole != null) {
									//ROLE
									final Pair<String, String> roleAssignmentId = new Pair<>(approvalInfo.getProjectID(), assignedRole.getId());
									roleAssignmentDataView = bulkData.roleAssigmentsForApprovals.get(roleAssignmentId);
								}
								putApprovalOwner(row, columnentry, assignedUser, assignedGroup, assignedRole, roleAssignmentDataView, complexStageApprover.originalApproverType());
							}
						}
					}
				} else if (localfieldid.equals("db_approval_reasonsforrejection_all")) {
					// The "all" variant collects reasons per document id, across versions, whereas
					// the "latest" variant below uses the version id.
					if (bulkData.submittedApprovalsMapDocs.containsKey(docVersion.getDocumentID())) {
						final List<Pair<String, String>> reasons = bulkData.submittedApprovalsMapDocs.get(docVersion.getDocumentID());
						putReasonsForRejectionInfoInColumnEntry(row, columnid, reasons);
					}
				} else if (localfieldid.equals("db_approval_reasonsforrejection_latest")) {
					if (bulkData.submittedApprovalsMapDocVersions.containsKey(docVersion.getObjectID())) {
						final List<Pair<String, String>> reasons = bulkData.submittedApprovalsMapDocVersions.get(docVersion.getObjectID());
						putReasonsForRejectionInfoInColumnEntry(row, columnid, reasons);
					}
				} else if (localfieldid.equals("db_duration")) {
					// Durations are written via Double.toString, e.g. 2.5 becomes "2.5";
					// db_timeLeft does the same from the overdue map.
					if (bulkData.approvalDurationMap.containsKey(docVersion.getObjectID())) {
						final ValueData columnentry = row.addNewItemToList(columnid);
						final Duration duration = bulkData.approvalDurationMap.get(docVersion.getObjectID());
						columnentry.setValue("value", Double.toString(duration.getDuration()));
					}
				} else if (localfieldid.equals("db_timeLeft")) {
					if (bulkData.approvalDurationOverdueMap.containsKey(docVersion.getObjectID())) {
						final ValueData columnentry = row.addNewItemToList(columnid);
						final Duration duration = bulkData.approvalDurationOverdueMap.get(docVersion.getObjectID());
						columnentry.setValue("value", Double.toString(duration.getDuration()));
					}
				} else if (localfieldid.equals("db_revision")) {
					final ValueData columnentry = row.addNewItemToList(columnid);
					columnentry.setValue("value", DocVersion.getRevisionLetter(docVersion.getRevision()));
				} else if (localfieldid.equals("db_version")) {
					final ValueData columnentry = row.addNewItemToList(columnid);
					// Concatenating with "" renders the version counter as a decimal string.
					columnentry.setValue("value", docVersion.getVersionCounter() + "");
				} else if (localfieldid.equals("db_approval_versions_count")) {
					final ValueData columnentry = row.addNewItemToList(columnid);
					// String concatenation turns a missing count into the literal text "null"
					// rather than skipping the cell.
					columnentry.setValue("value", bulkData.approvalVersions.get(docVersion.getDocumentID()) + "");
				} else if (localfieldid.equals("db_versioncomment")) {
					if (StringUtils.checkForValue(docVersion.getComments())) {
						final ValueData columnentry = row.addNewItemToList(columnid);
						columnentry.setValue("value", docVersion.getComments());
					}
				} else if (localfieldid.equals("db_char")) {
					// Characteristics are keyed by the document's id, not the version id, and each
					// one becomes a separate cell; a missing list skips the column.
					List<Characteristic> docChars = bulkData.documentCharacteristics.get(doc.getObjectID());
					if (docChars == null)
						continue; //Lost access or no access?
					for (Characteristic ch : docChars) {
						ValueData columnentry = row.addNewItemToList(columnid);
						columnentry.setValue("value", ch.getName());
					}
				} else if (localfieldid.equals("db_docsize")) {
					final ValueData columnentry = row.addNewItemToList(columnid);
					// The long cast keeps the output an integer string, so a floating size such as
					// 1024.0 prints as "1024".
					columnentry.setValue("value", String.valueOf((long) docVersion.getFileSize()));
				} else if (localfieldid.equals("db_folders")) {
					// One cell per folder of every project the version belongs to; the name comes
					// from bulkData.folders when loaded, else the folder's object id is shown.
					for (Project proj : docVerView.getProjectList()) {
						Vector<Folder> folders = proj.getFolderList();
						if (VectorUtils.isEmptyOrNull(folders)) {
							continue;
						}
						for (Folder folder : folders) {
							final ValueData columnentry = row.addNewItemToList(columnid);
							Folder folderWithData = bulkData.folders.get(folder.getObjectID());
							if (folderWithData != null) {
								columnentry.setValue("value", folderWithData.getName());
							} else {
								columnentry.setValue("value", folder.getObjectID());
							}
						}
					}
				} else if (field.getFieldTag() == SearchFieldGroupTag.ROMD) {
					continue; //Done below.
				} else if (localfieldid.equals("db_attrcategory")) {
					// Only the category id is known here, so the display value is the fixed text
					// "UNKNOWN".
					final String categoryID = docVerView.getDocVersion().getAttributeCategoryID();
					if (!StringUtils.checkForValue(categoryID))
						continue;
					final ValueData columnentry = row.addNewItemToList(columnid);
					columnentry.setValue("id", categoryID);
					columnentry.setValue("value", "UNKNOWN");
				} else if (field.getFieldTag() == SearchFieldGroupTag.ATTRIBUTE) {
					final String attrId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
					final BaseAttrValue value = attrs.get(attrId);
					if (value == null)
						continue;
					putAttributeEntries(value, row, columnid);
				} else if (field.getFieldTag() == SearchFieldGroupTag.REFERENCEPROP) {
					final String attrId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
					final BaseAttrValue value = refprops.get(attrId);
					if (value == null)
						continue;
					putAttributeEntries(value, row, columnid);
				}
			} catch (RuntimeException ex) {
				log.log(Level.SEVERE, "Failed to generate data - column \"" + field.getFieldId() + "\" for document \"" + id + "\"", ex);
			}
		}
		// ROMD cells are keyed by each display pair's own name rather than by a field's column id.
		// The ElementType pair also gets a human-readable label when that field is visible. An
		// exception here is logged without dropping the row.
		if (bulkData.hasRomdFields) {
			try {
				LucenePerspectiveData luceneData = bulkData.romdData.get(id);
				if (luceneData != null) {
					for (NameValuePair displayPair : luceneData.getDisplayValues()) {
						final ValueData columnentry = row.addNewItemToList(displayPair.getName());
						columnentry.setValue("value", displayPair.getValue());
						if (bulkData.isFieldVisible("ElementType") && "ElementType".equals(displayPair.getName())) {
							columnentry.setValue("humanreadable", bulkData.elementTypeHumanReadableMap.get(displayPair.getValue()));
						}
					}
				}
			} catch (RuntimeException ex) {
				log.log(Level.SEVERE, "Failed to generate data - ROMD information for document \"" + id + "\"", ex);
			}
		}

		// The row is kept even if individual columns failed and were only logged above.
		return true;
	}
}
