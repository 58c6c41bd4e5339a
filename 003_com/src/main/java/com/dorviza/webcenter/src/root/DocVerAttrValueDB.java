package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.attributes.DocumentAttributeValueLoader;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocVerAttrValueDB extends BaseAttributeDB implements IDestroy {

    /**
     * Holds attribute values per document version; the rows live in Doc_Attributes and also carry
     * the document and version IDs.
     */
    private static final Logger _logger = LogMgr.getLogger(DocVerAttrValueDB.class);

    public static class Columns {

        public static final String DOC_ID = "Doc_Id";
        public static final String VERSION_ID = "Version_Id";
    }
    public static final String TABLENAME = "Doc_Attributes";

    @Override
    public String getTableName() {
        return TABLENAME;
    }

    @Override
    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {

        boolean retval = false;
        // The document and version IDs are read only when the base columns loaded. The result
        // stays false otherwise, and the row is skipped by the callers here.
        retval = super.loadData(rs, object);

        if(retval) {
            try {
                ((DocVerAttrValue) object).setDocumentID(JdbcUtility.getString(rs, Columns.DOC_ID));
                ((DocVerAttrValue) object).setDocumentVersionID(JdbcUtility.getString(rs, Columns.VERSION_ID));
                super.loadBaseAttrValue(rs, (BaseAttrValue) object);
                retval = true;
            } catch(SQLException ex) {
                // Failures are logged and then rethrown, so callers still see the original
                // exception.
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            } catch(RuntimeException ex) {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }

        }
        return retval;
    }

    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException {
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Loads the document attribute value with the given ID, or null if not found.
     */
    public DocVerAttrValue loadById(AppContext ctx, String Id) throws SQLException {

        DocVerAttrValue docVerAttrValue = new DocVerAttrValue();
        if (load(ctx, Id, docVerAttrValue)) {
            return docVerAttrValue;
        } else {
            return null;
        }
    }

    /**
     * Loads matching DocVerAttrValues.
     * @param ctx
     * @param attrID Attribute ID which needs to be matched
     * @param attrValue Attribute's value which needs to be matched
     * @param checkAllVersions False to join with the project documents
     * @return The DocVerAttrValues where Attribute ID and Attribute Value match
     * @throws java.sql.SQLException
     */
    public Vector<DocVerAttrValue> loadDocsWithAttValue(AppContext ctx, String attrID, String attrValue, boolean checkAllVersions) throws SQLException
    {
        return loadDocsWithAttValue(ctx, attrID, attrValue, checkAllVersions, null);
    }

    /**
     * Loads matching DocVerAttrValues.
     * @param ctx
     * @param attrID Attribute ID which needs to be matched
     * @param attrValue Attribute's value which needs to be matched
     * @param projectIDs A list of project IDs to filter
     * @return The DocVerAttrValues where Attribute ID and Attribute Value match
     * @throws java.sql.SQLException
     */
    public Vector<DocVerAttrValue> loadDocsWithAttValue(AppContext ctx, String attrID, String attrValue, List<String> projectIDs) throws SQLException
    {
        return loadDocsWithAttValue(ctx, attrID, attrValue, true, projectIDs);
    }

    /**
     * A null projectIDs means no project filter. A non-null list, even an empty one, adds the join
     * and an ID-set condition on the project.
     */
    private Vector<DocVerAttrValue>  loadDocsWithAttValue(AppContext ctx, String attrID, String attrValue, boolean checkAllVersions, List<String> projectIDs) throws SQLException
    {
        String statementString = "";

        DocVerAttrValue docVerAttr = null;
        ResultSet rs = null;
        Statement s = null;
        Vector<DocVerAttrValue> list = new Vector<>();
        // Results are capped at 10000 rows; anything past that is silently dropped.
        final int MAX_ROWS = 10000;
        try {

            SqlSelectFormatter sqlFmter = ctx.getSqlSelectFormatter();
            sqlFmter.clear();
            sqlFmter.setView(TABLENAME);
            sqlFmter.specifyResultCountLimit(MAX_ROWS);

            String projectDocsAs = "ProjectDocs";

            // The join is needed when versions are restricted or when projects are filtered,
            // because the project condition refers to the ProjectDocs alias.
            if (!checkAllVersions || projectIDs != null) {
                sqlFmter.addJoin("Project_Docs", projectDocsAs, TABLENAME + "." + DocVerAttrValueDB.Columns.VERSION_ID,
                                 projectDocsAs + ".Version_Id", (short) 0);
            }
            if (projectIDs != null) {
                sqlFmter.addIdSetWhereField(projectIDs, projectDocsAs + ".Project_Id");
            }

            sqlFmter.addIdWhereField(attrID, "Attr_Id", (short) 1);

            // When checkForValue rejects attrValue, no value condition is added and every value of
            // the attribute matches.
            if (StringUtils.checkForValue(attrValue))
            {
                sqlFmter.addClobEqualsWhereField(attrValue, "Attr_Value");
            }

            // The column is qualified with the table name because another table may be joined.
            sqlFmter.addBooleanWhereField(false, TABLENAME + ".Deleted");

            statementString = sqlFmter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            while (rs.next()) {
                docVerAttr = new DocVerAttrValue();
                if (loadData(rs, docVerAttr)) {
                    list.add(docVerAttr);
                }
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadDocsWithAttValue", ex);
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "loadDocsWithAttValue", ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (s != null) {
                    s.close();
                }
            } catch (SQLException ex) {
            }
        }

        return list;

    }

    /**
     * Loads matching document version attribute values for a project.
     * @param ctx
     * @param attrID Attribute ID which needs to be matched
     * @param attrValue Attribute's value which needs to be matched
     * @param projectID
     * @return List of matching document version attributes for a project.
     * @throws java.sql.SQLException
     */
    public List<DocVerAttrValue>  loadDocsWithAttValue(AppContext ctx, String attrID, String attrValue, String projectID) throws SQLException
    {
        List<DocVerAttrValue> list = new ArrayList<>();
        final int MAX_ROWS = 10000;

        SqlSelectFormatter sqlFmter = ctx.getSqlSelectFormatter();
        sqlFmter.clear();
        sqlFmter.setView(TABLENAME);
        sqlFmter.specifyResultCountLimit(MAX_ROWS);

        String projectDocsAs = "ProjectDocs";

        sqlFmter.addJoin("Project_Docs", projectDocsAs, TABLENAME + "." + DocVerAttrValueDB.Columns.VERSION_ID,
                projectDocsAs + ".Version_Id", (short) 0);

        sqlFmter.addIdWhereField(attrID, "Attr_Id", (short) 1);

        if (StringUtils.checkForValue(attrValue)) {
            sqlFmter.addClobEqualsWhereField(attrValue, "Attr_Value");
        }

        sqlFmter.addIdWhereField(projectID, projectDocsAs + ".Project_Id",
            (short) 1);

        sqlFmter.addBooleanWhereField(false, TABLENAME + ".Deleted");

        String statement = sqlFmter.getStatement();

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statement)) {

            while (rs.next()) {
                DocVerAttrValue docVerAttr = new DocVerAttrValue();
                if (loadData(rs, docVerAttr)) {
                    list.add(docVerAttr);
                }
            }

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadDocsWithAttValue", ex);
            throw ex;
        }

        return list;
    }

    /**
     * Counts the document attribute values matching the attribute and value, excluding the given document.
     */
    public int countDocsWithAttValue(AppContext ctx, String attrID, String attrValue, String excludeID) throws SQLException {

        int resultCount = 0;
        String statementString = "";

        ResultSet rs = null;
        Statement s = null;
        try {

            SqlSelectFormatter sqlFmter = ctx.getSqlSelectFormatter();
            sqlFmter.clear();
            sqlFmter.setView(TABLENAME);
            sqlFmter.addResultField("Attr_Id", (short) 9);

            sqlFmter.addIdWhereField(attrID, "Attr_Id", (short) 1);

            // Unlike the loaders, only null skips the value condition here, so an empty string is
            // still compared.
            if (attrValue != null) {
                sqlFmter.addClobEqualsWhereField(attrValue, "Attr_Value");
            }

            // skip the excluded document
            if (IdGenerator.isIDFormat(excludeID)) {
                sqlFmter.addIdWhereField(excludeID, DocVerAttrValueDB.Columns.DOC_ID, (short) 11);
            }

            sqlFmter.addBooleanWhereField(false, "Deleted");

            statementString = sqlFmter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                resultCount = JdbcUtility.getInt(rs, 1);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "countDocsWithAttValue", ex);
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "countDocsWithAttValue", ex);
            throw ex;
        } finally {

            try {
                if (rs != null) {
                    rs.close();
                }

                if (s != null) {
                    s.close();
                }
            } catch (SQLException ex) {
            }
        }

        return resultCount;

    }

    /**
     * Find document attribute value.
     * @param ctx
     * @param docId Document Id
     * @param versionId Document version Id
     * @param attrId Attribute Id
     * @param applyDeletedFlag True if deleted documents need to be filtered out.
     * @return The document attribute with the specified attribute id, or null if no matching document attribute found.
     * @throws SQLException
     */
    public DocVerAttrValue findDocAttributeValue(AppContext ctx, String docId, String versionId,
                                                 String attrId, boolean applyDeletedFlag) throws SQLException
    {
        return findDocAttributeValue(ctx, docId, versionId, attrId, applyDeletedFlag, false);
    }

    /**
     * Find document attribute value.
     * @param ctx
     * @param docId Document Id
     * @param versionId Document version Id
     * @param attrId Attribute Id
     * @param applyDeletedFlag True if deleted documents need to be filtered out.
     * @param loadAll True if the basic document info needs to be loaded as well.
     * @return The document attribute with the specified attribute id, or null if no matching document attribute found.
     * @throws SQLException
     */
    public DocVerAttrValue findDocAttributeValue(AppContext ctx, String docId, String versionId,
                                                 String attrId, boolean applyDeletedFlag, boolean loadAll) throws SQLException
    {
        return new DocumentAttributeValueLoader(options -> {
                options.applyDeletedFlag(applyDeletedFlag);
                options.loadBasicDocumentInfo(loadAll);
            }, this::makeItem)
            .loadDocumentAttributeByAttributeID(ctx, versionId, attrId)
            .orElse(null);
    }

    /**
     * Find all document version attributes values which are <code>attrIDs</code> values.
     * @param ctx
     * @param docVersionID document version ID
     * @param attrIDs attribute IDs
     * @return Map with the <code>attrID</code> value as key and the BaseAttrValue as value.
     * @throws java.sql.SQLException
     */
    public Hashtable<String,BaseAttrValue> findDocVersionAttributeByAttIDs(AppContext ctx, String docVersionID, Collection<String> attrIDs) throws SQLException {

        // Hashtable throws NullPointerException on a null key or value. If the same attribute ID
        // appears twice, the later value wins.
        Hashtable<String,BaseAttrValue> result = new Hashtable<>();
        DocVerAttrValue attributeValue;
        for (DocVerAttrValue activity : new DocumentAttributeValueLoader(options -> options.loadBasicDocumentInfo(true), this::makeItem)
                .loadDocumentAtttributesByAttributeIDs(ctx, docVersionID, attrIDs)) {
            attributeValue = (DocVerAttrValue) activity;
            result.put(attributeValue.getAttributeID(), attributeValue);
        }

        return result;
    }


    /**
     * Loads the values of an attribute for the given document versions.
     * @param ctx
     * @param docVersionIDs Document version IDs, to match with
     * @param attrID Attribute ID which needs to be matched
     * @return Map with the document version ID as key and the attribute value as value.
     * @throws java.sql.SQLException
     */
    public Map<String,String> findAttrValueForDocVerIDs(AppContext ctx, Collection<String> docVersionIDs, String attrID) throws SQLException {

        Map<String,String> docAttrMap = new HashMap<>();

        String statementString = "";

        ResultSet rs = null;
        Statement s = null;

        try {
            SqlSelectFormatter sqlFmter = ctx.getSqlSelectFormatter();
            sqlFmter.clear();
            sqlFmter.setView(TABLENAME);

            sqlFmter.addResultField(DocVerAttrValueDB.Columns.VERSION_ID);
            sqlFmter.addResultField("Attr_Value");

            sqlFmter.addIdWhereField(attrID, "Attr_Id", (short) 1);

            // filter on the given document versions, if any
            if(docVersionIDs != null && !docVersionIDs.isEmpty()) {
                // A single ID goes through the single-ID condition; two or more go through the
                // ID-set condition.
                if (docVersionIDs.size() == 1) {
                    String docVersionID = docVersionIDs.iterator().next();
                    sqlFmter.addIdWhereField(docVersionID, DocVerAttrValueDB.Columns.VERSION_ID, (short) 1);
                } else if (docVersionIDs.size() > 1) {
                    sqlFmter.addIdSetWhereField(docVersionIDs, DocVerAttrValueDB.Columns.VERSION_ID);
                }
            }

            sqlFmter.addBooleanWhereField(false, "Deleted");

            statementString = sqlFmter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            while (rs.next()) {
                docAttrMap.put(rs.getString(1), rs.getString(2));
            }
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "findAttrValueForDocIDs", e);
            throw e;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (s != null) {
                    s.close();
                }
            } catch (SQLException ex) {

            }
        }

        return docAttrMap;
    }

    /**
     *  Find all attribute values associated with the document version, keyed by attribute ID.
     */
    public Map<String,DocVerAttrValue> findDocAttributeValues(AppContext ctx, String docId, String versionId, boolean applyDeletedFlag)  throws SQLException {

        Map<String,DocVerAttrValue> result = new HashMap<>();
        DocVerAttrValue attributeValue;

        for (DocVerAttrValue activity : new DocumentAttributeValueLoader(options -> options.applyDeletedFlag(applyDeletedFlag), this::makeItem)
                .loadDocumentAtttributes(ctx, versionId)) {
            attributeValue = (DocVerAttrValue) activity;
            result.put(attributeValue.getAttributeID(), attributeValue);
        }

        return result;
    }

    /**
     * Mark the attributes of a document version and their Document Reference Attributes as deleted.
     * @param ctx
     * @param docId
     * @param versionId
     */
    public void markAsDeletedByDocumentVersion(AppContext ctx, String docId, String versionId){
        // Only rows not already deleted are collected, so a second call finds nothing and returns
        // early.
        WebCenterRemoteException.wrapNoReturn(() -> {
            SqlSelectFormatter selectFormatter = ctx.getSqlSelectFormatter();
            selectFormatter.clear();
            selectFormatter.setView(TABLENAME);
            selectFormatter.addResultField("ID");
            selectFormatter.addIdWhereField(docId, DocVerAttrValueDB.Columns.DOC_ID, (short) 1);
            selectFormatter.addIdWhereField(versionId, DocVerAttrValueDB.Columns.VERSION_ID, (short) 1);
            selectFormatter.addBooleanWhereField(false, "Deleted");

            List<String> docAttrIds = new ArrayList<>();
            try (Statement s = ctx.getConnection().createStatement();
                 ResultSet rs = s.executeQuery(selectFormatter.getStatement())) {
                while (rs.next()) {
                    docAttrIds.add(JdbcUtility.getID(rs, "ID"));
                }
            }

            if (docAttrIds.isEmpty()) {
                return;
            }
            //mark reference attributes as deleted (values of attributes)
            DocumentReferenceAttributeDB.markAsDeletedByDocAttrIds(ctx, docAttrIds);

            //mark document attributes as deleted (attributes with values)
            List<List<String>> batches = CollectionUtils.batch(docAttrIds, 1000);
            for (List<String> batch : batches) {
                SqlUpdateFormatter updateFormatter = ctx.getSqlUpdateFormatter();
                updateFormatter.clear();
                updateFormatter.setView(TABLENAME);
                updateFormatter.addBooleanField("Deleted", true);
                updateFormatter.addTimestampField("last_modified");
                updateFormatter.addIdSetWhereField(batch, "ID");
                // Re-checking Deleted=false leaves rows deleted earlier untouched, including their
                // last_modified.
                updateFormatter.addBooleanWhereField(false, "Deleted");

                try (Statement s = ctx.getConnection().createStatement()) {
                    s.executeUpdate(updateFormatter.getUpdateStatement());
                }
            }
        });
    }

    /**
     * Override insert method
     */
    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {

        super.insert(ctx, getTableName(), Id, base);
    }




    /**
     * Implementation of insert
     */
    @Override
    public void insert(AppContext ctx, BaseObject base) throws SQLException, Exception {

        String docId = ((DocVerAttrValue) base).getDocumentID();
        String versionId = ((DocVerAttrValue) base).getDocumentVersionID();
        String attrId = ((DocVerAttrValue) base).getAttributeID();

        // Check if the DocVerAttrValue already exists
        DocVerAttrValue existObject = findDocAttributeValue(ctx, docId, versionId, attrId, false);
        super.insert(ctx, existObject, base);
    }

    /**
     * Add normal result fields and function fields to select list.
     *
     * @param formatter - the SQL statement formatter.
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {

        // Do nothing here
    }

    /**
     * Add data array to update list.
     *
     * @param formatter - the SQL statement formatter.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {

        try {
            formatter.addIdField(Columns.DOC_ID, ((DocVerAttrValue) object).getDocumentID());
            formatter.addIdField(Columns.VERSION_ID, ((DocVerAttrValue) object).getDocumentVersionID());
            super.setupData(formatter, object);
        } catch(Exception ex) {
            _logger.log(Level.SEVERE, "setupData", ex);
        }
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException {
        destroy(ctx, Id, 1, TABLENAME);
    }
    @Override
    protected DocVerAttrValue makeItem() {
        return new DocVerAttrValue();
    }

    @Override
    public BaseAttrValue getNewValueObject() {
        return makeItem();
    }

    /**
     * Get the name of the FK column
     */
    @Override
    public String getFKColumnName() {
        return "Doc_Attr_Id";
    }

    @Override
    public String getNewID(AppContext ctx) throws SQLException {
        // IDs come from the generator for the current site.
        return ctx.getIdGenerator().getNextDocAttributeID(ctx.getSiteID());
    }

}
