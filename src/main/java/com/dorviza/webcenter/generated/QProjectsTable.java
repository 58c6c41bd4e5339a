/*
 * Describes the Projects table for QueryDSL SQL, with 36 columns registered in declaration order
 * through the base class's typed factory methods. Nine columns are flagged not-null: Id,
 * Last_Modified, ProjectName, Manager_Id, Modified_date, Created_Date, Status,
 * Project_Creation_Form and DueDate_Offset. The static TABLE is the shared default reference. The
 * alias constructor creates further references, and each builds its own set of column objects
 * because the columns are instance fields.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BinaryColumn;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.IntColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.ShortColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

@SuppressWarnings("unused")
public class QProjectsTable extends QDSLWebcenterTable<QProjectsTable> {


    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Projects";
    /**
     * TABLE_NAME is inlined as a compile-time constant, so this static instance sees the table
     * name even though both are static fields.
     */
    public static final QProjectsTable TABLE = new QProjectsTable();


    /**
     * Field names are the Java-side handles and ColumnMetadata.named holds the SQL name; for
     * example, projectName maps to ProjectName and managerId to Manager_Id.
     */
    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));
    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));
    /**
     * ProjectName and Description share a declared size of 700. Thumbnail_Url is declared at 256.
     */
    public final StringColumn projectName = createStringColumn("projectName", ColumnMetadata.named("ProjectName").notNull().withSize(700).withIndex(4));
    public final ObjectIDColumn managerId = createObjectIDColumn("managerId", ColumnMetadata.named("Manager_Id").notNull().withIndex(5));
    public final StringColumn description = createStringColumn("description", ColumnMetadata.named("Description").withSize(700).withIndex(6));
    public final StringColumn thumbnailUrl = createStringColumn("thumbnailUrl", ColumnMetadata.named("Thumbnail_Url").withSize(256).withIndex(7));
    public final BooleanColumn isTemplate = createBooleanColumn("isTemplate", ColumnMetadata.named("IsTemplate").withIndex(8));
    public final ObjectIDColumn customerId = createObjectIDColumn("customerId", ColumnMetadata.named("Customer_Id").withIndex(9));
    public final ObjectIDColumn locationId = createObjectIDColumn("locationId", ColumnMetadata.named("Location_Id").withIndex(10));
    public final ObjectIDColumn salespersonId = createObjectIDColumn("salespersonId", ColumnMetadata.named("Salesperson_Id").withIndex(11));
    /**
     * Modified_date and Created_Date are both not-null timestamps besides Last_Modified. Due_Date,
     * at index 16, is not.
     */
    public final TimestampColumn modifiedDate = createTimestampColumn("modifiedDate", ColumnMetadata.named("Modified_date").notNull().withIndex(12));
    public final ObjectIDColumn categoryId = createObjectIDColumn("categoryId", ColumnMetadata.named("Category_Id").withIndex(13));
    public final TimestampColumn createdDate = createTimestampColumn("createdDate", ColumnMetadata.named("Created_Date").notNull().withIndex(14));
    /**
     * createSmallIntColumn yields a ShortColumn; every ShortColumn field in this table is created
     * this way.
     */
    public final ShortColumn status = createSmallIntColumn("status", ColumnMetadata.named("Status").notNull().withIndex(15));
    public final TimestampColumn dueDate = createTimestampColumn("dueDate", ColumnMetadata.named("Due_Date").withIndex(16));
    public final BooleanColumn groupPM = createBooleanColumn("groupPM", ColumnMetadata.named("Group_PM").withIndex(17));
    /**
     * Status_id is a separate, nullable object-id column next to the not-null short Status at
     * index 15.
     */
    public final ObjectIDColumn statusId = createObjectIDColumn("statusId", ColumnMetadata.named("Status_id").withIndex(18));
    /**
     * Project_Creation_Form is not-null with a declared size of only 16.
     */
    public final StringColumn projectCreationForm = createStringColumn("projectCreationForm", ColumnMetadata.named("Project_Creation_Form").notNull().withSize(16).withIndex(19));
    /**
     * AutoName_Prefix and AutoName_Suffix are both size 150 and nullable. The two AutoName short
     * columns that follow are nullable too.
     */
    public final StringColumn autoNamePrefix = createStringColumn("autoNamePrefix", ColumnMetadata.named("AutoName_Prefix").withSize(150).withIndex(20));
    public final StringColumn autoNameSuffix = createStringColumn("autoNameSuffix", ColumnMetadata.named("AutoName_Suffix").withSize(150).withIndex(21));
    public final ShortColumn autoNameCounterLength = createSmallIntColumn("autoNameCounterLength", ColumnMetadata.named("AutoName_Counter_Length").withIndex(22));
    public final ShortColumn autoNameOption = createSmallIntColumn("autoNameOption", ColumnMetadata.named("AutoName_Option").withIndex(23));
    public final ObjectIDColumn srcProjectID = createObjectIDColumn("srcProjectID", ColumnMetadata.named("Src_Project_ID").withIndex(24));
    /**
     * The Java name dOCLIBTEMPLATEID maps to DOC_LIB_TEMPLATE_ID, and its companion type column at
     * index 26 is a ShortColumn.
     */
    public final ObjectIDColumn dOCLIBTEMPLATEID = createObjectIDColumn("dOCLIBTEMPLATEID", ColumnMetadata.named("DOC_LIB_TEMPLATE_ID").withIndex(25));
    public final ShortColumn docLibTemplateType = createSmallIntColumn("docLibTemplateType", ColumnMetadata.named("Doc_Lib_Template_Type").withIndex(26));
    public final ObjectIDColumn templateConfigID = createObjectIDColumn("templateConfigID", ColumnMetadata.named("TemplateConfigID").withIndex(27));
    public final ObjectIDColumn ruleSetCollectionID = createObjectIDColumn("ruleSetCollectionID", ColumnMetadata.named("RuleSet_Collection_ID").withIndex(28));
    public final ObjectIDColumn dueDateAttributeID = createObjectIDColumn("dueDateAttributeID", ColumnMetadata.named("DueDate_Attribute_ID").withIndex(29));
    /**
     * DueDate_Offset is the table's only IntColumn and one of its nine not-null columns.
     */
    public final IntColumn dueDateOffset = createIntColumn("dueDateOffset", ColumnMetadata.named("DueDate_Offset").notNull().withIndex(30));
    public final ObjectIDColumn srcTemplateId = createObjectIDColumn("srcTemplateId", ColumnMetadata.named("Src_Template_Id").withIndex(31));
    /**
     * DocRendering_Setup_XML is the table's only BinaryColumn.
     */
    public final BinaryColumn docRenderingSetupXML = createBinaryColumn("docRenderingSetupXML", ColumnMetadata.named("DocRendering_Setup_XML").withIndex(32));
    public final ObjectIDColumn creatorId = createObjectIDColumn("creatorId", ColumnMetadata.named("Creator_Id").withIndex(33));
    public final ObjectIDColumn creatorDelegateId = createObjectIDColumn("creatorDelegateId", ColumnMetadata.named("Creator_Delegate_Id").withIndex(34));
    public final ObjectIDColumn thumbnailFPID = createObjectIDColumn("thumbnailFPID", ColumnMetadata.named("Thumbnail_FP_ID").withIndex(35));
    /**
     * Project_Priority closes the table at index 36, matching the count of column fields.
     */
    public final ShortColumn projectPriority = createSmallIntColumn("projectPriority", ColumnMetadata.named("Project_Priority").withIndex(36));



    /**
     * Passes the alias with the class and the table name. Each instance made this way gets its own
     * column fields, because they are initialized per instance.
     */
    public QProjectsTable(String alias) {
        super(QProjectsTable.class, alias, TABLE_NAME);
    }

    /**
     * Used to build the static TABLE. It passes no alias to the base.
     */
    public QProjectsTable() {
        super(QProjectsTable.class, TABLE_NAME);
    }


}
