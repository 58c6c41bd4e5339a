/*
 * Declares the Projects table as typed column fields with their sizes, defaults and nullability,
 * and supplies its site counter column, foreign keys, seed rows and indexes. Column objects come
 * from the inherited builders when an instance is made, so the static TABLE and each aliased copy
 * hold separate columns. foreignKeys splits references into hard and soft links and includes
 * several links from this table back to itself. indices also uses the id and deleted columns that
 * this class inherits instead of declaring them.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectsTable extends QIdTable<QProjectsTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Projects";
    /**
     * Built after every static constant above it, once, when the class is initialized.
     */
    public static final QProjectsTable TABLE = new QProjectsTable();

    /**
     * Holds up to 700 characters; the unique "projectname" index below rejects two rows with the
     * same name.
     */
    public final StringColumn projectName = stringColumn("ProjectName").size(700).build();
    /**
     * Not nullable, yet linked only softly to Users below.
     */
    public final ObjectIDColumn managerId = objectIDColumn("Manager_Id").build();
    public final StringColumn description = stringColumn("Description").size(700).nullable().build();
    public final StringColumn thumbnailUrl = stringColumn("Thumbnail_Url").size(256).nullable().build();
    public final BooleanColumn isTemplate = booleanColumn("IsTemplate").build();
    public final ObjectIDColumn customerId = objectIDColumn("Customer_Id").nullable().build();
    public final ObjectIDColumn locationId = objectIDColumn("Location_Id").nullable().build();
    public final ObjectIDColumn salespersonId = objectIDColumn("Salesperson_Id").nullable().build();
    /**
     * Modified_date and Created_Date both take the current date by default, so an insert that
     * leaves them out still gets a time.
     */
    public final TimestampColumn modifiedDate = timestampColumn("Modified_date").defaultCurrentDate().build();
    public final ObjectIDColumn categoryId = objectIDColumn("Category_Id").nullable().build();
    public final TimestampColumn createdDate = timestampColumn("Created_Date").defaultCurrentDate().build();
    /**
     * Defaults to 1 and is not nullable; the separate nullable Status_id column is the one linked
     * to the statuses table.
     */
    public final ShortColumn status = shortColumn("Status").defaultValue(1).build();
    public final TimestampColumn dueDate = timestampColumn("Due_Date").nullable().build();
    public final BooleanColumn groupPM = booleanColumn("Group_PM").build();
    public final ObjectIDColumn statusId = objectIDColumn("Status_id").nullable().build();
    /**
     * The default is ten '1' characters, which fits inside the column size of 16.
     */
    public final StringColumn projectCreationForm = stringColumn("Project_Creation_Form").size(16).defaultValue("1111111111").build();
    public final StringColumn autoNamePrefix = stringColumn("AutoName_Prefix").size(150).nullable().build();
    public final StringColumn autoNameSuffix = stringColumn("AutoName_Suffix").size(150).nullable().build();
    /**
     * Both auto-name settings have defaults (0 and 2) yet stay nullable, so code reading them must
     * handle null as well as the default.
     */
    public final ShortColumn autoNameCounterLength = shortColumn("AutoName_Counter_Length").defaultValue(0).nullable().build();
    public final ShortColumn autoNameOption = shortColumn("AutoName_Option").defaultValue(2).nullable().build();
    public final ObjectIDColumn srcProjectID = objectIDColumn("Src_Project_ID").nullable().build();
    /**
     * Field named after the upper-case column name; it is hard-linked back to Projects.
     */
    public final ObjectIDColumn dOCLIBTEMPLATEID = objectIDColumn("DOC_LIB_TEMPLATE_ID").nullable().build();
    public final ShortColumn docLibTemplateType = shortColumn("Doc_Lib_Template_Type").defaultValue(0).nullable().build();
    public final ObjectIDColumn templateConfigID = objectIDColumn("TemplateConfigID").nullable().build();
    public final ObjectIDColumn ruleSetCollectionID = objectIDColumn("RuleSet_Collection_ID").nullable().build();
    public final ObjectIDColumn dueDateAttributeID = objectIDColumn("DueDate_Attribute_ID").nullable().build();
    /**
     * Not nullable and defaults to 0, so every row has an offset even when no due-date attribute
     * is set.
     */
    public final IntColumn dueDateOffset = intColumn("DueDate_Offset").defaultValue(0).build();
    public final ObjectIDColumn srcTemplateId = objectIDColumn("Src_Template_Id").nullable().build();
    /**
     * Binary rather than text, so the stored setup is handled as raw bytes.
     */
    public final BinaryColumn docRenderingSetupXML = binaryColumn("DocRendering_Setup_XML").nullable().build();
    public final ObjectIDColumn creatorId = objectIDColumn("Creator_Id").nullable().build();
    public final ObjectIDColumn creatorDelegateId = objectIDColumn("Creator_Delegate_Id").nullable().build();
    public final ObjectIDColumn thumbnailFPID = objectIDColumn("Thumbnail_FP_ID").nullable().build();
    /**
     * The only short column here with neither a default nor a non-null rule.
     */
    public final ShortColumn projectPriority = shortColumn("Project_Priority").nullable().build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        // Returns the column object of the passed sites instance, keeping that instance's alias.
        return sites.lastProjectIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        final QCompaniesTable companies = new QCompaniesTable();
        final QLocationsTable locations = new QLocationsTable();
        final QUsersTable users = new QUsersTable();
        final QCategoriesTable categories = new QCategoriesTable();
        final QProjectStatusesTable projectStatuses = new QProjectStatusesTable();
        // A Projects instance is needed because four columns of this table refer to other project
        // rows.
        final QProjectsTable projects = new QProjectsTable();
        final QAttributesTable attributes = new QAttributesTable();
        final QFilePointerTable filePointer = new QFilePointerTable();
        // The first ten entries are hard links, with four self-references to Projects; the last
        // five are soft links, and the last of those targets the shared static TABLE of the rule
        // collection table instead of a new instance.
        return List.of(
                QLink.hardLink(customerId, companies).build(),
                QLink.hardLink(locationId, locations).build(),
                QLink.hardLink(salespersonId, users).build(),
                QLink.hardLink(categoryId, categories).build(),
                QLink.hardLink(statusId, projectStatuses).build(),
                QLink.hardLink(srcProjectID, projects).build(),
                QLink.hardLink(dOCLIBTEMPLATEID, projects).build(),
                QLink.hardLink(templateConfigID, projects).build(),
                QLink.hardLink(dueDateAttributeID, attributes).build(),
                QLink.hardLink(srcTemplateId, projects).build(),

                QLink.softLink(creatorId, users).build(),
                QLink.softLink(creatorDelegateId, users).build(),
                QLink.softLink(thumbnailFPID, filePointer).build(),
                QLink.softLink(managerId, users).build(),
                QLink.softLink(ruleSetCollectionID, QRuleEngineRulesCollectionTable.TABLE).build());
    }

    public Optional<QDataList> defaultData() {
        // No seed rows are inserted for this table.
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // Only "projectname" is unique; the last index keys on isTemplate, id, deleted and
        // statusId and stores projectName as an included column, so a lookup that needs the name
        // can be answered from the index alone.
        return List.of(
                QIndex.builder("IX_141_PROJECTS1_1").columns(statusId).build(),
                QIndex.builder("projectname").columns(projectName).unique().build(),
                QIndex.builder("project_istempl_index").columns(isTemplate).build(),
                QIndex.builder("project_manager_index").columns(managerId, groupPM).build(),
                QIndex.builder("index_102_18_00")
                        .columns(deleted, managerId, isTemplate, groupPM, statusId).build(),
                QIndex.builder("index_102_18_01").columns(groupPM).build(),
                QIndex.builder("IX_141_PROJECTS2_4_1")
                        .columns(isTemplate, id, deleted, statusId)
                        .includes(projectName)
                        .build());
    }

    /**
     * The alias lets Projects be joined to itself, which the self-referencing links make likely.
     */
    public QProjectsTable(final String alias) {
        super(QProjectsTable.class, alias, TABLE_NAME);
    }

    public QProjectsTable() {
        super(QProjectsTable.class, TABLE_NAME);
    }
}
