/*
 * Maps the database view Failed_Login_Records_ViewQ to a typed path object with 21 columns. These
 * are nine FLR_ columns at positions 1–9, then twelve U_ columns at 10–21. Each field is built
 * through an inherited createXColumn factory from an exact column name and position. Queries use
 * either the shared TABLE instance or an aliased instance from the constructor that takes a
 * variable.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

/**
 * <p>
 * This class is automatically generated
 */

public class QFailedLoginRecordsViewQView extends WRelationalPath<QFailedLoginRecordsViewQView> {

  /**
   * Fixed serialization id, so the column list can change without the id changing along with it.
   */
  private static final long serialVersionUID = 1L;

  /**
   * A compile-time constant passed to the base class by both constructors. It has to match the
   * view name in the database exactly.
   */
  public static final String TABLE_NAME = "Failed_Login_Records_ViewQ";

  /**
   * Shared instance built once with the no-argument constructor, when the class is initialised.
   */
  public static final QFailedLoginRecordsViewQView TABLE = new QFailedLoginRecordsViewQView();

  /**
   * Start of the FLR_ block, positions 1–9. The fields are initialised in this order after the
   * base constructor returns.
   */
  public final ObjectIDColumn                         flrID                         = createObjectIDColumn( ColumnMetadata.named( "FLR_Id" ).withIndex( 1 ) );
  public final TimestampColumn                        flrLoginTime                  = createTimestampColumn( ColumnMetadata.named( "FLR_Login_Time" ).withIndex( 2 ) );
  public final StringColumn                           flrUserName                   = createStringColumn( ColumnMetadata.named( "FLR_User_Name" ).withIndex( 3 ) );
  public final ObjectIDColumn                         flrSSOIID                     = createObjectIDColumn( ColumnMetadata.named( "FLR_SSOI_Id" ).withIndex( 4 ) );
  public final StringColumn                           flrLoginMethod                = createStringColumn( ColumnMetadata.named( "FLR_Login_Method" ).withIndex( 5 ) );
  public final StringColumn                           flrFailCause                  = createStringColumn( ColumnMetadata.named( "FLR_Fail_Cause" ).withIndex( 6 ) );
  /**
   * The IP address is kept as a plain string column, so filtering on it is text comparison.
   */
  public final StringColumn                           flrIPAddress                  = createStringColumn( ColumnMetadata.named( "FLR_IP_Address" ).withIndex( 7 ) );
  public final TimestampColumn                        flrLastModified               = createTimestampColumn( ColumnMetadata.named( "FLR_Last_Modified" ).withIndex( 8 ) );
  public final BooleanColumn                          flrDeleted                    = createBooleanColumn( ColumnMetadata.named( "FLR_Deleted" ).withIndex( 9 ) );
  /**
   * Start of the U_ block, positions 10–21, following straight on from "FLR_Deleted" at 9.
   */
  public final ObjectIDColumn                         uID                           = createObjectIDColumn( ColumnMetadata.named( "U_Id" ).withIndex( 10 ) );
  public final StringColumn                           uUserName                     = createStringColumn( ColumnMetadata.named( "U_UserName" ).withIndex( 11 ) );
  public final StringColumn                           uFirstName                    = createStringColumn( ColumnMetadata.named( "U_FirstName" ).withIndex( 12 ) );
  public final StringColumn                           uLastName                     = createStringColumn( ColumnMetadata.named( "U_LastName" ).withIndex( 13 ) );
  public final StringColumn                           uEmail                        = createStringColumn( ColumnMetadata.named( "U_Email" ).withIndex( 14 ) );
  public final BooleanColumn                          uDeleted                      = createBooleanColumn( ColumnMetadata.named( "U_Deleted" ).withIndex( 15 ) );
  public final TimestampColumn                        uActiveUntil                  = createTimestampColumn( ColumnMetadata.named( "U_Active_Until" ).withIndex( 16 ) );
  public final BooleanColumn                          uRegisteredUser               = createBooleanColumn( ColumnMetadata.named( "U_Registered_User" ).withIndex( 17 ) );
  public final StringColumn                           uAvatarFilename               = createStringColumn( ColumnMetadata.named( "U_Avatar_Filename" ).withIndex( 18 ) );
  public final ObjectIDColumn                         uAvatarID                     = createObjectIDColumn( ColumnMetadata.named( "U_Avatar_ID" ).withIndex( 19 ) );
  /**
   * "U_Timezone_Id" is a StringColumn, not an ObjectIDColumn, so it is compared as text unlike the
   * other ID columns.
   */
  public final StringColumn                           uTimezoneID                   = createStringColumn( ColumnMetadata.named( "U_Timezone_Id" ).withIndex( 20 ) );
  public final TimestampColumn                        uCreationDate                 = createTimestampColumn( ColumnMetadata.named( "U_Creation_Date" ).withIndex( 21 ) );

  /**
   * Passes the caller's variable and TABLE_NAME to the base class, so this view can be referenced
   * more than once in a query under different aliases.
   */
  public QFailedLoginRecordsViewQView(String variable) {
    super( QFailedLoginRecordsViewQView.class, variable, TABLE_NAME );
  }

  /**
   * Used for the static TABLE. The base class decides which variable this instance gets.
   */
  public QFailedLoginRecordsViewQView() {
    super( QFailedLoginRecordsViewQView.class, TABLE_NAME );
  }

}
