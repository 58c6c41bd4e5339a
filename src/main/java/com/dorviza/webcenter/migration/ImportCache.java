/*
 * Caches the users, groups and roles that an import looks up by name, so each distinct name found
 * is read from the database once. Each find method checks its own map first. On a miss it queries
 * the matching DB class into a fresh object and caches that object only when the query reports a
 * match.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

class ImportCache {

  private final Map<String, User> userCache = new HashMap<>();
  private final Map<String, Group> groupCache = new HashMap<>();
  private final Map<String, Group> roleCache = new HashMap<>();

  Group findGroup(AppContext ctx, String groupName) throws SQLException, Exception {
    if (!groupCache.containsKey(groupName)) {
      Group group = new Group();
      if (new GroupDB().findGroupByName(ctx, groupName, group)) {
        groupCache.put(groupName, group);
      }
    }
    // Names that were not found are never stored, so they return null and are queried again on
    // every call.
    return groupCache.get(groupName);
  }

  Group findRole(AppContext ctx, String roleName) throws SQLException, Exception {
    if (!roleCache.containsKey(roleName)) {
      Group role = new Group();
      if (new GroupDB().findRoleByName(ctx, roleName, role)) {
        roleCache.put(roleName, role);
      }
    }
    return roleCache.get(roleName);
  }

  User findUser(AppContext ctx, String userName) throws SQLException, Exception {
    if (!userCache.containsKey(userName)) {
      User user = new User();
      if (new UserDB().findUserByUserName(ctx, userName, user)) {
        userCache.put(userName, user);
      }
    }
    return userCache.get(userName);
  }

}
