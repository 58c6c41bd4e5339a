package com.dorviza.webcenter.configuration;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * This enum contains all entity types available within the export functionality. It stores its database type
 * (used for writing data in the configuration backend database) as well as an {@link ItemTypeLoader} for the
 * matching {@link EntityType}.
 */
public enum ItemType {

  /**
   * The numeric codes are written to the configuration database, so they must stay stable and
   * unique. Reordering constants is harmless, but renumbering them breaks rows already stored.
   */
  CATEGORY(0, EntityType.CATEGORY), ATTRIBUTE(1, EntityType.ATTRIBUTE), RESTRICTED_SET(
      2, EntityType.RESTRICTED_SET), CHARACTERISTIC(3,
          EntityType.CHARACTERISTIC), COMPANY(4, EntityType.COMPANY), LOCATION(5,
              EntityType.LOCATION), TASK_TYPE(6, EntityType.TASK_TYPE), TASK_STATUS(7,
                  EntityType.TASK_STATUS), WORKFLOW_CONNECTION(8,
                      EntityType.WORKFLOW_CONNECTION), PROJECT_STATUS(9,
                          EntityType.PROJECT_STATUS), REPORT(10,
                              EntityType.REPORT), DAM_CONNECTION(11,
                                  EntityType.DAM_CONNECTION), SAVED_SEARCH(12,
                                      EntityType.SAVED_SEARCH), DASHBOARD(13,
                                          EntityType.DASHBOARD), ACCESSOR(14,
                                              EntityType.ACCESSOR), ACCESSOR_SETUP(15,
                                                  EntityType.ACCESSOR_SETUP), PROJECT(16,
                                                      EntityType.PROJECT), TEMPLATE(17,
                                                          EntityType.TEMPLATE), ROLE(18, EntityType.ROLE), LIST(19, EntityType.LIST);

  /**
   * The constructor cannot fill this map because it is still null while the constants are being
   * built. The static block below runs after all constants exist.
   */
  private static final Map<Integer, ItemType> cachedValues = new HashMap<>();

  static {
    // If two constants shared a dbType, the later one would overwrite the earlier, and fromDBType
    // would never return the first.
    for (ItemType type : ItemType.values()) {
      ItemType.cachedValues.put(type.dbType, type);
    }
  }

  /**
   * Returns empty for any code that no constant declares.
   */
  public static Optional<ItemType> fromDBType(int dbType) {
    return Optional.ofNullable(ItemType.cachedValues.get(dbType));
  }

  private final int dbType;

  private final EntityType entityType;

  private transient final ItemTypeLoader itemLoader;


  ItemType(int dbType, EntityType type) {
    this.dbType = dbType;
    this.entityType = type;

    // Every constant uses the same named loader, which differs only by entity type.
    this.itemLoader = new ItemTypeLoader.NamedItemTypeLoader(type);
  }

  public int getDbType() {
    return dbType;
  }

  public EntityType getEntityType() {
    return entityType;
  }

  /**
   * Adds a link target to a {@link NamedConfiguration} object by id.
   *
   * @param namedConfig The {@link NamedConfiguration} object to which to add a link.
   * @param id The id of the link target as a {@link String}.
   * @return A reference to the added {@link NamedConfigurationLink} target.
   */
  public NamedConfigurationLink addTo(NamedConfiguration namedConfig, String id) {
    return this.itemLoader.addTo(namedConfig, id);
  }

  /**
   * Adds the linked items of this type to the configuration backend database for a specific {@link
   * NamedConfiguration} item.
   * <p>
   * If the link already exists in the table, then its item feature flag is updated.
   *
   * @param ctx The global application state, containing database connection information.
   * @param namedConfig The {@link NamedConfiguration} object from which to add item-links to the database.
   * @throws SQLException Thrown if any kind of database problem occurs.
   */
  void addToDB(AppContext ctx, NamedConfiguration namedConfig) throws SQLException {
    this.itemLoader.addToDB(ctx, this.dbType, namedConfig);
  }

}
