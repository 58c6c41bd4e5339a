/*
 * Describes the relation named ProjectDocProjectQ as a typed query path. It holds 30 final column
 * objects, each made from a column name and a 1-based position by factory methods inherited from
 * WRelationalPath. Columns 1 to 7 carry the lower-case pd_ prefix and columns 8 to 30 the P_
 * prefix. Since field initializers run top to bottom once the base constructor has finished,
 * column objects exist only on a fully constructed instance, shared TABLE or aliased.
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

public class QProjectDocProjectQView extends WRelationalPath<QProjectDocProjectQView> {

	private static final long serialVersionUID = 1L;
	/**
	 * Constant name given to the base class by both constructors. It has no underscore between
	 * words, unlike the other views' names, and is passed exactly as written.
	 */
	public static final String TABLE_NAME = "ProjectDocProjectQ";
	/**
	 * Shared instance with no alias, created when the class is first initialized.
	 */
	public static final QProjectDocProjectQView TABLE = new QProjectDocProjectQView();

	/**
	 * The pd_ prefix is lower case here, while other views spell the same group PD_. Each name
	 * string is used exactly as written, so the two must not be merged.
	 */
	public final ObjectIDColumn pdID = createObjectIDColumn(ColumnMetadata.named("pd_Id").withIndex(1));
	public final BooleanColumn pdDeleted = createBooleanColumn(ColumnMetadata.named("pd_Deleted").withIndex(2));
	public final TimestampColumn pdLastModified = createTimestampColumn(ColumnMetadata.named("pd_Last_Modified").withIndex(3));
	/**
	 * pd_Project_Id and P_Id at index 8 are separate columns, both typed as ObjectIDColumn. A
	 * predicate comparing them uses matching column types.
	 */
	public final ObjectIDColumn pdProjectID = createObjectIDColumn(ColumnMetadata.named("pd_Project_Id").withIndex(4));
	public final ObjectIDColumn pdFolderID = createObjectIDColumn(ColumnMetadata.named("pd_Folder_Id").withIndex(5));
	public final ObjectIDColumn pdDocID = createObjectIDColumn(ColumnMetadata.named("pd_Doc_Id").withIndex(6));
	public final ObjectIDColumn pdVersionID = createObjectIDColumn(ColumnMetadata.named("pd_Version_Id").withIndex(7));
	/**
	 * The P_ group starts here at index 8 and runs to 30, four positions later than the same
	 * columns in project_characteristicQ. Code that reads columns by position cannot reuse indexes
	 * across the two views.
	 */
	public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(8));
	public final BooleanColumn pDeleted = createBooleanColumn(ColumnMetadata.named("P_Deleted").withIndex(9));
	public final TimestampColumn pLastModified = createTimestampColumn(ColumnMetadata.named("P_Last_Modified").withIndex(10));
	public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(11));
	public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_Manager_Id").withIndex(12));
	public final StringColumn pDescription = createStringColumn(ColumnMetadata.named("P_Description").withIndex(13));
	public final StringColumn pThumbnailUrl = createStringColumn(ColumnMetadata.named("P_Thumbnail_Url").withIndex(14));
	public final ObjectIDColumn pThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").withIndex(15));
	public final BooleanColumn pIsTemplate = createBooleanColumn(ColumnMetadata.named("P_IsTemplate").withIndex(16));
	public final ObjectIDColumn pCustomerID = createObjectIDColumn(ColumnMetadata.named("P_Customer_Id").withIndex(17));
	public final ObjectIDColumn pLocationID = createObjectIDColumn(ColumnMetadata.named("P_Location_Id").withIndex(18));
	public final ObjectIDColumn pSalespersonID = createObjectIDColumn(ColumnMetadata.named("P_Salesperson_Id").withIndex(19));
	public final TimestampColumn pModifiedDate = createTimestampColumn(ColumnMetadata.named("P_Modified_date").withIndex(20));
	public final ObjectIDColumn pCategoryID = createObjectIDColumn(ColumnMetadata.named("P_Category_Id").withIndex(21));
	public final TimestampColumn pCreatedDate = createTimestampColumn(ColumnMetadata.named("P_Created_Date").withIndex(22));
	public final ObjectIDColumn pCreatorID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Id").withIndex(23));
	public final ObjectIDColumn pCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Delegate_Id").withIndex(24));
	/**
	 * "P_Status_id" ends in lower-case "id", unlike most names here; the string is kept as
	 * written.
	 */
	public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(25));
	public final TimestampColumn pDueDate = createTimestampColumn(ColumnMetadata.named("P_Due_date").withIndex(26));
	public final ObjectIDColumn pDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("P_DueDate_Attribute_ID").withIndex(27));
	/**
	 * The only integer-typed column in this view, built with createIntColumn.
	 */
	public final IntColumn pDueDateOffset = createIntColumn(ColumnMetadata.named("P_DueDate_Offset").withIndex(28));
	public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_Group_PM").withIndex(29));
	/**
	 * Last column, index 30. A new column appended after it would take 31 so the numbering stays
	 * unbroken.
	 */
	public final ShortColumn pProjectPriority = createSmallIntColumn(ColumnMetadata.named("P_Project_Priority").withIndex(30));
	
	/**
	 * Sends the caller's alias, with the class object and TABLE_NAME, to the base constructor. The
	 * 30 column fields are then built on this aliased instance.
	 */
	public QProjectDocProjectQView(String alias) {
		super(QProjectDocProjectQView.class, alias, TABLE_NAME);
	}

	/**
	 * Constructor used for TABLE; no alias is given, only the class object and the relation name.
	 */
	public QProjectDocProjectQView() {
		super(QProjectDocProjectQView.class, TABLE_NAME);
	}

}
