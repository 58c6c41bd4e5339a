/*
 * Stores workflow instances, their tokens, trigger IDs with an armed flag, and external token data
 * in four fixed tables through a DB_TDB handle. Start must run first: it verifies the tables,
 * builds every SQL string and its parameter-index map from the table schemas, then runs the
 * start-up consistency checks. Each record call creates a fresh TStm1, which borrows a connection
 * on first use, prepares the statements it needs on that connection, and on release closes them
 * all and returns the connection. Iterating calls push each row to a caller's Observer. After
 * DropTables, the record methods return without touching the database.
 */
package com.dorviza.webcenter.wfe;

import com.barco.bg.core.server.gen.db.DB_TCChecker;
import com.barco.bg.core.server.gen.db.DB_TDB;
import com.barco.bg.core.server.gen.db.DB_TDataType;
import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.gen.db.DB_TTableSchema;
import com.barco.bg.core.server.utl.Cache;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.wf.eng.WF_IPersistencyProvider;
import com.dorviza.wf.eng.WF_TWFTokenWrapper;
import com.dorviza.wf.eng.WF_TWFWrapper;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * The WM_TDBProvider class is responsible for storing & restoring the WF-Documents.
 * 
 * This class contains the DB-structure and DB-access code.
 * 
 * The DB-tables are hard-coded, as follows:
 *  - wf_wfinstances - contains the WFWrapper document
 *  - wf_wftokens    - contains the TokenWrapper information (one Token per record).
 *  - wf_wftriggers  - contains the Trigger-IDs with their armed state.
 *  - wf_wfexttokendata - contains the data for (external) tokens
 */

public class WM_TDBProvider implements WF_IPersistencyProvider,
                             ExtTokenDataPersistencyProvider
{
	private static Logger 		sLogger = Logger.getLogger(WM_TDBProvider.class);

	// on/off values
	private static final String sOn = "1";
	/**
	 * sOn is written for paused workflows and armed triggers, and sOff otherwise. FromWFSelStmRS
	 * tests sOn.equals, so any stored Paused value other than "1" is read as not paused.
	 */
	private static final String sOff = "0";

	/**
	 * DropTables, CreateExpectedDBStructure, the MakeDataSelectQuery callers and the literal SQL
	 * in IterateWFsWithoutTokens all take the table names from these constants.
	 */
	public static final String sWFTable = "wf_wfinstances";
	public static final String sTkTable = "wf_wftokens";
	public static final String sTrTable = "wf_wftriggers";
	public static final String sETDTable = "wf_wfexttokendata";

	/**
	 * The position of each name in this array is what the sWFCol* constants below refer to.
	 * Inserting or reordering a name means renumbering those constants and the index maps built
	 * from them.
	 */
	public static final String [] sWFCols = {
					        "ID",
					        "SubmitType",
					        "Paused",
					        "CreationDate",
					        "XMLDoc" };

	/**
	 * These are indices into sWFCols and into iWFInsIdxs and iWFSelIdxs. They are short to match
	 * the short[] index maps.
	 */
	public static final short sWFColID = 0;
	public static final short sWFColSubmitType = 1;
	public static final short sWFColPaused = 2;
	public static final short sWFColCreationDate = 3;
	public static final short sWFColXMLDoc = 4;

	/**
	 * TkData holds the token's character payload, which InsertTk writes as a CLOB and
	 * FromTkSel1StmRS reads with ReadCLOB. PlaceID and Mark are the only columns bound and read
	 * through setNString and getNString.
	 */
	public static final String [] sTkCols = {
					      "ID",
					      "WFID",
					      "PlaceID",
					      "State",
					      "Tag",
					      "Mark",
					      "Flags",
					      "ParentID",
					      "CloneID",
					      "TkDataProd",
					      "TkData" };

	/**
	 * The sTkCol* values index sTkCols, the tkColLens array in ConstructStatements and the token
	 * index maps. For example, sTkColTag picks the Tag column length that becomes the tag cap in
	 * WF_TWFTokenWrapper.
	 */
	public static final short sTkColID = 0;
	public static final short sTkColWFID = 1;
	public static final short sTkColPlaceID = 2;
	public static final short sTkColState = 3;
	public static final short sTkColTag = 4;
	public static final short sTkColMark = 5;
	public static final short sTkColFlags = 6;
	public static final short sTkColParentID = 7;
	public static final short sTkColCloneID = 8;
	public static final short sTkColDataProd = 9;
	public static final short sTkColData = 10;

	/**
	 * There is one trigger row per external trigger ID, tied to a token and its workflow. Armed
	 * holds sOn or sOff.
	 */
	public static final String [] sTrCols = {
				          "ExtTriggerID",
						  "TokenID",
						  "WFID",
						  "Armed" };
	
	/**
	 * IterateTriggerIds reads its result columns by position (1, 2, 4, 3) rather than through
	 * these constants, so the select column order has to stay aligned with sTrCols.
	 */
	public static final short sTrColTriggerID = 0;
	public static final short sTrColTokenID = 1;
	public static final short sTrColWFID = 2;
	public static final short sTrColArmed = 3;

	/**
	 * External token data rows are looked up by TokenID plus Typ, deleted by WFID and updated by
	 * TokenID alone.
	 */
	public static final String [] sETDCols = {
				                   "TokenID",
								   "WFID",
								   "Typ",
								   "TkData" };

	public static final short sETDColTokenID = 0;
	public static final short sETDColWFID = 1;
	public static final short sETDColTyp = 2;
	public static final short sETDColTkData = 3;

	/**
	 * This handle supplies connections, schema checks, LOB helpers, reindexing and backup. Several
	 * entry points test it for null and skip their work when it is null.
	 */
	private DB_TDB		 		iDB;
	/**
	 * DropTables sets this flag once and nothing clears it. The record methods check it first and
	 * return (null for fetches), so no query runs against the dropped tables.
	 */
	private boolean             iTablesDropped = false;
	/**
	 * VerifyTable in CreateExpectedDBStructure supplies these schemas. ConstructStatements and the
	 * per-call queries build their SQL from them, so they are null until Start has run.
	 */
	private DB_TTableSchema		iWFSch;
	private DB_TTableSchema		iTkSch; 
	private DB_TTableSchema		iTrSch; 
	private DB_TTableSchema     iETDSch;

	/**
	 * These fields hold SQL text, not prepared statements. ConstructStatements fills them once,
	 * and each TStm1 prepares its own PreparedStatement from them on its borrowed connection.
	 */
	private String				iWFSelStm;
	private String				iWFInsStm;
	private String				iWFDelStm;
	private String				iWFUpd1Stm;
	private String				iWFUpd2Stm;
	/**
	 * Each map goes from a sWFCol* index to a JDBC parameter or result column position and is
	 * filled by MakeSQLInsert or MakeSQLSelect. InsertWF binds through the insert map and
	 * FromWFSelStmRS reads through the select map.
	 */
	private short[]             iWFInsIdxs = new short[ sWFCols.length ]; 
	private short[]             iWFSelIdxs = new short[ sWFCols.length ]; 

	/**
	 * Token SQL: Sel1 selects by ID, Sel2 selects active place IDs, Sel3 selects by place and WF,
	 * Sel6 selects non-input places of a WF, Sel7 selects all tokens of a WF, Sel8 and Sel8b
	 * select by mark with and without a WF, Sel9 selects by state and WF, and Sel10 counts a WF's
	 * tokens. Del1 deletes by WF, Upd1 sets state by ID, Upd2 sets state by place and WF, and Upd4
	 * sets flags by ID.
	 */
	private String				iTkSel1Stm;
	private String				iTkSel2Stm;
	private String				iTkSel3Stm;
	private String				iTkSel6Stm;
	private String				iTkSel7Stm;
	private String				iTkSel8Stm;
	private String				iTkSel8bStm;
	private String				iTkSel9Stm;
	private String				iTkSel10Stm;
	private String				iTkDel1Stm;
	private String				iTkUpd1Stm;
	private String				iTkUpd2Stm;
	private String				iTkUpd4Stm;
	private String				iTkInsStm;
	/**
	 * Every full-row token select (Sel1, 3, 6, 7, 8, 8b, 9 and the per-call ones built with it)
	 * shares this map and lists sTkCols, so FromTkSel1StmRS can decode a row from any of them with
	 * the same indices.
	 */
	private short[]             iTkSel1Idxs = new short[ sTkCols.length ];
	private short[]             iTkInsIdxs = new short[ sTkCols.length ];

	/**
	 * Trigger SQL: an insert, an armed-flag update by trigger ID, deletes by trigger ID or by
	 * WFID, and selects of a whole row by trigger ID (Sel1), of trigger IDs by token (Sel2) and of
	 * trigger IDs by token and armed state (Sel3).
	 */
	private String				iTrInsStm;
	private String				iTrUpdStm;
	private String				iTrDel1Stm;
	private String				iTrDel2Stm;
	private String				iTrSel1Stm;
	private String				iTrSel2Stm;
	private String				iTrSel3Stm;
	private short[]             iTrInsIdxs = new short[ sTrCols.length ]; 

	/**
	 * External token data SQL: select TkData by Typ and TokenID, insert a full row, update TkData
	 * by TokenID, and delete by WFID.
	 */
	private String				iETDSelStm;
	private String				iETDInsStm;
	private String				iETDUpdStm;
	private String				iETDDelStm;
	private short[]             iETDInsIdxs = new short[ sETDCols.length ];


	/**
	 * Both limits start at -1 and are off while zero or negative. InsertToken enforces the first
	 * limit and InsertTk the second.
	 */
	private int					iMaxTokensPerWF = -1;
	private int					iMaxTokenDataSize = -1;

    /**
     * This cache is keyed by WFID and holds the Integer token counts that InsertToken reads and
     * writes, so most inserts need no count query.
     */
    private final Cache tksPerWFCache;
    
	/**
	 * The constructor only stores the handle and creates the cache; no database work happens until
	 * Start. The cache size comes from the system property wf.eng.tkperwfcachesize, or 1000 when
	 * the property is unset.
	 */
	public WM_TDBProvider(DB_TDB db)
	{
		iDB = db;
		tksPerWFCache = new Cache(Integer.getInteger("wf.eng.tkperwfcachesize",1000));
	}

	/**
	 * Returns the previous limit. A value of zero or less switches the per-WF token limit off.
	 */
	public int setMaxTokensPerWF(int mx)
	{
		int retval = iMaxTokensPerWF;
		iMaxTokensPerWF = mx;
		return retval;
	}
	
	public int getMaxTokensPerWF()
	{
		return iMaxTokensPerWF;
	}
	
    /**
     * Passes "WFMgr" to DB_TDB.Reindex, and does nothing when there is no handle.
     */
    public void Reindex()
    {
        if (iDB != null)
        {
            iDB.Reindex("WFMgr");
        }
    }
	/**
	 * Returns the previous value. A limit of zero or less turns off the data length check in
	 * InsertTk, which counts characters, not bytes.
	 */
	public int setMaxTokenDataSize(int mx)
	{
	    int retval = iMaxTokenDataSize;
		iMaxTokenDataSize = mx;
		return retval;
	}
	
	public int getMaxTokenDataSize()
	{
		return iMaxTokenDataSize;
	}
	
	
	/**
	 * The order of these steps matters: the schemas from CreateExpectedDBStructure feed
	 * ConstructStatements, and DoBeforeStarting runs only once the SQL is built. A failure in any
	 * step is logged and swallowed, which leaves the later steps unrun and their SQL fields null.
	 */
	public void Start()
	{
		if (iDB != null)
		{
			sLogger.info("Starting....");
			
			try
			{
				CreateExpectedDBStructure();
				ConstructStatements();
				DoBeforeStarting();
			}
			catch(Throwable t) {
				sLogger.error("Database setup problem.", t);
			}
		}
		else {
			sLogger.fatal("No valid Database connection available!");
		}
	}

	/**
	 * Only logs. Connections are held per call by TStm1, so this object keeps none open that Stop
	 * could close.
	 */
	public void Stop()
	{
		sLogger.info("Stopping....");
	}

	/**
	 * Passes the timeout through to DB_TDB.CloseDown, and does nothing when there is no handle.
	 */
	public void CloseDown(long timeout)
	{
		if (iDB != null) {
			iDB.CloseDown( timeout );
		}
	}

	/**
	 * Returns whatever DB_TDB.BackupDB returns, or null when there is no handle. Notifications
	 * raised during the backup go to a new TBUObserver.
	 */
	public Object BackupDB(File tgt)
	{
		Object retval = null;
		if (iDB != null) {
			retval = iDB.BackupDB( tgt, new TBUObserver() );
		}
		return retval;
	}

	/**
	 * Logs every argument it is notified with at error level, whatever that argument carries.
	 */
	private static class TBUObserver
		implements Observer
	{
		TBUObserver() {}

		@Override
		public void update(Observable src, Object arg)
		{
			WM_TDBProvider.sLogger.error(arg);
		}
	}


	/**
	 * Drops the four tables in order and only then sets iTablesDropped. If a drop throws, the flag
	 * stays false and the tables after it are left in place.
	 */
	public void DropTables() throws Exception
	{
		iDB.DropTable( sWFTable );
		iDB.DropTable( sTkTable );
		iDB.DropTable( sTrTable );
		iDB.DropTable( sETDTable );
		iTablesDropped = true;
	}

	/**
	 * Calls VerifyTable for each of the four names and keeps the returned schema.
	 * ConstructStatements dereferences all four.
	 */
	private void CreateExpectedDBStructure()
	{
		iWFSch = iDB.VerifyTable( sWFTable );
		iTkSch = iDB.VerifyTable( sTkTable );
		iTrSch = iDB.VerifyTable( sTrTable );
		iETDSch = iDB.VerifyTable( sETDTable );
	}

	/**
	 * Builds every fixed SQL string once. Filters get empty values, and callers later bind those
	 * slots by position. Each caller binds in the order the generated WHERE text puts the slots;
	 * for the two-filter AND queries that is the second-added filter first, e.g. Tk-Select3 binds
	 * WFID as slot 1 and PlaceID as slot 2.
	 */
	private void ConstructStatements()
	{
		// The token table's column lengths are read so that the Tag column width becomes the tag
		// length cap in WF_TWFTokenWrapper.
		int [] tkColLens = new int[ sTkCols.length ];

		iTkSch.FillColumnLengths( tkColLens, sTkCols );
		WF_TWFTokenWrapper.setMaxLenTag( tkColLens[ sTkColTag ] );

		// MakeSQLInsert also fills iWFInsIdxs with the parameter position of each column.
		iWFInsStm = iWFSch.MakeSQLInsert( sWFCols, iWFInsIdxs );
		sLogger.trace("WF-Insert:" + iWFInsStm);

		String [] excl = null;
		DB_TFilterSet f2 = new DB_TFilterSet();
		f2.Add( new DB_TFilter( sWFCols[sWFColID], " = ", "" ) ); // Key value ! distinct
		// The select lists sWFCols and fills iWFSelIdxs, which is how FromWFSelStmRS finds each
		// column's position in the result.
		iWFSelStm = iWFSch.MakeSQLSelect( excl, f2.AsWhereClauseString(false), null, sWFCols, iWFSelIdxs );
		sLogger.trace("WF-Select:" + iWFSelStm);

		// SaveWF runs this delete by ID before every insert, so saving an instance replaces any
		// existing row with the same ID.
		DB_TFilterSet f1 = new DB_TFilterSet();
		f1.Add( new DB_TFilter( sWFCols[sWFColID], " = ", "" ) ); // Key value !
		iWFDelStm = iWFSch.MakeSQLDelete( f1.AsWhereClauseString() );
		sLogger.trace("WF-Delete:" + iWFDelStm);

		// Upd1 sets only Paused and Upd2 only XMLDoc. Both take the new value as slot 1 and the ID
		// as slot 2.
		DB_TFilterSet fu1 = new DB_TFilterSet();
		fu1.Add( new DB_TFilter( sWFCols[sWFColID], " = ", "" ) ); // Key value !
		String  [] uCols = new String [1];
		uCols[ 0 ] = sWFCols[ sWFColPaused ];
		iWFUpd1Stm = iWFSch.MakeSQLUpdate( uCols, fu1.AsWhereClauseString() );
		sLogger.trace("WF-Update:" + iWFUpd1Stm);

		DB_TFilterSet fu2 = new DB_TFilterSet();
		fu2.Add( new DB_TFilter( sWFCols[sWFColID], " = ", "" ) ); // Key value !
		String  [] u2Cols = new String [1];
		u2Cols[ 0 ] = sWFCols[ sWFColXMLDoc ];
		iWFUpd2Stm = iWFSch.MakeSQLUpdate( u2Cols, fu2.AsWhereClauseString() );
		sLogger.trace("WF-Update:" + iWFUpd2Stm);

		// ********************
		iTkInsStm = iTkSch.MakeSQLInsert( sTkCols, iTkInsIdxs );
		sLogger.trace("Tk-Insert:" + iTkInsStm);

		String [] tkexcl = null;
		DB_TFilterSet tkf2 = new DB_TFilterSet();
		tkf2.Add( new DB_TFilter( sTkCols[sTkColID], " = ", "" ) ); // Key value ! distinct
		iTkSel1Stm = iTkSch.MakeSQLSelect( tkexcl, tkf2.AsWhereClauseString(false), null, sTkCols, iTkSel1Idxs );
		sLogger.trace("Tk-Select1:" + iTkSel1Stm);

		DB_TFilterSet tkf8 = new DB_TFilterSet();
		tkf8.Add( new DB_TFilter( sTkCols[sTkColPlaceID], " = ", "" ) );
		tkf8.Add( new DB_TFilter( sTkCols[sTkColWFID], " = ", "" ) );
		tkf8.AddAnd();
		iTkSel3Stm  = iTkSch.MakeSQLSelect( tkexcl, tkf8.AsWhereClauseString(false), null, sTkCols, iTkSel1Idxs );
		sLogger.trace("Tk-Select3:" + iTkSel3Stm);

		// tokens that are not in an input place
		DB_TFilter nonInp = new DB_TFilter( sTkCols[sTkColPlaceID], " like ", "%@Inp" );
		nonInp.SetNegation( true );
		DB_TFilterSet tkf77 = new DB_TFilterSet();
		tkf77.Add( nonInp );
		tkf77.Add( new DB_TFilter( sTkCols[sTkColWFID], " = ", "" ) );
		tkf77.AddAnd();
		// Sel6, 7, 8, 8b and 9 pass the token ID as the order column, so observers receive the
		// tokens in ID order.
		iTkSel6Stm  = iTkSch.MakeSQLSelect( tkexcl, tkf77.AsWhereClauseString(false), sTkCols[sTkColID], sTkCols, iTkSel1Idxs );
		sLogger.trace("Tk-Select6:" + iTkSel6Stm);

		DB_TFilterSet tkf78 = new DB_TFilterSet();
		tkf78.Add( new DB_TFilter( sTkCols[sTkColWFID], " = ", "" ) );
		iTkSel7Stm  = iTkSch.MakeSQLSelect( tkexcl, tkf78.AsWhereClauseString(false), sTkCols[sTkColID], sTkCols, iTkSel1Idxs );
		sLogger.trace("Tk-Select7:" + iTkSel7Stm);

		DB_TFilterSet tkf79 = new DB_TFilterSet();
		tkf79.Add( new DB_TFilter( sTkCols[sTkColMark], " = ", "" ) );
		tkf79.Add( new DB_TFilter( sTkCols[sTkColWFID], " = ", "" ) );
		tkf79.AddAnd();
		iTkSel8Stm  = iTkSch.MakeSQLSelect( tkexcl, tkf79.AsWhereClauseString(false), sTkCols[sTkColID], sTkCols, iTkSel1Idxs );
		sLogger.trace("Tk-Select8:" + iTkSel8Stm);

		DB_TFilterSet tkf79b = new DB_TFilterSet();
		tkf79b.Add( new DB_TFilter( sTkCols[sTkColMark], " = ", "" ) );
		// Without the WFID filter, Sel8b lets IterateMarkedTokens find marked tokens across all
		// workflows. Unlike its neighbours, it is not trace-logged.
		iTkSel8bStm  = iTkSch.MakeSQLSelect( tkexcl, tkf79b.AsWhereClauseString(false), sTkCols[sTkColID], sTkCols, iTkSel1Idxs );

		DB_TFilterSet tkf84 = new DB_TFilterSet();
		tkf84.Add( new DB_TFilter( sTkCols[sTkColState], " = ", "" ) );
		tkf84.Add( new DB_TFilter( sTkCols[sTkColWFID], " = ", "" ) );
		tkf84.AddAnd();
		iTkSel9Stm  = iTkSch.MakeSQLSelect( tkexcl, tkf84.AsWhereClauseString(false), sTkCols[sTkColID], sTkCols, iTkSel1Idxs );
		sLogger.trace("Tk-Select9:" + iTkSel9Stm);

		// Sel2 selects only PlaceID, which IterateActivePlaceIds reads as result column 1.
		String [] tkid = new String[1];
		tkid [ 0 ] = sTkCols[ sTkColPlaceID ];
		
		DB_TFilterSet actTks = new DB_TFilterSet();
		actTks.Add( new DB_TFilter( sTkCols[sTkColState],      " = ", "" ) ); // Active, state F, L 
		actTks.Add( new DB_TFilter( sTkCols[sTkColState],      " = ", "" ) );
		actTks.AddOr();
		actTks.Add( new DB_TFilter( sTkCols[sTkColWFID],      " = ", "" ) );
		actTks.AddAnd();
		// AddOr and AddAnd combine the filters added before them, in postfix fashion: (State OR
		// State) AND WFID. IterateActivePlaceIds binds WFID first and then the states "F" and "L".
		iTkSel2Stm = iTkSch.MakeSQLSelect( tkid, actTks.AsWhereClauseString(false), null );
		sLogger.trace("Tk-Select2:" + iTkSel2Stm);

		DB_TFilterSet tkf1 = new DB_TFilterSet();
		tkf1.Add( new DB_TFilter( sTkCols[sTkColWFID], " = ", "" ) ); // FK value !
		iTkDel1Stm = iTkSch.MakeSQLDelete( tkf1.AsWhereClauseString() );
		sLogger.trace("Tk-Delete1:" + iTkDel1Stm);

		DB_TFilterSet tkf3 = new DB_TFilterSet();
		tkf3.Add( new DB_TFilter( sTkCols[ sTkColID ], " = ", "" ) ); // Key value !
		String  [] cols1 = new String [1];
		cols1[ 0 ] = sTkCols[ sTkColState ];
		iTkUpd1Stm = iTkSch.MakeSQLUpdate( cols1, tkf3.AsWhereClauseString() );
		sLogger.trace("Tk-Update1:" + iTkUpd1Stm);

		DB_TFilterSet tkf5 = new DB_TFilterSet();
		tkf5.Add( new DB_TFilter( sTkCols[sTkColPlaceID], " = ", "" ) );
		tkf5.Add( new DB_TFilter( sTkCols[sTkColWFID], " = ", "" ) );
		tkf5.AddAnd();
		iTkUpd2Stm = iTkSch.MakeSQLUpdate( cols1, tkf5.AsWhereClauseString() );
		sLogger.trace("Tk-Update2:" + iTkUpd2Stm);

		// flags
		String [] cols12 = new String[1];
		cols12[ 0 ] = sTkCols[ WM_TDBProvider.sTkColFlags ];
		DB_TFilterSet tkf12 = new DB_TFilterSet();
		tkf12.Add( new DB_TFilter( sTkCols[ sTkColID ], " = ", "" ) ); // Key value !
		iTkUpd4Stm = iTkSch.MakeSQLUpdate( cols12, tkf12.AsWhereClauseString() );
		sLogger.trace("Tk-Update4:" + iTkUpd4Stm);
		
		DB_TFilterSet tkf10 = new DB_TFilterSet();
		tkf10.Add( new DB_TFilter( sTkCols[sTkColWFID], " = ", "" ) ); // FK value !
		// Sel10 is a hand-written count query that appends the generated WHERE text to the table
		// name. InsertToken binds the WFID as its only slot.
		iTkSel10Stm = "select count(*) from " + iTkSch.GetTableName() + tkf10.AsWhereClauseString();
		sLogger.trace("Tk-Select10:" + iTkSel10Stm);

		// ********************
		iTrInsStm = iTrSch.MakeSQLInsert( sTrCols, iTrInsIdxs );
		sLogger.trace("Tr-Insert:" + iTrInsStm);

		DB_TFilterSet tkf31 = new DB_TFilterSet();
		tkf31.Add( new DB_TFilter( sTrCols[ sTrColTriggerID ], " = ", "" ) ); // Key value !
		String  [] cols3 = new String [1];     // Arming / Disarming
		cols3[ 0 ] = sTrCols[ sTrColArmed ];
		iTrUpdStm = iTrSch.MakeSQLUpdate( cols3, tkf31.AsWhereClauseString() );
		sLogger.trace("Tr-Update:" + iTrUpdStm);

		DB_TFilterSet tkf9 = new DB_TFilterSet();
		tkf9.Add( new DB_TFilter( sTrCols[ sTrColTriggerID ], " = ", "" ) ); // Key value !
		iTrDel1Stm = iTrSch.MakeSQLDelete( tkf9.AsWhereClauseString() );
		sLogger.trace("Tr-Delete1:" + iTrDel1Stm);

		DB_TFilterSet tkf92 = new DB_TFilterSet();
		tkf92.Add( new DB_TFilter( sTrCols[ sTrColWFID ], " = ", "" ) );
		iTrDel2Stm = iTrSch.MakeSQLDelete( tkf92.AsWhereClauseString() );
		sLogger.trace("Tr-Delete2:" + iTrDel2Stm);

		DB_TFilterSet trf1 = new DB_TFilterSet();
		trf1.Add( new DB_TFilter( sTrCols[ sTrColTriggerID ], " = ", "" ) ); // Key value !
		// Tr-Select1 returns whole trigger rows. IterateTriggerIds uses it when exactly one
		// trigger ID is requested.
		iTrSel1Stm = iTrSch.MakeSQLSelect( sTrCols, trf1.AsWhereClauseString(false), null );
		sLogger.trace("Tr-Select1:" + iTrSel1Stm);

		String [] cols7 = new String[1];
		cols7[ 0 ] = sTrCols[ sTrColTriggerID ];

		DB_TFilterSet trf4 = new DB_TFilterSet();
		trf4.Add( new DB_TFilter( sTrCols[ sTrColTokenID ], " = ", "" ) ); // FK
		// Sel2 and Sel3 return only ExtTriggerID, which IterateTokenTriggers reads as column 1.
		iTrSel2Stm = iTrSch.MakeSQLSelect( cols7, trf4.AsWhereClauseString(false), null );
		sLogger.trace("Tr-Select2:" + iTrSel2Stm);

		DB_TFilterSet trf43 = new DB_TFilterSet();
		trf43.Add( new DB_TFilter( sTrCols[ sTrColArmed ], " = ", "" ) );
		trf43.Add( new DB_TFilter( sTrCols[ sTrColTokenID ], " = ", "" ) );
		trf43.AddAnd();
		iTrSel3Stm = iTrSch.MakeSQLSelect( cols7, trf43.AsWhereClauseString(false), null );
		sLogger.trace("Tr-Select3:" + iTrSel3Stm);
	
		// ********************
		String [] colsT = new String[1];
		colsT[0] = sETDCols[sETDColTkData];   // TkData

		DB_TFilterSet etd1 = new DB_TFilterSet();
		etd1.Add( new DB_TFilter( sETDCols[sETDColTyp], " = ", "" ) ); // Typ
		etd1.Add( new DB_TFilter( sETDCols[sETDColTokenID], " = ", "" ) ); // TokenID
		etd1.AddAnd();
		// The ETD select returns only TkData. FetchExtTokenData binds TokenID as slot 1 and Typ as
		// slot 2.
		iETDSelStm = iETDSch.MakeSQLSelect( colsT, etd1.AsWhereClauseString(false), null );
		sLogger.trace("ETD-Select:" + iETDSelStm);

		DB_TFilterSet etd2 = new DB_TFilterSet();
		etd2.Add( new DB_TFilter( sETDCols[sETDColWFID], " = ", "" ) ); // WFID
		// External token data is deleted per workflow, both by DeleteExtTokenData and as part of
		// DeleteWF.
		iETDDelStm = iETDSch.MakeSQLDelete( etd2.AsWhereClauseString() );
		sLogger.trace("ETD-Delete:" + iETDDelStm);

		iETDInsStm = iETDSch.MakeSQLInsert( sETDCols, iETDInsIdxs );
		sLogger.trace("ETD-Insert:" + iETDInsStm);

		DB_TFilterSet etd3 = new DB_TFilterSet();
		etd3.Add( new DB_TFilter( sETDCols[sETDColTokenID], " = ", "" ) ); // TokenID
		String [] uCols1 = new String[1];
		uCols1[ 0 ] = sETDCols[ sETDColTkData ]; // TkData
		// This update matches on TokenID alone, so it rewrites TkData in every row of that token,
		// whatever its Typ.
		iETDUpdStm = iETDSch.MakeSQLUpdate(uCols1 , etd3.AsWhereClauseString());
		sLogger.trace("ETD-Update:" + iETDUpdStm);
	} // end of ConstructStatements


	/**
	 * Runs the engine bean's consistency check when LocalBeanFinder finds the bean, then runs the
	 * DB_TCChecker set up with "wf_dbcc" and "WhenStarting". If no bean is found, only the first
	 * step is skipped.
	 */
	private void DoBeforeStarting()
	{
		// Consistency checks are done in WFEngineBean#checkConsistency
		WFEngineBean wfEngineBean = LocalBeanFinder.find(WFEngineBean.class);

		if (wfEngineBean != null)
		{
			wfEngineBean.checkConsistency();
		}

		DB_TCChecker dbCC = new DB_TCChecker( iDB, "wf_dbcc", "WhenStarting" );

		dbCC.run();
	}

	/**
	 * Returns null when the tables are dropped, when no row has the ID, or when FromWFSelStmRS
	 * fails to decode the row; only the first row is read. Query errors are logged and rethrown
	 * wrapped.
	 */
	public WF_TWFWrapper FetchWF(String id) throws Exception
	{
		if (iTablesDropped) {
			return null;
		}

		if (sLogger.isTraceEnabled()) {
			sLogger.trace("FetchWF for " + id);
		}

		WF_TWFWrapper retval = null;
		TStm1 stms = null;

		try
		{
			// Each call gets its own TStm1, and GetWFSelStm borrows the connection on first use.
			stms = BorrowStm1();

			PreparedStatement sel = stms.GetWFSelStm();
			sel.setString(1, id); // ID

			ResultSet rs = sel.executeQuery();
			if (rs.next()) {
				retval = FromWFSelStmRS( rs );
			}
			rs.close();
		}
		/* * * Exception handling and cleaning up connection */
		catch(Throwable e) {
			String msg = "Problem FetchWF for " + id;

			sLogger.error(msg, e);
			GiveUpStm1( stms );
			// GiveUpStm1 has already released the connection. Clearing stms makes the ReturnStm1
			// in finally see null, so the connection is not released a second time; every method
			// here follows this pattern.
			stms = null;

			throw new Exception(msg, e);
		}
		finally {
			ReturnStm1( stms );
		}

		return retval;
	}
	
	/**
	 * Deletes the instance row and then the workflow's external token data, both on the same
	 * connection. Token and trigger rows are left for DeleteTokens and RemoveTriggers(String).
	 */
	public void DeleteWF(String id) throws Exception {

		if (iTablesDropped) {
			return;
		}

		sLogger.trace("DeleteWF for " + id);

		TStm1 stms = null;
		try
		{
			stms = BorrowStm1();

			ExecuteStatement1Arg( stms.GetWFDelStm(), id);
			DeleteExtTokenData(id,stms);
		}
		catch(Throwable e) {
			String msg = "Problem DeleteWF for " + id;
			sLogger.error(msg, e);

			GiveUpStm1( stms );
			stms = null;

			throw new Exception(msg, e);
		}
		finally {
			ReturnStm1( stms );
		}
	}

	/**
	 * Prepares Upd1 directly on the borrowed connection and stores it in iTmpStm_ so Free closes
	 * it. Paused is bound as "1" or "0", and the ID as slot 2.
	 */
	public void UpdateWFState(String id, boolean paused) throws Exception {

		if (iTablesDropped) {
			return;
		}

		sLogger.trace("UpdateWFState for " + id);
		TStm1 stms = null;				
		
		try
		{
			stms = BorrowStm1();

			Connection con = stms.GetConnection();

			PreparedStatement upd = con.prepareStatement(iWFUpd1Stm);
			stms.iTmpStm_ = upd;
			upd.setString(1, paused?sOn:sOff);
			upd.setString(2, id);
			upd.executeUpdate();
			
		}
		/* ** Exception handling and cleanup connection  */
		catch(Throwable e)
		{
			String msg = "Problem UpdateWFState for " + id;

			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;
			throw new Exception(msg, e);
		}
		finally
		{
			ReturnStm1( stms );
		}
	}

	/**
	 * Replaces only the XMLDoc bytes of one instance, using the same temporary-statement pattern
	 * as UpdateWFState.
	 */
	public void UpdateWFDoc(String id, byte[] docBytes) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		sLogger.trace("UpdateWFDoc for " + id);
		TStm1 stms = null;				
		
		try
		{
			stms = BorrowStm1();

			Connection con = stms.GetConnection();

			PreparedStatement upd = con.prepareStatement(iWFUpd2Stm);
			stms.iTmpStm_ = upd;
			upd.setBytes(1, docBytes);
			upd.setString(2, id);
			upd.executeUpdate();
		}

		/* * * Exception handling and cleanup connection  */
		catch(Throwable e)
		{
			String msg = "Problem UpdateWFDoc for " + id;
			sLogger.error(msg, e);

			GiveUpStm1( stms );
			stms = null;
			throw new Exception(msg, e);
		}
		finally
		{
			ReturnStm1( stms );
		}
	}
	
	/**
	 * Saves by deleting any row with the wrapper's ID and then inserting the wrapper, both on one
	 * connection, so an existing instance is overwritten rather than duplicated.
	 */
	public void SaveWF(WF_TWFWrapper wf) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		sLogger.trace("SaveWF for " + wf.getID());
		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();

			ExecuteStatement1Arg( stms.GetWFDelStm(), wf.getID() );

			InsertWF( stms.GetWFInsStm(), wf );
		}
		/* * * Exception handling and cleaning up connection */
		catch(Throwable e)
		{
			String msg = "Problem SaveWF for " + wf.getID();

			sLogger.error(msg, e);
			GiveUpStm1( stms );			
			stms = null;

			throw new Exception(msg, e);
		}
		finally
		{
			ReturnStm1( stms );
		}
	}

	/**
	 * Binds through iWFInsIdxs, so parameter order follows the generated insert. A null creation
	 * date is written as SQL NULL instead of a timestamp.
	 */
	private void InsertWF(PreparedStatement ins, WF_TWFWrapper ww) throws Exception
	{
		Timestamp ts1 = DB_TDB.Date2Timestamp( ww.getCreationDate() );

		ins.setString (iWFInsIdxs[sWFColID], ww.getID() );
		ins.setString (iWFInsIdxs[sWFColSubmitType], ww.getSubmitType() );
		ins.setString (iWFInsIdxs[sWFColPaused], ww.getPaused()?sOn:sOff );
        if(ts1==null) {
            ins.setNull( iWFInsIdxs[sWFColCreationDate], Types.TIMESTAMP);
        }
        else {
            ins.setTimestamp( iWFInsIdxs[sWFColCreationDate], ts1);
        }
		
		ins.setBytes( iWFInsIdxs[sWFColXMLDoc], ww.getDocBytes() );
		
		ins.executeUpdate();
	}

	/**
	 * Any failure, such as a null ID or SubmitType reaching trim, is logged at trace level and
	 * returns null rather than throwing. Paused is true only when the column equals "1". The XML
	 * document is read as a BLOB through iDB.
	 */
	private WF_TWFWrapper FromWFSelStmRS(ResultSet rs)
	{
		WF_TWFWrapper retval = new WF_TWFWrapper();

		try {
			retval.setID( rs.getString (iWFSelIdxs[sWFColID]).trim() );
			retval.setSubmitType( rs.getString (iWFSelIdxs[sWFColSubmitType]).trim() );
			retval.setPaused( sOn.equals(rs.getString (iWFSelIdxs[sWFColPaused])) );
			retval.setCreationDate( DB_TDB.Timestamp2Date(rs.getTimestamp (iWFSelIdxs[sWFColCreationDate])) );

			byte[] docBytes = iDB.ReadBLOB(rs, iWFSelIdxs[sWFColXMLDoc]);
			
			retval.setDocBytes( docBytes );
		}
		catch (Throwable t) {
			sLogger.trace("", t);

			retval = null;
		}

		return retval;
	}

	// Token actions
	/**
	 * * FetchToken
	 */
	public WF_TWFTokenWrapper FetchToken(String id) throws Exception
	{
		// Reads the first row matching the token ID through Sel1 and decodes it with its data.
		// Returns null when there is no row or the row fails to decode.
		if (iTablesDropped) {
			return null;
		}

		if (sLogger.isTraceEnabled()) {
			sLogger.trace("FetchToken for " + id);
		}
		WF_TWFTokenWrapper retval = null;
		TStm1 stms = null;

		try
		{
			stms = BorrowStm1();  // Token get by id

			PreparedStatement sel = stms.GetTkSel1Stm();
			sel.setString(1, id); // ID

			ResultSet rs = sel.executeQuery();
			if (rs.next()) {
				retval = FromTkSel1StmRS( rs, false );
			}
			rs.close();
		}
		/* * * Exception handling and cleaning up connection */
		catch(Throwable e)
		{
			String msg = "Problem FetchTk for " + id;
			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;
			throw new Exception(msg, e);
		}
		finally
		{
			ReturnStm1( stms );
		}

		return retval;
	}

	/**
	 * Removes every token row of the workflow. The per-WF count cache used by InsertToken is left
	 * unchanged.
	 */
	public void DeleteTokens(String wfId) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		sLogger.trace("DeleteTokens for " + wfId);

		TStm1 stms = null;
		try
		{
			stms = BorrowStm1();

			ExecuteStatement1Arg( stms.GetTkDel1Stm(), wfId );
		}
		catch(Throwable e) {
			String msg = "Problem DeleteTokens for " + wfId;
			sLogger.error(msg, e);

			GiveUpStm1( stms );
			stms = null;

			throw new Exception(msg, e);
		}
		finally {
			ReturnStm1( stms );
		}
	}

	/**
	 * * InsertToken
	 */
	public void InsertToken(WF_TWFTokenWrapper tk) throws Exception
	{

		if (iTablesDropped) {
			return;
		}
		if (sLogger.isTraceEnabled()) {
			sLogger.trace("InsertTK in place " + tk.getPlaceID() + " " + tk.getID());
		}

		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();
			
			// currCount stays 0 when no limit is set, and also when the count lookup below fails,
			// because that failure is only logged.
			int currCount = 0;
			
			if (iMaxTokensPerWF > 0)            // do we have a limit and is it reached ?
			{
			    // To save on db-queries we keep a cache of wf-Id & tk-count
			    // With a certain interval (100 below) we check db to ensure cache is correct
			    try
			    {
			        // The cached count is used unless it is a multiple of 100, in which case Sel10
			        // counts the table again and refreshes the entry. For example, a cached 237 is
			        // used as is, while a cached 300 or 0 triggers a recount.
			        Integer cacheEntry = (Integer) tksPerWFCache.get(tk.getWFID());
			        if (cacheEntry != null && cacheEntry.intValue()%100 != 0)
			        {
			            currCount = cacheEntry.intValue();
			        }
			        else
			        {
			            PreparedStatement cnt = stms.GetTkSel10Stm();
			            cnt.setString(1, tk.getWFID());

			            ResultSet rsc = cnt.executeQuery();
			            if (rsc != null && rsc.next())
			            {
			                currCount = rsc.getInt( 1 );
			                tksPerWFCache.put(tk.getWFID(),currCount);
			            }
			        }
			    }
			    catch(Throwable e)
			    {
			        sLogger.error("Problem with " + iTkSel10Stm, e);
			    }
			    
				// The limit is reached at equality: with a limit of 50 and 50 tokens counted, the
				// insert is refused before any row is written.
				if (currCount >= iMaxTokensPerWF)
				{
					throw new Exception("Token Creation failed: maximum tokens per WF reached for " + tk.getWFID() + " : " + currCount );
				}
			}

			long start = System.currentTimeMillis() ;

			InsertTk( stms.GetTkInsStm(), tk );
			
			sLogger.debug("InsertToken: duration[ms]: " + (System.currentTimeMillis()-start)  );

			// After a successful insert the cached count goes up by one, so a run of inserts
			// eventually reaches the next multiple of 100 and forces a recount.
			if (iMaxTokensPerWF > 0) // need to update cache
            {
			    currCount++;
                tksPerWFCache.put(tk.getWFID(),currCount);
            }
		}
		catch(Throwable e)
		{
			String msg = "Problem InsertTk for " + tk.getID();

			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;
			throw new Exception(msg, e);
		}
		finally
		{
			ReturnStm1( stms );
		}
	}

	public void IterateTokensOfPlace(Observer obs, String wfId, String[] placeIds, String tag) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		if (sLogger.isTraceEnabled() && placeIds.length == 1) {
			sLogger.trace("IterateTokensOfPlace " + placeIds[0]);
		}

		TStm1 stms = null;
		
		boolean ignInpData = false;             // skip reading the data of tokens in input places
		try
		{
			stms = BorrowStm1();

			PreparedStatement sel = null;
			// With "allPlaces", every token of the workflow is read in ID order, but ignInpData
			// skips the data of tokens in input places.
			if (placeIds.length == 1 && "allPlaces".equals( placeIds[0]))
			{
				sel = stms.GetTkSel7Stm();
				sel.setString(1, wfId); // ID
				ignInpData = true;
			}
			else
			if (placeIds.length == 1 && "%@Inp".equals( placeIds[0]))
			{
				// "%@Inp" works as a sentinel rather than a place name: Sel6 returns the tokens
				// outside input places, with their data.
				sel = stms.GetTkSel6Stm();
				sel.setString(1, wfId); // ID
			}
			else if (tag == null)
			{
				if (placeIds.length == 1)
				{
					sel = stms.GetTkSel3Stm();
					sel.setString(1, wfId); // ID
					// WFID is slot 1 and the place is slot 2. The place is bound through
					// setNString, the same way InsertTk stores it.
					iDB.setNString(sel, 2, placeIds[0]);
				}
				else {
					// For several places the SQL is built per call with the values inside the
					// filters. The statement is kept as iTmpStm_ and bound by ResolveWhereClause.
					DB_TFilterSet wh = new DB_TFilterSet();
					wh.Add(new DB_TFilter(sTkCols[sTkColPlaceID], " in ", placeIds));
					wh.Add(new DB_TFilter(sTkCols[sTkColWFID], " = ", wfId));
					wh.AddAnd();
					String sql = iTkSch.MakeSQLSelect(sTkCols, wh.AsWhereClauseString(false), null);
					Connection con = stms.GetConnection();
					sel = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
					stms.iTmpStm_ = sel;
					DB_TDB.ResolveWhereClause(sel, wh, iTkSch);
				}
			}
			else  if (placeIds.length == 1)
			{
				// With a tag, GetTkSel5Stm builds a per-call query that matches tag as a substring
				// of the Tag column.
				sel = stms.GetTkSel5Stm(wfId, placeIds[0], tag );
			}
			else {
				throw new Exception("multiple places and non-null tag not supported yet");
			}

			ResultSet rs = sel.executeQuery();

			// All the iterate methods share this observer protocol: an IndexOutOfBoundsException
			// from obs quietly ends the loop, while any other exception is ignored and the next
			// row is delivered.
			while (rs.next())
			{
				WF_TWFTokenWrapper tkWrapper = FromTkSel1StmRS( rs, ignInpData );
				try {
					obs.update(null, tkWrapper);
				}
				catch(IndexOutOfBoundsException e) {
					break; // == no more listeners
				}
				catch(Throwable t) {
					;
				}
			}
			rs.close();
		}
		
		catch(Throwable e)
		{
			// The error message names the place only when exactly one was given.
			String msg = null;
			if (placeIds.length == 1) {
				msg = "Problem IterateTokenOfPlace for " + placeIds[0];
			}
			else {
				msg = "Problem IterateTokenOfPlace for multiple places.";
			}
			
			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;

			throw new Exception(msg, e);
		}
		
		finally
		{
			ReturnStm1( stms );
		}
	}

	/**
	 * A null wfId selects Sel8b across all workflows. Otherwise Sel8 binds WFID first and the mark
	 * second through setNString. Tokens arrive in ID order, with their data.
	 */
	@Override
	public void IterateMarkedTokens(Observer obs, String wfId, String mark) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		if (sLogger.isTraceEnabled()) {
			sLogger.trace("IterateMarkedTokens " + mark );
		}

		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();

			PreparedStatement sel;
			if (wfId != null)
			{
				sel = stms.GetTkSel8Stm();
				sel.setString(1, wfId);
				iDB.setNString(sel, 2, mark);
			}
			else { // marked tokens of all WFs
				sel = stms.GetTkSel8bStm();
				iDB.setNString(sel, 1, mark);
			}

			ResultSet rs = sel.executeQuery();

			while (rs.next())
			{
				WF_TWFTokenWrapper tkWrapper = FromTkSel1StmRS( rs, false );
				try {
					obs.update(null, tkWrapper);
				}
				catch(IndexOutOfBoundsException e) {
					break; // == no more listeners
				}
				catch(Throwable t) {
					;
				}
			}
			rs.close();
		}
		
		catch(Throwable e)
		{
			String msg = "Problem IterateMarkedTokens for mark " + mark;
			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;

			throw new Exception(msg, e);
		}
		
		finally
		{
			ReturnStm1( stms );
		}
	}

	/**
	 * @param wfId - The wfInstance, null means all WFs
	 * @param state - The state to check for
	 */
	public void IterateTokensInState(Observer obs, String wfId, String state) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		if (sLogger.isTraceEnabled()) {
			sLogger.trace("IterateTokensInState " + state);
		}

		TStm1 stms = null;
		// tmpSel holds the statement of the all-workflow branch. It is not given to stms, so the
		// finally block closes it separately before the connection goes back.
		PreparedStatement tmpSel = null;
		
		try
		{
			stms = BorrowStm1();

			// ================================
			ResultSet rs = null;
			// ================================
			if ( wfId != null ) {
				// With a workflow, Sel9 binds WFID as slot 1 and the state as slot 2, and returns
				// rows in token ID order.
				PreparedStatement sel = stms.GetTkSel9Stm();
				sel.setString(1, wfId); // ID
				sel.setString(2, state);
				rs = sel.executeQuery();
			}
			else {
				// Without a workflow, the SQL is built per call and ordered by WFID, and the state
				// is bound to its single slot.
				DB_TFilterSet tkf = new DB_TFilterSet();
				tkf.Add( new DB_TFilter( sTkCols[sTkColState],      " = ", state ) );
				String [] tkexcl = null;
				String tkSel9BisStm  = iTkSch.MakeSQLSelect( tkexcl, tkf.AsWhereClauseString(false), sTkCols[sTkColWFID], sTkCols, iTkSel1Idxs );
				Connection conn = stms.GetConnection();
				tmpSel = conn.prepareStatement( tkSel9BisStm );
				tmpSel.setString(1, state);

				long start = System.currentTimeMillis() ;
				rs = tmpSel.executeQuery();
				sLogger.debug("IterateTokensInState: duration[ms]: " + (System.currentTimeMillis()-start)  );
			}
			// ================================

			while (rs.next())
			{
				WF_TWFTokenWrapper tkWrapper = FromTkSel1StmRS( rs, false );
				try {
					obs.update(null, tkWrapper);
				}
				catch(IndexOutOfBoundsException e) {
					break; // == no more listeners
				}
				catch(Throwable t) {
					;
				}
			}
			rs.close();
		}
		catch(Throwable e)
		{
			String msg = "Problem IterateTokensInState " + state;
			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;

			throw new Exception(msg, e);
		}
		
		finally
		{
			if ( tmpSel != null ) {
				try {
					tmpSel.close();
				} catch( Throwable t ) {
				}
			}
			ReturnStm1( stms );
		}
	}

	/**
	 * Decodes a row from any full-column token select through iTkSel1Idxs. ID, WFID, PlaceID and
	 * State are trimmed without null checks, so a null in any of them makes the whole result null.
	 * Tag, Mark, ParentID, CloneID and the data producer are set only when present. Any failure is
	 * logged at trace level and yields null.
	 */
	private WF_TWFTokenWrapper FromTkSel1StmRS(ResultSet rs, boolean ignInpData)
	{
		WF_TWFTokenWrapper retval = new WF_TWFTokenWrapper();
		String              v = null;

		try {
			retval.setID( rs.getString (iTkSel1Idxs[sTkColID]).trim() );
			retval.setWFID( rs.getString (iTkSel1Idxs[sTkColWFID]).trim() );
			retval.setPlaceID( iDB.getNString(rs, iTkSel1Idxs[sTkColPlaceID]).trim() );
			retval.setState( rs.getString (iTkSel1Idxs[sTkColState]).trim() );
			
			v = rs.getString (iTkSel1Idxs[sTkColTag]);
			if (v != null) {
				retval.setTag( v.trim() );
			}

			v = iDB.getNString(rs, iTkSel1Idxs[sTkColMark]);
			if (v != null) {
				retval.setMark( v.trim() );
			}
			
			retval.setFlags( rs.getInt (iTkSel1Idxs[sTkColFlags]) );

			v = rs.getString (iTkSel1Idxs[sTkColParentID]);
			if (v != null) {
				retval.setParentID( v.trim() );
			}
			
			v = rs.getString (iTkSel1Idxs[sTkColCloneID]);
			if (v != null) {
				retval.setCloneID( v.trim() );
			}
			
			v = rs.getString (iTkSel1Idxs[sTkColDataProd]);
			if (v != null) {
				retval.setDataProducer( v.trim() );
			}
		
			boolean rdD; // read the token data?
			// With ignInpData, data is skipped for tokens whose place ends in "@Inp", such as
			// "X@Inp", and their data chars stay unset.
			if (ignInpData) {
				rdD =  !(retval.getPlaceID().endsWith("@Inp"));
			}
			else {
				rdD = true;
			}

			if (rdD)
			{
				String dataChars = iDB.ReadCLOB(rs, iTkSel1Idxs[sTkColData]);
				retval.setDataChars( dataChars );
			}
		}
		catch (Throwable t) {
			sLogger.trace("", t);
			
			retval = null;
		}

		return retval;
	}

	/**
	 * Binds every token column through the insert index map and writes the data CLOB in one of two
	 * ways, chosen by IsPureCLOB.
	 */
	private void InsertTk(PreparedStatement ins, WF_TWFTokenWrapper ww) throws Exception
	{
		ins.setString (iTkInsIdxs[sTkColID], ww.getID() );
		ins.setString (iTkInsIdxs[sTkColWFID], ww.getWFID() );
		iDB.setNString(ins, iTkInsIdxs[sTkColPlaceID], ww.getPlaceID() );
		ins.setString (iTkInsIdxs[sTkColState], ww.getState() );
		ins.setString (iTkInsIdxs[sTkColTag], ww.getTag() );
		iDB.setNString(ins, iTkInsIdxs[sTkColMark], ww.getMark() );
		ins.setInt( iTkInsIdxs[sTkColFlags], ww.getFlags() );
		ins.setString (iTkInsIdxs[sTkColParentID], ww.getParentID() );
		ins.setString (iTkInsIdxs[sTkColCloneID], ww.getCloneID() );
		ins.setString (iTkInsIdxs[sTkColDataProd], ww.getDataProducer() );
		String dataChars = ww.getDataChars();
		if (dataChars != null)
		{
			// Length is counted in chars and compared with >=. With a limit of 1000, data of 999
			// chars passes and data of 1000 chars is refused before anything is written.
			if (iMaxTokenDataSize > 0)
			{
			    int tkDataSize = dataChars.length();
		    	if ( tkDataSize >= iMaxTokenDataSize )
		    	{
		    		throw new Exception("Token Creation failed: maximum token data size reached for token " +
		    								ww.getID() + " in WF " + ww.getWFID() + ": " + tkDataSize);
		    	}
			}
			// On pure-CLOB databases an empty CLOB is inserted and filled after the insert.
			// Otherwise the chars are streamed directly with their length.
			if (iDB.IsPureCLOB()) {
				ins.setClob (iTkInsIdxs[sTkColData], iDB.MakeEmptyCLOB() );
			}
			else {
				ins.setCharacterStream (iTkInsIdxs[sTkColData], new StringReader(dataChars), dataChars.length() );
			}
		}
		else {
			// When there is no data, the column is set to NULL using the DBMS's own type code for
			// CLOB.
			DB_TDataType dt = iDB.GetDBMSDataType( Types.CLOB );
			ins.setNull( iTkInsIdxs[sTkColData], dt.getLocalCode() );
		}

		ins.executeUpdate();

		// Fill the LOB using accompanying SELECT statement
		if ((dataChars != null) && iDB.IsPureCLOB())
		{
			// The fill needs the row that was just inserted, so it has to follow executeUpdate.
			// The query selects this token's TkData FOR UPDATE, using its quoted ID.
			String fillData = MakeDataSelectQuery( sTkTable, sTkCols[ sTkColID ], ww.getID(), sTkCols[sTkColData], true );
			iDB.FillCLOB(ins.getConnection(), fillData, dataChars);
		}
	}

	/**
	 * Sets the State of one token by ID, with the state as slot 1 and the ID as slot 2.
	 */
	public void UpdateTokenState(String id, String state) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		if (sLogger.isTraceEnabled()) {
			sLogger.trace("Update state for Token " + id + " to " + state);
		}

		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();

			PreparedStatement upd = stms.GetTkUpd1Stm();
			upd.setString(1, state);      // 1.
			upd.setString(2, id);         // 2.
			
			long start = System.currentTimeMillis() ;
			upd.executeUpdate();
			sLogger.debug("UpdateTokenState: duration[ms]: " + (System.currentTimeMillis()-start)  );
		
		}
		catch(Throwable e) {
			String msg = "Problem UpdateTokenState for " + id;

			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;
			throw new Exception(msg, e);
		}
		finally {
			ReturnStm1( stms );
		}
	}

	/**
	 * Sets the integer Flags of one token by ID, with the flags as slot 1 and the ID as slot 2.
	 */
	public void UpdateTokenFlags(String id, int flags) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		if (sLogger.isTraceEnabled()) {
			sLogger.trace("Update flags for Token " + id + " to " + flags);
		}

		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();

			PreparedStatement upd = stms.GetTkUpd4Stm();
			upd.setInt(1, flags);     // 1. flags
			upd.setString(2, id);         // 2. ID
			
			upd.executeUpdate();
		}
		catch(Throwable e) {
			String msg = "Problem UpdateTokenFlags for " + id;

			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;
			throw new Exception(msg, e);
		}
		finally {
			ReturnStm1( stms );
		}
	}

	/**
	 * Without a tag, Upd2 sets State for every token of the place in the workflow. With a tag,
	 * DoTkUpd3Stm limits the update to tokens whose Tag contains it.
	 */
	public void UpdateTokensStateInPlace(String wfId, String placeId, String tag, String state) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		if (sLogger.isTraceEnabled()) {
			sLogger.trace("Update state to " + state + " for place " + placeId);
		}

		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();

			int rt = 0;
			PreparedStatement upd = null;
			if (tag == null)
            {
                upd = stms.GetTkUpd2Stm();
                upd.setString(1, state);
                upd.setString(2, wfId);
                // The slot order is new state, WFID, then place, and the place goes through
                // setNString.
                iDB.setNString(upd, 3, placeId); 
                rt = upd.executeUpdate();
            }
            else
            {
                rt = stms.DoTkUpd3Stm(state, wfId, placeId, tag );
            }
		}
		catch(Throwable e) {
			String msg = "Problem UpdateTokensStateInPlace for " + placeId;

			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;
			throw new Exception(msg, e);
		}
		finally {
			
			ReturnStm1( stms );
		}
	}

	/**
	 * Reports the place IDs of the workflow's tokens in state "F" or "L", optionally only for
	 * tokens whose Tag contains tag. There is one callback per returned row, each carrying the
	 * trimmed place ID.
	 */
	public void IterateActivePlaceIds(Observer obs, String wfId, String tag) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		sLogger.trace("IterateActivePlaceIds for " + wfId);
		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();

			PreparedStatement sel = null;
			if (tag == null)
            {
                sel = stms.GetTkSel2Stm();
                sel.setString(1, wfId);
                sel.setString(2, "F");         // 1. state
                sel.setString(3, "L");         // or state
            }
            else
            {
                // With a tag, GetTkSel4Stm builds the query with the workflow, states and tag
                // already in its filters.
                sel = stms.GetTkSel4Stm(wfId, "F", "L", tag );
            }

			long start = System.currentTimeMillis() ;
			ResultSet rs = sel.executeQuery();
			sLogger.debug("IterateActivePlaceIds: duration[ms]: " + (System.currentTimeMillis()-start)  );
			
			while (rs.next())
			{
				String placeId = iDB.getNString( rs, 1 ).trim();  // the only one
				try {
					obs.update(null, placeId);
				}
				catch(IndexOutOfBoundsException e) {
					break; // == no more listeners
				}
				catch(Throwable t) {
					;
				}
			}
			rs.close();
		}
		catch(Throwable e)
		{
			String msg = "Problem IterateActivePlaceIds.";
			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;

			throw new Exception(msg, e);
		}
		
		finally
		{
			ReturnStm1( stms );
		}
	}

	/**
	 * AddTriggers
	 */
	public void AddTriggers(String tokenId, String wfId, ArrayList triggers) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		if (sLogger.isTraceEnabled()) {
			sLogger.trace("AddTriggers (" + triggers.size() + ") for token " + tokenId);
		}

		TStm1 stms = null;
		
		try
		{
			// Each trigger ID in the list is inserted as a new armed row tied to the token and
			// workflow, and the elements must be Strings. An empty list still prepares the insert
			// but writes nothing.
			Iterator it = triggers.iterator();
			stms = BorrowStm1();
			int rt = 0;

			PreparedStatement ins = stms.GetTrInsStm();
			
			while (it.hasNext())
			{
				ins.setString(iTrInsIdxs[sTrColTriggerID], (String) it.next());    // 1.Ext-TriggerID
				ins.setString(iTrInsIdxs[sTrColTokenID], tokenId); // 2.tokId
				ins.setString(iTrInsIdxs[sTrColWFID], wfId); // 3.WFID
				ins.setString(iTrInsIdxs[sTrColArmed], sOn); // 4.Armed
				
				ins.executeUpdate();
				rt++;
			}
		}
		catch(Throwable e)
		{
			String msg = "Problem AddTriggers for " + tokenId;

			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;

			throw new Exception(msg, e);
		}
		finally {
			ReturnStm1( stms );
		}
	}

	/**
	 * DisarmTriggers
	 */
	public void DisarmTriggers(ArrayList triggers) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		sLogger.trace("DisarmTriggers.");

		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();

			// One prepared update is reused for every ID: slot 1 gets sOff and slot 2 the trigger
			// ID. An ID with no matching row changes nothing.
			PreparedStatement upd = stms.GetTrUpdStm();
			Iterator it = triggers.iterator();
			
			while (it.hasNext())
			{
				upd.setString(1, sOff);
				upd.setString(2, (String) it.next()); // 2.Ext-TriggerID
				upd.executeUpdate();
			}
		}
		catch(Throwable e) {
			String msg = "Problem DisarmTriggers.";

			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;

			throw new Exception(msg, e);
		}
		finally {
			ReturnStm1( stms );
		}
	}

	/**
	 * RemoveTriggers
	 */
	public void RemoveTriggers(ArrayList triggers) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		sLogger.trace("RemoveTriggers.");
		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();
			// Deletes each listed trigger by its ID, reusing one prepared statement.
			PreparedStatement del = stms.GetTrDel1Stm();
			
			Iterator it = triggers.iterator();
			while (it.hasNext())
			{
				ExecuteStatement1Arg( del, (String) it.next());
			}
		}
		catch(Throwable e) {
			String msg = "Problem RemoveTriggers.";

			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;

			throw new Exception(msg, e);
		}
		finally {
			ReturnStm1( stms );
		}
	}

	/**
	 * RemoveTriggers by wfid
	 */
	public void RemoveTriggers(String wfId) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		sLogger.trace("RemoveTriggers (by wfid).");

		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();

			// Deletes every trigger row of the workflow, whether armed or not.
			PreparedStatement del = stms.GetTrDel2Stm();
			ExecuteStatement1Arg( del, wfId);
		}
		catch(Throwable e) {
			String msg = "Problem RemoveTriggers (by wfid).";

			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;

			throw new Exception(msg, e);
		}
		finally {
			ReturnStm1( stms );
		}
	}

	/**
	 * * IterateTriggerIds
	 */
	public void IterateTriggerIds(Observer obs, ArrayList triggerIds) throws Exception
	{
		// Delegates with no workflow, so a null list reports all armed triggers and a non-null
		// list reports those IDs.
		IterateTriggerIds(obs, triggerIds, null);
	}

	/**
	 * * IterateTriggerIds for wf
	 */
	public void IterateTriggersForWF(Observer obs, String wfId) throws Exception
	{
		// Delegates with no ID list, so only the workflow branch applies and only the workflow's
		// armed triggers are reported.
		IterateTriggerIds(obs, null, wfId);
	}

	/**
	 * Chooses among four queries: armed triggers of a workflow, all armed triggers ordered by
	 * WFID, one trigger by ID, or several triggers by ID through IN. The ID-based queries do not
	 * filter on Armed. Each row is delivered to obs as a four-element list.
	 */
	private void IterateTriggerIds(Observer obs, ArrayList triggerIds, String wfId) throws Exception
	{
		if (this.iDB == null)
		{
			return;
		}

		if (iTablesDropped) {
			return;
		}

		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();

			PreparedStatement sel;
			if (wfId != null)
			{
				DB_TFilterSet f1 = new DB_TFilterSet();
				f1.Add( new DB_TFilter( sTrCols[sTrColArmed], " = ", "" ) ); // armed
				f1.Add( new DB_TFilter( sTrCols[sTrColWFID], " = ", "" ) ); // WFID
				f1.AddAnd();
				String sql = iTrSch.MakeSQLSelect( sTrCols, f1.AsWhereClauseString(false), null );

				Connection con = stms.GetConnection();
				sel = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				// WFID is bound as slot 1 and sOn as slot 2, the same order the other two-filter
				// AND queries in this class use.
				sel.setString(1, wfId);
				sel.setString(2, sOn); // all armed
			}
			else if (triggerIds == null)  
			{
				sLogger.trace("IterateTriggerIds (All-armed)");

				DB_TFilterSet f1 = new DB_TFilterSet();
				f1.Add( new DB_TFilter( sTrCols[sTrColArmed], " = ", "" ) ); // armed
				String orderBy = sTrCols[sTrColWFID];
				String sql = iTrSch.MakeSQLSelect( sTrCols, f1.AsWhereClauseString(false), orderBy );

				Connection con = stms.GetConnection();
				sel = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				sel.setString(1, sOn); // all armed
			}
			else if (triggerIds.size() == 1)
			{
				String tr = (String) triggerIds.get( 0 );
				sLogger.trace("IterateTriggerIds for " + tr);
				sel = stms.GetTrSel1Stm();
				sel.setString(1, tr);
			}
			else {
				sLogger.trace("IterateTriggerIds (Multiple)");

				String [] arr = new String [ triggerIds.size() ];
				triggerIds.toArray( arr );

				DB_TFilterSet wh = new DB_TFilterSet();
				wh.Add( new DB_TFilter( sTrCols[sTrColTriggerID], " in ", arr ) );
				String sql = iTrSch.MakeSQLSelect( sTrCols, wh.AsWhereClauseString(false), null );

				Connection con = stms.GetConnection();
				sel = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				DB_TDB.ResolveWhereClause(sel, wh, iTrSch);
			}

			ResultSet rs = sel.executeQuery();

			while (rs.next())
			{
				// Positions 1, 2, 4 and 3 are copied, so against sTrCols order the list reads
				// trigger ID, token ID, Armed, WFID. Each value is trimmed outside the observer
				// try, so a null column ends the iteration with a wrapped exception.
				ArrayList lst = new ArrayList( 5 );
				lst.add( rs.getString(1).trim() );
				lst.add( rs.getString(2).trim() );
				lst.add( rs.getString(4).trim() );
				lst.add( rs.getString(3).trim() );

				try {
					obs.update( null, lst );
				}
				catch(IndexOutOfBoundsException e) {
					break; // == no more listeners
				}
				catch(Throwable t) {
					;
				}
			}

			rs.close();

			// Only statements prepared in this method are closed here. The single-ID statement
			// belongs to stms and is closed by Free.
			if ((triggerIds == null) || (triggerIds.size() > 1)) {
				sel.close();
			}
		}
		
		catch(Throwable e) {
			String msg = "Problem IterateTriggerIds.";
			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;

			throw new Exception(msg, e);
		}
		
		finally
		{
			ReturnStm1( stms );
		}
	}

	/**
	 * * IterateTokenTriggers
	 * 
	 * @param armed - if true all trigger ids for armed triggers are returned 
	 */
	public void IterateTokenTriggers(Observer obs, String tokenId, boolean armed) throws Exception
	{
		if (iTablesDropped) {
			return;
		}

		sLogger.trace("IterateTokenTriggers");
		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();
			
			PreparedStatement sel;
			// When armed is true, Sel3 binds the token ID and then sOn. Otherwise Sel2 returns
			// every trigger ID of the token.
			if (armed)
            {
                sel = stms.GetTrSel3Stm();
                sel.setString(1, tokenId);
                sel.setString(2, sOn); // armed=1 (ON)
            }
            else
            {
                sel = stms.GetTrSel2Stm();
                sel.setString(1, tokenId);
            }
            
			ResultSet rs = sel.executeQuery();

			while (rs.next())
			{
				String id =  rs.getString(1).trim();
				
				try {
					obs.update( null, id);
				}
				catch(IndexOutOfBoundsException e) {
					break; // == no more listeners
				}
				catch(Throwable t) {
					;
				}
			}

			rs.close();
		}

		catch(Throwable e) {
			String msg = "Problem IterateTokenTriggers.";

			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;

			throw new Exception(msg, e);
		}

		finally
		{
			ReturnStm1( stms );
		}
	}

	// =========================================================
	// ExtTokenData
	// =========================================================
	/**
	 * * InsertExtTokenData
	 */
	@Override
	public void InsertExtTokenData(String wfId, String tokenId, String typ, String dataChars) throws Exception
	{
		if (this.iDB == null)
		{
			return;
		}

		if (iTablesDropped) {
			return;
		}

		sLogger.trace("InsertExtTokenData");
		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();
			
			PreparedStatement ins = stms.GetETDInsStm();
			ins.setString(iETDInsIdxs[sETDColTokenID], tokenId); // 1.TokenId
			ins.setString(iETDInsIdxs[sETDColWFID], wfId); // 2.wfID
			
			// A null typ is stored as SQL NULL, which FetchExtTokenData matches only through its
			// IS NULL branch.
			if (typ != null) {
				ins.setString(iETDInsIdxs[sETDColTyp], typ ); // 3.Typ
			}
			else {
				ins.setNull (iETDInsIdxs[sETDColTyp],Types.CHAR);
			}
			
			// This is the same two-step CLOB write as in InsertTk. On the streaming path
			// dataChars.length() is called, so null data fails there and surfaces as the wrapped
			// exception.
			if (iDB.IsPureCLOB()) {
				ins.setClob (iETDInsIdxs[sETDColTkData], iDB.MakeEmptyCLOB());
			}
			else {
				ins.setCharacterStream (iETDInsIdxs[sETDColTkData], new StringReader(dataChars), dataChars.length() );
			}

			int rt = ins.executeUpdate();
			// A zero row count is only logged, and the CLOB fill below still runs.
			if (rt <= 0) {
				sLogger.warn( "InsertExtTokenData failed (already exists?) for " + tokenId );
			}
			// Fill the LOB using accompanying SELECT statement
			if (iDB.IsPureCLOB())
			{
				String fillData = MakeDataSelectQuery( sETDTable, sETDCols[ sETDColTokenID ], tokenId, sETDCols[sETDColTkData], true );
				iDB.FillCLOB(ins.getConnection(), fillData, dataChars);
			}
		}
		catch(Throwable e) {
			String msg = "Problem InsertExtTokenData for " + tokenId;

			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;
			throw new Exception(msg, e);
		}
		finally {
			ReturnStm1( stms );
		}
	}

	/**
	 * * UpdateExtTokenData
	 */
	@Override
	public void UpdateExtTokenData(String tokenId, String dataChars) throws Exception
	{
		if (this.iDB == null)
		{
			return;
		}

		if (iTablesDropped) {
			return;
		}

		sLogger.trace("updateExtTokenData");

		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();

			PreparedStatement upd = stms.GetETDUpdStm();
			upd.setString(2, tokenId);    // 2.
			
			if (iDB.IsPureCLOB()) {
				upd.setClob (1, iDB.MakeEmptyCLOB());
			}
			else {
				upd.setCharacterStream (1, new StringReader(dataChars), dataChars.length() );
			}

			int rt = upd.executeUpdate();
			if (rt <= 0) {
				sLogger.warn( "Update failed for " + tokenId );
			}
			// Fill the LOB using accompanying SELECT statement
			if (iDB.IsPureCLOB())
			{
				String fillData = MakeDataSelectQuery( sETDTable, sETDCols[ sETDColTokenID ], tokenId, sETDCols[sETDColTkData], true );
				iDB.FillCLOB(upd.getConnection(), fillData, dataChars);
			}
		}
		catch(Throwable e) {
			sLogger.error("Problem updateExtTokenData for " + tokenId, e);
			GiveUpStm1( stms );
			stms = null;
			// The cause is logged here but not chained, so callers get only this message.
			throw new Exception("Check log file.");
		}
		finally {
			ReturnStm1( stms );
		}
	}

	/**
	 * * FetchExtTokenData
	 */
	@Override
	public String FetchExtTokenData(String tokenId, String typ) throws Exception
	{
		String retval = null;

		if (this.iDB == null)
		{
			return null;
		}

		if (iTablesDropped) {
			return null;
		}

		sLogger.trace("FetchExtTokenData for " + tokenId);
		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();

			PreparedStatement sel = null;
			// With typ, the prepared select binds TokenID and then Typ. Without it, a per-call
			// query tests Typ IS NULL and binds only TokenID. Only the first row's TkData is
			// returned, or null when no row matches.
			if (typ != null) {
				sel = stms.GetETDSelStm();
				sel.setString(1, tokenId);
				sel.setString(2, typ);
			}
			else
			{
		    	String [] colsT = new String[1];
		    	colsT[0] = sETDCols[sETDColTkData];   // TkData
		    	
		    	DB_TFilterSet etd1 = new DB_TFilterSet();
		    	etd1.Add( new DB_TFilter( sETDCols[sETDColTyp], " IS NULL ", "" ) ); // Typ
		    	etd1.Add( new DB_TFilter( sETDCols[sETDColTokenID], " = ", ""  ) ); // TokenID
		    	etd1.AddAnd();
		    	String sql = iETDSch.MakeSQLSelect(colsT, etd1.AsWhereClauseString(false), null);

		    	Connection con = stms.GetConnection();
		    	sel = con.prepareStatement( sql );
		    	stms.iTmpStm_ = sel;
		    	sel.setString(1, tokenId);
			}
			
			ResultSet rs = sel.executeQuery();

			if (rs.next()) {
				retval = iDB.ReadCLOB(rs, 1);
			}

			rs.close();
		}
		catch(Throwable e) {
			String msg = "Problem FetchExtTokenData for " + tokenId;
			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;
			throw new Exception(msg, e);
		}
		finally {
			ReturnStm1( stms );
		}

		return retval;
	}

	/**
	 * * DeleteExtTokenData
	 */
	@Override
	public void DeleteExtTokenData(String wfId) throws Exception
	{
		if (this.iDB == null)
		{
			return;
		}

		if (iTablesDropped) {
			return;
		}

		TStm1 stms = null;
		
		try
		{
			stms = BorrowStm1();
			// Delegates to the private overload with this call's own TStm1, which is released
			// afterwards.
			DeleteExtTokenData( wfId, stms ); 
		}
		catch(Throwable e) {
			String msg = "Problem DeleteExtTokenData for " + wfId;

			sLogger.error(msg, e);
			GiveUpStm1( stms );
			stms = null;
			throw new Exception(msg, e);
		}
		finally
		{
			ReturnStm1( stms );
		}
	}

	/**
	 * * DeleteExtTokenData
	 */
	private void DeleteExtTokenData(String wfId, TStm1 stms ) throws Exception
	{
		if (this.iDB == null)
		{
			return;
		}

		if (iTablesDropped) {
			return;
		}

		sLogger.trace("DeleteExtTokenData");

		try
		{
			// Uses the caller's statement holder, so DeleteWF removes the instance and its data on
			// one connection. Releasing that holder is left to the caller.
			ExecuteStatement1Arg( stms.GetETDDelStm(), wfId );
		}
		catch(Throwable e) {
			String msg = "Problem DeleteExtTokenData for " + wfId;
			sLogger.error(msg, e);
			throw new Exception(msg, e);
		}
	}

	// =========================================================
	/**
	 * IterateWFsWithoutTokens
	 */
	public void IterateWFsWithoutTokens(Observer obs) throws Exception
	{
		// Reports the IDs of instances that have no token row, using a literal correlated NOT
		// EXISTS query. Unlike the other iterate methods, every observer exception is swallowed,
		// IDs are not trimmed and errors propagate unwrapped. The connection still goes back in
		// finally.
		if (iTablesDropped) {
			return;
		}

		if (sLogger.isDebugEnabled()) {
			sLogger.debug( "IterateWFsWithoutTokens" );
		}

		TStm1 stms = null;

		try
		{
			stms = BorrowStm1();

			Statement sel = stms.GetConnection().createStatement( ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
			stms.iTmpStm_ = sel;
			ResultSet rs = sel.executeQuery( "select ID from " + sWFTable + " where not exists (select WFID from " + sTkTable + " where WFID = " + sWFTable + ".ID)" );

			while (rs.next())
			{
				String wfId = rs.getString( 1 );

				try {
					obs.update( null, wfId );
				}
				catch(Throwable t) {
				}
			}

			rs.close();
		}
		finally {
			ReturnStm1( stms );
		}
	}

	/**
	 * Binds id to slot 1 and returns the affected row count, which every caller in this class
	 * ignores.
	 */
	private static int ExecuteStatement1Arg(PreparedStatement stm, String id) throws Exception
	{
		stm.setString(1, id);
		return stm.executeUpdate();
	}

	/**
	 * Make SQL string for read or update mode
	 */
	private static String MakeDataSelectQuery(String table, String idStr, String id, String col, boolean forUpd)
	{	
		// Builds the LOB fill query. For example, table wf_wftokens, column TkData and ID a'b give
		// SELECT TkData FROM wf_wftokens where ID = 'a''b' FOR UPDATE. A null id leaves a ?
		// placeholder instead.
		StringBuffer buf = new StringBuffer(100);
		buf.append( "SELECT " );
		buf.append( col );
		buf.append( " FROM " );
		buf.append( table );
		buf.append( " where " );
		buf.append( idStr );
		buf.append( " = " );
		if (id == null) {
			buf.append( "?" );
		}
		else {
			buf.append( "'" );
			buf.append( id.replace( "'", "''" ) ); // escape quotes inside the literal
			buf.append( "'" );
		}
		if (forUpd) {
			buf.append( " FOR UPDATE " );
		}

		return buf.toString();
	}

	/**
	 * There is no pooling here: every call gets a new holder, whose connection is borrowed on the
	 * first GetConnection.
	 */
	private TStm1 BorrowStm1() throws Exception
	{
		return new TStm1();
	}

	/**
	 * ReturnStm1 and GiveUpStm1 both release through Free. Callers use GiveUpStm1 on failure and
	 * then null their reference, so the ReturnStm1 in finally skips it.
	 */
	private void ReturnStm1(TStm1 stms) throws Exception
	{
		if (stms != null) {
			stms.ReleaseConn();
		}
	}

	private void GiveUpStm1(TStm1 stms) throws Exception
	{
		if (stms != null) {
			stms.ReleaseConn();
		}
	}

	/**
	 * Holds one borrowed connection and every statement prepared on it during a single provider
	 * call. Each Get method prepares a new statement from the outer SQL text and stores it in its
	 * field for Free to close. Statements built per call go into iTmpStm_ or are closed by the
	 * method that built them.
	 */
	private class TStm1
	{
		/**
		 * Null until GetConnection or SetupConn borrows a connection from iDB; Free hands it back.
		 */
		private Connection		 	iCon;

		private PreparedStatement 	iWFSelStm_;
		private PreparedStatement 	iWFInsStm_;
		private PreparedStatement 	iWFDelStm_;
		private PreparedStatement 	iTkInsStm_;
		private PreparedStatement 	iTkDel1Stm_;
		private PreparedStatement 	iTkSel1Stm_;
		private PreparedStatement 	iTkSel2Stm_;
		private PreparedStatement 	iTkSel3Stm_;
		private PreparedStatement 	iTkSel6Stm_;
		private PreparedStatement 	iTkSel7Stm_;
		private PreparedStatement 	iTkSel8Stm_;
		private PreparedStatement 	iTkSel8bStm_;
		private PreparedStatement 	iTkSel9Stm_;
		private PreparedStatement 	iTkSel10Stm_;
		private PreparedStatement 	iTkUpd1Stm_;
		private PreparedStatement 	iTkUpd2Stm_;
		private PreparedStatement 	iTkUpd4Stm_;
		private PreparedStatement 	iTrInsStm_;
		private PreparedStatement 	iTrUpdStm_;
		private PreparedStatement 	iTrDel1Stm_;
		private PreparedStatement 	iTrDel2Stm_;
		private PreparedStatement 	iTrSel1Stm_;
		private PreparedStatement 	iTrSel2Stm_;
		private PreparedStatement 	iTrSel3Stm_;

		private PreparedStatement 	iETDSelStm_;
		private PreparedStatement 	iETDInsStm_;
		private PreparedStatement 	iETDUpdStm_;
		private PreparedStatement 	iETDDelStm_;

		// A per-call statement that has no field of its own. Free closes it.
		private Statement		 	iTmpStm_;

		/**
		 * Closes all prepared statements and returns the connection.
		 */
		void Free()
		{
			// Close failures are ignored and each field is nulled in finally, so one failing
			// statement does not stop the others or the connection from being released.
			if ( iWFSelStm_ != null ) {
			    try {
				iWFSelStm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iWFSelStm_ = null;
			    }
			}
			if ( iWFInsStm_ != null ) {
			    try {
				iWFInsStm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iWFInsStm_ = null;
			    }
			}
			if ( iWFDelStm_ != null ) {
			    try {
				iWFDelStm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iWFDelStm_ = null;
			    }
			}
			if ( iTkInsStm_ != null ) {
			    try {
				iTkInsStm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkInsStm_ = null;
			    }
			}
			if ( iTkDel1Stm_ != null ) {
			    try {
				iTkDel1Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkDel1Stm_ = null;
			    }
			}
			if ( iTkSel1Stm_ != null ) {
			    try {
				iTkSel1Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkSel1Stm_ = null;
			    }
			}
			if ( iTkSel2Stm_ != null ) {
			    try {
				iTkSel2Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkSel2Stm_ = null;
			    }
			}
			if ( iTkSel3Stm_ != null ) {
			    try {
				iTkSel3Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkSel3Stm_ = null;
			    }
			}
			if ( iTkSel6Stm_ != null ) {
			    try {
				iTkSel6Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkSel6Stm_ = null;
			    }
			}
			if ( iTkSel7Stm_ != null ) {
			    try {
				iTkSel7Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkSel7Stm_ = null;
			    }
			}
			if ( iTkSel8Stm_ != null ) {
			    try {
				iTkSel8Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkSel8Stm_ = null;
			    }
			}
			if ( iTkSel8bStm_ != null ) {
			    try {
				iTkSel8bStm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkSel8bStm_ = null;
			    }
			}
			if ( iTkSel9Stm_ != null ) {
			    try {
				iTkSel9Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkSel9Stm_ = null;
			    }
			}
			if ( iTkSel10Stm_ != null ) {
			    try {
				iTkSel10Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkSel10Stm_ = null;
			    }
			}
			if ( iTkUpd1Stm_ != null ) {
			    try {
				iTkUpd1Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkUpd1Stm_ = null;
			    }
			}
			if ( iTkUpd2Stm_ != null ) {
			    try {
				iTkUpd2Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkUpd2Stm_ = null;
			    }
			}
			if ( iTkUpd4Stm_ != null ) {
			    try {
				iTkUpd4Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTkUpd4Stm_ = null;
			    }
			}
			if ( iTrInsStm_ != null ) {
			    try {
				iTrInsStm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTrInsStm_ = null;
			    }
			}
			if ( iTrUpdStm_ != null ) {
			    try {
				iTrUpdStm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTrUpdStm_ = null;
			    }
			}
			if ( iTrDel1Stm_ != null ) {
			    try {
				iTrDel1Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTrDel1Stm_ = null;
			    }
			}
			if ( iTrDel2Stm_ != null ) {
			    try {
				iTrDel2Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTrDel2Stm_ = null;
			    }
			}
			if ( iTrSel1Stm_ != null ) {
			    try {
				iTrSel1Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTrSel1Stm_ = null;
			    }
			}
			if ( iTrSel2Stm_ != null ) {
			    try {
				iTrSel2Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTrSel2Stm_ = null;
			    }
			}
			if ( iTrSel3Stm_ != null ) {
			    try {
				iTrSel3Stm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTrSel3Stm_ = null;
			    }
			}
			if ( iETDSelStm_ != null ) {
			    try {
				iETDSelStm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iETDSelStm_ = null;
			    }
			}
			if ( iETDInsStm_ != null ) {
			    try {
				iETDInsStm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iETDInsStm_ = null;
			    }
			}
			if ( iETDUpdStm_ != null ) {
			    try {
				iETDUpdStm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iETDUpdStm_ = null;
			    }
			}
			if ( iETDDelStm_ != null ) {
			    try {
				iETDDelStm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iETDDelStm_ = null;
			    }
			}

			if ( iTmpStm_ != null ) {
			    try {
				iTmpStm_.close();
			    }
			    catch (Throwable t ) {
			    }
			    finally {
			        iTmpStm_ = null;
			    }
			}

			// The connection goes back to iDB only after all of its statements have been closed.
			if ( iCon != null )
			{
				iDB.ReturnConnection( iCon );
				iCon = null;
			}
		}

		/**
		 * Initializes DB-connection.
		 */
		public void SetupConn() throws Exception
		{
			// Borrows only when no connection is held. A null from BorrowConnection becomes an
			// exception, so no statement is ever prepared on a null connection.
			if (iCon == null)
			{                   
				iCon = iDB.BorrowConnection();
			}

			if (iCon == null) {
				throw new Exception("No Connection could be made.");
			}
		}

		public void ReleaseConn() throws Exception
		{
			Free();
		}

		/**
		 * Every Get method goes through this accessor, and the first call borrows the connection.
		 */
		Connection GetConnection() throws Exception
		{
			if (iCon == null) {
				SetupConn();
			}
			return iCon;
		}

		// ====================================================
		PreparedStatement GetWFSelStm() throws Exception
		{
			// The result set is read-only and forward-only, so FetchWF reads it once from the
			// start.
			iWFSelStm_ = GetConnection().prepareStatement(iWFSelStm, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			return iWFSelStm_;
		}

		PreparedStatement GetWFInsStm() throws Exception
		{
			iWFInsStm_ = GetConnection().prepareStatement( iWFInsStm );
			return iWFInsStm_;
		}

		PreparedStatement GetWFDelStm() throws Exception 
		{
			iWFDelStm_ = GetConnection().prepareStatement( iWFDelStm );
			return iWFDelStm_;
		}


		PreparedStatement GetTkSel1Stm() throws Exception
		{
			iTkSel1Stm_ = GetConnection().prepareStatement(iTkSel1Stm, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			return iTkSel1Stm_;
		}

		PreparedStatement GetTkSel2Stm() throws Exception
		{
			iTkSel2Stm_ = GetConnection().prepareStatement( iTkSel2Stm, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			return iTkSel2Stm_;
		}

		PreparedStatement GetTkSel3Stm() throws Exception
		{
			iTkSel3Stm_ = GetConnection().prepareStatement( iTkSel3Stm, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			return iTkSel3Stm_;
		}

		/**
		 * Builds the tagged active-place query: Tag like %tag% AND (State = st1 OR State = st2)
		 * AND WFID. As a LIKE pattern, tag "ab" matches a Tag of "xaby". The values sit inside the
		 * filters and are bound by ResolveWhereClause, and the statement is kept in iTmpStm_.
		 */
		PreparedStatement GetTkSel4Stm(String wfId, String st1, String st2, String tag) throws Exception
		{
	    	String [] tkid = new String[1];
	    	tkid[0] = sTkCols[sTkColPlaceID];

	    	DB_TFilterSet wh = new DB_TFilterSet();
	    	wh.Add( new DB_TFilter( sTkCols[sTkColTag],      " like ", "%" + tag + "%" ) );
	    	wh.Add( new DB_TFilter( sTkCols[sTkColState],      " = ", st1 ) );
			wh.Add( new DB_TFilter( sTkCols[sTkColState],      " = ", st2 ) );
			wh.AddOr();
			wh.AddAnd();
			wh.Add( new DB_TFilter( sTkCols[sTkColWFID],      " = ", wfId ) );
	    	wh.AddAnd();
	    	String sql = iTkSch.MakeSQLSelect(tkid, wh.AsWhereClauseString(false), null);
	    	
	    	Connection con = GetConnection();
	    	PreparedStatement sel = con.prepareStatement( sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	    	iTmpStm_ = sel;
	    	DB_TDB.ResolveWhereClause(sel, wh, iTkSch);
	    	
	    	return sel;		
		}

		/**
		 * Works like GetTkSel4Stm but returns full token rows of one place. It uses the shared
		 * iTkSel1Idxs so FromTkSel1StmRS can decode them.
		 */
		PreparedStatement GetTkSel5Stm(String wfId, String placeId, String tag) throws Exception
		{
	    	DB_TFilterSet wh = new DB_TFilterSet();
	    	wh.Add( new DB_TFilter( sTkCols[sTkColTag],      " like ", "%" + tag + "%" ) );
	    	wh.Add( new DB_TFilter( sTkCols[sTkColPlaceID],      " = ", placeId ) );
	    	wh.AddAnd();
	    	wh.Add( new DB_TFilter( sTkCols[sTkColWFID],      " = ", wfId ) );
	    	wh.AddAnd();
	    	String sql = iTkSch.MakeSQLSelect(null, wh.AsWhereClauseString(false), null, sTkCols, iTkSel1Idxs);
	    	
	    	Connection con = GetConnection();
	    	PreparedStatement sel = con.prepareStatement( sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	    	iTmpStm_ = sel;
	    	DB_TDB.ResolveWhereClause(sel, wh, iTkSch);
	    	
	    	return sel;		
		}
		
		
		PreparedStatement GetTkSel6Stm() throws Exception
		{
			iTkSel6Stm_ = GetConnection().prepareStatement(iTkSel6Stm, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			return iTkSel6Stm_;
		}

		PreparedStatement GetTkSel7Stm() throws Exception
		{
			iTkSel7Stm_ = GetConnection().prepareStatement(iTkSel7Stm, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			return iTkSel7Stm_;
		}

		PreparedStatement GetTkSel8Stm() throws Exception
		{
			iTkSel8Stm_ = GetConnection().prepareStatement(iTkSel8Stm, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			return iTkSel8Stm_;
		}

		PreparedStatement GetTkSel8bStm() throws Exception
		{
			iTkSel8bStm_ = GetConnection().prepareStatement(iTkSel8bStm, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			return iTkSel8bStm_;
		}

		PreparedStatement GetTkSel9Stm() throws Exception
		{
			iTkSel9Stm_ = GetConnection().prepareStatement(iTkSel9Stm, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			return iTkSel9Stm_;
		}

		PreparedStatement GetTkSel10Stm() throws Exception
		{
			iTkSel10Stm_ = GetConnection().prepareStatement( iTkSel10Stm, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
			return iTkSel10Stm_;
		}

		PreparedStatement GetTkInsStm() throws Exception
		{
			iTkInsStm_ = GetConnection().prepareStatement( iTkInsStm );
			return iTkInsStm_;

		}

		PreparedStatement GetTkDel1Stm() throws Exception 
		{        // by WFID
			iTkDel1Stm_ = GetConnection().prepareStatement( iTkDel1Stm );
			return iTkDel1Stm_;
		}

		PreparedStatement GetTkUpd1Stm() throws Exception 
		{
			iTkUpd1Stm_ = GetConnection().prepareStatement( iTkUpd1Stm );  // update by id (key)
			return iTkUpd1Stm_;
		}

		PreparedStatement GetTkUpd2Stm() throws Exception 
		{
			iTkUpd2Stm_ = GetConnection().prepareStatement( iTkUpd2Stm );  // joint update by place and wfid
			return iTkUpd2Stm_;
		}

		PreparedStatement GetTkUpd4Stm() throws Exception 
		{
			iTkUpd4Stm_ = GetConnection().prepareStatement( iTkUpd4Stm );  // update by id (key)
			return iTkUpd4Stm_;
		}
		
		/**
		 * Runs the tagged state update through iDB.UpdateRecords, with State mapped to the new
		 * value, and returns that call's count. No statement is kept in this holder.
		 */
		int DoTkUpd3Stm(String state, String wfId, String placeId, String tag) throws Exception
		{
	    	Hashtable cols1 = new Hashtable(2);
	    	cols1.put( sTkCols[sTkColState], state );
	    	
	    	DB_TFilterSet wh = new DB_TFilterSet();
	    	wh.Add( new DB_TFilter( sTkCols[sTkColTag], " like ", "%" + tag + "%" ) );
	    	wh.Add( new DB_TFilter( sTkCols[sTkColPlaceID], " = ", placeId ) );
	    	wh.AddAnd();
	    	wh.Add( new DB_TFilter( sTkCols[sTkColWFID], " = ", wfId ) );
	    	wh.AddAnd();
	    	
			return iDB.UpdateRecords(GetConnection(), iTkSch, wh, cols1);
		}

		PreparedStatement GetTrInsStm() throws Exception
		{
			iTrInsStm_ = GetConnection().prepareStatement( iTrInsStm );
			return iTrInsStm_;   
		}

		PreparedStatement GetTrUpdStm() throws Exception 
		{        // armed field
			iTrUpdStm_ = GetConnection().prepareStatement( iTrUpdStm );
			return iTrUpdStm_;
		}

		PreparedStatement GetTrDel1Stm() throws Exception // by trigId
		{
			iTrDel1Stm_ = GetConnection().prepareStatement( iTrDel1Stm );
			return iTrDel1Stm_;
		}

		PreparedStatement GetTrDel2Stm() throws Exception 
		{            // by WFID
			iTrDel2Stm_ = GetConnection().prepareStatement( iTrDel2Stm );
			return iTrDel2Stm_;
		}

		PreparedStatement GetTrSel1Stm() throws Exception
		{
			iTrSel1Stm_ = GetConnection().prepareStatement(iTrSel1Stm, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			return iTrSel1Stm_;
		}

		PreparedStatement GetTrSel2Stm() throws Exception
		{
			iTrSel2Stm_ = GetConnection().prepareStatement( iTrSel2Stm, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY  );
			return iTrSel2Stm_;
		}

		PreparedStatement GetTrSel3Stm() throws Exception
		{
			iTrSel3Stm_ = GetConnection().prepareStatement( iTrSel3Stm, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
			return iTrSel3Stm_;
		}

		/**
		 * GetETDSelStm
		 */
		PreparedStatement GetETDSelStm() throws Exception 
		{
			// Unlike the token and trigger selects, this select is prepared with the default
			// result set type.
			iETDSelStm_ = GetConnection().prepareStatement( iETDSelStm );
			return iETDSelStm_;
		}

		/**
		 * GetETDInsStm
		 */
		PreparedStatement GetETDInsStm() throws Exception 
		{
			iETDInsStm_ = GetConnection().prepareStatement( iETDInsStm );
			return iETDInsStm_;
		}

		/**
		 * GetETDUpdStm
		 */
		PreparedStatement GetETDUpdStm() throws Exception 
		{
			iETDUpdStm_ = GetConnection().prepareStatement( iETDUpdStm );
			return iETDUpdStm_;
		}

		/**
		 * GetETDDelStm
		 */
		PreparedStatement GetETDDelStm() throws Exception 
		{  // by WFID
			iETDDelStm_ = GetConnection().prepareStatement( iETDDelStm );
			return iETDDelStm_;
		}
	}
}
