/*
 * Persists property values of document reference attributes in the DocRefAttr_Properties table,
 * where each row is keyed by a reference attribute ID plus an attribute ID.
 * findDocRefAttrPropertyValue looks up one such row, and both single-object insert and
 * saveDocRefProperties use it to decide whether to update, insert or destroy. loadDocRefProperties
 * reads many rows in one query and groups them by reference attribute ID. loadData and setupData
 * add the DocRefAttrID column on top of the shared attribute-value mapping in BaseAttributeDB.
 * When a value is flagged as XML, saveSubitems writes it into a separate column.
 * markAsDeletedDocRefProps flags properties as deleted when their parent reference attribute is
 * deleted.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocumentRefAttrPropertyDB extends BaseAttributeDB implements IDestroy{

	private static final Logger _logger = LogMgr.getLogger(DocumentRefAttrPropertyDB.class);
	
	//table name //$NON-NLS-1$
	public static final String TABLENAME = "DocRefAttr_Properties";		//$NON-NLS-1$
	
	public class Columns
	{	
		public static final String DOCREFATTR_ID ="DocRefAttrID";		//$NON-NLS-1$
		public static final String ATTRIBUTE_ID ="Attr_Id";				//$NON-NLS-1$
		public static final String ATTRIBUTE_VALUE = "Attr_Value";		//$NON-NLS-1$
		public static final String ATTRIBUTE_VALUE_XML = "Attr_Value_XML";//$NON-NLS-1$
		public static final String USES_XML_VALUE = "Uses_XML_Value";	//$NON-NLS-1$
	}
	public DocumentRefAttrPropertyDB() {
		super();
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException,
			Exception {
			// Delegates to the static BaseAttributeDB.destroy with this class's table name, so the
			// row is removed from DocRefAttr_Properties by its object ID.
			BaseAttributeDB.destroy(ctx, Id, TABLENAME);
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		super.insert(ctx, getTableName(), Id, base);
	}

	@Override
	public void insert(AppContext ctx, BaseObject base)
			throws SQLException,Exception {
				
		// Both IDs come from the object being inserted, so base must be a DocumentRefAttrProperty;
		// any other type fails here with a ClassCastException.
		String docRefAttributeID = ((DocumentRefAttrProperty) base).getDocRefAttributeID();
		String attrId = ((DocumentRefAttrProperty) base).getAttributeID();
		
		// The lookup passes false for applyDeletedFlag, so a row already flagged Deleted is also
		// found and handed to the base insert along with the new object; null means no row exists
		// for the pair.
		DocumentRefAttrProperty existObject = findDocRefAttrPropertyValue(ctx, docRefAttributeID, attrId, false);
		
		super.insert(ctx, existObject, base);
		
	}
	
	
	/**
	 * Searches for the DocumentRefAttrProperty of a document reference attribute and attribute
	 * @param ctx: connection context
	 * @param docReferenceAttrID: document Reference Attribute ID 
	 * @param attrId: attribute ID
	 * @param applyDeletedFlag true to return only Non-deleted properties, false otherwise
	 * @return DocumentRefAttrProperty (null if not found)
	 * @throws SQLException
	 */
	public DocumentRefAttrProperty findDocRefAttrPropertyValue(AppContext ctx, String docReferenceAttrID, String attrId, boolean applyDeletedFlag)  throws SQLException {
		
		//return variable
		DocumentRefAttrProperty documentRefAttrProperty = null;
		// Stays false when the query returns no row, and that case makes the method return null
		// rather than an empty object.
		boolean retval = false;
		
		String statementString = "";		//$NON-NLS-1$
		ResultSet rs = null;
		Statement s = null;
		
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();	
			formatter.clear();
			formatter.setView(TABLENAME);
			// The two ID conditions together select at most one logical property, and only the
			// first returned row is ever read.
			formatter.addIdWhereField(docReferenceAttrID, DocumentRefAttrPropertyDB.Columns.DOCREFATTR_ID, (short) 1);
			formatter.addIdWhereField(attrId, DocumentRefAttrPropertyDB.Columns.ATTRIBUTE_ID, (short) 1);
			if (applyDeletedFlag) {
				formatter.addBooleanWhereField(false, "Deleted"); //$NON-NLS-1$
			}

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
		
			documentRefAttrProperty = new DocumentRefAttrProperty();

			// If several rows match, only the first is loaded and the rest are ignored.
			if (rs.next())
			{	
				retval = loadData(rs, documentRefAttrProperty);
			}
			
			// Covers both an empty result and a row that loadData rejects, so callers only need to
			// check for null.
			if (!retval) {
				documentRefAttrProperty = null;
			}
		
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "findDocRefAttrPropertyValue", ex); //$NON-NLS-1$
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, "findDocRefAttrPropertyValue", ex); //$NON-NLS-1$
			throw ex;
		} finally {
			try {
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			} catch (SQLException e) {}
		}
		return documentRefAttrProperty;
	}

	
	/**
	 * Returns a map with one list per requested link ID, filled from a single IN-style query over
	 * both ID sets; unlike findDocRefAttrPropertyValue it applies no Deleted filter. For example,
	 * with link IDs {A, B} and matching rows only for A, the result is {A: [p1, p2], B: []}.
	 */
	public Map<String, List<DocumentRefAttrProperty>> loadDocRefProperties(AppContext ctx, Collection<String> refPropLinkIds,  Collection<String> propertyAttrIds) throws SQLException
	{
		Map<String, List<DocumentRefAttrProperty>> output = new HashMap<String, List<DocumentRefAttrProperty>>();
		// Every requested ID gets an empty list before the query runs, so callers can call get()
		// on any of them without a null check, even when no row matches.
		for(String linkId : refPropLinkIds)
		{
			output.put(linkId, new ArrayList<DocumentRefAttrProperty>());
		}
		
		// An empty collection on either side would give an empty IN set, so in that case the query
		// is skipped and the pre-filled empty lists are returned.
		if (refPropLinkIds.size() != 0 && propertyAttrIds.size() != 0) {
			
			try
			{
				SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
				formatter.clear();
				
				setupResultFields(formatter);
					
				formatter.setView(TABLENAME);
				formatter.addIdSetWhereField(refPropLinkIds, DocumentRefAttrPropertyDB.Columns.DOCREFATTR_ID);
				formatter.addIdSetWhereField(propertyAttrIds, DocumentRefAttrPropertyDB.Columns.ATTRIBUTE_ID);
				
				try (Statement s = ctx.getConnection().createStatement();
					ResultSet rs = s.executeQuery(formatter.getStatement()))
				{
					while	(rs.next())
					{
						String linkId = JdbcUtility.getID(rs, DocumentRefAttrPropertyDB.Columns.DOCREFATTR_ID);
						DocumentRefAttrProperty attrVal = new DocumentRefAttrProperty();
						// Rows that the base loadData rejects are skipped rather than added as
						// half-filled objects.
						if(!loadData(rs, attrVal))
							continue;
						output.get(linkId).add(attrVal);
					}
				}
			}
			catch(SQLException ex)
			{
				_logger.log(Level.SEVERE, ex.getMessage(),ex);
				throw ex;
			}
			catch(Exception ex)
			{
				_logger.log(Level.SEVERE, ex.getMessage(),ex);
				throw ex;
			}
		}
		
		return output;
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
		//nothing to add
	}
	
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		try
		{
			DocumentRefAttrProperty docRefAttrProp = (DocumentRefAttrProperty) object;
			
			// Writes the reference attribute ID before the shared attribute-value columns that the
			// superclass adds.
			formatter.addIdField(DocumentRefAttrPropertyDB.Columns.DOCREFATTR_ID, docRefAttrProp.getDocRefAttributeID());
			super.setupData(formatter, object);
		}
		catch (Exception ex)
		{
			_logger.severe(ex.getMessage());
		}
	}
	
	@Override
	protected void saveSubitems(AppContext ctx,BaseObject object) throws SQLException, Exception
	{
		// Runs only for XML-valued properties. The text value is encoded as UTF-8 and written into
		// the Attr_Value_XML column of the row whose ID is the object's ID.
		if	(((BaseAttrValue) object).getUsesXmlValue())
		{
			//store the XML value in the image column
				ByteArrayInputStream  valueXML = new  ByteArrayInputStream (((BaseAttrValue) object).getValueAsString().getBytes("UTF-8"));
				super.updateImage(ctx,TABLENAME,Columns.ATTRIBUTE_VALUE_XML,object.getObjectID(), valueXML);
		}
	}
	
	/**
	 * Saves only the properties in the vector that are marked modified, and ties each one to
	 * docRefAttrID before saving it; a null or empty vector does nothing.
	 */
	public void saveDocRefProperties(AppContext ctx,String docRefAttrID, Vector<DocumentRefAttrProperty> docRefProperties) throws Exception{
		
		if(VectorUtils.isEmptyOrNull(docRefProperties)) return;
		
		for(DocumentRefAttrProperty documentRefAttrProperty : docRefProperties){
			if(!documentRefAttrProperty.isModified()) continue;
				
			documentRefAttrProperty.setDocRefAttributeID(docRefAttrID);
			// Passing true here means a property flagged Deleted counts as missing, so a new row
			// is inserted instead of reviving the deleted one.
			DocumentRefAttrProperty existingDocRefProp = findDocRefAttrPropertyValue(ctx, docRefAttrID, documentRefAttrProperty.getAttributeID(), true);
			
			// An empty value means the property is removed: an existing row is destroyed, and a
			// property with no stored row is simply skipped.
			if (documentRefAttrProperty.isEmptyValue(true)) {
				if (existingDocRefProp != null) {
					destroy(ctx, existingDocRefProp.getObjectID());
				}
			} else {
				//provide for updating if need be
				super.setClob(ctx, documentRefAttrProperty);
				if(existingDocRefProp != null)
				{
					// The existing object keeps its own ID and takes the new value from the
					// incoming one, so the row is updated in place.
					existingDocRefProp.updateValue(documentRefAttrProperty);
					super.update(ctx, TABLENAME, existingDocRefProp);
				}
				else
				{
					String id = getNewID(ctx);
					// Only a newly inserted property gets its XML flag set from its attribute's
					// unit type, and only if the attribute is found; existing rows keep whatever
					// flag they had.
					Attribute attribute = AttributeDB.getAttribute(documentRefAttrProperty.getAttributeID());
					if (attribute != null) 
						documentRefAttrProperty.setUsesXmlValue(attribute.getUnitTypeID().equals("00001_0000000021")); //$NON-NLS-1$
					super.insert(ctx, TABLENAME, id, documentRefAttrProperty);
			   }
			}
		}
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		//return variable
		boolean retval = false;
		
		// The superclass reads the common columns first, and this class's fields are filled only
		// if that succeeds; otherwise false is returned and the object is left unfilled.
		retval =  super.loadData(rs, object);
		
		if	(retval)
		{
			try
			{
				DocumentRefAttrProperty docRefAttrProperty = (DocumentRefAttrProperty) object;

				docRefAttrProperty.setDocRefAttributeID(JdbcUtility.getString(rs,DocumentRefAttrPropertyDB.Columns.DOCREFATTR_ID));
				// The value columns are read through the shared BaseAttrValue loader, so this
				// class only adds the DocRefAttrID column.
				super.loadBaseAttrValue(rs, (BaseAttrValue) object);
				retval = true;
			}
			catch (SQLException ex)
			{
				_logger.severe(ex.getMessage());
				throw ex;
			}
			catch (RuntimeException ex)
			{
				_logger.severe(ex.getMessage());
				throw ex;
			}
		}
	
		return retval;		
	}

	@Override
	public BaseAttrValue getNewValueObject()
	{
		return new DocumentRefAttrProperty();
	}
	
	@Override
	public String getTableName() {
		return TABLENAME;
	}
	
	/**
	 * Runs one correlated UPDATE that sets Deleted to true on each not-yet-deleted property whose
	 * DocRefAttrID matches a DocRef_Attributes row flagged Deleted. Rows that are already deleted
	 * are left alone.
	 */
	public static void markAsDeletedDocRefProps(AppContext ctx) throws SQLException{
		
		Statement s = null;
		String statementString = null;
		
		try
		{
			SqlSelectFormatter formatterSubStatement= ctx.getSqlSelectFormatter();	
			formatterSubStatement.clear();
			formatterSubStatement.setView("DocRef_Attributes");
			formatterSubStatement.addResultField("DocRef_Attributes.ID");
			// Joins the subquery to the outer row by comparing columns, so EXISTS is checked again
			// for each property row rather than once.
			formatterSubStatement.addColumnWhereField("DocRef_Attributes.ID", "DocRefAttr_Properties.DocRefAttrID");
			formatterSubStatement.addBooleanWhereField(true, "Deleted"); //$NON-NLS-1$
			
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			
			formatter.setView(DocumentRefAttrPropertyDB.TABLENAME);
			formatter.addBooleanField("Deleted", true); //$NON-NLS-1$
			formatter.addBooleanWhereField(false, "Deleted"); //$NON-NLS-1$
			formatter.addExistsStatement(formatterSubStatement.getStatement());
			
			// statementString is assigned before execution so that the log message in the catch
			// blocks can show the SQL that failed.
			statementString = formatter.getUpdateStatement();
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
		}
		catch (SQLException ex)
		{
			_logger.severe("statement " + statementString + ". Details: " + ex.getMessage());
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.severe("statement " + statementString + ". Details: " + ex.getMessage());
			throw ex;
		}
		
		finally
		{
			try
			{
				if (s!=null)
					s.close();
			}
			catch (SQLException x) {
				_logger.severe(x.getMessage());
			}
		}
	}
	
	@Override
	public String getFKColumnName()
	{
		return "";			//$NON-NLS-1$
	}

	@Override
	public String getNewID(AppContext ctx) throws SQLException {
		// Gets the next property ID from the context's ID generator for the current site.
		return ctx.getIdGenerator().getNextDocRefAttrPropId(ctx.getSiteID());
	}
	
}
