package com.dorviza.webcenter.renderfw.dataplugins.impl.document;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.dal.documentversionsubdata.DocVersionDownloadTrackerDB;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadFilter;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrBean;
import com.dorviza.webcenter.discussions.DiscussionThreadView;
import com.dorviza.webcenter.duration.DocumentApprovalDurationCalculator;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filereader.RomdReaderBean;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.renderfw.dataplugins.impl.attributes.CascadingDropdownsCache;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.AttributeCategoryInformation;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.impl.pagecontent.DocVersionSearchViewMgrDB;
import com.dorviza.webcenter.renderfw.dataplugins.impl.project.DPProjectBulkData;
import com.dorviza.webcenter.renderfw.dataplugins.impl.project.DPProjectResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.impl.task.DPTaskBulkData;
import com.dorviza.webcenter.renderfw.dataplugins.impl.task.DPTaskResultLoader;
import com.dorviza.webcenter.renderfw.romd.ROMDOutputDefinitionCache;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceSavedSearchInstanceConfig;
import com.dorviza.webcenter.search.romd.LucenePerspectiveData;
import com.dorviza.webcenter.search.romd.NameValuePair;
import com.dorviza.webcenter.search12.CrawlSingleton;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeCategoryDB;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalStageDB;
import com.dorviza.webcenter.src.root.ComplexApprovalTMBean;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.ComplexStageApproverDB;
import com.dorviza.webcenter.src.root.ContentListTMBean;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.DocTypeAutonamingDB;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristicMgrDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrPropertyDB;
import com.dorviza.webcenter.src.root.DocumentReferenceAttribute;
import com.dorviza.webcenter.src.root.DocumentReferenceAttributeDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.FolderMgrDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeDB;
import com.dorviza.webcenter.src.root.ProjectListViewType;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationDB;
import com.dorviza.webcenter.src.root.SubmittedApprovalDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserLoadCriteria;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.UserToDoMgrDB;
import com.dorviza.webcenter.src.root.usecases.FromDocumentReferenceAttributeIdToParentObjectIdUseCase;
import com.dorviza.webcenter.src.root.usecases.dto.ParentIdWithAttributeId;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.base.Objects;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/** Specialized DataPlugin Loader handling custom features needed by the 'document' Data Plugin.
 */
@LocalBean
@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
public class DPDocVersionResultLoader extends DPBaseResultLoader<DPDocVersionBulkData> {

	private static final Logger log = LogMgr.getLogger(DPDocVersionResultLoader.class);
	/**
	 * Stored in docCheckAndRegisterStatus for a version whose entry in the loaded DocTask map is
	 * null.
	 */
	private final static String STATUS_NONE = "None";
	/**
	 * Read only by the download-count step, which runs when the db_doc_download_count column is
	 * visible.
	 */
	@Inject
	private DocVersionDownloadTrackerDB downloadTrackerDB;
	/**
	 * Backs getDiscussionThreadBatch, which the discussion steps reach through
	 * getDiscussionThreads.
	 */
	@Inject
	private DiscussionThreadMgrBean discussionThreadMgr;
	/**
	 * Used by the PCM content-type lookup; the content language/type step further down looks up
	 * its own local ContentMgrTMBean instead of this field.
	 */
	@Inject
	private ContentMgrTMBean contentMgrTMBean;

	/**
	 * Loads and interesting document version related information into a container for later use
	 */
	@Override
	public DPDocVersionBulkData load(final AppContext ctx,
									 final String userSessionId,
									 final String userID,
									 final SearchUser searchuser,
									 final List<SearchField> fields,
									 Collection<String> itemsToLoad,
									 final RFDataObjectTypeEnum objectType,
									 final boolean fullDump,
									 final boolean editable,
									 final SearchTimingInfo timings,
									 final Set<String> fieldIdsEditable) throws IOException, SQLException {
		// Outer timer for the whole load; it is stopped just before the container is returned.
		timings.startTimer("loadDocumentData");

		DPDocVersionBulkData data = new DPDocVersionBulkData();
		// Collects the source attribute IDs of reference properties; a non-empty set, or
		// REFPROPLINK mode, triggers the Reference Properties step.
		Set<String> sourceAttributeIds = new HashSet<>();
		// The three sets gather parent-context IDs from several sources (reference owners, row
		// contextUids, creation JSON) so that each kind is loaded in a single batch further down.
		final Set<String> allDocVersionIds = new HashSet<>();
		final Set<String> allProjectIds = new HashSet<>();
		final Set<String> allTaskIds = new HashSet<>();

		// DOCUMENTS mode: items are plain document IDs or row UIDs that carry a versionUid. Both
		// are turned into version IDs, so every later step works on versions only.
		if (objectType == RFDataObjectTypeEnum.DOCUMENTS) {
			final List<String> versionIds = new ArrayList<>();
			final Map<String, String> version2Doc = new HashMap<>();
			final DocumentMgrDB docMgrDB = new DocumentMgrDB();
			final DocVersionDB dvdb = new DocVersionDB();
			timings.startTimer("Find Latest Version");
			final Vector<String> documentIds = new Vector<>();
			for (final String documentId : itemsToLoad) {
				// isIDFormat is the test used throughout to tell a plain object ID from a
				// structured row UID.
				if (IdGenerator.isIDFormat(documentId))
					documentIds.add(documentId);
				else {
					final String docRowId = documentId;
					final String docVersionId = ItemUidUtils.extractInfo(docRowId, "versionUid");
					// The versionUid is kept only if it is typed as DOCVERSIONS; any other type
					// gives null here.
					final String id = TypedIdEncoding.extractIfResultOfType(RFDataObjectTypeEnum.DOCVERSIONS, docVersionId).orElse(null);

					versionIds.add(id);
					// For row UIDs the key is the original row string, while for plain IDs the
					// callback below uses the document ID, so docToVersionMap maps whatever the
					// caller passed to the version shown.
					version2Doc.put(documentId, id);
				}
			}
			final Vector<Document> documentList = new Vector<>();
			try {
				// Loads the Document records in one call; each document's version index selects
				// the version fetched below.
				docMgrDB.loadListByIds(ctx, documentIds, documentList);
				final FetchHandler fh = new FetchHandler();
				FetchResult<Void> errors = FetchResult.nop();
				for (final Document doc : documentList) {
					// Queues one version lookup per document. The consume callback runs only when
					// fh.loadAllAndGet executes, so versionIds and version2Doc are filled at that
					// point and not during this loop.
					dvdb.loadVersionByDocIDAndCounter(fh, ctx, doc.getObjectID(), doc.getVersionIndex()).errorsBubbleTo(errors).consume((version) -> {
						versionIds.add(version.getObjectID());
						version2Doc.put(doc.getObjectID(), version.getObjectID());
					});
				}
				fh.loadAllAndGet(errors);
			} catch (IOException | SQLException ex) {
				// Re-throws the checked IOException and SQLException unchanged so they reach the
				// caller; any other exception is only logged and loading continues with the
				// versions found so far.
				throw ex; // needed. A generic "catch(Exception)" distorts the throws modifier signatures
			} catch (Exception ex) {
				log.log(Level.SEVERE, "Unknown exception", ex);
			}
			// From here on itemsToLoad holds version IDs; the original document IDs survive only
			// as keys of docToVersionMap.
			itemsToLoad = versionIds;
			data.docToVersionMap = version2Doc;
			timings.stopTimer("Find Latest Version");
		} else if (objectType == RFDataObjectTypeEnum.REFPROPLINK){
			timings.startTimer("Document Reference Properties lookup");
			final DocumentReferenceAttributeDB docrefattr_db = new DocumentReferenceAttributeDB();
			final ProjectAttributeDB projectattr_db = new ProjectAttributeDB();
			final DocVerAttrValueDB docverattr_db = new DocVerAttrValueDB();
			final ProjectWcTaskSpecificationDB task_spec_db = new ProjectWcTaskSpecificationDB();

			final FetchHandler fh = new FetchHandler();
			FetchResult<Void> errors = FetchResult.nop();
			for(final String docRefAttrId : itemsToLoad) {
				// Only plain IDs go through the database chain; row UIDs get their source
				// attribute from the second loop below.
				if (IdGenerator.isIDFormat(docRefAttrId)) {
					docrefattr_db.load(fh, ctx, docRefAttrId).errorsBubbleTo(errors).consume((docRefAttr) -> {
						final String docVersionId = docRefAttr.getDocVersionID();
						data.docRefAttrIdToDocVersionId.put(docRefAttrId, docVersionId);
						final String parentObjectId = docRefAttr.getParentObjectID();
						// Parent type 0 is a project attribute, 1 a document-version attribute
						// value, 2 a task specification; any other value records no context. The
						// inner loads are queued on the same handler from inside the outer
						// callback.
						if (docRefAttr.getParentType() == 0) {
							projectattr_db.load(fh, ctx, parentObjectId).errorsBubbleTo(errors).consume((projAttr) -> {
								final String projectId = projAttr.getProjectID();
								// The context UID is the owner's ID wrapped as a typed ID, so
								// later rendering can tell a project, version or task context
								// apart; the raw ID also goes into the matching parent set for
								// batch loading.
								final String contextUid = RFDataObjectTypeEnum.PROJECTS.toTypedId(projectId);
								allProjectIds.add(projectId);
								data.docRefAttrIdToContextUid.put(docRefAttrId, contextUid);
							});
						} else if (docRefAttr.getParentType() == 1) {
							docverattr_db.load(fh, ctx, parentObjectId).errorsBubbleTo(errors).consume((projAttr) -> {
								final String docVerId = projAttr.getDocumentVersionID();
								final String contextUid = RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docVerId);
								allDocVersionIds.add(docVerId);
								data.docRefAttrIdToContextUid.put(docRefAttrId, contextUid);
							});
						} else if (docRefAttr.getParentType() == 2) {
							task_spec_db.load(fh, ctx, parentObjectId).errorsBubbleTo(errors).consume((taskSpec) -> {
								final String taskId = taskSpec.getTaskID();
								final String contextUid = RFDataObjectTypeEnum.TASKS.toTypedId(taskId);
								allTaskIds.add(taskId);
								data.docRefAttrIdToContextUid.put(docRefAttrId, contextUid);
							});
						}
					});
				}
			}
			try {
				// Runs every queued load; a failure is logged and the maps keep the entries whose
				// callbacks already ran.
				fh.loadAllAndGet(errors);
			} catch (Exception ex) {
				log.log(Level.SEVERE, "Failed to load Document Reference Properties", ex);
			}
			// Second pass: finds each link's source attribute, by the use-case lookup for plain
			// IDs and by the attributeUid part for row UIDs.
			FromDocumentReferenceAttributeIdToParentObjectIdUseCase useCaseLoader = new FromDocumentReferenceAttributeIdToParentObjectIdUseCase();
			try {
				for(final String refPropLinkId : itemsToLoad) {
					String actualSourceAttributeId = null;
					if (IdGenerator.isIDFormat(refPropLinkId)) {
						final ParentIdWithAttributeId documentReferenceParentObjectInfo = useCaseLoader.execute(refPropLinkId, ctx);
						if (documentReferenceParentObjectInfo != null) {
							actualSourceAttributeId = documentReferenceParentObjectInfo.getAttributeId();
						}
					}  else {
						final String sourceRefPropAttributeId = ItemUidUtils.extractInfo(refPropLinkId, "attributeUid");
						actualSourceAttributeId = TypedIdEncoding.extractId(sourceRefPropAttributeId);
					}
					// Records only well-formed IDs, so a failed or empty lookup leaves no entry
					// for that link.
					if(IdGenerator.isIDFormat(actualSourceAttributeId)) {
						data.docRefAttrIdToSourceAttributeId.put(refPropLinkId, actualSourceAttributeId);
						sourceAttributeIds.add(actualSourceAttributeId);
					}
				}
			} catch (Exception ex) {
				log.log(Level.SEVERE, "Failed to load Document Reference Properties", ex);
			}
			timings.stopTimer("Document Reference Properties lookup");
		}

		// Collects reference link UIDs whose property values are loaded in the Reference
		// Properties step.
		final List<String> referenceProperties = new LinkedList<String>();
		for(String documentId: itemsToLoad){
			// Row UIDs, including new-document JSON, contribute their refLinkUid and the source
			// attribute named by their attributeUid.
			if(!IdGenerator.isIDFormat(documentId)){
				final String docRowId = documentId;

				final String refLinkId = ItemUidUtils.extractInfo(docRowId, "refLinkUid");
				if(StringUtils.checkForValue(refLinkId)) {
					referenceProperties.add(refLinkId);
				}
				final String sourceRefPropAttributeId = ItemUidUtils.extractInfo(docRowId, "attributeUid");
				final String sourceAttributeId = TypedIdEncoding.extractId(sourceRefPropAttributeId);
				sourceAttributeIds.add(sourceAttributeId);
			}else if(objectType==RFDataObjectTypeEnum.REFPROPLINK){
				// Plain IDs in REFPROPLINK mode are wrapped as typed IDs so both forms go through
				// the same extractId handling later.
				referenceProperties.add(TypedIdEncoding.toTypedId(objectType, documentId));
			}
		}
		// The container is initialised with the fields, the items and the editable field IDs
		// before any of the field-dependent steps below run.
		data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

		// itemIdsToLoad is rebuilt from scratch as the concrete version IDs whose views must be
		// loaded.
		data.itemIdsToLoad.clear();
		for (String doc : itemsToLoad) {
			// Every item goes through extractDocRefEntryVersionUid first; items for which it
			// returns null are skipped.
			doc = ItemUidUtils.extractDocRefEntryVersionUid(doc);
			if(doc == null)
				continue;
			// In REFPROPLINK mode an item adds its referenced version only if the first pass
			// resolved it.
			if (objectType == RFDataObjectTypeEnum.REFPROPLINK){
				if (data.docRefAttrIdToDocVersionId.containsKey(doc)) {
					final String docVersionIdString = data.docRefAttrIdToDocVersionId.get(doc);
					data.itemIdsToLoad.add(docVersionIdString);
				}
			} else {
				if (IdGenerator.isIDFormat(doc))
					data.itemIdsToLoad.add(doc);
				else {
					final String template = ItemUidUtils.getTemplate(doc);
					if (template != null) {
						data.itemIdsToLoad.add(template);
					}
					if (ItemUidUtils.isNewDocument(doc)) {
						data.creationIds.add(doc);
					}
				}
			}
		}

		// referencePropertyIds
		final List<String> ids = fields.stream()
				.filter(fld -> fld.getFieldId().startsWith("db_refprop_"))
				.map(fld -> fld.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE))
				.collect(Collectors.toList());
		// Seeds the reference property IDs with the attribute ID of every column whose field ID
		// starts with db_refprop_.
		data.referencePropertyIds.addAll(ids);

		//PROJECT CONTAINER
		final ProjectTMBean projectTMBean = LocalBeanFinder.find(ProjectTMBean.class);
		final AttributeCategoryDB attributeCategoryDB = new AttributeCategoryDB();
		final ProjectMgrDB projMgrDB = new ProjectMgrDB();
		final FolderMgrDB folderMgrDB = new FolderMgrDB();
		final FolderDB folderDB = new FolderDB();

		// Versions that appear as a row's context; this list decides whether PCM discussion data
		// is loaded.
		final List<String> allDocumentContextIds = new ArrayList<>();
		// Rows carry a contextUid naming the parent object; it is sorted by type into the parent
		// sets. Values already in encoded typed-ID form are skipped.
		for (String doc : itemsToLoad) {
			if(!IdGenerator.isIDFormat(doc)){
				final String contextuid = ItemUidUtils.extractInfo(doc, "contextUid");
				if(StringUtils.checkForValue(contextuid) && !TypedIdEncoding.isEncodedTypedId(contextuid)) {
					final String contextId = TypedIdEncoding.extractId(contextuid);
					if (TypedIdEncoding.isIdOfType(RFDataObjectTypeEnum.DOCVERSIONS, contextuid)) {
						allDocVersionIds.add(contextId);
						// Document-version contexts also go into allDocumentContextIds, which
						// drives the discussion lookup for PCM columns.
						allDocumentContextIds.add(contextId);
					} else if (TypedIdEncoding.isIdOfType(RFDataObjectTypeEnum.PROJECTS, contextuid)) {
						allProjectIds.add(contextId);
					} else if (TypedIdEncoding.isIdOfType(RFDataObjectTypeEnum.TASKS, contextuid)) {
						allTaskIds.add(contextId);
					}
				}
			}
		}

		// Creation IDs are JSON strings; a docVersionId inside one names an existing version that
		// a new version is uploaded onto, so that version is loaded to be copied.
		for (String creationId : data.creationIds) {
			JSONObject idJson = new JSONObject(creationId);
			String versionId = TypedIdEncoding.extractId(idJson.optString("docVersionId"));
			if(IdGenerator.isIDFormat(versionId)) {
				allDocVersionIds.add(versionId);
			}
		}

		timings.startTimer("Basic");
		DocumentMgrTMBean documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
		Set<String> versionsDirectlyLinkedToProjects = new HashSet<>();
		data.docVersionViewList = new Vector<>();
		// itemIdsToLoad is merged in so one call loads both the displayed versions and their
		// context versions.
		allDocVersionIds.addAll(data.itemIdsToLoad);
		if(allDocVersionIds.size()>0) {
			// Besides the views, this call fills versionsDirectlyLinkedToProjects, which later
			// decides the PROJECT value of versionUsedInMap.
			data.docVersionViewList = documentMgrTMBean.loadDocVersionViewListByIdsLocal(userSessionId, new Vector<>(allDocVersionIds), false, true,
					CrawlSingleton.getDoIndexRevisions(), true, versionsDirectlyLinkedToProjects);
			for (DocVersionView view : data.docVersionViewList) {
				data.docVersionViewMap.put(view.getDocVersion().getObjectID(), view);
				// docToProjectList maps each loaded version ID to the IDs of every project in its
				// view.
				ArrayList<String> allprojectids = view.getProjectList().stream().map(pr -> pr.getObjectID()).collect(Collectors.toCollection(ArrayList::new));
				data.docToProjectList.put(view.getDocVersion().getObjectID(), allprojectids);
			}
		}
		timings.stopTimer("Basic");

		// Parent tasks are loaded through DPTaskResultLoader; their projects are added to
		// allProjectIds, so this block must run before the project block below.
		if(allTaskIds.size()>0) {
			timings.startTimer("Parent context - tasks");
			DPTaskBulkData taskData = new DPTaskBulkData();
			taskData.tasks = DPTaskResultLoader.loadTasksWithBasicInfo(ctx, userSessionId, allTaskIds, false, false, false);
			taskData.tasksMap = DPTaskResultLoader.transformToMap(taskData.tasks);
			Pair<Map<String, Project>, Map<String, Boolean>> projectsAndPermissions = DPTaskResultLoader.loadProjectsAndTaskPermissions(taskData.tasks, userSessionId, ctx);
			taskData.projIdToProject = projectsAndPermissions.getLeft();
			taskData.hasChangeTaskPermissionMap = projectsAndPermissions.getRight();
			taskData.isTaskAssigneeMap = DPTaskResultLoader.loadTaskAssignees(taskData.tasks, userID);
			taskData.isProjectStatusActiveMap = DPTaskResultLoader.loadProjectWithStatusMap(taskData.tasks, taskData.projIdToProject, ctx);
			data.parentTasksBulkData = taskData;
			for(Project p : taskData.projIdToProject.values()) {
				allProjectIds.add(p.getObjectID());
			}
			timings.stopTimer("Parent context - tasks");
		}

		// Parent projects, from references, row contexts and parent tasks, are loaded once as list
		// views and also indexed by project ID.
		if(allProjectIds.size()>0) {
			timings.startTimer("Parent context - projects");
			DPProjectBulkData projectBulkData = new DPProjectBulkData();
			projectBulkData.noChangeInactiveProjectAttributes = DPProjectResultLoader.loadNoChangeInactiveProjectAttributes(ctx);
			projectBulkData.projectViewList = loadParentProjectsWithProjectStatus(new Vector<>(allProjectIds), userSessionId);
			projectBulkData.projectViews = transformProjectsToMap(projectBulkData.projectViewList);
			data.parentProjectBulkData = projectBulkData;
			timings.stopTimer("Parent context - projects");
		}

		// rowToPrimaryProjectIdMap is keyed by the full row UID and holds the plain primary
		// project ID.
		for(String doc_row_id : itemsToLoad){
			if(!IdGenerator.isIDFormat(doc_row_id)){
				final String primaryProjectId = ItemUidUtils.extractInfo(doc_row_id, "primaryProjectUid");
				if(StringUtils.checkForValue(primaryProjectId)) {
					final String primary_project_id = TypedIdEncoding.extractId(primaryProjectId);
					data.rowToPrimaryProjectIdMap.put(doc_row_id, primary_project_id);
				}
			}
		}

		// Maps a creation ID to the template version view it was built from; read again by the
		// attribute, ROMD and post-processing steps.
		Map<String,DocVersionView> templateMap = new HashMap<>();
		if (!data.creationIds.isEmpty()) {
			//documentView
			timings.startTimer("Documents - Created Documents 1");
			for (String id : data.creationIds) {
				JSONObject dataJsonObject = new JSONObject(id);

				final String documentTemplateName = dataJsonObject.optString("docTemplateName");
				final String docTemplateMode = dataJsonObject.optString("docTemplateMode");
				final String context = dataJsonObject.optString("context");
				final String originalDiskFileName = dataJsonObject.optString("originalFileName", null);
				// The context is expected to be a typed project ID; a context of any other type
				// leaves projectId null.
				final String contextId = TypedIdEncoding.extractIfResultOfType(RFDataObjectTypeEnum.PROJECTS, context).orElse(null);
				String projectId = contextId;
				final String sourceid =  dataJsonObject.optString("sourceid");
				String targetFolder =  dataJsonObject.optString("targetFolder");
				final String defaultAttCategoryID =  dataJsonObject.optString("attCategoryId");
				final String externalId =  dataJsonObject.optString("externalId");
				final String encodedThumbnailUrl =  dataJsonObject.optString("thumbnail");
				final String description =  dataJsonObject.optString("description");
				final String docVersionId = dataJsonObject.optString("docVersionId");
				final String uploadid =  dataJsonObject.optString("uploadid");
				final String versionComment =  dataJsonObject.optString("versionComment", "");
				// optLong yields 0 when the key is missing, so only a positive value produces a
				// due date.
				final Long apprDueDate = dataJsonObject.optLong("approvalDueDate");
				final boolean startApproval =  dataJsonObject.optBoolean("startApproval");
				final Timestamp approvalDueDate = apprDueDate > 0 ? new Timestamp(apprDueDate) : null;

				boolean isProjectCreationContext = false;
				String docTypeId = null;
				// The extension comes from the uploaded file name and is empty when there is none;
				// it is appended to the name in the doc-type branch below.
				final String extension = StringUtils.checkForValue(originalDiskFileName) ? FileUtils.getFileExtension(originalDiskFileName) : "";
				String originalFileName = originalDiskFileName;
				// Keeps the context value before it may be replaced below; it is the project key
				// used in folderMap for this row.
				final String uniqueProjectId = projectId;

				// The row's project list always receives the context project ID, even when that ID
				// is null.
				data.docToProjectList.putIfAbsent(id, new ArrayList<>());
				data.docToProjectList.get(id).add(contextId);

				// A context that is not a plain ID belongs to a project still being created; its
				// source ID is used instead, and the permission lookups further down are replaced
				// by admin permission.
				if (!IdGenerator.isIDFormat(projectId)) {
					projectId = ItemUidUtils.getSourceId(projectId);
					isProjectCreationContext = true;
				}

				// The source version ID may arrive plain or typed; both forms are normalised to a
				// plain ID for the map lookup.
				String sourceDocVersionId = IdGenerator.isIDFormat(docVersionId) ? docVersionId : TypedIdEncoding.extractId(docVersionId);
				DocVersionView sourceDocVersion = data.docVersionViewMap.getOrDefault(sourceDocVersionId, null);
				DocVersionView docTemplateView = null;
				// An existing version being registered, named by sourceid. When an externalId is
				// present it is replaced by a bare view that only carries the given name,
				// thumbnail and description.
				DocVersionView docRegisterView = StringUtils.checkForValue(sourceid) ? data.docVersionViewMap.get(sourceid) : null;
				if (StringUtils.checkForValue(externalId)) {
					Document docOfDocVersion = new Document();
					docOfDocVersion.setName(originalFileName);
					docOfDocVersion.setEncodedThumbnailUrl(encodedThumbnailUrl);
					docOfDocVersion.setDescription(description);
					docRegisterView = new DocVersionView();
					docRegisterView.setDoc(docOfDocVersion);
				}

				// An upload counts as a new version only when the JSON also names a well-formed
				// source version.
				final boolean isUpload = StringUtils.checkForValue(uploadid);
				boolean isUploadNewVersion = isUpload && IdGenerator.isIDFormat(sourceDocVersionId);

				// The name and type come from the registered version first, else from the source
				// version of a new-version upload, else from the template name when creating from
				// a template.
				if (docRegisterView != null) {
					originalFileName = docRegisterView.getDoc().getName();
					docTypeId = docRegisterView.getDocVersion().getDocTypeID();
				} else if(isUploadNewVersion){
					docTypeId = sourceDocVersion.getDocVersion().getDocTypeID();
					docRegisterView = sourceDocVersion;
					originalFileName = sourceDocVersion.getDoc().getName();

					// For a source version with this particular doc type ID, the type is derived
					// again from the uploaded file name and the extension is appended to the name.
					// This changes the shared source view in docVersionViewMap, so later steps see
					// the new type.
					if ("00001_0000000021".equals(docRegisterView.getDocVersion().getDocTypeID())) {
						try {
							docRegisterView.getDocVersion().setDocTypeID(DocTypeIdUtils.getDocTypeId(ctx, originalDiskFileName));
							originalFileName = originalFileName + extension;
						} catch (Exception ex) {
							log.log(Level.SEVERE, "Failed to load autonaming settings", ex);
						}
					}
				} else if(ItemUidUtils.isNewDocumentFromTemplate(id)){
					originalFileName = documentTemplateName;
				}

				if(approvalDueDate != null){
					data.approvalDueDateMap.put(id, approvalDueDate);
				}

				// In file mode the template is looked up by name in the project, in extension mode
				// by the file extension. A template-based row whose project has no matching file
				// is skipped entirely: it gets no view, folder or attribute entries.
				Pair<DocVersionView, String> template = null;
				try {
					if (docTemplateMode.equals(SourceSavedSearchInstanceConfig.DocumentTemplateMode.file.toString()) && StringUtils.checkForValue(documentTemplateName) && StringUtils.checkForValue(projectId)) {
						template = projectTMBean.loadDocumentTemplateByName(userSessionId, projectId, documentTemplateName);
						if (template == null && ItemUidUtils.isNewDocumentFromTemplate(id)) {
							// The selected project does not contain a file with the name of the selected template
							continue;
						}
					} else if (docTemplateMode.equals(SourceSavedSearchInstanceConfig.DocumentTemplateMode.extension.toString()) && StringUtils.checkForValue(projectId)) {
						template = projectTMBean.loadDefaultDocumentTemplate(userSessionId, projectId, FileUtils.getFileExtension(originalFileName));
					}
				} catch (Exception ex) {
					log.log(Level.SEVERE, "Failed to load document template", ex);
				}

				if(template != null) {
					docTemplateView = template.getLeft();
					// The template's folder is used only when the JSON named no target folder.
					if (!StringUtils.checkForValue(targetFolder)) {
						final String templateFolderName = template.getRight();
						targetFolder = templateFolderName;
					}
				}

				if(docTemplateView != null) {
					templateMap.put(id, docTemplateView);
					// The template's doc type is taken only for rows that create a document from a
					// template.
					if (ItemUidUtils.isNewDocumentFromTemplate(id)) {
						docTypeId = docTemplateView.getDocVersion().getDocTypeID();
					}
				}

				/* we now need the docTypeID for the newly registered Document and any new version to check for autonaming settings of the docType */
				DocTypeAutonaming docTypeAsm = loadDocTypeSettings(ctx, originalFileName, projectId, docTypeId);

				DocVersionView docVersionView = copyDocumentVersionView(docRegisterView, docTemplateView, searchuser, defaultAttCategoryID, docTypeAsm);

				// New versions keep the name copied from the source; other rows get the autonamed
				// or given name, and the result says whether autonaming applied.
				if(isUploadNewVersion){
					data.isAutoNamed.put(id, false);
				} else{
					data.isAutoNamed.put(id, setFileNameForNewDoc(ctx, docVersionView, originalFileName, projectId, docTypeAsm));
				}

				Folder folder = null;
				// The target folder is looked up by name in the project. If the user lacks add
				// permission there, the folder is dropped and the ROOT fallback below is used
				// instead.
				AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userSessionId);
				EjbSetup ejbSetup = new EjbSetup();
				Permission perm = null;
				if(StringUtils.checkForValue(targetFolder) && IdGenerator.isIDFormat(projectId)) {
					folder = folderDB.loadByFolderNameAndProject(ctx, targetFolder, projectId).orElse(null);
					if (folder != null && !isProjectCreationContext) {
						try {
							perm = ejbSetup.getFolderPermission(aco, projectId, folder.getObjectID());
							if (!perm.isAdd()) {
								// block Import
								folder = null;
							}
						} catch (Exception ex) {
							log.log(Level.SEVERE, "Failed to load permissions while loading empty documents", ex);
						}
					}
				}
				// The ROOT placeholder uses object ID "0"; its permission is loaded only for an
				// existing project, outside the project-creation case.
				if(folder == null){
					// fallback to ROOT, with permissions to edit in ROOT
					folder = new Folder();
					folder.setObjectID("0");
					folder.setName("ROOT");
					folder.setProjectID(projectId);
					try {
						if (IdGenerator.isIDFormat(projectId) && !isProjectCreationContext) {
							perm = ejbSetup.getFolderPermission(aco, projectId, folder.getObjectID());
						}
					} catch (Exception ex) {
						log.log(Level.SEVERE, "Failed to load permissions while loading empty documents", ex);
					}
				}

				if(isProjectCreationContext) {
					perm = new Permission();
					perm.setAdminPerm();
				}

				// data.folders is keyed by folder ID, so all ROOT placeholders share key "0" and
				// each new one replaces the last. folderMap maps creation ID to project key to
				// folder ID.
				data.folders.put(folder.getObjectID(), folder);
				data.folderMap.putIfAbsent(id, new HashMap<>());
				data.folderMap.get(id).put(uniqueProjectId, folder.getObjectID());

				// copyDocumentVersionView resets the approval cycle to -1. Here a new-version
				// upload whose source has a cycle other than -1 gets cycle 1 when startApproval is
				// set and 0 otherwise, plus a fixed approval status ID.
				if (StringUtils.checkForValue(uploadid) && IdGenerator.isIDFormat(sourceDocVersionId) && sourceDocVersion.getDocVersion().getApprovalCycle() != -1) {
					Short approvalCycle = startApproval ? (short)1 : 0;
					docVersionView.getDocVersion().setApprovalCycle(approvalCycle);
					docVersionView.getDocVersion().setApprovalStatus("00001_0000000002");
				}

				docVersionView.getDocVersion().setComments(versionComment);
				docVersionView.getDocVersion().setCreatedDate(new java.sql.Timestamp(System.currentTimeMillis()));
				docVersionView.setPerm(perm);

				if (isUpload) {
					docVersionView.getDocVersion().setOrigFileName(originalDiskFileName);
				}

				if(isUploadNewVersion){
					// The counter is the source counter plus one, modulo Short.MAX_VALUE: 4
					// becomes 5, while 32766 becomes (32766 + 1) % 32767 = 0.
					docVersionView.getDocVersion().setVersionCounter((short)((docVersionView.getDocVersion().getVersionCounter() + 1) % Short.MAX_VALUE));
				}else{
					// new doc
					docVersionView.getDoc().setObjectID(TypedIdEncoding.extractId(ItemUidUtils.createDocumentUidForNewVersionUid(RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(id))));
					docVersionView.getDocVersion().setVersionCounter((short)1);
					docVersionView.getDoc().setLastVersionIndex((short)1);
					docVersionView.getDoc().setLastRevision(0);
				}
				docVersionView.getDocVersion().setObjectID(id);

				data.docVersionViewMap.put(id,docVersionView);
			}
			timings.stopTimer("Documents - Created Documents 1");
		}

		// Category parsing runs when the scripts field is visible, any attribute is editable, or
		// any db_attr column is visible.
		if(data.isFieldVisible("scripts") || data.attrIdsEditable.size() > 0  ||  data.isFieldWithPrefixVisible("db_attr")){
			timings.startTimer("Documents - cascading attributes");
			Map<String, CascadingDropdownsCache.ParsedCategory> itemId2Xml = new HashMap<>();
			data.docVersionViewMap.values()
					.forEach(v -> {
						String catId = v.getDocVersion().getAttributeCategoryID();
						itemId2Xml.put(v.getDocVersion().getObjectID(), CascadingDropdownsCache.getInstance().getParsedAttributeCategoryAndCache(ctx, userSessionId, catId));
					});

			Set<String> allIdsToLoad = new HashSet<>(data.creationIds);
			allIdsToLoad.addAll(data.itemIdsToLoad);

			data.attributeCategoriesInformation = parseAndLoadAttributeCategoriesInformation(ctx, itemId2Xml);
			try {
				// A failure here is logged and leaves the restricting-attribute map as the parse
				// step set it.
				data.attributeCategoriesInformation.documentReferencesWithRefPropRestrictedByAttributesInParentContextMap = loadRestrictingAttributesForReferencePropertiesRestrictedByParentContext(ctx,
						data.attributeCategoriesInformation.getAllDocumentReferenceAttributes());
			} catch (Exception ex) {
				log.log(Level.SEVERE, "Failed to load \"RestrictingAttributesForReferencePropertiesRestrictedByParentContext\" information to display in search results", ex);
			}
			// Adds the cascading dependents of editable attributes to attributeIds, without
			// duplicates, so their values load in the Attributes step.
			Set<String> cascAttributeIdsToLoad = data.attributeCategoriesInformation.getAllDependentCascadingAttributeIdsForEditableAttributes(data.attrIdsEditable);
			for(String attId : cascAttributeIdsToLoad) {
				if(!data.attributeIds.contains(attId)) {
					data.attributeIds.add(attId);
				}
			}
			timings.stopTimer("Documents - cascading attributes");
		}

		timings.startTimer("Building fetching sets");
		Set<String> userIds = new HashSet<>();
		Set<String> documentIds = new HashSet<>();
		Map<String, Project> projectById = new HashMap<>();
		Set<String> folderIds = new HashSet<>();
		Set<String> docVersionsToLookForRef = new HashSet<>();
		Set<String> docVersionIds = new HashSet<>();
		for (DocVersionView docVersionView : data.docVersionViewList) {
			DocVersion docVersion = docVersionView.getDocVersion();
			docVersionIds.add(docVersion.getObjectID());

			// Versions not linked directly to a project are checked later for use by a document
			// reference.
			if (versionsDirectlyLinkedToProjects.contains(docVersion.getObjectID())) {
				data.versionUsedInMap.put(docVersion.getObjectID(), DPDocVersionBulkData.VersionUsedIn.PROJECT);
			} else {
				docVersionsToLookForRef.add(docVersion.getObjectID());
			}
			String authorId = docVersion.getAuthorID();
			if (StringUtils.checkForValue(authorId)) {
				userIds.add(authorId);
			}
			String delegateId = docVersion.getDelegateID();
			if (StringUtils.checkForValue(delegateId)) {
				userIds.add(delegateId);
			}
			Document document = docVersionView.getDoc();
			documentIds.add(document.getObjectID());
			// For each project of a version, folderMap records a folder ID; when a project lists
			// several folders the last one is kept, and an empty string marks a project with none.
			data.folderMap.putIfAbsent(docVersionView.getDocVersion().getObjectID(), new HashMap<>());
			for (Project project : docVersionView.getProjectList()) {
				projectById.put(project.getObjectID(), project);
				data.projectIds.add(project.getObjectID());
				if (!project.getFolderList().isEmpty()) {
					project.getFolderList().stream().forEach(f -> {
						folderIds.add(f.getObjectID());
						data.folderMap.get(docVersionView.getDocVersion().getObjectID()).put(project.getObjectID(), f.getObjectID());
					});
				} else {
					data.folderMap.get(docVersionView.getDocVersion().getObjectID()).put(project.getObjectID(), "");
				}
			}
		}

		if(data.creationIds.size()>0){
			userIds.add(searchuser.getUserId());
			if(IdGenerator.isIDFormat(searchuser.getDelegateId())){
				userIds.add(searchuser.getDelegateId());
			}
		}
		timings.stopTimer("Building fetching sets");

		timings.startTimer("DocTasks");
		DocTaskMgrDB taskmgr = new DocTaskMgrDB();
		// DocTask status is loaded only when there are version IDs; otherwise an empty map is
		// used.
		Map<String, DocTask> tasks = docVersionIds.size() > 0 ? taskmgr.loadStatusByDocVersionIDs(ctx, docVersionIds) : new HashMap<>();
		data.docTasks.putAll(tasks);
		timings.stopTimer("DocTasks");
		// Each version in the task map gets either its task's status ID or the None placeholder.
		if (data.isFieldVisible("db_check_and_register_status")) {
			for (Map.Entry<String, DocTask> entry : tasks.entrySet()) {
				String docVersionId = entry.getKey();
				DocTask task = entry.getValue();
				if (task != null) {
					data.docCheckAndRegisterStatus.put(docVersionId, task.getStatusID());
				} else {
					data.docCheckAndRegisterStatus.put(docVersionId, STATUS_NONE);
				}
			}
		}

		// For each remaining version, loads the versions that reference it and marks it DOCREFONLY
		// when that lookup reports true. Versions matching neither case stay absent from
		// versionUsedInMap.
		if(!docVersionsToLookForRef.isEmpty()) {
			timings.startTimer("Version Used in Document Reference?");
			try {
				FetchHandler fh = new FetchHandler();
				FetchResult<Void> errors = FetchResult.nop();

				DocumentDB docDB = new DocumentDB();
				DocVersionSearchViewMgrDB docVersionSearchViewMgrDB = new DocVersionSearchViewMgrDB(false);
				for (String dvId : docVersionsToLookForRef) {
					docDB.getReferencingDocVersionIDs(fh, ctx, dvId).errorsBubbleTo(errors).consume((referencingDocVersionIDs) -> {
						docVersionSearchViewMgrDB.lookThroughDocVersionsForLatestVersions(fh, ctx, referencingDocVersionIDs).errorsBubbleTo(errors).consume((latest) -> {
							if(latest) {
								data.versionUsedInMap.put(dvId, DPDocVersionBulkData.VersionUsedIn.DOCREFONLY);
							}
						});
					});
				}
				fh.loadAllAndGet(errors);
			} catch (Exception ex) {
				log.log(Level.SEVERE, "Failed to load \"Version Used in Document Reference\" information to display in search results", ex);
			}
			timings.stopTimer("Version Used in Document Reference?");
		}

		// Folder records are loaded only for the folders column; the ROOT placeholders added
		// earlier stay in the map.
		if(data.isFieldVisible("db_folders")) {
			timings.startTimer("Folders - Basic");
			HashMap<String, Folder> folders = folderMgrDB.loadListByIDs(ctx, folderIds);
			data.folders.putAll(folders);
			timings.stopTimer("Folders - Basic");
		}

		// The user's to-do entries for the displayed versions are loaded for the to-do column, or
		// for the approval column on a full dump.
		if (data.isFieldVisible("db_approval_on_todo_list") || (fullDump && data.isFieldVisible("db_approval"))) {
			timings.startTimer("Approval - Is Todo");
			UserToDoMgrDB userToDoMgrDB = new UserToDoMgrDB();
			data.userToDoList = userToDoMgrDB.loadUserToDoListPersonalPerDocVersion(ctx, userID,
					null,
					false,
					true,
					data.itemIdsToLoad);
			timings.stopTimer("Approval - Is Todo");
		}

		if (data.isFieldVisible("db_approval_status")) {
			timings.startTimer("Approval - Can Change?");
			for (DocVersionView docVerView : data.docVersionViewList) {
				DocVersion docVersion = docVerView.getDocVersion();
				String docAuthorId = docVersion.getAuthorID();
				// Collects the versions whose approval cycle this user may change, judged from the
				// author and the view's permission.
				if (ApprovalUtility.isUserPermittedChangeCycleStatus(ctx, userID, docAuthorId, docVerView.getPerm())) {
					data.docVersionsWhereUserCanChangeApprovalCycle.add(docVersion.getObjectID());
				}
			}
			timings.stopTimer("Approval - Can Change?");
		}

		if(data.isFieldVisible("db_approval_date") || data.isFieldVisible("db_approval_info")) {
			timings.startTimer("Approval Info");

			// When only the approval date is shown, only finalized versions are queried; the
			// approval info column needs every version.
			List<String> docVersionIdsWithActDatesToLoad = data.docVersionViewList.stream()
					.filter(docVerView -> (data.isFieldVisible("db_approval_info") || docVerView.getDocVersion().isApprovalFinalized()))
					.map(docVerView -> docVerView.getDocVersion().getObjectID())
					.collect(Collectors.toList());

			DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
			HashMap<String, DocVersionApprovalInfo> approvalInfoByDocVersionIDs = docVersionApprovalInfoDB.loadApprovalInfoByDocVersionIDs(ctx, docVersionIdsWithActDatesToLoad);
			data.docVersionViewList.forEach(v -> {
				String docVersionId = v.getDocVersion().getObjectID();
				if (approvalInfoByDocVersionIDs.containsKey(docVersionId)) {
					v.setDocVersionApproval(approvalInfoByDocVersionIDs.get(docVersionId));
				}
			});
			timings.stopTimer("Approval Info");
		}

		// Handled only for versions in exactly one project. A version with no folder in that
		// project has an empty string in folderMap, which still passes the null check below.
		if (data.isFieldVisible("db_approval_info_new_version")) {
			timings.startTimer("Approval Info for New Version");
			ComplexApprovalTMBean complexApprovalTMBean = LocalBeanFinder.find(ComplexApprovalTMBean.class);

			data.docVersionViewList.forEach(v -> {
				if (v.getProjectList().size() == 1) {
					String projectId = v.getProjectList().get(0).getObjectID();
					// regular folder context for approval rule
					String folderId = data.folderMap.get(v.getDocVersion().getObjectID()).get(projectId);

					if (folderId != null) {
						boolean hasMilestoneForApprovalDueDate = complexApprovalTMBean.hasMilestoneAttributeDueDate(userSessionId, projectId, folderId, v.getDoc().getObjectID(), v.getDocVersion().getObjectID());

						boolean userHasChangeApprovalPermission = false;
						AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userSessionId);
						EjbSetup ejbSetup = new EjbSetup();
						try {
							Permission userPermissionFolderExisting = ejbSetup.getFolderPermission(aco, projectId, folderId);
							if (userPermissionFolderExisting != null) {
								userHasChangeApprovalPermission = userPermissionFolderExisting.getValueByPosition(Permission.CHANGEAPPROVAL);
							}
						} catch (Exception ex) {
							// Any failure while reading folder permission counts as having no
							// change-approval permission.
							userHasChangeApprovalPermission = false;
						}

						String docVersionId = v.getDocVersion().getObjectID();
						data.hasMilestoneForApprovalMap.put(docVersionId, hasMilestoneForApprovalDueDate);
						data.hasChangeApprovalPermissionMap.put(docVersionId, userHasChangeApprovalPermission);
					}
				}
			});
			timings.stopTimer("Approval Info for New Version");
		}

		// Each version's durations are split by event ID into the overall map and the overdue map;
		// if a version has several of one event, the last one read is kept.
		if(data.isFieldVisible("db_duration") || data.isFieldVisible("db_timeLeft") || data.isFieldVisible("db_startDate") || data.isFieldVisible("db_completedDate")) {
			timings.startTimer("Approval - duration");
			Map<String, DocVersion> versionIDMap = new HashMap<>();
			data.docVersionViewList.forEach(v -> versionIDMap.put(v.getDocVersion().getObjectID(), v.getDocVersion()));
			DocumentApprovalDurationCalculator documentApprovalDurationCalculator = new DocumentApprovalDurationCalculator();
			HashMap<String, ArrayList<Duration>> document_duration_list = documentApprovalDurationCalculator.getDuration(ctx, data.itemIdsToLoad, versionIDMap);
			document_duration_list.forEach((docversion, durations) ->{
				ArrayList<Duration> versionDuration=durations;
				versionDuration.forEach((duration)->{
					if(duration.getEventID().equals(Duration.OVERALL_DURATION) ){
						data.approvalDurationMap.put(docversion,duration);
					}
					if(duration.getEventID().equals(Duration.OVERALL_DURATION_OVERDUE) ){
						data.approvalDurationOverdueMap.put(docversion,duration);
					}
				});
			});
			timings.stopTimer("Approval - duration");
		}

		if(data.isFieldVisible("db_dueDate")) {
			timings.startTimer("Approval - due date");
			// Covers context versions too; the keys never clash with the creation due dates added
			// earlier, which are keyed by creation JSON strings.
			data.approvalDueDateMap.putAll(getVersionsDueDate(ctx, new Vector<>(allDocVersionIds)));
			timings.stopTimer("Approval - due date");
		}

		// Approval stage and pending-approver columns share one load of approval status for the
		// displayed versions.
		if (data.isFieldVisible("db_approvalstage") || data.isFieldVisible("db_pendingapprovers")) {
			timings.startTimer("Approval - Full Setup");
			try{
				DocVersionApprovalInfoDB approvalDB = new DocVersionApprovalInfoDB();
				List<DocVersionApprovalInfo> data_approval_info = new ArrayList<>();

				approvalDB.loadApprovalStatusByDocVersions(ctx, data_approval_info, data.itemIdsToLoad);

				for (DocVersionApprovalInfo approval_info : data_approval_info) {
					data.approvalInfoMap.put(approval_info.getDocVersionID(), approval_info);
				}

				//Approvers Of Pending Stages
				if (data.isFieldVisible("db_pendingapprovers")) {
					List<ComplexStageApprover> allPendingApprovers = new LinkedList<>();

					FetchHandler fh = new FetchHandler();
					FetchResult<Void> errors = FetchResult.nop();
					for (DocVersionApprovalInfo approval_info : data_approval_info) {
						short approvalCycleState = approval_info.getApprovalCycleState();
						String approvalStateOnStatusTable = approval_info.getApprovalState();
						// The status is derived from cycle state and status-table state; only
						// versions whose status is pending get approvers loaded for their current
						// stage.
						String approvalStatus = IndexConstants.getDocApprovalStatusFromStatusAndCycle(approvalCycleState, approvalStateOnStatusTable);

						if (approvalStatus.equals("pending")) {
							final FetchResult<List<ComplexStageApprover>> pendingApprovers = ApprovalUtility.loadPendingApprovers(fh, ctx, approval_info.getDocVersionID(), approval_info.getStageID());
							pendingApprovers.errorsBubbleTo(errors).consume((approvers) -> {
								data.pendingApprovalMap.put(approval_info.getDocVersionID(), approvers);
								allPendingApprovers.addAll(approvers);
							});
						}
					}

					// Runs the queued approver loads, then resolves every pending user and group
					// in a single call.
					fh.loadAllAndGet(errors);
					ComplexStageApproverDB p_approverDB = new ComplexStageApproverDB();
					Pair<Map<String, User>, Map<String, Group>> pendingUserAndGroupsMap = p_approverDB.loadUsersAndGroupsFromComplexStageApproverList(
							ctx,
							allPendingApprovers);

					data.usersInPendingApprovalsById = pendingUserAndGroupsMap.getLeft();
					data.groupsInPendingApprovalsById = pendingUserAndGroupsMap.getRight();

					HashMap<Pair<String, String>, RoleAssignmentDataView> loadedRoleAssignmentsMap = new HashMap<>();

					for (Map.Entry<String, List<ComplexStageApprover>> stringListEntry : data.pendingApprovalMap.entrySet()) {
						final String docVersionId = stringListEntry.getKey();
						List<ComplexStageApprover> pendingApprovers = stringListEntry.getValue();
						for (ComplexStageApprover curPendingApprover: pendingApprovers) {
							User curUser = curPendingApprover.getRealAssignedUser(data.usersInPendingApprovalsById);
							Group curGroup = curPendingApprover.getAssignedGroup(data.groupsInPendingApprovalsById);
							Group curRole = curPendingApprover.getAssignedRole(data.groupsInPendingApprovalsById);

							// An approver assigned only through a role gets one
							// RoleAssignmentDataView per (project, role) pair; all of them are
							// filled in one batch call after the loop.
							if (curUser == null && curGroup == null && curRole != null &&
									curRole.isLoaded() && curRole.isRole()) {
								String projectId = data.approvalInfoMap.get(docVersionId).getProjectID();
								Pair<String, String> curProjectRoleInfo = new Pair<>(projectId, curRole.getObjectID());
								RoleAssignmentDataView curOwnerRoleAssignmentData = loadedRoleAssignmentsMap.get(curProjectRoleInfo);
								if (curOwnerRoleAssignmentData == null) {
									curOwnerRoleAssignmentData = new RoleAssignmentDataView(curRole, projectById.get(projectId));
									loadedRoleAssignmentsMap.put(curProjectRoleInfo, curOwnerRoleAssignmentData);
								}
							}
						}
					}

					if (!loadedRoleAssignmentsMap.isEmpty()) {
						projMgrDB.loadRoleAssignmentDataView(ctx, loadedRoleAssignmentsMap);
					}
					data.roleAssigmentsForApprovals = loadedRoleAssignmentsMap;
				}
			} catch (Exception e) {
				// Any failure in the approval setup is logged; the maps keep whatever was set
				// before it.
				log.log(Level.SEVERE, "Failed to load approval information to display in search results", e);
			}
			timings.stopTimer("Approval - Full Setup");
		}

		// With the all-versions column visible, reasons are loaded by document ID and fill both
		// maps, so the per-version map then also holds older versions; otherwise they are loaded
		// by displayed version ID.
		final boolean reasonsallversions = data.isFieldVisible("db_approval_reasonsforrejection_all");
		final boolean reasonslastversion = data.isFieldVisible("db_approval_reasonsforrejection_latest");
		if (reasonsallversions || reasonslastversion) {
			timings.startTimer("Reasons for rejection");
			SubmittedApprovalDB submApprDB = new SubmittedApprovalDB();
			final Vector<PageListUserApproval> allProcessingInfo;

			if (data.isFieldVisible("db_approval_reasonsforrejection_all")) { // reasons from all versions
				timings.startTimer("all versions data");
				Set<String> docIds = new HashSet<>();
				for (DocVersionView view : data.docVersionViewList) {
					docIds.add(view.getDocVersion().getDocumentID());
				}

				if (docIds.size() > 0) {
					allProcessingInfo = submApprDB.loadAllSubmittedApprovalStatusesWithReasonsForRejection(ctx, null, null, null, new ArrayList<>(docIds));
				} else {
					allProcessingInfo = new Vector<>();
				}

				timings.stopTimer("all versions data");
			} else { // reasons from last version only
				timings.startTimer("current version data");
				if (data.itemIdsToLoad.size() > 0) {
					allProcessingInfo = submApprDB.loadAllSubmittedApprovalStatusesWithReasonsForRejection(ctx, null, null, data.itemIdsToLoad, null);
				} else {
					allProcessingInfo = new Vector<>();
				}

				timings.stopTimer("current version data");
			}

			data.submittedApprovalsMapDocs = new HashMap<>();
			data.submittedApprovalsMapDocVersions = new HashMap<>();
			for (PageListUserApproval curProcessingInfo : allProcessingInfo) {
				List<Pair<String, String>> reasons = curProcessingInfo.parseAndGetReasonsForRejection();

				// for all versions
				if (reasonsallversions) {
					if (!data.submittedApprovalsMapDocs.containsKey(curProcessingInfo.getDocID())) {
						data.submittedApprovalsMapDocs.put(curProcessingInfo.getDocID(), new ArrayList<>());
					}
					data.submittedApprovalsMapDocs.get(curProcessingInfo.getDocID()).addAll(reasons);
				}

				// for the most recent version only
				if (reasonslastversion) {
					if (!data.submittedApprovalsMapDocVersions.containsKey(curProcessingInfo.getDocVersionID())) {
						data.submittedApprovalsMapDocVersions.put(curProcessingInfo.getDocVersionID(), new ArrayList<>());
					}
					data.submittedApprovalsMapDocVersions.get(curProcessingInfo.getDocVersionID()).addAll(reasons);
				}
			}
			for (Map.Entry<String, List<Pair<String, String>>> entry : data.submittedApprovalsMapDocs.entrySet()) {
				// Reasons are sorted after all rows are grouped, so each list is in order no
				// matter what order the load returned.
				PageListUserApproval.sortReasonsAlphabetically(entry.getValue());
			}
			for (Map.Entry<String, List<Pair<String, String>>> entry : data.submittedApprovalsMapDocVersions.entrySet()) {
				PageListUserApproval.sortReasonsAlphabetically(entry.getValue());
			}
			timings.stopTimer("Reasons for rejection");
		}
		// Users are loaded only when the author or author-location column is visible; the set also
		// holds delegate IDs.
		UserLoadCriteria ula = new UserLoadCriteria();
		ula.setIncludeAuthor(data.isFieldVisible("db_author"));
		ula.setIncludeAuthorLocationCompany(data.isFieldVisible("db_author_location"));

		if(ula.isInclude()){
			timings.startTimer("Authors");
			UserMgrDB userMgrDB = new UserMgrDB();
			userMgrDB.loadUserViewByIds(ctx, userIds, ula, data.docVerAuthors);
			timings.stopTimer("Authors");
		}

		// Characteristics for the column are keyed by document ID; a full dump loads the SDK form
		// separately.
		if(data.isFieldVisible("db_char")) {
			timings.startTimer("Characteristics");
			DocumentCharacteristicMgrDB documentCharacteristicMgrDB = new DocumentCharacteristicMgrDB();
			documentCharacteristicMgrDB.loadCharacteristicsByDocumentIds(ctx, documentIds, data.documentCharacteristics);
			timings.stopTimer("Characteristics");
		}

		if(fullDump){
			timings.startTimer("Characteristics SDK");
			DocumentCharacteristicMgrDB documentCharacteristicMgrDB = new DocumentCharacteristicMgrDB();
			documentCharacteristicMgrDB.loadDocCharacteristicsByDocIds(ctx, new Vector<>(documentIds), data.sdkDocumentCharacteristics);
			timings.stopTimer("Characteristics SDK");
		}

		// A version is flagged when the user is project manager of any one of its projects.
		if(data.isFieldVisible("db_approval")) {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userSessionId);
			for (DocVersionView docVerView : data.docVersionViewList) {
				for (Project project : docVerView.getProjectList()) {
					if (aco.isLoggedInUserIsPM(project)) {
						data.docVersionsWhereUserIsProjMgr.add(docVerView.getDocVersion().getObjectID());
						break;
					}
				}
			}
		}

		if(data.isFieldVisible("db_approval_versions_count")) {
			DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
			data.approvalVersions = docVersionApprovalInfoDB.getAmountOfApprovalVersionsByDocIDs(ctx, documentIds);
		}

		if (data.isFieldVisible("db_contentLanguage")) {
			// The content-language column needs the SC_LANGUAGE attribute value, so that attribute
			// ID is added to the attributes to load.
			data.attributeIds.add(AttributeDB.findAttributeByName("SC_LANGUAGE").getObjectID());
		}

		boolean hasPCMColumnVisible = false;
		// Any PCM column enables discussion data; any PCM column that is visible and editable also
		// enables delayed full content and adds the element-type ROMD key.
		for(final SearchField field : fields) {
			if (field.getFieldTag() == SearchFieldGroupTag.PCM) {
				hasPCMColumnVisible = true;
				if (data.isFieldVisibleAndEditable(field.getSectionSpecificFieldId())) {
					data.loadFullPCMContentDelayed = true;
				}
			}
		}

		if (data.loadFullPCMContentDelayed) {
			data.romdIds.add("textcontent.elementtype");
		}

		// Discussion data is loaded only when a PCM column exists and at least one row has a
		// document-version context.
		boolean shouldLoadPCMDiscussionsData = hasPCMColumnVisible && allDocumentContextIds.size() > 0;

		if (shouldLoadPCMDiscussionsData) {
			for (DocVersionView docVerView : data.docVersionViewList) {
				final String objectID = docVerView.getDocVersion().getObjectID();
				if (IdGenerator.isIDFormat(objectID)) {
					String type = contentMgrTMBean.getContentType(userSessionId, docVerView.getDocVersion());
					data.pcmDocTypeMap.put(docVerView.getDocVersion().getObjectID(), type);
				}
			}

			for (String doc : allDocumentContextIds) {
				if (IdGenerator.isIDFormat(doc)) {
					DocVersionView docView = data.docVersionViewMap.get(doc);
					// Context versions were loaded with the displayed ones, so their views are in
					// the map; threads are fetched by document ID and stored by version ID.
					Map<String, Boolean> discussionThreadInfoMap = getDiscussionThreads(docView.getDocVersion().getDocumentID(), userSessionId);
					data.discussionThreads.put(doc, discussionThreadInfoMap);
				}
			}
		}

		// The discussion-count column uses the same helper for each displayed version and replaces
		// any entry stored above under the same version ID.
		if (data.isFieldVisible("pcm_db_discussionCount")) {
			for (DocVersionView docVerView : data.docVersionViewList) {
				final String objectID = docVerView.getDocVersion().getObjectID();
				if (IdGenerator.isIDFormat(objectID)) {
					String docVersionId = docVerView.getDocVersion().getObjectID();
					Map<String, Boolean> discussionThreadSubjects = getDiscussionThreads(docVerView.getDocVersion().getDocumentID(), userSessionId);
					data.discussionThreads.put(docVersionId, discussionThreadSubjects);
				}
			}
		}

		// Template versions are included so their attribute values can seed new documents in the
		// post-processing step.
		Set<String> docVersionIdsWithAttibutesToload = new HashSet<>(docVersionIds);
		docVersionIdsWithAttibutesToload.addAll(
				templateMap
						.values()
						.stream()
						.map(es -> es.getDocVersion().getObjectID())
						.collect(Collectors.toSet())
		);

		final DocVerAttrMgrDB docAttrMgrDB = new DocVerAttrMgrDB();
		// A full dump loads every attribute value but builds no attrValueMap; otherwise only
		// attributeIds are loaded and indexed by version ID, then attribute ID.
		if (fullDump) {
			timings.startTimer("Attributes");
			docAttrMgrDB.loadDocAttrValuesByDocVerIds(ctx, docVersionIdsWithAttibutesToload, data.docVersionAttributes);
			timings.stopTimer("Attributes");
		} else if (!data.attributeIds.isEmpty()) {
			timings.startTimer("Attributes");
			docAttrMgrDB.loadDocAttrValuesByIds(ctx, docVersionIdsWithAttibutesToload, data.attributeIds, data.docVersionAttributes);
			if(data.docVersionAttributes != null) {
				for (Map.Entry<String, List<DocVerAttrValue>> entry : data.docVersionAttributes.entrySet()) {
					Map<String, BaseAttrValue> entryMap = new HashMap<>();
					for (DocVerAttrValue val : entry.getValue()) {
						entryMap.put(val.getAttributeID(), val);
					}
					data.attrValueMap.put(entry.getKey(), entryMap);
				}
			}
			timings.stopTimer("Attributes");
		}

		// The INSTANCE_SEQUENCE property is needed for the PCM name column and for discussion
		// data.
		if(data.isFieldVisible("db_pcm_doc_name") || shouldLoadPCMDiscussionsData){
			Attribute attribute = AttributeDB.findAttributeByName("INSTANCE_SEQUENCE");
			data.referencePropertyIds.add(attribute.getObjectID());
		}

		// Reference property values load when any source attribute was found or the rows are
		// reference links.
		if(sourceAttributeIds.size()>0 || objectType== RFDataObjectTypeEnum.REFPROPLINK) {
			timings.startTimer("Reference Properties");
			final DocumentRefAttrPropertyDB refPropDB = new DocumentRefAttrPropertyDB();

			final List<String> refPropLinkIds = new ArrayList<>();
			// Plain link IDs are used as they are; structured ones give their sourceid, or else
			// their originalRefLinkId, and are kept only when that is a plain ID.
			for (String uid : referenceProperties) {
				String propid = TypedIdEncoding.extractId(uid);
				if (IdGenerator.isIDFormat(propid)) {
					refPropLinkIds.add(propid);
				} else {
					String sourceid = ItemUidUtils.extractInfo(propid, "sourceid");

					if (!StringUtils.checkForValue(sourceid)) {
						sourceid = ItemUidUtils.extractInfo(propid, "originalRefLinkId");
					}

					if (IdGenerator.isIDFormat(sourceid)) {
						refPropLinkIds.add(sourceid);
					}
				}
			}

			final FetchHandler fh = new FetchHandler();
			FetchResult<Void> errors = FetchResult.nop();
			Map<String, String>  source_category = new HashMap<>();

			// For each source attribute with a valid reference category, records attribute to
			// category and queues that category's attribute list; attrToRefPropAttrsMap maps the
			// source attribute to those property attribute IDs.
			for (String sourceattributeId : sourceAttributeIds) {
				new AttributeDB().load(fh, ctx, sourceattributeId).errorsBubbleTo(errors).consume((attr) -> {
					if (attr != null && attr.isLoaded() && IdGenerator.isIDFormat(attr.getReferenceCategoryID())) {
						source_category.put(attr.getObjectID(), attr.getReferenceCategoryID());
						new AttributeCategoryDB().getAttributeCategoryList(fh, ctx, attr.getReferenceCategoryID()).errorsBubbleTo(errors).consume((catlist) -> {
							Set<String> propAttributeIds = catlist.stream().map( m-> m.getAttributeID()).collect(Collectors.toSet());
							data.attrToRefPropAttrsMap.put(sourceattributeId,propAttributeIds);
						});
					}
				});
			}

			try {
				fh.loadAllAndGet(errors);
			} catch (Exception ex) {
				log.log(Level.SEVERE, "DPDocumentResultLoader failed to load attribute category of reference properties", ex);
			}

			// Must follow loadAllAndGet, because source_category is filled only by the callbacks
			// above.
			data.referenceCategoriesInformation = parseAndLoadReferenceCategoriesInformation(ctx, userSessionId, source_category);
			data.referenceCategoriesInformation.sourceAttrIdToCategoryId = source_category;
			Set<String> cascAttributeIdsToLoad = data.referenceCategoriesInformation.getAllDependentCascadingAttributeIdsForEditableAttributes(data.editableReferencePropertyIds);
			for(String attId : cascAttributeIdsToLoad) {
				if(!data.referencePropertyIds.contains(attId)) {
					data.referencePropertyIds.add(attId);
				}
			}
			// Values are loaded for the resolved link IDs and the property IDs, including the
			// cascading dependents just added.
			data.refPropValueMap = refPropDB.loadDocRefProperties(ctx, refPropLinkIds, data.referencePropertyIds);
			timings.stopTimer("Reference Properties");
		}

		// A full dump reads the raw ROMD string of each loaded version; otherwise only the keys in
		// romdIds are loaded, filtered per doc type.
		if(fullDump) {
			timings.startTimer("ROMD (SDK)");
			RomdReaderBean reader = LocalBeanFinder.find(RomdReaderBean.class);
			for (DocVersionView v : data.docVersionViewList) {
				final DocVersion docVersion = v.getDocVersion();
				data.romdDataSDK.put(docVersion.getObjectID(), reader.readRomdStringLocal(docVersion));
			}
			timings.stopTimer("ROMD (SDK)");
		} else if(data.romdIds.size()>0) {
			timings.startTimer("ROMD (Normal search)");
			final DocVersionMgrDB docverMgr = new DocVersionMgrDB();
			final FetchHandler fh = new FetchHandler();
			for(DocVersionView docVerView : data.docVersionViewMap.values()){
				String docVersionId = docVerView.getDocVersion().getObjectID();
				if (!IdGenerator.isIDFormat(docVersionId)) {
					// Document Registration
					if (templateMap.containsKey(docVersionId)) {
						docVerView = templateMap.get(docVersionId);
					} else {
						// new Version Upload
						final String sourceDocVersionId = ItemUidUtils.getSourceId(docVersionId);
						docVerView = StringUtils.checkForValue(sourceDocVersionId) ? data.docVersionViewMap.get(sourceDocVersionId) : null;

						if (docVerView == null) {
							continue;
						}
					}
				}

				final String docVerId = docVerView.getDocVersion().getObjectID();
				String docTypeId = docVerView.getDocVersion().getDocTypeID();

				Set<String> displayKeysCollection = ROMDOutputDefinitionCache.toFilterSet(data.romdIds, docTypeId);
				// A failed load is logged at INFO and leaves no ROMD entry for that version.
				docverMgr.loadLuceneData(fh, ctx, docVerView.getDocVersion(), docVerView.getDoc(), displayKeysCollection).errorsHandle((ex) -> log.log(Level.INFO, "Lucene perspective file data could not be retrieved for Document Version: " + docVerId))
					.consume((luceneData) -> {
						data.romdData.put(docVersionId ,luceneData);
					});
			}
			// Runs the queued ROMD loads; their errors were already handled per version.
			fh.loadAll();
			timings.stopTimer("ROMD (Normal search)");
		}

		// romdData is filled only in the non-full-dump branch above, so element types are resolved
		// only there.
		if(!fullDump && (data.romdIds.contains("textcontent.elementtype") || shouldLoadPCMDiscussionsData)) {
			data.elementTypeMap = new HashMap<>();
			timings.startTimer("Load Element Type Details");
			ContentListTMBean _contentListTMBean = LocalBeanFinder.find(ContentListTMBean.class);
			for (Map.Entry<String, LucenePerspectiveData> romdEntry : data.romdData.entrySet()) {
				try {
					LucenePerspectiveData romdData = romdEntry.getValue();
					if (romdData != null) {
						Map<String, ElementType> allElementTypes = _contentListTMBean.getElementTypes();
						for (NameValuePair pair : romdData.getDisplayValues()) {
							String name = pair.getName();
							String value = pair.getValue();
							// Each ElementType display value is mapped to its ElementType object
							// from the full list of element types.
							if(data.elementTypeMap != null && "ElementType".equals(name)){
								data.elementTypeMap.put(value,allElementTypes.get(value));
							}
						}
					}
				} catch (RuntimeException e) {
					log.log(Level.SEVERE, "DPDocumentResultLoader failed to generate data - ROMD information for document \"" + romdEntry.getKey() + "\"", e);
				}
			}
			timings.stopTimer("Load Element Type Details");
		}

		// Post-processing of creation IDs runs after attributes and characteristics are loaded,
		// since it copies them.
		final List<String> itemIdsWithDocTypeToVerify = new LinkedList<>();
		if (!data.creationIds.isEmpty()) {
			//documentView
			timings.startTimer("creationIDs - post processing");
			for (String id : data.creationIds) {
				JSONObject idJson = new JSONObject(id);
				// A new-version upload inherits due date, used-in value and characteristics from
				// its source; putIfAbsent keeps a due date taken from the JSON. The rest of the
				// loop is skipped for it.
				if(idJson.has("docVersionId")) {
					// this has been a document upload of a new version
					final String initialSourceVersionId = TypedIdEncoding.extractId(idJson.optString("docVersionId"));
					if (IdGenerator.isIDFormat(initialSourceVersionId)) {
						if (data.isFieldVisible("db_dueDate")) {
							data.approvalDueDateMap.putIfAbsent(id, data.approvalDueDateMap.get(initialSourceVersionId));
						}
						if (data.isFieldVisible("db_version_used_in")) {
							data.versionUsedInMap.putIfAbsent(id, data.versionUsedInMap.get(initialSourceVersionId));
						}
						if(data.isFieldVisible("db_char")) {
							final String docId =  data.docVersionViewMap.get(initialSourceVersionId).getDoc().getObjectID();
							data.documentCharacteristics.putIfAbsent(id, data.documentCharacteristics.get(docId));
						}
					}
					continue;
				}

				// Registration and template rows merge attribute values: the registered version's
				// first, then the template's, which win on the same attribute ID.
				final String sourceid = ItemUidUtils.getSourceId(id);

				DocVersionView docRegisterView = StringUtils.checkForValue(sourceid) ? data.docVersionViewMap.get(sourceid) : null;
				DocVersionView docTemplateView = templateMap.get(id);
				DocVersionView docVersionView = data.docVersionViewMap.get(id);

				Map<String,BaseAttrValue> attributeMap = new HashMap<>();
				if (docRegisterView != null && docRegisterView.getDocVersion() != null && data.attrValueMap.containsKey(docRegisterView.getDocVersion().getObjectID())) {
					attributeMap.putAll(data.attrValueMap.get(docRegisterView.getDocVersion().getObjectID()));
					if(!Objects.equal(docVersionView.getDocVersion().getAttributeCategoryID(),docRegisterView.getDocVersion().getAttributeCategoryID())){
						itemIdsWithDocTypeToVerify.add(id);
					}
				}

				if (docTemplateView != null && docTemplateView.getDocVersion() != null && data.attrValueMap.containsKey(docTemplateView.getDocVersion().getObjectID())) {
					attributeMap.putAll(data.attrValueMap.get(docTemplateView.getDocVersion().getObjectID()));
				}

				data.attrValueMap.put(id,attributeMap);

				// The characteristics list is copied, so adding to or removing from one list does
				// not change the other.
				if (StringUtils.checkForValue(sourceid) && docRegisterView != null) {
					final List<Characteristic> characteristics = data.documentCharacteristics.getOrDefault(docRegisterView.getDoc().getObjectID(), new ArrayList<>());
					List<Characteristic> copiedCharacteristics = new ArrayList<>();
					copiedCharacteristics.addAll(characteristics);
					data.documentCharacteristics.put(id, copiedCharacteristics);
				}
			}
			timings.stopTimer("creationIDs - post processing");
		}

		// Without editable attribute or reference property fields, only rows whose category
		// changed are checked; otherwise the setting is loaded and every view in the map is
		// checked.
		if (!data.hasEditableAttributeFields && !data.hasEditableReferencePropertyFields()) {
			if(itemIdsWithDocTypeToVerify.size()>0) {
				verifyAttInAttCatAndAddEmptyOnes(ctx, data, attributeCategoryDB, itemIdsWithDocTypeToVerify);
			}
		} else {
			// permissions fetching
			timings.startTimer("Documents - Permissions");

			try {
				data.noChangeApprovedDocumentAttributes = EJBSecurityUtils.getSystemSettings(ctx, "WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES");
			} catch (Exception ex) {
				log.log(Level.SEVERE, "Could not load system settings : WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES", ex);
			}

			verifyAttInAttCatAndAddEmptyOnes(ctx, data, attributeCategoryDB, data.docVersionViewMap.keySet());

			timings.stopTimer("Documents - Permissions");
		}

		try {
			data.hideApprovalOutsideViewer = EJBSecurityUtils.getSystemSettingsStringValue(ctx, "WC_HIDE_APPROVAL_OUTSIDE_VIEWER");
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Could not load system settings : WC_HIDE_APPROVAL_OUTSIDE_VIEWER", ex);
		}

		boolean takeContentLanguage = data.isFieldVisible("db_contentLanguage");
		boolean takeContentType = data.isFieldVisible("db_contentType");
		// Language and type are read only for versions with this particular doc type ID, through a
		// fixed user ID; the language list holds each distinct element language once.
		if (takeContentLanguage || takeContentType) {
			timings.startTimer("Documents - Content Language/Type");
			ContentMgrTMBean contentMgrTMBean = LocalBeanFinder.find(ContentMgrTMBean.class);
			for (DocVersionView docVerView : data.docVersionViewList) {
				DocVersion docVer = docVerView.getDocVersion();
				if ("00001_0000000019".equals(docVer.getDocTypeID())) {
					Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001", ContentRequest.onlyForBackend(docVer.getObjectID()));
					List<TextContentElement> contentList = content.getElements();

					if (takeContentLanguage) {
						data.textcontentLanguage.put(docVer.getObjectID(), contentList.stream().map(TextContentElement::getLanguage).distinct().collect(Collectors.toList()));
					}

					if (takeContentType) {
						data.isSegment.put(docVer.getObjectID(), content.isSegment());
					}
				}
			}
			timings.stopTimer("Documents - Content Language/Type");
		}

		// Reads the CE_JSON perspective of each real version as a UTF-8 string; a missing
		// perspective or an unreadable file is logged at INFO and leaves no entry.
		if (data.isFieldVisible("content_perspective")) {
			timings.startTimer("Documents - Content Perspective");
			final PerspectiveDB perspectiveDB = new PerspectiveDB();
			final FetchHandler fh = new FetchHandler();
			for (DocVersionView docVerView : data.docVersionViewMap.values()) {
				String docVersionId = docVerView.getDocVersion().getObjectID();
				if (!IdGenerator.isIDFormat(docVersionId)) {
					continue;
				}
				perspectiveDB.findByVersionIdAndName(fh, ctx, docVersionId, "CE_JSON").errorsHandle((ex) -> log.log(Level.INFO, "Content perspective could not be retrieved for Document Version: " + docVersionId))
						.consume((perspective) -> {
							try {
								final RemoteFile remoteFile = ctx.fileAPI().getPerspectiveFile(perspective);
								// try-with-resources closes the stream even when reading fails.
								try (final InputStream is = remoteFile.openInputStream()) {
									String json = IOUtils.toString(is, StandardCharsets.UTF_8);
									data.contentPerspectiveJsonMap.put(docVersionId, json);
								}
							} catch (Exception e) {
								log.log(Level.INFO, "Content perspective file could not be read for Document Version: " + docVersionId);
							}
						});
			}
			fh.loadAll();
			timings.stopTimer("Documents - Content Perspective");
		}

		// Counts are loaded by document ID but stored by version ID; a failure for one version is
		// logged and the others still load.
		if(data.isFieldVisible("db_doc_download_count")) {
			data.docVersionViewList.forEach(docVersionView -> {
				try {
					int downloadCount = downloadTrackerDB.getDocumentDownloadCount(docVersionView.getDoc().getObjectID());
					data.docVersionDownloadCountMap.put(docVersionView.getDocVersion().getObjectID(), downloadCount);
				} catch (Exception ex) {
					log.log(Level.SEVERE, String.format("Could not load doc version download count for doc version %s",
							docVersionView.getDocVersion().getObjectID()), ex);
				}
			});
		}

		timings.stopTimer("loadDocumentData");
		return data;
	}

	/**
	 * Gives each source attribute its parsed reference category and runs the same parse as for
	 * attribute categories, so the result is keyed by source attribute ID, not version ID.
	 */
	private AttributeCategoryInformation parseAndLoadReferenceCategoriesInformation(AppContext ctx, String userSessionId, Map<String, String> source_category) {
		// Prepare and cache categories for further processing
		Map<String, CascadingDropdownsCache.ParsedCategory> sourceattr2Xml = new HashMap<>();
		source_category.keySet().forEach(attrId -> {
			String catId = source_category.get(attrId);
			sourceattr2Xml.put(attrId, CascadingDropdownsCache.getInstance().getParsedAttributeCategoryAndCache(ctx, userSessionId, catId));
		});

		return parseAndLoadAttributeCategoriesInformation(ctx, sourceattr2Xml);
	}

	/**
	 * Loads list views of the given projects with the TEMPLATES_AND_PROJECTS list type; the caller
	 * indexes them with transformProjectsToMap.
	 */
	private Vector<ProjectView> loadParentProjectsWithProjectStatus(Vector<String> projectIds, String userSessionId) {
		final ProjectMgrTMBean projectMgrTMBean = LocalBeanFinder.find(ProjectMgrTMBean.class);
		return projectMgrTMBean.loadListViewByIDs(
				userSessionId,
				projectIds,
				ProjectListViewType.TEMPLATES_AND_PROJECTS,
				false,
				null,
				null,
				null,
				false,
				false,
				false,
				false,
				false,
				false,
				false,
				false,
				true,
				false,
				false);
	}

	/**
	 * Indexes views by project ID; when two views share an ID, the later one is kept.
	 */
	private Map<String, ProjectView> transformProjectsToMap(Vector<ProjectView> projectViewList) {
		Map<String, ProjectView> result = new HashMap<>();
		for (ProjectView pv : projectViewList) {
			result.put(pv.getProject().getObjectID(), pv);
		}
		return result;
	}

	/**
	 * Every ID passed in must be a key of docVersionViewMap. For each one, it makes sure the
	 * attribute map holds exactly the requested attributes that belong to the version's category:
	 * members get a null slot unless a value exists, non-members are removed.
	 */
	private void verifyAttInAttCatAndAddEmptyOnes(final AppContext ctx, DPDocVersionBulkData data, AttributeCategoryDB attDB, Collection<String> itemIdsWithDocTypeToVerify) {
		FetchResult<Void> errors = FetchResult.nop();
		final FetchHandler fh = new FetchHandler();
		for (String id : itemIdsWithDocTypeToVerify) {
			DocVersionView docVersionView = data.docVersionViewMap.get(id);

			// A new-version upload takes its source's attribute map; a missing source entry stores
			// null, which the next step replaces with an empty map.
			if (ItemUidUtils.isNewDocument(id)) {
				JSONObject idJson = new JSONObject(id);
				final String initialSourceVersionId = TypedIdEncoding.extractId(idJson.optString("docVersionId"));

				if (StringUtils.checkForValue(initialSourceVersionId)) {
					// this has been a document upload of a new version
					data.attrValueMap.put(id, data.attrValueMap.getOrDefault(initialSourceVersionId, null));
				}
			}

			if (data.attrValueMap.get(id) == null) {
				data.attrValueMap.put(id, new HashMap<>());
			}

			// The callbacks change this same map object, which is already stored in attrValueMap,
			// so the results land in the container when loadAllAndGet runs.
			Map<String, BaseAttrValue> entryMap = data.attrValueMap.get(id);

			final String docVersionAttributeCategoryId = docVersionView.getDocVersion().getAttributeCategoryID();
			if (IdGenerator.isIDFormat(docVersionAttributeCategoryId)) {
				// With attributeIds {A, B}, a category that holds only A, and an entry map {B:
				// value}, the result is {A: null}.
				for (String attId : data.attributeIds) {
					attDB.isAttributePartOfAttributeCategory(fh, ctx, docVersionAttributeCategoryId, attId).errorsBubbleTo(errors).consume((res) -> {
						boolean isPartOfAttributeCategory = (boolean)res;
						if (isPartOfAttributeCategory) {
							entryMap.putIfAbsent(attId, null);
						} else {
							entryMap.remove(attId);
						}
					});
				}
			}
		}
		try {
			// Runs every queued membership check; a failure is logged and leaves maps with only
			// the checks that finished.
			fh.loadAllAndGet(errors);
		} catch (Exception ex) {
			log.log(Level.SEVERE, "DPDocumentResultLoader failed to load attribute category for edit permission", ex);
		}
	}

	private DocVersionView copyDocumentVersionView(DocVersionView docRegisterView, DocVersionView docTemplateView, SearchUser searchuser, String defaultTaskAttCategoryID, DocTypeAutonaming docTypeSettings) {
		DocVersionView docVerView = new DocVersionView();

		DocVersionView ctx = null;
		if (docRegisterView != null && docRegisterView.getDoc() != null && docRegisterView.getDocVersion() != null) {
			ctx = docRegisterView;
		} else if (docTemplateView != null && docTemplateView.getDoc() != null && docTemplateView.getDocVersion() != null) {
			ctx = docTemplateView;
		}

		Document returnDoc;
		DocVersion returnDocVersion;

		if (ctx != null) {
			returnDoc = ctx.getDoc().clone();
			returnDocVersion = ctx.getDocVersion().clone(ctx.getDocVersion());
			// The clone starts with no approval: cycle -1 and an empty status; the caller may set
			// a new cycle for new-version uploads.
			returnDocVersion.setApprovalCycle((short) -1);
			returnDocVersion.setApprovalStatus("");
		} else {
			returnDoc = new Document();
			returnDocVersion = new DocVersion();
		}

		// Category priority: a category from the clone is kept; otherwise the JSON default is
		// used, then the doc type's category when its category option is non-zero. A template's
		// category always overrides all of these.
		if(IdGenerator.isIDFormat(defaultTaskAttCategoryID) && !StringUtils.checkForValue(returnDocVersion.getAttributeCategoryID())) {
			returnDocVersion.setAttributeCategoryID(defaultTaskAttCategoryID);
		}

		if(docTypeSettings != null && docTypeSettings.getCategoryOption() != 0 && IdGenerator.isIDFormat(docTypeSettings.getCategoryID()) && !StringUtils.checkForValue(returnDocVersion.getAttributeCategoryID())) {
			returnDocVersion.setAttributeCategoryID(docTypeSettings.getCategoryID());
		}

		if(docTemplateView != null  && docTemplateView.getDocVersion() != null) {
			returnDocVersion.setAttributeCategoryID(docTemplateView.getDocVersion().getAttributeCategoryID());
		}

		returnDoc.setModTimeStamp(null);

		// The searching user and delegate become author, and dates and timestamps are cleared so
		// the caller sets fresh values.
		returnDocVersion.setAuthorID(searchuser.getUserId());
		returnDocVersion.setDelegateId(searchuser.getDelegateId());
		returnDocVersion.setCreatedDate(null);

		returnDocVersion.setModTimeStamp(null);

		docVerView.setDoc(returnDoc);
		docVerView.setDocVersion(returnDocVersion);

		// Thumbnail, most-recent flags and version task come only from a registered view, never
		// from a template.
		if(docRegisterView != null) {
			docVerView.setThumbnailUrl(docRegisterView.getThumbnailUrl());
			docVerView.setDocVersionMostRecentVersion(docRegisterView.getMostRecentVersionFlag());
			docVerView.setDocVersionTask(docRegisterView.getDocVersionTask());
			docVerView.setMostRecentVersionNumber(docRegisterView.getMostRecentVersionNumber());
		}

		return docVerView;
	}

	/**
	 * Due date per version: the rule's fixed date is used unless it is null or the rule's due date
	 * option is 2, in which case the date is computed from the rule's stages. Versions without a
	 * rule or a date get no entry.
	 */
	private Map<String,Timestamp> getVersionsDueDate(AppContext ctx, Vector<String> objectIDs) {
		Map<String, Timestamp> dueDateMap = new HashMap<>();
		try {
			HashMap<String, ComplexApprovalRule> rules = new ComplexApprovalRuleDB().findByDocVersionIDs(ctx, objectIDs);
			Set<String> ruleIDs = rules.values().stream().map(t -> t.getObjectID()).collect(Collectors.toSet());
			Map<String, Vector<ComplexApprovalStage>> stages = new ComplexApprovalStageDB().loadStagesOfApprovalRules(ctx, ruleIDs);

			objectIDs.forEach(v -> {
				if (rules.containsKey(v)) {
					ComplexApprovalRule rule = rules.get(v);
					if (rule != null) {
						Timestamp duedate = rule.fixedDueDate();

						if ((duedate == null || rule.dueDateOption() == 2) && stages.containsKey(rule.getObjectID())) {
							duedate = ComplexApprovalStage.getDueDate(stages.get(rule.getObjectID()));
						}

						if (duedate != null) {
							dueDateMap.put(v, duedate);
						}
					}
				}
			});
		} catch (Exception ex) {
			// Any failure is logged and the entries collected so far are returned.
			log.log(Level.SEVERE, "getDocumentVersionDueDate", ex);
		}
		return dueDateMap;
	}

	/**
	 * Used to set the name of a uploaded as a new document alias registered document to the according properties that were set in the document type wizard
	 * @param ctx
	 * @param version
	 * @param documentName
	 * @param projectId
	 * @param docTypeAutonaming
	 */
	private boolean setFileNameForNewDoc(final AppContext ctx, final DocVersionView version, final String documentName, final String projectId, final DocTypeAutonaming docTypeAutonaming) {
		// Autonaming applies when the option is non-zero and a prefix exists. A suffix containing
		// [editfield] (any case) sets the name to an empty string; otherwise prefix "DOC-",
		// counter length 3 and suffix "-A" give "DOC-XXX-A". Only that last case returns true.
		String newName = documentName;
		boolean autonamed = false;
		if (docTypeAutonaming != null && docTypeAutonaming.getAutoNameOption() != 0 && StringUtils.checkForValue(docTypeAutonaming.getPrefixNormalized())) {
			boolean hasEditField = false;
			newName = "";

			if (docTypeAutonaming.getSuffixNormalized() != null) {
				hasEditField = docTypeAutonaming.getSuffixNormalized().toLowerCase().contains("[editfield]");
			}

			if(!hasEditField) {
				autonamed = true;
				if (docTypeAutonaming.getPrefixNormalized() != null) {
					newName = docTypeAutonaming.getPrefixNormalized();
				}

				for (int i = 0; i < docTypeAutonaming.getCounterLength(); i++) {
					newName += "X";
				}

				if (docTypeAutonaming.getSuffixNormalized() != null) {
					newName += docTypeAutonaming.getSuffixNormalized();
				}
			}
		}
		version.getDoc().setName(newName);
		return autonamed;
	}

	/**
	 * Loads the document type autonaming and categoryId settings of the document type, requires either the docTypeId of the according doc (registration) or the original name of the file (upload)
	 * @param ctx
	 * @param fileName
	 * @param projectId
	 * @param docTypeId
	 */
	private DocTypeAutonaming loadDocTypeSettings(AppContext ctx, String fileName, String projectId, String docTypeId) {
		// fetch doctypeID
		if(!StringUtils.checkForValue(docTypeId)){
			// Without a docTypeId, the type is derived from the file name; if both fail the method
			// returns null and no settings are applied.
			try {
				docTypeId = DocTypeIdUtils.getDocTypeId(ctx, fileName);
			} catch (Exception ex) {
				log.log(Level.SEVERE, "Failed to load docTypeId", ex);
			}
		}

		DocTypeAutonaming docTypeAsm = null;
		if (docTypeId != null) {
			// fetch autonaming and category data
			DocTypeAutonamingDB docTypAsmDB = new DocTypeAutonamingDB();
			try {
				// Settings are loaded for the project and doc type pair; a failure is logged and
				// leaves null.
				docTypeAsm = docTypAsmDB.loadRealSettingsByProjectIDDocTypeID(ctx, projectId, docTypeId);
			} catch (Exception ex) {
				log.log(Level.SEVERE, "Failed to load autonaming settings", ex);
			}
		}

		return docTypeAsm;
	}

	private Map<String, Boolean> getDiscussionThreads(String docId, String userSessionId) {
		// Requests one batch of threads (batch size 1, page -1, no start point) for the document
		// and maps each thread subject to its resolved flag. Threads sharing a subject keep only
		// the last flag, and a remote or I/O failure returns an empty map.
		Map<String, Boolean> discussionThreadSubjects = new HashMap<>();
		String contextStrVal = "DOCUMENT";
		Timestamp from = null;
		String fromId = null;
		int batchSize = 1;
		int page = -1;
		boolean haveTMLic = TaskManagementLicense.hasTaskManagementLicense();
		DiscussionThreadFilter threadFilter = new DiscussionThreadFilter(DiscussionThread.ThreadContextType.DOCUMENT, false, false, haveTMLic);

		try {
			Pair<List<DiscussionThreadView>, Boolean> pair = getDiscussionThreadBatch(userSessionId, contextStrVal, docId, threadFilter, from, fromId, batchSize, page);

			if (pair != null && pair.getLeft() != null && !pair.getLeft().isEmpty()) {
				pair.getLeft().forEach(discussionThreadView -> {
					discussionThreadSubjects.put(discussionThreadView.getDiscussionThread().getSubject(), discussionThreadView.getDiscussionThread().isResolved());
				});
			}
			return discussionThreadSubjects;
		} catch (WebCenterRemoteException | IOException e) {
			return discussionThreadSubjects;
		}
	}

	public Pair<List<DiscussionThreadView>, Boolean> getDiscussionThreadBatch(
			String userSessionId, String ContextStringVal, String docId,
			DiscussionThreadFilter threadFilter, Timestamp from, String fromId, int batchSize, int page) throws IOException{

		// Turns the context string into the enum and passes all other arguments to the discussion
		// manager unchanged.
		DiscussionThread.ThreadContextType context = getContextType(ContextStringVal);

		return discussionThreadMgr.loadBatchDiscussionThreadViewsForContext(
				userSessionId, docId, context, threadFilter, from, fromId, batchSize, page);
	}

	private DiscussionThread.ThreadContextType getContextType(String contextStrVal) throws IllegalArgumentException{
		DiscussionThread.ThreadContextType context = null;
		try{
			// The match ignores case; a null or unknown value is rethrown as
			// IllegalArgumentException that quotes the value given.
			context = DiscussionThread.ThreadContextType.valueOf(contextStrVal.toUpperCase());
		} catch(IllegalArgumentException | NullPointerException ex){
			String errStr = "Invalid 'context' parameter supplied.";
			throw new IllegalArgumentException(errStr + " The supplied value: " + (contextStrVal == null ? "null" : contextStrVal));
		}

		return context;
	}
}
