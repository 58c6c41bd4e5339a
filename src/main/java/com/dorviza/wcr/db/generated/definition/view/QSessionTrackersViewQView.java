/*
 * Exposes the Session_Trackers_ViewQ view as a typed Querydsl path of 39 columns in six prefixed
 * groups: ST_, U_, FROM_, C_, L_ and SSOIC_. As in the other view paths, the static TABLE instance
 * serves single references and the alias constructor gives distinct instances. Every column is
 * built by a WRelationalPath factory from its exact view name and its 1-based position, after the
 * superclass constructor has set the view name.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QSessionTrackersViewQView extends WRelationalPath<QSessionTrackersViewQView> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Session_Trackers_ViewQ";
	/**
	 * Created during class initialization. TABLE_NAME is a compile-time constant, so it is already
	 * set when this constructor runs.
	 */
	public static final QSessionTrackersViewQView TABLE = new QSessionTrackersViewQView();

	public final ObjectIDColumn stID = this.createObjectIDColumn(ColumnMetadata.named("ST_Id").withIndex(1));
	public final ObjectIDColumn stUserID = this.createObjectIDColumn(ColumnMetadata.named("ST_User_Id").withIndex(2));
	public final ObjectIDColumn stFromID = this.createObjectIDColumn(ColumnMetadata.named("ST_From_Id").withIndex(3));
	public final TimestampColumn stLoginTime = this.createTimestampColumn(ColumnMetadata.named("ST_Login_Time").withIndex(4));
	public final TimestampColumn stLogoutTime = this.createTimestampColumn(ColumnMetadata.named("ST_Logout_Time").withIndex(5));
	public final StringColumn stLoginMethod = this.createStringColumn(ColumnMetadata.named("ST_Login_Method").withIndex(6));
    public final StringColumn stLogoutMethod = this.createStringColumn(ColumnMetadata.named("ST_Logout_Method").withIndex(7));
    public final ObjectIDColumn stSSOIID = this.createObjectIDColumn(ColumnMetadata.named("ST_SSOI_Id").withIndex(8));
    /**
     * The Java field name may be renamed, but the quoted string must stay exactly as the view
     * spells it, including the Id casing used across this class. Otherwise the SQL names a column
     * the view lacks.
     */
    public final StringColumn stIPAdress = this.createStringColumn(ColumnMetadata.named("ST_IP_Adress").withIndex(9));
    public final TimestampColumn stLastModified = this.createTimestampColumn(ColumnMetadata.named("ST_Last_Modified").withIndex(10));
	/**
	 * Each of the six groups (ST_, U_, FROM_, C_, L_, SSOIC_) has its own deleted flag as a
	 * separate boolean column. Filtering on one of them leaves the other groups' rows unaffected.
	 */
	public final BooleanColumn stDeleted = this.createBooleanColumn(ColumnMetadata.named("ST_Deleted").withIndex(11));

	public final StringColumn uUserName = this.createStringColumn(ColumnMetadata.named("U_UserName").withIndex(12));
    public final StringColumn uFirstName = this.createStringColumn(ColumnMetadata.named("U_FirstName").withIndex(13));
    public final StringColumn uLastName = this.createStringColumn(ColumnMetadata.named("U_LastName").withIndex(14));
    public final StringColumn uEmail = this.createStringColumn(ColumnMetadata.named("U_Email").withIndex(15));
    public final BooleanColumn uDeleted = this.createBooleanColumn(ColumnMetadata.named("U_Deleted").withIndex(16));
	public final TimestampColumn uActiveUntil = this.createTimestampColumn(ColumnMetadata.named("U_Active_Until").withIndex(17));
	public final BooleanColumn uRegisteredUser = this.createBooleanColumn(ColumnMetadata.named("U_Registered_User").withIndex(18));
    public final StringColumn uAvatarFilename = this.createStringColumn(ColumnMetadata.named("U_Avatar_Filename").withIndex(19));
    public final ObjectIDColumn uAvatarID = this.createObjectIDColumn(ColumnMetadata.named("U_Avatar_ID").withIndex(20));
    /**
     * Unlike the other *_Id columns here, U_Timezone_Id is created as a string column, so it
     * compares as text rather than as an ObjectID.
     */
    public final StringColumn uTimezoneID = this.createStringColumn(ColumnMetadata.named("U_Timezone_Id").withIndex(21));
    public final TimestampColumn uCreationDate = this.createTimestampColumn(ColumnMetadata.named("U_Creation_Date").withIndex(22));

    /**
     * The FROM_ block repeats the first seven kinds of U_ column (user name, first and last name,
     * email, deleted, active-until and registered) at positions 23 to 29. It has no avatar,
     * timezone or creation-date columns, so those exist only in the U_ set.
     */
    public final StringColumn fromUserName = this.createStringColumn(ColumnMetadata.named("FROM_UserName").withIndex(23));
    public final StringColumn fromFirstName = this.createStringColumn(ColumnMetadata.named("FROM_FirstName").withIndex(24));
    public final StringColumn fromLastName = this.createStringColumn(ColumnMetadata.named("FROM_LastName").withIndex(25));
    public final StringColumn fromEmail = this.createStringColumn(ColumnMetadata.named("FROM_Email").withIndex(26));
    public final BooleanColumn fromDeleted = this.createBooleanColumn(ColumnMetadata.named("FROM_Deleted").withIndex(27));
	public final TimestampColumn fromActiveUntil = this.createTimestampColumn(ColumnMetadata.named("FROM_Active_Until").withIndex(28));
	public final BooleanColumn fromRegisteredUser = this.createBooleanColumn(ColumnMetadata.named("FROM_Registered_User").withIndex(29));

	public final ObjectIDColumn cID = this.createObjectIDColumn(ColumnMetadata.named("C_Id").withIndex(30));
	public final StringColumn cCompanyName = this.createStringColumn(ColumnMetadata.named("C_CompanyName").withIndex(31));
	public final StringColumn cLegalName = this.createStringColumn(ColumnMetadata.named("C_LegalName").withIndex(32));
	public final BooleanColumn cDeleted = this.createBooleanColumn(ColumnMetadata.named("C_Deleted").withIndex(33));

	public final ObjectIDColumn lID = this.createObjectIDColumn(ColumnMetadata.named("L_Id").withIndex(34));
    public final StringColumn lLocationName = this.createStringColumn(ColumnMetadata.named("L_LocationName").withIndex(35));
    public final StringColumn lLocationShortName = this.createStringColumn(ColumnMetadata.named("L_LocationShortName").withIndex(36));
    public final BooleanColumn lDeleted = this.createBooleanColumn(ColumnMetadata.named("L_Deleted").withIndex(37));

    /**
     * The SSOIC_ columns close the list at 38 and 39. A new column takes 40, or the columns after
     * its insertion point must be renumbered.
     */
    public final StringColumn ssoicName = this.createStringColumn(ColumnMetadata.named("SSOIC_name").withIndex(38));
    public final BooleanColumn ssoicDeleted = this.createBooleanColumn(ColumnMetadata.named("SSOIC_deleted").withIndex(39));

	public QSessionTrackersViewQView(String alias) {
		super(QSessionTrackersViewQView.class, alias, TABLE_NAME);
	}

	public QSessionTrackersViewQView() {
		super(QSessionTrackersViewQView.class, TABLE_NAME);
	}
}
