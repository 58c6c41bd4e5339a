/*
 * Reads and writes the rows that grant flexible admin rights to groups, and answers whether users
 * hold a given right through their group memberships. Each query takes the shared formatter from
 * the AppContext, clears it, builds the SQL, and runs it on the context's connection. The two
 * group loaders keep only stored values that, once upper-cased, match a FlexibleAdminRight
 * constant. updateForGroup replaces a group's rights by deleting its rows and then batch-inserting
 * the new set. Per-user checks go through a Fetcher, so a FetchHandler can load many users for one
 * right in a single query.
 */
package com.dorviza.webcenter.flexibleadmin;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.EnumUtils;

public class GroupFlexibleAdminRightDB {

  private static final Logger logger = LogMgr.getLogger(GroupFlexibleAdminRightDB.class);

  public static final String TABLENAME = "GROUP_FLEXIBLE_ADMIN_RIGHT";

  public static class Columns {
    public static final String GROUP_ID = "GROUP_ID";
    public static final String FLEXIBLE_ADMIN_RIGHT = "FLEXIBLE_ADMIN_RIGHT";
    public static final String LAST_MODIFIED = "LAST_MODIFIED";
  }

  /**
   * @return FlexibleAdminRight.name is used to map db column FLEXIBLE_ADMIN_RIGHT.
   * See {@link FlexibleAdminRight}.
   */
  public Set<FlexibleAdminRight> loadDataByGroupId(AppContext appCtx, String groupId) throws SQLException {
    return loadDataByGroupIds(appCtx, Collections.singletonList(groupId));
  }

  /**
   * @return FlexibleAdminRight.name is used to map db column FLEXIBLE_ADMIN_RIGHT.
   * See {@link FlexibleAdminRight}.
   */
  public Set<FlexibleAdminRight> loadDataByGroupIds(AppContext appCtx, Collection<String> groupIds) throws SQLException {
    // When checkForValue rejects the ids, this returns an immutable empty set without querying, so
    // callers must not add to the result.
    if (!CollectionUtils.checkForValue(groupIds)) {
      return Collections.emptySet();
    }
    final SqlSelectFormatter formatter = appCtx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView(TABLENAME);
    // No result fields are added here; the loop below reads FLEXIBLE_ADMIN_RIGHT by column name
    // from each row.
    formatter.addIdSetWhereField(groupIds, Columns.GROUP_ID);

    // Duplicate rights collapse: if two requested groups both grant the same right, it appears
    // once.
    Set<FlexibleAdminRight> flexibleAdminRights = new HashSet<>();
    try (Statement statement = appCtx.getConnection().createStatement();
        ResultSet resultSet = statement.executeQuery(formatter.getStatement()))
    {
      while (resultSet.next()) {
        // Upper-casing lets stored values in any letter case match a constant, so a stored "foo"
        // would map to a constant FOO if one exists.
        final String upperCasedValue = resultSet.getString(Columns.FLEXIBLE_ADMIN_RIGHT).toUpperCase();
        // Unrecognised values are skipped rather than passed to valueOf, which would throw
        // IllegalArgumentException.
        if (EnumUtils.isValidEnum(FlexibleAdminRight.class, upperCasedValue)) {
          flexibleAdminRights.add(FlexibleAdminRight.valueOf(upperCasedValue));
        }
      }
    } catch (SQLException ex) {
      logger.log(Level.SEVERE, ex, () -> "Error loading flexible admin rights for groups " + groupIds);
      // The exception is rethrown after logging, so callers still see the failure.
      throw ex;
    }
    return flexibleAdminRights;
  }

  /**
   * Filters group IDs that have at least one known right in GROUP_FLEXIBLE_ADMIN_RIGHT.
   *
   * @param appCtx   App context
   * @param groupIds Group IDs to check
   * @return Group IDs that have a FlexibleAdminRights assigned.
   */
  public Set<String> filterGroupIdsWithRightsSet(AppContext appCtx, Collection<String> groupIds) throws SQLException {
    if (!CollectionUtils.checkForValue(groupIds)) {
      return Collections.emptySet();
    }
    final SqlSelectFormatter formatter = appCtx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView(TABLENAME);
    formatter.addIdSetWhereField(groupIds, Columns.GROUP_ID);

    Set<String> groupIdsWithRightsSet = new HashSet<>();
    try (Statement statement = appCtx.getConnection().createStatement();
        ResultSet resultSet = statement.executeQuery(formatter.getStatement()))
    {
      // A group appears in the result if at least one of its rows holds a valid right. Groups
      // whose rows all hold unknown values are left out, and the set removes repeats from groups
      // with several rows.
      while (resultSet.next()) {
        String groupId = resultSet.getString(Columns.GROUP_ID);
        final String upperCasedValue = resultSet.getString(Columns.FLEXIBLE_ADMIN_RIGHT).toUpperCase();
        if (EnumUtils.isValidEnum(FlexibleAdminRight.class, upperCasedValue)) {
          groupIdsWithRightsSet.add(groupId);
        }
      }
    } catch (SQLException ex) {
      logger.log(Level.SEVERE, ex, () -> "Error loading flexible admin rights for groups " + groupIds);
      throw ex;
    }
    return groupIdsWithRightsSet;
  }

  /**
   * Deleting first means rights already stored are not inserted twice. An empty set leaves the
   * group with no rows at all.
   */
  public void updateForGroup(AppContext appCtx, String groupId, Set<FlexibleAdminRight> flexibleAdminRights) throws SQLException {
    deleteForGroup(appCtx, groupId);
    insertForGroup(appCtx, groupId, flexibleAdminRights);
  }

  private void deleteForGroup(AppContext appCtx, String groupId) throws SQLException {
    SqlUpdateFormatter formatter = appCtx.getSqlUpdateFormatter();
    formatter.clear();
    formatter.setView(TABLENAME);
    // The delete is keyed on GROUP_ID alone, so it removes every right row of that group.
    formatter.addIdWhereField(groupId, Columns.GROUP_ID);
    final String query = formatter.getDeleteStatement();

    try (Statement statement = appCtx.getConnection().createStatement()) {
      statement.executeUpdate(query);
    } catch (SQLException ex) {
      logger.log(Level.SEVERE, () -> "Error deleting flexible admin rights for group " + groupId);
      throw ex;
    }
  }

  private void insertForGroup(AppContext appCtx, String groupId, Set<FlexibleAdminRight> roles) throws SQLException {
    SqlUpdateFormatter formatter = appCtx.getSqlUpdateFormatter();

    try (Statement statement = appCtx.getConnection().createStatement()) {
      // There is one INSERT per right on the same statement. The formatter is cleared on each pass
      // so fields from the previous right do not pile up.
      for (FlexibleAdminRight role : roles) {
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addStringField(Columns.GROUP_ID, groupId, false);
        // Stores the enum constant's name, which the loaders upper-case and match back to the
        // enum.
        formatter.addStringField(Columns.FLEXIBLE_ADMIN_RIGHT, role.name(), true);
        statement.addBatch(formatter.getInsertStatement());
      }
      statement.executeBatch();
    } catch (SQLException ex) {
      logger.log(Level.SEVERE, ex, () -> "Error inserting flexible admin rights for group " + groupId);
      throw ex;
    }
  }

  /**
   * This is a non-static inner class, so it needs an enclosing GroupFlexibleAdminRightDB instance.
   * Its package-private constructor is reached through userHasRight.
   */
  public class UserHasRightFetcher implements Fetcher<AppContext, String, Boolean> {

    private final FlexibleAdminRight flexibleAdminRight;

    UserHasRightFetcher(FlexibleAdminRight flexibleAdminRight) {
      this.flexibleAdminRight = flexibleAdminRight;
    }

    @Override
    public String getBulkIdentifier() {
      // The identifier includes the right's name, so fetchers for different rights get different
      // identifiers.
      return UserHasRightFetcher.class.getName() + flexibleAdminRight.name();
    }

    @Override
    public Map<String, Boolean> load(AppContext appCtx, List<String> userIds) throws Exception {
      // Each requested user starts as false, so users with no matching row still get an entry in
      // the map.
      Map<String, Boolean> result = new HashMap<>();
      for (String id : userIds) {
        result.put(id, false);
      }

      SqlSelectFormatter formatter = appCtx.getSqlSelectFormatter();
      formatter.clear();
      formatter.addResultField(Columns.FLEXIBLE_ADMIN_RIGHT);
      formatter.addResultField("Users_In_Group.User_Id");
      formatter.setView(TABLENAME);
      // Joins membership rows to right rows on the group id, linking each user to the rights of
      // their groups.
      formatter.addJoin("Users_In_Group", "Users_In_Group", "Users_In_Group.Group_Id", TABLENAME + "." + Columns.GROUP_ID, (short) 0);
      // Memberships flagged as deleted do not grant rights.
      formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
      formatter.addIdSetWhereField(userIds, "User_Id");
      formatter.addStringWhereField(flexibleAdminRight.name(), Columns.FLEXIBLE_ADMIN_RIGHT);

      final String statementString = formatter.getStatement();
      try (Statement statement = appCtx.getConnection().createStatement();
          ResultSet resultSet = statement.executeQuery(statementString))
      {
        while (resultSet.next()) {
          String userId = JdbcUtility.getString(resultSet, "User_Id");
          // A user in several groups that hold the right just gets true again.
          result.put(userId, true);
        }
      } catch (SQLException ex) {
        logger.log(Level.SEVERE, () -> "Error loading flexible admin rights for users " + userIds);
        throw ex;
      }
      return result;
    }
  }

  public FetchResult<Boolean> userHasRight(FetchHandler fh, AppContext appCtx, String userId, FlexibleAdminRight flexibleAdminRight) {
    // Only registers the request with the handler. The value is available once the handler loads.
    return fh.requestItem(appCtx, userId, new UserHasRightFetcher(flexibleAdminRight));
  }

  public boolean userHasRight(AppContext appCtx, String userID, FlexibleAdminRight flexibleAdminRight) throws SQLException {
    // A fresh handler means this call runs a query for this single user only.
    FetchHandler fh = new FetchHandler();
    try {
      return fh.loadAllAndGet(userHasRight(fh, appCtx, userID, flexibleAdminRight));
    } catch (Exception exception) {
      // Every exception, including SQLException, is rethrown wrapped in WebCenterRemoteException.
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, exception);
    }
  }

  /**
   * @return IDs of users that are (non-deleted) members of a group with flexible admin rights.
   */
  public Set<String> getFlexibleAdminUserIds(AppContext appCtx) throws SQLException {
    Set<String> userIds = new HashSet<>();
    SqlSelectFormatter formatter = appCtx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView("Users_In_Group");
    formatter.addResultField("User_Id");
    // DISTINCT returns a user in several qualifying groups only once.
    formatter.setDistinct(true);
    // Any row in the rights table qualifies a group here, even one whose value matches no
    // FlexibleAdminRight. This differs from filterGroupIdsWithRightsSet, which skips such rows.
    formatter.addJoin(TABLENAME, TABLENAME, "Users_In_Group.Group_Id", TABLENAME + "." + Columns.GROUP_ID, (short) 0);
    formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");

    try (Statement statement = appCtx.getConnection().createStatement();
        ResultSet resultSet = statement.executeQuery(formatter.getStatement()))
    {
      while (resultSet.next()) {
        userIds.add(resultSet.getString("User_Id"));
      }
    } catch (SQLException ex) {
      logger.log(Level.SEVERE, ex, () -> "Error getting flexible admin user ids");
      throw ex;
    }
    return userIds;
  }

}
