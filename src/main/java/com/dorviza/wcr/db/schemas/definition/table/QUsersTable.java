package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.enums.DataFeature;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QDataListOption;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.wcr.qdsl.core.tables.data.QValue;

import java.util.List;
import java.util.Optional;

/**
 * One row per login account. The table is seeded with four fixed accounts from defaultValues, and
 * ownerID points back into this same table.
 */
public class QUsersTable extends QIdTable<QUsersTable> {
  private static final long serialVersionUID = 1L;
  public static final String TABLE_NAME = "Users";
  public static final QUsersTable TABLE = new QUsersTable();

  /**
   * The LoginID of the user.
   */
  public final StringColumn userName = stringColumn("UserName").size(500).build();

  /**
   * The password of the user. Needed for as well system and LDAP users
   */
  public final StringColumn pwrd = stringColumn("Pwrd").size(256).nullable().build();

  /**
   * Location of the user.
   */
  public final ObjectIDColumn locationId = objectIDColumn("Location_Id").nullable().build();

  /**
   * The Lastname of the real user
   */
  public final StringColumn lastName = stringColumn("LastName").size(50).build();

  /**
   * The Firstname of the real user
   */
  public final StringColumn firstName = stringColumn("FirstName").size(50).nullable().build();

  /**
   * E-mail address of the user
   */
  public final StringColumn email = stringColumn("Email").size(128).nullable().build();

  /**
   * Key for internal access for the software To assure unique writes to the database
   */
  public final StringColumn userKey = stringColumn("User_key").size(128).build();

  /**
   * Defines that the user has unlimited access to the system due to an integer based security system
   */
  public final BooleanColumn guaranteedAccess = booleanColumn("guaranteed_access").build();

  /**
   * This is the date and time of the last password modification. It is used to decide if the password is expired
   */
  public final TimestampColumn pwrdLastModified = timestampColumn("Pwrd_Last_Modified").build();

  /**
   * If this is true then system does not check the expiration time of the password, the user must answer this at his very first login.
   */
  public final BooleanColumn pwrdForcedExpired = booleanColumn("Pwrd_Forced_Expired").build();

  /**
   * contains the Phone Number of the user. Could be bigger than mobile number
   */
  public final StringColumn phoneNumber = stringColumn("PhoneNumber").size(50).nullable().build();

  /**
   * contains the Mobile Number of the user. Could be smaller than phone number
   */
  public final StringColumn mobileNumber = stringColumn("MobileNumber").size(50).nullable().build();

  /**
   * Function title of the user. Could be empty
   */
  public final StringColumn userFunction = stringColumn("UserFunction").size(255).nullable().build();

  /**
   * flag able to create stages
   */
  public final BooleanColumn taskTypeCreator = booleanColumn("task_type_creator").build();

  /**
   * this implies if the user is a LDAP user
   */
  public final BooleanColumn lDAPUser = booleanColumn("LDAP_user").build();

  /**
   * This implies if the user has a rights to allow modifying/creating users e.g. in CM, in webapp - has data under the "User rights" tab
   */
  public final BooleanColumn userCreator = booleanColumn("User_Creator").build();

  // todo has null not as 0
  public final ObjectIDColumn ownerID = objectIDColumn("Owner_ID").nullable().build();

  // todo has null not as 0
  public final IntColumn hashVersion = intColumn("Hash_Version").defaultValue(0).build();

  // todo has null not as 0
  public final IntColumn nConsecutiveFailedLogins = intColumn("N_Consecutive_Failed_Logins").defaultValue(-1).build();

  public final TimestampColumn consFailLoginsBlockedDate = timestampColumn("Cons_Fail_Logins_Blocked_Date").nullable().build();

  // todo has null not as -1
  public final IntColumn maxSessions = intColumn("MaxSessions").defaultValue(-1).build();

  public final TimestampColumn activeUntil = timestampColumn("Active_Until").nullable().build();

  /**
   * if AutoDeacAfterActivation is set, then this user will be deactivated as soon as he logs in first time using the new password. Default Value: 0
   */
  public final IntColumn autoDeacAfterActivation = intColumn("AutoDeacAfterActivation").defaultValue(0).nullable().build();

  /**
   * Flag which indicates whether the user is a registered (non-guest) user or not.
   */
  public final BooleanColumn registeredUser = booleanColumn("Registered_User").build();

  public final StringColumn avatarFilename = stringColumn("Avatar_Filename").size(256).nullable().build();

  public final ObjectIDColumn avatarID = objectIDColumn("Avatar_ID").nullable().build();

  /**
   * Flag indicating whether the user can access the "User Feedback" tab under user administration.
   */
  public final BooleanColumn supportUser = booleanColumn("Support_User").build();

  public final StringColumn timezoneId = stringColumn("Timezone_Id").size(40).nullable().build();

  /**
   * The user creation date is saved in this column.
   */
  public final TimestampColumn creationDate = timestampColumn("Creation_Date").defaultCurrentDate().nullable().build();

  @Override
  protected IntColumn getSiteIndex(QSitesTable sites) {
    return sites.lastUserIndex;
  }

  @Override
  public List<QLink> foreignKeys() {
    QLocationsTable locations = new QLocationsTable();
    // A second Users instance is the target of the self-referencing ownerID link.
    QUsersTable users = new QUsersTable();
    QAvatarTable avatar = new QAvatarTable();
    return List.of(
        QLink.hardLink(locationId, locations).build(),
        QLink.hardLink(ownerID, users).build(),
        QLink.hardLink(avatarID, avatar).delayed().build()
    );
  }

  public Optional<QDataList> defaultData() {
    QDataList.Builder builder = QDataList.builder();
    builder.addOption(QDataListOption.builder(userKey).feature(DataFeature.MUTABLE).build());
    // Each seed row fills only six columns. Other columns fall back to what they declare, for
    // example maxSessions -1 and hashVersion 0.
    for (Data d : defaultValues) {
      builder.addValue(QValue.builder()
          .add(id, d.id())
          .add(userName, d.userName())
          .add(lastName, d.lastName())
          .add(userKey, d.userKey())
          .add(guaranteedAccess, d.guaranteedAccess())
          .add(nConsecutiveFailedLogins, d.nConsecutiveFailedLogins())
          .build());
    }
    return Optional.of(builder.build());
  }

  /**
   * Holder for one seed row. Its fields match the columns added in defaultData.
   */
  private record Data(String id, String userName, String lastName, String userKey, boolean guaranteedAccess, int nConsecutiveFailedLogins) {
  }

  /**
   * The ids and names are fixed, and each userName must stay distinct because of the unique
   * username index. None of the seeded accounts has guaranteedAccess. ADMIN starts with a
   * failed-login count of 0, the other three with 9999.
   */
  private static final List<Data> defaultValues = List.of(
      new Data("00001_0000000001", "ADMIN", "ADMIN", "958FB31F252801FA9B7AD484A7DB4DDBD0AD1E3A79F69D18343", false, 0),
      new Data("00001_0000000002", "CADX", "CADX", "958FBC1F252B02FA9B75D484A7DB4DDBD0AD1E3D78F69D183430", false, 9999),
      new Data("00001_0000000003", "CLEANUP", "CLEANUP", "958FBD1F252A03FA9B74D484A7DB4DDBD0AD1E3C7BF69D183539", false, 9999),
      new Data("00001_0000000004", "WORKFLOW", "WORKFLOW", "958EB41F252504FA987DD484A7DB4DDBD0AD1E3F7DF69D183538", false, 9999)
  );

  public List<QIndex> indices() {
    // username is unique over all rows, deleted ones included, so no two accounts can share a
    // login ID, including the seeded ones. IX_DELETEDMAXSESSIONSID carries activeUntil as an
    // included column, so a lookup by deleted, maxSessions and id can read it from the index
    // alone.
    return List.of(
        QIndex.builder("username").columns(userName).unique().build(),
        QIndex.builder("IX_DELETEDMAXSESSIONSID").columns(deleted, maxSessions, id).includes(activeUntil).build(),
        QIndex.builder("idx_Users_Names_Index").columns(lastName, firstName, userName).build(),
        QIndex.builder("index_102_19_00").columns(deleted, guaranteedAccess).build()
    );
  }

  /**
   * Aliased variant, needed when Users joins itself, for example through ownerID.
   */
  public QUsersTable(String alias) {
    super(QUsersTable.class, alias, TABLE_NAME);
  }

  public QUsersTable() {
    super(QUsersTable.class, TABLE_NAME);
  }
}
