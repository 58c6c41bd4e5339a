/*
 * Fixed catalogue of event kinds, each pairing an event ID string with the entity type the event
 * concerns. Constants are grouped by entity, and several share one entity type, so the type alone
 * does not identify an event. getByID turns an ID string back into its constant through a map
 * built from every constant on the first lookup.
 */
package com.dorviza.webcenter.enums;

import com.dorviza.webcenter.graph.EntityType;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public enum EventTypes {
  /**
   * Project, task and asset-management connection events: six map to PROJECT, three to TASK and
   * three to DAM_CONNECTION. Declaration order does not follow ID order (0175 precedes 0173), so
   * ordinal and ID are unrelated.
   */
  OnProjectStatusChange("00001_0000000001", EntityType.PROJECT), OnTaskStatusChange(
      "00001_0000000002", EntityType.TASK), OnAssigningTask("00001_0000000003", EntityType.TASK), OnTaskDateChange(
          "00001_0000000004", EntityType.TASK), OnProjectAttrChange("00001_0000000005",
              EntityType.PROJECT), OnProjectCreated("00001_0000000175", EntityType.PROJECT), OnProjectImported(
                  "00001_0000000173", EntityType.PROJECT), OnProjectRestored("00001_0000000174",
                      EntityType.PROJECT), OnProjectDeleted("00001_0000000176",
                          EntityType.PROJECT), OnAssetManagementConnectionChanged(
                              "00001_0000000157", EntityType.DAM_CONNECTION), OnAssetManagementConnectionCreated(
                                  "00001_0000000158", EntityType.DAM_CONNECTION), OnAssetManagementConnectionDeleted(
                                      "00001_0000000159", EntityType.DAM_CONNECTION),

  /**
   * Attribute events on consecutive IDs 0100 to 0102.
   */
  onAttributeChanged("00001_0000000100", EntityType.ATTRIBUTE), onAttributeCreated(
      "00001_0000000101", EntityType.ATTRIBUTE), onAttributeDeleted("00001_0000000102",
          EntityType.ATTRIBUTE),

  /**
   * Specification events also map to ATTRIBUTE, so getType cannot tell them from the attribute
   * events above; only the ID or the constant does.
   */
  onSpecificationChanged("00001_0000000106", EntityType.ATTRIBUTE), onSpecificationCreated(
      "00001_0000000107", EntityType.ATTRIBUTE), onSpecificationDeleted("00001_0000000108",
          EntityType.ATTRIBUTE),

  /**
   * Attribute category events map to CATEGORY, followed by the dashboard trio on IDs 0120 to 0122.
   */
  onAttributeCategoryChanged("00001_0000000089", EntityType.CATEGORY), onAttributeCategoryCreated(
      "00001_0000000090", EntityType.CATEGORY), onAttributeCategoryDeleted("00001_0000000091",
          EntityType.CATEGORY), onDashboardChanged("00001_0000000120",
              EntityType.DASHBOARD), onDashboardCreated("00001_0000000121",
                  EntityType.DASHBOARD), onDashboardDeleted("00001_0000000122", EntityType.DASHBOARD),
  /**
   * Accessor events use IDs 0185 to 0187; the setup change below (0188) maps to ACCESSOR_SETUP
   * instead.
   */
  onAccessorChanged("00001_0000000185", EntityType.ACCESSOR), onAccessorCreated("00001_0000000186",
      EntityType.ACCESSOR), onAccessorDeleted("00001_0000000187", EntityType.ACCESSOR),
  /**
   * Global and personal saved-search events all map to SAVED_SEARCH, six constants in total.
   * Restricted sets list created (0103) before changed (0104), company has five events including a
   * merge, and location has four.
   */
  onAccessorConfigurationChanged("00001_0000000188",
      EntityType.ACCESSOR_SETUP), onGlobalSavedSearchChanged("00001_0000000092",
          EntityType.SAVED_SEARCH), onGlobalSavedSearchCreated("00001_0000000093",
              EntityType.SAVED_SEARCH), onGlobalSavedSearchDeleted(
                  "00001_0000000094", EntityType.SAVED_SEARCH), onPersonalSavedSearchChanged(
                      "00001_0000000198", EntityType.SAVED_SEARCH), onPersonalSavedSearchCreated(
                          "00001_0000000199", EntityType.SAVED_SEARCH), onPersonalSavedSearchDeleted(
                              "00001_0000000200", EntityType.SAVED_SEARCH), onRestrictedSetCreated(
                                  "00001_0000000103", EntityType.RESTRICTED_SET), onRestrictedSetChanged(
                                      "00001_0000000104", EntityType.RESTRICTED_SET), onRestrictedSetDeleted(
                                          "00001_0000000105", EntityType.RESTRICTED_SET), onCompanyInfoChanged(
                                              "00001_0000000109", EntityType.COMPANY), onCompanyMyWorkSetupChanged(
                                                  "00001_0000000110", EntityType.COMPANY), onCompaniesMerged(
                                                          "00001_0000000111", EntityType.COMPANY), onCompanyCreated(
                                                              "00001_0000000112", EntityType.COMPANY), onCompanyDeleted(
                                                                  "00001_0000000113",
                                                                  EntityType.COMPANY), onLocationInfoChanged(
                                                                          "00001_0000000114",
                                                                          EntityType.LOCATION), onLocationsMerged(
                                                                              "00001_0000000115",
                                                                              EntityType.LOCATION), onLocationCreated(
                                                                                  "00001_0000000116",
                                                                                  EntityType.LOCATION), onLocationDeleted(
                                                                                      "00001_0000000117",
                                                                                      EntityType.LOCATION),
  /**
   * Report constants start with upper-case On like the first group while most others use lower
   * case, so name lookups such as valueOf must match the exact case.
   */
  OnReportCreated("00001_0000000129", EntityType.REPORT),
  OnReportChanged("00001_0000000130", EntityType.REPORT),
  OnReportDeleted("00001_0000000131", EntityType.REPORT),

  onCharacteristicChanged("00001_0000000132", EntityType.CHARACTERISTIC),
  onCharacteristicCreated("00001_0000000133", EntityType.CHARACTERISTIC),
  onCharacteristicDeleted("00001_0000000134", EntityType.CHARACTERISTIC),

  /**
   * Project status and task status each get changed, created and deleted events, on consecutive
   * IDs 0135 to 0140.
   */
  onProjectStatusChanged("00001_0000000135", EntityType.PROJECT_STATUS),
  onProjectStatusCreated("00001_0000000136", EntityType.PROJECT_STATUS),
  onProjectStatusDeleted("00001_0000000137", EntityType.PROJECT_STATUS),
  onTaskStatusChanged("00001_0000000138", EntityType.TASK_STATUS),
  onTaskStatusCreated("00001_0000000139", EntityType.TASK_STATUS),
  onTaskStatusDeleted("00001_0000000140", EntityType.TASK_STATUS),

  /**
   * Eleven task type events on contiguous IDs 0078 to 0088: nine section-specific change events,
   * then created and deleted.
   */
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
  /**
   * Workflow connection events on IDs 0154 to 0156.
   */
  onWorkflowConnectionChanged("00001_0000000154", EntityType.WORKFLOW_CONNECTION),
  onWorkflowConnectionCreated("00001_0000000155", EntityType.WORKFLOW_CONNECTION),
  onWorkflowConnectionDeleted("00001_0000000156", EntityType.WORKFLOW_CONNECTION),
  /**
   * Named configuration events close the list; a new constant needs an ID used by no other
   * constant, or the first getByID call fails.
   */
  onNamedConfigurationChanged("00001_0000000204", EntityType.NAMED_CONFIGURATION),
  onNamedConfigurationCreated("00001_0000000205", EntityType.NAMED_CONFIGURATION),
  onNamedConfigurationDeleted("00001_0000000206", EntityType.NAMED_CONFIGURATION);

  /**
   * Null until the first getByID call fills it; it is never rebuilt afterwards.
   */
  private static Map<String, EventTypes> idCache;

  private final String id;
  private final EntityType type;

  private EventTypes(String id, EntityType type) {
    this.id = id;
    this.type = type;
  }

  public String getId() { return this.id; }

  public EntityType getType() { return this.type; }

  /**
   * Returns the constant whose ID equals the argument, or empty when no constant has that ID.
   */
  public static Optional<EventTypes> getByID(String id) {
    if (idCache == null) {
      // Collectors.toMap throws IllegalStateException on duplicate keys, so every ID string must
      // be unique across the enum; the current IDs are.
      idCache = Arrays.stream(EventTypes.values())

          .collect(Collectors.toMap(EventTypes::getId, v -> v));
    }

    return Optional.ofNullable(idCache.get(id));
  }
}
