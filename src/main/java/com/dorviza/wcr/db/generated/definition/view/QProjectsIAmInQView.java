/*
 * Describes the ProjectsIAmInQ view for type-safe SQL queries. It declares 22 column fields, built
 * from ColumnMetadata.named with each SQL name and a position from 1 to 22. These fields are
 * instantiated for each object after the WRelationalPath constructor returns. Callers build
 * queries from the static TABLE or from an aliased instance.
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
 * ProjectsIAmInQ generated code (Table : ProjectsIAmInQ / Class : QProjectsIAmInQView)
 */
public class QProjectsIAmInQView extends WRelationalPath<QProjectsIAmInQView> {

	/**
	 * Fixes the serialization version, so it does not vary with the class shape the way the
	 * computed default would.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Database table name
	 */
	public static final String TABLE_NAME = "ProjectsIAmInQ";

	/**
	 * Database table reference
	 */
	public static final QProjectsIAmInQView TABLE = new QProjectsIAmInQView();

	// Column definitions

	public final ObjectIDColumn memberUserID = createObjectIDColumn(named("member_user_ID").withIndex(1));
	/**
	 * Project_ID at position 2 and P_ID at position 3 are distinct columns, both of type
	 * ObjectIDColumn. A join or filter must name the intended field, projectID or pID, because the
	 * two are not interchangeable in the query.
	 */
	public final ObjectIDColumn projectID = createObjectIDColumn(named("Project_ID").withIndex(2));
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
	 * Priority and the project-status column are SMALLINT, read as Short values, so filters
	 * compare them with numbers.
	 */
	public final ShortColumn pProjectPriority = createSmallIntColumn(named("P_Project_Priority").withIndex(19));
	public final ShortColumn pIsProjectStatusActive = createSmallIntColumn(named("P_Is_project_status_active").withIndex(20));
	/**
	 * Positions 21 and 22 add G_GroupName and U_LastName after the P_ columns, so a column added
	 * later would take position 23.
	 */
	public final StringColumn gGroupName = createStringColumn(named("G_GroupName").withIndex(21));
	public final StringColumn uLastName = createStringColumn(named("U_LastName").withIndex(22));
	
	// Constructors

	/**
	 * Constructor with alias
	 * 
	 * @param variable the alias of the view
	 */
	public QProjectsIAmInQView(String variable) {
		// Creates an aliased path over ProjectsIAmInQ, letting a query use the view more than
		// once, each time with its own alias and its own set of column objects.
		super(QProjectsIAmInQView.class, variable, TABLE_NAME);
	}

	/**
	 * Default constructor
	 */
	public QProjectsIAmInQView() {
		// This form builds the shared static TABLE, which single-reference callers can reuse.
		super(QProjectsIAmInQView.class, TABLE_NAME);
	}
}
