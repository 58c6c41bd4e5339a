package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.attributes.DocumentAttributeValueLoader;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.nio.charset.StandardCharsets;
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

    /**
     * Aliases of the document attribute value views (Doc_Attribute_ValuesQ, Doc_AttributeQ,
     * Doc_Attribute_Values_AllQ): one row per value, reference and reference property.
     */
    public static class ViewColumns {

        public static final String DOC_ID = "DATTR_Doc_Id";
        public static final String VERSION_ID = "DATTR_Version_Id";
        public static final String ID = "BATTR_Id";
        public static final String DELETED = "BATTR_Deleted";
        public static final String LAST_MODIFIED = "BATTR_Last_Modified";
        public static final String ATTRIBUTE_ID = "BATTR_Attr_Id";
        public static final String VALUE = "BATTR_Attr_Value";
        public static final String VALUE_XML = "BATTR_Attr_Value_XML";
        public static final String USES_XML_VALUE = "BATTR_Uses_XML_Value";
        public static final String DOCREF_ID = "DOCREF_Id";
        public static final String DOCREF_DELETED = "DOCREF_Deleted";
        public static final String DOCREF_LAST_MODIFIED = "DOCREF_Last_Modified";
        public static final String DOCREF_ORDER = "DOCREF_Order";
        public static final String DOCREF_VERSION_ID = "DOCREF_DocVersion_Id";
        /** The referenced document's columns, only in Doc_AttributeQ and Doc_Attribute_Values_AllQ. */
        public static final String DOCREF_DOC_NAME = "DOCREF_DocName";
        public static final String DOCREF_DOC_ID = "DOCREF_DocId";
        public static final String DOCREF_APP_STATUS = "DOCREF_AppStatus";
        public static final String DOCREF_APP_CYCLE = "DOCREF_AppCycle";
        public static final String DOCREF_VERSION_COUNTER = "DOCREF_VersionCounter";
        public static final String DOCREF_DOC_TYPE_ID = "DOCREF_DocTypeId";
        public static final String DRPROP_ID = "DRPROP_Id";
        public static final String DRPROP_DOCREFATTR_ID = "DRPROP_DocRefAttrID";
        public static final String DRPROP_ATTRIBUTE_ID = "DRPROP_Attr_Id";
        public static final String DRPROP_VALUE = "DRPROP_Attr_Value";
        public static final String DRPROP_VALUE_XML = "DRPROP_Attr_Value_XML";
        public static final String DRPROP_USES_XML_VALUE = "DRPROP_Uses_XML_Value";
        /** Doc_Attribute_Values_AllQ: the category's attribute and the version, also on rows without a value. */
        public static final String CATEGORY_ATTRIBUTE_ID = "ATTRCAT_Attr_Id";
        public static final String V_ID = "V_Id";
        public static final String V_DOC_ID = "V_Doc_Id";
    }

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
     * Deferred load of the row Id through the fetch handler.
     */
    public FetchResult<DocVerAttrValue> load(FetchHandler fh, AppContext ctx, String Id) {
        return fh.requestItem(ctx, Id, new BaseObjectDBFetcher<DocVerAttrValue>(TABLENAME) {
            @Override
            protected DocVerAttrValue makeItem() {
                return new DocVerAttrValue();
            }
        });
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
            attributeValue = activity;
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
            attributeValue = activity;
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

    /**
     * Selects the value, reference and property columns of the document attribute value views;
     * loadAll adds the referenced documents' columns, which Doc_Attribute_ValuesQ lacks. The same
     * flag must go to the load*Record call that reads the rows.
     */
    protected void setupViewResultFields(SqlSelectFormatter formatter, boolean loadAll) {
        String[] columns = { ViewColumns.DOC_ID, ViewColumns.VERSION_ID, ViewColumns.ID, ViewColumns.DELETED,
                ViewColumns.LAST_MODIFIED, ViewColumns.ATTRIBUTE_ID, ViewColumns.VALUE, ViewColumns.VALUE_XML,
                ViewColumns.USES_XML_VALUE, ViewColumns.DOCREF_ID, ViewColumns.DOCREF_DELETED,
                ViewColumns.DOCREF_LAST_MODIFIED, ViewColumns.DOCREF_ORDER, ViewColumns.DOCREF_VERSION_ID,
                ViewColumns.DRPROP_ID, ViewColumns.DRPROP_DOCREFATTR_ID, ViewColumns.DRPROP_ATTRIBUTE_ID,
                ViewColumns.DRPROP_VALUE, ViewColumns.DRPROP_VALUE_XML, ViewColumns.DRPROP_USES_XML_VALUE };
        for (String column : columns) {
            formatter.addResultField(column);
        }
        if (loadAll) {
            formatter.addResultField(ViewColumns.DOCREF_DOC_NAME);
            formatter.addResultField(ViewColumns.DOCREF_DOC_ID);
            formatter.addResultField(ViewColumns.DOCREF_APP_STATUS);
            formatter.addResultField(ViewColumns.DOCREF_APP_CYCLE);
            formatter.addResultField(ViewColumns.DOCREF_VERSION_COUNTER);
            formatter.addResultField(ViewColumns.DOCREF_DOC_TYPE_ID);
        }
    }

    /**
     * Reads a row of a document attribute value view. The first row of a value (key, its
     * BATTR_Id) makes the value, stores it in table and returns it; every row adds its reference
     * and reference property to the value, and later rows of a value return null.
     */
    protected BaseAttrValue loadAttrValueRecord(ResultSet rs, Hashtable<String, BaseAttrValue> table, String key,
            boolean loadAll) throws SQLException {
        BaseAttrValue value = table.get(key);
        BaseAttrValue retval = null;
        if (null == value) {
            value = loadViewValue(rs);
            table.put(key, value);
            retval = value;
        }
        loadViewDocReference(rs, value, loadAll);
        return retval;
    }

    /**
     * As loadAttrValueRecord for a row of Doc_Attribute_Values_AllQ, which also holds the
     * category's attributes without a value (no BATTR_Id): each such row gives a new empty value
     * of the version, left unmodified.
     */
    protected BaseAttrValue loadAttrValueRecordACatAll(ResultSet rs, Hashtable<String, DocVerAttrValue> table,
            String key, boolean loadAll) throws SQLException {
        if (!IdGenerator.isIDFormat(key)) {
            DocVerAttrValue empty = makeItem();
            empty.setAttributeID(JdbcUtility.getID(rs, ViewColumns.CATEGORY_ATTRIBUTE_ID));
            empty.setDocumentID(JdbcUtility.getID(rs, ViewColumns.V_DOC_ID));
            empty.setDocumentVersionID(JdbcUtility.getID(rs, ViewColumns.V_ID));
            empty.setModified(false);
            return empty;
        }
        DocVerAttrValue value = table.get(key);
        DocVerAttrValue retval = null;
        if (null == value) {
            value = loadViewValue(rs);
            table.put(key, value);
            retval = value;
        }
        loadViewDocReference(rs, value, loadAll);
        return retval;
    }

    /**
     * As loadAttrValueRecord for a row of Doc_AttributeQ with the attribute's ATTR_ columns,
     * keyed by the attribute ID: the first row of an attribute stores its attribute and value in
     * table.
     */
    protected void loadAttrValueViewRecord(ResultSet rs, Hashtable<String, AttributeValueView> table, String key,
            boolean loadAll) throws SQLException {
        AttributeValueView view = table.get(key);
        if (null == view) {
            Attribute attribute = new Attribute();
            new AttributeDB().loadViewData(rs, attribute);
            attribute.successfulUpdate();
            view = new AttributeValueView();
            view.setAttribute(attribute);
            DocVerAttrValue value = loadViewValue(rs);
            value.setAttribute(attribute);
            view.setValue(value);
            table.put(key, view);
        }
        loadViewDocReference(rs, view.getValue(), loadAll);
    }

    private DocVerAttrValue loadViewValue(ResultSet rs) throws SQLException {
        DocVerAttrValue value = makeItem();
        value.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
        value.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
        value.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
        value.setDocumentID(JdbcUtility.getID(rs, ViewColumns.DOC_ID));
        value.setDocumentVersionID(JdbcUtility.getID(rs, ViewColumns.VERSION_ID));
        value.setAttributeID(JdbcUtility.getID(rs, ViewColumns.ATTRIBUTE_ID));
        boolean usesXml = JdbcUtility.getBoolean(rs, ViewColumns.USES_XML_VALUE);
        value.setUsesXmlValue(usesXml);
        value.setStringValue(usesXml ? xmlText(rs, ViewColumns.VALUE_XML) : JdbcUtility.getString(rs, ViewColumns.VALUE));
        value.successfulUpdate();
        return value;
    }

    /** Adds the row's reference (once) and its property to value; a row without them adds nothing. */
    private void loadViewDocReference(ResultSet rs, BaseAttrValue value, boolean loadAll) throws SQLException {
        String docRefId = JdbcUtility.getID(rs, ViewColumns.DOCREF_ID);
        if (!IdGenerator.isIDFormat(docRefId)) {
            return;
        }
        DocumentReferenceAttributeView docRef = BaseObject.getObjectByID(value.getDocReferences(), docRefId);
        if (null == docRef) {
            docRef = new DocumentReferenceAttributeView();
            docRef.setObjectID(docRefId);
            docRef.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DOCREF_DELETED));
            docRef.setModTimeStamp(rs.getTimestamp(ViewColumns.DOCREF_LAST_MODIFIED));
            docRef.setOrder(JdbcUtility.getInt(rs, ViewColumns.DOCREF_ORDER));
            docRef.setDocVersionID(JdbcUtility.getID(rs, ViewColumns.DOCREF_VERSION_ID));
            docRef.setTypeAndParent(value.getAttrValueType(), value.getObjectID());
            if (loadAll) {
                String docName = JdbcUtility.getString(rs, ViewColumns.DOCREF_DOC_NAME);
                String docId = JdbcUtility.getString(rs, ViewColumns.DOCREF_DOC_ID);
                int versionCounter = JdbcUtility.getInt(rs, ViewColumns.DOCREF_VERSION_COUNTER);
                docRef.setBasicProperties(docName, docId, JdbcUtility.getString(rs, ViewColumns.DOCREF_APP_STATUS),
                        JdbcUtility.getShort(rs, ViewColumns.DOCREF_APP_CYCLE), versionCounter, null);
                docRef.setBasicDocProperties(docName, docId, versionCounter, JdbcUtility.getString(rs, ViewColumns.DOCREF_DOC_TYPE_ID));
            }
            docRef.successfulUpdate();
            value.addDocReference(docRef);
            value.successfulUpdate();
        }
        String propertyId = JdbcUtility.getID(rs, ViewColumns.DRPROP_ID);
        if (IdGenerator.isIDFormat(propertyId)) {
            DocumentRefAttrProperty property = new DocumentRefAttrProperty();
            property.setObjectID(propertyId);
            property.setAttributeID(JdbcUtility.getID(rs, ViewColumns.DRPROP_ATTRIBUTE_ID));
            property.setDocRefAttributeID(JdbcUtility.getID(rs, ViewColumns.DRPROP_DOCREFATTR_ID));
            boolean usesXml = JdbcUtility.getBoolean(rs, ViewColumns.DRPROP_USES_XML_VALUE);
            property.setUsesXmlValue(usesXml);
            property.setStringValue(usesXml ? xmlText(rs, ViewColumns.DRPROP_VALUE_XML) : JdbcUtility.getString(rs, ViewColumns.DRPROP_VALUE));
            property.successfulUpdate();
            if (null == docRef.getDocRefProperties()) {
                docRef.setDocRefProperties(new Vector<DocumentRefAttrProperty>());
            }
            docRef.getDocRefProperties().add(property);
            docRef.successfulUpdate();
        }
    }

    /** An XML value as UTF-8 text, empty when the column is null. */
    private static String xmlText(ResultSet rs, String column) throws SQLException {
        byte[] bytes = JdbcUtility.getBytes(rs, column);
        return null == bytes ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String getNewID(AppContext ctx) throws SQLException {
        // IDs come from the generator for the current site.
        return ctx.getIdGenerator().getNextDocAttributeID(ctx.getSiteID());
    }

}
