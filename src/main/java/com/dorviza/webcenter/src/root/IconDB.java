/*
 * Stores and reads icon records in the Icon table, where each row maps an icon to a remote file
 * pointer and a file name on top of the base fields handled by BaseObjectDB. Rows are turned into
 * Icon objects through loadData, which every loader (by ID, by filename, by ID list, non-deleted)
 * runs on its own result set. Writes go through persist, which treats the file name as the key: a
 * row with the same name is reused and undeleted, otherwise the icon is updated or inserted by ID.
 * Deleting is a soft delete followed by clearing the icon's ID and URL from three linked tables.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IconDB extends BaseObjectDB<Icon> implements IDestroy {
    private static final Logger _logger = LogMgr.getLogger(IconDB.class);

    public static final String TABLENAME = "Icon";

    /**
     * Column names of the Icon table beyond the base fields; loadData reads them and setupData
     * writes them, so a rename must touch both.
     */
    public class Columns {
        public static final String FILE_POINTER_ID = "FP_ID";
        public static final String FILENAME = "File_Name";
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter sql) {}

    @Override
    protected void saveSubitems(AppContext ctx, Icon obj) throws SQLException, Exception {}

    /** load specific database record into object */
    @Override
    protected boolean loadData(ResultSet rs, Icon icon_) throws SQLException {
        //if object was not loaded properly, return
        boolean retval = false;

        // The base fields are read first; the icon's own columns are read only when that base load
        // reports success, so a false result here is passed back unchanged.
        retval = super.loadData(rs, icon_);

        if (retval == true) {
            try {
                icon_.setFilePointerID(JdbcUtility.getID(rs, Columns.FILE_POINTER_ID));
                icon_.setFileName(JdbcUtility.getString(rs, Columns.FILENAME));

                // Marked as updated only after both columns were read without error.
                icon_.successfulUpdate();
                retval = true;
            } catch(SQLException ex) {
                _logger.log(Level.SEVERE, "IconDB::loadData", ex);
                throw ex;
            }
        }

        return retval;
    }

    /**
     * loads an icon object and populates the given icon
     * @param ctx AppContext -> access to the database
     * @param ID String -> identifier of the object to be loaded
     * @param icon_ Icon-> to be populated with the data loaded from the database
     * @return boolean -> returns whether the object was found or not
     */
    public boolean load(AppContext ctx, String ID, Icon icon_) throws SQLException {
        return super.load(ctx, TABLENAME, ID, icon_);
    }

    @Override
    public void setupData(SqlUpdateFormatter upd, Icon entity) {
        upd.addStringField(Columns.FILE_POINTER_ID, entity.getFilePointerID(), false);
        upd.addStringField(Columns.FILENAME, entity.getFileName(), false);
        // The Deleted flag is written on every update, which is how persist can bring back a
        // deleted row by setting it to false.
        upd.addBooleanField("Deleted", entity.isDeleted());
    }

    /**
     * This function updates an existing icon in the database.
     *
     * @param ctx AppContext -> access to the database
     * @param entity Icon -> the icon to be updated
     */
    @Override
    public void update(AppContext ctx, Icon entity) throws SQLException, Exception {
        super.update(ctx, TABLENAME, entity);
    }

    /**
     * This function inserts an icon into the database under the given identifier.
     *
     * @param ctx AppContext -> access to the database
     * @param ID String -> identifier for the new record
     * @param entity Icon -> the icon to be inserted
     */
    @Override
    public void insert(AppContext ctx, String ID, Icon entity) throws SQLException, Exception {
        super.insert(ctx, TABLENAME, ID, entity);
    }

    /**
     * Returns the icon that was actually saved, which is not always the one passed in.
     */
    public Icon persist(final AppContext ctx, final Icon icon) throws SQLException, Exception {
        final Optional<Icon> existByFilenameOpt = loadByFilename(ctx, icon.getFileName());
        // A match by file name wins over the passed icon's own ID: the existing row keeps its ID
        // and name, takes only the new file pointer, and the passed icon itself is not written.
        if (existByFilenameOpt.isPresent()) {
            final Icon overwriteIcon = existByFilenameOpt.get();
            overwriteIcon.setFilePointerID(icon.getFilePointerID());
            // overwriting definitional object: allow undeletion
            overwriteIcon.setDeleted(false);
            update(ctx, overwriteIcon);
            return overwriteIcon;
        } else {
            // An icon whose object ID already has ID format is treated as an existing row and
            // updated; any other ID means a new row under a freshly generated ID for the current
            // site.
            if (IdGenerator.isIDFormat(icon.getObjectID())) {
                update(ctx, icon);
            } else {
                final String id = ctx.getIdGenerator().getNextIconID(ctx.getSiteID());
                insert(ctx, id, icon);
            }
        }

        return icon;
    }

    /**
     * Returns only the first matching row; the query has no deleted filter, so a soft-deleted icon
     * is found too, which lets persist reuse and undelete it.
     */
    public Optional<Icon> loadByFilename(AppContext ctx, String filename) throws SQLException {
        SqlSelectFormatter sql = ctx.getSqlSelectFormatter();
        // The formatter comes from the context and is cleared first so that fields from an earlier
        // query built on it are not carried into this one.
        sql.clear();
        sql.setView(TABLENAME);
        sql.addStringWhereField(filename, Columns.FILENAME);
        try (Statement stmt = ctx.getConnection().createStatement();
             ResultSet rs = stmt.executeQuery(sql.getStatement()))
        {
            if (rs.next()) {
                Icon icon = new Icon();
                // A row whose base data fails to load yields an empty result rather than a
                // half-filled icon.
                if (loadData(rs, icon)) {
                    return Optional.of(icon);
                }
            }
        } catch(SQLException ex) {
            _logger.log(Level.WARNING, "IconDB::loadByFilename", ex);
            throw ex;
        }
        return Optional.empty();
    }

    /**
     * Empty when load reports that no record was found for the ID.
     */
    public Optional<Icon> loadByID(final AppContext ctx, final String iconID) throws SQLException {
        final Icon iconObj = new Icon();
        if (load(ctx, iconID, iconObj)) {
            return Optional.of(iconObj);
        }
        return Optional.empty();
    }

    /**
     * Marks icon associated with iconObjectId as deleted. This method removes the icon from linked tables (project statuses, WC statuses and WCTask_type).
     */
    public void markAsDeleted(AppContext ctx, String iconObjectId) throws SQLException, Exception {
        // The soft delete runs before the linked tables are cleared, so if clearing fails the icon
        // is already marked deleted.
        markAsDeleted(ctx, iconObjectId, TABLENAME, null, false);

        // clear icon from linked statuses and task types
        removeIconFromLinkedTables(ctx, iconObjectId);
    }

    @Override
    public void destroy(AppContext ctx, String iconObjectId) throws SQLException, Exception {
        destroy(ctx, iconObjectId, TABLENAME);
    }

    /**
     * Persists Icon. Method checks whether an icon with filename = {@code originalFileName} exists in the DB. If so -> update it, otherwise insert new entry.
     */
    public Icon insertNewIcon(AppContext ctx, RemoteFile file, String originalFileName) throws SQLException, Exception {
        Icon icon = new Icon();
        icon.setFilePointerID(file.getRemoteID());
        icon.setFileName(originalFileName);
        Icon newIcon = persist(ctx, icon);

        return newIcon;
    }

    /** Returns all non-deleted icons */
    public Set<Icon> loadNonDeleted(AppContext ctx) throws SQLException {
        // A set, so icons that are equal under Icon's equality appear once.
        Set<Icon> icons = new HashSet<>();
        SqlSelectFormatter sql = ctx.getSqlSelectFormatter();
        sql.clear();
        sql.setView(TABLENAME);
        sql.addNotDeletedWhereField();
        try (Statement stmt = ctx.getConnection().createStatement();
             ResultSet rs = stmt.executeQuery(sql.getStatement()))
        {
            while(rs.next()) {
                Icon icon = new Icon();
                if (loadData(rs, icon)) {
                    icons.add(icon);
                }
            }
        } catch(SQLException ex) {
            _logger.log(Level.SEVERE, "IconDB::loadNonDeleted", ex);
            throw ex;
        }

        return icons;
    }

    /**
     * IDs that match no row are simply absent from the result, and the result order follows the
     * rows returned, not the order of iconIDs.
     */
    public List<Icon> loadIconList(AppContext ctx, Collection<String> iconIDs) throws SQLException {

        List<Icon> icons = new ArrayList<>();
        SqlSelectFormatter sql = ctx.getSqlSelectFormatter();

        // IDs are queried in batches of up to 999 per statement; the one formatter is cleared at
        // each pass so the previous batch's ID condition is dropped.
        for (List<String> idList: CollectionUtils.batch(iconIDs, 999)) {
            sql.clear();
            sql.setView(TABLENAME);
            // This query has no deleted filter, so soft-deleted icons are returned as well.
            sql.addIdSetWhereField(idList, "ID");
            try (Statement stmt = ctx.getConnection().createStatement();
                 ResultSet rs = stmt.executeQuery(sql.getStatement()))
            {
                while (rs.next()) {
                    Icon icon = new Icon();
                    if (loadData(rs, icon)) {
                        icons.add(icon);
                    }
                }
            } catch (SQLException ex) {
                _logger.log(Level.WARNING, "IconDB::loadIconList", ex);
                throw ex;
            }
        }

        return icons;
    }

    /**
     * Despite the name, only rows not marked deleted are returned, the same filter as
     * loadNonDeleted but as a list.
     */
    public List<Icon> loadAllIcons(AppContext ctx) throws SQLException {
       List<Icon> icons = new ArrayList<>();
        SqlSelectFormatter sql = ctx.getSqlSelectFormatter();
        sql.clear();
        sql.setView(TABLENAME);
        sql.addNotDeletedWhereField();
        try (Statement stmt = ctx.getConnection().createStatement();
             ResultSet rs = stmt.executeQuery(sql.getStatement()))
        {
            while (rs.next()) {
                Icon icon = new Icon();
                if (loadData(rs, icon)) {
                    icons.add(icon);
                }
            }
        } catch (SQLException ex) {
            _logger.log(Level.WARNING, "IconDB::loadAllIcons", ex);
            throw ex;
        }

        return icons;
    }

    /**
     * Run by markAsDeleted so statuses and task types no longer point at the deleted icon.
     */
    private void removeIconFromLinkedTables(AppContext ctx, String iconObjectId) throws SQLException {
        String iconIdColumn = "Icon_ID";
        String iconUrlColumn = "Icon_URL";

        removeIconFromLinkedTable(ctx, iconObjectId, iconIdColumn, iconUrlColumn, "Project_Statuses");
        removeIconFromLinkedTable(ctx, iconObjectId, iconIdColumn, iconUrlColumn, "WC_Statuses");
        removeIconFromLinkedTable(ctx, iconObjectId, iconIdColumn, iconUrlColumn, "WCTask_type");
    }

    private void removeIconFromLinkedTable(AppContext ctx, String iconObjectId, String iconIdColumn, String iconUrlColumn, String tableName) throws SQLException {
        // Both columns are set to null; the short values travel with each column into
        // updateByConditions.
        List<Triplet<String, String, Short>> newValues = Arrays.asList(
                new Triplet<>(null, iconIdColumn, (short) 8),
                new Triplet<>(null, iconUrlColumn, (short) 4)
        );
        // Only rows whose Icon_ID equals the deleted icon's ID are changed.
        List<Pair<String, String>> conditions = Arrays.asList(
                new Pair<>(iconObjectId, iconIdColumn)
        );
        updateByConditions(ctx, tableName, newValues, conditions, true);
    }
}
