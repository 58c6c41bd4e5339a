/*
 * Declares the schema of the WCTask_type table as typed column fields on a QIdTable subclass, so
 * queries can name its columns through the shared TABLE instance or an aliased one. Each field is
 * built once per instance by the inherited column builders, with size, nullability and default
 * fixed in code. foreignKeys ties seven ID columns to users, groups, attributes, dashboards and
 * icons, plus one category column, and indices makes the type name unique. getSiteIndex,
 * defaultData and the two constructors fill in the remaining hooks of the base class.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QWCTaskTypeTable extends QIdTable<QWCTaskTypeTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "WCTask_type";
    /**
     * Shared instance built when the class loads; TABLE_NAME is a compile-time constant, so it is
     * already set when this constructor reads it.
     */
    public static final QWCTaskTypeTable TABLE = new QWCTaskTypeTable();

    /**
     * Required and capped at 250 characters; the unique index in indices is built on this column
     * alone.
     */
    public final StringColumn typeName = stringColumn("Type_Name").size(250).build();

    public final StringColumn description = stringColumn("Description").size(800).nullable().build();

    public final ObjectIDColumn creatorID = objectIDColumn("Creator_ID").nullable().build();

    /**
     * Nullable yet defaulted to 0, as are approximateTime and finishIfCompeleted; every other
     * defaulted column in this table is not nullable.
     */
    public final ShortColumn approximateLength = shortColumn("Approximate_Length").defaultValue(0).nullable().build();

    public final ShortColumn approximateTime = shortColumn("Approximate_Time").defaultValue(0).nullable().build();

    public final ShortColumn finishIfCompeleted = shortColumn("Finish_if_Compeleted").defaultValue(0).nullable()
            .build();

    public final IntColumn properties = intColumn("Properties").defaultValue(0).build();

    public final ObjectIDColumn defDocAttrCatId = objectIDColumn("def_doc_attr_cat_id").nullable().build();

    public final IntColumn documentsPrefs = intColumn("documents_prefs").defaultValue(0).build();

    public final IntColumn discussionsPrefs = intColumn("discussions_prefs").defaultValue(0).build();

    public final BinaryColumn workflowXML = binaryColumn("Workflow_XML").nullable().build();

    public final StringColumn iconURL = stringColumn("Icon_URL").size(256).nullable().build();

    public final BinaryColumn layoutXML = binaryColumn("Layout_XML").nullable().build();

    public final StringColumn defDocFolderName = stringColumn("def_doc_folder_name").size(50).nullable().build();

    public final BinaryColumn docCreationSetupXML = binaryColumn("DocCreation_Setup_XML").nullable().build();

    public final ShortColumn layoutXMLDirty = shortColumn("Layout_XML_Dirty").defaultValue(0).build();

    /**
     * Neither this nor emptySpecCleanProjAttr has a default or allows null, so an insert must give
     * both a value.
     */
    public final BooleanColumn restrictAssignees = booleanColumn("Restrict_Assignees").build();

    public final BinaryColumn docRenderingSetupXML = binaryColumn("DocRendering_Setup_XML").nullable().build();

    public final BooleanColumn emptySpecCleanProjAttr = booleanColumn("Empty_Spec_Clean_ProjAttr").build();

    public final ObjectIDColumn mainAssigneeID = objectIDColumn("Main_Assignee_ID").nullable().build();

    public final ShortColumn automaticallyDeleted = shortColumn("Automatically_Deleted").defaultValue(0).build();

    public final ObjectIDColumn dueDateAttributeID = objectIDColumn("DueDate_Attribute_ID").nullable().build();

    public final IntColumn dueDateOffset = intColumn("DueDate_Offset").defaultValue(0).build();

    /**
     * The only column in this table whose default is 1 rather than 0.
     */
    public final ShortColumn dueDateEditable = shortColumn("DueDate_Editable").defaultValue(1).build();

    public final ShortColumn passwdReqOnCompletion = shortColumn("Passwd_Req_On_Completion").defaultValue(0).build();

    public final IntColumn discussionContext = intColumn("Discussion_Context").defaultValue(0).build();

    public final ShortColumn showDocumentDiscussions = shortColumn("Show_Document_Discussions").defaultValue(0)
            .build();

    public final StringColumn workflowSignature = stringColumn("Workflow_Signature").size(1024).nullable().build();

    public final ObjectIDColumn dashboardID = objectIDColumn("Dashboard_ID").nullable().build();

    public final ShortColumn deepValidation = shortColumn("Deep_Validation").defaultValue(0).build();

    public final ObjectIDColumn iconID = objectIDColumn("Icon_ID").nullable().build();

    public final ObjectIDColumn creationDashboardID = objectIDColumn("Creation_Dashboard_ID").nullable().build();

    public final ObjectIDColumn executionDashboardID = objectIDColumn("Execution_Dashboard_ID").nullable().build();

    public final ShortColumn notifyCreator = shortColumn("Notify_Creator").defaultValue(0).build();

    public final ShortColumn executionDashboardOpensViewer = shortColumn("Execution_Dashboard_Opens_Viewer")
            .defaultValue(0).build();

    /**
     * Hands the base class the sites-table column paired with this table; the other QIdTable
     * subclasses shown each return a different column.
     */
    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastWcTaskTypeIndex;
    }

    /**
     * Builds new table instances on each call and links eight columns: seven hard links and one
     * soft link for the category column, which uses the shared QCategoriesTable.TABLE instead of a
     * new instance. mainAssigneeID points at groups rather than users, and all three dashboard
     * columns share one dashboards instance.
     */
    @Override
    public List<QLink> foreignKeys() {
        QUsersTable users = new QUsersTable();
        QGroupsTable groups = new QGroupsTable();
        QAttributesTable attributes = new QAttributesTable();
        QDashboardsTable dashboards = new QDashboardsTable();
        QIconTable icon = new QIconTable();
        return List.of(
                QLink.hardLink(creatorID, users).build(),
                QLink.hardLink(mainAssigneeID, groups).build(),
                QLink.hardLink(dueDateAttributeID, attributes).build(),
                QLink.hardLink(dashboardID, dashboards).build(),
                QLink.hardLink(iconID, icon).build(),
                QLink.hardLink(creationDashboardID, dashboards).build(),
                QLink.hardLink(executionDashboardID, dashboards).build(),

                QLink.softLink(defDocAttrCatId, QCategoriesTable.TABLE).build());
    }

    /**
     * Supplies no default rows.
     */
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * A second task type with an existing typeName breaks this unique index.
     */
    public List<QIndex> indices() {
        return List.of(QIndex.builder("wctasktypeindex").columns(typeName).unique().build());
    }

    /**
     * Passes the alias to the base class with TABLE_NAME; the no-argument constructor gives none
     * and is the one TABLE uses.
     */
    public QWCTaskTypeTable(String alias) {
        super(QWCTaskTypeTable.class, alias, TABLE_NAME);
    }

    public QWCTaskTypeTable() {
        super(QWCTaskTypeTable.class, TABLE_NAME);
    }
}
