/*
 * Loads Flute records from the Flute table and purges old soft-deleted ones through the inherited
 * cleanup. loadList applies optional filter criteria plus a non-deleted condition and sorts by
 * fluteCode, filling the caller's vector. loadListModifiedSince returns a new vector of flutes
 * changed at or after a timestamp, ordered by upper-cased fluteCode. Both methods take the shared
 * formatter from the context and clear it before building their query.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class FluteMgrDB extends BaseMgr{
	
	public FluteMgrDB() {
	}
	
	/** Loads Flute objects with current database data. 
	*/
	public boolean loadList(AppContext ctx, Vector<Flute> fluteList, Vector filters) throws SQLException, Exception {

		boolean retval = false;
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		
		formatter.clear();

		formatter.setView("Flute");
		
		// Filter criteria go into the formatter before the Deleted condition; null or empty
		// filters leave only that condition.
		if (filters != null && filters.size() > 0) {
			Filter filter = new Filter();
			filter.buildWhereClause(formatter, filters);
		}
		formatter.addBooleanWhereField(false, "Deleted");
		// default sort by flute code
		formatter.addOrderByField("fluteCode");

		String statementString ="";

		Statement s = null;
		
		ResultSet rs = null;

		try{
			
			statementString = formatter.getStatement();
		
			s = ctx.getConnection().createStatement();
			
			rs = s.executeQuery(statementString);

			FluteDB fluteDB = new FluteDB();
			Flute flute = null;

			// The caller's vector is emptied first, so a query that returns no rows leaves it
			// empty.
			fluteList.removeAllElements();
			
			while(rs.next()){
				flute = new Flute();
				retval = fluteDB.loadData(rs, flute);
				if (retval) {
					flute.successfulUpdate();
					fluteList.addElement(flute);
				}
			}

			// True is returned whenever the query completes, even with zero rows; failures are
			// logged and rethrown instead.
			retval = true;
		} catch(SQLException ex) {
			LogMgr.getLogger().severe(statementString);
			throw ex;
		} catch(Exception ex) {
			throw ex;
		} finally {
			try {
				if (null != rs)
					rs.close();
				
				if (null != s)
					s.close();

			} catch(SQLException e) {
			}
		}
	
		return retval;
	}
	
	/**Loads the list of flutes modified after the given time.
	*/
	public Vector <Flute> loadListModifiedSince(AppContext ctx, long modifiedSince) throws SQLException, Exception {
		boolean retval = false;
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		
		formatter.clear();
		
		Vector<Flute> fluteList = new Vector<Flute>();
		
		formatter.setView("Flute");
		
		String statementString ="";

		PreparedStatement pstmt = null;
		
		ResultSet rs = null;

		try{
			
			statementString = formatter.getStatement(); 
			// The WHERE clause is appended by hand only when modifiedSince is above 0; zero or a
			// negative value returns every flute. With no Deleted condition here, soft-deleted
			// flutes are included.
			if(modifiedSince > 0)
				statementString += " WHERE last_modified >= ? " ;
			statementString += " ORDER BY Upper(" + "fluteCode" + ") ";			
			pstmt = ctx.getConnection().prepareStatement(statementString);
			BaseObjectDB.setTimestampAsParameter(pstmt,modifiedSince, "FluteMgrDB");
			rs = pstmt.executeQuery();
			FluteDB fluteDB = new FluteDB();
			Flute flute = null;

			fluteList.removeAllElements();
			
			while(rs.next()){
				flute = new Flute();
				retval = fluteDB.loadData(rs, flute);
				if (retval) {
					flute.successfulUpdate();
					fluteList.addElement(flute);
				}
			}

			retval = true;
		} catch(SQLException ex) {
			LogMgr.getLogger().severe(statementString);
			throw ex;
		} catch(Exception ex) {
			throw ex;
		} finally {
			try {
				if (null != rs)
					rs.close();
				
				if (null != pstmt)
					pstmt.close();

			} catch(SQLException e) {
			}
		}
		return fluteList;
	}
	
	/** Cleans up soft deleted (i.e. marked as "deleted") flutes older than "age" days.
	*/
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
		// The inherited cleanup is called with the "Flute" table name and a new FluteDB, and the
		// caller's running flag is passed through unchanged.
		cleanup(ctx, age, running, "Flute", new FluteDB());
	}
}
