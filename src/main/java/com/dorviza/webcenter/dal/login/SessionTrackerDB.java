/*
 * Maps session tracker rows to SessionTracker objects and supports offloading old sessions: count
 * them, stream them with user and SSO names attached, then delete them by id. A session qualifies
 * only when it logged out before the cutoff and is not its user's highest-id session, so each user
 * keeps at least one row. The count and the stream build the same predicate from filterLogout and
 * filterNotLastLogin.
 */
package com.dorviza.webcenter.dal.login;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.config.WCRSelectClause;
import com.dorviza.webcenter.core.ABaseObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.generated.QSessionTrackersTable;
import com.dorviza.webcenter.generated.QSsoInstanceConfigTable;
import com.dorviza.webcenter.generated.QUsersTable;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.root.SessionTracker;
import com.mysema.commons.lang.CloseableIterator;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

public class SessionTrackerDB
    extends ABaseObjectDB<SessionTracker, QSessionTrackersTable> {

  private static final QSessionTrackersTable TABLE = QSessionTrackersTable.TABLE;
  private static final QUsersTable USER_TABLE = QUsersTable.TABLE;
  private static final QSsoInstanceConfigTable SSO_TABLE = QSsoInstanceConfigTable.TABLE;

  /**
   * Column mapping. Login and logout times are converted to java.sql.Timestamp from their millis,
   * with null kept as null. The login and logout method columns are mapped through the LoginBy and
   * LogoutBy enum types.
   */
  public static MappingDefinition<SessionTracker> tableDefinition =
      MappingDefinition.builder(SessionTracker.class, TABLE)
          .add(TABLE.loginTime.link(e -> e.getLoginTime() == null ? null : new Timestamp(e.getLoginTime().getTime()), SessionTracker::setLoginTime))
          .add(TABLE.logoutTime.link(e -> e.getLogoutTime() == null ? null : new Timestamp(e.getLogoutTime().getTime()), SessionTracker::setLogoutTime))
          .add(TABLE.userId.link(SessionTracker::getUserId, SessionTracker::setUserId))
          .add(TABLE.sSOIId.link(SessionTracker::writeSSOIDValue, SessionTracker::loadSSOIDValue))
          .add(TABLE.loginMethod.link(LoginMethod.LoginBy.class, SessionTracker::getLoginMethod, SessionTracker::setLoginMethod))
          .add(TABLE.logoutMethod.link(LoginMethod.LogoutBy.class, SessionTracker::getLogoutMethod, SessionTracker::setLogoutMethod))
          .add(TABLE.iPAdress.link(SessionTracker::getIPAddress, SessionTracker::setIPAddress))
          .add(TABLE.editorLicUsed.link(SessionTracker::getEditorLicInUse, SessionTracker::setEditorLicInUse))
          .add(TABLE.powLicUsed.link(SessionTracker::getPowerLicInUse, SessionTracker::setPowerLicInUse))
          .add(TABLE.concLicUsed.link(SessionTracker::getConcurrentLicInUse, SessionTracker::setConcurrentLicInUse))
          .add(TABLE.sDKSessions.link(SessionTracker::getSDKSessions, SessionTracker::setSDKSessions))
          .add(TABLE.adminPMUsers.link(SessionTracker::getAdminPMUsers, SessionTracker::setAdminPMUsers))
          .add(TABLE.regularUsers.link(SessionTracker::getRegularUsers, SessionTracker::setRegularUsers))
          .add(TABLE.projectCreatorUsers.link(SessionTracker::getProjectCreatorUsers, SessionTracker::setProjectCreatorUsers))
          .add(TABLE.fromId.link(SessionTracker::getFromID, SessionTracker::setFromID))

          .build();

  /**
   * Adds USER_TABLE.userName and SSO_TABLE.name to the base mapping. It can only be selected from
   * a query that joins both tables, as selectOffloadRecords does.
   */
  public static MappingDefinition<OffloadSessionTracker> offloadDefinition =
      tableDefinition.extend(OffloadSessionTracker.class)
          .add(USER_TABLE.userName.link(OffloadSessionTracker::getUserName, OffloadSessionTracker::setUserName))
          .add(SSO_TABLE.name.link(OffloadSessionTracker::getSsoName, OffloadSessionTracker::setSsoName, "ssoName"))
          .build();

  protected SessionTrackerDB() {
    super(TABLE);
  }

  @Override
  protected MappingDefinition<SessionTracker> tableDefinition() {
    return tableDefinition;
  }

  /**
   * Sessions still open (null logout time) never match. A session logged out exactly at cutoff
   * does not match either, because the comparison is strict.
   */
  private BooleanExpression filterLogout(Timestamp cutoff) {
    return TABLE.logoutTime.isNotNull()
        .and(TABLE.logoutTime.lt(cutoff));
  }

  /**
   * Excludes, for every userId, the row with the largest id; rows with a null userId are grouped
   * together, as SQL GROUP BY does. Example: one user has ids s1, s2 and s3, all logged out before
   * the cutoff. The subquery yields s3, so only s1 and s2 qualify.
   */
  private BooleanExpression filterNotLastLogin() {
    return TABLE.id.notIn(createLastUserLoginSubQuery());
  }

  /**
   * The maximum is taken over the string id column, so it follows the database's string ordering,
   * not login time.
   */
  private WCRSelectClause<String> createLastUserLoginSubQuery() {
    return wcrQuery.subQuery(q -> q.select(TABLE.id.max())
        .from(table())
        .groupBy(TABLE.userId));
  }

  /**
   * Uses the same predicate as selectOffloadRecords but selects only ids, with no joins.
   */
  public long countOffloadRecords(Timestamp cutoff) {
    Predicate filter = filterLogout(cutoff).and(filterNotLastLogin());
    return wcrQuery.count(q -> q.select(TABLE.id)
        .from(table())
        .where(filter));
  }


  /**
   * The left joins keep sessions whose SSO instance or user row is missing, and those sessions
   * come back with a null ssoName or userName. The caller should close the returned iterator.
   */
  public CloseableIterator<OffloadSessionTracker> selectOffloadRecords(Timestamp cutoff) {
    Predicate filter = filterLogout(cutoff).and(filterNotLastLogin());

    return wcrQuery.selectLarge(q -> q.select(offloadDefinition)
        .from(table())
        .leftJoin(SSO_TABLE)
        .on(SSO_TABLE.id.eq(TABLE.sSOIId))
        .leftJoin(USER_TABLE)
        .on(USER_TABLE.id.eq(TABLE.userId))
        .where(filter));
  }

  public long delete(Collection<String> records) {
    long result = 0;
    // Each list yielded by CollectionUtils.batch(records, 1000) is deleted in one statement, and
    // the method returns the sum of the deleted row counts.
    for (List<String> batch : CollectionUtils.batch(records, 1000)) {
      result += wcrQuery.delete(q -> q.delete(TABLE).where(TABLE.id.in(batch)));
    }

    return result;
  }

  @Override
  protected String getIndexName() {
    return "LastSessionTrackerIndex";
  }
}
