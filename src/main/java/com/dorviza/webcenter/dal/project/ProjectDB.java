/*
 * Maps Project objects to the projects table and supplies the queries used to pick old projects
 * for offloading. NAME is passed both into the full mapping and to the named-object base class.
 * referenceDefinition is a small public mapping that reads only id, name and template flag into
 * EntityReference, and selectOffloadRecords uses it. countOffloadRecords and selectOffloadRecords
 * share one filter, so a count taken first covers the same rows the iterator later yields, unless
 * the table changes in between.
 */
package com.dorviza.webcenter.dal.project;

import com.dorviza.webcenter.generated.QProjectsTable;
import com.dorviza.webcenter.core.BindingLink;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.core.ANamedBaseObjectDB;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCreationForm;
import com.dorviza.webcenter.src.root.ProjectPriority;
import com.mysema.commons.lang.CloseableIterator;
import com.querydsl.core.types.dsl.BooleanExpression;

import java.sql.Timestamp;

import static com.dorviza.webcenter.core.MappingDefinition.builder;

public class ProjectDB extends ANamedBaseObjectDB<Project, QProjectsTable> {
  private static final QProjectsTable TABLE = QProjectsTable.TABLE;

  /**
   * Held in its own field because the same binding goes into tableDefinition and into the base
   * constructor.
   */
  private static final BindingLink<Project, String> NAME = TABLE.projectName.link(Project::getName, Project::setName);

  /**
   * The isTemplate column becomes the reference type: true reads as TEMPLATE and false as PROJECT;
   * on write, TEMPLATE gives true and any other type gives false. Declared public, so code outside
   * this class can use it.
   */
  public static final MappingDefinition<EntityReference> referenceDefinition = MappingDefinition.customBuilder(EntityReference.class)
      .add(TABLE.id.link(EntityReference::getId, EntityReference::setId))
      .add(TABLE.projectName.link(EntityReference::getKey, EntityReference::setKey))
      .add(TABLE.isTemplate.link(
          e -> e.getType() == EntityType.TEMPLATE,
          (e, b) -> e.setType(b ? EntityType.TEMPLATE : EntityType.PROJECT)))
      .build();

  /**
   * Several fields are converted on the way to the columns. The auto-name counter length,
   * auto-name option and doc library template type are narrowed to short, and dueDateOffset is
   * cast to int, so their values must fit those types. projectCreationForm goes through its
   * database value string. An empty project priority is written as null, and on read the setter
   * runs only when loadFromDBValue yields a value.
   */
  private static final MappingDefinition<Project> tableDefinition = builder(Project.class, TABLE)
      .add(NAME)
      .add(TABLE.managerId.link(Project::getManagerID, Project::setManagerID))
      .add(TABLE.description.link(Project::getDescription, Project::setDescription))
      .add(TABLE.thumbnailUrl.link(Project::getEncodedThumbnailUrl, Project::setEncodedThumbnailUrl))
      .add(TABLE.isTemplate.link(Project::isTemplate, Project::setIsTemplate))
      .add(TABLE.customerId.link(Project::getCustomerID, Project::setCustomerID))
      .add(TABLE.locationId.link(Project::getLocationID, Project::setLocationID))
      .add(TABLE.salespersonId.link(Project::getSalespersonID, Project::setSalespersonID))
      .add(TABLE.modifiedDate.link(Project::getModifiedDate, Project::setModifiedDate))
      .add(TABLE.categoryId.link(Project::getCategoryID, Project::setCategoryID))
      .add(TABLE.createdDate.link(Project::getCreatedDate, Project::setCreatedDate))
      .add(TABLE.dueDate.link(Project::getDueDate, Project::setDueDate))
      .add(TABLE.groupPM.link(Project::isGroupPM, Project::setIsGroupPM))
      .add(TABLE.statusId.link(Project::getStatusID, Project::setStatusID))
      .add(TABLE.projectCreationForm.link(
          e -> ProjectCreationForm.getDatabaseValue(e.getProjectCreationForm()),
          (e, s) -> e.setProjectCreationForm(ProjectCreationForm.fromString(s))))
      .add(TABLE.autoNamePrefix.link(Project::getAutoNamePrefix, Project::setAutoNamingPrefix))
      .add(TABLE.autoNameSuffix.link(Project::getAutoNameSuffix, Project::setAutoNamingSuffix))
      .add(TABLE.autoNameCounterLength.link(e -> (short) e.getAutoNameCounterLength(), Project::setAutoNamingCounterLength))
      .add(TABLE.autoNameOption.link(e -> (short) e.getAutoNameOption(), Project::setAutoNamingOption))
      .add(TABLE.srcProjectID.link(Project::getSrcProjectID, Project::setSrcProjectID))
      .add(TABLE.dOCLIBTEMPLATEID.link(Project::getDocTemplateLibraryID, Project::setDocLibTemplateID))
      .add(TABLE.docLibTemplateType.link(e -> (short) e.getDocTemplateLibraryType(), Project::setDocLibTemplateType))
      .add(TABLE.templateConfigID.link(Project::getTemplateConfigID, Project::setTemplateConfigID))
      .add(TABLE.ruleSetCollectionID.link(Project::getRuleSetId, Project::setRuleSetId))
      .add(TABLE.dueDateAttributeID.link(Project::getDueDateAttributeID, Project::setDueDateAttributeID))
      .add(TABLE.dueDateOffset.link(e -> (int) e.getDueDateOffset(), Project::setDueDateOffset))
      .add(TABLE.srcTemplateId.link(Project::getSrcTemplateID, Project::setSrcTemplateID))
      .add(TABLE.docRenderingSetupXML.link(Project::getDocumentRenderingConfigXML, Project::setDocumentRenderingConfigXML))
      .add(TABLE.creatorId.link(Project::getCreatorID, Project::setCreatorID))
      .add(TABLE.creatorDelegateId.link(Project::getCreatorDelegateID, Project::setDelegateID))
      .add(TABLE.thumbnailFPID.link(Project::getThumbnailRemoteID, Project::setThumbnailRemoteID))
      .add(TABLE.projectPriority.link(
          e -> e.getProjectPriority().map(ProjectPriority::dbValue).orElse(null),
          (e, s) -> ProjectPriority.loadFromDBValue(s).ifPresent(e::setProjectPriority)))
      .build();

  public ProjectDB() {
    super(TABLE, NAME);
  }

  @Override
  protected String getIndexName() {
    // The Sites column that holds the last project index.
    return "LastProjectIndex";
  }

  @Override
  protected MappingDefinition<Project> tableDefinition() {
    return tableDefinition;
  }

  /**
   * Matches non-template projects with the given status whose lastModified is strictly before
   * cutoff, so a row modified exactly at cutoff is left out.
   */
  private BooleanExpression filterOffloadRecords(Timestamp cutoff, String statusID) {
    return TABLE.lastModified.lt(cutoff)
        .and(TABLE.isTemplate.isFalse())
        .and(TABLE.statusId.eq(statusID));
  }

  /**
   * Only ids are selected, since just the count is needed.
   */
  public long countOffloadRecords(Timestamp cutoff, String statusID) {
    return wcrQuery.count(query -> query.select(TABLE.id).from(table())
        .where(filterOffloadRecords(cutoff, statusID)));
  }

  /**
   * Rows come back oldest modification first as EntityReference values. The caller must close the
   * returned CloseableIterator to release what it holds.
   */
  public CloseableIterator<EntityReference> selectOffloadRecords(Timestamp cutoff, String statusID) {
    return wcrQuery.selectLarge(query -> query.select(referenceDefinition).from(table())
        .where(filterOffloadRecords(cutoff, statusID))
        .orderBy(TABLE.lastModified.asc()));
  }
}
