/*
 * Stores Category records in the Categories table through the generic BaseObjectDB base class. It
 * rejects duplicate names on insert and update, and maps rows from the table or from a view with
 * CAT_-prefixed columns onto Category objects. Deletion comes in three forms: markAsDeleted
 * refuses when other tables refer to the category, markAsDeletedForce first sets those references
 * to null, and destroy removes rows. A second group of methods links categories to attributes
 * through Attribute_Category_Map. They add and remove mappings, list them by display order, and
 * find or flag categories that hold an attribute directly (first level) or through an attribute
 * whose reference category holds it (second level). Most methods take a shared select or update
 * formatter from the AppContext and clear it first, so each statement string must be taken from a
 * formatter before that formatter is used again.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data-access object for categories; tableName and makeItem tell the generic base class which
 * table to query and what kind of item to create for each row.
 */
public class CategoryDB extends BaseObjectDB<Category> implements IDestroy{
	
	private static final Logger _logger = LogMgr.getLogger( CategoryDB.class);

	public static final String TABLENAME = "Categories";
    
    /** Names of the default categories */
    public static final class DefaultCategoryNames
    {
    	public static final String DesingCategoryName = "DEFAULT DESIGN CATEGORY";
    	public static final String MfgCategoryName = "DEFAULT MANUFACTURING CATEGORY";
    	public static final String A3DCategoryName = "DEFAULT A3D CATEGORY";
    }    
    
    /**
     * Column names of the Categories table itself, used by loadData, setupData and the name
     * checks; the shared ID, Deleted and last_modified columns are written as literals elsewhere
     * in this class.
     */
    public class Columns {

        public static final String NAME = "CategoryName";
        public static final String DESCRIPTION = "Description";
        public static final String CATEGORYXML = "CategoryXML";
        public static final String CATXMLDIRTY = "CategoryXMLDirty";
    }  

    /**
     * The same fields as read from a view where every column carries the CAT_ prefix; only
     * loadViewData reads these, and they include no XML dirty flag.
     */
    public class ViewColumns {
    	public static final String ID = "CAT_ID";
        public static final String Deleted = "CAT_Deleted";
        public static final String LastModified = "CAT_last_modified";        
        public static final String NAME = "CAT_CategoryName";
        public static final String DESCRIPTION = "CAT_Description";
        public static final String CATAGORYXML = "CAT_CategoryXML";
    }
    
	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected Category makeItem() {
		return new Category();
	}
	
	/**
	 * The default row loader includes the category XML; loadNoXml redirects this method to the
	 * variant that skips it.
	 */
	@Override
	protected boolean loadData( ResultSet rs, Category category) throws SQLException {
		return loadData(rs,category,true);
	}
	
	/**
	 * The base class fills the common fields first, and the category columns are read only if that
	 * succeeds. With loadXML false the XML column is never read, so a result set without it still
	 * loads. Returns false only when the base load returns false; read errors are logged and
	 * rethrown.
	 */
	protected boolean loadData( ResultSet rs, Category category, boolean loadXML) throws SQLException {
		boolean retval = false;
		retval = super.loadData(rs,category);
		if( retval ) {
			try{
				category.setName( JdbcUtility.getString( rs, Columns.NAME ) );
		        category.setDescription( JdbcUtility.getString( rs, Columns.DESCRIPTION ) );
		        if(loadXML)
		        	category.setCategoryXML( JdbcUtility.getBytes( rs, Columns.CATEGORYXML ) );
		        category.setCategoryXMLDirty( JdbcUtility.getBoolean(rs, Columns.CATXMLDIRTY) );
		        // Values just read match the database, so the object is marked loaded and
		        // unmodified.
		        category.setLoaded( true );
		        category.setModified( false );
				retval = true;
			}
			catch(SQLException | RuntimeException ex) {
				_logger.log(Level.SEVERE, "CategoryDB::loadData", ex);
				throw ex;
			}
		}
		return retval;
	}
	
	/**
	 * Reads a view row by itself rather than through the base loader, setting id, deleted flag and
	 * timestamp from the CAT_ columns. The XML dirty flag is not set here. Any failure is logged
	 * and rethrown, so the method either returns true or throws.
	 */
	public boolean loadViewData( ResultSet rs, Category category) throws Exception{
		boolean retval = false;
		try{
			category.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			category.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
			category.setModTimeStamp(rs.getTimestamp(ViewColumns.LastModified)); 
			category.setName( JdbcUtility.getString( rs, ViewColumns.NAME ) );
	        category.setDescription( JdbcUtility.getString( rs, ViewColumns.DESCRIPTION ) );
	        category.setCategoryXML( JdbcUtility.getBytes( rs, ViewColumns.CATAGORYXML ) ); 
	        category.setModified( false );
	        category.setLoaded( true );
	        retval = true;
		}
		catch(Exception ex) {
			_logger.log(Level.SEVERE, "CategoryDB::loadViewData", ex);
			throw ex;
		}
		return retval;
	}
	
	
	/**
	 * Loads one category by id from the Categories table through the base class and reports
	 * whether it was found.
	 */
	public boolean load( AppContext ctx, String id, Category base ) throws SQLException {
			
		boolean retval = false;
		
		retval = super.load(ctx, tableName(), id, base);
		
		return retval;
	}
	
	/**
	 * Loads the category through the FetchHandler without its (large) category XML.
	 */
	public FetchResult<Category> loadNoXml(FetchHandler fh, AppContext ctx, String id) {
		// An anonymous subclass makes the two-argument loadData skip the XML; the fetcher below is
		// created as an inner instance of noXmlDB, so it is bound to that subclass rather than to
		// this object.
		CategoryDB noXmlDB = new CategoryDB() {
			@Override
			protected boolean loadData(ResultSet rs, Category category) throws SQLException {
				return loadData(rs, category, false);
			}
		};
		return fh.requestItem(ctx, id, noXmlDB.new BaseObjectDBFetcher<Category>(TABLENAME) {
			@Override
			protected Category makeItem() {
				return new Category();
			}
		});
	}

	@SuppressWarnings("resource")
	@Override
	public void update( AppContext ctx, Category base  ) throws Exception
	{
		
		// checkNameOnUpdate gets the category's own id as well as its name; a true result means
		// the name conflicts and nothing is written.
		if( checkNameOnUpdate(ctx, tableName(), Columns.NAME, base.getName(), base.getObjectID()))		
		{
			throw new NameConflictException("Name is in use.");
			
		}
		else{
			super.update(ctx, tableName(), base);
		}
		
	}
	
	@Override
	public void insert(AppContext ctx, String id, Category base)
			throws Exception {
		// Any existing row with this name, found before the insert, raises NameConflictException
		// and no row is inserted.
		if( existByName( ctx, tableName(), Columns.NAME, base.getName() ) )
		{
			throw new NameConflictException("Name is in use.");
		}
		else
		{
			super.insert(ctx, tableName(), id,  base);
		}
	}
	
	/**
	 * Adds the result fields without the category XML when loadXML is false.
	 */
	protected void setupResultFields( SqlSelectFormatter formatter, boolean loadXML ) {
		// With loadXML false, every column except CategoryXML is listed. With true, nothing is
		// added and the formatter's result fields stay as they were.
		if (!loadXML) {
			formatter.addResultField( "ID" );
			formatter.addResultField( "Deleted" );
			formatter.addResultField( "last_modified" );
			formatter.addResultField( Columns.NAME);
			formatter.addResultField( Columns.DESCRIPTION );
			formatter.addResultField( Columns.CATXMLDIRTY );
		}
	}
	
	/**
	 * Adds no result fields of its own.
	 */
	@Override
	protected void setupResultFields( SqlSelectFormatter formatter ) {

	}
	
	@Override
    protected void setupData( SqlUpdateFormatter formatter, Category object) {
        try {
            formatter.addStringField( Columns.NAME, object.getName(), false);
            formatter.addStringField( Columns.DESCRIPTION, object.getDescription(), false );
            byte[] viewXML = object.getCategoryXML();
    		if( viewXML == null ) {
    			formatter.addBytesField( Columns.CATEGORYXML, null );
    		}
    		else {
    			formatter.addPreparedByteArrayField( Columns.CATEGORYXML, viewXML);
    		}
    		formatter.addBooleanField(Columns.CATXMLDIRTY, false);
    		formatter.addBooleanField("Deleted", object.isDeleted());
        }
        catch (Exception ex ){
            _logger.log(Level.SEVERE, "CategoryDB::setupData", ex);
            
        }
    }
	
	/**
	 * Categories save no sub-items with them; attribute mappings are written through addAttribute
	 * and removeAttributes instead.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, Category object) throws Exception 
	{

	}
		
	public void markAsDeleted(AppContext ctx, String id) throws Exception {
		
		// Check if anything is using this category.  If it is, throw an exception and
		// do not delete it.
		if( isInUse(ctx, id) ) {
			throw new SQLForeignKeyException("Category is in use by other objects");
		}
		
		Map<String, String> foriegnKeyTable = new HashMap<String, String>();
		foriegnKeyTable.put("Category_Id", id);
		// Mapping rows go first, then Projects and Doc_Version references are updated with null as
		// the new value, and the category row is marked deleted last.
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Attribute_Category_Map", null, false);
		updateByForeignKey(ctx, "Projects", "Category_Id", id, null, true );
		updateByForeignKey(ctx, "Doc_Version", "Category_Id", id, null, true );
		markAsDeleted(ctx, id, tableName(), Columns.NAME, false );
			
	}
	
	/**
	 * Checks five referencing tables in turn and stops at the first hit. Attribute_Category_Map is
	 * not among them, so attribute mappings alone never block deletion.
	 */
	protected boolean isInUse( AppContext ctx, String id ) throws Exception {
		boolean retval = existByForeignKey( ctx, "Projects", "Category_Id", id );
		
		if( retval == false ) {
			retval = existByForeignKey( ctx, "Doc_Version", "Category_Id", id );
		}
		
		if( retval == false ) {
			retval = existByForeignKey( ctx, "WCTask_type", "def_doc_attr_cat_id", id );
		}
		
		if( retval == false ) {
			retval = existByForeignKey( ctx, "Attributes", "Reference_Category_Id", id );
		}
		
		if (retval == false) {
			retval = existByForeignKey(ctx, "DOCTYPE_AUTONAMING", "Category_Id", id);
		}
		
		return (retval);	
	}
	
	/**
	 * Unlike markAsDeleted, this never refuses. Each table that isInUse checks has its category
	 * column set to null first, then the mappings and the category row are marked deleted.
	 */
	public void markAsDeletedForce(AppContext ctx, String id) throws Exception {
		// just change to null and continue	
		changeProjectsCategory( ctx, id, null );
		changeDocsCategory( ctx, id, null );
		changeTaskTypesCategory(ctx, id, null);
		changeAttributeReferenceCategory( ctx, id, null);
		changeDocTypeAutonamingCategory(ctx, id, null);
		
		Map<String, String> foriegnKeyTable = new HashMap<String, String>();
		foriegnKeyTable.put("Category_Id", id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Attribute_Category_Map", null, false);
		markAsDeleted(ctx, id, tableName(), Columns.NAME, false);
	}
	
	/**
	 * Moves every project on oldCategoryId to newCategoryId; a null new id detaches them.
	 */
	protected void changeProjectsCategory( AppContext ctx, String oldCategoryId, String newCategoryId ) throws Exception {
		updateByForeignKey( ctx, "Projects", "Category_Id", oldCategoryId, newCategoryId );
	}
	
	/**
	 * Moves every document version on oldCategoryId to newCategoryId; a null new id detaches them.
	 */
	protected void changeDocsCategory( AppContext ctx, String oldCategoryId, String newCategoryId ) throws Exception {
		updateByForeignKey( ctx, "Doc_Version", "Category_Id", oldCategoryId, newCategoryId );
	}
	
	/**
	 * Moves task types whose default document attribute category is oldCategoryId to
	 * newCategoryId.
	 */
	protected void changeTaskTypesCategory( AppContext ctx, String oldCategoryId, String newCategoryId ) throws Exception {
		updateByForeignKey( ctx, "WCTask_type", "def_doc_attr_cat_id", oldCategoryId, newCategoryId, true );
	}

	/**
	 * Moves attributes whose reference category is oldCatId to newCatId.
	 */
	protected void changeAttributeReferenceCategory(AppContext ctx, String oldCatId, String newCatId) throws Exception {
		updateByForeignKey( ctx, "Attributes", "Reference_Category_Id", oldCatId, newCatId, true );
	}

	/**
	 * After an attribute change, updates the categories that hold it directly and those that hold
	 * it through a referenced category. Both updates bump last_modified, and they set the dirty
	 * flag only when the name changed.
	 */
	public static void updateCategoryUsingAttribute(AppContext ctx, String attributeID, AttributeUpdateDetails attributeUpdateDetails) throws SQLException 
	{
		markCategoryAsDirtyFirstLevelAttribute(ctx, attributeID, attributeUpdateDetails);
		markCategoryAsDirtySecondLevelAttribute(ctx, attributeID, attributeUpdateDetails);
	}
	
	/**
	 * Builds the update statement touching the categories matched by the given exists sub-select.
	 */
	private static String buildUpdateCategoryStatement(AppContext ctx, String selectWhereStatement, AttributeUpdateDetails attributeUpdateDetails)
	{
		// Uses the update formatter, not the select formatter that built selectWhereStatement, so
		// the sub-select text is not lost when this formatter is cleared.
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addTimestampField("last_modified");
		formatter.addExistsStatement(selectWhereStatement);
		formatter.addBooleanWhereField(false, "Deleted");
		// Only a name change marks the XML dirty; other changes just move last_modified forward.
		if(attributeUpdateDetails.isNameChanged())
		{
			formatter.addBooleanField(Columns.CATXMLDIRTY, true);
		}
		return formatter.getUpdateStatement();
	}


	/**
	 * Collects non-deleted categories that hold the attribute, first-level matches first.
	 * Second-level matches already in the vector are skipped by loadFromResultSet, so each
	 * category appears once.
	 */
	public Vector<Category> loadCategories(AppContext ctx, String attributeID) throws SQLException 
	{
		Vector<Category> categories = new Vector<Category>();
		// 1st level
		String subStatement1stLevel = buildSelectCatWithAttrIDFirstLevel(ctx, attributeID);
		loadFromResultSet(ctx, attributeID, categories, subStatement1stLevel);
		// 2nd level
		String subStatement2ndLevel = buildSelectCatWithAttrIDSecondLevel(ctx, attributeID);
		loadFromResultSet(ctx, attributeID, categories, subStatement2ndLevel);
		
		return categories;
	}

	/**
	 * Load all the catgories to the list from result set
	 * @param ctx
	 * @param attributeID
	 * @param categories
	 * @param selectStatement
	 * @throws SQLException
	 */
	private void loadFromResultSet(AppContext ctx, String attributeID, List<Category> categories, String selectStatement) throws SQLException {
		String statementString = null;
		
		/*
		 * create a set containing all the ids of categories
		 */
		HashSet<String> catIDs = new HashSet<String>();
		// Seeds the id set with the categories already in the list, so HashSet.add below returns
		// false for repeats across calls as well as within one result.
		for (Category category : categories) {
			catIDs.add(category.getObjectID());
		}
		
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// The sub-select string was built earlier with this same formatter, so clearing it
			// here does not affect that string.
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addBooleanWhereField(false, "Deleted");			
			formatter.addExistsStatement(selectStatement);
			statementString = formatter.getStatement();
			try (Statement st = ctx.getConnection().createStatement();
							ResultSet rset = st.executeQuery(statementString)) {
				
				while (rset.next()) {
					Category category = new Category();
					// loadData with false skips the XML column, so categories listed this way
					// carry no XML.
					boolean retval = loadData(rset, category, false);
					if (retval) {
						// skip categories that are already in the list
						if(catIDs.add(category.getObjectID()))
						{
							category.setLoaded(true);
							category.setModified(false);
							categories.add(category);
						}
					}
				}
				
			}
			
		} 
		catch (Exception ex) {
			_logger.logp(Level.SEVERE, "CategoryDB", "loadFromResultSet", statementString,  ex);
			
			throw ex;
		} 
	}		
	
	/**
	 * 1st Level Searching by attribute Id and search all the categoryId in the Attribute_Category_Map table
	 * return Select Statement
	 * @param ctx
	 * @param attributeID
	 * @return
	 */
	private static String buildSelectCatWithAttrIDFirstLevel(AppContext ctx, String attributeID) {
		SqlSelectFormatter selectFormatter = ctx.getSqlSelectFormatter();
		selectFormatter.clear();
		selectFormatter.setView("Attribute_Category_Map");
		// Ties the sub-select to the outer Categories row, so the statement only makes sense
		// inside an EXISTS over Categories.
		selectFormatter.addColumnWhereField("Attribute_Category_Map" + "." + "Category_Id", CategoryDB.TABLENAME + "." + "ID");
		selectFormatter.addIdWhereField(attributeID, "Attr_Id", (short) 1);
		selectFormatter.addBooleanWhereField(false, "Deleted");
		return selectFormatter.getStatement();
	}
	
	/**
	 *  2nd Level Searching by attribute Id and search all the categoryId in the Attribute_Category Table
	 * return Select Statement
	 * @param ctx
	 * @param attrID
	 * @return
	 */
	private static String buildSelectCatWithAttrIDSecondLevel(AppContext ctx, String attrID) {		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		String ACM1= "acm1";
		String ACM2= "acm2";
		String CATINNER = "Categories_inner";
		formatter.setView("Attributes");
			
		// Aliases acm1 and acm2 let the mapping table appear twice. acm1 links the outer category
		// to an attribute, whose reference category (Categories_inner) is linked through acm2 to
		// the searched attribute. Example: category A holds attribute R, R's Reference_Category_Id
		// is B, and B holds attrID, so A matches.
		formatter.addJoin("Attribute_Category_Map",ACM1, "Attributes" + "." + "ID" , ACM1+ "."+"Attr_Id", (short) 0);
		formatter.addJoin(CategoryDB.TABLENAME,CATINNER,"Attributes" + "." +"Reference_Category_Id",CATINNER +"."+"ID", (short) 0);	
		formatter.addJoin("Attribute_Category_Map", ACM2 , CATINNER+"."+"ID", ACM2+"."+"Category_Id", (short) 0);
		
		formatter.addIdWhereField( attrID, ACM2+"."+"Attr_Id", (short) 1 );
		// Ties the search to the outer Categories row, as in the first-level sub-select.
		formatter.addColumnWhereField(ACM1+"."+"Category_Id", CategoryDB.TABLENAME + "." + "ID");
		formatter.addBooleanWhereField(false,CategoryDB.TABLENAME+ "." + "Deleted");
		formatter.addBooleanWhereField(false, ACM1+"."+"Deleted");
		formatter.addBooleanWhereField(false,ACM2+"."+"Deleted");
		formatter.addBooleanWhereField(false,"Attributes"+"."+"Deleted");
		
		return formatter.getStatement();
		
	}
	
	/**
	 * 2nd Level Searching by attribute Id and search all the categoryId in the 
	 * Attributes's Table and Attribute_Category Table
	 * Marked those category as dirty
	 * @param ctx
	 * @param attributeID
	 * @throws SQLException
	 */
	private static void markCategoryAsDirtySecondLevelAttribute(AppContext ctx, String attributeID, AttributeUpdateDetails attributeUpdateDetails) throws SQLException
	{
		String statementString = "";
		try
		{
			String selectStatement = buildSelectCatWithAttrIDSecondLevel(ctx, attributeID);
			// The sub-select is already a finished string when the update formatter places it in
			// its EXISTS clause.
			String updateStatement = buildUpdateCategoryStatement(ctx, selectStatement, attributeUpdateDetails);
			try(Statement s = ctx.getConnection().createStatement();)
			{
				// Executes the statement text directly, with no bound parameters.
				s.executeUpdate(updateStatement);
			}
		}
		catch(SQLException ex)
		{
			_logger.logp(Level.SEVERE, null, "markCategoryAsDirtySecondLevelAttribute",statementString, ex);
			throw ex;
		}
	}

	/**
	 * 1st Level Searching by attribute Id and search all the categoryId in the Attribute_Category_Map table
	 * Marked those category as dirty
	 * @param ctx
	 * @param attributeID
	 * @throws SQLException
	 */
	private static void markCategoryAsDirtyFirstLevelAttribute(AppContext ctx, String attributeID, AttributeUpdateDetails attributeUpdateDetails) throws SQLException 
	{
		String statementString = "";
		try
		{
			String selectStatement = buildSelectCatWithAttrIDFirstLevel(ctx, attributeID);
			String updateStatement = buildUpdateCategoryStatement(ctx, selectStatement,attributeUpdateDetails);
			
			try(Statement s = ctx.getConnection().createStatement();)
			{
				// First-level matches are updated here; updateCategoryUsingAttribute calls this
				// before the second-level update.
				s.executeUpdate(updateStatement);
			}
		}
		catch(SQLException ex)
		{
			_logger.logp(Level.SEVERE, null, "markCategoryAsDirty",statementString, ex);
			throw ex;
		}
		
	}	

	protected void changeDocTypeAutonamingCategory( AppContext ctx, String oldCategoryId, String newCategoryId ) throws Exception {
		// Moves DOCTYPE_AUTONAMING rows from oldCategoryId to newCategoryId. Category_Option
		// becomes 1 when the new value has ID format and 2 when it does not.
		List<Triplet<String,String, Short>> newValues = new ArrayList<Triplet<String,String,Short>>();
		newValues.add(new Triplet<String, String, Short>(newCategoryId, "Category_Id", (short) 8));
		if (!IdGenerator.isIDFormat(newCategoryId)){
			newValues.add(new Triplet<String, String, Short>(Integer.toString(2), "Category_Option", (short) 6));
		} else {
			newValues.add(new Triplet<String, String, Short>(Integer.toString(1), "Category_Option", (short) 6));
		}
		List<Pair<String,String>> conditions = new ArrayList<Pair<String, String>>();
		conditions.add(new Pair<String, String>(oldCategoryId, "Category_Id"));
		
		updateByConditions(ctx, "DOCTYPE_AUTONAMING", newValues, conditions, true);
	
		//No category id given: also update the category option for category_id null and project_id null 
		if (!IdGenerator.isIDFormat(newCategoryId)){
			conditions.clear();
			newValues.clear();
			conditions.add(new Pair<String, String>(null, "Category_Id"));
			conditions.add(new Pair<String, String>(null, "Project_ID"));
			newValues.add(new Triplet<String, String, Short>(Integer.toString(0), "Category_Option", (short) 6));
			updateByConditions(ctx, "DOCTYPE_AUTONAMING", newValues, conditions, true);
		}		
		
	}
	
	//needed for IDestroy
	@Override
	public void destroy( AppContext ctx, String id ) throws Exception {
		// When force cascade is on, projects and documents are detached and the category's
		// mappings are destroyed before the row itself; otherwise only the row is removed. Only
		// SQLException is logged here before it is rethrown.
		try{
			if( isForceCascadeDelete(ctx) ) {
				//-for projects and docs -change the category to null
					changeProjectsCategory( ctx, id, null);
					changeDocsCategory( ctx, id, null);
					super.destroyByForeignKey( ctx, "Category_Id", id, "Attribute_Category_Map" );
				
			}
			destroy( ctx, id, TABLENAME );
		}
		catch(SQLException ex) {
			_logger.log(Level.SEVERE, "CategoryDB::destroy", ex);
			throw ex;
		}
	}
	
	/**
	 * Adds an attribute to the category after its last one. A mapping deleted earlier is revived.
	 */
	public void addAttribute( AppContext ctx, String categoryID, String attributeID ) throws Exception {
		AttributeCategory object = new AttributeCategory();
		object.setCategoryID( categoryID );
		object.setAttributeID( attributeID );
		// loadAttributeList returns the display order of the last non-deleted mapping in display
		// order, which is the highest, or 0 when there are none, so the first attribute gets 1.
		// Example: orders 1, 2 and 5 give 6. The list filled by that call is discarded.
		object.setDisplayOrder( loadAttributeList( ctx, categoryID, new ArrayList<AttributeCategory>() ) + 1 );
		new AttributeCategoryDB().insert( ctx, ctx.getIdGenerator().getNextAttributeCategoryID( ctx.getSiteID() ), object );
	}

	public void addAttributes( AppContext ctx, String categoryID, Vector<String> attributeIDs ) throws Exception {
		// Each call reloads the list, so attributes get consecutive orders in the vector's order;
		// a failure partway leaves the earlier ones added.
		for( String attributeID : attributeIDs ) {
			addAttribute( ctx, categoryID, attributeID );
		}
	}

	/**
	 * Marks the mappings of the attributes to the category as deleted; an attribute not in the
	 * category is skipped.
	 */
	public void removeAttributes( AppContext ctx, String categoryID, Vector<String> attributeIDs ) throws Exception {
		AttributeCategoryDB objectDB = new AttributeCategoryDB();
		for( String attributeID : attributeIDs ) {
			AttributeCategory object = objectDB.findAttributeCategory( ctx, attributeID, categoryID, true );
			if( object != null ) {
				// Only the mapping is soft-deleted; the remaining mappings keep their display
				// orders, so gaps stay.
				objectDB.markAsDeleted( ctx, object.getObjectID() );
			}
		}
	}

	/**
	 * Loads the attribute maps of the category ordered by display order.
	 * @param ctx
	 * @param categoryID
	 * @param attributeList
	 * @return the display order of the last loaded attribute
	 * @throws Exception
	 */
	public int loadAttributeList( AppContext ctx, String categoryID, List<AttributeCategory> attributeList ) throws Exception {
    	
    	String statementString = "";
    	boolean retval = false;
    	int maxDisplayOrder = 0;
    	try {
	        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	        formatter.clear();
	        formatter.setView("Attribute_Category_Map");
	        formatter.addIdWhereField(categoryID, "Category_Id", (short) 1 );
	        formatter.addBooleanWhereField( false, "Deleted" );
	        formatter.addOrderByField( "display_order" );
	        statementString = formatter.getStatement();
	        try(Statement s = ctx.getConnection().createStatement();
	        		ResultSet rs = s.executeQuery(statementString))
	        {
	        	
		        AttributeCategory object = null;
		        AttributeCategoryDB objectDB = new AttributeCategoryDB();
		        
		        // The caller's list is emptied first, so afterwards it holds only this category's
		        // mappings.
		        attributeList.clear();
		        while( rs.next() ) {
		        	object = new AttributeCategory();
	        		retval = objectDB.loadData( rs, object );
	        		if( retval ) {
	        			// Rows come in ascending display_order, so the last value kept is the
	        			// maximum; rows whose loadData returns false neither change it nor join
	        			// the list.
	        			maxDisplayOrder = object.getDisplayOrder();
	        			object.successfulUpdate();
	        			attributeList.add( object );
	        		}
	        	}
	        }
        }
        catch(Exception ex) {
        	_logger.log(Level.SEVERE, "CategoryDB::loadAttributeList", ex);
        	throw ex;
        }

        retval = true;
    	return maxDisplayOrder;
        
    }
	
	public int loadMaxDisplayOrderForCategory( AppContext ctx, String categoryID) throws Exception {
    	
    	String statementString = "";
    	int retval = 0;
    	try {
	        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	        formatter.clear();
	        formatter.setView("Attribute_Category_Map");
	        // display_order is added with result option 11. The first column of the first row is
	        // returned, or 0 when no row comes back.
	        formatter.addResultField( "display_order", (short) 11 );
	        formatter.addIdWhereField(categoryID, "Category_Id", (short) 1 );
	        formatter.addBooleanWhereField( false, "Deleted" );
	        statementString = formatter.getStatement();
	        try(Statement s = ctx.getConnection().createStatement();
	        		ResultSet rs = s.executeQuery(statementString))
	        {
	        	
				if (rs.next()) {
					retval = JdbcUtility.getInt(rs, 1);
				}
		        
	        }
        }
        catch(Exception ex) {
        	_logger.logp( Level.SEVERE, "CategoryDB", "loadMaxDisplayOrderForCategory", statementString, ex );
        	throw ex;
        }

    	return retval;
    }

	
	/**
	 * Points the base class's timestamp update at the Categories table.
	 */
	protected void updateRecordTimestamp( AppContext ctx, String Id, Timestamp ts ) throws Exception {
		updateRecordTimestamp( ctx, TABLENAME, Id, ts);
	}
	
	/**
	 * Find the category by the name. Assumes that the base object is "dirty".
	 * @param ctx
	 * @param name
	 * @param base
	 * @return
	 * @throws SQLException
	 */
	public boolean findByName( AppContext ctx, String name, Category base) throws SQLException {
    	boolean retval = false;
    	String statementString = "";
        // Clearing first means that a miss leaves base empty rather than holding an earlier
        // category.
        base.clear(); // clear the base object 
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(tableName());
        formatter.addStringWhereField( name, Columns.NAME, (short) 1, (short) 4);
        formatter.addBooleanWhereField( false, "Deleted"  );
        statementString = formatter.getStatement();
        try(Statement s = ctx.getConnection().createStatement();
        	ResultSet rs = s.executeQuery(statementString))	{
            
	        if( rs.next() ) {
	            retval = loadData(rs, base);
	            if( retval ){
	            	base.setLoaded(true);
	            	base.setModified(false);
	            	retval = true;
	            }
	        }
	        
        } 
        catch(SQLException ex) {
        	_logger.log(Level.SEVERE, "CategoryDB::findByName", ex);
        	throw ex;
        }
        
        // Set again outside the match branch, so base reports unmodified even when no row matched.
        base.setModified(false);
        return retval;
    }
	
	public void updateLayout(AppContext ctx, String id, byte[] layoutXML) throws SQLException {
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		PreparedStatement pstmt = null;

		formatter.clear();
		formatter.setView( CategoryDB.TABLENAME );

		// The XML is added as a prepared field, so its bytes are bound to the statement by
		// linkPreparedData rather than written into the SQL text.
		formatter.addPreparedByteArrayField( CategoryDB.Columns.CATEGORYXML,
				layoutXML );

		// Saving a new layout clears the dirty flag and bumps last_modified for this one id.
		formatter.addBooleanField( CategoryDB.Columns.CATXMLDIRTY, false );
		formatter.addTimestampField( "last_modified" );

		formatter.addIdWhereField( id, "ID" );

		try (Statement s = ctx.getConnection().createStatement();) {
			pstmt = ctx.getConnection().prepareStatement(formatter.getUpdateStatement());
			// Binding must happen after the statement is prepared from the formatter's text and
			// before executeUpdate.
			formatter.linkPreparedData(pstmt);
			pstmt.executeUpdate();
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "CategoryDB::updateLayout", ex);
			throw ex;
		} finally {
			// pstmt is not in the try-with-resources header, so it is closed here in finally, on
			// both success and failure.
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}	

	/**
	 * Flags the categories holding attribute attributeId so that their XML is built again.
	 */
	public static void markCategoryAsDirty(AppContext ctx, String attributeId) throws SQLException
	{
		// Sets only the dirty flag and leaves last_modified alone. Only direct mappings count, and
		// the category's own Deleted column is not filtered. ID and DELETED are column names from
		// the base class.
		String statementString = "UPDATE " + TABLENAME + " SET " + Columns.CATXMLDIRTY + " = ? WHERE " + ID
				+ " IN (SELECT Category_Id FROM Attribute_Category_Map WHERE Attr_Id = ? AND " + DELETED + " = ?)";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
			// Parameters in order: true for the dirty flag, the attribute id, and false for the
			// mapping's Deleted column.
			pstmt.setBoolean(1, true);
			pstmt.setString(2, attributeId);
			pstmt.setBoolean(3, false);
			pstmt.executeUpdate();
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}
}
