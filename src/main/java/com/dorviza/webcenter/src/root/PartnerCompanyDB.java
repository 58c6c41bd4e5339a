package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Database access for records of the Partner_Companies table.
 */
public class PartnerCompanyDB extends BaseObjectDB implements IDestroy {

	/** The database table for read and write operations. */
	public static final String TABLENAME = "Partner_Companies";

	/** The database view for read operations. */
	public static final String VIEWNAME  = "none yet ! :-}";

	/** table columns in database table */
	public class Columns {

		/** Identifier of the main company. */
		public static final String MAIN_COMPANY_ID	= "Main_Company_ID";

		/** Identifier of the partner company. */
		public static final String PARTNER_COMPANY_ID	= "Partner_Company_ID";
	};

	public class ViewColumns {
	};

	/**
	 * Load the PartnerCompany object with the given ID.
	 *
	 * @param  ctx The AppContext.
	 * @param  Id The identifier of the PartnerCompany that should be loaded.
	 * @param  PartnerCompanyObject The PartnerCompany object that should be setup with the data loaded from the database.
	 *
	 * @throws SQLException Contains database-specific error information.
	 * @throws Exception
	 */
	public boolean load( AppContext ctx, String Id, BaseObject PartnerCompanyObject )
		throws SQLException, Exception {

		// Reads from TABLENAME.
		return super.load( ctx, TABLENAME, Id, PartnerCompanyObject );
	}

	/**
	 * Insert the data of the given PartnerCompany object into the database.
	 *
	 * @param  ctx The AppContext
	 * @param  Id The identifier of the PartnerCompany that will be inserted
	 * @param  obj The PartnerCompany object that holds the data
	 *
	 * @throws SQLException Contains database-specific error information.
	 * @throws Exception
	 */
	@Override
	public void insert( AppContext ctx, String Id, BaseObject obj )
		throws SQLException, Exception {

		// update() in this class writes nothing, so a pair stored here is not rewritten through
		// this class's update.
		super.insert( ctx, TABLENAME, Id, obj );
	}

	/**
	 * Updates are not written to the database; this method does nothing.
	 *
	 * @param  ctx The AppContext
	 * @param  obj The PartnerCompany object that holds the data
	 *
	 * @throws SQLException Contains database-specific error information.
	 * @throws Exception
	 */
	@Override
	public void update( AppContext ctx, BaseObject obj )
		throws SQLException, Exception {

	}

	/**
	 * Fill the data of the PartnerCompany.
	 *
	 * @param  rs The ResultSet that contains the data of the PartnerCompany object
	 * @param  obj The PartnerCompany object that will be setup with the data
	 * @return  Boolean value that indicates the success of the loading procedure
	 *
	 * @throws SQLException
	 */
	@Override
	protected boolean loadData( ResultSet rs, BaseObject obj )
		throws SQLException {

		boolean retval = false;

		// The base class fills the common fields first, and the two IDs are read only if that
		// succeeds. A null from getID leaves the field at its previous value, because the setters
		// ignore null.
		retval	= super.loadData( rs, obj );
		if( retval ) {
			try {
				((PartnerCompany)obj).setMainCompanyID( JdbcUtility.getID( rs, Columns.MAIN_COMPANY_ID ));
				((PartnerCompany)obj).setPartnerCompanyID( JdbcUtility.getID( rs, Columns.PARTNER_COMPANY_ID ));

				retval = true;
			} catch( SQLException ex ) {
				// Failures are logged at SEVERE and rethrown, so the load fails at the caller.
				LogMgr.getLogger().logp( Level.SEVERE, "PartnerCompanyDB", "loadData", ex.getMessage());
				throw ex;
			} catch ( RuntimeException ex ){
				LogMgr.getLogger().logp( Level.SEVERE, "PartnerCompanyDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Setup the SELECT query; no additional fields are set.
	 *
	 * @param formatter The formatter
	 */
	@Override
	protected void setupResultFields( SqlSelectFormatter formatter ) {

	}

	/**
	 * Setup the INSERT query - i.e. set the fields that will be written.
	 *
	 * @param formatter The formatter to setup
	 * @param obj The PartnerCompany object that holds the data
	 */
	@Override
	protected void setupData( SqlUpdateFormatter formatter, BaseObject obj ) {

		// Exceptions here are logged but not rethrown. The caller continues with whatever fields
		// were added before the failure.
		try {
			formatter.addIdField( Columns.MAIN_COMPANY_ID, ((PartnerCompany)obj).getMainCompanyID() );
			formatter.addIdField( Columns.PARTNER_COMPANY_ID, ((PartnerCompany)obj).getPartnerCompanyID() );
			// The "Deleted" flag comes from the base object and has no entry in Columns.
			formatter.addBooleanField( "Deleted", obj.isDeleted() );
		} catch (Exception ex) {
			LogMgr.getLogger().logp( Level.SEVERE, "PartnerCompanyDB", "setupData", ex.getMessage());
		}
	}

	/**
	 * Called after the SAVE of the PartnerCompany is done; there are no subitems to write.
	 *
	 * @param appContext The AppContext structure
	 * @param obj The PartnerCompany object
	 *
	 * @throws SQLException Contains database-specific error information.
	 * @throws Exception
	 */
	@Override
	protected void saveSubitems( AppContext appContext, BaseObject obj)
		throws SQLException, Exception {

	}

	/**
	 * Destroy a PartnerCompany. This method does nothing.
	 *
	 * @param  ctx The AppContext
	 * @param  ID The identifier of the PartnerCompany object.
	 *
	 * @throws SQLException Contains database-specific error information.
	 * @throws Exception
	 */
	@Override
	public void destroy( AppContext ctx, String ID )
		throws SQLException, Exception {

	}
}
