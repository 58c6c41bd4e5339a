/*
 * Reads and writes attribute units in the Attrib_units table by plugging table-specific column
 * handling into BaseObjectDB. Loading, inserting and updating go through the base class with
 * TABLENAME, which calls back into loadData to read a row and into setupData for the values to
 * write. loadViewData reads the same fields from AU_-prefixed columns, so one joined row can carry
 * a unit alongside other data, as AttributeUnitMgrDB does with conversions. Marking a unit deleted
 * first checks that no Attributes row points at it.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AttributeUnitDB extends BaseObjectDB<AttributeUnit> {

	private static final Logger logger = LogMgr.getLogger(AttributeUnitDB.class);

	public static final String TABLENAME = "Attrib_units";

	/**
	 * Column names of the Attrib_units table itself, used when setupData builds inserts and
	 * updates.
	 */
	public class Columns
	{
	    public static final String Name = "Attrib_Unit_Name";
	    public static final String Imperial_Id = "Imp_Id";
	    public static final String Metric_Id = "Met_Id";
	    public static final String Type = "Type";
	}
	
    /**
     * AU_-prefixed names of the same fields as they appear in a combined view, where the prefix
     * keeps them apart from the columns of other joined tables; loadViewData reads these instead
     * of Columns.
     */
    public class ViewColumns
    {
        public static final String ID = "AU_ID";
        public static final String Deleted = "AU_Deleted";
        public static final String LastModified = "AU_last_modified";
        public static final String Name = "AU_Name";
        public static final String Imperial_Id = "AU_Imp_Id";
        public static final String Metric_Id = "AU_Met_Id";
        public static final String Type = "AU_Type";
    }
	

	/**
	 * Read record values from result set record
	 * 
	 * @throws SQLException
	 */
	@Override
	protected boolean loadData(ResultSet rs, AttributeUnit unit) throws SQLException
	{
		boolean retval = false;

		// call to parent class
		retval = super.loadData(rs, unit);
		// Unit fields are read only when the base class accepted the row; on false the unit is
		// left as the base left it, and false is returned.
		if (retval)
		{
		    try
			{
			    // These literal names match the values in Columns, so renaming a column means
			    // changing both places.
			    unit.setName(JdbcUtility.getString(rs, "Attrib_Unit_Name"));
			    unit.setImperialConversionId(JdbcUtility.getID(rs, "Imp_Id"));
			    unit.setMetricConversionId(JdbcUtility.getID(rs, "Met_Id"));
			    // getShort yields 0 when the column is SQL NULL, so a missing type reads as 0.
			    unit.setType(rs.getShort("Type"));
				retval = true;
			}
			catch (SQLException ex)
			{
				logger.logp(Level.SEVERE, "AttributeUnitDB", "loadData", ex.getMessage());
				// Exceptions are logged and rethrown unchanged, so the caller still sees the
				// failure and retval is never returned in that case.
				throw ex;
			}
			catch (RuntimeException ex)
	        {
	            logger.logp(Level.SEVERE, "AttributeUnitDB", "loadData", ex.getMessage());
	            throw ex;
	        }
		}
		return retval;
	}

    /**
     * Fills a unit from one row of a combined view using ViewColumns, and sets ID, deleted flag
     * and timestamp itself rather than through the base loadData. It returns true when every
     * column was read; any failure is logged and rethrown, so false is never returned.
     * AttributeUnitMgrDB calls it once for each new unit ID while it walks rows sorted by unit.
     */
    protected boolean loadViewData(ResultSet rs, AttributeUnit unit) throws Exception
    {
        boolean retval = false;

        try
        {
            unit.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
            unit.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
            unit.setModTimeStamp(rs.getTimestamp(ViewColumns.LastModified));

            unit.setName(JdbcUtility.getString(rs, ViewColumns.Name));
            unit.setImperialConversionId(JdbcUtility.getID(rs, ViewColumns.Imperial_Id));
            unit.setMetricConversionId(JdbcUtility.getID(rs, ViewColumns.Metric_Id));
            unit.setType(rs.getShort(ViewColumns.Type));
            retval = true;
        }
        catch (Exception ex)
        {
            logger.logp(Level.SEVERE, "AttributeUnitDB", "loadViewData", ex.getMessage());
            throw ex;
        }
        return retval;
    }

	/**
	 * Load record from DB with assigned id
	 * @return true if record is loaded successfully
	 * 
	 * @param base - AttributeUnit object to load
	 * @throws SQLException
	 */
	public boolean load(AppContext ctx, String Id, AttributeUnit base) throws SQLException
	{
		return (super.load(ctx, TABLENAME, Id, base));
	}

    /**
     * Update Rec. in DB
     * 
     * @param base - AttributeUnit object to update
     * @throws SQLException
     * @throws Exception
     */
    @Override
    public void update(AppContext ctx, AttributeUnit base) throws SQLException, Exception
    {
        super.update(ctx, TABLENAME, base);
	}

    /**
     * Insert Rec. in DB
     * 
     * @param base - AttributeUnit object to insert
     * @throws SQLException
     * @throws Exception
     */
    @Override
    public void insert(AppContext ctx, String Id, AttributeUnit base) throws SQLException, Exception
	{
        super.insert(ctx, TABLENAME, Id, base);
	}

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter)
    {
    }

	/**
	 * Supplies the column values that the base update and insert write: name, both conversion IDs,
	 * type and the deleted flag.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, AttributeUnit unit)
	{
		try
		{
		    formatter.addStringField(Columns.Name, unit.getName(), false);
		    formatter.addIdField(Columns.Imperial_Id, unit.getImperialConversionId());
		    formatter.addIdField(Columns.Metric_Id, unit.getMetricConversionId());
		    formatter.addShortField(Columns.Type, unit.getType());
		    formatter.addBooleanField("Deleted", unit.isDeleted());
			
		}
		catch (Exception ex)
		{
			// An exception here is logged and not rethrown, so the statement is built from
			// whichever fields were added before the failure.
			logger.logp(Level.SEVERE, "AttributeUnitDB", "setupData", ex.getMessage());
		}
	}

	@Override
    protected void saveSubitems(AppContext ctx, AttributeUnit object) throws SQLException, Exception
	{
		// nothing
	}

	/**
	 * mark AttributeUnit as deleted
	 * @throws Exception
	 * 
	 */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, SQLForeignKeyException, Exception
	{
        try
        {
            // Check if AttributeUnit is in use
            if (isInUse(ctx, Id))
                throw new SQLForeignKeyException("Attribute Unit is in use.");
            markAsDeleted(ctx, Id, TABLENAME);
        }
        catch (SQLException x)
        {
            // Only SQLException and its subtypes are logged here; anything else passes up
            // unlogged.
            logger.logp(Level.SEVERE, "AttributeUnitDB", "destroy", x.getMessage());
            throw x;
        }
	}

    /**
     * Asks the base existByForeignKey whether the Attributes table holds Id in its Unit_Type_id
     * column.
     */
    private boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception
    {
        return existByForeignKey(ctx, "Attributes", "Unit_Type_id", Id);
    }

	
	/**
	 * Remove AttributeUnit record from database
	 * @throws Exception
	 * 
	 */
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{	
        // Unlike markAsDeleted, this removal does no in-use check before it calls the base
        // destroy.
        destroy(ctx, Id, TABLENAME);
	}

}
