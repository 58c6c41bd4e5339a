/*
 * Describes the projectsAllQ view for type-safe SQL queries. It has 22 column fields, each built
 * from ColumnMetadata.named with its SQL name and a position from 1 to 22. These fields are
 * created for each instance after the WRelationalPath constructor returns. Queries use either the
 * shared static TABLE or an aliased instance, and they reach columns through its fields.
 */
package com.dorviza.wcr.db.generated.definition.view;

import static com.querydsl.sql.ColumnMetadata.named;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;

/**
 * ProjectsAllQ generated code (Table : projectsAllQ / Class : QProjectsAllQView)
 */
public class QProjectsAllQView extends WRelationalPath<QProjectsAllQView> {

	/**
	 * Fixes the serialization version so that it does not depend on the default computed from the
	 * class shape, which would change whenever columns are added.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Database table name
	 */
	public static final String TABLE_NAME = "projectsAllQ";

	/**
	 * Database table reference
	 */
	public static final QProjectsAllQView TABLE = new QProjectsAllQView();

	// Column definitions

	public final ObjectIDColumn  managerID = createObjectIDColumn(named("Manager_ID").withIndex(1));
	/**
	 * Positions 1 and 2 hold Manager_ID and member_user_ID. The P_ project columns follow at
	 * positions 3 through 20, and positions 21 and 22 add G_GroupName and U_LastName, so a new
	 * column would take position 23.
	 */
	public final ObjectIDColumn  memberUserID = createObjectIDColumn(named("member_user_ID").withIndex(2));
	public final ObjectIDColumn  pID = createObjectIDColumn(named("P_ID").withIndex(3));
	public final StringColumn pProjectName = createStringColumn(named("P_ProjectName").withIndex(4));
	public final TimestampColumn  pLastModified = createTimestampColumn(named("P_Last_Modified").withIndex(5));
	public final ObjectIDColumn  pManagerID = createObjectIDColumn(named("P_Manager_Id").withIndex(6));
	public final StringColumn pDescription = createStringColumn(named("P_Description").withIndex(7));
	public final TimestampColumn  pModifiedDate = createTimestampColumn(named("P_Modified_date").withIndex(8));
	public final TimestampColumn  pCreatedDate = createTimestampColumn(named("P_Created_Date").withIndex(9));
	public final ObjectIDColumn  pCreatorID = createObjectIDColumn(named("P_Creator_Id").withIndex(10));
	public final ObjectIDColumn  pCreatorDelegateID = createObjectIDColumn(named("P_Creator_Delegate_Id").withIndex(11));
	public final ObjectIDColumn  pStatusID = createObjectIDColumn(named("P_Status_id").withIndex(12));
	public final TimestampColumn  pDueDate = createTimestampColumn(named("P_Due_date").withIndex(13));
	public final ObjectIDColumn  pDueDateAttributeID = createObjectIDColumn(named("P_DueDate_Attribute_ID").withIndex(14));
	public final IntColumn pDueDateOffset = createIntColumn(named("P_DueDate_Offset").withIndex(15));
	public final BooleanColumn pGroupPM = createBooleanColumn(named("P_Group_PM").withIndex(16));
	public final StringColumn pThumbnailUrl = createStringColumn(named("P_Thumbnail_Url").withIndex(17));
	public final ObjectIDColumn  pThumbnailFPID = createObjectIDColumn(named("P_Thumbnail_FP_ID").withIndex(18));
	/**
	 * Priority and the project-status column at position 20 are SMALLINT, read as Short values.
	 * Comparisons on them use numbers within the short range, not booleans.
	 */
	public final ShortColumn pProjectPriority = createSmallIntColumn(named("P_Project_Priority").withIndex(19));
	public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(named("P_Is_project_status_active").withIndex(20));
	public final StringColumn gGroupName = createStringColumn(named("G_GroupName").withIndex(21));
	public final StringColumn uLastName = createStringColumn(named("U_LastName").withIndex(22));
	
	// Constructors

	/**
	 * Constructor with alias
	 * 
	 * @param variable the alias of the view
	 */
	public QProjectsAllQView(String variable) {
		// Creates an aliased path over projectsAllQ, so the same view can appear more than once in
		// one query, each time with its own alias and its own 22 column objects.
		super(QProjectsAllQView.class, variable, TABLE_NAME);
	}

	/**
	 * Default constructor
	 */
	public QProjectsAllQView() {
		// This form initializes the shared static TABLE, which callers needing only a single
		// reference can reuse.
		super(QProjectsAllQView.class, TABLE_NAME);
	}
}
