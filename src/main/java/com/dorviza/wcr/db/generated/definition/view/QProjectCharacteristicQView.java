/*
 * Describes the relation named project_characteristicQ for typed query building: each public final
 * field is a column object made from a name and a 1-based position by factory methods inherited
 * from WRelationalPath. Java runs instance field initializers in textual order after the base
 * constructor returns, so the 32 columns are created in index order. Callers either reuse the
 * shared TABLE instance or build an aliased one, then use the column fields in predicates and
 * projections.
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

public class QProjectCharacteristicQView extends WRelationalPath<QProjectCharacteristicQView> {

	/**
	 * Java serialization checks this value when a serialized instance is read back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Both constructors pass this name to the base class. It is a compile-time constant, so it
	 * already holds its value when TABLE on the next line is built.
	 */
	public static final String TABLE_NAME = "project_characteristicQ";
	/**
	 * Built once during class initialization by the no-arg constructor, so callers share one
	 * default instance that has no alias.
	 */
	public static final QProjectCharacteristicQView TABLE = new QProjectCharacteristicQView();

	/**
	 * Columns 1 to 3 are the unprefixed Id, Deleted and Last_Modified. The P_ group (4 to 26) and
	 * the CH_ group (27 to 32) each open with their own Id, Deleted and Last_Modified.
	 */
	public final ObjectIDColumn id = createObjectIDColumn(ColumnMetadata.named("Id").withIndex(1));
	public final BooleanColumn deleted = createBooleanColumn(ColumnMetadata.named("Deleted").withIndex(2));
	public final TimestampColumn lastModified = createTimestampColumn(ColumnMetadata.named("Last_Modified").withIndex(3));
	/**
	 * The quoted string is the column name as ColumnMetadata receives it, mixed casing included.
	 * The Java field name is only a handle, so renaming a field leaves the column it refers to
	 * unchanged.
	 */
	public final ObjectIDColumn pID = createObjectIDColumn(ColumnMetadata.named("P_Id").withIndex(4));
	public final BooleanColumn pDeleted = createBooleanColumn(ColumnMetadata.named("P_Deleted").withIndex(5));
	public final TimestampColumn pLastModified = createTimestampColumn(ColumnMetadata.named("P_Last_Modified").withIndex(6));
	public final StringColumn pProjectName = createStringColumn(ColumnMetadata.named("P_ProjectName").withIndex(7));
	public final ObjectIDColumn pManagerID = createObjectIDColumn(ColumnMetadata.named("P_Manager_Id").withIndex(8));
	public final StringColumn pDescription = createStringColumn(ColumnMetadata.named("P_Description").withIndex(9));
	public final StringColumn pThumbnailUrl = createStringColumn(ColumnMetadata.named("P_Thumbnail_Url").withIndex(10));
	public final ObjectIDColumn pThumbnailFPID = createObjectIDColumn(ColumnMetadata.named("P_Thumbnail_FP_ID").withIndex(11));
	public final BooleanColumn pIsTemplate = createBooleanColumn(ColumnMetadata.named("P_IsTemplate").withIndex(12));
	public final ObjectIDColumn pCustomerID = createObjectIDColumn(ColumnMetadata.named("P_Customer_Id").withIndex(13));
	public final ObjectIDColumn pLocationID = createObjectIDColumn(ColumnMetadata.named("P_Location_Id").withIndex(14));
	public final ObjectIDColumn pSalespersonID = createObjectIDColumn(ColumnMetadata.named("P_Salesperson_Id").withIndex(15));
	/**
	 * The casing differs from neighbouring names ("date" versus "Date"); the string is kept
	 * exactly as written.
	 */
	public final TimestampColumn pModifiedDate = createTimestampColumn(ColumnMetadata.named("P_Modified_date").withIndex(16));
	public final ObjectIDColumn pCategoryID = createObjectIDColumn(ColumnMetadata.named("P_Category_Id").withIndex(17));
	public final TimestampColumn pCreatedDate = createTimestampColumn(ColumnMetadata.named("P_Created_Date").withIndex(18));
	public final ObjectIDColumn pCreatorID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Id").withIndex(19));
	public final ObjectIDColumn pCreatorDelegateID = createObjectIDColumn(ColumnMetadata.named("P_Creator_Delegate_Id").withIndex(20));
	public final ObjectIDColumn pStatusID = createObjectIDColumn(ColumnMetadata.named("P_Status_id").withIndex(21));
	public final TimestampColumn pDueDate = createTimestampColumn(ColumnMetadata.named("P_Due_date").withIndex(22));
	public final ObjectIDColumn pDueDateAttributeID = createObjectIDColumn(ColumnMetadata.named("P_DueDate_Attribute_ID").withIndex(23));
	public final IntColumn pDueDateOffset = createIntColumn(ColumnMetadata.named("P_DueDate_Offset").withIndex(24));
	public final BooleanColumn pGroupPM = createBooleanColumn(ColumnMetadata.named("P_Group_PM").withIndex(25));
	/**
	 * createSmallIntColumn yields a ShortColumn, which is the type callers see for this column.
	 */
	public final ShortColumn pProjectPriority = createSmallIntColumn(ColumnMetadata.named("P_Project_Priority").withIndex(26));
	/**
	 * The CH_ group takes indexes 27 to 32. The shown numbering has no gaps, so a column added
	 * after chFullPathExt would take 33.
	 */
	public final ObjectIDColumn chID = createObjectIDColumn(ColumnMetadata.named("CH_Id").withIndex(27));
	public final BooleanColumn chDeleted = createBooleanColumn(ColumnMetadata.named("CH_Deleted").withIndex(28));
	public final TimestampColumn chLastModified = createTimestampColumn(ColumnMetadata.named("CH_Last_Modified").withIndex(29));
	public final StringColumn chName = createStringColumn(ColumnMetadata.named("CH_Name").withIndex(30));
	public final StringColumn chFullPath = createStringColumn(ColumnMetadata.named("CH_FullPath").withIndex(31));
	public final StringColumn chFullPathExt = createStringColumn(ColumnMetadata.named("CH_FullPathExt").withIndex(32));
	
	/**
	 * Passes the class object, the caller's alias and TABLE_NAME to the base constructor. The
	 * column fields are then initialized on this aliased instance.
	 */
	public QProjectCharacteristicQView(String alias) {
		super(QProjectCharacteristicQView.class, alias, TABLE_NAME);
	}

	/**
	 * TABLE is built with this constructor; it passes only the class object and TABLE_NAME.
	 */
	public QProjectCharacteristicQView() {
		super(QProjectCharacteristicQView.class, TABLE_NAME);
	}

}
