/*
 * Stores a named configuration's links of one entity type in Named_Configuration_Item and adds
 * links to the configuration in memory. addToDB takes the links from getLinks and, for each link,
 * selects the row for that configuration, item and type, then updates it if found or inserts one.
 * Both formatters come from the shared AppContext. NamedItemTypeLoader reads and adds links in the
 * configuration's link collection under its entity type.
 */
package com.dorviza.webcenter.configuration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

abstract class ItemTypeLoader {

  /**
   * Entity type whose links this loader reads from and adds to a configuration.
   */
  protected final EntityType type;

  protected ItemTypeLoader(EntityType type) {
    this.type = type;
  }

  /**
   * This method returns the set of {@link NamedConfigurationLink} objects stored in the provided
   * {@code namedConfig} argument.
   */
  abstract Set<NamedConfigurationLink> getLinks(NamedConfiguration namedConfig);

  abstract NamedConfigurationLink addTo(NamedConfiguration namedConfig, String id);

  /**
   * dbType is written to and matched against Item_Type, so the same item ID can have separate rows
   * for different item types.
   */
  void addToDB(AppContext ctx, int dbType, NamedConfiguration namedConfig) throws SQLException {

    Set<NamedConfigurationLink> links = this.getLinks(namedConfig);
    // Skips all database work unless CollectionUtils.checkForValue accepts the link set.
    if (CollectionUtils.checkForValue(links)) {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      // Cleared here and again after each link, so where conditions from one link never carry into
      // the next query.
      formatter.clear();

      SqlUpdateFormatter updateFormatter = ctx.getSqlUpdateFormatter();
      for (NamedConfigurationLink link : links) {
        formatter.setView("Named_Configuration_Item");
        formatter.addIdWhereField(namedConfig.getObjectID(), "Named_Config_ID");
        formatter.addIdWhereField(link.getTargetID(), "Item_ID");
        formatter.addIntWhereField(dbType, "Item_Type", Short.valueOf((short) 1),
            Short.valueOf((short) -1));
        // Statement and result set are closed for each link; the same statement then runs the
        // update or insert.
        try (Statement s = ctx.getConnection().createStatement();
            ResultSet rs = s.executeQuery(formatter.getStatement())) {

          updateFormatter.clear();
          updateFormatter.setView("Named_Configuration_Item");
          // A matching row is reset to Deleted false with the link's current features, so running
          // again for the same link updates that row rather than adding one.
          if (rs.next()) {
            updateFormatter.addBooleanField("Deleted", Boolean.valueOf(false));
            updateFormatter.addIntField("Item_Feature", link.getFeatures());
            updateFormatter.addIdWhereField(namedConfig.getObjectID(), "Named_Config_ID");
            updateFormatter.addIdWhereField(link.getTargetID(), "Item_ID");
            updateFormatter.addIntWhereField(dbType, "Item_Type", Short.valueOf((short) 1),
                Short.valueOf((short) -1));
            s.executeUpdate(updateFormatter.getUpdateStatement());
          } else {
            updateFormatter.addBooleanField("Deleted", Boolean.valueOf(false));
            updateFormatter.addIdField("Named_Config_ID", namedConfig.getObjectID());
            updateFormatter.addIdField("Item_ID", link.getTargetID());
            updateFormatter.addIntField("Item_Type", dbType);
            updateFormatter.addIntField("Item_Feature", link.getFeatures());
            s.executeUpdate(updateFormatter.getInsertStatement());
          }
        }
        formatter.clear();
      }
    }
  }

  static class NamedItemTypeLoader extends ItemTypeLoader {

    protected NamedItemTypeLoader(EntityType type) {
      super(type);
    }

    @Override
    Set<NamedConfigurationLink> getLinks(NamedConfiguration namedConfig) {
      return namedConfig.getNamedConfigurationLinks().getValues(this.type);
    }

    @Override
    NamedConfigurationLink addTo(NamedConfiguration namedConfig, String id) {
      // IDs failing IdGenerator.isIDFormat raise a WebCenterRemoteException before the link
      // collection is touched.
      if (!IdGenerator.isIDFormat(id)) {
        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
            String.format("Unable to add id: %s of type %s; invalid ID format", new Object[]{id,
                this.type.toString()}));
      }
      // The callback given to add sets the configuration's modified flag.
      return namedConfig.getNamedConfigurationLinks().add(this.type, id, link -> namedConfig.setModified(true));
    }

  }

}
