/*
 * Maps rows of the Document_DAM_Link table to DocumentDAMLink objects and back, building on
 * BaseObjectDB's generic load, insert, update, mark-deleted and destroy. A link ties a document
 * version to a DAM connection and an external document ID. Each query gets a SqlSelectFormatter
 * from the AppContext and clears it first so no earlier fields carry over, then runs the result on
 * the context's connection. Rows are read through loadData, or through loadDataWithPrefix when the
 * row also carries Doc_Version columns. Lookups cover single links, the links of all versions of a
 * document, archived versions, and project versions reached through external IDs. saveDAMLink
 * upserts by version and connection, and destroyByFK hands links to DAMHack.cleanup before
 * deleting their rows.
 */
package com.dorviza.webcenter.src.dam;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.hacks.DAMHack;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class DocumentDAMLinkDB extends BaseObjectDB<DocumentDAMLink> {

	private static final Logger log = LogMgr.getLogger(DAMConnectionDB.class);
	
	public static final String TABLENAME = "Document_DAM_Link";
	public static final String COLUMNPREFIX = "ddl_";
	
	/**
	 * Column names of the link table; the prefixed queries put COLUMNPREFIX in front of these same
	 * names.
	 */
	public class Columns {
		public static final String DOCVERSIONID = "Doc_Ver_Id";
		public static final String DAMID = "Dam_Id";
		public static final String EXTERNALDOCID = "External_Document_Id";
	}
	
	@Override
	protected boolean loadData(ResultSet rs, DocumentDAMLink object) throws SQLException {
		boolean retval = false;
		retval = super.loadData(rs, object);
		if (retval) {
			try {
				object.setDocVerId(JdbcUtility.getString(rs, Columns.DOCVERSIONID));
				object.setDAMId(JdbcUtility.getString(rs, Columns.DAMID));
				object.setExternalDocID(JdbcUtility.getString(rs, Columns.EXTERNALDOCID));
				object.setLoaded(true);
			} catch (SQLException ex) {
	    		log.logp(Level.SEVERE, "DocumentDAMLinkDB", "loadData", ex.getMessage());
	    		throw ex;
	    	}			
		}
		return retval;
	}
	
	/**
	 * Reads a link from a row whose link columns were aliased with the ddl_ prefix by
	 * setupResultFieldsWithPrefix, so they can share a row with Doc_Version columns of the same
	 * name such as ID, Deleted and last_modified. Unlike loadData it sets the base fields itself
	 * and returns true whenever no SQLException occurs.
	 */
	protected boolean loadDataWithPrefix(ResultSet rs, DocumentDAMLink documentDAMLink) throws SQLException {
		boolean retval = false;
		try {
			documentDAMLink.setObjectID(JdbcUtility.getID(rs, COLUMNPREFIX + "ID"));
			documentDAMLink.setDeleted(JdbcUtility.getBoolean(rs, COLUMNPREFIX + "Deleted"));
			documentDAMLink.setModTimeStamp(rs.getTimestamp(COLUMNPREFIX + "last_modified"));
			documentDAMLink.setDocVerId(JdbcUtility.getString(rs, COLUMNPREFIX + Columns.DOCVERSIONID));
			documentDAMLink.setDAMId(JdbcUtility.getString(rs, COLUMNPREFIX + Columns.DAMID));
			documentDAMLink.setExternalDocID(JdbcUtility.getString(rs, COLUMNPREFIX + Columns.EXTERNALDOCID));
			documentDAMLink.setLoaded(true);
			retval = true;
		} catch (SQLException ex) {
    		log.logp(Level.SEVERE, DocumentDAMLinkDB.class.getSimpleName(), "loadDataWithPrefix", ex.getMessage());
    		throw ex;
    	}			
		return retval;
	}
	
	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception {
		this.markAsDeleted(ctx, id, DocumentDAMLinkDB.TABLENAME, DocumentDAMLinkDB.Columns.EXTERNALDOCID, false);
	}
	
	public boolean load(AppContext ctx, String id, DocumentDAMLink base) throws SQLException {
		return super.load(ctx, TABLENAME, id, base);
	}
	
	/**
	 * Loads both the linked DAMConnection into damConn and the link's external document ID, taken
	 * from the first row of the latest-link query for docVerId. Null arguments throw
	 * IllegalArgumentException. Null is returned when no row matches or the connection can't be
	 * loaded from the row. This query adds no Deleted conditions, so deleted links or connections
	 * can be returned, unlike findLatestDAMLinkByDocVerId.
	 */
	public String loadDAMConnectionAndReturnExternalDocIdByDocVerId(AppContext ctx, String docVerId, DAMConnection damConn) throws SQLException, IllegalArgumentException, Exception { 
		if(null == ctx) {
			throw new IllegalArgumentException("context parameter cannot be null");
		}	
		if(null == docVerId) {
			throw new IllegalArgumentException("docVerId parameter cannot be null");
		}
		if (null == damConn) {
			throw new IllegalArgumentException("damConn parameter cannot be null");
		}
		
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = getStatementForLatestDocumentDAMLinkOfDocumentVersion(ctx, docVerId, null);
			// DAMConnections.* lets DAMConnectionDB.loadData read the connection from this same
			// row, and the external document ID column is selected for the return value.
			formatter.addResultField("DAMConnections.*");
			formatter.addResultField(TABLENAME + "." + Columns.EXTERNALDOCID);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString); 
						
			// Only the first row is used, so the ordering set in
			// getStatementForLatestDocumentDAMLinkOfDocumentVersion decides which link wins.
			if(!rs.next())	{
				return null;
			}
			
			DAMConnectionDB damConnDB = new DAMConnectionDB();
			retval = damConnDB.loadData(rs, damConn);
			if (!retval) {
				return null;
			}
			damConn.successfulUpdate();							
			return JdbcUtility.getString(rs, Columns.EXTERNALDOCID);
		} catch (SQLException ex) {
            log.logp(Level.SEVERE, DocumentDAMLinkDB.class.getSimpleName(), "findByDocVerId", statementString, ex);
            throw ex;
		} catch (Exception ex) {
            log.logp(Level.SEVERE, DocumentDAMLinkDB.class.getSimpleName(), "findByDocVerId", statementString, ex);
            throw ex;			
		} finally {
            // The result set is closed before its statement, and failures while closing are
            // ignored so they don't replace the result or the exception already thrown.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {}
		}
	}
	
	/**
	 * Builds, without running it, a query over Doc_Version joined to its links and their DAM
	 * connections. It is limited to versions of the same document as docVerId and ordered by
	 * Doc_Version.Version_counter. Since setupResultFields is empty here, no link columns are
	 * selected and callers add the ones they need. Example: if docVerId is version 2 of a document
	 * with versions 1 to 3, links of all three versions can match.
	 */
	private SqlSelectFormatter getStatementForLatestDocumentDAMLinkOfDocumentVersion(AppContext ctx, String docVerId, List<String> damProviders) {
		// sub select of the document ID that the given version belongs to
		Consumer<SqlSelectFormatter> docIDSelectConsumer = documentIDformatter -> {
			documentIDformatter.setView("Doc_Version");
			documentIDformatter.addResultField("Doc_Id");
			documentIDformatter.addStringWhereField(docVerId, "Doc_Version.id");
		};
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Doc_Version");
		setupResultFields(formatter);
		formatter.addJoin(DocumentDAMLinkDB.TABLENAME, 
				DocumentDAMLinkDB.TABLENAME, 
				DocumentDAMLinkDB.TABLENAME + "." + DocumentDAMLinkDB.Columns.DOCVERSIONID, 
				"Doc_Version.Id", 
				(short) 0);
		formatter.addJoin("DAMConnections", 
				"DAMConnections", 
				"DAMConnections.ID", 
				DocumentDAMLinkDB.TABLENAME + "." + DocumentDAMLinkDB.Columns.DAMID, 
				(short) 0);
		// Only a list that CollectionUtils.checkForValue accepts restricts
		// DAMConnections.Provider; null means no provider filter.
		if (CollectionUtils.checkForValue(damProviders)) {
			formatter.addStringSetWhereField(damProviders, "DAMConnections.Provider");
		}
		formatter.addOrderByField("Doc_Version.Version_counter", (short) -1, (short) 1);
		// The Doc_Id IN subselect widens the match from the single version to every version of its
		// document.
		formatter.addStringInWhereField(docIDSelectConsumer, "Doc_Version.Doc_Id", (short) 9, (short) -1);
		return formatter;
	}
	
	/**
	 * Returns the first link row of the document version or null, with no Deleted condition, so a
	 * deleted link can come back; with several links only the first row counts.
	 */
	public DocumentDAMLink findDAMLinkByDocVerId(AppContext ctx, String docVerId) throws SQLException {
		boolean retval = false;

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		setupResultFields(formatter);
		formatter.addIdWhereField(docVerId, Columns.DOCVERSIONID);
		String statementString = formatter.getStatement();
		
		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(statementString);) {
		
			if(!rs.next())		{			
				return null;
			}
			DocumentDAMLink ddl = new DocumentDAMLink();
			retval = loadData(rs, ddl);
			if(!retval)	{				
				return null;
			}
			ddl.setLoaded(true);
			// setModified(false) marks the freshly read object as unchanged, matching the
			// database.
			ddl.setModified(false);
			return ddl;				
		} catch (SQLException ex) {
            log.logp(Level.SEVERE, DocumentDAMLinkDB.class.getSimpleName(), "findDAMLinkByDocVerId", statementString, ex);
            throw ex;
		}
	}
	
	/**
	 * Looks up the link for one pair of document version and DAM connection, deleted or not.
	 * saveDAMLink uses it to reuse an existing row instead of inserting a second one.
	 */
	public DocumentDAMLink findDAMLinkByUniqueIndex(AppContext ctx, String docVerId, String damConnId) throws SQLException {
		boolean retval = false;

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		setupResultFields(formatter);
		formatter.addIdWhereField(docVerId, Columns.DOCVERSIONID);
		formatter.addIdWhereField(damConnId, Columns.DAMID);
		String statementString = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(statementString);) {
		
			if(!rs.next())	{			
				return null;
			}
			DocumentDAMLink ddl = new DocumentDAMLink();
			retval = loadData(rs, ddl);
			if(!retval)	{				
				return null;
			}
			ddl.setLoaded(true);
			ddl.setModified(false);
			return ddl;				
		} catch (SQLException ex) {
            log.logp(Level.SEVERE, DocumentDAMLinkDB.class.getSimpleName(), "findDAMLinkByDocVerId", statementString, ex);
            throw ex;
		}
	}
	
	/**
	 * The first of findLatestDAMLinkByDocVerId(ctx, docVerId, null), the link of the newest version
	 * of any provider; null when there is none.
	 */
	public DocumentDAMLink findLatestDAMLinkByDocVerId(AppContext ctx, String docVerId) throws SQLException {
		List<DocumentDAMLink> links = findLatestDAMLinkByDocVerId(ctx, docVerId, null);
		return links.isEmpty() ? null : links.get(0);
	}

	/**
	 * Loads the non deleted DocumentDAMLinks of all versions of the document that the DocVersion docVerId belongs to,
	 * ordered by version counter, as far as they link to a non deleted DAMConnection.
	 * @param ctx The AppContext
	 * @param docVerId The ID of a DocVersion
	 * @param damProviders Optional parameter. If filled up, the return List will only capture those DocumentDAMLinks whose connection provider is part of this method's List parameter
	 * @return a List of DocumentDAMLink objects. If no DocumentDAMLink links to a valid non deleted DamConnection could be found, an empty list will be returned
	 * @throws SQLException
	 */
	public List<DocumentDAMLink> findLatestDAMLinkByDocVerId(AppContext ctx, String docVerId, List<String> damProviders) throws SQLException {
		List<DocumentDAMLink> retList = new ArrayList<DocumentDAMLink>();
		boolean retval = false;

		// On top of the shared query, this selects all link columns for loadData and drops rows
		// where either the link or its connection is marked deleted.
		SqlSelectFormatter formatter = getStatementForLatestDocumentDAMLinkOfDocumentVersion(ctx, docVerId, damProviders);
		formatter.addResultField(TABLENAME + ".*");
		formatter.addBooleanWhereField(false, "DAMConnections.Deleted");
		formatter.addBooleanWhereField(false, DocumentDAMLinkDB.TABLENAME + ".Deleted");
				
		String statementString = formatter.getStatement();
		
		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(statementString);) {
					
			while(rs.next())	{
				DocumentDAMLink ddl = new DocumentDAMLink();
				// Rows whose base fields fail to load are skipped rather than returned half
				// filled.
				retval = loadData(rs, ddl);
				if (retval) {
					ddl.successfulUpdate();
					retList.add(ddl);
				}
			}
			return retList;
		} catch (SQLException ex) {
            log.logp(Level.SEVERE, DocumentDAMLinkDB.class.getSimpleName(), "findLatestDAMLinkByDocVerId", statementString, ex);
            throw ex;
		}
	}
	
	/**
	 * Upserts the link for docVersionID and damConnectionID. An existing row, even one marked
	 * deleted, gets the new external ID, is undeleted and is updated. Otherwise a new link is
	 * inserted under an ID drawn from the context's ID generator for the current site.
	 */
	public DocumentDAMLink saveDAMLink(AppContext ctx, String docVersionID, String damConnectionID, String externalID) throws SQLException, Exception {
		DocumentDAMLink ddl = findDAMLinkByUniqueIndex(ctx, docVersionID, damConnectionID);
		if (ddl != null) {
			ddl.setExternalDocID(externalID);
			ddl.setDeleted(false);
			update(ctx, ddl);
			return ddl;
		}
		ddl = new DocumentDAMLink();
		ddl.setDAMId(damConnectionID);
		ddl.setDocVerId(docVersionID);
		ddl.setExternalDocID(externalID);				
		String id = ctx.getIdGenerator().getNextDocumentDAMLinkIndex(ctx.getSiteID());
		insert(ctx, id, ddl);			
		return ddl;
	}
			
	@Override
	public void update(AppContext ctx, DocumentDAMLink base) throws SQLException, Exception {
		super.update(ctx, TABLENAME, base);
	}
	
	@Override
	public void insert(AppContext ctx, String Id, DocumentDAMLink base) throws SQLException, Exception, NameConflictException {
		super.insert(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * Empty, so formatters set up here select no link columns unless a caller adds them, as
	 * findLatestDAMLinkByDocVerId does with Document_DAM_Link.*.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {}
	
	/**
	 * Aliases each link column with COLUMNPREFIX, e.g. Document_DAM_Link.ID as ddl_ID, matching
	 * the names loadDataWithPrefix reads.
	 */
	protected void setupResultFieldsWithPrefix(SqlSelectFormatter formatter) {
		formatter.addResultField(TABLENAME + ".ID", COLUMNPREFIX + "ID");
		formatter.addResultField(TABLENAME + ".Deleted", COLUMNPREFIX + "Deleted");
		formatter.addResultField(TABLENAME + ".last_modified", COLUMNPREFIX + "last_modified");
		formatter.addResultField(TABLENAME + "." + Columns.DAMID, COLUMNPREFIX + Columns.DAMID);
		formatter.addResultField(TABLENAME + "." + Columns.DOCVERSIONID, COLUMNPREFIX + Columns.DOCVERSIONID);
		formatter.addResultField(TABLENAME + "." + Columns.EXTERNALDOCID, COLUMNPREFIX + Columns.EXTERNALDOCID);
	}
	
	@Override
	protected void setupData(SqlUpdateFormatter formatter, DocumentDAMLink object) {
		formatter.addBooleanField("Deleted", object.isDeleted());
		formatter.addStringField(Columns.DOCVERSIONID, object.getDocVersionId(), false);
		formatter.addStringField(Columns.DAMID, object.getDAMId(), false);
		formatter.addStringField(Columns.EXTERNALDOCID, object.getExternalDocId(), false);
	}

	@Override
	protected void saveSubitems(AppContext ctx, DocumentDAMLink object) throws SQLException, Exception {}
	
	/**
	 * Checks which of the given DocVersions are cloud archived
	 * @return the IDs of the archived DocVersions
	 * @throws SQLException
	 */
	public List<String> checkIfDocVersionsAreArchived(AppContext ctx, List<String> docVersionIDs) throws SQLException {
		// Yields one ID per matching link, so a version with several archiving links appears more
		// than once, and versions without one are absent.
		return this.loadArchivedDocVersions(ctx, docVersionIDs).stream().map(link -> link.getDocVersionId()).collect(Collectors.toList());
	}
	
	/**
	 * Returns the non deleted DocumentDAMLinks of the given DocVersions whose DAMConnection is a cloud archiving connection
	 * @throws SQLException
	 */
	public List<DocumentDAMLink> loadArchivedDocVersions(AppContext ctx, List<String> docVersionIDs) throws SQLException {
		// Joins each link to its DAMConnection and keeps the non deleted links of the given
		// versions whose provider equals the fixed provider string below; the connection's own
		// Deleted flag is not checked, and each row is added whatever loadData returns.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(DocumentDAMLinkDB.TABLENAME);
		formatter.addResultField(DocumentDAMLinkDB.TABLENAME + ".*");
		formatter.addJoin("DAMConnections", "DAMConnections", "DAMConnections.ID", DocumentDAMLinkDB.TABLENAME + "." + DocumentDAMLinkDB.Columns.DAMID, (short) 0);
		formatter.addBooleanWhereField(false, DocumentDAMLinkDB.TABLENAME + ".Deleted");
		formatter.addIdSetWhereField(docVersionIDs, DocumentDAMLinkDB.TABLENAME + "." + DocumentDAMLinkDB.Columns.DOCVERSIONID);
		formatter.addStringWhereField("EskoCloud-Archiving", "DAMConnections.Provider");

		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(formatter.getStatement())) {
				List<DocumentDAMLink> foundDocVersions = new ArrayList<>();
				while (rs.next()) {
					DocumentDAMLink link = new DocumentDAMLink();
					loadData(rs, link);
					foundDocVersions.add(link);
				}
				return foundDocVersions;
			}
		} catch (SQLException e) {
			log.log(Level.SEVERE, "DocumentDAMLinkDB::checkIfDAMDocVersionIDsExist", e);
			throw e;
		}
	}
	
	/**
	 * Looks up the DocVersions of a project that are linked to the given external IDs in one query:
	 * 1) The DocumentDAMLinks with the given external IDs whose DAMConnection has the given provider are selected as a common table expression
	 * 2) These are joined to their document versions: Document_DAM_Link.Doc_Ver_Id joins to Doc_Version.ID
	 * 3) Using Project_Docs.Doc_Id = Doc_Version.Doc_Id, the version of the document that is part of the given project is looked up
	 * The found DocumentDAMLinks are collected per DocVersion ID in docVerDAMLinks.
	 * @return the found DocVersions by external ID
	 */
	public Map<String, DocVersion> findDocVersionByExternalIdAndProjectId(AppContext ctx, List<String> externalIds, String damProvider, String projectId, Map<String, List<DocumentDAMLink>> docVerDAMLinks) throws SQLException {
		Map<String, DocVersion> retDocVers = new HashMap<>();
		// An empty external ID list returns an empty map without any query.
		if (!CollectionUtils.checkForValue(externalIds)) {
			return retDocVers;
		}
		
		final String cteAlias = "x";
		
		// Subselect of the IDs of connections with damProvider, which limits the links to that
		// provider.
		Consumer<SqlSelectFormatter> damConnFormatterConsumer = damConnFormatter -> {
			damConnFormatter.setView("DAMConnections");
			damConnFormatter.addResultField("ID");
			damConnFormatter.addStringWhereField(damProvider, "Provider");
		};
		
		SqlSelectFormatter docVerFormatter = ctx.getSqlSelectFormatter();
		docVerFormatter.clear();
		docVerFormatter.setView(cteAlias);
		docVerFormatter.addResultField("Doc_Version.*");
		docVerFormatter.addResultField(cteAlias + ".*");
		// Doc_Version is joined twice. Doc_Version_temp is the linked version and leads to its
		// document. Doc_Version is the version of that document recorded in Project_Docs for the
		// project, and its columns are what DocVersionDB.loadData reads.
		docVerFormatter.addJoin("Doc_Version", 
				"Doc_Version_temp", 
				"Doc_Version_temp.ID",
				cteAlias + "." + COLUMNPREFIX + Columns.DOCVERSIONID, 
				(short) 0);
		docVerFormatter.addJoin("Project_Docs", 
				"Project_Docs", 
				"Project_Docs.Doc_Id",
				"Doc_Version_temp.Doc_Id", 
				(short) 0);
		docVerFormatter.addJoin("Doc_Version", 
				"Doc_Version", 
				"Doc_Version.ID",
				"Project_Docs.Version_Id", 
				(short) 0);
		// Only non deleted Project_Docs entries of projectId count.
		docVerFormatter.addIdWhereField(projectId, "Project_Docs.Project_Id");
		docVerFormatter.addBooleanWhereField(false, "Project_Docs.Deleted");
		
		// Rendered once before the loop, so clearing formatters for each batch cannot change it.
		String docVerFormatterStatement = docVerFormatter.getStatement();
	
		// External IDs are split by CollectionUtils.batch with size 999, and one WITH query is run
		// per batch so each IN list stays bounded.
		List<List<String>> batchedExtIDList = CollectionUtils.batch(externalIds, 999);
		
		for (List<String> extIDBatch : batchedExtIDList) {
			SqlSelectFormatter damLinkFormatter = ctx.getSqlSelectFormatter();
			damLinkFormatter.clear();
			damLinkFormatter.setView(DocumentDAMLinkDB.TABLENAME);
			// Prefixed aliases keep the link's ID, Deleted and last_modified apart from the
			// same-named Doc_Version columns in the joined row.
			setupResultFieldsWithPrefix(damLinkFormatter);
			damLinkFormatter.addStringInWhereField(damConnFormatterConsumer, DocumentDAMLinkDB.Columns.DAMID, (short) 9, (short) -1);
			damLinkFormatter.addStringSetWhereField(extIDBatch, DocumentDAMLinkDB.Columns.EXTERNALDOCID);
			damLinkFormatter.addBooleanWhereField(false, "Deleted");
			
			String damLinkFormatterStatement = "(" + damLinkFormatter.getStatement() + ")";
			
			String statement = "WITH " + cteAlias + " AS " + damLinkFormatterStatement + docVerFormatterStatement;
			
			DocVersionDB docVerDB = new DocVersionDB();
			try (Statement s = ctx.getConnection().createStatement()) {
			 	try (ResultSet rs = s.executeQuery(statement)) {
	 				while (rs.next()) {
	 					DocumentDAMLink damLink = new DocumentDAMLink();
	 					if (this.loadDataWithPrefix(rs, damLink)) {
	 						damLink.successfulUpdate();
	 						// The map is keyed by external ID, so only the first row for an
	 						// external ID loads a DocVersion and later rows reuse it. Example:
	 						// links for E1 and E2 that both lead to project version V3 give two
	 						// map entries, each with its own DocVersion object for V3.
	 						// docVerDAMLinks then gets both links under V3.
	 						DocVersion projDocVer = retDocVers.get(damLink.getExternalDocId());
	 						if (projDocVer == null) {
	 							projDocVer = new DocVersion();
	 							if (docVerDB.loadData(rs, projDocVer)) {
	 								projDocVer.successfulUpdate();
	 								retDocVers.put(damLink.getExternalDocId(), projDocVer);
	 							}
	 						}
	 						// A link is recorded only when its DocVersion is loaded.
	 						// docVerDAMLinks is the caller's map and must not be null; its lists
	 						// are appended to across batches, not replaced.
	 						if (projDocVer.isLoaded()) {
	 							List<DocumentDAMLink> currVerDAMLinks = docVerDAMLinks.get(projDocVer.getObjectID());
	 							if (currVerDAMLinks == null) {
	 								currVerDAMLinks = new ArrayList<>();
	 								docVerDAMLinks.put(projDocVer.getObjectID(), currVerDAMLinks);
	 							}
	 							currVerDAMLinks.add(damLink);
	 						}
	 					}
	 				}
			 	}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "findDocVersionByExternalIdAndProjectId", e);
				throw e;
			}
		}

		return retDocVers;
	}
	
	/**
	 * Returns those of the given non deleted versions whose document has a non deleted version
	 * linked to damId by a non deleted link. An empty set returns an empty list without a query.
	 * The joins give one row per matching linked version, so a requested version can appear more
	 * than once.
	 */
	public List<DocVersion> findDocVersionWithDAMLink(AppContext ctx, Set<String> docVerIds, String damId) throws SQLException {
		List<DocVersion> retDocVers = new ArrayList<>();
		if (!CollectionUtils.checkForValue(docVerIds)) {
			return retDocVers;
		}
		
		final String cteAlias = "x";
		
		SqlSelectFormatter damLinkFormatter = ctx.getSqlSelectFormatter();
		damLinkFormatter.clear();
		// The outer query reads from x, the CTE of requested versions, and selects only x's
		// columns so DocVersionDB.loadData sees plain Doc_Version columns.
		damLinkFormatter.setView(cteAlias);
		damLinkFormatter.addResultField(cteAlias + ".*");
		// Joining on Doc_Id rather than ID reaches every version of the requested version's
		// document.
		damLinkFormatter.addJoin("Doc_Version", 
				"Doc_Version_temp", 
				"Doc_Version_temp.Doc_Id",
				cteAlias + ".Doc_Id",  
				(short) 0);
		damLinkFormatter.addJoin(DocumentDAMLinkDB.TABLENAME, 
				DocumentDAMLinkDB.TABLENAME, 
				DocumentDAMLinkDB.Columns.DOCVERSIONID,
				"Doc_Version_temp.ID", 
				(short) 0);
		damLinkFormatter.addIdWhereField(damId, DocumentDAMLinkDB.Columns.DAMID);
		damLinkFormatter.addBooleanWhereField(false, DocumentDAMLinkDB.TABLENAME + ".Deleted");
		damLinkFormatter.addBooleanWhereField(false, "Doc_Version_temp.Deleted");
		
		// Rendered before the loop, so the per-batch formatters cannot alter it.
		String damLinkStatement = damLinkFormatter.getStatement();
	
		List<List<String>> batchedDocVerIDList = CollectionUtils.batch(docVerIds, 999);
		
		// Each batch holds document version IDs, from which the CTE x is built per query.
		for (List<String> extIDBatch : batchedDocVerIDList) {
			SqlSelectFormatter docVerFormatter = ctx.getSqlSelectFormatter();
			docVerFormatter.clear();
			docVerFormatter.setView("Doc_Version");
			docVerFormatter.addIdSetWhereField(extIDBatch, "ID");
			docVerFormatter.addBooleanWhereField(false, "Deleted");
			
			String docVerStatement = "(" + docVerFormatter.getStatement() + ")";
			
			String statement = "WITH " + cteAlias + " AS " + docVerStatement + damLinkStatement;
			
			DocVersionDB docVerDB = new DocVersionDB();
			try (Statement s = ctx.getConnection().createStatement()) {
			 	try (ResultSet rs = s.executeQuery(statement)) {
	 				while (rs.next()) {
	 					DocVersion currDocVer = new DocVersion();
	 					if (docVerDB.loadData(rs, currDocVer)) {
	 						currDocVer.successfulUpdate();			
	 						retDocVers.add(currDocVer);
	 					}
	 				}
			 	}
			} catch (SQLException e) {
				log.log(Level.SEVERE, "findDocVersionWithDAMLink", e);
				throw e;
			}
		}

		return retDocVers;
	}
	
	/**
	 * Returns the non deleted links of one connection that carry the given external ID; rows are
	 * added whatever loadData returns, and SQL errors pass through without logging here.
	 */
	public List<DocumentDAMLink> findByDamConnectionAndExternalID(AppContext ctx, String damConnectionID, String externalID) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(DocumentDAMLinkDB.TABLENAME);
		formatter.addIdWhereField(damConnectionID, DocumentDAMLinkDB.Columns.DAMID);
		formatter.addStringWhereField(externalID, DocumentDAMLinkDB.Columns.EXTERNALDOCID);
		formatter.addNotDeletedWhereField();
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(formatter.getStatement())) {
				List<DocumentDAMLink> result = new ArrayList<>();
				while (rs.next()) {
					DocumentDAMLink ddl = new DocumentDAMLink();
					this.loadData(rs, ddl);
					result.add(ddl);
				}
				return result;
			}
		}
	}
	
	/**
	 * Destroys all DocumentDAMLinks where the given column has the given value, after cleaning them up per DAMConnection
	 * @param ctx - The AppContext, responsible for managing the DB Transactions
	 * @param column - The DB Column of the "Document_Dam_Link" Table to query the DocumentDAMLinks to destroy on
	 * @param value - The DB Value of column to query the DocumentDAMLinks to destroy on
	 * @throws SQLException
	 */
	public void destroyByFK(AppContext ctx, String column, String value) throws SQLException {
		// Links are loaded with no Deleted condition, so links already marked deleted are also
		// cleaned up and destroyed; column goes into the query as given.
		List<DocumentDAMLink> links = this.loadLinksByColumnAndValue(ctx, column, value);
		if (!CollectionUtils.checkForValue(links)) {
			return;
		}
		
		// A set of DAM IDs, so each connection is loaded once however many links share it.
		Set<String> damIDs = links.stream().map(DocumentDAMLink::getDAMId).collect(Collectors.toSet());
		List<DAMConnection> connections = new DAMConnectionDB().loadByIDs(ctx, damIDs);
		
		Map<DAMConnection, List<DocumentDAMLink>> toCleanup = new HashMap<>();
		for (DAMConnection connection : connections) {
			// Example: links L1 and L2 on connection C1 and L3 on C2 give {C1: [L1, L2], C2:
			// [L3]}. A link whose DAM ID matches no returned connection is left out of the cleanup
			// but is still destroyed below.
			toCleanup.put(connection, links.stream().filter(link -> Objects.equals(link.getDAMId(), connection.getObjectID())).collect(Collectors.toList()));
		}
		DAMHack.cleanup(toCleanup);
		
		// Rows are destroyed one by one by object ID, only after the cleanup has seen them.
		for (DocumentDAMLink link : links) {
			this.destroy(ctx, link.getObjectID(), DocumentDAMLinkDB.TABLENAME);
		}
	}
	
	/**
	 * Loads all the DocumentDAMLinks where a certain column equals a certain value
	 * @param ctx - The AppContext, responsible for managing the DB Transactions
	 * @param column - The DB Column of the "Document_Dam_Link" Table to query the DocumentDAMLinks on
	 * @param value - The DB Value of column to query the DocumentDAMLinks on
	 * @return the list of found DocumentDAMLinks, will return an empty list if no links could be loaded
	 * @throws SQLException
	 */
	private List<DocumentDAMLink> loadLinksByColumnAndValue(AppContext ctx, String column, String value) throws SQLException {
		// No Deleted condition applies, so every row whose column equals value as a string is
		// returned.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(DocumentDAMLinkDB.TABLENAME);
		formatter.addStringWhereField(value, column);
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(formatter.getStatement())) {
				List<DocumentDAMLink> result = new ArrayList<>();
				while (rs.next()) {
					DocumentDAMLink link = new DocumentDAMLink();
					this.loadData(rs, link);
					result.add(link);
				}
				return result;
			}
		}
	}
	
	/**
	 * For each given external ID present in the table, the grouped query returns the ID and a
	 * second value read as its number of link rows. IDs with a value below 2 are kept, deleted
	 * rows count too, and IDs with no rows are absent. Example: E1 in one row and E2 in three rows
	 * give {E1}. Empty input returns an empty immutable set.
	 */
	public Set<String> getExternalIDsOnlyReferencedOnce(AppContext ctx, Set<String> externalIDs) throws SQLException {
		if (!CollectionUtils.checkForValue(externalIDs)) {
			return Collections.emptySet();
		}
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField(DocumentDAMLinkDB.Columns.EXTERNALDOCID);
		formatter.addResultField("ID", (short) 9);
		formatter.setView(DocumentDAMLinkDB.TABLENAME);
		formatter.addStringSetWhereField(externalIDs, DocumentDAMLinkDB.Columns.EXTERNALDOCID);
		formatter.addGroupByField(DocumentDAMLinkDB.Columns.EXTERNALDOCID);
		
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(formatter.getStatement())) {
				Set<String> result = new HashSet<>();
				while (rs.next()) {
					// Columns are read by position in the order they were added: external ID
					// first, then the grouped ID value.
					String externalDocID = rs.getString(1);
					int amountOfReferences = rs.getInt(2);
					if (amountOfReferences < 2) {
						result.add(externalDocID);
					}
				}
				return result;
			}
		}		
	}	
}
