/*
 * Stores Attribute rows in the Attributes table and keeps two static caches shared by every
 * instance: an ID-to-Attribute map and a lazily built set of IDs of attributes used as milestones.
 * Rows are read either from table columns through loadData or from ATTR_-prefixed view columns
 * through loadViewData, and setupData maps an Attribute onto an update formatter for writing.
 * update, insert, markAsDeleted, markAsDeletedForce, destroy and refreshCacheByRSId each change
 * the ID cache after their database work. getAttribute and findAttributeByName read only that
 * cache, so they return null until populateAttributesCache has run. Deletion either checks
 * dependent tables selected by a bit mask and refuses if any row refers to the attribute, or
 * soft-deletes those dependent rows first.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.collect.Sets;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Besides the CRUD work, removing an attribute from the database through markAsDeleted,
 * markAsDeletedForce or destroy also removes it from the ID cache, so callers need not call
 * cacheDelete after these.
 */
public class AttributeDB extends BaseObjectDB implements IDestroy
{  
    /**
     * Also passed to setView as the source in loadByIds, loadByName and loadByNames.
     */
    public static final String TABLENAME = "Attributes";

    private static final Logger _logger = LogMgr.getLogger(AttributeDB.class);
    
    /**
     * Static and keyed by object ID; Hashtable synchronizes each single call, but loops over its
     * values or keys elsewhere in the class are not synchronized as a whole.
     */
    private static Hashtable<String, Attribute> attributesCache = new Hashtable<String, Attribute>();
    // cache of the ids of attributes that are used as milestone attributes.
    private static Set<String>milestoneAttributesCache=null;


    /**
     * Base-table column names, used by loadData, setupData and the name where clauses.
     */
    public class Columns
    {
        public static final String Name = "AttributeName";
        public static final String Description = "Description";
        public static final String Unit = "Unit_Type_id";
        public static final String RSet = "RSet_Id";
        public static final String Type = "Attr_Type";
        public static final String DefaultExpression = "DefExp";
        public static final String DocReferenceMode = "Doc_Reference_Mode";
        public static final String ReferenceCategoryID = "Reference_Category_Id";
        public static final String IncludeInBOM = "Add_To_BOM";
        public static final String IncludeInBOMEditable = "Add_To_BOM_Editable";
        public static final String ShowCount = "Show_Count";
        public static final String LanguageTag = "languageTag";
        public static final String RightToLeft = "RightToLeft";        
    }

    /**
     * View column names read by loadViewData and requested by setupViewResultFields; some differ
     * from the table names by more than the prefix, e.g. Doc_Reference_Mode becomes
     * ATTR_DocRefMode, so the two lists cannot be derived from each other.
     */
    public class ViewColumns
    {
        public static final String ID = "ATTR_ID";
        public static final String Deleted = "ATTR_Deleted";
        public static final String LastModified = "ATTR_last_modified";
        public static final String Name = "ATTR_AttributeName";
        public static final String Description = "ATTR_Description";
        public static final String Unit = "ATTR_Unit_Type_id";
        public static final String RSet = "ATTR_RSet_Id";
        public static final String Type = "ATTR_Type";
        public static final String DefaultExpression = "ATTR_DefExp";
        public static final String DocReferenceMode = "ATTR_DocRefMode";
        public static final String ReferenceCategoryID = "ATTR_RefCategory_Id";
        public static final String IncludeInBOM = "ATTR_AddToBOM";
        public static final String IncludeInBOMEditable = "ATTR_AddToBOM_Editable";
        public static final String ShowCount = "ATTR_ShowCount";
        public static final String LanguageTag = "ATTR_languageTag";
        public static final String RightToLeft = "ATTR_RightToLeft";
         
    }

    /**
     * Because this adds nothing, the calls to setupResultFields in loadByName and loadByNames
     * contribute no result fields to their queries.
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter)
    {
        // Not needed. Use setupViewResultFields and loadViewData instead.
    }

    /**
     * Entries are only added or replaced, never cleared, so an attribute already cached but absent
     * from the loaded list stays in the cache.
     */
    public static void populateAttributesCache(AppContext ctx) throws SQLException, Exception
    {
        AttributeListDB attributeListDB = new AttributeListDB();

        Vector<Attribute> attributes = new Vector<Attribute>();

        // The third argument is passed as null; the loaded list is whatever AttributeListDB
        // returns for that.
        attributeListDB.loadList(ctx, attributes, null);

        for (Attribute attribute : attributes)
        {
            attributesCache.put(attribute.getObjectID(), attribute);
        }
    }
    
    public static Attribute getAttribute(String attrID)
    {
        // A string that is not in ID format returns null without a cache lookup.
        if (IdGenerator.isIDFormat(attrID) == false)
        {
            return null;
        }

        // Also null when the ID is well formed but not cached, e.g. before populateAttributesCache
        // has run.
        return attributesCache.get(attrID);
    }

    /**
     * This method take into account the entities that use {@link Attribute}, including:
     * <ul>
     *   <li>{@link ComplexApprovalRule}s</li>
     *   <li>{@link ComplexApprovalStage}s</li>
     *   <li>{@link DocVersionApprovalInfo}s</li>
     *   <li>{@link ProjectWcTask}s</li>
     *   <li>{@link Project}s</li>
     * </ul>
     * This method does not check {@link Subversion}, nor {@link DocRefAttr}.
     */
    public static synchronized void populateMilestoneAttributesCache(AppContext ctx) {
    	// The method is synchronized, so only one thread builds the set at a time; every other
    	// caller waits and then sees the finished set.
    	try {
	        // Once built, the set is not rebuilt by this method; later calls return at once.
	        if (milestoneAttributesCache == null) {
	        	
	        	// Using temporary variable to prevent concurrency issues.
	        	Set<String>temporaryMilestoneAttributesCache=Sets.newConcurrentHashSet();
	        	// Add all entities that may have milestone flag checked.
	        	ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
	        	// Each loader returns the milestone attribute IDs of its own entity type; the set
	        	// merges them, so an ID used by several types is stored once.
	        	ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
	        	DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
	        	ProjectWcTaskDB projectWcTaskDB = new ProjectWcTaskDB();       		
	        	ProjectDB projectDB = new ProjectDB();	        	
	        	temporaryMilestoneAttributesCache.addAll(complexApprovalRuleDB.loadMilestoneAttributeIds(ctx));
	        	temporaryMilestoneAttributesCache.addAll(complexApprovalStageDB.loadMilestoneAttributeIds(ctx));
	        	temporaryMilestoneAttributesCache.addAll(docVersionApprovalInfoDB.loadMilestoneAttributeIds(ctx));
	        	temporaryMilestoneAttributesCache.addAll(projectWcTaskDB.loadMilestoneAttributeIds(ctx));
	        	temporaryMilestoneAttributesCache.addAll(projectDB.loadMilestoneAttributeIds(ctx));
	        	
	        	// Now set the original milestoneAttributesCache point to our temporary one.
	        	milestoneAttributesCache=temporaryMilestoneAttributesCache;
	        }
    	} catch (Exception ex) {
    		// Any exception from the loaders is wrapped here; since the field is still null, the
    		// next call tries the whole build again.
    		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to populate the milestone attributes cache " + ex.getMessage(), ex);
    	}       
        
    }
    
    /**
     * Returns true if the specified attribute is used a milestone attribute by any ComplexApprovalRule, ComplexApprovalStage, DocVersionApprovalInfo, ProjectWcTask or Project.
     */    
    public static Boolean isMilestoneAttribute(AppContext ctx, String attrID) {    	
        // Builds the set on first use; a build failure propagates as WebCenterRemoteException
        // rather than returning false.
        populateMilestoneAttributesCache(ctx);        
      	// A string not in ID format yields false even if the set were to contain it.
      	return IdGenerator.isIDFormat(attrID) && milestoneAttributesCache != null && milestoneAttributesCache.contains(attrID);       
    }

    /**
     * IDs not in ID format are ignored.
     */
    public static void addMilestoneAttributeToCache(AppContext ctx, String attributeId) {
        if (IdGenerator.isIDFormat(attributeId)) {
            //make sure the cache is populated;
            populateMilestoneAttributesCache(ctx);            
            // The populate call above builds the set first, so the added ID is kept in the built
            // set instead of being skipped while the field is still null.
            if(milestoneAttributesCache != null) {
                milestoneAttributesCache.add(attributeId);
            }
        }        
    }
    
    public static void cacheUpdate(Attribute attribute)
    {
        // Replaces any cached entry with the same object ID.
        attributesCache.put(attribute.getObjectID(), attribute);
    }

    public static void cacheDelete(Attribute attribute)
    {
        // Removes by the attribute's object ID; only the ID cache is touched, not the milestone
        // set.
        attributesCache.remove(attribute.getObjectID());
    }

    public static Attribute findAttributeByName(String name)
    {
        // Linear scan over every cached value; with several attributes of the same name, which one
        // is returned depends on Hashtable iteration order.
        for (Attribute attr : attributesCache.values())
        {
            // Exact, case-sensitive comparison; a null name throws NullPointerException here.
            if (name.equals(attr.getName()))
            {
                return attr;
            }
        }

        return null;
    }
    
    @Override
    protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
    {
        boolean retval = false;

        // The base loader reads the common fields first; attribute columns are read only if it
        // succeeds, otherwise false is returned with the object partly filled.
        retval = super.loadData(rs, object);
        if (retval)
        {
            try
            {
                // A non-Attribute object throws ClassCastException, which the RuntimeException
                // handler logs and rethrows.
                Attribute attribute = (Attribute) object;

                attribute.setName(JdbcUtility.getString(rs, Columns.Name));
                attribute.setDescription(JdbcUtility.getString(rs, Columns.Description));
                attribute.setUnitTypeID(JdbcUtility.getString(rs, Columns.Unit));
                attribute.setRestrictedSetID(JdbcUtility.getID(rs, Columns.RSet));
                attribute.setType(JdbcUtility.getInt(rs, Columns.Type));
                attribute.setDefaultExpression(JdbcUtility.getString(rs, Columns.DefaultExpression));
                attribute.setDocReferenceMode(JdbcUtility.getShort(rs, Columns.DocReferenceMode));
                attribute.setReferenceCategoryID(JdbcUtility.getID(rs, Columns.ReferenceCategoryID));
                attribute.setIncludeInBom(JdbcUtility.getBoolean(rs, Columns.IncludeInBOM));
                attribute.setIncludeInBomEditable(JdbcUtility.getBoolean(rs, Columns.IncludeInBOMEditable));
                attribute.setShowCount(JdbcUtility.getBoolean(rs, Columns.ShowCount));
                attribute.setLanguageTag(JdbcUtility.getString(rs, Columns.LanguageTag));
                attribute.setRightToLeft(JdbcUtility.getBoolean(rs, Columns.RightToLeft));                
                
                retval = true;
            }
            catch (SQLException ex)
            {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
            catch (RuntimeException ex)
            {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
        }

        return retval;
    }
    
    /**
     * Must request exactly the columns loadViewData reads; adding a field means changing both
     * methods.
     */
    public static void setupViewResultFields(SqlSelectFormatter formatter)
    {
        formatter.addResultField(ViewColumns.ID);
        formatter.addResultField(ViewColumns.Deleted);
        formatter.addResultField(ViewColumns.LastModified);

        formatter.addResultField(ViewColumns.Name);
        formatter.addResultField(ViewColumns.Description);
        formatter.addResultField(ViewColumns.Unit);
        formatter.addResultField(ViewColumns.RSet);
        formatter.addResultField(ViewColumns.Type);
        formatter.addResultField(ViewColumns.DefaultExpression);
        formatter.addResultField(ViewColumns.DocReferenceMode);
        formatter.addResultField(ViewColumns.ReferenceCategoryID);
        formatter.addResultField(ViewColumns.IncludeInBOM);
        formatter.addResultField(ViewColumns.IncludeInBOMEditable);
        formatter.addResultField(ViewColumns.ShowCount);
        formatter.addResultField(ViewColumns.LanguageTag);
        formatter.addResultField(ViewColumns.RightToLeft);
        
    }

    /**
     * Unlike loadData there is no base loader here, so ID, deleted flag and timestamp are read
     * directly from the view columns.
     */
    public boolean loadViewData(ResultSet rs, BaseObject object) throws SQLException
    {
        boolean retval = false;

        try
        {
            Attribute attribute = (Attribute) object;

            attribute.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
            attribute.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
            // Read with plain getTimestamp, so a SQL NULL gives a null timestamp.
            attribute.setModTimeStamp(rs.getTimestamp(ViewColumns.LastModified));

            attribute.setName(JdbcUtility.getString(rs, ViewColumns.Name));
            attribute.setDescription(JdbcUtility.getString(rs, ViewColumns.Description));
            attribute.setUnitTypeID(JdbcUtility.getString(rs, ViewColumns.Unit));
            attribute.setRestrictedSetID(JdbcUtility.getID(rs, ViewColumns.RSet));
            attribute.setType(JdbcUtility.getInt(rs, ViewColumns.Type));
            attribute.setDefaultExpression(JdbcUtility.getString(rs, ViewColumns.DefaultExpression));
            attribute.setDocReferenceMode(JdbcUtility.getShort(rs, ViewColumns.DocReferenceMode));
            attribute.setReferenceCategoryID(JdbcUtility.getID(rs, ViewColumns.ReferenceCategoryID));
            attribute.setIncludeInBom(JdbcUtility.getBoolean(rs, ViewColumns.IncludeInBOM));
            attribute.setIncludeInBomEditable(JdbcUtility.getBoolean(rs, ViewColumns.IncludeInBOMEditable));
            attribute.setShowCount(JdbcUtility.getBoolean(rs, ViewColumns.ShowCount));
            attribute.setLanguageTag(JdbcUtility.getString(rs, ViewColumns.LanguageTag));            
            attribute.setRightToLeft(JdbcUtility.getBoolean(rs, ViewColumns.RightToLeft));
            
            retval = true;
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "loadViewData", ex);
            throw ex;
        }
        catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "loadViewData", ex);
            throw ex;
        }

        return retval;
    }
    
    /**
     * Loads by ID from TABLENAME through the base loader.
     */
    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
    {
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Deferred load of the row Id through the fetch handler.
     */
    @SuppressWarnings("unchecked")
    public FetchResult<Attribute> load(FetchHandler fh, AppContext ctx, String Id) {
        // AttributeDB extends the raw BaseObjectDB, so its fetcher is raw too.
        return fh.requestItem(ctx, Id, new BaseObjectDBFetcher(TABLENAME) {
            @Override
            protected BaseObject makeItem() {
                // Supplies the empty Attribute that the fetcher fills for the requested ID.
                return new Attribute();
            }
        });
    }

    // LOAD BY IDS
    public boolean loadByIds(AppContext ctx, Vector<String> ids, Vector<Attribute> list) throws SQLException {
        // The list is emptied first, so it holds only the results of this call.
        list.clear();
        Map<String, Attribute> result = new HashMap<>();
        boolean retval = loadByIds(ctx, ids, result);
        // Rebuilds the list in the order of ids; IDs with no row are skipped and repeated IDs
        // repeat, e.g. ids [B, A, B] with both found gives [B, A, B].
        for (String id : ids) {
            Attribute att = result.get(id);
            if (att != null) {
                list.add(att);
            }
        }
        return retval;
    }

    /**
     * Does not filter on the Deleted column, so soft-deleted attributes are returned too.
     */
    public boolean loadByIds(AppContext ctx, Collection<String> ids, Map<String, Attribute> result) throws SQLException {
        if (!CollectionUtils.checkForValue(ids)) {
            // When checkForValue reports no value, the map is cleared and true returned; otherwise
            // the map is not cleared and loaded rows are added to what it holds.
            result.clear();
            return true;
        }

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // At most 999 IDs go into each query; e.g. 2500 IDs run three queries of 999, 999 and 502.
        for (List<String> idList : CollectionUtils.batch(ids, 999)) {
            // The formatter comes from the context and is reused, so it is cleared before each
            // batch.
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addIdSetWhereField(idList, "ID");
            // Statement and result set are closed at the end of each batch, also when an exception
            // leaves the loop.
            try (Statement statement = ctx.getConnection().createStatement();
                    ResultSet rs = statement.executeQuery(formatter.getStatement())) {
                while (rs.next()) {
                    Attribute attribute = new Attribute();
                    if (!loadData(rs, attribute)) {
                        // Stops at the first row that fails to load; rows from earlier rows and
                        // batches stay in the map.
                        return false;
                    }
                    attribute.successfulUpdate();
                    // Keyed by the loaded object ID, so an ID returned twice keeps the later row.
                    result.put(attribute.getObjectID(), attribute);
                }
            }
        }
        return true;
    }

    public boolean loadByName(AppContext ctx, String objectName, BaseObject base) throws SQLException
    {
        // The two-argument form always matches names case-sensitively.
        final boolean caseSensitive = true;
        return loadByName(ctx, objectName, base, caseSensitive);
    }
    
    public boolean loadByName(AppContext ctx, String objectName, BaseObject base, boolean caseSensitive) throws SQLException
    {
        // Cleared first, so when no row matches the object is left empty and false is returned.
        base.clear();
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            setupResultFields(formatter);
            
            if (!caseSensitive)
            {
                // The case-insensitive branch passes the upper-cased name and a different last
                // argument than the case-sensitive branch; both are passed straight to the
                // formatter.
                formatter.addStringWhereField(objectName.toUpperCase(), Columns.Name, (short) 1, (short) 4);
            }
            else
            {
                formatter.addStringWhereField(objectName, Columns.Name, (short) 1, (short) -1);
            }
            
            // Soft-deleted attributes are excluded.
            formatter.addBooleanWhereField(false, "Deleted");
            // Ordering by name makes the row taken below the first in name order when several
            // match.
            formatter.addOrderByField(Columns.Name);
            
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first row is loaded; any further matches are ignored.
            if(rs.next())
            {
                retval = loadData(rs, base);
                
                if (retval)
                {
                    base.successfulUpdate();
                }
            }
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "loadByName", ex);
            throw ex;
        }
        catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "loadByName", ex);
            throw ex;
        }
        finally
        {
            // Close errors are swallowed so they cannot hide the result or an exception already
            // thrown.
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                
                if (s != null)
                {
                    s.close();
                }
            }
            catch (SQLException ex)
            {
                //nothing
            }
        }
        
        return retval;
    }
    
    // LOAD BY NAMES
    public boolean loadByNames(AppContext ctx, Collection<String> names, Collection<Attribute> result) throws SQLException
    {
        boolean retval = true;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
    	// An empty collection clears the result and returns true without a query; a null
    	// collection throws NullPointerException.
    	if (names.isEmpty())
        {
            result.clear();
            return true;
        }
    	
    	
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            setupResultFields(formatter);
            // With several names each gets its own where field; the first has grouping 1, the last
            // has grouping 2 and connector 1, and any others have grouping 0 and connector 2, e.g.
            // three names give (2,1), (2,0), (1,2) as (connector, grouping).
            if (names.size() > 1)
            {
                int ctr = 0;
                int connector;
                short grouping;
                for (String name : names)
                {
                    connector = 2;
                    grouping = 0;
                    ++ctr;
                    if (ctr == 1)
                    {
                        grouping = 1;
                    }
                    else if (ctr == names.size())
                    {
                        grouping = 2;
                        connector = 1;
                    }
                    formatter.addStringWhereField(name , Columns.Name, (short) 1, (short) 4, connector, grouping);
                }
            }
            else
            {
                // A single name takes the four-argument form, with no connector or grouping.
                for (String name : names)
                {
                    formatter.addStringWhereField(name, Columns.Name, (short) 1, (short) 4);
                }
            }
            // Soft-deleted attributes are excluded for every name.
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Cleared only after the query has run, so a failing query leaves the caller's
            // collection unchanged.
            result.clear();
            // Reading stops at the first row that fails to load; false is returned and the
            // collection keeps the rows loaded before it.
            while (rs.next() && retval)
            {
                Attribute attribute = new Attribute();
                retval = loadData(rs, attribute);
                if (retval)
                {
                    attribute.successfulUpdate();
                    result.add(attribute);
                }
            }
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "loadByNames", ex);
            throw ex;
        }
        catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "loadByNames", ex);
            throw ex;
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            }
            catch (SQLException ex)
            {
                //nothing
            }
        }
        
        return retval;
    }
    
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
    {
        try
        {
            // Any exception here, including a failed cast, is logged and not rethrown, so the
            // caller goes on with the fields added so far.
            Attribute attribute = (Attribute) object;
            
            formatter.addStringField(Columns.Name, attribute.getName(), false);
            formatter.addStringField(Columns.Description, attribute.getDescription(), false);
            formatter.addIdField(Columns.Unit, attribute.getUnitTypeID());
            formatter.addIdField(Columns.RSet, attribute.getRestrictedSetID());
            formatter.addIntField(Columns.Type, attribute.getType());
            formatter.addStringField(Columns.DefaultExpression, attribute.getDefaultExpression(), false);
            formatter.addShortField(Columns.DocReferenceMode, attribute.getDocReferenceMode());
            formatter.addIdField(Columns.ReferenceCategoryID, attribute.getReferenceCategoryID());
            formatter.addBooleanField(Columns.IncludeInBOM, attribute.getIncludeInBom());
            formatter.addBooleanField(Columns.IncludeInBOMEditable, attribute.getIncludeInBomEditable());
            formatter.addBooleanField(Columns.ShowCount, attribute.getShowCount());
            formatter.addStringField(Columns.LanguageTag, attribute.getLanguageTag(), false);
            formatter.addBooleanField(Columns.RightToLeft, attribute.isRightToLeft());            
            // The deleted flag is written too, so saving an Attribute also stores its deleted
            // state.
            formatter.addBooleanField("Deleted", attribute.isDeleted());
        }
        catch (Exception ex)
        {
            _logger.log(Level.SEVERE, "setupData", ex);
        }
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception, NameConflictException
    {
        // An unmodified object returns here, skipping the write, the dirty marks and the cache
        // refresh.
        if (!base.isModified())
        {
            return;
        }
        // The name check is passed the object's own ID, so keeping the current name does not count
        // as a conflict; a conflict throws before anything is written.
        if (super.checkNameOnUpdate(ctx, TABLENAME, Columns.Name, ((Attribute) base).getName(), ((Attribute) base).getObjectID()))
        {
            throw new NameConflictException("Name is in use.");
        }
        super.update(ctx, TABLENAME, base);
        
        // Runs only after the row update succeeds, so a failed update leaves categories and task
        // types unmarked.
        CategoryDB.markCategoryAsDirty(ctx, base.getObjectID());
        WcTaskTypeDB.markTaskTypeAsDirty(ctx, base.getObjectID());
      
        // The cache holds the same object passed in, so later changes to that object show in the
        // cache.
        attributesCache.put(((Attribute) base).getObjectID(), (Attribute) base);
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, NameConflictException
    {
        // Any existing row with the name counts as a conflict; the row is not written and the
        // cache is not changed.
        if (super.existByName(ctx, TABLENAME, Columns.Name, ((Attribute) base).getName()))
        {
            throw new NameConflictException("Name is in use.");
        }
        super.insert(ctx, TABLENAME, Id, base);
        
        // Cached under the object ID read after the base insert has run.
        attributesCache.put(((Attribute) base).getObjectID(), (Attribute) base);
    }

    public void markAsDeleted(AppContext ctx, String Id) throws SQLForeignKeyException, SQLException, Exception
    {
        // The check uses every mask bit, and a hit throws before anything is changed.
        if (isInUse(ctx, Id)) 
        {
            throw new SQLForeignKeyException("Attribute is in use.");
        }        
        CategoryDB.markCategoryAsDirty(ctx, Id);
        WcTaskTypeDB.markTaskTypeAsDirty(ctx, Id);
        markAsDeleted(ctx, Id, TABLENAME, Columns.Name, false);
        attributesCache.remove(Id);
       // The milestone set is changed only if it has been built; an unbuilt set will read current
       // data when it is first built.
       if (milestoneAttributesCache != null){
        milestoneAttributesCache.remove(Id);
       }
    }

    /**
     * The mask 28 sets all three bits, so every branch of the three-argument overload runs.
     */
    private boolean isInUse(AppContext ctx, String Id) throws SQLException 
    {
        // project (4) | document (8) | task (0x10)
        return isInUse(ctx, Id, 28);
    }
    
    /**
     * Checks stop at the first table with a referring row; DocRefAttr_Properties is checked for
     * any mask, e.g. typeCheck 4 checks Project_Attributes, DocRefAttr_Properties and
     * Attribute_Category_Map, and typeCheck 0 checks DocRefAttr_Properties alone.
     */
    public boolean isInUse(AppContext ctx, String Id, int typeCheck) throws SQLException
    {
        boolean retval = false;
        boolean checkProject = (typeCheck & 4) != 0;
        boolean checkDoc = (typeCheck & 8) != 0;
        boolean checkTask = (typeCheck & 0x10) != 0;
        
        if(checkProject)
        {
            retval = existByForeignKey(ctx, "Project_Attributes", "Attr_Id", Id);
        }
        
        if(!retval && checkDoc)
        {
            retval = existByForeignKey(ctx, "Doc_Attributes", "Attr_Id", Id);
        }
        
        if(!retval && checkTask)
        {
            retval = existByForeignKey(ctx, "Project_WCTask_Specifications", "Attr_Id", Id);
        }  
        
        if(!retval && checkDoc)
        {
            retval = existByForeignKey(ctx, "Doc_Subversion_Attributes", "Attr_Id", Id);
        } 
        
        if(!retval)
        {
            retval = existByForeignKey(ctx, "DocRefAttr_Properties", "Attr_Id", Id);
        }
        
        if(!retval && (checkDoc || checkProject))
        {
            retval = existByForeignKey(ctx, "Attribute_Category_Map", "Attr_Id", Id);
        }
        
        if(!retval && checkTask)
        {
            retval = existByForeignKey(ctx, "WCTask_Type_Specification_Map", "Attr_Id", Id);
        } 
        
        if(!retval && checkDoc)
        {
            // This table uses the column Attribute_Id rather than Attr_Id.
            retval = existByForeignKey(ctx, "Userfield_Attribute_Map", "Attribute_Id", Id);
        } 
        
        return retval;        
    }
    
    /**
     * No usage check is made; referring rows in eight dependent tables are soft-deleted before the
     * attribute row itself.
     */
    public void markAsDeletedForce(AppContext ctx, String Id) throws SQLException, Exception
    {
        markAsDeletedByForeignKey(ctx, "Project_Attributes", Id);
        markAsDeletedByForeignKey(ctx, "Doc_Attributes", Id);
        markAsDeletedByForeignKey(ctx, "Doc_Subversion_Attributes", Id);
        markAsDeletedByForeignKey(ctx, "Project_WCTask_Specifications", Id);
        markAsDeletedByForeignKey(ctx, "WCTask_Type_Specification_Map", Id);
        markAsDeletedByForeignKey(ctx, "DocRefAttr_Properties", Id);
        CategoryDB.markCategoryAsDirty(ctx, Id);
        WcTaskTypeDB.markTaskTypeAsDirty(ctx, Id);
        markAsDeletedByForeignKey(ctx, "Attribute_Category_Map", Id);
        markAsDeletedByForeignKey(ctx, "Userfield_Attribute_Map", Id);
        markAsDeleted(ctx, Id, TABLENAME, Columns.Name, false);
        attributesCache.remove(Id);
        // As in markAsDeleted, the milestone set is changed only if it has been built.
        if (milestoneAttributesCache != null){
        milestoneAttributesCache.remove(Id);
        }
    }

    private void markAsDeletedByForeignKey(AppContext ctx,
            String tableName, String Id) throws SQLException, Exception
    {
        Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
        
        // Table names match case-insensitively; Userfield_Attribute_Map maps to Attribute_Id and
        // every other listed table to Attr_Id.
        if(tableName.equalsIgnoreCase("Project_Attributes"))
        {
            foriegnKeyTable.put("Attr_Id", Id);
        }
        else if(tableName.equalsIgnoreCase("Doc_Attributes"))
        {
            foriegnKeyTable.put("Attr_Id", Id);
        }
        else if (tableName.equalsIgnoreCase("Project_WCTask_Specifications"))
        {
            foriegnKeyTable.put("Attr_Id", Id);
        }
        else if (tableName.equalsIgnoreCase("Doc_Subversion_Attributes"))
        {
            foriegnKeyTable.put("Attr_Id", Id);
        }        
        else if (tableName.equalsIgnoreCase("DocRefAttr_Properties"))
        {
            foriegnKeyTable.put("Attr_Id", Id);
        }        
        else if (tableName.equalsIgnoreCase("Attribute_Category_Map"))
        {
            foriegnKeyTable.put("Attr_Id", Id);
        }        
        else if (tableName.equalsIgnoreCase("Userfield_Attribute_Map"))
        {
            foriegnKeyTable.put("Attribute_Id", Id);
        }
        else if (tableName.equalsIgnoreCase("WCTask_Type_Specification_Map"))
        {
            foriegnKeyTable.put("Attr_Id", Id);
        }        
        
        // A table name not listed above leaves the map empty, and it is still passed on.
        super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, tableName, null, false);
    }

    /**
     * Reloads from the database every cached attribute whose restricted set ID equals RSId; a null
     * RSId throws NullPointerException.
     */
    public void refreshCacheByRSId(AppContext ctx, String RSId) 
            throws SQLException, Exception
    {
        Vector<String> ids = new Vector<String>();
        Vector<Attribute> list = new Vector<Attribute>();
        
        // Only cached attributes are considered; uncached ones using the set are not loaded here.
        for(String attId : attributesCache.keySet())
        {
            if(RSId.equals(attributesCache.get(attId).getRestrictedSetID()))
            {
                ids.add(attId);
            }
        }
        
        loadByIds(ctx, ids, list);
        
        for(String attId : ids)
        {
            // All matching entries are removed before the reloaded ones are put back, so an
            // attribute whose row was not returned drops out of the cache.
            attributesCache.remove(attId);
        }
        
        for(Attribute attribute : list)
        {
            attributesCache.put(attribute.getObjectID(), attribute);
        }
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException
    {
        try
        {
            // Mapping rows whose Attr_Id matches are removed first, then the attribute row, so no
            // mapping row is left referring to a removed attribute.
            super.destroyByForeignKey(ctx, "Attr_Id", Id, "Attribute_Category_Map");
            destroy(ctx, Id, TABLENAME);
            // Only the ID cache is updated here.
            attributesCache.remove(Id);
        }
        catch (SQLException ex)
        {
            // Errors are logged and rethrown. On failure the cache entry is kept, and the
            // milestone cache is never touched here.
            _logger.log(Level.SEVERE, "destroy", ex);
            throw ex;
        }
    }
    /**
     * Attributes have no sub-items, so nothing is saved here.
     */
    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object)throws SQLException, Exception
    {
    }
    
    protected void updateRecordTimestamp(AppContext ctx, String Id, Timestamp ts) throws SQLException
    {
        // Delegates to the base method for this table.
        updateRecordTimestamp(ctx, TABLENAME, Id, ts);
    }
}
