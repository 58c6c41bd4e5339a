/*
 * Maps the ProjectsIManageQ view onto typed column objects for building queries. Each public final
 * field pairs an exact column name with its 1-based position and a column type. The fields are
 * built by factory methods inherited from WRelationalPath while the instance initializes, which
 * happens right after the superclass constructor returns. TABLE serves unaliased use, and the
 * String constructor makes instances that carry an alias. Every instance runs the field
 * initializers itself, so its columns are created by that instance and not shared with TABLE.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectsIManageQView extends WRelationalPath<QProjectsIManageQView> {

    /**
     * A compile-time constant, so it already holds its value when TABLE is constructed during
     * class initialization and hands it to the superclass.
     */
    public static final String TABLE_NAME = "ProjectsIManageQ";

    /**
     * Created once when the class is initialized; every later use of TABLE sees this same
     * unaliased instance.
     */
    public static final QProjectsIManageQView TABLE = new QProjectsIManageQView();

    private static final long serialVersionUID = 1L;

    /**
     * Positions run from 1 to 23 in declaration order. A new column takes the next index, and its
     * name string must be copied exactly, since that string is the name the metadata carries.
     */
    public final ObjectIDColumn managerID = createObjectIDColumn(ColumnMetadata.named("Manager_ID").withIndex(1));
    public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("Project_ID").withIndex(2));
    /**
     * Separate from projectID at position 2: this is P_ID at position 3, the first of the P_
     * columns that follow.
     */
    public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_ID").withIndex(3));
    public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(4));
    public final TimestampColumn pLastModified = createTimestampColumn(ColumnMetadata.named("P_Last_Modified").withIndex(5));
    public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_Manager_Id").withIndex(6));
    public final StringColumn pDescription = createStringColumn(ColumnMetadata.named("P_Description").withIndex(7));
    public final TimestampColumn pModifiedDate = createTimestampColumn(ColumnMetadata.named("P_Modified_date").withIndex(8));
    public final TimestampColumn pCreatedDate = createTimestampColumn(ColumnMetadata.named("P_Created_Date").withIndex(9));
    public final ObjectIDColumn pCreatorID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Id").withIndex(10));
    public final ObjectIDColumn pCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Delegate_Id").withIndex(11));
    public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(12));
    public final TimestampColumn pDueDate = createTimestampColumn(ColumnMetadata.named("P_Due_date").withIndex(13));
    public final ObjectIDColumn pDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("P_DueDate_Attribute_ID").withIndex(14));
    public final IntColumn pDueDateOffset = createIntColumn(ColumnMetadata.named("P_DueDate_Offset").withIndex(15));
    public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_Group_PM").withIndex(16));
    public final StringColumn pThumbnailUrl = createStringColumn(ColumnMetadata.named("P_Thumbnail_Url").withIndex(17));
    public final ObjectIDColumn pThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").withIndex(18));
    public final BooleanColumn pIsTemplate = createBooleanColumn(ColumnMetadata.named("P_isTemplate").withIndex(19));
    /**
     * Created by createSmallIntColumn but declared as ShortColumn, the same pairing used for
     * pIsProjectStatusActive on the next line.
     */
    public final ShortColumn pProjectPriority = createSmallIntColumn(ColumnMetadata.named("P_Project_Priority").withIndex(20));
    public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(ColumnMetadata.named("P_Is_project_status_active").withIndex(21));
    public final StringColumn gGroupName = createStringColumn(ColumnMetadata.named("G_GroupName").withIndex(22));
    public final StringColumn uLastName = createStringColumn(ColumnMetadata.named("U_LastName").withIndex(23));

    /**
     * Passes the class, the alias and TABLE_NAME up, so the view name stays the same while this
     * instance is known by the alias.
     */
    public QProjectsIManageQView(String alias) {
        super(QProjectsIManageQView.class, alias, TABLE_NAME);
    }

    /**
     * Uses the superclass constructor that takes no alias; TABLE is built this way.
     */
    public QProjectsIManageQView() {
        super(QProjectsIManageQView.class, TABLE_NAME);
    }
}
