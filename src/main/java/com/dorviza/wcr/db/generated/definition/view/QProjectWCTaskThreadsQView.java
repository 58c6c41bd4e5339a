/*
 * Describes the Project_WCTask_ThreadsQ database view as a Querydsl relational path, so queries
 * can select, filter and join its 32 columns through typed expressions instead of raw SQL strings.
 * Each public final field is built in its initializer by one of the inherited create…Column
 * factories, from a ColumnMetadata that carries the view's column name and position. Field
 * initializers run after the superclass constructor, in textual order, so every instance, the
 * shared TABLE included, holds its own full set of column objects. Callers use TABLE directly, or
 * build an aliased instance when the view must appear more than once in a query.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * QProjectWCTaskThreadsQView is a Querydsl query type for Project_WCTask_ThreadsQ view
 */
public class QProjectWCTaskThreadsQView extends WRelationalPath<QProjectWCTaskThreadsQView> {

  /**
   * Fixed serialization version for the path object; changing it makes instances serialized under
   * the old value fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Both constructors pass this view name to the superclass, so aliased and default instances
   * target the same view.
   */
  public static final String TABLE_NAME = "Project_WCTask_ThreadsQ";
  /**
   * Shared default instance, created once when the class is initialized through the no-argument
   * constructor; a query that joins the view to itself needs a second, aliased instance rather
   * than TABLE used twice.
   */
  public static final QProjectWCTaskThreadsQView TABLE = new QProjectWCTaskThreadsQView();
  
  /**
   * The withIndex values run from 1 to 32 without gaps, in field order, and give each column's
   * position as its ColumnMetadata index; inserting or moving a column means renumbering every
   * later index.
   */
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn pwcttLastUpdatedDate = this.createTimestampColumn(ColumnMetadata.named("PWCTT_Last_Updated_Date").withIndex(1));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwcttID = this.createObjectIDColumn(ColumnMetadata.named("PWCTT_Id").withIndex(2));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn pwcttDeleted = this.createBooleanColumn(ColumnMetadata.named("PWCTT_Deleted").withIndex(3));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn pwcttLastModified = this.createTimestampColumn(ColumnMetadata.named("PWCTT_Last_Modified").withIndex(4));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwcttProjectID = this.createObjectIDColumn(ColumnMetadata.named("PWCTT_Project_Id").withIndex(5));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwcttTaskID = this.createObjectIDColumn(ColumnMetadata.named("PWCTT_Task_Id").withIndex(6));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn pwcttTitle = this.createStringColumn(ColumnMetadata.named("PWCTT_Title").withIndex(7));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwcttAuthorID = this.createObjectIDColumn(ColumnMetadata.named("PWCTT_Author_Id").withIndex(8));
  
  public final com.dorviza.wcr.qdsl.core.columns.IntColumn pwcttTotalMessages = this.createIntColumn(ColumnMetadata.named("PWCTT_Total_Messages").withIndex(9));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn pwcttCreatedDate = this.createTimestampColumn(ColumnMetadata.named("PWCTT_Created_Date").withIndex(10));
  
  /**
   * From index 11 the U_ columns begin, followed by the PWCTTM_ group at 21 and the UPWCTTM_ group
   * at 27; field names carry the same prefixes in lower camel case, so a field's group can be read
   * from its name.
   */
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn uDeleted = this.createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(11));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uUserName = this.createStringColumn(ColumnMetadata.named("U_UserName").withIndex(12));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uFirstName = this.createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(13));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uLastName = this.createStringColumn(ColumnMetadata.named("U_LastName").withIndex(14));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn uActiveUntil = this.createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(15));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn uRegisteredUser = this.createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(16));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uAvatarFilename = this.createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(17));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn uAvatarID = this.createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(18));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn uTimezoneID = this.createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(19));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn uCreationDate = this.createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(20));
  
  /**
   * Each column group has its own Id or deleted-flag columns under a distinct prefix, so a filter
   * on deleted rows has to name the group it means, for example pwcttDeleted versus pwcttmDeleted.
   */
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwcttmID = this.createObjectIDColumn(ColumnMetadata.named("PWCTTM_Id").withIndex(21));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn pwcttmDeleted = this.createBooleanColumn(ColumnMetadata.named("PWCTTM_Deleted").withIndex(22));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn pwcttmLastModified = this.createTimestampColumn(ColumnMetadata.named("PWCTTM_Last_Modified").withIndex(23));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn pwcttmMessage = this.createStringColumn(ColumnMetadata.named("PWCTTM_Message").withIndex(24));
  
  public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn pwcttmAuthorID = this.createObjectIDColumn(ColumnMetadata.named("PWCTTM_Author_Id").withIndex(25));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn pwcttmPostedDate = this.createTimestampColumn(ColumnMetadata.named("PWCTTM_Posted_Date").withIndex(26));
  
  /**
   * The UPWCTTM_ group repeats the deleted, user name, first and last name, active-until and
   * registered-user columns of the U_ group under separate names, so both sets can sit in one
   * result row without a name clash; it has no avatar, timezone or creation-date columns.
   */
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn upwcttmDeleted = this.createBooleanColumn(ColumnMetadata.named("UPWCTTM_Deleted").withIndex(27));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn upwcttmUserName = this.createStringColumn(ColumnMetadata.named("UPWCTTM_UserName").withIndex(28));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn upwcttmFirstName = this.createStringColumn(ColumnMetadata.named("UPWCTTM_FirstName").withIndex(29));
  
  public final com.dorviza.wcr.qdsl.core.columns.StringColumn upwcttmLastName = this.createStringColumn(ColumnMetadata.named("UPWCTTM_LastName").withIndex(30));
  
  public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn upwcttmActiveUntil = this.createTimestampColumn(ColumnMetadata.named("UPWCTTM_Active_Until").withIndex(31));
  
  public final com.dorviza.wcr.qdsl.core.columns.BooleanColumn upwcttmRegisteredUser = this.createBooleanColumn(ColumnMetadata.named("UPWCTTM_Registered_User").withIndex(32));

  /**
   * Builds another path over the same view under the given alias, for self-joins or for using the
   * view in a subquery next to TABLE; the column fields are built again against this instance, so
   * expressions for the aliased view must use this object's fields, not TABLE's.
   */
  public QProjectWCTaskThreadsQView(String alias) {
    super(QProjectWCTaskThreadsQView.class, alias, TABLE_NAME);
  }

  /**
   * No-argument form used by TABLE; it passes no alias and leaves the default to WRelationalPath.
   */
  public QProjectWCTaskThreadsQView() {
    super(QProjectWCTaskThreadsQView.class, TABLE_NAME);
  }
}
