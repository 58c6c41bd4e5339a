/*
 * Runs a stateless EJB that creates, deletes, empties and reads lists, each backed by a database
 * table whose rows are loaded from an Excel or XML source document. Remote entry points check
 * their parameters and then call `_setupUtil.setupWebCenterContext()`. They authenticate the
 * caller as an administrator or through access control, and then hand the `AppContext` to a
 * `*Local` or `*Impl` method. That method does the database work through `WcListMgrDB` and
 * `WcListDB`. The context and its connections live in `_setupUtil` from setup until
 * `releaseConnections()`, which each path calls in a finally or catch block. Creating and deleting
 * a list run inside a `SubTransaction` on the context connection, plus an optional second
 * connection opened with caller-supplied database credentials for table DDL.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.exceptions.ListErrorTags;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.list.ListOrderByColumn;
import com.dorviza.webcenter.list.ListWriter;
import com.dorviza.webcenter.list.ListWriterFromExcel;
import com.dorviza.webcenter.list.ListWriterFromXML;
import com.dorviza.webcenter.list.data.ListSelection;
import com.dorviza.webcenter.list.data.db.ListLookup;
import com.dorviza.webcenter.list.data.web.ListLookupOptions;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.ooxml.POIXMLException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * With bean-managed transactions the container opens no transaction around these methods, so each
 * method commits or rolls back on its own through `SubTransaction` or the context connection.
 */
@Stateless(mappedName = "webcenter/ejb/ListManagerTM")
@LocalBean
@Remote(ListManagerTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ListManagerTMBean implements 
		ListManagerTM, Cleanable
{

	/**
	 * Holds the per-call web center context and its connections; a stateless instance serves one
	 * call at a time, so setup at the start of a method and `releaseConnections()` at its end
	 * bracket every use.
	 */
	protected  EjbSetup _setupUtil = new EjbSetup();
	protected DocTypeListDB _objectMgrDB = new DocTypeListDB();
	private static final Logger _logger = LogMgr.getLogger(ListManagerTMBean.class);
	/**
	 * Compared against the end of the lower-cased file name; "data.xlsx" does not end with "xls",
	 * so both suffixes are tested.
	 */
	private static final String XLS = "xls";
	private static final String XLSX = "xlsx";

	/**
	 * A setup exception is printed and fails bean creation.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException
	{
		try
		{
			_setupUtil.setupEnvironment();
		}
		catch (Exception ex)
		{
			System.out.println("While creating Bean " + ex.getMessage());
			// `EJBException` is unchecked, so it can wrap any setup failure without changing the
			// declared signature.
			throw new EJBException(ex);
		}
	}

	/**
	 * Needs an administrator identity; after authentication it draws a new list id, creates the
	 * table or checks the existing one, records the list and loads its rows. Connections are
	 * released whatever happens.
	 */
	public WcList createList(String userIdentity,
			WcList list, boolean useExistingDBTable, boolean useWCRDBUser, String dbUserName, String dbPassword)
			throws WebCenterRemoteException
	{
		try
		{
			// Database credentials are required only when a new table must be created under the
			// caller's own database user: `useExistingDBTable=false`, `useWCRDBUser=false` gives
			// `verifyDBUser=true`, and either flag being true skips the credential check.
			validateCommonInputParams(userIdentity, list, !useExistingDBTable&&!useWCRDBUser,dbUserName,dbPassword);

			// Authenticate user
			try
			{
				// Both setup and administrator validation failures are reported as
				// `CONNECTIONFAILURE_TAG`, with the cause's message.
				_setupUtil.setupWebCenterContext();
				EjbSetup.validateAdministrator(userIdentity);
			}
			catch (SQLException ex)
			{
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
			}
			catch (Exception ex)
			{
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());

			}
			AppContext ctx = _setupUtil.getWebCenterContext();

			// The six-argument overload draws the list id before the list itself is created.
			return createListLocal(ctx, list, useExistingDBTable, useWCRDBUser,dbUserName,dbPassword);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
	}

		/**
		 * Draws the next list index for the context's site and creates the list under it. A
		 * `SQLException` while drawing the id, or from opening the subtransaction in the
		 * seven-argument overload, becomes `LISTERR_LISTNOTCREATEDINDB`.
		 */
		public WcList createListLocal(AppContext ctx, WcList list, boolean useExistingDBTable, boolean useWCRDBUser, String dbUserName, String dbPassword)
	{
		try
		{
			return createListLocal(ctx, list, useExistingDBTable, useWCRDBUser, dbUserName, dbPassword, ctx.getIdGenerator().getNextWCListIndex(ctx.getSiteID()));
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException( "LISTERR_LISTNOTCREATEDINDB", ex.getMessage());
		}
	}

	/**
	 * Creates the list under an id the caller has drawn. If the subtransaction cannot be opened,
	 * nothing has been written yet and its SQLException is thrown as is.
	 */
	public WcList createListLocal(AppContext ctx, WcList list, boolean useExistingDBTable, boolean useWCRDBUser, String dbUserName, String dbPassword, String id) throws SQLException
	{
		// Every catch below sets this flag, so the finally block rolls the subtransaction back
		// exactly when an exception leaves the method.
		boolean doRollback = false;
		// Start transaction
		SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());

		try
		{
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			// The name must be unused; a lookup may return null or an unloaded object, and only a
			// loaded one counts as taken.
			WcList existingList = wcListMgrDB.loadListByName(ctx, list.getName());
			if (existingList!=null && existingList.isLoaded()){
				throw new WebCenterRemoteException("LISTERR_LISTALREADYEXISTS", "Enter a different name.");
			}
			
			// Stays null unless a new table is created with caller-supplied credentials, so the
			// commit, rollback and close calls below are all guarded by a null check.
			Connection con = null;
			WcListDB wcListDB = new WcListDB();
			try
			{
				if (!useExistingDBTable)
				{
					if (!useWCRDBUser)
					{
						con = JBossDBConnectionWorkaround.getConnection(dbUserName,dbPassword);
						// Autocommit is off so the table creation done on `con` is committed after
						// the list insert, or rolled back by the catch blocks below.
						con.setAutoCommit(false);
					}
					// The table name is derived from the newly drawn id, so each new list gets its
					// own table; a null name aborts before anything is created.
					String tableName = WcList.generateDatabaseTableName(id);
					if (tableName == null)
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Cannot generate id for new list entry");
					// Set on the list before the table is created and the row inserted, so both
					// use the generated name.
					list.setWcrDatabaseTable(tableName);

					wcListMgrDB.createWcListTable(ctx, con, list);

					wcListDB.insert(ctx, id, list);
					if (con != null)
						con.commit();
				}
				else
				{
					// `isNew` is false because the name was already checked above; only the
					// table's existence and its columns are checked here.
					validateListTable(list, wcListMgrDB, ctx, false);
					wcListDB.insert(ctx, id, list);
				}
			}
			catch (SQLException ex)
			{
				// Rolls back only the credential connection; the subtransaction is rolled back by
				// the outer finally block through `doRollback`.
				if (con!=null) con.rollback();
				String exceptionMsg = ex.getMessage();
				// Cuts the driver's trailing connection detail from the message: "Invalid column
				// 'x'. ClientConnectionId:..." keeps only "Invalid column 'x'. ". The index must
				// be above zero, so a message that begins with the marker is kept whole.
				int indexOfTechnicalMsg = exceptionMsg.indexOf("ClientConnectionId:");
				if (indexOfTechnicalMsg>0)		
				{
					exceptionMsg = exceptionMsg.substring(0,indexOfTechnicalMsg);					
				}
				throw new WebCenterRemoteException(ListErrorTags.LISTERR_LISTNOTCREATEDINDB,exceptionMsg);
			}
			catch (Exception ex)
			{
				if (con!=null) con.rollback();
				throw new WebCenterRemoteException(ListErrorTags.LISTERR_LISTNOTCREATEDINDB,ex.getMessage());
			}
			finally
			{
				if (con != null)
					con.close();
			}

			// Input type 0 selects the Excel writer and any other value the XML writer. The
			// running flag is a fresh `true` that nothing in this method clears.
			ListWriter listWriter = null;
			if (list.getInputType() == 0)
				listWriter = new ListWriterFromExcel(ctx, list, new AtomicBoolean(true));
			else
				listWriter = new ListWriterFromXML(ctx, list, new AtomicBoolean(true));
			DocVersion sourceVersion = new DocVersion();
			// Fills the list from the latest version of its source document, looked up by the
			// list's source document id.
			new DocumentDB().loadLatestVersion(ctx, list.getSourceDocumentId(), sourceVersion);
			listWriter.updateList(sourceVersion);

			// The subtransaction commits only after the rows are written, so an exception during
			// loading leaves `doRollback` set and rolls back the list record.
			transaction.commit();
			return list;
		}
		catch (WebCenterRemoteException ex)
		{
			// There was an another with object transaction which is now rolled back
			doRollback = true;
			_logger.log(Level.SEVERE,"ListManagerTMBean:createListLocal",ex);
			// List-specific errors keep their own tag; `InvalidFilterParameter` and `SQLException`
			// become `LISTERR_LISTINITFAILED`, and anything else becomes
			// `INVALIDINPUTDOCEXCEPTION_TAG`.
			throw ex;
		}
		catch (InvalidFilterParameter ex)
		{
			_logger.log(Level.SEVERE,"ListManagerTMBean:createListLocal",ex);
			// There was an another with object transaction which is now rolled back
			doRollback = true;
			throw new WebCenterRemoteException(ListErrorTags.LISTERR_LISTINITFAILED,ex.getMessage());
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE,"ListManagerTMBean:createListLocal",ex);
			// There was an another with object transaction which is now rolled back
			doRollback = true;
			throw new WebCenterRemoteException(ListErrorTags.LISTERR_LISTINITFAILED,ex.getMessage());
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE,"ListManagerTMBean:createListLocal",ex);
			doRollback = true;
			throw new WebCenterRemoteException(ListErrorTags.INVALIDINPUTDOCEXCEPTION_TAG,ex.getMessage());
		}
		finally
		{
			try
			{
				// Rollback comes before close; a failure in either is only logged, so the
				// exception already being thrown is not masked.
				if (doRollback)
					transaction.rollback();
				transaction.close();
			}
			catch (SQLException e)
			{
				_logger.log(Level.SEVERE,"ListManagerTMBean:createListLocal",e);
			}
		}
	}

	/**
	 * Checks a list kept in an existing database table: a new list's name is not taken yet, the
	 * table exists and every list column is a column of it.
	 */
	public void validateListTable(WcList list, WcListMgrDB wcListMgrDB, AppContext ctx, boolean isNew) throws SQLException
	{
		// `createListLocal` passes false because it has checked the name itself.
		if (isNew)
		{
			WcList existingList = wcListMgrDB.loadListByName(ctx, list.getName());
			if (existingList!=null && existingList.isLoaded())
				throw new WebCenterRemoteException("LISTERR_LISTALREADYEXISTS", "Enter a different name.");
		}
		//check if the database table exist on database
		if (!wcListMgrDB.checkDatabaseTable(ctx,list.getWcrDatabaseTable()))
		{
			String msg= "The database table  "+list.getWcrDatabaseTable()+" does not exist in the WebCenter database!";
			throw new SQLException(msg);
		}
		
		//check if all the columns in the select clause exist in the database table
		try{
			// A probe query for one row over all list columns with no filter values. Any
			// `SQLException` is taken to mean a list column is missing from the table and is
			// replaced by that explanation.
			wcListMgrDB.selectDataRowIntoList(ctx, list.getListColumns(), new Vector<Properties>(), null, list.getWcrDatabaseTable(), 1);
		}catch(SQLException e){
			String msg = "When using the existing database table "+list.getWcrDatabaseTable()+", ensure that all the columns that you use in the list (List columns), are existing columns in the database table!";
			throw new SQLException(msg);
		}
	}

	/**
	 * Writes the new rows without first emptying the table.
	 */
	public void updateListDataLocal(AppContext ctx, WcList list, AtomicBoolean isRunning) throws Exception
	{
		updateListDataLocal(ctx, list, isRunning, false);
	}

	/**
	 * Writes the rows of the latest version of the list's source document into its table, first
	 * emptying the table when flushData is set. The version is recorded as the list's last one
	 * unless the run was stopped.
	 */
	public void updateListDataLocal(AppContext ctx, WcList list, AtomicBoolean isRunning, boolean flushData) throws Exception
	{
		// Emptying the table first means the table afterwards holds only the rows of the current
		// source version.
		if (flushData)
			new WcListMgrDB().flushDataInList(ctx, list.getWcrDatabaseTable());
		// Input type 0 selects the Excel writer and any other value the XML writer, as in
		// `createListLocal`.
		ListWriter listWriter = list.getInputType() == 0 ? new ListWriterFromExcel(ctx, list, isRunning) : new ListWriterFromXML(ctx, list, isRunning);
		DocVersion sourceVersion = new DocVersion();
		new DocumentDB().loadLatestVersion(ctx, list.getSourceDocumentId(), sourceVersion);
		listWriter.updateList(sourceVersion);
		// `isRunning` is shared with the caller, so a caller that clears it stops the writer. The
		// last document version is then not updated, and the list keeps its previous version id.
		if (listWriter.isRunning())
		{
			list.setLastDocVersion(sourceVersion.getObjectID());
			new WcListDB().update(ctx, list);
		}
	}

	/**
	 * Database credentials are always required here, because `deleteListLocal` is asked to drop
	 * the data table using a connection opened with them.
	 */
	public boolean deleteList(String userIdentity, WcList list, String dbUserName, String dbPassword) throws WebCenterRemoteException
	{
		validateCommonInputParams(userIdentity, list,true,dbUserName,dbPassword);
		AppContext ctx = null;
		try
		{
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
			ctx = _setupUtil.getWebCenterContext();
			// `deleteListLocal` releases the connections in its own finally block, so this method
			// has no finally of its own.
			deleteListLocal(ctx, list, true,false,dbUserName,dbPassword);
			return true;
		}
		catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
	}

	/**
	 * Marks a list deleted and, when asked, drops its data table. A table shared with another
	 * list, the `Wc_Lists` table, or one not named with the `WC_LIST` prefix is never dropped.
	 */
	public void deleteListLocal(AppContext ctx, WcList list, boolean deleteDataTable, boolean useWCRDBUser, String dbUserName, String dbPassword) {
		boolean doRollback = false;

		// Start transaction
		Connection con = null;
		SubTransaction transaction;
		try
		{
			transaction = SubTransaction.getSubTransaction(ctx.getConnection());
		}
		catch (SQLException ex)
		{
			// A failure to open the subtransaction is reported under the same tag used for failed
			// creation.
			throw new WebCenterRemoteException("LISTERR_LISTNOTCREATEDINDB", ex.getMessage());
		}

		try
		{
			String tableName = list.getWcrDatabaseTable();
			if (tableName == null)
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Cannot delete List when data table is not specified");
			
			if(deleteDataTable)
			{
				WcListMgrDB wcListMgrDB = new WcListMgrDB();

				// A table that is already gone is skipped silently, and the list is still marked
				// deleted.
				if(wcListMgrDB.checkDatabaseTable(ctx, list.getWcrDatabaseTable()))
				{
					boolean tableInUseByOtherList = false;
					// Loads every list without a filter. Any other list, matched by object id
					// ignoring case, whose table name matches ignoring case, keeps the table from
					// being dropped.
					Vector<WcList> lists = wcListMgrDB.loadLists(ctx, null);
					for(WcList tempWcList:lists)
					{
						String tempTableName = tempWcList.getWcrDatabaseTable();
						if (!(tempWcList.getObjectID().equalsIgnoreCase(list.getObjectID())) && 
								tempTableName.equalsIgnoreCase(list.getWcrDatabaseTable()))
						{
							tableInUseByOtherList = true;
							break;
						}
					}

					// Opened whenever the table exists, even if the checks below end up keeping
					// the table.
					if (!useWCRDBUser)
					{
						con = JBossDBConnectionWorkaround.getConnection(dbUserName,dbPassword);
						con.setAutoCommit(false);
					}

					// Example: "WC_LIST00012" owned only by this list is dropped. "Wc_Lists" also
					// starts with "WC_LIST" once upper-cased, so it is excluded explicitly. A
					// pre-existing table such as "CUSTOMER_DATA" is kept.
					if (!tableInUseByOtherList && !tableName.equalsIgnoreCase("Wc_Lists") && tableName.toUpperCase().startsWith("WC_LIST"))
					{
						wcListMgrDB.dropWcListTable(ctx, con, list);
					} 
				}
			}
			WcListDB wcListDB = new WcListDB();
			// The list row is only flagged; `getListByIDLocal` and `deleteDataInList` treat a
			// flagged list as missing.
			wcListDB.markAsDeleted(ctx, list.getObjectID());
			// The credential connection commits before the subtransaction, and both are rolled
			// back together in the finally block when `doRollback` is set.
			if (con != null)
				con.commit();
			transaction.commit();
		}
		catch (WebCenterRemoteException ex)
		{
			doRollback = true;
			_logger.log(Level.SEVERE,"ListManagerTMBean:deleteListLocal",ex);
			throw ex;
		}
		catch (SQLException ex)
		{
			doRollback = true;
			_logger.log(Level.SEVERE,"ListManagerTMBean:deleteListLocal",ex);
			// Same trimming of the driver's "ClientConnectionId:" detail as in `createListLocal`.
			String exceptionMsg = ex.getMessage();
			int indexOfTechnicalMsg = exceptionMsg.indexOf("ClientConnectionId:");
			if (indexOfTechnicalMsg>0)		
			{
				exceptionMsg = exceptionMsg.substring(0,indexOfTechnicalMsg);					
			}
			throw new WebCenterRemoteException("LISTERR_LISTNOTDELETEDINDB",exceptionMsg);
		}
		catch (Exception ex)
		{
			doRollback = true;
			_logger.log(Level.SEVERE,"ListManagerTMBean:deleteListLocal",ex);
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		finally
		{
			try
			{
				if (doRollback)
				{
					if (con != null)
						con.rollback();
					transaction.rollback();

				}
				transaction.close();
				if (con != null)
					con.close();
			}
			catch (SQLException ex)
			{
				_logger.log(Level.SEVERE,"ListManagerTMBean:deleteListLocal",ex);
			}
			// Releases this bean's connections on every path, including calls through the local
			// variant.
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Empties a list's table but keeps the list. The caller's database credentials are checked
	 * only when the stored list requires a password on delete.
	 */
	public boolean deleteDataInList(String userIdentity, WcList list, String dbUserName, String dbPassword) throws WebCenterRemoteException {
		
		AppContext ctx = null;
		validateCommonInputParams(userIdentity, list);
		try{
			_setupUtil.setupWebCenterContext();
			// authenticate user
			EjbSetup.validateAdministrator(userIdentity);
		  }
		  catch (SQLException ex) 
		  {
			  _setupUtil.releaseConnections();
			  throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		  }
		  catch (Exception ex) 
		  {
			  _setupUtil.releaseConnections();
			  throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		  }
		

		  try {
			ctx = _setupUtil.getWebCenterContext();

			// The id format is checked before any database access.
			if (!IdGenerator.isIDFormat(list.getObjectID()))
				throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", "Cannot empty the List when the List is not specified");
			WcListDB wcListDB = new WcListDB();
			WcList storedList = new WcList();
			// The stored list is loaded by id, and its table name is used rather than the one on
			// the caller's object.
			wcListDB.load(ctx, list.getObjectID(), storedList);
			if (!storedList.isLoaded() || storedList.isDeleted())
				throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", "List with the given ID does not exist: " + list.getObjectID());

			if(storedList.getPwReqOnDelete()){
				//Verify the given database credentials by opening a connection
				Connection con = null;
				try
				{
					// The connection only proves the credentials are valid; it is closed right
					// away, and the flush below runs on the context connection.
					con = JBossDBConnectionWorkaround.getConnection(dbUserName,dbPassword);
				}
				catch (SQLException ex)
				{
					String exceptionMsg = ex.getMessage();
					int indexOfTechnicalMsg = exceptionMsg.indexOf("ClientConnectionId:");
					if (indexOfTechnicalMsg>0)		
					{
						exceptionMsg = exceptionMsg.substring(0,indexOfTechnicalMsg);					
					}
					throw new WebCenterRemoteException("LISTERR_LISTDATANOTDELETEDINDB",exceptionMsg);
				}
				finally
				{
					if (con != null)
						con.close();
				}
			}
			
			String tableName = storedList.getWcrDatabaseTable();
			if (tableName == null)
				throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", "Cannot empty the List when the List is not specified");
			
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			// Rows are removed from the table while the list definition stays in place.
			wcListMgrDB.flushDataInList(ctx, tableName);
		  }catch (IllegalArgumentException ex){
			// Each failure is logged and then rethrown as a tagged remote exception; list-specific
			// exceptions keep their tag.
			LogMgr.getLogger(ListManagerTMBean.class).logp(Level.SEVERE, null, "deleteDataInList", ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}catch (WebCenterRemoteException ex){
			  LogMgr.getLogger(ListManagerTMBean.class).logp(Level.SEVERE, null, "deleteDataInList", ex.getMessage());
			  throw ex;
		  }catch (SQLException ex) {
			LogMgr.getLogger(ListManagerTMBean.class).logp(Level.SEVERE, null, "deleteDataInList", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}catch (Exception ex) {
			  LogMgr.getLogger(ListManagerTMBean.class).logp(Level.SEVERE, null, "deleteDataInList", ex.getMessage());
			  throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		  }
		 finally {
			_setupUtil.releaseConnections();
		 }
		return true;
	}

	/**
	 * Checks only that an identity is present. The filter criteria are passed straight to
	 * `loadLists`.
	 */
	@WCRUser
	public Vector<WcList> getLists(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) throw new InvalidRemoteParameterException("Invalid user Identity parameter");

		try{
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			return wcListMgrDB.loadLists(ctx, filterList);
		  }catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}catch (WebCenterRemoteException ex){
			throw ex;
		  }catch (Exception ex) {
			  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		  }
		finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Any identity that access control authenticates may read; rows are returned without an
	 * ordering.
	 */
	public Pair<Integer, Vector<Properties>> getListData(String userIdentity, String listName, Vector<String> columns, Vector<Properties> values, int maxRows) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid user Identity parameter");
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco==null)
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED);
		return this.getListDataImpl(listName, columns, values, null,maxRows);
	}



	/**
	 * List column names are compared after lower-casing each requested name, so "City" matches a
	 * list column "city". `values` may be null; otherwise each entry's "key" property names the
	 * column it filters.
	 */
	private void validateListColumnSelection(Set<String> listColumns, Vector<String> columns,
			Vector<Properties> values) throws WebCenterRemoteException
	{
		for(int i=0; i<columns.size(); i++)
		{
			if(!listColumns.contains(columns.elementAt(i).toLowerCase()))
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Column does not exist in the list : " + columns.elementAt(i));
		}
		if(values!=null)
		{
			for(Properties inputVal:values)
			{
				if(!listColumns.contains(inputVal.getProperty("key").toLowerCase()))
					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Column does not exist in the list : " + inputVal.getProperty("key"));
			}
		}
		
		
	}

	/**
	 * Returns false only when the list exists but lacks the column, compared ignoring case; a list
	 * name that returns null throws instead.
	 */
	private boolean validateColumnExistsImpl(String listName, String columnName) 
		throws WebCenterRemoteException
	{
		try{
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			boolean columnExist = true;
				
			//Obtains the WCList object from the list Name
			WcList wcList = wcListMgrDB.loadListByName(ctx, listName);
			if(wcList == null)
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "List with the given name does not exist: " + listName);
			//Obtains the list of columns for the list
			Set<String> listColNames = wcList.getColumnNames();
			if(!listColNames.contains(columnName.toLowerCase()))	
				columnExist = false;
			return columnExist;
		}
		catch(WebCenterRemoteException ex)
		{
			throw ex;
		}
		catch (Exception ex) {
			// Any exception other than a tagged remote one is reported as `CONNECTIONFAILURE_TAG`.
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}
	
	
	/**
	 * Local variant with no identity check.
	 */
	public boolean validateColumnExistsLocal(String listName, String columnName) 
		throws WebCenterRemoteException
	{
		return this.validateColumnExistsImpl(listName, columnName);
	}
	public boolean validateColumnExists(String userIdentity, String listName,
			String columnName) 
			throws WebCenterRemoteException
	{
		// Authenticates the same way as `getListData`.
		if (!StringUtils.checkForValue(userIdentity)) throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid user Identity parameter");
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco==null)
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED);
		return this.validateColumnExistsImpl(listName, columnName);
	}



	/**
	 * Loads the list by name, checks the requested and filter columns against it, parses the
	 * ordering and then selects at most `maxRows` rows. Connections are released afterwards.
	 */
	private Pair<Integer, Vector<Properties>> getListDataImpl(String listName, Vector<String> columns,
			Vector<Properties> values, Vector<String> orderByColumns, int maxRows) throws WebCenterRemoteException
	{
		try{
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			
			//Obtains the WCList object from the list Name
			WcList wcList = wcListMgrDB.loadListByName(ctx, listName);
			if(wcList == null)
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "List with the given name does not exist: " + listName);
			//Obtains the list of columns for the list
			Set<String> listColumns = wcList.getColumnNames();
			
			validateListColumnSelection(listColumns, columns, values);
			
			// Each order-by entry is a column name, optionally followed by ASC or DESC (and NULLS LAST).
			Vector<ListOrderByColumn> orderBy = null;
			if (orderByColumns != null) {
				orderBy = new Vector<ListOrderByColumn>();
				for (String orderByColumn : orderByColumns) {
					// Splits on runs of whitespace; only a second token equal to DESC, ignoring
					// case, makes the column descending. "name desc" gives ("name", true), and "
					// price ASC NULLS LAST" gives ("price", false); any further tokens are ignored
					// here.
					String[] parts = orderByColumn.trim().split("\\s+");
					orderBy.add(new ListOrderByColumn(parts[0], parts.length > 1 && parts[1].equalsIgnoreCase("DESC")));
				}
			}
			return wcListMgrDB.selectDataRowIntoList(ctx, columns, values, orderBy, wcList.getWcrDatabaseTable(), maxRows);
		}
		catch(WebCenterRemoteException ex)
		{
			throw ex;
		}
		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}


	/**
	 * Authenticates like getListData above, then selects what the options ask of the named list.
	 */
	public ListSelection getListData(String userIdentity, String listName, ListLookupOptions options) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid user Identity parameter");
		if (AccessControlMgr.getInstance().authenticate(userIdentity) == null)
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED);
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			WcList wcList = wcListMgrDB.loadListByName(ctx, listName);
			if (wcList == null)
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "List with the given name does not exist: " + listName);
			// The selection is built by `ListLookup` from the loaded list and the caller's
			// options, then run by `WcListMgrDB`.
			return wcListMgrDB.selectData(ctx, ListLookup.fromOptions(wcList, options));
		}
		catch (WebCenterRemoteException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Local variant with no identity check; the only path that passes an ordering.
	 */
	public Pair<Integer, Vector<Properties>> getListDataByLocal(String listName, Vector<String> columns, Vector<Properties> values,
			Vector<String> orderByColumns, int maxRows) throws WebCenterRemoteException
	{
		return this.getListDataImpl(listName, columns, values, orderByColumns,maxRows);
	}
	/**
	 * Returns the candidate column names of a document version. For XML they are the element names
	 * under the first `dataLocator` node, and for Excel the Excel writer reads them.
	 */
	public Vector<String> readInputDocProps(String userIdentity, String docVersionID, String dataLocator) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		
		Vector<String> columnNames = new Vector<String>(); 
		
		try{
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
			
			DocVersionDB docVersionDB = new DocVersionDB();
			DocVersion docVersion = new DocVersion();
			docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionID, docVersion);
			// An unknown version id, or a file missing on disk, fails before the document is
			// parsed.
			if (!docVersion.isLoaded() ) throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Cannot load document version with ID "+ docVersionID);
			File inputDoc = _setupUtil.getWebCenterContext().getDocVersionFile(docVersion);
			if (!inputDoc.exists()) throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Cannot load document version with name "+ inputDoc.getPath());
			
			if(WcList.isXMLDocument(inputDoc.getName()))				
			{
				org.w3c.dom.Document doc;
				// Try-with-resources closes the stream once parsing ends; the DOM is already in
				// memory for the traversal below.
				try (FileInputStream inStream = new FileInputStream(inputDoc))
				{
					DocumentBuilderFactory factory = DocumentBuilderFactoryHelper.getFactory();
					DocumentBuilder parser = factory.newDocumentBuilder();
					InputSource inSource = new InputSource(inStream);
					inSource.setEncoding("UTF-8");
					doc = parser.parse(inSource);
				}
				
				// `getElementsByTagName` searches all descendants in document order, so the first
				// matching element at any depth is used.
				NodeList locatorNodeList = doc.getDocumentElement().getElementsByTagName(dataLocator);
				if(locatorNodeList==null || locatorNodeList.getLength()==0)
					throw new Exception("The XML Node "+dataLocator+" does not exist in the uploaded XML file!");
				Node node = locatorNodeList.item(0);
				NodeList listColumnNodes = node.getChildNodes();

				if (listColumnNodes != null)
					for (int j = 0; j < listColumnNodes.getLength(); j++)
					{
						Node column = listColumnNodes.item(j);
						// Text, whitespace and comment children are skipped; only element names
						// become columns.
						if (column.getNodeType() != Node.ELEMENT_NODE)
							continue;
						String nodeName = column.getNodeName();
						// Duplicate child names are rejected, because each becomes a column name.
						if(columnNames.contains(nodeName))
						{
							_logger.log(Level.SEVERE, "The element "+nodeName+" is not unique under the node "+dataLocator);
							String msg = "De elements in the XML file under the node "+dataLocator+" need to have unique names. ";
							msg+="There are two nodes with the name "+nodeName+" under the node "+dataLocator;
							 throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, msg);
						}
						columnNames.add(nodeName);							
					}
			}
			else if(inputDoc.getName().toLowerCase().endsWith(XLS) || inputDoc.getName().toLowerCase().endsWith(XLSX))
			{
				// A name that is neither XML nor xls/xlsx reaches neither branch, leaves the list
				// empty and fails with the check after the try block.
				columnNames = new Vector<String>(ListWriterFromExcel.readInputDocProps(
						_setupUtil.getWebCenterContext().fileAPI().getDocVersionFile(docVersion), docVersionID, dataLocator));
			}
		  }catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		   }catch (WebCenterRemoteException ex){
			  throw ex;
		   }catch (POIXMLException ex) {
			  // Malformed Office Open XML gets a message suggesting a fresh document; other errors
			  // keep their cause.
			  throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION,"Office Open XML Error: you can try copying your list data to a fresh and clean office document and upload a new version." , ex);
		   }
		   catch (Exception ex) {
			   throw new WebCenterRemoteException (GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		   }finally {
			_setupUtil.releaseConnections();
		  }
		
		// Also catches an XML locator node with no element children.
		if(columnNames.size()==0) throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "The column names cannot be read from the document! " );
		return columnNames;
	}
	
	/**
	 * Credentials are checked only when `verifyDBUser` is set; empty values count as missing.
	 */
	private void validateCommonInputParams(String userIdentity, WcList object,
			boolean verifyDBUser, String dbUserName, String dbPassword) throws InvalidRemoteParameterException
	{
		if (!StringUtils.checkForValue(userIdentity)) throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		if (null == object) throw new InvalidRemoteParameterException("Invalid list object parameter");
		if(verifyDBUser)
		{
			if (!StringUtils.checkForValue(dbUserName)) throw new InvalidRemoteParameterException("Invalid database user name parameter");
			if (!StringUtils.checkForValue(dbPassword)) throw new InvalidRemoteParameterException("Invalid database user password parameter");
		}
	}
	private void validateCommonInputParams(String userIdentity, WcList object) throws InvalidRemoteParameterException
	{
		if (!StringUtils.checkForValue(userIdentity)) throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		if (null == object) throw new InvalidRemoteParameterException("Invalid list object parameter");
	}

	/**
	 * Authenticates through `EjbSetup` after context setup. A missing list is raised as
	 * `IllegalArgumentException` and reported as "ILLEGALARGUMENTEXCEPTION_TAG". `maxColRows` is
	 * passed through to the indexed select.
	 */
	public Pair<Integer, Properties> getListDataIndexed(String userIdentity,
			String listName, Vector<String> columns, Vector<Properties> values,
			int maxRows, int maxColRows) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) throw new InvalidRemoteParameterException("Invalid user Identity parameter");

		try{
			_setupUtil.setupWebCenterContext();
			// authenticate user
			AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
			if (aco==null){
				throw new WebCenterRemoteException("PERMISSION_DENIED_TAG", "You do not have permission to perform this action.");
			}
			
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			
			//Obtains the WCList object from the list Name
			WcList wcList = wcListMgrDB.loadListByName(_setupUtil.getWebCenterContext(), listName);
			if(wcList == null)
				throw new IllegalArgumentException("List with the given name does not exist: " + listName);
			//Obtains the list of columns for the list
			Set<String> listColumns = wcList.getColumnNames();
			
			validateListColumnSelection(listColumns, columns, values);
			
			return wcListMgrDB.selectIndexedDataRowIntoList(_setupUtil.getWebCenterContext(), columns, values, wcList.getWcrDatabaseTable(), maxRows, maxColRows);
		  }catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}catch (WebCenterRemoteException ex){
			  throw ex;
		  }catch (Exception ex) {
			  throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		  }finally {
			_setupUtil.releaseConnections();
		  }
	}
	
	/**
	 * Checks only that an identity is present, then delegates to the local lookup.
	 */
	@WCRUser
	public WcList getListByID(String userIdentity, String listID) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		return getListByIDLocal(listID);
	}

	public WcList getListByIDLocal(String listID) throws WebCenterRemoteException {
		// A malformed id fails before any context is set up.
		if (!IdGenerator.isIDFormat(listID)) throw new InvalidRemoteParameterException("Invalid listID parameter " + listID);

		try{
			_setupUtil.setupWebCenterContext();
			WcListDB wcLisDB = new WcListDB();
			WcList wcList = new WcList();
			//Obtains the WCList object with given list ID 
			wcLisDB.load(_setupUtil.getWebCenterContext(),listID,wcList);
			// An unloaded or deleted list raises `IllegalArgumentException`, which falls to the
			// last catch and is reported with `UNKNOWN_EXCEPTION`.
			if(!wcList.isLoaded())
				throw new IllegalArgumentException("List with the given ID does not exist: " + listID);
			if (wcList.isDeleted()) throw new IllegalArgumentException("List with the given ID does not exist: " + listID);
			return wcList;
		  }catch (SQLException ex) {
			  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		  }catch (WebCenterRemoteException ex){
			  throw ex;
		  }catch (Exception ex) {
			  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		  }
		finally {
			_setupUtil.releaseConnections();
		}
	}

	public WcList getListByName(String userIdentity, String listName)
			throws WebCenterRemoteException {
    	// Identity checking is delegated to `UserIdUtils` before the lookup.
    	UserIdUtils.userIdCheck(userIdentity);
    	return this.getListByNameImpl(listName);
	}

	
	public WcList getListByNameLocal(String listName) 
		throws WebCenterRemoteException
	{
		return this.getListByNameImpl(listName);
	}
	private WcList getListByNameImpl(String listName)
			throws WebCenterRemoteException
	{
		// An empty name fails before any context is set up.
		if (!StringUtils.checkForValue(listName)) throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid List Name parameter");
		
		try{
			_setupUtil.setupWebCenterContext();
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			WcList wcList = new WcList();
				
			//Obtains the WCList object with given list name
			wcList = wcListMgrDB.loadListByName(_setupUtil.getWebCenterContext(), listName);
			
			// Null and unloaded results are both treated as a missing list.
			if(wcList ==null || !wcList.isLoaded())
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "List with the given name does not exist: " + listName);
			return wcList;
		  } catch (WebCenterRemoteException ex) {
			  throw ex;
		} catch (Exception ex) {
			  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		}finally {
			_setupUtil.releaseConnections();
		}
	}
	
	/**
	 * Runs the periodic list cleanup on the context connection with autocommit off, so its work
	 * commits once or is rolled back as a whole. `age` and `running` are passed through unchanged.
	 */
	@Override
	public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		new WcListMgrDB();
		boolean doRollback = false;
		try {
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			WcListMgrDB.cleanup(_setupUtil.getWebCenterContext(), age,running);
			_setupUtil.getWebCenterContext().getConnection().commit();
			
		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			doRollback = true;
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());

		} catch (Exception ex) {
			doRollback = true;
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		
		} finally {
			// A rollback failure is only logged, so the tagged exception already thrown still
			// reaches the caller.
			if (doRollback){
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex) {
					LogMgr.getLogger().logp(Level.SEVERE, "ListManagerTMBean", "cleanup", ex.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}
	}
	
	/**
	 * Fixed name under which this cleanup is reported.
	 */
	@Override
	public String getLoggingName() {
		return "list";
	}
	
}
