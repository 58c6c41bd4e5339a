/*
 * Defines Session_Trackers, one row per login: login and logout times and methods, the IP column,
 * and several licence and user counts. There are optional references to a user, an SSO instance
 * configuration and a From_Id user. The user and SSO references are soft links, and From_Id is a
 * hard link into the users table. There is no seed data and there are no indices.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QSessionTrackersTable extends QIdTable<QSessionTrackersTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Session_Trackers";
    public static final QSessionTrackersTable TABLE = new QSessionTrackersTable();
    /**
     * Login_Time defaults to the current date. Logout_Time is nullable, so a row can be written
     * without it.
     */
    public final TimestampColumn loginTime = timestampColumn("Login_Time")
            .defaultCurrentDate().build();
    public final TimestampColumn logoutTime = timestampColumn("Logout_Time")
            .nullable().build();
    /**
     * userId and sSOIId are both nullable, so a row need not name either a user or an SSO
     * configuration.
     */
    public final ObjectIDColumn userId = objectIDColumn("User_Id")
            .nullable().build();
    public final ObjectIDColumn sSOIId = objectIDColumn("SSOI_Id")
            .nullable().build();
    /**
     * Login_Method and IP_Adress are required strings of size 50. Logout_Method has the same size
     * but is nullable. The column name IP_Adress is used exactly as spelled.
     */
    public final StringColumn loginMethod = stringColumn("Login_Method").size(50)
            .build();
    public final StringColumn logoutMethod = stringColumn("Logout_Method").size(50)
            .nullable().build();
    public final StringColumn iPAdress = stringColumn("IP_Adress").size(50)
            .build();
    /**
     * The three licence counts declare neither a default nor nullable(). The four user and session
     * counts below all default to 0.
     */
    public final IntColumn editorLicUsed = intColumn("Editor_Lic_Used").build();
    public final IntColumn powLicUsed = intColumn("Pow_Lic_Used").build();
    public final IntColumn concLicUsed = intColumn("Conc_Lic_Used").build();
    public final IntColumn sDKSessions = intColumn("SDK_sessions")
            .defaultValue(0).build();
    public final IntColumn adminPMUsers = intColumn("AdminPM_Users")
            .defaultValue(0).build();
    public final IntColumn regularUsers = intColumn("Regular_Users")
            .defaultValue(0).build();
    /**
     * From_Id is nullable yet is the target of a hard link in foreignKeys().
     */
    public final ObjectIDColumn fromId = objectIDColumn("From_Id")
            .nullable().build();
    public final IntColumn projectCreatorUsers = intColumn("ProjectCreator_Users")
            .defaultValue(0).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Returns the session tracker column of QSitesTable.
        return sites.lastSessionTrackerIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // One QUsersTable instance serves as the target of two links, userId and fromId.
        // QSsoInstanceConfigTable is defined in this package.
        QUsersTable users = new QUsersTable();
        QSsoInstanceConfigTable ssoInstanceConfig = new QSsoInstanceConfigTable();
        // userId and sSOIId use softLink while fromId uses hardLink, although all three columns
        // are nullable.
        return List.of(
                QLink.softLink(userId, users).build(),
                QLink.softLink(sSOIId, ssoInstanceConfig).build(),
                QLink.hardLink(fromId, users).build());
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    /**
     * The alias constructor passes the same literal as the no-argument one, and both must match
     * TABLE_NAME.
     */
    public QSessionTrackersTable(String alias) {
        super(QSessionTrackersTable.class, alias, "Session_Trackers");
    }

    /**
     * Table name is "Session_Trackers", no alias given.
     */
    public QSessionTrackersTable() {
        super(QSessionTrackersTable.class, "Session_Trackers");
    }

}
