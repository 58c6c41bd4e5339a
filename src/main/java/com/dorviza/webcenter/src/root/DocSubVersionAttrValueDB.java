/*
 * Persists DocSubVersionAttrValue rows in the Doc_Subversion_Attributes table on top of
 * BaseAttributeDB, adding the owner and version columns to the inherited load and save steps.
 * Lookups by version, owner and attribute go through SubVersionAttributeValueLoader with makeItem
 * as the object factory. Bulk loading groups results by document version ID in a caller's
 * Hashtable. insert first looks for an existing row with the same author, version and attribute,
 * and saveSubitems writes XML values into a separate column as UTF-8 bytes.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.attributes.SubVersionAttributeValueLoader;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocSubVersionAttrValueDB extends BaseAttributeDB implements IDestroy {

    public static final String TABLENAME = "Doc_Subversion_Attributes";
    private static final Logger _logger = LogMgr.getLogger(DocSubVersionAttrValueDB.class);

    /**
     * Columns this table adds to those handled by BaseAttributeDB.
     */
    public class Columns {
        public static final String AUTHOR_ID = "Owner_id";
        public static final String VERSION_ID = "Version_Id";
        public Columns() { /* do nothing*/ }
    }


    public DocSubVersionAttrValueDB() {
        //do nothing
    }

    @Override
    public String getTableName() {
        return TABLENAME;
    }

    /**
     * Reads the base columns first; owner, version and the base attribute-value columns are read
     * only if that succeeded. Failures are logged and rethrown, so false only means the base load
     * returned false.
     */
    protected boolean loadData(ResultSet rs, BaseObject object)
            throws SQLException {
        boolean retval = false;
        retval = super.loadData(rs, object);
        if (retval == true) {
            try {
                ((DocSubVersionAttrValue) object).setSubversionAuthorID(JdbcUtility.getString(rs, Columns.AUTHOR_ID));
                ((DocSubVersionAttrValue) object).setDocumentVersionID(JdbcUtility.getString(rs, Columns.VERSION_ID));
                super.loadBaseAttrValue(rs, (BaseAttrValue) object);
                retval = true;
            } catch (java.sql.SQLException ex) {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            } //rethrow
            catch (RuntimeException ex) {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
        }
        return retval;
    }

    public boolean load(AppContext ctx, String Id, BaseObject base)
            throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Returns the row for one author, version and attribute, or null when there is none. The
     * loader takes the version ID before the author ID, the reverse of this method's parameters;
     * the empty lambda leaves the loader's options at their defaults.
     */
    public DocSubVersionAttrValue findDocSubVersionAttribute(AppContext ctx, String authorId, String versionId, String attrId) throws SQLException {

        return new SubVersionAttributeValueLoader(builder -> {}, this::makeItem).loadSubVersionAttributeByAttributeID(ctx, versionId, authorId, attrId).orElse(null);
    }

    @Override
    protected DocSubVersionAttrValue makeItem() {
        return new DocSubVersionAttrValue();
    }

    public List<DocSubVersionAttrValue> loadDocSubVersionAttributes(AppContext ctx, String authorId, String versionId) throws SQLException {

        return new SubVersionAttributeValueLoader(builder -> {}, this::makeItem).loadSubVersionAttributes(ctx, versionId, authorId);
    }

    /**
     * Fills docAttrTable with one Vector per document version ID. A null table means nothing is
     * loaded. The table is cleared first, so entries from earlier calls never survive, and each
     * value is appended to the Vector for its own version ID, created the first time that ID
     * appears.
     */
    public void loadDocSubVersionAttributesByCategoryAndIds(AppContext ctx, List<String> versionIDs, String ownerID, Hashtable<String, Vector<DocSubVersionAttrValue>> docAttrTable)
            throws SQLException {

        if (docAttrTable == null) return;
        docAttrTable.clear();
        new SubVersionAttributeValueLoader(options -> {
                options.loadUsingCategory(true);
                options.loadBasicDocumentInfo(true);
                options.includeEmptyAttributes(true);
            }, this::makeItem)
            .loadSubVersionssAttributes(ctx, versionIDs, ownerID)
            .forEach(attributeValue -> docAttrTable.computeIfAbsent(attributeValue.getDocumentVersionID(), k ->
                    new Vector<DocSubVersionAttrValue>()).add(attributeValue));
    }

    public void insert(AppContext ctx, String Id, BaseObject base)
            throws SQLException, Exception {
        super.insert(ctx, getTableName(), Id, base);
    }

    /**
     * Looks up an existing row with the same author, version and attribute and hands it to the
     * base insert with the new object; the lookup result is null when no such row exists.
     */
    public void insert(AppContext ctx, BaseObject base)
            throws SQLException, Exception {

        String authorId = ((DocSubVersionAttrValue) base).getSubversionAuthorID();
        String versionId = ((DocSubVersionAttrValue) base).getDocumentVersionID();
        String attrId = ((DocSubVersionAttrValue) base).getAttributeID();
        DocSubVersionAttrValue existObject = findDocSubVersionAttribute(ctx, authorId, versionId, attrId);

        super.insert(ctx, existObject, base);
    }

    protected void setupResultFields(SqlSelectFormatter formatter) {
        // does nothing
    }

    /**
     * Adds owner and version as ID fields before the inherited fields. Exceptions are logged and
     * not rethrown, so the caller goes on with whatever fields were added.
     */
    protected void setupData(SqlUpdateFormatter formatter,
                             BaseObject object) {
        try {
            formatter.addIdField(Columns.AUTHOR_ID,
                    ((DocSubVersionAttrValue) object).getSubversionAuthorID());
            formatter.addIdField(Columns.VERSION_ID,
                    ((DocSubVersionAttrValue) object).getDocumentVersionID());
            super.setupData(formatter, object);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "setupData", ex);
        }
    }


    /**
     * XML values are stored apart from the main row: the string value is encoded as UTF-8 and
     * written through updateImage into Attr_Value_XML of the row with this object's ID.
     */
    protected void saveSubitems(AppContext ctx, BaseObject object)
            throws SQLException, Exception {
        DocSubVersionAttrValue docSubVerAttr = (DocSubVersionAttrValue) object;

        if (docSubVerAttr.getUsesXmlValue()) {
            ByteArrayInputStream valueXML = new ByteArrayInputStream(docSubVerAttr.getValueAsString().getBytes("UTF-8"));
            super.updateImage(ctx, TABLENAME, "Attr_Value_XML", object.getObjectID(), valueXML);
        }
    }


    @Deprecated
    public void markAsDeleted(AppContext ctx, String Id)
            throws SQLException, Exception {
        DocSubVersionAttrValue docValue = new DocSubVersionAttrValue();
        load(ctx, Id, docValue);
        markAsDeleted(ctx, Id, TABLENAME, null, false);
    }

    public void destroy(AppContext ctx, String Id)
            throws SQLException, Exception {
        destroy(ctx, Id, TABLENAME);
    }

    /**
     * Removes every row whose Version_Id equals docVersionId by passing a one-entry
     * column-to-value map to the base foreign-key delete.
     */
    public void destroyByVersionID(AppContext ctx, String docVersionId)
            throws SQLException, Exception {
        Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
        foriegnKeyTable.put(Columns.VERSION_ID, docVersionId);
        destroyByForeignKey(ctx, foriegnKeyTable, TABLENAME);
    }

    public BaseAttrValue getNewValueObject() {
        return new DocSubVersionAttrValue();
    }

    @Override
    public String getFKColumnName() {
        return "Sub_Version_Attr_Id";
    }

    /**
     * IDs come from the context's generator and are scoped to the current site ID.
     */
    public String getNewID(AppContext ctx) throws SQLException {
        return ctx.getIdGenerator().getNextDocSubVersionAttrIndex(ctx.getSiteID());
    }
}
