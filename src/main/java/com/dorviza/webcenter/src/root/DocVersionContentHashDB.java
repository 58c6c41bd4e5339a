/*
 * Reads and writes rows of the DocVersionContentHash table, each holding a document version ID, an
 * integer hash, a content type, a creation time and a Deleted flag. Writes go to the base class
 * with this table's name. setupData maps an object's fields onto an update formatter, and loadData
 * maps each result row back onto a new object. Most finders build two statements with the one
 * select formatter taken from the context. The first is a subquery selecting Version_Id from
 * Project_Docs; the second queries the hash table and filters Doc_Version_Id by that subquery's
 * text.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides access to the DocVersionContentHash table
 * 
 */
public class DocVersionContentHashDB extends BaseObjectDB<DocVersionContentHash> {
    private static final Logger _logger = LogMgr.getLogger(DocVersionDB.class);
    /** The name of the database table or view */
    public static final String TABLENAME = "DocVersionContentHash";

    /** Names of the fields in the table */
    public class Columns {

        /** The document version ID */
        public static final String DOC_VERSION_ID = "Doc_Version_Id";
        /** The hash code */
        public static final String HASH_CODE = "Hash";
        /** The Date/Time the content was created */
        public static final String CREATED = "Created";
        /** The content (mime) type for the document */
        public static final String CONTENT_TYPE = "Content_Type";

    }

    @Override
    public void insert(AppContext ctx, String Id, DocVersionContentHash base) throws SQLException, Exception {

        // The base class takes the table name as a parameter, so each override passes TABLENAME;
        // here the caller supplies the row ID, unlike insertBatch, which draws a new one from the
        // context's ID generator.
        super.insert(ctx, DocVersionContentHashDB.TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, DocVersionContentHash base) throws SQLException, Exception {

        super.update(ctx, DocVersionContentHashDB.TABLENAME, base);

    }

    /**
     * Issues one base-class update per element, in vector order; if one throws, the exception
     * propagates and the elements after it are not updated, while those before it have already
     * been sent.
     */
    public void updateMultipleRecords(AppContext ctx, Vector<DocVersionContentHash> contentHashVector)
            throws SQLException, Exception {

        for (DocVersionContentHash baseObj : contentHashVector) {
            super.update(ctx, DocVersionContentHashDB.TABLENAME, baseObj);
        }
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter){

    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, DocVersionContentHash object) {
        // Fills one formatter with the five columns written for a hash row; the row ID is not
        // among them, because insert receives it as a separate argument and insertBatch adds it
        // before calling this method.
        try {
            formatter.addStringField(Columns.DOC_VERSION_ID, object.getDocVersionId(), false);
            // Hash is written as an int here and read back with getInt in loadData, so the two
            // must change together.
            formatter.addIntField(Columns.HASH_CODE, object.getHashCode());
            formatter.addStringField(Columns.CONTENT_TYPE, object.getContentType(), false);
            formatter.addTimestampField(Columns.CREATED, object.getCreated());
            // Deleted is named by literal rather than through Columns; it is the same column every
            // finder filters on, and loadData below does not read it itself.
            formatter.addBooleanField("Deleted", object.isDeleted());

        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "DocumentDB", "setupData", ex.getMessage());
        }

    }

    @Override
    protected void saveSubitems(AppContext ctx, DocVersionContentHash object) throws SQLException, Exception {

    }

    @Override
    protected boolean loadData(ResultSet rs, DocVersionContentHash object) throws SQLException {
        // Starts false, so a row that the base class declines yields false and an unfilled object,
        // and every finder then leaves that object out of its result.
        boolean retval = false;
        retval = super.loadData(rs, object);
        if (retval) {
            try {
                // Copy the document data from the result set
                object.setDocVersionId(JdbcUtility.getString(rs, Columns.DOC_VERSION_ID));
                object.setHashCode(JdbcUtility.getInt(rs, Columns.HASH_CODE));
                // Created is read straight from the result set, while the string and int columns
                // go through JdbcUtility helpers.
                object.setCreated(rs.getTimestamp(Columns.CREATED));
                object.setContentType(JdbcUtility.getString(rs, Columns.CONTENT_TYPE));
                // Called only after all four columns have been copied, so an exception while
                // reading a column leaves it uncalled.
                object.successfulUpdate();
                retval = true;
            }

            catch (SQLException ex) {
                // Logged and rethrown, so one bad row ends the calling finder's loop and discards
                // its partial result instead of skipping the row.
                _logger.log(Level.SEVERE, "ProjectDB:loadData", ex);
                throw ex;
            }

            catch (RuntimeException ex) {
                _logger.log(Level.SEVERE, "ProjectDB:loadData", ex);
                throw ex;
            }

        }

        return retval;
    }

    /**
     * Finds hash rows with the given hash and content type whose version is listed under one
     * project. For example, hashCode 12345, type "application/pdf" and project "P1" first yield a
     * subquery listing Version_Id of undeleted Project_Docs entries for P1. The outer query then
     * returns every undeleted hash row with Hash 12345 and that content type whose Doc_Version_Id
     * is in that list.
     */
    public Vector<DocVersionContentHash> findByTypeHashCodeProjId(AppContext ctx, Integer hashCode, String type,
            String projectId) throws SQLException, IllegalArgumentException, Exception {

        // The null checks run before any database work, so these failures never reach the catch
        // blocks or the logger.
        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null");
        }

        if (null == hashCode) {

            throw new IllegalArgumentException("hashCode parameter cannot be null");

        }

        if (null == type) {
            throw new IllegalArgumentException("type parameter cannot be null");
        }

        DocVersionContentHash contentHash;
        boolean retval;
        // Starts empty and is returned as is when no row matches, so the caller gets an empty
        // vector, never null; every failure leaves by exception instead.
        Vector<DocVersionContentHash> contentHashVector = new Vector<DocVersionContentHash>();
        String statementString = "";
        Statement s = null;

        ResultSet rs = null;

        try {

            // SELECT Version_Id FROM Project_Docs WHERE Deleted = 0 AND
            // Project_Id = ...;
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The formatter comes from the context and may still hold fields from earlier use, so
            // it is cleared before the subquery is built.
            formatter.clear();
            formatter.addResultField("Version_Id");
            formatter.setView("Project_Docs");
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addIdWhereField(projectId, "Project_Id",
                    (short) 1);
            // The subquery text must be captured here, because the next clear discards everything
            // the formatter holds.
            String subQuery = formatter.getStatement();

            // SELECT * FROM DocVersionContentHash WHERE Hash = ... AND
            // Content_Type = ... AND Deleted = 0 AND Doc_Version_Id IN (...);
            formatter.clear();
            formatter.setView(DocVersionContentHashDB.TABLENAME);
            formatter.addIntWhereField(hashCode, DocVersionContentHashDB.Columns.HASH_CODE,
                    (short) 1, (short) -1);
            formatter.addStringWhereField(type, DocVersionContentHashDB.Columns.CONTENT_TYPE,
                    (short) 1, (short) 4);
            formatter.addBooleanWhereField(false, "Deleted");
            // The subquery string is passed as the value for Doc_Version_Id, so the database
            // evaluates both selects in the one statement sketched above.
            formatter.addStringWhereField(subQuery, DocVersionContentHashDB.Columns.DOC_VERSION_ID,
                    (short) 9, (short) -1);
            statementString = formatter.getStatement();

            // The finished SQL is plain text built by the formatter, with the values already
            // embedded, and is run through an ordinary statement.
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // Each row gets a fresh object; rows for which loadData returns false are dropped from
            // the result.
            while (rs.next()) {
                contentHash = new DocVersionContentHash();
                retval = loadData(rs, contentHash);
                if (retval) {
                    contentHash.successfulUpdate();
                    contentHashVector.add(contentHash);
                }
            }

        }

        catch (SQLException ex) {
            // Both catch blocks log and rethrow the same exception unchanged; the finally block
            // below still runs and closes the result set and statement.
            _logger.log(Level.SEVERE, "DocVersionContentHashDB: findByHashCodeProjIdType ", ex);
            throw ex;
        }

        catch (Exception ex) {
            _logger.log(Level.SEVERE, "DocVersionContentHashDB: findByHashCodeProjIdType", ex);
            throw ex;
        }

        finally {

            // The result set is closed before its statement, and a failure while closing is
            // ignored, so it cannot replace an exception already in flight or the vector about to
            // be returned.
            try {
                if (rs != null) {
                    rs.close();
                }

                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {

            }
        }

        return contentHashVector;

    }

    /**
     * Same two-step lookup as findByTypeHashCodeProjId, except that the subquery matches
     * Project_Id against a collection of project IDs, so one call covers several projects.
     */
    public Vector<DocVersionContentHash> findByTypeHashCodeProjIds(AppContext ctx, Integer hashCode, String type,
            Collection<String> projectIds) throws SQLException, IllegalArgumentException, Exception {

        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null");
        }

        if (null == hashCode) {

            throw new IllegalArgumentException("hashCode parameter cannot be null");

        }

        if (null == type) {
            throw new IllegalArgumentException("type parameter cannot be null");
        }

        DocVersionContentHash contentHash;
        boolean retval;
        Vector<DocVersionContentHash> contentHashVector = new Vector<DocVersionContentHash>();
        String statementString = "";
        Statement s = null;

        ResultSet rs = null;

        try {

            // SELECT Version_Id FROM Project_Docs WHERE Deleted = 0 AND
            // Project_Id IN (...);
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField("Version_Id");
            formatter.setView("Project_Docs");
            formatter.addBooleanWhereField(false, "Deleted");
			// The only change from the single-project finder: a set condition on Project_Id
			// instead of one ID.
			formatter.addIdSetWhereField(projectIds, "Project_Id");
            String subQuery = formatter.getStatement();

            // SELECT * FROM DocVersionContentHash WHERE Hash = ... AND
            // Content_Type = ... AND Deleted = 0 AND Doc_Version_Id IN (...);
            formatter.clear();
            formatter.setView(DocVersionContentHashDB.TABLENAME);
            formatter.addIntWhereField(hashCode, DocVersionContentHashDB.Columns.HASH_CODE,
                    (short) 1, (short) -1);
            formatter.addStringWhereField(type, DocVersionContentHashDB.Columns.CONTENT_TYPE,
                    (short) 1, (short) 4);
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addStringWhereField(subQuery, DocVersionContentHashDB.Columns.DOC_VERSION_ID,
                    (short) 9, (short) -1);
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            while (rs.next()) {
                contentHash = new DocVersionContentHash();
                retval = loadData(rs, contentHash);
                if (retval) {
                    contentHash.successfulUpdate();
                    contentHashVector.add(contentHash);
                }
            }

        }

        catch (SQLException ex) {
            _logger.log(Level.SEVERE, "DocVersionContentHashDB: findByHashCodeProjIdType ", ex);
            throw ex;
        }

        catch (Exception ex) {
            _logger.log(Level.SEVERE, "DocVersionContentHashDB: findByHashCodeProjIdType", ex);
            throw ex;
        }

        finally {

            try {
                if (rs != null) {
                    rs.close();
                }

                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {

            }
        }

        return contentHashVector;

    }

    /**
     * Returns the hash rows for every version listed under one project, with no condition on hash
     * or content type. When includeDeletedProject is true, the Project_Docs Deleted filter is left
     * out, so versions of deleted entries count as well.
     */
    public Vector<DocVersionContentHash> findByProjectID(AppContext ctx, String projectId,
            boolean includeDeletedProject) throws SQLException, IllegalArgumentException, Exception {

        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null");
        }

        DocVersionContentHash contentHash;
        boolean retval;
        Vector<DocVersionContentHash> contentHashVector = new Vector<DocVersionContentHash>();
        String statementString = "";
        Statement s = null;

        ResultSet rs = null;

        try {

            // SELECT Version_Id FROM Project_Docs WHERE Project_Id = ...
            // [AND Deleted = 0];
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField("Version_Id");
            formatter.setView("Project_Docs");
            formatter.addIdWhereField(projectId, "Project_Id",
                    (short) 1);
            if(!includeDeletedProject){
                formatter.addBooleanWhereField(false, "Deleted");
            }

            String subQuery = formatter.getStatement();

            // SELECT * FROM DocVersionContentHash WHERE Deleted = 0 AND
            // Doc_Version_Id IN (...);
            formatter.clear();
            formatter.setView(DocVersionContentHashDB.TABLENAME);
            // The hash rows' own Deleted flag is filtered whatever includeDeletedProject says, so
            // only the subquery is affected by that flag.
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addStringWhereField(subQuery, DocVersionContentHashDB.Columns.DOC_VERSION_ID,
                    (short) 9, (short) -1);
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            while (rs.next()) {
                contentHash = new DocVersionContentHash();
                retval = loadData(rs, contentHash);
                if (retval) {
                    contentHash.successfulUpdate();
                    contentHashVector.add(contentHash);
                }
            }

        }

        catch (SQLException ex) {
            _logger.log(Level.SEVERE, "DocVersionContentHashDB: findByProjectID ", ex);
            throw ex;
        }

        catch (Exception ex) {
            _logger.log(Level.SEVERE, "DocVersionContentHashDB: findByProjectID", ex);
            throw ex;
        }

        finally {

            try {
                if (rs != null) {
                    rs.close();
                }

                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {

            }
        }

        return contentHashVector;

    }

    /**
     * Like findByTypeHashCodeProjId but without the content-type condition, so rows sharing the
     * hash under any content type are returned.
     */
    public Vector<DocVersionContentHash> findByHashCodeProjId(AppContext ctx, Integer hashCode, String projectId)
            throws SQLException, IllegalArgumentException, Exception {

        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null");
        }

        if (null == hashCode) {

            throw new IllegalArgumentException("hashCode parameter cannot be null");

        }

        DocVersionContentHash contentHash;
        boolean retval;
        Vector<DocVersionContentHash> contentHashVector = new Vector<DocVersionContentHash>();
        String statementString = "";
        Statement s = null;

        ResultSet rs = null;

        try {

            // SELECT Version_Id FROM Project_Docs WHERE Deleted = 0 AND
            // Project_Id = ...;
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField("Version_Id");
            formatter.setView("Project_Docs");
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addIdWhereField(projectId, "Project_Id",
                    (short) 1);
            String subQuery = formatter.getStatement();

            // SELECT * FROM DocVersionContentHash WHERE Hash = ... AND Deleted
            // = 0 AND Doc_Version_Id IN (...);
            formatter.clear();
            formatter.setView(DocVersionContentHashDB.TABLENAME);
            formatter.addIntWhereField(hashCode, DocVersionContentHashDB.Columns.HASH_CODE,
                    (short) 1, (short) -1);
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addStringWhereField(subQuery, DocVersionContentHashDB.Columns.DOC_VERSION_ID,
                    (short) 9, (short) -1);
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            while (rs.next()) {
                contentHash = new DocVersionContentHash();
                retval = loadData(rs, contentHash);
                if (retval) {
                    contentHash.successfulUpdate();
                    contentHashVector.add(contentHash);
                }
            }

        }

        catch (SQLException ex) {
            _logger.log(Level.SEVERE, "DocVersionContentHashDB: findByHashCodeProjIdType ", ex);
            throw ex;
        }

        catch (Exception ex) {
            _logger.log(Level.SEVERE, "DocVersionContentHashDB: findByHashCodeProjIdType", ex);
            throw ex;
        }

        finally {

            try {
                if (rs != null) {
                    rs.close();
                }

                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {

            }
        }

        return contentHashVector;

    }

    /**
     * Looks up the hash rows for the versions reached through Project_Docs.Doc_Id for one
     * document. When isDeleted is true, the subquery keeps only undeleted Project_Docs entries;
     * when it is false, all of them are kept.
     */
    public Vector<DocVersionContentHash> loadContentHashByDocId(AppContext ctx, String docId, boolean isDeleted)
            throws SQLException, IllegalArgumentException, Exception {

        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null");
        }

        if (null == docId) {
            throw new IllegalArgumentException("docId parameter cannot be null");
        }

        DocVersionContentHash contentHash;
        boolean retval;
        Vector<DocVersionContentHash> contentHashVector = new Vector<DocVersionContentHash>();
        String statementString = "";
        Statement s = null;

        ResultSet rs = null;

        try {

            // SELECT Version_Id FROM Project_Docs WHERE Doc_Id = ... [AND
            // Deleted = 0];
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField("Version_Id");
            formatter.setView("Project_Docs");
            formatter.addIdWhereField(docId, "Doc_Id",
                    (short) 1);
            if (isDeleted) {
                formatter.addBooleanWhereField(false, "Deleted");
            }

            String subQuery = formatter.getStatement();

            // SELECT * FROM DocVersionContentHash WHERE Deleted = 0 AND
            // Doc_Version_Id IN (...);
            formatter.clear();
            formatter.setView(DocVersionContentHashDB.TABLENAME);
            // As in the other finders, hash rows with their own Deleted flag set are excluded
            // whatever isDeleted says.
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addStringWhereField(subQuery, DocVersionContentHashDB.Columns.DOC_VERSION_ID,
                    (short) 9, (short) -1);
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            while (rs.next()) {
                contentHash = new DocVersionContentHash();
                retval = loadData(rs, contentHash);
                if (retval) {
                    contentHash.successfulUpdate();
                    contentHashVector.add(contentHash);
                }
            }

        }

        catch (SQLException ex) {
            _logger.log(Level.SEVERE, "DocVersionContentHashDB: findByHashCodeProjIdType ", ex);
            throw ex;
        }

        catch (Exception ex) {
            _logger.log(Level.SEVERE, "DocVersionContentHashDB: findByHashCodeProjIdType", ex);
            throw ex;
        }

        finally {

            try {
                if (rs != null) {
                    rs.close();
                }

                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {

            }
        }

        return contentHashVector;

    }

    /**
     * The only finder here with a single statement and no subquery: it reads the undeleted hash
     * rows stored directly under one version ID. The vector may hold any number of rows, including
     * none.
     */
    public Vector<DocVersionContentHash> loadContentHashByDocVerId(AppContext ctx, String docVerId)
            throws SQLException, IllegalArgumentException, Exception {

        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null");
        }

        if (null == docVerId) {
            throw new IllegalArgumentException("docId parameter cannot be null");
        }

        DocVersionContentHash contentHash;
        boolean retval;
        Vector<DocVersionContentHash> contentHashVector = new Vector<DocVersionContentHash>();
        String statementString = "";
        Statement s = null;

        ResultSet rs = null;

        try {

            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            // SELECT * FROM DocVersionContentHash WHERE Deleted = 0 AND
            // Doc_Version_Id = ...;
            formatter.setView(DocVersionContentHashDB.TABLENAME);
            formatter.addBooleanWhereField(false, "Deleted");
            // Matches the version ID directly on the hash table, where the other finders go
            // through the Project_Docs subquery.
            formatter.addIdWhereField(docVerId, DocVersionContentHashDB.Columns.DOC_VERSION_ID,
                    (short) 1);
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            while (rs.next()) {
                contentHash = new DocVersionContentHash();
                retval = loadData(rs, contentHash);
                if (retval) {
                    contentHash.successfulUpdate();
                    contentHashVector.add(contentHash);
                }
            }

        }

        catch (SQLException ex) {
            _logger.log(Level.SEVERE, "DocVersionContentHashDB: findByHashCodeProjIdType ", ex);
            throw ex;
        }

        catch (Exception ex) {
            _logger.log(Level.SEVERE, "DocVersionContentHashDB: findByHashCodeProjIdType", ex);
            throw ex;
        }

        finally {

            try {
                if (rs != null) {
                    rs.close();
                }

                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {

            }
        }

        return contentHashVector;

    }

    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
        super.markAsDeleted(ctx, Id, DocVersionContentHashDB.TABLENAME);

    }

	/**
	 * Inserts every element through one batch on one statement. For each object, the context's
	 * update formatter is cleared and a fresh ID is drawn for the context's site. The ID and the
	 * setupData columns are then added, and the resulting insert text is queued.
	 * try-with-resources closes the statement whether or not the batch succeeds.
	 */
	public void insertBatch(AppContext ctx, List<DocVersionContentHash> contHashList) throws SQLException {
		try (Statement s = ctx.getConnection().createStatement()) {
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			for (DocVersionContentHash tch : contHashList) {
				// Clearing on each pass keeps one object's fields from carrying into the next
				// object's insert.
				formatter.clear();
				String newID = ctx.getIdGenerator().getNextDocVersionContentHashID(ctx.getSiteID());
				formatter.setView(DocVersionContentHashDB.TABLENAME);
				formatter.addIdField("ID", newID);
				// setupData logs and swallows its own exceptions, so this call does not interrupt
				// the loop.
				this.setupData(formatter, tch);
				s.addBatch(formatter.getInsertStatement());
				// The new ID is written back to the object as soon as its insert is queued, before
				// executeBatch runs. If the batch then fails, the objects keep IDs that were never
				// stored.
				tch.setObjectID(newID);
			}
			// All queued inserts are sent here in one call; nothing from this method reaches the
			// database before this line.
			s.executeBatch();
		}
	}
}
