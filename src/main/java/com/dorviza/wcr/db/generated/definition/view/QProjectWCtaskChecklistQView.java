/*
 * Describes the Project_WCtask_ChecklistQ database view as a Querydsl relational path with 56
 * typed columns, arranged by name prefix into the WCT_ group, the single P_ID column, and the
 * PWCTCHK_, WCTCHK_, U_ and DEL_ groups. Each public final field is built in its initializer by an
 * inherited create…Column factory from a ColumnMetadata holding the column's name and position, so
 * every instance, the shared TABLE included, carries its own column objects. Identifier columns
 * use ObjectIDColumn, most flags BooleanColumn, and a few flags and the display order ShortColumn.
 * Queries use TABLE directly or an aliased instance when the view appears more than once.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QProjectWCtaskChecklistQView is a Querydsl query type for Project_WCtask_ChecklistQ view
 */
public class QProjectWCtaskChecklistQView extends WRelationalPath<QProjectWCtaskChecklistQView> {

  /**
   * Fixed serialization version for the path object; changing it breaks deserialization of
   * instances written under the old value.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Both constructors pass this view name to the superclass, so aliased and default instances
   * target the same view.
   */
  public static final String TABLE_NAME = "Project_WCtask_ChecklistQ";
  /**
   * Shared default instance built once at class initialization through the no-argument
   * constructor; joining the view to itself needs an aliased instance as the second reference.
   */
  public static final QProjectWCtaskChecklistQView TABLE = new QProjectWCtaskChecklistQView();
  
  /**
   * The withIndex values run from 1 to 56 without gaps in field order; adding or moving a column
   * means renumbering every later index. Names passed to ColumnMetadata.named are kept exactly as
   * written, letter case included, and must stay in step with the view's own column names.
   */
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn wctTaskID = this.createObjectIDColumn(ColumnMetadata.named("WCT_Task_Id").withIndex(1));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn wctDeleted = this.createBooleanColumn(ColumnMetadata.named("WCT_Deleted").withIndex(2));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn wctLastModified = this.createTimestampColumn(ColumnMetadata.named("WCT_Last_Modified").withIndex(3));
  
  /**
   * P_ID is the only column without a group of its own; it sits at position 4 between WCT_
   * columns, so positions follow the view's column order rather than grouping by prefix.
   */
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pID = this.createObjectIDColumn(ColumnMetadata.named("P_ID").withIndex(4));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn wctTaskTypeID = this.createObjectIDColumn(ColumnMetadata.named("WCT_Task_type_ID").withIndex(5));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn wctTaskName = this.createStringColumn(ColumnMetadata.named("WCT_Task_Name").withIndex(6));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn wctTaskDescription = this.createStringColumn(ColumnMetadata.named("WCT_Task_Description").withIndex(7));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn wctTaskStatusID = this.createObjectIDColumn(ColumnMetadata.named("WCT_Task_Status_ID").withIndex(8));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn wctDueDate = this.createTimestampColumn(ColumnMetadata.named("WCT_Due_Date").withIndex(9));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn wctStartedDate = this.createTimestampColumn(ColumnMetadata.named("WCT_Started_Date").withIndex(10));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn wctEstimatedDate = this.createTimestampColumn(ColumnMetadata.named("WCT_Estimated_DAte").withIndex(11));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn wctCompletedDate = this.createTimestampColumn(ColumnMetadata.named("WCT_Completed_DAte").withIndex(12));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn wctCreatedDate = this.createTimestampColumn(ColumnMetadata.named("WCT_Created_Date").withIndex(13));
  
  /**
   * The PWCTCHK_ group spans positions 14 to 23 and carries its own project and task IDs alongside
   * the WCT_Task_Id at position 1; this class states no link between them, so any join or filter
   * condition relating them is written by the query.
   */
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwctchkID = this.createObjectIDColumn(ColumnMetadata.named("PWCTCHK_ID").withIndex(14));
  
  /**
   * Unlike the deleted flags of the WCT_, WCTCHK_, U_ and DEL_ groups, which are BooleanColumn,
   * this one is a ShortColumn made through createSmallIntColumn, so code filtering on it works
   * with that numeric column type rather than a boolean one.
   */
  public final com.dorviza.wcr.qdsl.core.columns.ShortColumn pwctchkDeleted = this.createSmallIntColumn(ColumnMetadata.named("PWCTCHK_Deleted").withIndex(15));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn pwctchkLastModified = this.createTimestampColumn(ColumnMetadata.named("PWCTCHK_Last_Modified").withIndex(16));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwctchkProjectID = this.createObjectIDColumn(ColumnMetadata.named("PWCTCHK_Project_ID").withIndex(17));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwctchkTaskID = this.createObjectIDColumn(ColumnMetadata.named("PWCTCHK_Task_ID").withIndex(18));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwctchkChecklistID = this.createObjectIDColumn(ColumnMetadata.named("PWCTCHK_Checklist_ID").withIndex(19));
  
  /**
   * Also a ShortColumn from createSmallIntColumn, like the PWCTCHK_ deleted flag above, so
   * conditions on the checked state are written against a small-int column.
   */
  public final com.dorviza.wcr.qdsl.core.columns.ShortColumn pwctchkIsChecked = this.createSmallIntColumn(ColumnMetadata.named("PWCTCHK_Is_Checked").withIndex(20));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwctchkCheckUserID = this.createObjectIDColumn(ColumnMetadata.named("PWCTCHK_Check_User_ID").withIndex(21));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwctchkCheckDelegateID = this.createObjectIDColumn(ColumnMetadata.named("PWCTCHK_Check_Delegate_ID").withIndex(22));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn pwctchkCheckDate = this.createTimestampColumn(ColumnMetadata.named("PWCTCHK_Check_Date").withIndex(23));
  
  /**
   * The WCTCHK_ group spans positions 24 to 29; like PWCTCHK_ it keeps its own ID, deleted and
   * last-modified columns, so each group's state is read from its own fields.
   */
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn wctchkID = this.createObjectIDColumn(ColumnMetadata.named("WCTCHK_id").withIndex(24));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn wctchkDeleted = this.createBooleanColumn(ColumnMetadata.named("WCTCHK_Deleted").withIndex(25));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn wctchkLastModified = this.createTimestampColumn(ColumnMetadata.named("WCTCHK_Last_Modified").withIndex(26));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn wctchkTaskTypeID = this.createObjectIDColumn(ColumnMetadata.named("WCTCHK_Task_Type_ID").withIndex(27));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn wctchkItemName = this.createStringColumn(ColumnMetadata.named("WCTCHK_Item_Name").withIndex(28));
  
  /**
   * Display order is the third ShortColumn in the view and the only one of them outside the
   * PWCTCHK_ group.
   */
  public final com.dorviza.wcr.qdsl.core.columns.ShortColumn wctchkDisplayOrder = this.createSmallIntColumn(ColumnMetadata.named("WCTCHK_Display_Order").withIndex(29));
  
  /**
   * The U_ group spans positions 30 to 48; at 19 columns it is the widest group in the view.
   */
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn uID = this.createObjectIDColumn(ColumnMetadata.named("U_Id").withIndex(30));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn uDeleted = this.createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(31));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn uLastModified = this.createTimestampColumn(ColumnMetadata.named("U_Last_Modified").withIndex(32));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uUserName = this.createStringColumn(ColumnMetadata.named("U_UserName").withIndex(33));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uPwrd = this.createStringColumn(ColumnMetadata.named("U_Pwrd").withIndex(34));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn uLocationID = this.createObjectIDColumn(ColumnMetadata.named("U_Location_Id").withIndex(35));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uLastName = this.createStringColumn(ColumnMetadata.named("U_LastName").withIndex(36));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uFirstName = this.createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(37));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uEmail = this.createStringColumn(ColumnMetadata.named("U_Email").withIndex(38));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn uGuaranteedAccess = this.createBooleanColumn(ColumnMetadata.named("U_Guaranteed_Access").withIndex(39));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uPhoneNumber = this.createStringColumn(ColumnMetadata.named("U_PhoneNumber").withIndex(40));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uMobileNumber = this.createStringColumn(ColumnMetadata.named("U_MobileNumber").withIndex(41));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uFunction = this.createStringColumn(ColumnMetadata.named("U_Function").withIndex(42));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn uActiveUntil = this.createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(43));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn uRegisteredUser = this.createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(44));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uAvatarFilename = this.createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(45));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn uAvatarID = this.createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(46));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uTimezoneID = this.createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(47));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn uCreationDate = this.createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(48));
  
  /**
   * The DEL_ group, positions 49 to 56, repeats the ID, deleted, user name, first and last name,
   * email, active-until and registered-user columns of the U_ group under separate names, so both
   * sets can be returned in one row without a name clash.
   */
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn delID = this.createObjectIDColumn(ColumnMetadata.named("DEL_Id").withIndex(49));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn delDeleted = this.createBooleanColumn(ColumnMetadata.named("DEL_Deleted").withIndex(50));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn delUserName = this.createStringColumn(ColumnMetadata.named("DEL_UserName").withIndex(51));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn delFirstName = this.createStringColumn(ColumnMetadata.named("DEL_FirstName").withIndex(52));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn delLastName = this.createStringColumn(ColumnMetadata.named("DEL_LastName").withIndex(53));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn delEmail = this.createStringColumn(ColumnMetadata.named("DEL_Email").withIndex(54));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn delActiveUntil = this.createTimestampColumn(ColumnMetadata.named("DEL_Active_Until").withIndex(55));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn delRegisteredUser = this.createBooleanColumn(ColumnMetadata.named("DEL_Registered_User").withIndex(56));

  /**
   * Builds another path over the same view under the given alias; its column fields are built
   * again against this instance, so expressions for the aliased view must use this object's fields
   * rather than TABLE's.
   */
  public QProjectWCtaskChecklistQView(String alias) {
    super(QProjectWCtaskChecklistQView.class, alias, TABLE_NAME);
  }

  /**
   * No-argument form used by TABLE; it passes no alias and leaves the default to WRelationalPath.
   */
  public QProjectWCtaskChecklistQView() {
    super(QProjectWCtaskChecklistQView.class, TABLE_NAME);
  }
}
