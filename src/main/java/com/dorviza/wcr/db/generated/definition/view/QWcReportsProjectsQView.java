/*
 * Maps the relation WcReports_ProjectsQ as a typed path of 31 columns for building queries. The
 * shared TABLE instance is created at class load, and further instances come from the string
 * constructor. Each field is built after the superclass constructor has run, by an inherited
 * factory that turns a QueryDSL ColumnMetadata (name plus 1-based position) into a column of the
 * matching kind: id, string, timestamp, short, boolean or double.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QWcReportsProjectsQView extends WRelationalPath<QWcReportsProjectsQView> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "WcReports_ProjectsQ" ;
	/**
	 * TABLE_NAME is a compile-time constant, so it is set before this instance is built during
	 * class initialization. A computed name would have to be declared above this line, or the
	 * superclass would be passed null.
	 */
	public static final QWcReportsProjectsQView TABLE = new QWcReportsProjectsQView();
	/**
	 * Indices run without gaps from 1 to 31 in field order. A new column gets index 32 unless the
	 * positions of all later columns are moved as well.
	 */
	public final ObjectIDColumn projectID = createObjectIDColumn(ColumnMetadata.named("Project_Id").withIndex(1));
	public final StringColumn projectName = createStringColumn(ColumnMetadata.named("Project_Name").withIndex(2));
	public final StringColumn projectDescription = createStringColumn(ColumnMetadata.named("Project_Description").withIndex(3));
	public final StringColumn projectThumbnailUrl = createStringColumn(ColumnMetadata.named("Project_ThumbnailUrl").withIndex(4));
	public final TimestampColumn projectCreatedDate = createTimestampColumn(ColumnMetadata.named("Project_CreatedDate").withIndex(5));
	/**
	 * Creator data comes as an id at 6 and a display string at 7, and its delegate comes the same
	 * way at 8 and 9. Each is a separate column, so filtering by id and showing the name need
	 * different fields.
	 */
	public final ObjectIDColumn projectCreatorID = createObjectIDColumn(ColumnMetadata.named("Project_CreatorId").withIndex(6));
	public final StringColumn projectCreator = createStringColumn(ColumnMetadata.named("Project_Creator").withIndex(7));
	public final ObjectIDColumn projectCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("Project_CreatorDelegateId").withIndex(8));
	public final StringColumn projectCreatorDelegate = createStringColumn(ColumnMetadata.named("Project_CreatorDelegate").withIndex(9));
	public final TimestampColumn projectModifiedDate = createTimestampColumn(ColumnMetadata.named("Project_ModifiedDate").withIndex(10));
	public final TimestampColumn projectDueDate = createTimestampColumn(ColumnMetadata.named("Project_DueDate").withIndex(11));
	/**
	 * The same column name appears in QWcReportsProjectAttrQView at position 2, which is the only
	 * column besides Project_Id that the two views share.
	 */
	public final ObjectIDColumn projectAttrCatID = createObjectIDColumn(ColumnMetadata.named("Project_AttrCatId").withIndex(12));
	public final ObjectIDColumn projectStatusID = createObjectIDColumn(ColumnMetadata.named("Project_StatusId").withIndex(13));
	public final StringColumn projectStatusName = createStringColumn(ColumnMetadata.named("Project_StatusName").withIndex(14));
	/**
	 * createSmallIntColumn yields a ShortColumn, so the active flag is read as a short, not as a
	 * boolean like projectManagerIsGroup at 16. Conditions on it compare numbers.
	 */
	public final ShortColumn projectIsActive = createSmallIntColumn(ColumnMetadata.named("Project_IsActive").withIndex(15));
	public final BooleanColumn projectManagerIsGroup = createBooleanColumn(ColumnMetadata.named("Project_ManagerIsGroup").withIndex(16));
	public final ObjectIDColumn projectManagerID = createObjectIDColumn(ColumnMetadata.named("Project_ManagerId").withIndex(17));
	public final StringColumn projectManager = createStringColumn(ColumnMetadata.named("Project_Manager").withIndex(18));
	public final ObjectIDColumn projectSalesPersonID = createObjectIDColumn(ColumnMetadata.named("Project_SalesPersonId").withIndex(19));
	public final StringColumn projectSalesPerson = createStringColumn(ColumnMetadata.named("Project_SalesPerson").withIndex(20));
	public final ObjectIDColumn projectCustomerID = createObjectIDColumn(ColumnMetadata.named("Project_CustomerId").withIndex(21));
	public final ObjectIDColumn projectCustomerLocationID = createObjectIDColumn(ColumnMetadata.named("Project_CustomerLocationId").withIndex(22));
	public final StringColumn projectCustomerLocation = createStringColumn(ColumnMetadata.named("Project_CustomerLocation").withIndex(23));
	public final StringColumn projectCustomerLocationShort = createStringColumn(ColumnMetadata.named("Project_CustomerLocationShort").withIndex(24));
	public final StringColumn projectCustomer = createStringColumn(ColumnMetadata.named("Project_Customer").withIndex(25));
	public final StringColumn projectCustomerLegalName = createStringColumn(ColumnMetadata.named("Project_CustomerLegalName").withIndex(26));
	/**
	 * This is a double, so the duration can hold fractional days, such as 1.5, unlike the integer
	 * columns in the other views.
	 */
	public final DoubleColumn projectDurationDays = createDoubleColumn(ColumnMetadata.named("Project_Duration_Days").withIndex(27));
	public final ObjectIDColumn projectSourceProjectID = createObjectIDColumn(ColumnMetadata.named("Project_SourceProjectId").withIndex(28));
	public final StringColumn projectSourceProjectName = createStringColumn(ColumnMetadata.named("Project_SourceProjectName").withIndex(29));
	public final ObjectIDColumn projectSourceTemplateID = createObjectIDColumn(ColumnMetadata.named("Project_SourceTemplateId").withIndex(30));
	public final StringColumn projectSourceTemplateName = createStringColumn(ColumnMetadata.named("Project_SourceTemplateName").withIndex(31));
	
	/**
	 * Passes the given variable, together with the class and TABLE_NAME, to the superclass, giving
	 * an instance separate from TABLE. The no-argument form below passes no variable.
	 */
	public QWcReportsProjectsQView(String variable) {
		super(QWcReportsProjectsQView.class, variable, TABLE_NAME);
	}

	public QWcReportsProjectsQView() {
		super(QWcReportsProjectsQView.class, TABLE_NAME);
	}

	}
