/*
 * Maps failed-login rows to FailedLoginRecord objects and supports offloading old rows: callers
 * count rows older than a cutoff, stream them with the SSO instance name attached, then delete
 * them by id. The count and the stream apply the same strict loginTime < cutoff filter, and only
 * the stream joins the SSO table.
 */
package com.dorviza.webcenter.dal.login;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.core.ABaseObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.generated.QFailedLoginRecordsTable;
import com.dorviza.webcenter.generated.QSsoInstanceConfigTable;
import com.dorviza.webcenter.src.root.FailedLoginRecord;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.mysema.commons.lang.CloseableIterator;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

public class FailedLoginRecordDB
    extends ABaseObjectDB<FailedLoginRecord, QFailedLoginRecordsTable> {
  private static final QFailedLoginRecordsTable TABLE = QFailedLoginRecordsTable.TABLE;
  private static final QSsoInstanceConfigTable SSO_TABLE = QSsoInstanceConfigTable.TABLE;

  /**
   * Maps each column to an entity getter and setter. The login time is copied into a
   * java.sql.Timestamp from its getTime() millis, and a null login time stays null in the column.
   */
  public static MappingDefinition<FailedLoginRecord> tableDefinition =
      MappingDefinition.builder(FailedLoginRecord.class, TABLE)
          .add(TABLE.loginTime.link(e -> e.getLoginTime() == null ? null : new Timestamp(e.getLoginTime().getTime()), FailedLoginRecord::setLoginTime))
          .add(TABLE.userName.link(FailedLoginRecord::getUserName, FailedLoginRecord::setUserName))
          .add(TABLE.sSOIId.link(FailedLoginRecord::writeSSOIDValue, FailedLoginRecord::loadSSOIDValue))
          .add(TABLE.loginMethod.link(LoginMethod.LoginBy.class, FailedLoginRecord::getLoginMethod, FailedLoginRecord::setLoginMethod))
          .add(TABLE.failCause.link(LoginMethod.LoginFailBy.class, FailedLoginRecord::getLoginFailCause, FailedLoginRecord::setLoginFailedCause))
          .add(TABLE.iPAddress.link(FailedLoginRecord::getIpAddress, FailedLoginRecord::setIpAddress))
          .build();

  /**
   * Reuses every column of tableDefinition and adds the SSO instance name under the label ssoName.
   * Because it reads SSO_TABLE, it only works in a query that joins that table, as
   * selectOffloadRecords does.
   */
  public static MappingDefinition<OffloadFailedLoginRecord> offloadDefinition =
      tableDefinition.extend(OffloadFailedLoginRecord.class)
          .add(SSO_TABLE.name.link(OffloadFailedLoginRecord::getSsoName, OffloadFailedLoginRecord::setSsoName, "ssoName"))
          .build();

  protected FailedLoginRecordDB() {
    super(TABLE);
  }

  @Override
  protected MappingDefinition<FailedLoginRecord> tableDefinition() {
    return tableDefinition;
  }

  /**
   * Counts rows whose login time is strictly before cutoff, so a row logged exactly at cutoff is
   * kept. No join is needed because only the id is selected.
   */
  public long countOffloadRecords(Timestamp cutoff) {
    return wcrQuery.count(q -> q.select(TABLE.id)
        .from(table())
        .where(TABLE.loginTime.lt(cutoff)));
  }

  /**
   * The left join keeps failed logins that have no matching SSO instance row, and their ssoName
   * comes back null. The caller should close the returned iterator to release the underlying
   * result.
   */
  public CloseableIterator<OffloadFailedLoginRecord> selectOffloadRecords(Timestamp cutoff) {

    return wcrQuery.selectLarge(q -> q.select(offloadDefinition)
        .from(table())
        .leftJoin(SSO_TABLE)
        .on(SSO_TABLE.id.eq(TABLE.sSOIId))
        .where(TABLE.loginTime.lt(cutoff)));
  }

  public long delete(Collection<String> records) {
    long result = 0;
    // Each list yielded by CollectionUtils.batch(records, 1000) becomes its own DELETE ... WHERE
    // id IN statement, and the per-statement row counts are summed into the returned total.
    for (List<String> batch : CollectionUtils.batch(records, 1000)) {
      result += wcrQuery.delete(q -> q.delete(TABLE).where(TABLE.id.in(batch)));
    }

    return result;
  }

  @Override
  protected String getIndexName() {
    return "LastFailedLoginRecordIndex";
  }
}
