/*
 * Reads, writes and removes restricted sets kept in the Restricted_Sets table, together with their
 * value rows in Restricted_Set_Values. Loading goes through the base class for the row, after
 * which loadData copies the set's own columns, and loadWithValues adds the values with a second
 * query. Saving is split between setupData, which supplies the set's columns, and saveSubitems,
 * which inserts or updates each changed value and refreshes the parent's timestamp. A plain delete
 * is refused while attributes or predefined maps refer to the set, while the forced delete and
 * destroy paths first detach those references. setValuesFromString reconciles the stored values
 * with a delimited list and saves the result.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RestrictedSetDB extends BaseObjectDB implements IDestroy{
    private static final Logger _logger = LogMgr.getLogger(RestrictedSetDB.class);
    /**
     * Used as the table for the base-class load, insert, update, delete and timestamp calls, and
     * as the view in findRestrictedSetByName.
     */
    public static final String TABLENAME = "Restricted_Sets";
    public static final String VIEWNAME = "Restricted_Set_valuesQ";

    /**
     * Unprefixed column names of Restricted_Sets, read by loadData and findRestrictedSetByName and
     * written by setupData.
     */
    public class Columns {
        public static final String NAME = "RSetName";
        public static final String ALLOWMANUAL = "AllowManual";
        public static final String UNITTYPE = "Unit_Type_id";
        public static final String RIGHTTOLEFT = "RightToLeft";
    }

    /**
     * Column names read by loadViewData; unlike Columns they also cover the id, deleted flag and
     * last-modified time, so loadViewData fills the whole object itself.
     */
    public class ViewColumns {
        public static final String ID = "RSET_Id";
        public static final String DELETED = "RSET_Deleted";
        public static final String LAST_MODIFIED = "RSET_Last_Modified";
        public static final String NAME = "RSET_Name";
        public static final String ALLOWMANUAL = "RSET_AllowManual";
        public static final String UNITTYPE = "RSET_unit_type_id";
        public static final String RIGHTTOLEFT = "RSET_RightToLeft";

    }



    public RestrictedSetDB() {
        // Do nothing
    }

    /**
     * Leaves the formatter unchanged, adding no result fields of its own.
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    @Override
    public boolean loadData(ResultSet rs, BaseObject rset) throws SQLException {
        boolean retval = false;
        // The base class fills the shared fields first; the set's own columns are read only when
        // it reports success, otherwise false is returned and those fields are left untouched.
        retval = super.loadData(rs, rset);
        if (retval) {
            try {

                ((RestrictedSet) rset).setName(JdbcUtility.getString(rs, Columns.NAME));
                ((RestrictedSet) rset).setAllowManual(JdbcUtility.getBoolean(rs, Columns.ALLOWMANUAL));
                ((RestrictedSet) rset).setAttributeTypeID(JdbcUtility.getID(rs, Columns.UNITTYPE));
                ((RestrictedSet) rset).setRightToLeft(JdbcUtility.getBoolean(rs, Columns.RIGHTTOLEFT));
                retval = true;
            } catch (SQLException ex) {
                // Both exception kinds are logged and rethrown unchanged, so callers still see the
                // failure.
                _logger.log(Level.SEVERE,"loadData",ex);
                throw ex;
            } catch (RuntimeException ex) {
                _logger.log(Level.SEVERE,"loadData",ex);
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Does not call the base loader: the id, deleted flag and timestamp come from the RSET_
     * columns, and it returns true unless a read throws.
     */
    public boolean loadViewData(ResultSet rs, BaseObject rset) throws Exception {
        boolean retval = false;
        try {
            ((RestrictedSet) rset).setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
            ((RestrictedSet) rset).setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
            ((RestrictedSet) rset).setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
            ((RestrictedSet) rset).setName(JdbcUtility.getString(rs, ViewColumns.NAME));
            ((RestrictedSet) rset).setAllowManual(JdbcUtility.getBoolean(rs, ViewColumns.ALLOWMANUAL));
            ((RestrictedSet) rset).setAttributeTypeID(JdbcUtility.getID(rs, ViewColumns.UNITTYPE));
            ((RestrictedSet) rset).setRightToLeft(JdbcUtility.getBoolean(rs, ViewColumns.RIGHTTOLEFT));
            retval = true;
        }
        catch (Exception ex) {
            _logger.log(Level.SEVERE,"loadViewData",ex);
            throw ex;
        }
        return retval;
    }

    /**
     * Appends every non-deleted value row of the set to valueList without clearing it first. Rows
     * that RestrictedSetValueDB fails to load are still appended, only not marked loaded. The
     * return value is the last row's load result, so a set with no live values yields false even
     * though the query ran.
     */
    public boolean loadValues(AppContext ctx, String RSetId,
                              Vector<RestrictedSetValue> valueList) throws Exception, SQLException {
        boolean retval = false;
        ResultSet rs = null;
        Statement s = null;
        try {
            String statementString = "";
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The formatter comes from the context, so it is cleared before use to drop any
            // earlier view or where fields.
            formatter.clear();
            formatter.setView("Restricted_Set_Values");
            formatter.addIdWhereField(RSetId, "RSet_Id", (short) 1);
            formatter.addBooleanWhereField(false,"Deleted");
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            RestrictedSetValue value;
            while (rs.next()) {
                value = new RestrictedSetValue();
                RestrictedSetValueDB resetDB = new RestrictedSetValueDB();
                retval = resetDB.loadData(rs, value);
                if (retval) {
                    // Marking a value loaded and unmodified makes saveSubitems skip it until it
                    // changes, and later update it rather than insert it.
                    value.setLoaded(true);
                    value.setModified(false);
                }
                valueList.addElement(value);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE,"loadValues",ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE,"loadValues",ex);
            throw ex;
        } finally {
            // Errors while closing are ignored so they cannot replace the query's own exception or
            // result.
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (SQLException ex) {
                // Dont do nothing
            }

        }
        return retval;
    }


    public boolean loadWithValues(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        boolean retval = false;
        retval = load(ctx, Id, base);
        if (retval) {
            // A set that exists but is flagged deleted reports false, and its values are not
            // loaded.
            if (base.isDeleted()) {
                return false; // something in load should throw an exception instead of returning false
            }
            retval = loadValues(ctx, Id, ((RestrictedSet) base).getValuesList());
        }
        return retval;
    }

    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException {
        return super.load(ctx, TABLENAME, Id, base);
    }

    public boolean findRestrictedSetByName(AppContext ctx, String setName, BaseObject base) throws SQLException {
        // Clearing first means a missed name leaves base empty and unloaded.
        base.clear();
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(RestrictedSetDB.TABLENAME);
            formatter.addStringWhereField(setName, RestrictedSetDB.Columns.NAME, (short) 1, (short) 4);
            formatter.addBooleanWhereField(false,"Deleted");
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                // Only the first matching row is used, and only the id, unit type and
                // right-to-left flag are filled; the name and manual flag are not read here.
                base.setObjectID(JdbcUtility.getID(rs, "ID"));
                ((RestrictedSet) base).setAttributeTypeID(JdbcUtility.getID(rs, RestrictedSetDB.Columns.UNITTYPE));
                ((RestrictedSet) base).setRightToLeft(JdbcUtility.getBoolean(rs, RestrictedSetDB.Columns.RIGHTTOLEFT));
                base.setLoaded(true);
                base.setModified(false);
                retval = true;
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE,"findRestrictedSetByName",ex);
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE,"findRestrictedSetByName",ex);
            throw ex;
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (SQLException e) {
                // Do nothing
            }
        }
        return retval;
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject rset) {
        try {
            formatter.addStringField(Columns.NAME, ((RestrictedSet) rset).getName(),false);
            formatter.addBooleanField(Columns.ALLOWMANUAL, ((RestrictedSet) rset).isAllowManual());
            formatter.addIdField(Columns.UNITTYPE, ((RestrictedSet) rset).getAttributeTypeID());
            formatter.addBooleanField(Columns.RIGHTTOLEFT, ((RestrictedSet) rset).isRightToLeft());
            // The deleted flag is written with the set's own columns, so saving a set marked
            // deleted stores that mark; exceptions are logged here and not passed on.
            formatter.addBooleanField("Deleted", rset.isDeleted());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE,"setupData",ex);
        }
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject rset) throws SQLException, Exception {
        String id = "";
        RestrictedSetValueDB valueDB = null;
        for (int i = 0; i < ((RestrictedSet) rset).getValuesList().size(); i++) {
            RestrictedSetValue value = ((RestrictedSet) rset).getValuesList().elementAt(i);
            if ((null != value) && (value.isModified())) {
                if (null == valueDB) {
                    valueDB = new RestrictedSetValueDB();
                }
                // The parent's id is stamped on each value before saving so new values point at
                // this set; setRestrictedSetID marks the value modified only when the id actually
                // changes.
                value.setRestrictedSetID(rset.getObjectID());
                if (value.isLoaded()) {
                    valueDB.update(ctx, value);
                } else {
                    id = ctx.getIdGenerator().getNextRestrictedSetValueID(ctx.getSiteID());
                    valueDB.insert(ctx, id, value);
                }
                Date today = new Date();
                Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
                // The parent's timestamp is refreshed once per saved value, so three changed
                // values give three timestamp updates.
                updateRecordTimestamp(ctx,TABLENAME,rset.getObjectID(),lastUpdateTimestamp);
            }
        }
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        //This function checks if the Restricted_Sets table contains any record with the NAME provided.
        //If there is a record in DB - the returning result is true ,otherwise-false
        if (super.checkNameOnUpdate(ctx,TABLENAME,Columns.NAME,((RestrictedSet)base).getName(),((RestrictedSet)base).getObjectID())){
            // The conflict is raised before any write, so a failed rename leaves the row
            // unchanged.
            throw new NameConflictException("Name is in use.");
        }
        super.update(ctx, TABLENAME, base);
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, NameConflictException {
        // The name is checked across the whole table before the given id is used, and a clash
        // throws before anything is inserted.
        if (super.existByName(ctx, TABLENAME, Columns.NAME, ((RestrictedSet) base).getName())) {
            throw new NameConflictException("Name is in use.");
        }
        super.insert(ctx, TABLENAME, Id, base);
    }


    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException {
        // The soft delete goes ahead only when isInUse finds no referring row.
        if (isInUse(ctx, Id)) {
            throw new SQLForeignKeyException("Restricted Set is in use by other objects");
        }
        super.markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
    }

    /**
     * True when either an Attributes row or a PREDEFINED_RSET_MAP row holds this id in RSet_Id.
     */
    public boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception {
        //check by Id if is being used.
        return super.existByForeignKey(ctx, "Attributes", "RSet_Id", Id)
                || super.existByForeignKey(ctx, "PREDEFINED_RSET_MAP", "RSet_Id", Id);
    }

    public void markAsDeletedForce(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException{
        // Dependants are handled first: value rows and predefined map rows are marked deleted and
        // attributes are detached, and only then is the set itself marked deleted.
        Hashtable foriegnKeyTable = new Hashtable();
        foriegnKeyTable.put("RSet_Id",Id);
        super.markAsDeletedByForeignKey(ctx,foriegnKeyTable,"Restricted_Set_Values",null,false);

        // The same map is reused as the filter for each table, so it is cleared and refilled with
        // the same key.
        foriegnKeyTable.clear();
        foriegnKeyTable.put("RSet_Id",Id);
        super.markAsDeletedByForeignKey(ctx,foriegnKeyTable,"PREDEFINED_RSET_MAP",null,false);

        foriegnKeyTable.clear();
        resetAttributeRSet(ctx,Id);
        super.markAsDeleted(ctx,Id,TABLENAME,Columns.NAME,false);
    }


    /**
     * Resets every attribute that is using this restricted set and refreshes the attribute cache.
     * @param ctx
     * @param rSetId
     * @throws SQLException
     * @throws Exception
     */
    private void resetAttributeRSet(AppContext ctx, String rSetId) throws SQLException, Exception{
        updateByForeignKey(ctx, "Attributes","RSet_Id", rSetId, null);
        // The attribute cache is refreshed after the database change, so cached attributes match
        // the rows just reset.
        new AttributeDB().refreshCacheByRSId(ctx,rSetId);
    }




    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        // Value rows are physically removed only when force-cascade delete is on, while attributes
        // are always detached before the set row is destroyed.
        if (isForceCascadeDelete(ctx)){
            super.destroyByForeignKey(ctx,"RSet_Id",Id,"Restricted_Set_Values");
        }
        // Before we destroy this restricted set, we need to reset any attribute that is using it
        resetAttributeRSet(ctx,Id);
        super.destroy(ctx, Id, TABLENAME);
    }

    /**
     * Makes the stored values match a delimited list. For example, "Red,Blue" with "," against
     * stored Red and Green keeps Red, queues Blue as a new value and flags Green deleted, then
     * saves the set through update and refreshes its timestamp.
     */
    public void setValuesFromString(AppContext ctx, String restrictedSetID, String values,
                                    String delimiter) throws SQLException, Exception, ObjectDoesNotExistException {
        RestrictedSet rset = new RestrictedSet();
        RestrictedSetDB rsetDB = new RestrictedSetDB();
        // check if the restricted set exists
        try {
            // The result of load is not checked; isLoaded decides whether the set exists, and a
            // missing set throws ObjectDoesNotExistException.
            rsetDB.load(ctx, restrictedSetID, rset);
            if (!rset.isLoaded()) {
                throw new ObjectDoesNotExistException();
            }
            rsetDB.loadValues(ctx, rset.getObjectID(), rset.getValuesList());
        } catch (SQLException ex) {
            // Problem loading Restricted Set
            LogMgr.getLogger().logp(Level.SEVERE, "RestrictedSetDB", "setValuesFromString",
                    ex.getMessage());
            throw ex;
        }

        // parse the values String separate the values by ","(delimiter)
        // Try to find an exact match in the rset.getValuesList(). Remove the values that are not found
        Vector nameList = new Vector(5, 5);
        Vector addList = new Vector(5, 5);
        // Split the String value into a list at each delimiter
        int pos = -1;
        int lastPos = 0;
        // The delimiter must be non-empty, since lastPos advances by its length. "a,,b" yields
        // "a", "" and "b", and the last piece is always added, so an empty string gives one empty
        // name.
        do {
            pos = values.indexOf(delimiter,lastPos);
            if (-1!=pos) {
                nameList.addElement(values.substring(lastPos,pos));
                lastPos = pos + delimiter.length();
            }
        } while (-1 != pos);
        nameList.addElement(values.substring(lastPos));

        // check for rset values that are in the parsed string but not in the rest.getValuesList()
        for (int i = 0; i < nameList.size(); i++) {
            String value = (String) nameList.elementAt(i);
            boolean found = false;
            for (int j = 0; j < rset.getValuesList().size() && !found; j++) {
                RestrictedSetValue rsv = rset.getValuesList().elementAt(j);
                // Matching ignores case, so "red" matches a stored "Red", is neither added nor
                // deleted, and the stored spelling is kept.
                if (value.compareToIgnoreCase(rsv.getValueAsString()) == 0) {
                    found = true;
                }
            }
            if (!found) {
                RestrictedSetValue rsv = new RestrictedSetValue();
                rsv.setStringValue(value);
                addList.addElement(rsv);
            }
        }
        // check for rset values that are in the rset.getValuesList() but not in the passed string
        for (int i = rset.getValuesList().size() - 1; i >= 0; i--) {
            RestrictedSetValue rsv = rset.getValuesList().elementAt(i);
            boolean found = false;
            for (int j = 0; j < nameList.size() && !found; j++) {
                String value = (String) nameList.elementAt(j);
                if (value.compareToIgnoreCase(rsv.getValueAsString()) == 0) {
                    found = true;
                }
            }
            if (!found) {
                // Stored values are only flagged deleted so that saving records it; values never
                // saved are simply dropped from the list.
                if (rsv.isLoaded()) {
                    rsv.setDeleted(true);
                } else {
                    rset.getValuesList().removeElementAt(i);
                }
            }
        }
        if (addList.size() > 0) {
            rset.getValuesList().addAll(addList);
        }
        // update checks for a name clash before writing, so an unchanged name must not be taken by
        // another set.
        rsetDB.update(ctx, rset);
        Date today = new Date();
        Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
        updateRecordTimestamp(ctx,TABLENAME,rset.getObjectID(),lastUpdateTimestamp);
    }
    /**
     * Convenience overload that fixes the table to Restricted_Sets.
     */
    protected void updateRecordTimestamp(AppContext ctx, String Id, Timestamp ts) throws SQLException, Exception {
        updateRecordTimestamp(ctx,TABLENAME,Id,ts);
    }
    /**
     * Returns the stored string of the first value within 0.01 of the given number, otherwise "".
     * For example "2.005" matches a stored "2.0", since the difference is 0.005. A value or stored
     * entry that is not numeric throws NumberFormatException, and a set with no live values
     * returns "" because loadValues then reports false.
     */
    public static String matchRSetNumericValue(AppContext ctx, String rsetId, String value) throws SQLException, Exception {
        String returnValue = "";
        double ToleranceValue = 0.01; // allowed tolerance
        RestrictedSetDB rsetDB = new RestrictedSetDB();
        Vector valueList = new Vector();
        if (rsetDB.loadValues(ctx, rsetId, valueList)) {
            RestrictedSetValue rsetValue;
            for (int i = 0; i <  valueList.size();i++) {
                rsetValue =  (RestrictedSetValue)valueList.elementAt(i);
                double targetValue = new Double(value).doubleValue();
                double restrictedSetValue = new Double(rsetValue.getValueAsString()).doubleValue();
                double diff = targetValue - restrictedSetValue;
                if (Math.abs(diff) <= ToleranceValue) {
                    return rsetValue.getValueAsString();
                }
            }
        }
        return returnValue;
    }

	/**
	 * Loads the restrictedset through the bulk FetchHandler.
	 */
	public FetchResult<RestrictedSet> load(FetchHandler fh, AppContext ctx, String Id) {
		// The identifier built from the class and table name is the key passed to the fetch
		// handler for this kind of item.
		return fh.requestItem(ctx, Id, new Fetcher<AppContext, String, RestrictedSet>() {
			@Override
			public String getBulkIdentifier() {
				return RestrictedSetDB.class.getName() + ":" + TABLENAME;
			}

			@Override
			public Map<String, RestrictedSet> load(AppContext ctx, List<String> ids) throws Exception {
				Map<String, RestrictedSet> result = new HashMap<>();
				for (String id : ids) {
					RestrictedSet item = new RestrictedSet();
					// Each requested id is loaded on its own through the table load, and ids whose
					// load reports false are left out of the returned map.
					if (RestrictedSetDB.this.load(ctx, id, item)) {
						result.put(id, item);
					}
				}
				return result;
			}
		});
	}
}
