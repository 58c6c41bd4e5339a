/*
 * Reads and writes rows of Characteristics_Map, each linking a code, a full path and a location to
 * a characteristic id. Lookups build a SELECT with the context's shared SqlSelectFormatter, run it
 * on the context connection and map each row through loadData, which reads the base fields and
 * then the four map columns. setupData supplies the same columns plus the Deleted flag for the
 * inherited insert and update. The finders wrap the loaders and return only the characteristic
 * ids.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

public class CharacteristicsMapDB extends BaseObjectDB implements IDestroy
{
    public static final String TABLENAME = "Characteristics_Map";
    /**
     * Column names shared by the queries, loadData and setupData, so a renamed column must change
     * only here.
     */
    public class Columns	{
        public static final String CODE = "Code";
        public static final String LOCATION_ID = "Location_Id";
        public static final String CHARACTERISTIC_ID = "Characteristic_Id";
        public static final String FULLPATH = "FullPath";
    }

    /**
     * The code argument is passed to load, which matches it against the FullPath column. Returns
     * "" when no non-deleted row matches.
     */
    public String findCharacteristicId(AppContext ctx, String code, String locationId) throws SQLException, Exception	{
        String result = "";
        CharacteristicsMap mapObject = new CharacteristicsMap();
        if (this.load(ctx, code, locationId, mapObject)) {
            result = mapObject.getCharacteristicId();
        }
        return result;
    }

    public Vector findCharacteristicIdList(AppContext ctx, String code, String locationId) throws SQLException, Exception	{
        Vector idList = new Vector();
        Vector mapEntitylist = new Vector();

        // Returns an empty Vector when nothing matches; ids keep the order the query returned the
        // rows in.
        if (this.loadList(ctx, code, locationId, mapEntitylist)) {
            for (int i=0; i<mapEntitylist.size(); i++) {
                CharacteristicsMap mapObject = (CharacteristicsMap)mapEntitylist.elementAt(i);
                idList.addElement(mapObject.getCharacteristicId());
            }   
        }
        return idList;
    }

    public boolean load(AppContext ctx, String path, String locationId, CharacteristicsMap object) throws SQLException	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			// Both the path and the location must match, and only rows not marked deleted are
			// returned.
			formatter.addStringWhereField(path, Columns.FULLPATH, (short)1, (short)4);
			formatter.addStringWhereField(locationId, Columns.LOCATION_ID, (short)1, (short)-1);
			formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// Only the first row is read; if several rows match, which one is used depends on
			// database order.
			if (rs.next())
			{
				retval = loadData(rs, object);
				if (retval)
				{
					object.setLoaded(true);
					object.setModified(false);
				}
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE,"UserfieldAttributeMap", "load", statementString, ex);
			// The statement text is logged with the exception before rethrowing, so failures show
			// the exact SQL.
			throw ex;
		}
		catch (RuntimeException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE,"UserfieldAttributeMap", "load", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (s != null) s.close();
			}
			catch (SQLException e) { }
		}
		return retval;
	}

    public boolean loadList(AppContext ctx, String code, String locationId, Vector list) throws SQLException, Exception	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addStringWhereField(code, Columns.CODE, (short)1, (short)4);
			formatter.addStringWhereField(locationId, Columns.LOCATION_ID, (short)1, (short)-1);
			formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// Unlike load, every matching row is read; a row that loadData rejects is skipped, and
			// the return value reflects only the last row.
			while (rs.next())
			{
                CharacteristicsMap object = new CharacteristicsMap();
				retval = loadData(rs, object);
				if (retval)
				{
					object.setLoaded(true);
					object.setModified(false);
					list.addElement(object);
				}
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE,"UserfieldAttributeMap", "load", statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE,"UserfieldAttributeMap", "load", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (s != null) s.close();
			}
			catch (SQLException e) { }
		}
		return retval;
	}

	/**
	 * With getAll the query returns every row, deleted ones included, and ignores locationId; a
	 * positive modifiedSince then keeps only rows with last_modified at or after that time.
	 * Otherwise only non-deleted rows are returned, filtered by location when locationId is not
	 * null. The first row loadData rejects stops reading.
	 */
	public boolean loadList(AppContext ctx, String locationId, Vector list, boolean getAll, long modifiedSince) throws SQLException, Exception	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		boolean retval = false;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			if (getAll)	{
				// get everything
				statementString = formatter.getStatement();
				// add where clause
				if (modifiedSince > 0)	{
					// Appended as raw text to the formatter output, which has no WHERE clause
					// because no where field was added after clear.
					statementString += " WHERE last_modified >= ? ";
				}
				// translate statement
				pstmt = ctx.getConnection().prepareStatement(statementString);
				// set parameters
				if (modifiedSince > 0)	{
					// Binds the single placeholder added above; it is only bound when it was
					// appended.
					setTimestampAsParameter( pstmt, modifiedSince, "CharacteristicsMgrDB");
				}
				// execute prepared statement
				rs = pstmt.executeQuery();
			}
			else
			{
				// add all where clauses
				formatter.addBooleanWhereField(false, "Deleted");
				if (locationId != null)	{
					formatter.addStringWhereField(locationId, Columns.LOCATION_ID, (short)1, (short)-1);
				}
				// regular formatter
				statementString = formatter.getStatement();
				s = ctx.getConnection().createStatement();
				rs = s.executeQuery(statementString);

			}
			// The result set comes from either the prepared or the plain statement, depending on
			// the branch taken.
			while (rs.next())
			{
				CharacteristicsMap object = new CharacteristicsMap();
				retval = loadData(rs, object);
				if (retval)
				{
					object.setLoaded(true);
					object.setModified(false);
					list.addElement(object);
				}
				else
					break;
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE,"UserfieldAttributeMap", "load", statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE,"UserfieldAttributeMap", "load", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (s != null) s.close();
				// Only one of the two statements is opened per call; the null checks let one
				// finally block serve both branches.
				if (pstmt != null) pstmt.close();
			}
			catch (SQLException e) { }
		}
		return retval;
	}


	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception {
        // Marks a single map row by id.
        super.markAsDeleted(ctx, id, "Characteristics_Map");
    }

	// Mark records as deleted
	public void markAsDeletedByLocationId(AppContext ctx, String locationId) throws SQLException, Exception	{
		// create hash table
		Hashtable<String,String> foreignKeyTable = new Hashtable<String,String>();
		foreignKeyTable.put("Location_Id", locationId);
		// Marks every map row for the location in one call.
		markAsDeletedByForeignKey(ctx, foreignKeyTable, "Characteristics_Map", null, false);
	}


    protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException  {
        boolean retval = super.loadData(rs, object);
        // If the base fields fail to load, the map columns are not read and false is returned.
        if (!retval)
            return retval;
        try	{
            ((CharacteristicsMap)object).setCode(JdbcUtility.getString(rs,Columns.CODE));									// required
			((CharacteristicsMap)object).setFullPath(JdbcUtility.getString(rs,Columns.FULLPATH));							// required
			((CharacteristicsMap)object).setLocationId(JdbcUtility.getString(rs,Columns.LOCATION_ID));						// required
			((CharacteristicsMap)object).setCharacteristicId(JdbcUtility.getString(rs,Columns.CHARACTERISTIC_ID));			// required
            retval = true;
        }
        catch (SQLException ex) {
            LogMgr.getLogger().logp(Level.SEVERE,"CharacteristicsMapDB", "loadData", ex.getMessage());
            throw ex;
        }
        return retval;
    }

    /**
     * Supplies the four map columns and the Deleted flag for the inherited insert and update of
     * this table.
     */
    protected void setupData(SqlUpdateFormatter formatter, BaseObject value)	{
		CharacteristicsMap mapEntity = (CharacteristicsMap) value;
		// fields
		formatter.addStringField(Columns.CODE, mapEntity.getCode(), false);
		formatter.addStringField(Columns.FULLPATH, mapEntity.getFullPath(), false);
		formatter.addStringField(Columns.LOCATION_ID, mapEntity.getLocationId(), false);
		formatter.addStringField(Columns.CHARACTERISTIC_ID, mapEntity.getCharacteristicId(), false);
		formatter.addBooleanField("Deleted", mapEntity.isDeleted());
	}
    
    /**
     * Adds no result fields for this table.
     */
    protected void setupResultFields(SqlSelectFormatter formatter) {
    
	}

	
	/**
	 * Map rows have no subitems to save.
	 */
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
	
	}

    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException , Exception {
	
		// Binds the inherited insert to Characteristics_Map.
		super.insert(ctx, TABLENAME, Id, base);
	}

    public void update(AppContext ctx, BaseObject base) throws SQLException , Exception {
    
    	// Binds the inherited update to Characteristics_Map.
    	super.update(ctx, TABLENAME, base);
	}	

	
	public void destroy(AppContext ctx, String Id) throws java.sql.SQLException, java.lang.Exception {
	
	    // Removes the row by id from Characteristics_Map.
	    destroy(ctx, Id, TABLENAME);
	}
}
