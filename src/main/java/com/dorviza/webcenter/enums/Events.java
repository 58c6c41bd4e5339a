/*
 * Lists the system's change events and resolves an id back to its constant. Each event carries a
 * fixed id string, an optional display label and an optional entity type. Constants declared with
 * only a label have no entity type, and those declared with only an entity type have no label, so
 * getLabel can return null while getEntityType reports absence through Optional. getByID builds a
 * lookup map from id to constant on its first call and reuses it afterwards. Declaration order
 * does not follow id order, so ordinal cannot stand in for sorting by id.
 */
package com.dorviza.webcenter.enums;

import com.dorviza.webcenter.graph.EntityType;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public enum Events {
	/**
	 * The first five task and project events, together with OnTaskCreated, OnTaskDeleted and
	 * OnTaskPredecessorsChange, are the only constants given both a label and an entity type.
	 */
	OnProjectStatusChange("00001_0000000001", "Project Status changed", EntityType.PROJECT),
	OnTaskStatusChange("00001_0000000002",  "Task Status changed", EntityType.TASK),
	OnAssigningTask("00001_0000000003",  "Task Assignment changed", EntityType.TASK),
	OnTaskDateChange("00001_0000000004",  "Task Due Date changed", EntityType.TASK),
	OnProjectAttrChange("00001_0000000005", "Project Attribute/Category changed", EntityType.PROJECT),
	/**
	 * The document, version, approval and invitation events from here through OnUserRejected,
	 * apart from OnTaskCreated, carry a label but no entity type, so getEntityType returns empty
	 * for them.
	 */
	OnNewDocUpload("00001_0000000006",  "Document uploaded"),
	OnNewVersionUpload("00001_0000000007",  "Document Version uploaded"),
	OnPostApprovalComment("00001_0000000008",  "Approval, Rejection or Approval Comment posted"),
	OnDocApprovalCycleFinished("00001_0000000009","Approval Cycle finished"),
	OnDocAppStageFinished("00001_0000000035","Approval Stage finished"),
	OnDocApprovalCycleStarted("00001_0000000010","Approval Cycle/Stage started"),
	OnDocApprovalDueDateChanged("00001_0000000052", "Ongoing Approval Due Date changed"),
	onDocApprovalForwarded("00001_0000000143", "Document Approval Forwarded"),
	onDocApprovalRevoked("00001_0000000144", "Document Approval Revoked"),
	OnApprovalStopped("00001_0000000064", "Approval stopped"),
	OnApprovalSetupChanged("00001_0000000065", "Approval Setup changed"),
	OnProjectInvitedMember("00001_0000000011",  "Project Member(s) invited"),
	OnTaskCreated("00001_0000000012", "Task created", EntityType.TASK),
	OnUserRejected("00001_0000000013",  "Document rejected"),
	OnTaskDeleted("00001_0000000014",  "Task deleted", EntityType.TASK),
	OnTaskPredecessorsChange("00001_0000000015",  "Task Predecessor changed", EntityType.TASK),
	/**
	 * From here to the end, every constant is declared with an id and entity type only, leaving
	 * its label null.
	 */
	OnProjectCreated("00001_0000000175",  EntityType.PROJECT),
	OnProjectImported("00001_0000000173",  EntityType.PROJECT),
	OnProjectRestored("00001_0000000174",  EntityType.PROJECT),
	OnProjectDeleted("00001_0000000176",  EntityType.PROJECT),
	OnAssetManagementConnectionChanged("00001_0000000157",  EntityType.DAM_CONNECTION),
	OnAssetManagementConnectionCreated("00001_0000000158",  EntityType.DAM_CONNECTION),
	OnAssetManagementConnectionDeleted("00001_0000000159",  EntityType.DAM_CONNECTION),
	onAttributeChanged("00001_0000000100", EntityType.ATTRIBUTE),
	onAttributeCreated("00001_0000000101", EntityType.ATTRIBUTE),
	onAttributeDeleted("00001_0000000102", EntityType.ATTRIBUTE),
	onSpecificationChanged("00001_0000000106", EntityType.ATTRIBUTE),
	onSpecificationCreated("00001_0000000107", EntityType.ATTRIBUTE),
	onSpecificationDeleted("00001_0000000108", EntityType.ATTRIBUTE),
	onAttributeCategoryChanged("00001_0000000089", EntityType.CATEGORY),
	onAttributeCategoryCreated("00001_0000000090", EntityType.CATEGORY),
	onAttributeCategoryDeleted("00001_0000000091", EntityType.CATEGORY),
	onDashboardChanged("00001_0000000120", EntityType.DASHBOARD),
	onDashboardCreated("00001_0000000121", EntityType.DASHBOARD),
	onDashboardDeleted("00001_0000000122", EntityType.DASHBOARD),
	onAccessorChanged("00001_0000000185", EntityType.ACCESSOR),
	onAccessorCreated("00001_0000000186", EntityType.ACCESSOR),
	onAccessorDeleted("00001_0000000187", EntityType.ACCESSOR),
	onAccessorConfigurationChanged("00001_0000000188", EntityType.ACCESSOR_SETUP),
	onGlobalSavedSearchChanged("00001_0000000092", EntityType.SAVED_SEARCH),
	onGlobalSavedSearchCreated("00001_0000000093", EntityType.SAVED_SEARCH),
	onGlobalSavedSearchDeleted("00001_0000000094", EntityType.SAVED_SEARCH),
	onPersonalSavedSearchChanged("00001_0000000198",  EntityType.SAVED_SEARCH),
	onPersonalSavedSearchCreated("00001_0000000199",  EntityType.SAVED_SEARCH),
	onPersonalSavedSearchDeleted("00001_0000000200",  EntityType.SAVED_SEARCH),
	onRestrictedSetCreated("00001_0000000103", EntityType.RESTRICTED_SET),
	onRestrictedSetChanged("00001_0000000104", EntityType.RESTRICTED_SET),
	onRestrictedSetDeleted("00001_0000000105", EntityType.RESTRICTED_SET),
	onCompanyInfoChanged("00001_0000000109", EntityType.COMPANY),
	onCompanyMyWorkSetupChanged("00001_0000000110", EntityType.COMPANY),
	onCompaniesMerged("00001_0000000111", EntityType.COMPANY),
	onCompanyCreated("00001_0000000112", EntityType.COMPANY),
	onCompanyDeleted("00001_0000000113", EntityType.COMPANY),
	onLocationInfoChanged("00001_0000000114", EntityType.LOCATION),
	onLocationsMerged("00001_0000000115", EntityType.LOCATION),
	onLocationCreated("00001_0000000116", EntityType.LOCATION),
	onLocationDeleted("00001_0000000117", EntityType.LOCATION),
	OnReportCreated("00001_0000000129",  EntityType.REPORT),
	OnReportChanged("00001_0000000130",  EntityType.REPORT),
	OnReportDeleted("00001_0000000131",  EntityType.REPORT),
	onCharacteristicChanged("00001_0000000132", EntityType.CHARACTERISTIC),
	onCharacteristicCreated("00001_0000000133", EntityType.CHARACTERISTIC),
	onCharacteristicDeleted("00001_0000000134", EntityType.CHARACTERISTIC),
	onProjectStatusChanged("00001_0000000135", EntityType.PROJECT_STATUS),
	onProjectStatusCreated("00001_0000000136", EntityType.PROJECT_STATUS),
	onProjectStatusDeleted("00001_0000000137", EntityType.PROJECT_STATUS),
	onTaskStatusChanged("00001_0000000138", EntityType.TASK_STATUS),
	onTaskStatusCreated("00001_0000000139", EntityType.TASK_STATUS),
	onTaskStatusDeleted("00001_0000000140", EntityType.TASK_STATUS),
	onTaskTypeGeneralInfoChanged("00001_0000000078", EntityType.TASK_TYPE),
	onTaskTypeSpecificationChanged("00001_0000000079", EntityType.TASK_TYPE),
	onTaskTypeChecklistChanged("00001_0000000080", EntityType.TASK_TYPE),
	onTaskTypeStatusChanged("00001_0000000081", EntityType.TASK_TYPE),
	onTaskTypeDocumentsChanged("00001_0000000082", EntityType.TASK_TYPE),
	onTaskTypeDocumentCreationChanged("00001_0000000083", EntityType.TASK_TYPE),
	onTaskTypeDocumentRenderingChanged("00001_0000000084", EntityType.TASK_TYPE),
	onTaskTypeDiscussionsChanged("00001_0000000085", EntityType.TASK_TYPE),
	onTaskTypeWorkflowChanged("00001_0000000086", EntityType.TASK_TYPE),
	onTaskTypeCreated("00001_0000000087", EntityType.TASK_TYPE),
	onTaskTypeDeleted("00001_0000000088", EntityType.TASK_TYPE),
	onWorkflowConnectionChanged("00001_0000000154", EntityType.WORKFLOW_CONNECTION),
	onWorkflowConnectionCreated("00001_0000000155", EntityType.WORKFLOW_CONNECTION),
	onWorkflowConnectionDeleted("00001_0000000156", EntityType.WORKFLOW_CONNECTION),
	onNamedConfigurationChanged("00001_0000000204",  EntityType.NAMED_CONFIGURATION),
	onNamedConfigurationCreated("00001_0000000205",  EntityType.NAMED_CONFIGURATION),
	onNamedConfigurationDeleted("00001_0000000206",  EntityType.NAMED_CONFIGURATION),
	/**
	 * These GLOBAL_PREFERENCES events use the same id strings that GlobalPreferenceType stores as
	 * each type's event, so GlobalPreferenceType.findByEventId maps such an id back to its
	 * preference type.
	 */
	onGeneralPreferencesChanged("00001_0000000098",  EntityType.GLOBAL_PREFERENCES),
	onDocumentTypeSettingsChanged("00001_0000000172",  EntityType.GLOBAL_PREFERENCES),
	onNotificationsSetupChanged("00001_0000000099",  EntityType.GLOBAL_PREFERENCES),
	onPasswordSettingsChanged("00001_0000000095",  EntityType.GLOBAL_PREFERENCES),
	onSecuritySettingsChanged("00001_0000000097",  EntityType.GLOBAL_PREFERENCES),
	onStructuredContentConfigChanged("00001_0000000184", EntityType.GLOBAL_PREFERENCES),
	onPCMConfigChanged("00001_0000000193", EntityType.GLOBAL_PREFERENCES),
	onListCreated("00001_0000000218", EntityType.LIST),
	onListDataDeleted("00001_0000000220", EntityType.LIST),
	onListDeleted("00001_0000000219", EntityType.LIST),
	onListChanged("00001_0000000236", EntityType.LIST),
	onMenuCreated("00001_0000000127", EntityType.MENU),
	onMenuChanged("00001_0000000126", EntityType.MENU),
	onMenuDeleted("00001_0000000128", EntityType.MENU),
	onQAToolChanged("00001_0000000177", EntityType.QA_TOOL),
	onQAToolDeleted("00001_0000000179", EntityType.QA_TOOL),
	onQAToolCreated("00001_0000000178", EntityType.QA_TOOL);

	/**
	 * Filled by getByID; it stays null until the first lookup and is then reused for every later
	 * call.
	 */
	private static Map<String, Events> idCache;

	private final String id;
	private final String label;
	private final EntityType type;

	private Events(final String id, final EntityType type) {
		this(id, null, type);
	}

	private Events(final String id, final String label) {
		this(id, label, null);
	}

	/**
	 * Both shorter constructors delegate here, passing null for whichever of label or type they
	 * lack.
	 */
	private Events(final String id, final String label, final EntityType type) {
		this.id = id;
		this.label = label;
		this.type = type;
	}

	/**
	 * Null for every constant declared with only an id and entity type, so callers showing display
	 * text need their own fallback.
	 */
	public String getLabel() {
		return label;
	}

	public String getId() {
		return id;
	}

	/**
	 * Wrapped in Optional because the label-only constants carry no entity type.
	 */
	public Optional<EntityType> getEntityType() {
		return Optional.ofNullable(type);
	}

	/**
	 * Looks the id up in idCache, building the cache on the first call by mapping each constant's
	 * id to the constant. Collectors.toMap throws IllegalStateException on a repeated key, so
	 * every id in the list must stay distinct. For example, "00001_0000000098" gives
	 * onGeneralPreferencesChanged, while an id not listed above yields empty rather than an
	 * exception.
	 */
	public static Optional<Events> getByID(final String id) {
		if (idCache == null) {
			idCache = Arrays.stream(Events.values()).collect(Collectors.toMap(Events::getId, v -> v));
		}
		return Optional.ofNullable(idCache.get(id));
	}
}
