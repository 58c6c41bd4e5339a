/*
 * Stores external API definitions in the ExternalAPI table and keeps their configuration rows in
 * step through ExternalAPIConfigurationDB. Before insert, update and destroy,
 * ExternalAPIDefinition runs its validation. Deletes remove configuration rows by API_ID before
 * the API row itself. saveSubitems compares the configurations held in memory with the stored ones
 * and then updates, inserts or deletes rows to match. The list method runs a count query and a
 * paged query with the same fuzzy filter. It then loads all configurations in one FetchHandler
 * batch and returns censored copies of the APIs, together with the total count.
 */
package com.dorviza.webcenter.src.externalapi.db;

import com.dorviza.util.PagedResultWrapper;
import com.dorviza.webcenter.enums.ExternalAPIDefinition;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.externalapi.ExternalAPI;
import com.dorviza.webcenter.src.externalapi.ExternalAPIConfiguration;
import com.dorviza.webcenter.src.externalapi.dto.CensoredExternalAPI;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import jakarta.inject.Inject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Data Access Layer for [ExternalAPI] and [Configuration]
 */
public class ExternalAPIDB extends BaseObjectDB<ExternalAPI> implements IDestroy {

    private static final Logger logger = LogMgr.getLogger(ExternalAPIDB.class);

    public static final String TABLENAME = "ExternalAPI";

    /**
     * Used to read, write and delete the configuration rows owned by each API; the no-argument
     * constructor creates its own instance.
     */
    private final ExternalAPIConfigurationDB externalAPIConfigurationDB;

    public ExternalAPIDB() {
        this.externalAPIConfigurationDB = new ExternalAPIConfigurationDB();
    }

    @Inject
    public ExternalAPIDB(ExternalAPIConfigurationDB externalAPIConfigurationDB) {
        this.externalAPIConfigurationDB = externalAPIConfigurationDB;
    }

    @Override
    public void insert(AppContext ctx, String parentId, ExternalAPI externalApi) throws Exception {
        ExternalAPIDefinition.validatInsert(parentId);
        super.insert(ctx, TABLENAME, parentId, externalApi);
    }

    @Override
    public void update(AppContext ctx, ExternalAPI externalAPI) throws Exception {
        ExternalAPIDefinition.validateUpdate(externalAPI);
        super.update(ctx, TABLENAME, externalAPI);
    }

    /**
     * Configuration rows are deleted before the API row, so no configuration is left pointing at
     * an API that no longer exists.
     */
    public void destroy(AppContext ctx, String externalAPI_id) throws SQLException {
        ExternalAPIDefinition.validateDestroy(externalAPI_id);
        destroyByForeignKey(ctx, ExternalAPIConfigurationDB.Columns.API_ID, externalAPI_id, ExternalAPIConfigurationDB.TABLENAME);
        destroy(ctx, externalAPI_id, TABLENAME);
    }

    public Collection<String> destroyBulk(AppContext ctx, Collection<String> externalAPI_ids) throws SQLException {
        // Every id goes through validation before any row is deleted.
        externalAPI_ids.forEach(ExternalAPIDefinition::validateDestroy);
        // The literal "API_ID" is the same column as ExternalAPIConfigurationDB.Columns.API_ID.
        super.destroyBulkByForeignKey(ctx, "API_ID", externalAPI_ids, ExternalAPIConfigurationDB.TABLENAME);

        return super.destroyBulk(ctx, externalAPI_ids, TABLENAME);
    }

    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, ExternalAPI externalAPI) {
        formatter.addBooleanField("Deleted", externalAPI.isDeleted());
        formatter.addStringField(Columns.NAME, externalAPI.getName(),false);
        formatter.addStringField(Columns.DESCRIPTION, externalAPI.getDescription(),false);
        formatter.addStringField(Columns.BASEURL, externalAPI.getBaseUrl(),false);
        formatter.addStringField(Columns.AUTHENTICATION_METHOD, externalAPI.getAuthenticationMethod(),false);
        formatter.addIntField(Columns.TIMEOUT, externalAPI.getTimeout());
    }

    @Override
    protected boolean loadData(ResultSet rs, ExternalAPI item) throws SQLException {
        super.loadData(rs, item);
        item.setName(JdbcUtility.getString(rs, Columns.NAME));
        item.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
        item.setBaseUrl(JdbcUtility.getString(rs, Columns.BASEURL));
        item.setAuthenticationMethod(JdbcUtility.getString(rs, Columns.AUTHENTICATION_METHOD));
        item.setTimeout(JdbcUtility.getInt(rs, Columns.TIMEOUT));
        return true;
    }

    /**
     * Syncs the stored configurations with the in-memory list. Stored rows are loaded into a map
     * keyed by object id. Each in-memory entry whose id is in the map is updated; any other entry
     * gets a new id and is inserted. Stored ids that no longer appear in the list are destroyed.
     * For example, if {A,B} are stored and the list holds {A, new}, then A is updated, new is
     * inserted with a freshly generated id, and B is destroyed.
     */
    @Override
    protected void saveSubitems(AppContext ctx, ExternalAPI externalAPI) throws Exception {
        final Map<String, ExternalAPIConfiguration> dbConfigMap = new HashMap<>();
        final FetchHandler fh = new FetchHandler();
        final FetchResult<Void> fr = FetchResult.nop();

        externalAPIConfigurationDB.loadCollectionObjects(fh, ctx, externalAPI.getObjectID(),
                        ExternalAPIConfigurationDB.Columns.API_ID, false)
                .errorsBubbleTo(fr)
                .consume(configs -> {
                    for (ExternalAPIConfiguration config : configs) {
                        dbConfigMap.put(config.getObjectID(), config);
                    }
                });

        // Runs the queued load; dbConfigMap is filled only in the consume callback, so it must
        // finish before the comparison below.
        fh.loadAllAndGet(fr);

        for (ExternalAPIConfiguration configuration : externalAPI.getConfigurations()) {
            // The owning API id is set on every entry, so new rows link to this API and updated
            // rows keep that link.
            configuration.setAPIId(externalAPI.getObjectID());

            if (dbConfigMap.containsKey(configuration.getObjectID())) {
                //update
                externalAPIConfigurationDB.update(ctx, configuration);
            } else {
                //insert
                final String configId = ctx.getIdGenerator().getNextExternalAPI_ConfigurationIndexID(ctx.getSiteID());
                configuration.setObjectID(configId);
                externalAPIConfigurationDB.insert(ctx, configId, configuration);
            }
        }

        //delete
        final Set<String> toDelConfigIds = dbConfigMap.keySet();
        toDelConfigIds.removeAll(externalAPI.getConfigurations()
                .stream()
                .map(BaseObject::getObjectID)
                .collect(Collectors.toSet())
        );

        for (String toDelConfigId : toDelConfigIds) {
            // Each stored configuration that is no longer in the in-memory list is destroyed by
            // its id.
            ExternalAPIConfigurationDB.destroy(ctx, toDelConfigId, ExternalAPIConfigurationDB.TABLENAME);
        }
    }

    public FetchResult<ExternalAPI> load(FetchHandler fh, AppContext ctx, String id) {
        return loadByColumnId(fh, ctx, id, ID);
    }

    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected ExternalAPI makeItem() {
        return new ExternalAPI();
    }

    public List<CensoredExternalAPI> loadExternalAPIList(AppContext ctx, String filter) throws SQLException {
        // Passes -1 for both page number and page size to the paged overload and keeps only the
        // results, dropping the total count.
        return loadExternalAPIList(ctx, filter, -1, -1).getResults();
    }

    public PagedResultWrapper<CensoredExternalAPI> loadExternalAPIList(AppContext ctx, String filter,
                                                                       int pageNumber, int pageSize) throws SQLException {
        final List<ExternalAPI> results = new ArrayList<>();

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        String statementString;
        // -1 means the total is not yet known. The count query sets it, and if that query returns
        // no row, the loop below tries to read totalItems from the page rows instead.
        int totalAmount = -1;

        // count
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addNotDeletedWhereField();
        applyFuzzyFilter(formatter, filter);
        // The count result is aliased totalItems, and the count query reads it under that name.
        formatter.addResultField("ID", (short) 9, "totalItems");
        statementString = formatter.getStatement();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statementString)) {
            if(rs.next()) {
                totalAmount = rs.getInt("totalItems");
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, statementString);
            throw ex;
        }

        // query
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addNotDeletedWhereField();
        formatter.addOrderByField(Columns.NAME);
        // The filter is applied the same way as in the count query, so the total and the page
        // cover the same rows.
        applyFuzzyFilter(formatter, filter);
        formatter.addOrderByField(Columns.NAME, (short) 4);
        statementString = formatter.getPagedStatement(pageNumber, pageSize);
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statementString)) {
            while (rs.next()) {
                if(totalAmount < 0) {
                    totalAmount = rs.getInt("totalItems");
                }

                final ExternalAPI externalApi = new ExternalAPI();
                loadData(rs, externalApi);
                results.add(externalApi);
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, statementString);
            throw ex;
        }


        // One configuration load is queued per API in a single FetchHandler, and all of them run
        // together in loadAllAndGet.
        final FetchHandler fh = new FetchHandler();
        final FetchResult<Void> fr = FetchResult.nop();
        final Map<String, List<ExternalAPIConfiguration>> apiIdToExternalConfiguration = new HashMap<>();
        for (ExternalAPI item : results) {
            externalAPIConfigurationDB
                    .loadCollectionObjects(fh, ctx, item.getObjectID(), ExternalAPIConfigurationDB.Columns.API_ID, true)
                    .errorsBubbleTo(fr)
                    .consume(configs -> {
                        List<ExternalAPIConfiguration> externalAPIConfigurations = new ArrayList<>(configs);

                        apiIdToExternalConfiguration.put(item.getObjectID(), externalAPIConfigurations);
                    });
        }

        // A failure while loading configurations is logged and swallowed, so the list is still
        // returned. APIs whose configurations were not loaded get null from the map below.
        try {
            fh.loadAllAndGet(fr);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "could not load external api configurations");
        }

        results.forEach(externalAPI -> {
            List<ExternalAPIConfiguration> externalAPIConfigurations = apiIdToExternalConfiguration.get(externalAPI.getObjectID());
            externalAPI.setConfigurations(externalAPIConfigurations);
        });

        // Only censored copies of the APIs leave this method.
        List<CensoredExternalAPI> censoredList = results.stream()
                .map(ExternalAPI::toCensoredExternalAPI)
                .collect(Collectors.toList());

         return new PagedResultWrapper<>(totalAmount, censoredList);
    }

    /**
     * A null filter adds no condition. Otherwise, one criterion is built for each of Name,
     * Description and Baseurl, each with the same processed value and an upper-case comparison,
     * and Filter writes them into the WHERE clause.
     */
    private void applyFuzzyFilter(SqlSelectFormatter formatter, String filter) {
        if(filter != null) {
            final String processedFilter = preProcessFuzzyFilter(filter);

            final List<String> filterableNames = Stream.of(Columns.NAME, Columns.DESCRIPTION, Columns.BASEURL)
                    .collect(Collectors.toList());

            final List<Criteria> criteriaList = filterableNames.stream()
                    .map(columnName -> {
                        final Criteria criteria = new Criteria();
                        criteria.setEntityFieldName(columnName);
                        criteria.setType(4);
                        criteria.setStringOperator((short) 10);
                        criteria.setUseUpper(true);
                        criteria.setFromValue(processedFilter);
                        return criteria;
                    })
                    .collect(Collectors.toList());

            final Filter filterUtil = new Filter(2);
            filterUtil.buildWhereClause(formatter,criteriaList);
        }
    }

    /**
     * Wraps the filter in '*' only when it contains neither '*' nor '?'; for example, "pay"
     * becomes "*pay*", while "pay*" and "p?y" pass unchanged.
     */
    private String preProcessFuzzyFilter(String filter) {
        if(!filter.contains("*") && !filter.contains("?")) {
            filter = "*" + filter + "*";
        }
        return filter;
    }

    /**
     * Returns the first non-deleted row with exactly this name, or null if there is none. Only the
     * API's own columns are loaded, without its configurations, and the statement is logged at
     * INFO level.
     */
    public ExternalAPI loadByName(AppContext ctx, String name) throws SQLException {
        final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addStringWhereField(name, Columns.NAME);
        formatter.addNotDeletedWhereField();
        final String statementString = formatter.getStatement();

        logger.log(Level.INFO, statementString);
        ExternalAPI externalAPI = null;

        try(Statement s = ctx.getConnection().createStatement();
            ResultSet rs = s.executeQuery(statementString)) {

            if (rs.next()) {
                externalAPI = new ExternalAPI();
                loadData(rs, externalAPI);
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, statementString);
            throw ex;
        }

        return externalAPI;
    }

    /**
     * Column names of the ExternalAPI table, shared by setupData, loadData, the fuzzy filter and
     * the name lookup.
     */
    public static class Columns {
        public static final String NAME = "Name";
        public static final String DESCRIPTION = "Description";
        public static final String BASEURL = "Baseurl";
        public static final String AUTHENTICATION_METHOD = "Authentication_Method";
        public static final String TIMEOUT = "Timeout";
    }
}
