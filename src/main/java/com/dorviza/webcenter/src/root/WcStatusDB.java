/*
 * Maps rows of the WC_Statuses table, and of views that carry status columns, onto WcStatus
 * objects, and writes them back through the inherited BaseObjectDB methods. Reads come in three
 * forms: plain table columns via loadData, WCS_-prefixed view columns via loadDataFromView, and
 * the task-status columns embedded in a task row. Inserts and updates first reject a status name
 * already in use. Deletion is a soft mark, guarded by a list of protected names and by a check for
 * references from PROJECT_WCTASKS. Each query takes the context's SqlSelectFormatter and clears it
 * before building its own statement.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The base type is BaseObject, so every override casts its argument to WcStatus; passing any other
 * BaseObject subtype fails with ClassCastException.
 */
public class WcStatusDB extends BaseObjectDB<BaseObject> implements IDestroy {

    private static final Logger _logger = LogMgr.getLogger(WcStatusDB.class);

    /**
     * This one table name is used for loads, name checks, inserts, updates, soft deletes, destroy
     * and image access.
     */
    public static final String TABLENAME = "WC_Statuses";

    /**
     * Column names of the status table, read by loadData and written by setupData; REAL_IMAGE is
     * used only by loadImage and updateImage.
     */
    public class Columns {
        public static final String STATUS_NAME = "Status_Name";
        public static final String STATUS_TYPE = "Status_Type";
        public static final String STATUS_LANG_TAG = "Translation_Tag";
        public static final String DISPLAY_ORDER = "Display_Order";
        public static final String ICON_URL = "Icon_URL";
        public static final String REAL_IMAGE = "real_image";
    }

    /**
     * The same fields under their WCS_-prefixed view names; unlike Columns, these include the ID
     * and deleted flag, which loadDataFromView must set itself.
     */
    public class ViewColumns {
        public static final String ID = "WCS_ID";
        public static final String DELETED = "WCS_Deleted";
        public static final String STATUS_NAME = "WCS_Status_Name";
        public static final String STATUS_LANG_TAG = "WCS_Translation_Tag";
        public static final String ICON_URL = "WCS_Icon_URL";
        public static final String DISPLAY_ORDER = "WCS_Display_Order";
        public static final String STATUS_TYPE = "WCS_Status_Type";
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    @Override
    public boolean loadData(ResultSet rs, BaseObject status) throws SQLException {
        boolean retval = false;

        // The base class loads the shared fields first. The status-specific columns are read only
        // when it reports success; otherwise false is returned and the object is left as the base
        // load left it.
        retval = super.loadData(rs, status);
        if (retval) {
            try {
                ((WcStatus) status).setStatusName(JdbcUtility.getString(rs, Columns.STATUS_NAME));
                ((WcStatus) status).setStatusType(JdbcUtility.getShort(rs, Columns.STATUS_TYPE));
                ((WcStatus) status).setLanguageTag(JdbcUtility.getString(rs, Columns.STATUS_LANG_TAG));
                ((WcStatus) status).setDisplayOrder(JdbcUtility.getInt(rs, Columns.DISPLAY_ORDER));
                ((WcStatus) status).setIconName(JdbcUtility.getString(rs, Columns.ICON_URL));
                ((WcStatus) status).successfulUpdate();
                retval = true;
            }
            catch (SQLException ex) {
                _logger.logp(Level.SEVERE, "WcTaskTypeStatusDB", "loadData", ex.getMessage());
                // Exceptions are logged and rethrown unchanged, so the caller sees the original
                // failure.
                throw ex;
            }
            catch (RuntimeException ex) {
                _logger.logp(Level.SEVERE, "WcTaskTypeStatusDB", "loadData", ex.getMessage());
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Sets ID and deleted flag directly rather than through super.loadData. The method never
     * returns false: it either returns true or throws.
     */
    public boolean loadDataFromView(ResultSet rs, WcStatus status) throws Exception {
        boolean retval = false;
        try {
            status.setObjectID(JdbcUtility.getString(rs, ViewColumns.ID));
            status.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
            status.setStatusName(JdbcUtility.getString(rs, ViewColumns.STATUS_NAME));
            status.setStatusType(JdbcUtility.getShort(rs, ViewColumns.STATUS_TYPE));
            status.setLanguageTag(JdbcUtility.getString(rs, ViewColumns.STATUS_LANG_TAG));
            status.setDisplayOrder(JdbcUtility.getInt(rs, ViewColumns.DISPLAY_ORDER));
            status.setIconName(JdbcUtility.getString(rs, ViewColumns.ICON_URL));
            status.successfulUpdate();
            retval = true;
        }
        catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectTaskDB", "loadDataFromView", ex.getMessage());
            throw ex;
        }
        return retval;
    }

    /**
     * Reads only ID, name, type and translation tag from the task row's WCT_Task_Status_* columns;
     * display order, icon and deleted flag are not touched.
     */
    public boolean loadDataFromTaskStatusPart(ResultSet rs, WcStatus status) throws Exception {
        boolean retval = false;
        try {
            status.setObjectID(JdbcUtility.getString(rs, "WCT_Task_Status_ID"));
            status.setStatusName(JdbcUtility.getString(rs, "WCT_Task_Status_Name"));
            status.setStatusType(JdbcUtility.getShort(rs, "WCT_Task_Status_Type"));
            status.setLanguageTag(JdbcUtility.getString(rs, "WCT_Task_Status_Transl_Tag"));
            status.successfulUpdate();
            retval = true;
        }
        catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectTaskDB", "loadDataFromView", ex.getMessage());
            throw ex;
        }
        return retval;
    }

    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Loads through the FetchHandler instead of querying directly; the fetcher supplies the table
     * name and creates the empty WcStatus that the handler fills.
     */
    public FetchResult<WcStatus> load(FetchHandler fh, AppContext ctx, String Id) {
        return fh.requestItem(ctx, Id, new WcStatusFetcher());
    }

    private class WcStatusFetcher extends BaseObjectDBFetcher<WcStatus> {
        public WcStatusFetcher() {
            super(TABLENAME);
        }

        @Override
        protected WcStatus makeItem() {
            return new WcStatus();
        }
    }

    /**
     * The statuses with the given IDs, in that order; an ID with no status is left out.
     */
    public List<WcStatus> loadStatusListByID(AppContext ctx, List<String> ids) throws SQLException {
        // Runs one query per ID and keeps the input order. A repeated ID yields a repeated entry,
        // and an empty list gives an empty result.
        List<WcStatus> result = new ArrayList<>();
        for (String id : ids) {
            WcStatus status = new WcStatus();
            if (super.load(ctx, TABLENAME, id, status)) {
                result.add(status);
            }
        }
        return result;
    }

    /**
     * Returns the first row whose name matches, or null when no row does. With addDeletedFlag set,
     * only rows whose Deleted is false are considered.
     */
    public WcStatus findStatusByName(AppContext ctx, String statusName, boolean addDeletedFlag) throws Exception {
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        WcStatus status = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The formatter comes from the shared context, so it is cleared first to drop fields
            // left over from an earlier query.
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addStringWhereField(statusName, Columns.STATUS_NAME, (short) 1, (short) 4);
            if (addDeletedFlag) {
                formatter.addBooleanWhereField(false, "Deleted");
            }
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first row is read; if several rows match, which one comes back depends on
            // the database's row order.
            if (rs.next()) {
                status = new WcStatus();
                retval = loadData(rs, status);
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "WcTaskTypeDB", "findStatusByTypeAndName", statementString, ex);
            throw ex;
        }
        catch (Exception ex) {
            _logger.logp(Level.SEVERE, "WcTaskTypeDB", "findStatusByTypeAndName", statementString, ex);
            throw ex;
        }
        finally {
            // Close failures are swallowed so they cannot replace the result or the exception
            // already in flight.
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (SQLException e) {
            }
        }
        return status;
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        // checkNameOnUpdate receives the new name along with the object's own ID; a true result
        // aborts with NameConflictException before anything is written.
        String name = ((WcStatus) base).getStatusName();
        String objID = ((WcStatus) base).getObjectID();
        if (checkNameOnUpdate(ctx, TABLENAME, Columns.STATUS_NAME, name, objID)) {
            throw new NameConflictException("Name is in use.");
        }
        super.update(ctx, TABLENAME, base);
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, NameConflictException {
        // If existByName finds the name in the Status_Name column, the insert is rejected and
        // nothing is written.
        if (existByName(ctx, TABLENAME, Columns.STATUS_NAME, ((WcStatus) base).getStatusName())) {
            throw new NameConflictException("Name is in use.");
        }
        super.insert(ctx, TABLENAME, Id, base);
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
        try {
            // Deleted, name, type, tag and display order are always written. The icon is written
            // only when isModifiedIcon is set, so an untouched icon keeps its stored value. A
            // failure here is only logged, which can leave the formatter partly filled.
            formatter.addBooleanField("Deleted", object.isDeleted());
            formatter.addStringField(Columns.STATUS_NAME, ((WcStatus) object).getStatusName(), false);
            formatter.addShortField(Columns.STATUS_TYPE, ((WcStatus) object).getStatusType());
            formatter.addStringField(Columns.STATUS_LANG_TAG, ((WcStatus) object).getLanguageTag(), false);
            formatter.addIntField(Columns.DISPLAY_ORDER, ((WcStatus) object).getDisplayOrder());
            if (((WcStatus) object).isModifiedIcon()) {
                formatter.addStringField(Columns.ICON_URL, ((WcStatus) object).getIconName(), false);
            }
        }
        catch (Exception ex) {
            _logger.logp(Level.SEVERE, "WcTaskTypeStatusDB", "setupData", ex.getMessage());
        }
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
    }

    /**
     * The steps run in order: load the row, refuse the protected names, refuse a status still in
     * use, soft-delete its WCTask_Type_Status links, and finally mark the status itself.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, SQLForeignKeyException, Exception {
        WcStatus deleteStatus = new WcStatus();
        load(ctx, Id, deleteStatus);
        String statusName = deleteStatus.getStatusName();
        // The comparison ignores case, so for example "in progress" or "COMPLETED" is also
        // refused.
        if (statusName.compareToIgnoreCase("Created") == 0 ||
            statusName.compareToIgnoreCase("In Progress") == 0 ||
            statusName.compareToIgnoreCase("Completed") == 0) {
            throw new Exception("Cannot delete " + statusName + " status.");
        }
        else {
            // This check runs before any marking, so when a task still refers to the status
            // nothing is changed.
            if (isInUse(ctx, Id)) {
                throw new SQLForeignKeyException("Status is in use by other objects");
            }
            Hashtable foriegnKeyTable = new Hashtable();
            foriegnKeyTable.put("Status_ID", Id);
            // Link rows are keyed by Status_ID and marked before the status row, so if this step
            // throws, the status is never marked.
            super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "WCTask_Type_Status", null, false);
            super.markAsDeleted(ctx, Id, TABLENAME, Columns.STATUS_NAME, false);
        }
    }

    /**
     * The status counts as in use when any PROJECT_WCTASKS row holds its ID in Task_Status_ID.
     */
    private boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception {
        Hashtable foriegnKeyTable = new Hashtable();
        foriegnKeyTable.put("Task_Status_ID", Id);
        boolean isInUse = super.existByForeignKey(ctx, "PROJECT_WCTASKS", foriegnKeyTable);
        return isInUse;
    }

    /**
     * Queries the project_wctasksQ view filtered on WCT_Task_Status_ID, with result code 9 on
     * WCT_Task_Id, and reads an int from the first column of the first row.
     */
    public boolean isWcStatusInUse(AppContext ctx, String statusID) throws Exception {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        int count = 0;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("project_wctasksQ");
            formatter.addResultField("WCT_Task_Id", (short) 9);
            formatter.addIdWhereField(statusID, "WCT_Task_Status_ID", (short) 1);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                count = JdbcUtility.getInt(rs, 1);
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "BaseObjectDB", "isTaskTypeInUse", statementString, ex);
            throw ex;
        }
        catch (Exception ex) {
            _logger.logp(Level.SEVERE, "BaseObjectDB", "isTaskTypeInUse", statementString, ex);
            throw ex;
        }
        finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (SQLException e) {
            }
        }
        // For example, a value of 3 gives true; a value of 0, or no row at all, leaves count at 0
        // and gives false.
        return (0 < count);
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        super.destroy(ctx, Id, TABLENAME);
    }

    /**
     * Image bytes are stored in the real_image column, which is separate from the Icon_URL value
     * handled by setupData.
     */
    public byte[] loadImage(AppContext ctx, String Id) throws SQLException, Exception {
        return super.loadImage(ctx, WcStatusDB.TABLENAME, Columns.REAL_IMAGE, Id);
    }

    public void updateImage(AppContext ctx, String Id, File imageFile) throws SQLException, Exception {
        super.updateImage(ctx, WcStatusDB.TABLENAME, Columns.REAL_IMAGE, Id, imageFile);
    }

    /**
     * Builds a query with a single result field, Display_Order, under formatter code 11, and
     * returns the int in the first column of the first row; the result stays 0 when the query
     * returns no row.
     */
    public int getLatestDisplayOrder(AppContext ctx) throws Exception {
        int maxDisplayOrder = 0;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addResultField(Columns.DISPLAY_ORDER, (short) 11);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                maxDisplayOrder = JdbcUtility.getInt(rs, 1);
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "getLatestDisplayOrder", statementString, ex);
            throw ex;
        }
        catch (Exception ex) {
            _logger.logp(Level.SEVERE, null, "getLatestDisplayOrder", statementString, ex);
            throw ex;
        }
        finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (SQLException e) {
            }
        }
        return maxDisplayOrder;
    }

    public int getAmountOfReferencesToIconURL(AppContext ctx, String iconUrl) throws SQLException {
        // The query text comes from the static helper below, bound to this table's Icon_URL
        // column.
        String query = getAmountOfReferencesToIconURLQuery(ctx, iconUrl, WcStatusDB.Columns.ICON_URL, WcStatusDB.TABLENAME);
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(query)) {
            rs.next();
            // The count is read from the first column; try-with-resources closes the statement and
            // result set even when reading throws.
            return JdbcUtility.getInt(rs, 1);
        }
        catch (SQLException e) {
            _logger.log(Level.SEVERE, "WcStatus:getAmountOfReferencesToIconURL", e);
            throw e;
        }
    }

    /**
     * Static and parameterized by table and column, so the same query can be built for any table
     * that stores icon URLs. It selects ID with result code 9 from rows whose column matches
     * iconURL and whose Deleted flag is false.
     */
    public static String getAmountOfReferencesToIconURLQuery(AppContext ctx, String iconURL, String columnName, String tableName) {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField("ID", (short) 9);
        formatter.setView(tableName);
        formatter.addStringWhereField(iconURL, columnName);
        formatter.addBooleanWhereField(false, "Deleted");
        return formatter.getStatement();
    }
}
