/*
 * Maps Accessor objects to rows of the File_Accessor table. Each read clears the context's shared
 * SqlSelectFormatter, sets the view and where clauses, runs the statement and turns rows into
 * accessors through loadData. loadData builds the concrete accessor from the stored type code and
 * config. Writes go through the base class insert, update and markAsDeleted, with column values
 * supplied by setupData. Names are kept unique among non-deleted rows on add and update.
 * insertLegacyAndDefaultAccessors seeds accessors whose IDs or asset types are not yet present.
 * Most SQL failures are logged and wrapped in WebCenterRemoteException.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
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
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class AccessorDB extends BaseObjectDB<Accessor> {

    private static final Logger logger = LogMgr.getLogger(AccessorDB.class);
    /**
     * Serves both as the view for every select here and as the table passed to the base insert,
     * update and markAsDeleted.
     */
    public static final String TABLENAME = "File_Accessor";

    /**
     * Column names that also serve as alias suffixes, so prefixed selects and loadData(rs, prefix)
     * must use the same names.
     */
    public static class Columns {
        public static final String ACCESSOR_TYPE = "ACCESSOR_TYPE";
        public static final String CONFIG = "CONFIG";
        public static final String NAME = "NAME";
    }

    public AccessorDB() {
        super();
    }

    @Override
    public void insert(AppContext ctx, String Id, Accessor base) throws SQLException, Exception {
        super.insert(ctx, AccessorDB.TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, Accessor base) throws SQLException, Exception {
        // Only a different non-deleted accessor with this name is a conflict; saving an accessor
        // under its own unchanged name finds itself, the IDs are equal and the update goes ahead.
        Optional<Accessor> existing = findByName(ctx, base.getName());
        if (existing.isPresent() && !Objects.equals(existing.get().getObjectID(), base.getObjectID())) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Accessor with the name (" + base.getName() + ") already exists.");
        }
        super.update(ctx, AccessorDB.TABLENAME, base);
    }

    /**
     * Adds the accessor columns under prefixed aliases so that a query joining other tables can
     * read them back with loadData(rs, prefix); for example, prefix "ACC_" aliases
     * File_Accessor.NAME as ACC_NAME, and a prefix rejected by checkForValue gives the bare names.
     */
    void setupResultFieldsWithPrefix(SqlSelectFormatter formatter, String prefix) {
        final String safePrefix = StringUtils.checkForValue(prefix) ? prefix : "";

        formatter.addResultField(AccessorDB.TABLENAME + "." + "ID", safePrefix + "ID");
        formatter.addResultField(AccessorDB.TABLENAME + "." + "Deleted", safePrefix + "Deleted");
        formatter.addResultField(AccessorDB.TABLENAME + "." + "last_modified", safePrefix + "last_modified");

        formatter.addResultField(AccessorDB.TABLENAME + "." + AccessorDB.Columns.ACCESSOR_TYPE, safePrefix + AccessorDB.Columns.ACCESSOR_TYPE);
        formatter.addResultField(AccessorDB.TABLENAME + "." + AccessorDB.Columns.CONFIG, safePrefix + AccessorDB.Columns.CONFIG);
        formatter.addResultField(AccessorDB.TABLENAME + "." + AccessorDB.Columns.NAME, safePrefix + AccessorDB.Columns.NAME);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
        // Is abstract in super
    }

    /**
     * The type code is derived from the accessor's concrete class here, and loadData turns it back
     * into a type with getTypeByDBCode, so the two mappings must stay in step.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, Accessor accessor) {
        formatter.addBooleanField("Deleted", accessor.isDeleted());
        formatter.addStringField(AccessorDB.Columns.CONFIG, accessor.getConfig(), false);
        formatter.addStringField(AccessorDB.Columns.NAME, accessor.getName(), false);
        formatter.addIntField(AccessorDB.Columns.ACCESSOR_TYPE, AccessorType.getTypeByAccessor(accessor).getDBCode());
    }

    @Override
    protected void saveSubitems(AppContext ctx, Accessor object) throws SQLException, Exception {
    }

    /**
     * Returns every non-deleted row in the order the database returns them; an empty table gives
     * an empty list.
     */
    public List<Accessor> loadAllAccessors(AppContext ctx) {
        final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

        // The formatter comes from the context and can still hold fields or conditions from an
        // earlier query, so it is cleared before it is reused.
        formatter.clear();

        formatter.setView(AccessorDB.TABLENAME);
        formatter.addNotDeletedWhereField();

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())) {
            List<Accessor> accessors = new ArrayList<>();
            while (rs.next()) {
                accessors.add(this.loadData(rs));
            }
            return accessors;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "AccessorDB::loadAllAccessors", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Unlike the other readers, this one calls successfulUpdate on the result, and a missing or
     * deleted ID throws instead of returning empty.
     */
    public Accessor load(AppContext ctx, String id) {
        final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

        formatter.clear();
        formatter.setView(AccessorDB.TABLENAME);
        formatter.addIdWhereField(id, "ID");
        formatter.addNotDeletedWhereField();

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())) {
            if (rs.next()) {
                final Accessor acc = this.loadData(rs);
                acc.successfulUpdate();
                return acc;
            } else {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    "Cannot find accessor by ID: " + id);
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "AccessorDB::load", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    Accessor loadData(ResultSet rs) throws SQLException {
        return this.loadData(rs, "");
    }

    /**
     * The order matters: the type must be known before the accessor can be built from its config,
     * and only then can the base fields, name and loaded flag be set on that instance.
     */
    Accessor loadData(ResultSet rs, String prefix) throws SQLException {
        final String safePrefix = StringUtils.checkForValue(prefix) ? prefix : "";

        final AccessorType type = AccessorType.getTypeByDBCode(JdbcUtility.getInt(rs, safePrefix + Columns.ACCESSOR_TYPE));

        final Accessor result = type.loadAccessorFromDB(JdbcUtility.getString(rs, safePrefix + Columns.CONFIG));

        this.loadDataWithPrefix(rs, result, safePrefix);

        result.setName(JdbcUtility.getString(rs, safePrefix + Columns.NAME));
        result.setLoaded(true);

        return result;
    }

    /**
     * When addDeletedFlag is true only rows with Deleted false match, and when it is false deleted
     * rows match too. A SQLException is logged and rethrown unwrapped here, unlike in the other
     * methods.
     */
    public Optional<Accessor> findAccessorByName(AppContext ctx, String name, boolean addDeletedFlag)
            throws SQLException {
        Accessor accessor = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView(AccessorDB.TABLENAME);
            formatter.addStringWhereField(name, AccessorDB.Columns.NAME, (short) 1, (short) 4);

            if (addDeletedFlag) {
                formatter.addBooleanWhereField(false, "Deleted");
            }

            String statementString = formatter.getStatement();

            try (Statement s = ctx.getConnection().createStatement();
                 ResultSet rs = s.executeQuery(statementString)) {
                // The loop stops after the first row, so if several rows share the name only the
                // first one returned is used.
                while (rs.next()) {
                    accessor = this.loadData(rs);
                    break;
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "AccessorDB::findStatusByName", ex);
            throw ex;
        }
        return Optional.ofNullable(accessor);
    }

    /**
     * The ID list is loaded once and then used by every insert below. Legacy accessors are chosen
     * by ID, default accessors by asset types that have no active setup, and the three fixed
     * accessors by ID.
     */
    void insertLegacyAndDefaultAccessors(AppContext ctx) {
        final List<String> databaseAccessorIds = loadAllAccessorIds(ctx);

        getMissingLegacyAccessors(databaseAccessorIds)
                .forEach(accessor -> this.insertMissingAccessor(ctx, databaseAccessorIds, accessor));

        List<NTFSAccessor> defaultAccessorsNotInDatabase = getMissingDefaultAccessors(ctx);
        defaultAccessorsNotInDatabase
                .forEach(accessor -> this.insertMissingAccessor(ctx, databaseAccessorIds, accessor));

        // Receives the same list of default accessors that was passed to the inserts on the line
        // above.
        new AccessorSetupDB().createInitialDefaultAccessorLinks(ctx, defaultAccessorsNotInDatabase);

        insertMissingAccessor(ctx, databaseAccessorIds, getTempAccessor());
        insertMissingAccessor(ctx, databaseAccessorIds, getJDFHotfolderAccessor());
        insertMissingAccessor(ctx, databaseAccessorIds, getViewCacheAccessor());
    }

    /**
     * No deleted filter is applied, so a soft-deleted accessor still counts as present and is not
     * inserted again.
     */
    private List<String> loadAllAccessorIds(AppContext ctx) {
        final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(AccessorDB.TABLENAME);

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())) {
            final List<String> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(JdbcUtility.getString(rs, "ID"));
            }
            return ids;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "AccessorDB::loadAllAccessorIds", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    private List<NTFSAccessor> getMissingLegacyAccessors(List<String> databaseAccessorIds) {
        return getMissingAccessors(databaseAccessorIds, AssetType.getLegacyAccessors());
    }

    /**
     * Example: if the default asset types are A and B and only A has an active accessor setup,
     * accessors are returned for B only.
     */
    private List<NTFSAccessor> getMissingDefaultAccessors(AppContext ctx) {
        List<Integer> activeAssetTypeCodes = new AccessorSetupDB().loadActiveAccessors(ctx).stream()
                .map(AccessorSetup::getAssetType)
                .map(AssetType::getTypeCode)
                .collect(Collectors.toList());

        Set<AssetType> defaultAssetTypesNotInDb = AssetType.getDefaultAssetTypes().stream()
                .filter(assetType -> !activeAssetTypeCodes.contains(assetType.getTypeCode()))
                .collect(Collectors.toSet());

        return AssetType.getDefaultAccessors(defaultAssetTypesNotInDb);
    }

    private List<NTFSAccessor> getMissingAccessors(List<String> databaseAccessorIds, List<NTFSAccessor> accessors) {
        return accessors.stream()
                .filter(accessor -> this.isAccessorMissingFromDatabase(databaseAccessorIds, accessor))
                .collect(Collectors.toList());
    }

    /**
     * The fixed object ID lets later runs find this row by ID and skip it, so seeding does not
     * create duplicates.
     */
    private TempAccessor getTempAccessor() {
        final TempAccessor tempAccessor = LegacyAccessor.getTempAccessor();
        tempAccessor.setObjectID("00001_0000000007");
        tempAccessor.setName("ACCESSOR_TEMP");
        tempAccessor.setModified(true);
        return tempAccessor;
    }

    /**
     * Uses the same fixed-ID pattern as the temp accessor, so later seeding runs skip it once its
     * ID is stored.
     */
    private JDFHotfolderAccessor getJDFHotfolderAccessor() {
        final JDFHotfolderAccessor jdfHotfolderAccessor = LegacyAccessor.getJDFHotfolderAccessor();
        jdfHotfolderAccessor.setObjectID("00001_0000000012");
        jdfHotfolderAccessor.setName("ACCESSOR_JDF_HOTFOLDER");
        jdfHotfolderAccessor.setModified(true);
        return jdfHotfolderAccessor;
    }

    /**
     * Uses the same fixed-ID pattern as the temp accessor, so later seeding runs skip it once its
     * ID is stored.
     */
    private ViewCacheAccessor getViewCacheAccessor() {
        final ViewCacheAccessor viewCacheAccessor = LegacyAccessor.getViewCacheAccessor();
        viewCacheAccessor.setObjectID("00001_0000000011");
        viewCacheAccessor.setName("ACCESSOR_VIEW_CACHE");
        viewCacheAccessor.setModified(true);
        return viewCacheAccessor;
    }

    /**
     * Returns the inserted ID, or empty when the ID is already listed. A SQLException is wrapped
     * with the SQL tag and any other failure with the unknown tag.
     */
    private Optional<String> insertMissingAccessor(AppContext ctx, List<String> databaseAccessorIds, NTFSAccessor accessor) {
        if (isAccessorMissingFromDatabase(databaseAccessorIds, accessor)) {
            try {
                this.insert(ctx, accessor.getObjectID(), accessor);
                return Optional.of(accessor.getObjectID());
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "AccessorDB::insertLegacyAndDefaultAccessors", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "AccessorDB::insertLegacyAndDefaultAccessors", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        }
        return Optional.empty();
    }

    /**
     * An exact string match on the object ID, checked by a linear search through the list.
     */
    private boolean isAccessorMissingFromDatabase(List<String> databaseAccessorIds, NTFSAccessor accessor) {
        return !databaseAccessorIds.contains(accessor.getObjectID());
    }

    /**
     * Looks only at non-deleted rows and returns the first match; update and addNewAccessor both
     * rely on it for the name check.
     */
    public Optional<Accessor> findByName(AppContext ctx, String name) {
        final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

        formatter.clear();
        formatter.addStringWhereField(name, Columns.NAME);
        formatter.addNotDeletedWhereField();
        formatter.setView(TABLENAME);

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())) {
            if (rs.next()) {
                return Optional.of(this.loadData(rs));
            } else {
                return Optional.empty();
            }
        }  catch (SQLException e) {
            logger.log(Level.SEVERE, "AccessorDB::existsByName", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Checks the name, then takes a new ID for the context's site, inserts the row, and only then
     * stores the ID on the object and clears its modified flag.
     */
    public Accessor addNewAccessor(AppContext ctx, Accessor newAccessor) {
        try {
            if (findByName(ctx, newAccessor.getName()).isPresent()) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Accessor with the name (" + newAccessor.getName() + ") already exists.");
            }
            String newAccessorID = ctx.getIdGenerator().getNextFileAccessorID(ctx.getSiteID());
            this.insert(ctx, newAccessorID, newAccessor);

            // The ID is set only after a successful insert, so if the insert fails the object
            // keeps whatever ID it had before.
            newAccessor.setObjectID(newAccessorID);
            newAccessor.setModified(false);

            return newAccessor;
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * For an empty collection, or one that CollectionUtils.checkForValue rejects, this returns an
     * empty list without querying. No deleted filter is applied, IDs with no row are simply
     * absent, and rows that fail checkLoadedObject are dropped.
     */
    public List<Accessor> getAccessorsByIDList(AppContext ctx, Collection<String> ids) {
        final List<Accessor> accessors = new ArrayList<>();
        if (!CollectionUtils.checkForValue(ids)) {
            return accessors;
        }

        final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addIdSetWhereField(ids, "ID");
        formatter.setView(AccessorDB.TABLENAME);

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())) {
            while (rs.next()) {
                final Accessor acc = this.loadData(rs);
                if (BaseObject.checkLoadedObject(acc)) {
                    accessors.add(acc);
                }
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "AccessorDB::getAccessorsByIDList", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return accessors;
    }

    /**
     * Deletion sets a flag and leaves the row in place, so loadAllAccessorIds still counts the row
     * and the name check in findByName no longer sees it.
     */
    public void markAsDeleted(AppContext ctx, String ID) {
        try {
            super.markAsDeleted(ctx, ID, AccessorDB.TABLENAME);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "AccessorDB::delete", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "AccessorDB::delete", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}
