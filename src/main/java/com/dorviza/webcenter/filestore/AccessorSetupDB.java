/*
 * Maps AccessorSetup objects to rows of the FILE_ACCESSOR_SETUP table, where each row links an
 * accessor ID to an asset type code and carries an active flag and a deleted flag. Reads take the
 * context's SqlSelectFormatter, run its statement on the context connection, and fill each
 * AccessorSetup through loadData; any SQLException is logged where shown and rethrown as
 * WebCenterRemoteException. Writes go through the base-class insert and update, which get column
 * values from setupData. Saving a configuration first marks every not-deleted row inactive and
 * then finds or inserts each entry by accessor ID and asset type, so rows missing from the list
 * stay inactive.
 */
package com.dorviza.webcenter.filestore;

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
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Contains all the schema of the FILE_ACCESSOR_SETUP table.
 * Used by {@link AccessorSetup} as the backend
 */
public class AccessorSetupDB extends BaseObjectDB<AccessorSetup> {

    private final static Logger logger = LogMgr.getLogger(com.dorviza.webcenter.filestore.AccessorSetupDB.class);

    /**
     * Table name used by every query here and passed to the base-class insert, update and
     * markAsDeleted.
     */
    public final static String TABLENAME = "FILE_ACCESSOR_SETUP";

    // database column name for specific fields
    public static class Columns {
        public final static String ACCESSOR_ID = "ACCESSOR_ID";      // link to Accessors table
        public final static String ASSET_TYPE = "ASSET_TYPE";        // filter based on assetType
        public final static String ACTIVE = "ACTIVE";                // Active or not.
    }

    @Override
    public void insert(AppContext ctx, String Id, AccessorSetup obj) throws SQLException, Exception {
        super.insert(ctx, TABLENAME, Id, obj);
    }

    @Override
    public void update(AppContext ctx, AccessorSetup obj) throws SQLException, Exception {
        super.update(ctx, TABLENAME, obj);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
        // Empty  on purpose
    }

    /**
     * Supplies the column values for both insert and update, storing the asset type as its numeric
     * type code; the deleted flag goes under the literal column "Deleted" instead of a Columns
     * constant, and persistAccessorSetupObject relies on this method writing both Active and
     * Deleted to revive a row.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, AccessorSetup obj) {
        formatter.addStringField(Columns.ACCESSOR_ID, obj.getAccessorID(), false);
        formatter.addIntField(Columns.ASSET_TYPE, obj.getAssetType().getTypeCode());
        formatter.addBooleanField(Columns.ACTIVE, obj.isActive());
        formatter.addBooleanField("Deleted", obj.isDeleted());
    }

    @Override
    protected void saveSubitems(AppContext ctx, AccessorSetup object) throws SQLException, Exception {
        //no subitems
    }

    @Override
    protected boolean loadData(ResultSet rs, AccessorSetup obj) {
        boolean retval = false;
        try {
            // The base class loads the common fields first, and its result gates the rest: when it
            // returns false the three setup columns are not read and false is passed on.
            retval = super.loadData(rs, obj);
            if (retval) {
                obj.setAccessorID(JdbcUtility.getID(rs, Columns.ACCESSOR_ID));
                // The raw int code is handed to AccessorSetup, which turns it into an asset type.
                obj.setAssetType(JdbcUtility.getInt(rs, Columns.ASSET_TYPE));
                obj.setIsActive(JdbcUtility.getBoolean(rs, Columns.ACTIVE));
                obj.setLoaded(true);
                obj.setModified(false);
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "AccessorSetupDB::loadData", ex);
            // loadData has no throws clause, so the SQLException is wrapped in the unchecked
            // WebCenterRemoteException.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        return retval;
    }

    /**
     * Looks up by primary ID and skips deleted rows, whatever the active flag; a missing row
     * throws rather than returning null.
     */
    public AccessorSetup load(AppContext ctx, String id) {
        SqlSelectFormatter formatter = getSelectByIdFormatter(ctx, "ID", id);

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())
        ) {
            return getAssetTypeFromResultSet(rs, () -> "Cannot find AccessorSetup by ID: " + id);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "AccessorSetupDB::load", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    public AccessorSetup loadActiveById(AppContext ctx, String id) {
        SqlSelectFormatter formatter = getSelectByIdFormatter(ctx, "ID", id);
        // Same lookup as load with an extra Active = true condition, so an inactive row counts as
        // not found.
        formatter.addBooleanWhereField(true, Columns.ACTIVE);

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())
        ) {
            return getAssetTypeFromResultSet(rs, () -> "Cannot find active AccessorSetup by ID: " + id);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "AccessorSetupDB::loadActiveById", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    public AccessorSetup loadActiveByAccessorId(AppContext ctx, String accessorId) {
        // Filters on ACCESSOR_ID, not the primary key; if several active rows share the accessor,
        // only the first row the result set yields is returned.
        SqlSelectFormatter formatter = getSelectByIdFormatter(ctx, Columns.ACCESSOR_ID, accessorId);
        formatter.addBooleanWhereField(true, Columns.ACTIVE);

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())
        ) {
            return getAssetTypeFromResultSet(rs, () -> "Cannot find active AccessorSetup by AccessorId: " + accessorId);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "AccessorSetupDB::loadActiveByAccessorId", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Clears the context's formatter first so conditions from an earlier use do not carry into
     * this query, then adds equality on the given column and the not-deleted condition.
     */
    private SqlSelectFormatter getSelectByIdFormatter(AppContext ctx, String idColumn, String id) {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addIdWhereField(id, idColumn);
        formatter.addNotDeletedWhereField();
        return formatter;
    }

    /**
     * Reads at most one row; the error message is built by the supplier only on the not-found
     * path, and that case uses the SQL-exception tag too.
     */
    private AccessorSetup getAssetTypeFromResultSet(ResultSet rs, Supplier<String> addonMessage) throws SQLException {
        if (rs.next()) {
            AccessorSetup accessorSetup = new AccessorSetup();
            loadData(rs, accessorSetup);
            return accessorSetup;
        } else {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, addonMessage.get());
        }
    }

    /**
     * Returns the List of {@link AccessorSetup} objects which are based on
     * provided accessorID and assetTypeCode(Optional).
     * LogLevel set to SEVERE if an exception is thrown
     */
    public List<AccessorSetup> loadByAccessorIDAndAssetType(AppContext ctx, String accessorID, @Nullable Integer assetTypeCode, boolean applyNotDeleted) {
        // A null assetTypeCode leaves out the type condition and returns the accessor's rows of
        // every asset type; applyNotDeleted false also returns deleted rows, which
        // persistAccessorSetupObject needs to find a row it can revive.
        List<AccessorSetup> list = new ArrayList<>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addIdWhereField(accessorID, Columns.ACCESSOR_ID);

        if (assetTypeCode != null) {
            formatter.addIntWhereField(assetTypeCode, Columns.ASSET_TYPE, (short) 1, (short) -1);
        }

        if (applyNotDeleted) {
            formatter.addNotDeletedWhereField();
        }
        AccessorSetup accSetupObj = null;
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())) {
            while (rs.next()) {
                accSetupObj = new AccessorSetup();
                // A row is kept only when loadData reports success.
                if (loadData(rs, accSetupObj)) {
                    list.add(accSetupObj);
                }
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "AccessorSetupDB::loadByAccessorIDAndAssetType", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        return list;
    }

    /**
     * Returns the List of all the {@link AccessorSetup} objects.
     */
    public List<AccessorSetup> loadAllAccessorSetupLinks(AppContext ctx) {
        // Returns every not-deleted row, active or not.
        List<AccessorSetup> list = new ArrayList<>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addNotDeletedWhereField();

        AccessorSetup accSetupObj = null;
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())) {
            while (rs.next()) {
                accSetupObj = new AccessorSetup();
                if (loadData(rs, accSetupObj)) {
                    list.add(accSetupObj);
                }
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "AccessorSetupDB::loadAllAccessorSetupLinks", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        return list;
    }

    /**
     * Creates active {@link AccessorSetup} object-links between the given default accessors
     * that are not yet in the Database and the default {@link AssetType}s using them.
     */
    public void createInitialDefaultAccessorLinks(AppContext ctx, List<NTFSAccessor> defaultAccessorsNotInDatabase) {
        // Asset types are matched on their default accessor ID. Each match is persisted through the
        // same find-or-insert path, so an existing row for that pair is updated rather than
        // duplicated.
        List<String> idsNewDefaultAccessors = defaultAccessorsNotInDatabase.stream().map(BaseObject::getObjectID).collect(Collectors.toList());
        // For example, if the new accessors have IDs A and B and two default asset types name A as
        // their default accessor, two active A links are persisted and none for B.
        AssetType.getDefaultAssetTypes().stream()
                .filter(assetType -> idsNewDefaultAccessors.contains(assetType.getDefaultAccessorID()))
                .forEach(assetType -> persistAccessorSetupObject(ctx, new AccessorSetup(assetType.getDefaultAccessorID(), assetType, true)));
    }

    /**
     * Saves the AccessorSetup configuration to Database.
     * All existing entries are first marked inactive. In case {@link AccessorSetup} object is
     * present in the Database, an update is performed otherwise a new Entry is inserted.
     */
    public void saveAccessorSetupConfiguration(AppContext ctx, List<AccessorSetup> accessorSetupList) {
        // Order matters: for example, with active rows (A, type 1) and (B, type 2) and a list
        // holding only an active (A, type 1), the first step makes both inactive and the loop
        // reactivates only A, leaving B inactive.
        try {
            markAccessorsInactive(ctx);
            for (AccessorSetup asObj : accessorSetupList) {
                persistAccessorSetupObject(ctx, asObj);
            }
        } catch (SQLException e) {
            // Only markAccessorsInactive throws SQLException here; persistAccessorSetupObject
            // wraps its own errors.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Marks all the not deleted {@link AccessorSetup} objects in the Database as Inactive (Active=false).
     */
    void markAccessorsInactive(AppContext ctx) throws SQLException {
        // Sets Active = false on every not-deleted row in one statement, leaving deleted rows
        // untouched; the SQLException is logged and rethrown unchanged so the caller decides how
        // to wrap it.
        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addBooleanField(Columns.ACTIVE, false);
        formatter.addNotDeletedWhereField();

        String statementString = formatter.getUpdateStatement();
        try (Statement s = ctx.getConnection().createStatement()) {
            s.executeUpdate(statementString);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "SQLException while marking all FILE_ACCESSOR_SETUP records as deleted.", e);
            throw e;
        }
    }

    /**
     * Checks an existence of {@link AccessorSetup} object in the Database by {@code accessorId} and {@code assetType}.
     * In case the object exists an update will be performed for it, or else a new Entry will be Inserted in the Database.
     */
    private void persistAccessorSetupObject(AppContext ctx, AccessorSetup accessorSetupObj) {
        // The lookup includes deleted rows, so a pair that was once deleted is revived instead of
        // getting a second row; if more than one row matches, any one of them is updated.
        Optional<AccessorSetup> existingASOpt = loadByAccessorIDAndAssetType(ctx, accessorSetupObj.getAccessorID(),
                accessorSetupObj.getAssetType().getTypeCode(), false)
                .stream().findAny();
        try {
            if (existingASOpt.isPresent()) {
                // The stored row keeps its own ID; only its deleted flag and the requested active
                // flag are changed, and the passed object itself is not saved on this path.
                AccessorSetup existingAS = existingASOpt.get();
                existingAS.setDeleted(false);
                existingAS.setIsActive(accessorSetupObj.isActive());
                update(ctx, existingAS);
            } else {
                // A new row gets its ID from the context's ID generator for the current site.
                String newASID = ctx.getIdGenerator().getNextAccessorSetupID(ctx.getSiteID());
                accessorSetupObj.setModified(true);
                insert(ctx, newASID, accessorSetupObj);
            }
        } catch (SQLException e) {
            // SQL failures and any other failure from insert or update are reported under
            // different error tags.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Loads only active {@link AccessorSetup} objects from Database and returns a {@literal List<AccessorSetup>}.
     */
    public List<AccessorSetup> loadActiveAccessors(AppContext ctx) {
        // Unlike the list loaders above, this adds every row whatever loadData returns.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addNotDeletedWhereField();
        formatter.addBooleanWhereField(true, Columns.ACTIVE);
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())
        ) {
            List<AccessorSetup> setupList = new ArrayList<>();
            while (rs.next()) {
                AccessorSetup setup = new AccessorSetup();
                loadData(rs, setup);
                setupList.add(setup);
            }
            return setupList;
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Marks the given {@link AccessorSetup} object as Deleted
     *
     * @param ID  AccessorSetup ID
     */
    public void markAsDeleted(AppContext ctx, String ID) {
        // Soft delete through the base class: the row remains and persistAccessorSetupObject's
        // deleted-inclusive lookup can later revive it; both failure kinds are logged under the
        // same label.
        try {
            super.markAsDeleted(ctx, ID, TABLENAME);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "AccessorSetupDB::delete", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "AccessorSetupDB::delete", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

}
