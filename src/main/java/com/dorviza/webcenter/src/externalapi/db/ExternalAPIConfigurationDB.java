/*
 * Maps configuration entries to and from rows of the ExternalAPI_Configuration table, using the
 * shared BaseObjectDB machinery. insert and update hand the fixed table name to the base class.
 * setupData writes the Deleted flag, the owning API id, type, name, value and secret flag, and
 * loadData reads the same columns back after the base fields. Rows belong to their API through the
 * API_ID column, which ExternalAPIDB uses to load, sync and delete an API's configurations.
 */
package com.dorviza.webcenter.src.externalapi.db;

import com.dorviza.webcenter.src.externalapi.ExternalAPIConfiguration;
import com.dorviza.webcenter.src.externalapi.data.ConfigurationType;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ExternalAPIConfigurationDB extends BaseObjectDB<ExternalAPIConfiguration> {

    public static final String TABLENAME = "ExternalAPI_Configuration";

    @Override
    public void insert(AppContext ctx, String parentId, ExternalAPIConfiguration externalAPIConfiguration) throws Exception {
        super.insert(ctx, TABLENAME, parentId, externalAPIConfiguration);
    }

    @Override
    public void update(AppContext ctx, ExternalAPIConfiguration externalAPIConfiguration) throws Exception {
        super.update(ctx, TABLENAME, externalAPIConfiguration);
    }

    /**
     * Adds no result fields of its own.
     */
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, ExternalAPIConfiguration item) {
        formatter.addBooleanField("Deleted", item.isDeleted());
        formatter.addStringField(Columns.API_ID, item.getAPIId(),false);
        // The type is stored as its toString text, and loadData parses it back with valueOf, so
        // the stored text must match a constant name exactly.
        formatter.addStringField(Columns.TYPE, item.getType().toString(),false);
        formatter.addStringField(Columns.NAME, item.getName(),false);
        formatter.addStringField(Columns.VALUE, item.getValue(),false);
        formatter.addBooleanField(Columns.ISSECRET, item.isSecret());
    }

    @Override
    protected boolean loadData(ResultSet rs, ExternalAPIConfiguration item) throws SQLException {
        super.loadData(rs, item);
        item.setAPIId(JdbcUtility.getString(rs, Columns.API_ID));
        // A value in the Type column that names no constant makes valueOf throw, and the whole row
        // load fails.
        item.setType(ConfigurationType.valueOf(JdbcUtility.getString(rs, Columns.TYPE)));
        item.setName(JdbcUtility.getString(rs, Columns.NAME));
        item.setValue(JdbcUtility.getString(rs, Columns.VALUE));
        item.setSecret(JdbcUtility.getBoolean(rs, Columns.ISSECRET));
        return true;
    }

    /**
     * Configuration entries have no child objects, so there is nothing to save here.
     */
    @Override
    protected void saveSubitems(AppContext ctx, ExternalAPIConfiguration item) throws Exception {

    }

    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected ExternalAPIConfiguration makeItem() {
        return new ExternalAPIConfiguration();
    }

    /**
     * ExternalAPIDB also uses these column names, API_ID in particular, to find and delete an
     * API's configurations.
     */
    public static class Columns {
        public static final String API_ID = "API_ID";
        public static final String TYPE = "Type";
        public static final String NAME = "Name";
        public static final String VALUE = "Value";
        public static final String ISSECRET = "Is_Secret";
    }
}
