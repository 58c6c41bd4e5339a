package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Database access for PAGELIST_STAGE_PROPERTIES. load, update and insert pass TABLENAME to the
 * base class, which does the actual SQL work.
 */
public class PageListPageStagePropertiesDB extends BaseObjectDB {
	public static final String TABLENAME = "PAGELIST_STAGE_PROPERTIES";

	/**
	* Contains the column names of the table
	*/
	public class Columns {
		public static final String DOCVERSIONAPPINFO_STAGE_ID = "DVAI_STAGE_ID";
		public static final String PAGE_PROPS_ID = "PAGE_ID";
		public static final String APPROVELSTATUS 	= "APPROVAL_STATUS";
		public static final String CURRENT_STAGE  	= "CURRENT_STAGE";
		public static final String APP_CYCLE  	= "APP_CYCLE";

	}
	public class ViewColumns {

		public static final String PL_DVAI_STAGE_ID = "PL_DVAI_STAGE_ID";
		public static final String PL_PAGE_ID = "PAGE_ID";
		public static final String PL_APPROVELSTATUS 	= "PL_APPROVAL_STATUS";

	}
	/**
	 * loadData fills the given PageListPageStageProperties with the data from the ResultSet
	 *
	 * @param object the PageListPageStageProperties that we want to fill
	 * @param rs the ResultSet that contains the data
	 * @throws SQLException
	 */
	@Override
	protected boolean loadData( ResultSet rs, BaseObject object)
		throws SQLException {

		boolean retval = false;

		// The base class fills the common fields first. The stage fields are read only when it
		// reports success; otherwise false is returned and the object's stage fields are left
		// untouched.
		retval = super.loadData(rs, object);
		if (retval){
			// Any failure while reading a column is logged at SEVERE and rethrown, so the caller
			// still sees the original exception.
			try {
				((PageListPageStageProperties)object).setAppStatusID(JdbcUtility.getString(rs, Columns.APPROVELSTATUS ));
				((PageListPageStageProperties)object).setDocVersionAppInfoID(JdbcUtility.getString(rs, Columns.DOCVERSIONAPPINFO_STAGE_ID ));
				((PageListPageStageProperties)object).setPageID(JdbcUtility.getString(rs, Columns.PAGE_PROPS_ID ));
				((PageListPageStageProperties)object).setIsCurrent(JdbcUtility.getBoolean(rs, Columns.CURRENT_STAGE ));
				((PageListPageStageProperties)object).setAppCycle(JdbcUtility.getShort(rs, Columns.APP_CYCLE ));
				((PageListPageStageProperties)object).setLoaded(true);
				retval = true;
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE,
					"PageListPagePropertiesDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE,
					"PageListPagePropertiesDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Read the data for the PageListPageStageProperties with the given ID into the given object
	 *
	 * @param ctx	AppContext that contains a DataSource
	 * @param Id	ID of the PageListPageStageProperties
	 * @param base	The BaseObject which will be filled with the data
	 * @return	true if the object has been loaded from the database
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean load( AppContext ctx, String Id, BaseObject base )
		throws SQLException, Exception {

		// Reads from TABLENAME; the return value is the base class's result unchanged.
		return super.load( ctx, TABLENAME, Id, base );
	}

	/**
	 * Updates the data for the given PageListPageStageProperties into the database
	 *
	 * @param ctx	AppContext that contains a DataSource
	 * @param	base	The PageListPageStageProperties that should be written to the database
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	public void update( AppContext ctx, BaseObject base )
		throws SQLException, Exception {

		super.update( ctx, TABLENAME, base );
	}

	/**
	 * Writes the data for the given PageListPageStageProperties into the database
	 *
	 * @param ctx	AppContext that contains a DataSource
	 * @param Id	ID
	 * @param	base	The PageListPageStageProperties that should be written to the database
	 * @throws SQLException
	 * @throws Exception
	 * @throws NameConflictException
	 */
	@Override
	public void insert( AppContext ctx, String Id, BaseObject base )
		throws SQLException, Exception, NameConflictException {

		super.insert( ctx, TABLENAME, Id, base );
	}

	/**
	 * Defines the ResultSet of a SELECT-FROM database operation; no additional fields are set
	 *
	 * @param formatter the SqlSelectFormatter that contains the result fields to select
	 */
	@Override
	protected void setupResultFields( SqlSelectFormatter formatter ) {

	}
	/**
	 * Fill the fields to write into the database by reading the data from
	 * the PageListPageStageProperties object
	 *
	 * @param formatter the SqlUpdateFormatter that contains the fields for the PageListPageStageProperties
	 * @param object	the Object which data we will write
	 */
	@Override
	protected void setupData( SqlUpdateFormatter formatter, BaseObject object ) {
		// These are the same columns that loadData reads back, so a row written here can be loaded
		// into an equal object. Each column is written through the getter for its value.
		formatter.addStringField( Columns.APPROVELSTATUS, ((PageListPageStageProperties)object).getAppStatusID(), false );
		formatter.addIdField( Columns.PAGE_PROPS_ID, ((PageListPageStageProperties)object).getPageID() );
		formatter.addIdField( Columns.DOCVERSIONAPPINFO_STAGE_ID, ((PageListPageStageProperties)object).getDocVersionApprovalInfoID() );
		formatter.addIntField( Columns.APP_CYCLE, ((PageListPageStageProperties)object).getApprovalCycle());
		formatter.addBooleanField( Columns.CURRENT_STAGE, ((PageListPageStageProperties)object).isCurrent());
		// The "Deleted" flag comes from the base object and has no entry in Columns. It is written
		// with every save.
		formatter.addBooleanField( "Deleted", object.isDeleted() );
	}

	/**
	 * Called after the SAVE of the PageListPageStageProperties is done; there are no subitems to write.
	 * 
	 * @param ctx	AppContext that contains a DataSource
	 * @param obj	PageListPageStageProperties which data has been written
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	protected void saveSubitems( AppContext ctx, BaseObject obj )
		throws SQLException, Exception {

	}
}
