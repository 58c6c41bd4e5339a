package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CategoryCache;
import com.dorviza.webcenter.exceptions.NoUpdateDocAttrOnApprovedDocException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class DocVerAttrMgrDB extends DocVerAttrValueDB {

	//the logger for this class
	private static final Logger _logger = LogMgr.getLogger(DocVerAttrMgrDB.class);
	
	/**
	 * Sets the attributes from an attribute container on the given document version and
	 * updates the document version.
	 * 
	 * @param ctx the application context for this request
	 * @param docVersion the document version whose attributes are being set
	 * @param attributes the attributes container holding the attribute values
	 *
	 * @exception SQLException when a database error in accessing or updating the attributes occurs
	 */
	public static void setAttributesOnDocVersion(AppContext ctx, DocVersion docVersion, AttrValuesContainer attributes) throws SQLException, Exception
	{
		// A null container leaves the version and the database untouched.
		if(attributes == null)return;
		DocVerAttrMgrDB dvmdb = new DocVerAttrMgrDB();
		// Only attributes in the version's category are touched. Container entries for other
		// attributes are ignored, and category attributes without a container entry keep their
		// loaded value.
		Vector<DocVerAttrValue> list = dvmdb.loadAttributesByCategory(ctx, docVersion.getDocumentID(), docVersion.getObjectID(), docVersion.getAttributeCategoryID());
		for(Object obj : list)
		{
			DocVerAttrValue dvav = (DocVerAttrValue)obj;
			BaseAttrValue value = attributes.getAttrValue(dvav.getAttributeID());
			if (value != null)
				dvav.updateValue(value);
		}
		docVersion.setAttributeList(list);
		DocVersionDB dvdb = new DocVersionDB();
		// The new values are persisted through the version update, not written individually.
		dvdb.update(ctx, docVersion);
	}

	public boolean loadDocAttrValuesByIds(AppContext ctx, Collection<String> docVersionIds, Collection<String> attributeIds, Map<String, List<DocVerAttrValue>> result) throws SQLException 
	{
		boolean retval = true;
		Hashtable<String, BaseAttrValue> helpAttributeTable = new Hashtable<String, BaseAttrValue>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		
		// With an empty ID set no query is run, and the result is cleared and true is returned.
		if(docVersionIds.isEmpty() || attributeIds.isEmpty())
		{
			result.clear();
			return true;
		} 
		
		try
		{			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			
			//Fill out the Select clause
			boolean loadAll = true;
			// loadAll is true here and false in loadDocAttrValuesByDocVerIds, and each method
			// reads from a different view. The flag passed to setupViewResultFields must match the
			// one passed to loadAttrValueRecord for the same query.
			setupViewResultFields(formatter, loadAll);

			//Fill out the From clause
			formatter.setView("Doc_AttributeQ");

			//Fill out the Where clause
			formatter.addIdSetWhereField(docVersionIds, "DATTR_Version_Id");			
			formatter.addIdSetWhereField(attributeIds, "BATTR_Attr_Id");
			formatter.addBooleanWhereField(false, "BATTR_Deleted");
			
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			String key=null;
			DocVerAttrValue object = null;
			// Values are appended to any lists already in result, which is cleared only in the
			// empty-input case. The return value is false only when result is empty afterwards, so
			// entries the caller passed in make it true.
			while(rs.next())
			{
				key = JdbcUtility.getID(rs, "BATTR_Id");
				object = (DocVerAttrValue) loadAttrValueRecord(rs, helpAttributeTable, key, loadAll);
				
				if(object!=null) 
				{									
					String docVersionId = object.getDocumentVersionID();
					List<DocVerAttrValue> docVerAttrValues = result.get(docVersionId);
					
					if(docVerAttrValues == null)
					{
						docVerAttrValues = new ArrayList<DocVerAttrValue>();
						result.put(docVersionId, docVerAttrValues);
					}
					
					docVerAttrValues.add(object);
				}
			}

			if(result.isEmpty())
			{
				retval = false;
			}
		}
		catch(SQLException ex)
		{
			_logger.log(Level.SEVERE, "loadDocAttrValuesByIds", ex);
			throw(ex);
		}
		catch(RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "loadDocAttrValuesByIds", ex);
			throw(ex);
		}
		finally
		{
			try
			{
				if(rs!=null) rs.close(); 
				if(s!=null) s.close();
			}
			catch(SQLException ex)
			{
				_logger.log(Level.SEVERE, "loadDocAttrValuesByIds", ex);
				throw(ex);
			}
		}

		return retval;

	}	
	
	public boolean loadDocAttrValuesByDocVerIds(AppContext ctx, Collection<String> docVersionIds, Map<String, List<DocVerAttrValue>> result) throws SQLException 
	{
		boolean retval = true;
		Hashtable<String, BaseAttrValue> helpAttributeTable = new Hashtable<String, BaseAttrValue>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;		
		
		// With no version IDs no query is run, and the result is cleared and true is returned.
		if(docVersionIds.isEmpty())
		{
			result.clear();
			return true;
		} 
		
		try
		{			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			
			//Fill out the Select clause
			boolean loadAll = false;			
			setupViewResultFields(formatter, loadAll);

			//Fill out the From clause
			formatter.setView("Doc_Attribute_ValuesQ");

			//Fill out the Where clause
			formatter.addIdSetWhereField(docVersionIds, "DATTR_Version_Id");			
			formatter.addBooleanWhereField(false, "BATTR_Deleted");
			
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			String key=null;
			DocVerAttrValue object = null;
			// Values are appended to the caller's map in the same way as in
			// loadDocAttrValuesByIds, and the return value depends on the whole map.
			while(rs.next())
			{
				key = JdbcUtility.getID(rs, "BATTR_Id");
				object = (DocVerAttrValue) loadAttrValueRecord(rs, helpAttributeTable, key, loadAll);
				
				if(object!=null) 
				{									
					String docVersionId = object.getDocumentVersionID();
					List<DocVerAttrValue> docVerAttrValues = result.get(docVersionId);
					
					if(docVerAttrValues == null)
					{
						docVerAttrValues = new ArrayList<DocVerAttrValue>();
						result.put(docVersionId, docVerAttrValues);
					}
					
					docVerAttrValues.add(object);
				}
			}

			if(result.isEmpty())
			{
				retval = false;
			}
		}
		catch(SQLException ex)
		{
			_logger.log(Level.SEVERE, "loadDocAttrValuesByDocVerIds", ex);
			throw(ex);
		}
		catch(RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "loadDocAttrValuesByDocVerIds", ex);
			throw(ex);
		}
		finally
		{
			try
			{
				if(rs!=null) rs.close(); 
				if(s!=null) s.close();
			}
			catch(SQLException ex)
			{
				_logger.log(Level.SEVERE, "loadDocAttrValuesByDocVerIds", ex);
				throw(ex);
			}
		}

		return retval;

	}
	
	public boolean loadAllDocAttrValues(AppContext ctx, String docId, String versionId, List<DocVerAttrValue> list) throws SQLException 
	{
		boolean retval = true;
		Hashtable<String, BaseAttrValue> helpAttributeTable = new Hashtable<String, BaseAttrValue>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		
		try
		{			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			
			//Fill out the Select clause
			boolean loadAll = false;			
			setupViewResultFields(formatter, loadAll);

			//Fill out the From clause
			formatter.setView("Doc_Attribute_ValuesQ");

			//Fill out the Where clause
			if (docId != null)
				formatter.addIdWhereField(docId, "DATTR_Doc_Id", (short)1);
			formatter.addIdWhereField(versionId, "DATTR_Version_Id", (short)1);
			formatter.addBooleanWhereField(false, "BATTR_Deleted");
			
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			String key=null;
			DocVerAttrValue object = null;
			// Rows are appended to the caller's list, which is not cleared first. The return value
			// is false only when the list is empty afterwards.
			while(rs.next())
			{
				key = JdbcUtility.getID(rs, "BATTR_Id");
				object = (DocVerAttrValue) loadAttrValueRecord(rs, helpAttributeTable, key, loadAll);
				
				if(object!=null) 
				{									
					list.add(object);
				}
			}

			if(list.isEmpty())
			{
				retval = false;
			}
		}
		catch(SQLException ex)
		{
			_logger.log(Level.SEVERE, "loadAllDocAttrValues", ex);
			throw(ex);
		}
		catch(RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "loadAllDocAttrValues", ex);
			throw(ex);
		}
		finally
		{
			// Unlike the other loaders in this class, a failure while closing is ignored here
			// rather than rethrown.
			try
			{
				if(rs!=null) rs.close(); 
				if(s!=null) s.close();
			}
			catch(SQLException ex)
			{
				// ignore
			}
		}

		return retval;

	}

	
	
	@Deprecated
    public void clearAttributeValuesByCategory(AppContext ctx, String docID, String versionID, String categoryID) throws SQLException 
    {    	
    	
    	/*
    		UPDATE Doc_Attributes
    		SET Attr_Value=NULL, last_modified={sql.timestamp}
    		WHERE Doc_Id={id} AND Version_Id={id} 
    		AND Attr_Id IN (SELECT Attr_Id FROM Attribute_Category_Map WHERE Category_Id={id}) 
    		AND Deleted=0
    			
    	*/

    	String statementString = "";
        Statement s = null;

        try 
        {
            //get the substatement selecting the attributes of the category
            SqlSelectFormatter helpFormatter = ctx.getSqlSelectFormatter();
            helpFormatter.clear();
            helpFormatter.addResultField("Attr_Id");
            helpFormatter.setView("Attribute_Category_Map");
            helpFormatter.addIdWhereField(categoryID,"Category_Id",(short)1);
            String subStatementString = helpFormatter.getStatement();
            
            //format the statement
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView("Doc_Attributes");
            formatter.addTimestampField("last_modified");
            // The value is set to NULL rather than deleting the row. The Deleted flag is left as
            // it is.
            formatter.addIdField("Attr_Value",null);
            formatter.addIdWhereField(docID,"Doc_Id",(short)1);
            formatter.addIdWhereField(versionID,"Version_Id",(short)1);
            formatter.addBooleanWhereField(false, "Deleted");
            // This builds the IN subquery on Attribute_Category_Map shown in the SQL comment
            // above, so only the category's attributes are cleared.
            formatter.addStringWhereField(subStatementString, "Attr_Id", (short)9, (short)-1);
            statementString = formatter.getUpdateStatement();

            //execute the statement
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        }
        catch(SQLException ex) 
        {
            _logger.log(Level.SEVERE, "clearAttributeValuesByCategory", ex);
            throw(ex);
        }
        catch (RuntimeException ex) 
        {
            _logger.log(Level.SEVERE, "clearAttributeValuesByCategory", ex);
            throw (ex);
        }
        finally 
        {
            try 
            {
                if (s != null) s.close();
            } 
            catch (SQLException ex) 
            {}
        }

    }
	
    /**
     * Loads all DocVerAttrValue instances for the given version and category
     * @param docId the ID of the document
     * @param versionId the ID of the document version for which attribute values will be loaded
     * @param categoryID the category which defines the set of attributes; if it is not an ID
     *        the category of the document version is used
     * @return the loaded DocVerAttrValue instances, empty if there is no category
     * @throws SQLException if the attribute values could not be loaded
     * @throws ExecutionException if the category could not be loaded
     */
    public Vector<DocVerAttrValue> loadAttributesByCategory(AppContext ctx, String docId, String versionId, String categoryID) throws SQLException, ExecutionException {
        return loadAttributesByCategory(ctx, docId, versionId, categoryID, new DocVerAttrValueDB());
    }

    /**
     * Same as loadAttributesByCategory, for the attribute attributeID only; empty when the
     * category does not hold it. Loaded at once, the result comes resolved.
     */
    public FetchResult<Optional<DocVerAttrValue>> loadAttributeByCategory(FetchHandler fh, AppContext ctx, String docId,
            String versionId, String categoryID, String attributeID) throws SQLException, ExecutionException {
        FetchResult<Optional<DocVerAttrValue>> result = new FetchResult<Optional<DocVerAttrValue>>();
        result.resolve(loadAttributesByCategory(ctx, docId, versionId, categoryID).stream()
                .filter(value -> attributeID.equals(value.getAttributeID())).findFirst());
        return result;
    }

    /**
     * As loadAttributesByCategory, reading the stored values through the given value loader.
     */
    protected Vector<DocVerAttrValue> loadAttributesByCategory(AppContext ctx, String docId, String versionId, String categoryID,
            DocVerAttrValueDB docVerAttrValueDB) throws SQLException, ExecutionException {

        try {
	        // Every stored value of the version is loaded here, before the category is known. The
	        // conversion below then picks the values for the category's attributes.
	        Hashtable<String, BaseAttrValue> documentAttributes = docVerAttrValueDB.findDocVersionAttributeByAttIDs(ctx, versionId, null);

	        //if the category ID is not in ID format take the category of the document version
	        if (!IdGenerator.isIDFormat(categoryID)) {
	            DocVersion docVersion = new DocVersion();
	            DocVersionDB docVersionDB = new DocVersionDB();
	            docVersionDB.load(ctx, versionId, docVersion);
	            categoryID = docVersion.getAttributeCategoryID();// This is attributecat id.
	        }

	        //if the category ID is still not in ID format there is no category
	        if (!IdGenerator.isIDFormat(categoryID)) {
	            return new Vector<DocVerAttrValue>();
	        }

	        // A category ID that CategoryCache cannot resolve also yields an empty Vector.
	        Category category = CategoryCache.get(ctx, categoryID);
	        if (category == null) {
	            return new Vector<DocVerAttrValue>();
	        }

	        return AttributeUtil.convertValuesToDocVersionAttributes(docId, versionId, documentAttributes, category.getAttributeList());
            
        } catch(SQLException ex) {
            _logger.log(Level.SEVERE, "loadAttributesByCategory", ex);
            throw(ex);
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "loadAttributesByCategory", ex);
            throw (ex);
        }
      
        
    }


    /**
     * Loads all AttributeValueView instances for the given version and its category
     * 
     * @return True if any AttributeValueView instance was loaded, false otherwise
     * @throws SQLException if a database error occurs
     */
    public boolean loadAttributesViewByCategory(AppContext ctx, String docId, 
            String versionId,Vector<AttributeValueView> list) throws SQLException 
    {
        return loadAttributesViewByCategory(ctx, docId, versionId, list, null);
    }

    /** As loadAttributesViewByCategory, narrowed by the caller's criteria. */
    public boolean loadAttributesViewByCategory(AppContext ctx, String docId, 
            String versionId,Vector<AttributeValueView> list, List<Criteria> filterList) throws SQLException 
    {
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        Hashtable<String, AttributeValueView> helpAttributeTable = new Hashtable<String, AttributeValueView>();

        try 
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            boolean loadAll = true;
            AttributeDB.setupViewResultFields(formatter);
            setupViewResultFields(formatter, loadAll);
            formatter.setView("Doc_AttributeQ");
            if (filterList != null && !filterList.isEmpty()) {
                new Filter().buildWhereClause(formatter, filterList);
            }

            //first setup the where clause for the current docverattr to work
            formatter.addIdWhereField(docId,"DATTR_Doc_Id",(short)1);
            formatter.addIdWhereField(versionId,"DATTR_Version_Id",(short)1);
            formatter.addBooleanWhereField(false, "ATTR_Deleted");
            formatter.addBooleanWhereField(false, "BATTR_Deleted");
            formatter.addBooleanWhereField(false, "V_Deleted");
            formatter.addBooleanWhereField(false, "ATTRCAT_Deleted");
            formatter.addOrderByField("ATTRCAT_ORDER_FIELD");
            statementString = formatter.getStatement();      
            
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            
            String key = null;
            while (rs.next()) 
            {
                // This table is keyed by BATTR_Attr_Id, the attribute ID, so the category loop
                // below can look values up by attribute ID.
                key = JdbcUtility.getID(rs, "BATTR_Attr_Id");
                loadAttrValueViewRecord(rs, helpAttributeTable, key, loadAll);
               
            }

            Vector<AttributeValueView> resultList = new Vector<AttributeValueView>();


            Vector<AttributeValueView> attrList = new Vector<AttributeValueView>();
            CategoryListDB categoryDB = new CategoryListDB();
            // retval is reused here. Its final value depends only on whether the result list is
            // non-empty.
            retval = categoryDB.loadAttributesCategoryView(ctx, docId, versionId, attrList);

            if (retval)
            {
                // The result follows the order and membership of the category's attributes. A
                // stored value whose attribute is not in the category is left out, and an
                // attribute with no stored value gets a new empty value marked unmodified.
                for (int i=0; i < attrList.size(); i++)
                {
                    AttributeValueView attr = attrList.elementAt(i);
                    String attrID = attr.getAttribute().getObjectID();
                    if (!helpAttributeTable.containsKey(attrID))
                    {
                        DocVerAttrValue newValue = new DocVerAttrValue();
                        newValue.setAttributeID(attrID);
                        newValue.setDocumentID(docId);
                        newValue.setDocumentVersionID(versionId);
                        newValue.setModified(false);
                        attr.setValue(newValue);
                        resultList.addElement(attr);
                    } else {
                        AttributeValueView existingElement = helpAttributeTable.get(attrID);
                        resultList.addElement(existingElement);
                    }

                }
            }

            // The caller's list is replaced rather than appended to.
            list.removeAllElements();
            list.addAll(resultList);

            if (list.size() > 0) {
                retval = true;
            } else  {
                retval = false;
            }
        } 
        catch(SQLException ex) 
        {
            _logger.log(Level.SEVERE, "loadAttributesViewByCategory", ex);
            throw(ex);
        } 
        catch (RuntimeException ex) 
        {
            _logger.log(Level.SEVERE, "loadAttributesViewByCategory", ex);
            throw (ex);
        } 
        finally 
        {
            try 
            {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } 
            catch (SQLException ex) 
            {}
        }

        return retval;
    }

    /**
     * Loads the IDs of all document versions having a value for the given attribute
     * @param attrId the attribute whose set of document versions is to be loaded
     * @param list the Vector which will receive the loaded document version IDs  
     * @return True if any document version ID was loaded, false otherwise
     * @throws SQLException if a database error occurs
     */
    public boolean loadDocVersionsHavingValueForAttribute(AppContext ctx, String attrId, Vector<String> list) throws SQLException 
    {
    	/*SELECT Version_Id FROM Doc_Attributes WHERE Attr_Id={id} AND Deleted=0*/
    	boolean retval = false;
    	String statementString = "";
    	Statement s = null;
    	ResultSet rs = null;

    	try
    	{
    		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    		formatter.clear();
    		formatter.setView("Doc_Attributes");
    		formatter.addResultField("Version_Id");
    		formatter.addIdWhereField(attrId,"Attr_Id",(short)1);
    		formatter.addBooleanWhereField(false, "Deleted");
    		statementString = formatter.getStatement();

    		s = ctx.getConnection().createStatement();
    		rs = s.executeQuery(statementString);

    		// IDs are appended to the caller's list, so the return value also counts entries that
    		// were already there.
    		while(rs.next())
    		{
    			list.addElement(rs.getString(1));
    		}

    		retval = (list.size() > 0);
    	}
    	catch(SQLException ex)
    	{
    		_logger.log(Level.SEVERE, "loadAttributesByAttrId", ex);
    		throw(ex);
    	}
    	catch (RuntimeException ex)
    	{
    		_logger.log(Level.SEVERE, "loadAttributesByAttrId", ex);
    		throw (ex);
    	}
    	finally
    	{
    		try
    		{
    			if (rs != null) rs.close();
    			if (s  != null) s.close();
    		}
    		catch (SQLException ex)
    		{}
    	}

    	return retval;
    }


	/**
	 * The values of one attribute on the document versions of a project, one per version that has it.
	 */
	public List<DocVerAttrValue> getDocVerAttrValuesByProjectId(AppContext ctx, String projectId, String attrId) throws SQLException
	{
		Hashtable<String, Vector<DocVerAttrValue>> docAttrTable = new Hashtable<String, Vector<DocVerAttrValue>>();
		loadDocVersionAttributesByCategoryAndProject(ctx, projectId, docAttrTable);
		return docAttrTable.values().stream().flatMap(Vector::stream)
				.filter(value -> attrId.equals(value.getAttributeID())).collect(Collectors.toList());
	}

	/**
	 * The distinct values, as strings, of one attribute on the document versions of a project.
	 */
	public Set<String> getUniqueDocVerAttrValuesByProjectId(AppContext ctx, String projectId, String attrId) throws SQLException
	{
		return getDocVerAttrValuesByProjectId(ctx, projectId, attrId).stream()
				.map(DocVerAttrValue::getValueAsString).collect(Collectors.toSet());
	}

	public boolean loadDocVersionAttributesByCategoryAndProject(AppContext ctx, String projectId, Hashtable<String, Vector<DocVerAttrValue>> docAttrTable) throws SQLException 
	{
		boolean retval = false;
		Hashtable<String, DocVerAttrValue> helpAttributeTable = new Hashtable<String, DocVerAttrValue>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		// The table is cleared before loading, so on return it holds only the groups for this
		// project.
		if (docAttrTable == null) {
			docAttrTable = new Hashtable<String, Vector<DocVerAttrValue>>();
		}
		docAttrTable.clear();

		try 
		{
			//get the subquery select statement
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_Docs");
			formatter.addResultField("Version_Id");
			formatter.addIdWhereField(projectId,"Project_Id",(short)1);
			formatter.addBooleanWhereField(false, "Deleted");
			String subQuery = formatter.getStatement();
			
			//format and submit the main select statement
			formatter.clear();
			formatter.setView("Doc_Attribute_Values_AllQ");
			boolean loadAll = true;
			setupViewResultFields(formatter, loadAll);
			formatter.addResultField("V_Id");
			formatter.addResultField("V_Doc_Id");
			formatter.addResultField("ATTRCAT_Attr_Id");
            formatter.addResultField("ATTRCAT_Deleted");
			// Restricts the main query to versions listed in Project_Docs for the project and not
			// marked deleted, using the subquery built above.
			formatter.addStringWhereField(subQuery, "V_Id", (short)9, (short)-1);
			
			formatter.addOrderByField("V_Id");
			formatter.addOrderByField("ATTRCAT_ORDER_FIELD");
						
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			String saveVersionID = "";
			String docVersionID = "";
			Vector<DocVerAttrValue> attrValueList = new Vector<DocVerAttrValue>();
			DocVerAttrValue object = null;
			String key = null;
			int rowCount = 0;
			
			// Rows arrive sorted by V_Id, so each version's values are contiguous. A group is
			// stored only when the version ID changes, so for rows with V_Id A, A, B, version A
			// gets two values and B one. Changing or dropping the first ORDER BY field would split
			// one version across several groups, with later groups overwriting earlier ones under
			// the same key.
			while (rs.next())
			{
				docVersionID = JdbcUtility.getID(rs, "V_Id");
				// This view query has no deleted filter in its WHERE clause, so a value row is
				// dropped here when either the value or its category mapping is marked deleted.
				// The row is skipped before it is counted, so it can never become the first
				// group's key.
				if(isRecordDeleted(rs))
				{
					continue;
				}
				rowCount += 1;
				
				if (rowCount == 1)
				{
					saveVersionID = docVersionID;
				}
				
				key = JdbcUtility.getID(rs, "BATTR_Id");
				object = (DocVerAttrValue) loadAttrValueRecordACatAll(rs, helpAttributeTable, key, loadAll);
				if (object != null)
				{
					// Version IDs are compared without regard to case, so IDs that differ only in
					// case fall into the same group.
					if (!saveVersionID.equalsIgnoreCase(docVersionID))
					{
						docAttrTable.put(saveVersionID, attrValueList);
						attrValueList = new Vector<DocVerAttrValue>();
					}
					
					attrValueList.addElement(object);
					saveVersionID = docVersionID;
				} 
			}
			// The loop stores a group only when the next version starts, so the last group is
			// stored here.
			if (!attrValueList.isEmpty()) {
				docAttrTable.put(saveVersionID, attrValueList);
			}
			
			if (!docAttrTable.isEmpty ()) {
				retval = true;
			} else {
				retval = false;
			}
		} catch(SQLException ex) {
			_logger.log(Level.SEVERE, "loadDocVersionAttributesByCategoryAndProject", ex);
			throw(ex);
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, "loadDocVersionAttributesByCategoryAndProject", ex);
			throw (ex);
		} finally {
			try {
				
				if (rs != null) rs.close(); 
				if (s != null) s.close();
			} catch (SQLException ex) {}
		}

		return retval;	
	}
	
	/**
	 * Loads all DocVerAttrValue instances for the given document versions, grouped by version ID
	 * 
	 * @return True if any DocVerAttrValue instance was loaded, false otherwise
	 * @throws SQLException if a database error occurs
	 */
	public boolean loadDocVersionAttributesByCategoryAndIds(AppContext ctx, List<String> idList, 
			Hashtable<String, Vector<DocVerAttrValue>> docAttrTable) throws SQLException 
	{
		boolean retval = false;
		Hashtable<String, DocVerAttrValue> helpAttributeTable = new Hashtable<String, DocVerAttrValue>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		// The table is cleared before loading, so on return it holds only the groups for the given
		// IDs.
		if (docAttrTable == null) {
			docAttrTable = new Hashtable<String, Vector<DocVerAttrValue>>();
		}
		docAttrTable.clear();

		try 
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			//Format the main select statement
			formatter.clear();
			formatter.setView("Doc_Attribute_Values_AllQ");
			boolean loadAll = true;
			setupViewResultFields(formatter, loadAll);
			formatter.addResultField("ATTRCAT_Attr_Id");
			formatter.addResultField("ATTRCAT_Deleted");
			formatter.addResultField("V_Id");
			formatter.addResultField("V_Doc_Id");			
			formatter.addIdSetWhereField(idList, "V_Id");
			
			formatter.addOrderByField("V_Id");
			formatter.addOrderByField("ATTRCAT_ORDER_FIELD");

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			String saveVersionID = "";
			String docVersionID = "";
			Vector<DocVerAttrValue> attrValueList = new Vector<DocVerAttrValue>();
			DocVerAttrValue object = null;
			String key = null;
			int rowCount = 0;

			// The grouping follows the same rules as loadDocVersionAttributesByCategoryAndProject.
			// It depends on the ORDER BY on V_Id and on the deleted check, because this query has
			// no deleted filter either.
			while (rs.next())
			{
				docVersionID = JdbcUtility.getID(rs, "V_Id");
				if(isRecordDeleted(rs))
				{
					continue;
				}
				rowCount += 1;

				if (rowCount == 1)
				{
					saveVersionID = docVersionID;
				}

				key = JdbcUtility.getID(rs, "BATTR_Id");
				object = (DocVerAttrValue) loadAttrValueRecordACatAll(rs, helpAttributeTable, key, loadAll);
				if (object != null)
				{	
					if (!saveVersionID.equalsIgnoreCase(docVersionID))
					{
						docAttrTable.put(saveVersionID, attrValueList);
						attrValueList = new Vector<DocVerAttrValue>();
					}

					attrValueList.addElement(object);
					saveVersionID = docVersionID;
				} 
			}
			// The loop stores a group only when the next version starts, so the last group is
			// stored here.
			if (!attrValueList.isEmpty()) {
				docAttrTable.put(saveVersionID, attrValueList);
			}

			if (!docAttrTable.isEmpty ()) {
				retval = true;
			} else {
				retval = false;
			}
		} catch(SQLException ex) {
			_logger.log(Level.SEVERE, "loadDocVersionAttributesByCategoryAndIds", ex);
			throw(ex);
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, "loadDocVersionAttributesByCategoryAndIds", ex);
			throw (ex);
		} finally {
			try {
				
				if (rs != null) rs.close(); 
				if (s != null) s.close();
			} catch (SQLException ex) {}
		}

		return retval;	
	}

	
	
	
	/**
	 * if the BATTR record is deleted OR the ATTRCAT map is deleted
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private boolean isRecordDeleted(ResultSet rs) throws SQLException {
		boolean isVersionAttrDeleted = JdbcUtility.getBoolean(rs, "BATTR_Deleted");
		boolean isAttrInCategoryDeleted = JdbcUtility.getBoolean(rs, "ATTRCAT_Deleted");
		
		if (isVersionAttrDeleted || isAttrInCategoryDeleted) {
			return true;
		}
		
		return false;
		
	}
	
	
	/**
	 * Updates Document Version Attributes based on matching Attribute UnitTypeID's and 
	 * Attribute Names between the Document Version Attribute list and the 
	 * WCTask Specification list.  Attribute Values for matches are updated in the given 
	 * Document Version View.  When any value was updated, the attribute list is set on the 
	 * underlying Document Version instance, and true is returned.
	 * 
	 * If the flag forbids changes to approved documents and the document is approved, 
	 * a NoUpdateDocAttrOnApprovedDocException is thrown.
	 * 
	 * @param ctx Execution context
	 * @param docVerView DocVersionView reference
	 * @param taskSpecViewList A list of Attribute Value View elements
	 * @param noDocAttrUpdateflagStringValue Profile Default must be <code>1</code> to indicate All Document Attribute Values will Not be Changed for an Approved Document
	 * @return Boolean result of Document Attribute Updates
	 * @throws SQLException If ProfileDefault load fails 
	 * @throws NoUpdateDocAttrOnApprovedDocException A matching attribute would be updated on an Approved Document Version. 
	 * @throws Exception 
	 */
	public boolean updateDocAttrsByTaskSpecifications(AppContext ctx, DocVersionView docVerView, 
			Vector<AttributeValueView> taskSpecViewList, 
			String noDocAttrUpdateflagStringValue) 
	throws SQLException, NoUpdateDocAttrOnApprovedDocException, Exception {
		
		boolean docUpdated = false;
		// A null or empty specification list returns false without loading anything.
		if (taskSpecViewList == null || taskSpecViewList.size() == 0) {
			_logger.log(Level.INFO, "updateDocAttrsByTaskSpecifications", "WCTask " +
					"with no specifications defined.");
			return docUpdated;
		}

		//Document Attribute Values
		Vector<DocVerAttrValue> attrList = loadAttributesByCategory(ctx, 
				docVerView.getDoc().getObjectID(), docVerView.getDocVersion().getObjectID(), null);
		if (attrList.size() == 0) {
			_logger.log(Level.INFO, "updateDocAttrsByTaskSpecifications", "Document with no "
					+ "assigned attributes.");
			return docUpdated;
		} 
		
		//Profile Default
		if (!StringUtils.checkForValue(noDocAttrUpdateflagStringValue)){
			ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
			noDocAttrUpdateflagStringValue = profileDefDB.loadKey(ctx, 
					"WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES");
		}
				
		/* Start:  Attribute Mappings */
		String taskSpecName;
		String taskSpecUnitTypeID;
		// Any value other than "1", including a missing profile default, allows updates on
		// approved documents.
		boolean noUpdateApprovedDocflag = 
			StringUtils.checkForValue(noDocAttrUpdateflagStringValue) && 
			noDocAttrUpdateflagStringValue.equals("1");
		
		for (AttributeValueView taskSpecView : taskSpecViewList){
			
			taskSpecName = taskSpecView.getAttribute().getName();
			if (taskSpecName == null || taskSpecName.length() == 0) {
				continue;
			}
			
			// The match is by name first and then by unit type. When the unit type differs, the
			// search moves on to the next document attribute, so a later attribute with the same
			// name and the right unit can still match.
			for (DocVerAttrValue docAttr : attrList ){				
				if (taskSpecName.equals(docAttr.getAttribute().getName())){
					
					// Specifications with an empty value never overwrite a document attribute.
					if (!taskSpecView.getValue().isEmptyValue(true)){
						
						taskSpecUnitTypeID = taskSpecView.getAttribute().getUnitTypeID();
						if (!((docAttr.getAttribute().getUnitTypeID()).equalsIgnoreCase(
								taskSpecUnitTypeID))) {
							continue;
						}
						
						//Exception Logic
						if (noUpdateApprovedDocflag 
								&& docVerView.getDocVersion().getApprovalCycle() == 2 
								&& ApprovalStatus.isApprovedAppStatus(
										docVerView.getDocVersion().getApprovalStatus())){
							
							String errMsg = "Cannot update Doc Attributes for Document " +
							"(version ID: " + docVerView.getDocVersion().getObjectID() + 
							") as it has been Approved.";							
							throw new NoUpdateDocAttrOnApprovedDocException(errMsg);
						}
						
						//map unit
						if (docAttr.getDocumentVersionID().length() == 0) {
							docAttr.setDocumentVersionID(docVerView.getDocVersion().getObjectID());
						}
						if (docAttr.getDocumentID().length() == 0) {
							docAttr.setDocumentID(docVerView.getDoc().getObjectID());
						}
						
						docAttr.updateValue(taskSpecView.getValue());
						docUpdated = true;
						// Each task specification updates at most one document attribute, the
						// first that matches by name and unit type.
						break;
					}
				} //end Name Match for Value		
			} //end Doc Attr Value Loop
		}// end Attribute Mappings For Loop
		/* End:  Attribute Mappings */
		
		if (docUpdated) {
			docVerView.getDocVersion().setAttributeList(attrList);
		}

		return docUpdated;
	}
	
	
	public static String getDocVersionAttValue(AppContext ctx, DocVersion docVersion, String attName) throws SQLException 
	{
		// The name lookup is case sensitive by default.
		boolean caseSensitive = true;
		return getDocVersionAttValue(ctx,docVersion,attName, caseSensitive);
	}

	/**
	 * Returns the value, as a String, of the attribute of the given name for the given
	 * Document Version, or an empty String if the attribute or its value is not found.
	 * 
	 * @param ctx the application context for this request
	 * @param docVersion the Document Version
	 * @param attName the Attribute name
	 * @param caseSensitiveSearch whether the attribute name is matched case sensitively
	 *
	 * @exception SQLException when a database error in accessing or updating the attributes occurs
	 */
	public static String getDocVersionAttValue(AppContext ctx, DocVersion docVersion, String attName, boolean caseSensitiveSearch) throws SQLException 
	{
		//load the attribute
		Attribute attribute = new Attribute();
		new AttributeDB().loadByName(ctx, attName, attribute, caseSensitiveSearch);
		// An unknown attribute name and a missing value both yield "", so callers cannot tell the
		// two cases apart.
		if(!attribute.isLoaded()) return "";
		

		//load the attrValue
		DocVerAttrMgrDB dvamDB = new DocVerAttrMgrDB();
		DocVerAttrValue attrValue = dvamDB.findDocAttributeValue(ctx, 
							docVersion.getDocumentID(), 
							docVersion.getObjectID(), 
							attribute.getObjectID(), true);

		if(attrValue != null) {                        
			return attrValue.getValueAsString(false);
		} else {
			return "";
		}
	}
	
    /**
     * Returns the DocVerAttrValue for the given fields.
     * 
     * @param ctx the application context for this request
     * @param docVersionID the Document Version ID
     * @param docID the Document ID
     * @param attrID the Attribute ID
     *
     * @exception SQLException when a database error in accessing or updating the attributes occurs
     */
	public static DocVerAttrValue getDocVersionAttValueByAttID(AppContext ctx,
			String docVersionID, String docID, String attrID) throws SQLException {
		// Returns null without querying values when AttributeDB.getAttribute finds no attribute
		// for the ID.
		Attribute att = AttributeDB.getAttribute(attrID);
		if(att==null) return null;
		DocVerAttrMgrDB dvamDB = new DocVerAttrMgrDB();
		// findDocAttributeValue takes the document ID before the version ID, the reverse of this
		// method's parameter order.
		DocVerAttrValue attrValue = dvamDB.findDocAttributeValue(ctx, docID, docVersionID, attrID, true);
		return attrValue;
	}

	/**
	 * As above, with the basic document info loaded too when loadAll is set.
	 */
	public static DocVerAttrValue getDocVersionAttValueByAttID(AppContext ctx,
			String docVersionID, String docID, String attrID, boolean loadAll) throws SQLException {
		if (AttributeDB.getAttribute(attrID) == null) return null;
		return new DocVerAttrMgrDB().findDocAttributeValue(ctx, docID, docVersionID, attrID, true, loadAll);
	}

	/**
	 * Copy the attributes from the doc,rev provided to the new doc,rev provided
	 * without overwriting any attribute IDs which already exist on the current attributes
	 * 
	 * @param ctx the application context for this request
	 * @param origDocId the originating Document ID
	 * @param origVersionId the originating Document Version ID
	 * @param newDocId the new Document ID
	 * @param newVersionId the new Document Version ID
	 * @param attributesAlreadySet the AttrValuesContainer populated with attributes already set
	 *
	 * 
	 * @exception SQLException when a database error in accessing or updating the attributes occurs
	 */
	public static void copyDocAttributesNoOverwrite(AppContext ctx,
			String origDocId, String origVersionId, String newDocId, String newVersionId,
			AttrValuesContainer attributesAlreadySet) throws SQLException, Exception
	{
		Vector<DocVerAttrValue> orginalAttributes = new Vector<DocVerAttrValue>();
		DocVerAttrMgrDB dvamDB = new DocVerAttrMgrDB();
		dvamDB.loadAllDocAttrValues(ctx, origDocId, origVersionId, orginalAttributes);
		
		DocVerAttrValue object = null;
		DocVerAttrValueDB objectDB = null;
		for (int i=0; i < orginalAttributes.size(); i++) {
			object = orginalAttributes.elementAt(i);
			if(null != object)
			{
				//this function does NOT overwrite attributes already set
				if(false == attributesAlreadySet.containsAttrValue(object.getAttributeID())) {
										
					// The loaded object is reused for the copy. Clearing the loaded flag and the
					// object ID, and resetting deleted, makes the insert create a new row for the
					// new document version instead of touching the source row.
					object.setLoaded(false);
					object.setObjectID("");
					object.setDeleted(false);
					object.setDocumentID(newDocId);
					object.setDocumentVersionID(newVersionId);

					// One DocVerAttrValueDB is created lazily and shared by all inserts.
					if(null==objectDB)objectDB = new DocVerAttrValueDB();
					objectDB.insert(ctx, object);
				}	else {
					//the attribute already set takes the ID of the original attribute value
					attributesAlreadySet.getAttrValue(object.getAttributeID()).setObjectID(object.getObjectID());
				}
			}
		}
	}
    
    
    
}
