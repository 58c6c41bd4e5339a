package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Optional;

/**
 * This class will contain util methods for resolving dependencies of other
 * entities when importing.
 */
class DependencyResolver {

  /**
   * Get the ID of an {@link Attribute} by its name.
   *
   * @param attributeName the name of the attribute.
   * @return the optional ID. If no {@link Attribute} was found with the name,
   * the {@link Optional} returned will be empty.
   */
  public static Optional<String> resolveAttribute(String attributeName) {
    Attribute attribute = AttributeDB.findAttributeByName(attributeName);
    if(attribute != null) {
      return Optional.of(attribute.getObjectID());
    }
    return Optional.empty();
  }

  public static Optional<String> resolveDashboard(AppContext ctx, String dashboardName)
      throws SQLException {
    Dashboard dashboard = new DashboardMgrDB().loadDashboardByName(ctx, dashboardName, false);
    if(dashboard != null) {
      return Optional.of(dashboard.getObjectID());
    }
    return Optional.empty();
  }

  /**
   * isRole selects whether the name is looked up among roles or among groups. The same name can
   * therefore resolve to different IDs depending on the flag.
   */
  public static Optional<String> resolveRoleOrGroup(AppContext ctx, boolean isRole, String groupName)
      throws SQLException {
    Group group = new Group();
    if(isRole) {
      new GroupDB().findRoleByName(ctx, groupName, group);
    } else {
      new GroupDB().findGroupByName(ctx, groupName, group);
    }

    if(group.isLoaded()) {
      return Optional.of(group.getObjectID());
    }
    return Optional.empty();
  }

  public static Optional<String> resolveAttributeCategory(AppContext ctx,
      String categoryName) throws SQLException {
    Category category = new Category();
    new CategoryDB().findByName(ctx, categoryName, category);
    if(category.isLoaded()) {
      return Optional.of(category.getObjectID());
    }
    return Optional.empty();
  }

  /**
   * Returns the whole set rather than only its ID, because callers compare its attribute type
   * before applying it.
   */
  public static Optional<RestrictedSet> resolveRestrictedSet(AppContext ctx, String restrictedSetName)
      throws SQLException {
    RestrictedSet restrictedSet = new RestrictedSet();
    new RestrictedSetDB().findRestrictedSetByName(ctx, restrictedSetName, restrictedSet);
    if(restrictedSet.isLoaded()) {
      return Optional.of(restrictedSet);
    }
    return Optional.empty();
  }
}
