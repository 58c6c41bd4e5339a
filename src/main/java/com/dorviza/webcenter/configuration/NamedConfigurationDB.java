/*
 * Stores and loads named configurations in two tables: one row per configuration in
 * Named_Configuration and one row per linked item in Named_Configuration_Item. Loading reads the
 * main row through the base class, then reads the item rows into links grouped by entity type.
 * Saving item rows first flags every existing row deleted, then re-enables or inserts one row per
 * current link, so rows for dropped links stay flagged. Every query builds its SQL in a select or
 * update formatter taken from the AppContext, and each method clears that formatter before use
 * because other methods here reuse it.
 */
package com.dorviza.webcenter.configuration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Adds name uniqueness checks on insert and update, item-row persistence and by-name and list
 * loading to the base class's generic row handling.
 */
public class NamedConfigurationDB extends BaseObjectDB<NamedConfiguration> {

    public static final String TABLE_NAME = "Named_Configuration";
    /**
     * Item rows are never physically removed here, only flagged through the Deleted column.
     */
    static final String SUB_TABLE_NAME = "Named_Configuration_Item";


    public static class Columns {
        public static final String NAME = "Name";
        public static final String DESCRIPTION = "Description";
    }

    static class SubItemColumns {
        public static final String DELETED = "Deleted";
        public static final String NAMED_CONFIG_ID = "Named_Config_ID";
        public static final String ITEM_ID = "Item_ID";
        public static final String ITEM_TYPE = "Item_Type";
        public static final String ITEM_FEATURE = "Item_Feature";
    }

    /**
     * Item rows are flagged first and the configuration row afterwards. If the item step throws,
     * the configuration row is left unchanged.
     */
    public void markAsDeleted(final AppContext ctx, final String id) throws Exception {
        deleteSubItems(ctx, id);
        super.markAsDeleted(ctx, id, TABLE_NAME, Columns.NAME, false);
    }

    @Override
    public void insert(final AppContext ctx, final String Id, final NamedConfiguration namedConfig) throws SQLException, Exception {
        // Rejects a name that already exists in the table before anything is written, reporting it
        // as an invalid parameter.
        if(super.existByName(ctx, TABLE_NAME, Columns.NAME, namedConfig.getName()))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Name " + namedConfig.getName() + " is already in use");
        super.insert(ctx, TABLE_NAME, Id, namedConfig);
    }

    @Override
    public void update(final AppContext ctx, final NamedConfiguration namedConfig) throws SQLException, Exception {
        // Throws the same "already in use" error when the base class's name check reports a
        // conflict for this name and object ID.
        if(super.checkNameOnUpdate(ctx, TABLE_NAME, Columns.NAME, namedConfig.getName(), namedConfig.getObjectID()))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Name " + namedConfig.getName() + " is already in use");
        super.update(ctx, TABLE_NAME, namedConfig);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter statementFormatter) {
        //nothing to set up
    }

    @Override
    protected void setupData(SqlUpdateFormatter statementFormatter, final NamedConfiguration namedConfig) {
        // Only Deleted, Name and Description are written for the main row; links are written
        // separately through saveSubitems.
        statementFormatter.addBooleanField("Deleted", namedConfig.isDeleted());
        statementFormatter.addStringField(Columns.NAME, namedConfig.getName(), false);
        statementFormatter.addStringField(Columns.DESCRIPTION, namedConfig.getDescription(), false);
    }

    /**
     * Always returns a new object. When no row matches the ID, the object stays unpopulated and no
     * item rows are read, so callers cannot test for null to detect a missing configuration.
     */
    public NamedConfiguration load(final AppContext ctx, final String id) throws SQLException {
        final NamedConfiguration namedConfig = new NamedConfiguration();
        if (load(ctx, TABLE_NAME, id, namedConfig)) {
            loadSubItems(ctx, namedConfig);
        }
        return namedConfig;
    }

    /**
     * Only rows not flagged deleted are matched, and only the first matching row is used. An empty
     * Optional means no live configuration has that name.
     */
    public Optional<NamedConfiguration> loadByName(final AppContext ctx, final String name) throws SQLException {
        SqlSelectFormatter statementFormatter = ctx.getSqlSelectFormatter();
        statementFormatter.clear();
        statementFormatter.setView(TABLE_NAME);
        statementFormatter.addNotDeletedWhereField();
        statementFormatter.addStringWhereField(name, Columns.NAME);
        try(Statement s = ctx.getConnection().createStatement();
            ResultSet rs = s.executeQuery(statementFormatter.getStatement())) {
            // loadSubItems runs while this result set is still open; it takes the shared select
            // formatter and clears it, which is safe here because this query's SQL has already
            // been built.
            if(rs.next()) {
                final NamedConfiguration namedConfig = new NamedConfiguration();
                loadData(rs, namedConfig);
                loadSubItems(ctx, namedConfig);
                return Optional.of(namedConfig);
            }
            return Optional.empty();
        }
    }

    @Override
    protected boolean loadData(ResultSet rs, NamedConfiguration namedConfig) throws SQLException {
        // Name and Description are read only when the base class reports that it loaded the row,
        // and the same true or false result is passed back to the caller.
        if(super.loadData(rs, namedConfig)) {
            namedConfig.setName(JdbcUtility.getString(rs, Columns.NAME));
            namedConfig.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
            namedConfig.successfulUpdate();
            return true;
        }
        return false;
    }

    /**
     * Reads the live item rows of one configuration and adds a link per row, carrying its stored
     * feature value.
     */
    private void loadSubItems(final AppContext ctx, final NamedConfiguration namedConfig) throws SQLException {
        final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField(SubItemColumns.ITEM_ID);
        formatter.addResultField(SubItemColumns.ITEM_TYPE);
        formatter.addResultField(SubItemColumns.ITEM_FEATURE);
        formatter.setView(SUB_TABLE_NAME);
        formatter.addIdWhereField(namedConfig.getObjectID(), SubItemColumns.NAMED_CONFIG_ID);
        formatter.addBooleanWhereField(false, SubItemColumns.DELETED);
        try(Statement s = ctx.getConnection().createStatement();
            ResultSet rs = s.executeQuery(formatter.getStatement())) {
            while(rs.next()) {
                final String itemID = JdbcUtility.getID(rs, SubItemColumns.ITEM_ID);
                final int features =  JdbcUtility.getInt(rs, SubItemColumns.ITEM_FEATURE);
                // Rows whose stored type number has no matching EntityType are skipped silently
                // instead of failing the load.
                EntityType.fromDBType(JdbcUtility.getInt(rs, SubItemColumns.ITEM_TYPE))
                    .ifPresent(type -> {
                        NamedConfigurationLink link = namedConfig.addLink(type, itemID);
                        link.setFeatures(features);
                    });
            }
            // successfulUpdate is called again after the links have been added.
            namedConfig.successfulUpdate();
        }
    }

    /**
     * Flags every item row of the configuration deleted in one update and keeps the rows, so
     * addToDB can find and revive them by configuration, item and type.
     */
    private void deleteSubItems(final AppContext ctx, String id) throws Exception {
        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();
        formatter.setView(SUB_TABLE_NAME);
        formatter.addBooleanField(SubItemColumns.DELETED, true);
        formatter.addIdWhereField(id, SubItemColumns.NAMED_CONFIG_ID);
        try(Statement s = ctx.getConnection().createStatement()) {
            s.executeUpdate(formatter.getUpdateStatement());
        }
    }

    @Override
    protected void saveSubitems(AppContext ctx, NamedConfiguration namedConfig) throws SQLException, Exception {
        // Clearing first means any link no longer present in the configuration ends up flagged
        // deleted, while each current link is set live again by addToDB.
        deleteSubItems(ctx, namedConfig.getObjectID());
        for(Map.Entry<EntityType, Set<NamedConfigurationLink>> entry : namedConfig.getNamedConfigurationLinks().entrySet()) {
            addToDB(ctx, entry.getKey(), entry.getValue(), namedConfig);
        }
    }

    /**
     * For each link, a lookup on configuration ID, item ID and type decides between reviving an
     * existing row (setting Deleted false and refreshing features) and inserting a new one, which
     * avoids duplicate rows for the same item. A null or empty collection writes nothing.
     */
    private void addToDB(final AppContext ctx, final EntityType type,
            final Collection<NamedConfigurationLink> links,
            final NamedConfiguration namedConfig) throws SQLException {
        if(CollectionUtils.checkForValue(links)) {
            final SqlSelectFormatter selectFormatter = ctx.getSqlSelectFormatter();
            selectFormatter.clear();
            final SqlUpdateFormatter updateFormatter = ctx.getSqlUpdateFormatter();
            for(NamedConfigurationLink link : links) {
                // The lookup has no Deleted condition, so it also finds rows that deleteSubItems
                // has just flagged.
                selectFormatter.setView(SUB_TABLE_NAME);
                selectFormatter.addIdWhereField(namedConfig.getObjectID(), SubItemColumns.NAMED_CONFIG_ID);
                selectFormatter.addIdWhereField(link.getTargetID(), SubItemColumns.ITEM_ID);
                selectFormatter.addIntWhereField(type.getDatabaseType(), SubItemColumns.ITEM_TYPE, (short) 1, (short) -1);
                try (Statement s = ctx.getConnection().createStatement();
                        ResultSet rs = s.executeQuery(selectFormatter.getStatement())) {
                    // The update formatter is cleared for each link, so fields from the previous
                    // link's statement are not carried over.
                    updateFormatter.clear();
                    updateFormatter.setView(SUB_TABLE_NAME);
                    if (rs.next()) {
                        updateFormatter.addBooleanField(SubItemColumns.DELETED, false);
                        updateFormatter.addIntField(SubItemColumns.ITEM_FEATURE, link.getFeatures());
                        updateFormatter.addIdWhereField(namedConfig.getObjectID(), SubItemColumns.NAMED_CONFIG_ID);
                        updateFormatter.addIdWhereField(link.getTargetID(), SubItemColumns.ITEM_ID);
                        updateFormatter.addIntWhereField(type.getDatabaseType(), SubItemColumns.ITEM_TYPE, (short) 1, (short) -1);
                        s.executeUpdate(updateFormatter.getUpdateStatement());
                    } else {
                        updateFormatter.addBooleanField(SubItemColumns.DELETED, false);
                        updateFormatter.addIdField(SubItemColumns.NAMED_CONFIG_ID, namedConfig.getObjectID());
                        updateFormatter.addIdField(SubItemColumns.ITEM_ID, link.getTargetID());
                        updateFormatter.addIntField(SubItemColumns.ITEM_TYPE, type.getDatabaseType());
                        updateFormatter.addIntField(SubItemColumns.ITEM_FEATURE, link.getFeatures());
                        s.executeUpdate(updateFormatter.getInsertStatement());
                    }
                }
                // Clearing at the end of each iteration keeps the where conditions of one link
                // from piling onto the next link's lookup.
                selectFormatter.clear();
            }
        }
    }

    /**
     * Returns all live configurations sorted by name with only Name, Description and base fields
     * filled in. Their links are not read, so each link collection stays as a new object leaves
     * it.
     */
    public List<NamedConfiguration> loadConfigurationsWithoutDetails(final AppContext ctx) throws SQLException {
        final SqlSelectFormatter statementFormatter = ctx.getSqlSelectFormatter();
        statementFormatter.clear();
        statementFormatter.setView(TABLE_NAME);
        statementFormatter.addNotDeletedWhereField();
        statementFormatter.addOrderByField(NamedConfigurationDB.Columns.NAME, (short) 4);
        try (Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(statementFormatter.getStatement())) {
            List<NamedConfiguration> result = new ArrayList<>();
            while (rs.next()) {
                final NamedConfiguration namedConfig = new NamedConfiguration();
                loadData(rs, namedConfig);
                namedConfig.successfulUpdate();
                result.add(namedConfig);
            }
            return result;
        }
    }

    /**
     * Runs one item query per configuration after the list query, so a list of n configurations
     * costs n + 1 queries.
     */
    public List<NamedConfiguration> loadConfigurationsWithDetails(final AppContext ctx) throws SQLException {
        final List<NamedConfiguration> result = loadConfigurationsWithoutDetails(ctx);
        result.forEach(namedConfig -> {
            try {
                loadSubItems(ctx, namedConfig);
            } catch (SQLException e) {
                // The lambda cannot throw the checked SQLException, so it is wrapped in a
                // WebCenterRemoteException. The first failure stops forEach, and no list is
                // returned.
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION,
                        "Failed to load Named Configuration Sub-Items",
                        e
                );
            }
        });
        return result;
    }
}
