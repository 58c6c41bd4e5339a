/*
 * Imports user field definitions from a user_field.xml export into the database, skipping any that
 * already exist. readExportFile first fills unitTable from the unit table, then streams the file
 * through InitImportContentHandler, which sorts each data row into a design list or a
 * manufacturing list. insertUserfields then loads the existing predefined user fields and user
 * fields, plus restricted sets and attributes when doProject is set, and inserts only rows whose
 * keys are not yet present. The parser needs unitTable filled before it runs, and the insert step
 * needs both lists filled, so the calls must stay in this order.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeListDB;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.AttributeUnitMgrDB;
import com.dorviza.webcenter.src.root.PredefinedUserfield;
import com.dorviza.webcenter.src.root.PredefinedUserfieldListDB;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetListDB;
import com.dorviza.webcenter.src.root.Userfield;
import com.dorviza.webcenter.src.root.UserfieldDB;
import com.dorviza.webcenter.src.root.UserfieldListDB;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.task.migration.basic.UserfieldMigration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class UserfieldImportMgr extends BasicImportMgr {
	private static String FIELDTYPE_ATTR= "FIELDTYPE";
	private static String FIELDID_ATTR="FIELDID" ;
	private static String FIELDDESCRIPTION_ATTR="FIELDDESCRIPTION";
	private static String UNITID_ATTR="UNITID";
	private static String UNITNAME_ATTR="UNITNAME";
	private static String PREDEFINEDID_ATTR="PREDEFINEDID";
	private static String PREDEFINEDNAME_ATTR="PREDEFINEDNAME";
	private static String STANDARD_ATTR="STANDARD";
    private static String FIELDDEFEXP_ATTR="FIELDDEFEXP";
	private static int DesignTypeUserfield = 1;
	private static int ManufacturingTypeUserfield = 2;
	/**
	 * Filled by the content handler during parsing and read once by insertUserfields, so entries
	 * from an earlier call to readExportFile stay in the vectors.
	 */
	protected Vector<UserfieldMigration> importDesignUserfieldList = new Vector<UserfieldMigration>();
	protected Vector<UserfieldMigration> importManufacturingUserfieldList = new Vector<UserfieldMigration>();
	/**
	 * Maps an upper-cased unit name to that unit's object ID, so a UNITNAME column is matched
	 * regardless of case.
	 */
	Hashtable<String, String> unitTable = new Hashtable<String, String>();
	private UserfieldDB userfieldDB = new UserfieldDB();
	private UserfieldListDB userfieldListDB = new UserfieldListDB();
	private AttributeDB attributeDB = new AttributeDB();
	private AttributeListDB attributeListDB= new AttributeListDB();
	private RestrictedSetListDB setListDB = new RestrictedSetListDB();
	private PredefinedUserfieldListDB predefinedListDB = new PredefinedUserfieldListDB();
	/**
	 * When true, each design user field also gets a matching attribute, and the existing
	 * restricted sets and attributes are loaded for that step.
	 */
	protected boolean doProject = false;
		
	public void setDoProject(boolean doProject) {
		this.doProject = doProject;
	}

	@Override
	public void readExportFile() {
		try {
			// Adds a separator only when the path lacks a trailing one, so "dir" and "dir/" both
			// resolve to "dir/user_field.xml". importPathName must be non-empty, because charAt on
			// an empty string throws StringIndexOutOfBoundsException, which these catch blocks do
			// not handle.
			boolean addSlash = true;
			if (importPathName.charAt(importPathName.length() - 1) == File.separatorChar) {
				addSlash = false;
			}
			
			String importFile = importPathName + ((addSlash) ? File.separator : "")
					+ "user_field.xml";
			try {
				// Must run before parsing, because the handler resolves UNITNAME values through
				// unitTable as each row is read. loadUnits catches its own errors, so a failed
				// load only leaves the table partly or wholly empty.
				loadUnits(unitTable);
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "UserfieldImportMgr", "loadUnits",  ex.getMessage());
			} catch (Exception e) {
				LogMgr.getLogger().logp(Level.SEVERE, "UserfieldImportMgr", "loadUnits", e.getMessage());
			}
			XMLParser xmlParser = new XMLParser();
			xmlParser.parse(new FileInputStream(new File(importFile)),
					new InitImportContentHandler(), false);
			// The boolean result is ignored here, so failures surface only in the log.
			insertUserfields(doProject);
		} catch (XMLParserException ex) {
			LogMgr.getLogger().throwing("UserfieldImportMgr", "readExportFile", ex);

		} catch (FileNotFoundException ex) {
			LogMgr.getLogger().throwing("UserfieldImportMgr", "readExportFile", ex);
		}
			
	}
	
	private void loadUnits(Hashtable<String, String> unitTable) throws SQLException, Exception{
		AttributeUnitMgrDB unitDB = new AttributeUnitMgrDB();
		Vector<AttributeUnit> unitList = new Vector<AttributeUnit>();
		try{
			// Only a true result from loadList fills the table; on false, unitTable stays empty
			// and every unit lookup later yields null.
			boolean retval=unitDB.loadList(_ctx, unitList, null);
			if(retval){
				for(int i=0; i<unitList.size(); i++){
					AttributeUnit unit=unitList.elementAt(i);
					String unitName = unit.getName().toUpperCase();
					String unitID = unit.getObjectID(); 
					unitTable.put(unitName, unitID);
				}
			}
		}
		catch(Exception ex){
			LogMgr.getLogger().throwing("UserfieldImportMgr", "loadUnits", ex);
		}
	}
		
	private boolean insertUserfields(boolean doProject){
		// Only insertAttributes can set this to true, so with doProject false the method always
		// returns false, and with doProject true the result reflects the last design row handled.
		boolean retval = false;	
		Hashtable<String, RestrictedSet> existSetTable = new Hashtable<String, RestrictedSet>();
		Hashtable<String, PredefinedUserfield> existPredefinedTable = new Hashtable<String, PredefinedUserfield>();
		Hashtable<Integer, Object> existDesignUserfieldTable = new Hashtable<Integer, Object>();
		Hashtable<Integer, Object> existManufacturingUserfieldTable = new Hashtable<Integer, Object>();
		Hashtable<String, Attribute> existAttributeTable = new Hashtable<String, Attribute>();
		try{
			if(doProject){
				loadRestrictedSet(existSetTable);
				loadAttributes(existAttributeTable);
			}
			loadPredefinedUF(existPredefinedTable);
			// If any load throws, the error is logged and nothing is inserted, because the
			// existing rows are then unknown.
			loadUserfields(existDesignUserfieldTable, "00001_0000000001");  // 00001_0000000001 - design doc types, 00001_0000000002  - manufacturing doc types
			loadUserfields(existManufacturingUserfieldTable, "00001_0000000002");
		}
		catch(Exception ex){
			LogMgr.getLogger().throwing("UserfieldImportMgr", "insertUserfields", ex);
			return retval;
		}
		
		// Design rows are inserted before manufacturing rows, and only design rows get attributes.
		// Each row has its own try block, so one failing insert is logged and the loop goes on
		// with the next row.
		for(int i=0; i<importDesignUserfieldList.size(); i++){
			UserfieldMigration  insertUserfield = importDesignUserfieldList.elementAt(i);
			try{
				insertUserfield(existDesignUserfieldTable, insertUserfield, existPredefinedTable);
				if(doProject)
					retval = insertAttributes(existAttributeTable, insertUserfield, existSetTable);
			}
			catch(SQLException ex){
				 LogMgr.getLogger().throwing("UserfieldImportMgr", "insertUserfield",ex);
				retval = false;
			}
			catch(Exception ex){
				 LogMgr.getLogger().throwing("UserfieldImportMgr", "insertUserfield", ex);
				retval = false;
			}
		}
		
		for(int i=0; i<importManufacturingUserfieldList.size(); i++){
			UserfieldMigration  insertUserfield = importManufacturingUserfieldList.elementAt(i);
			try{
				insertUserfield(existManufacturingUserfieldTable, insertUserfield, existPredefinedTable);
			}
			catch(SQLException ex){
				 LogMgr.getLogger().throwing("UserfieldImportMgr", "insertUserfield", ex);
				retval = false;
			}
			catch(Exception ex){
				 LogMgr.getLogger().throwing("UserfieldImportMgr", "insertUserfield", ex);
				retval = false;
			}
		}
		return retval;
	}

	private boolean insertAttributes(Hashtable<String, Attribute> existAttributeTable, UserfieldMigration insertUserfield, Hashtable<String, RestrictedSet> existSetTable)
	throws SQLException, Exception{
		// Attributes are keyed by the user field's name, which the handler copies from
		// FIELDDESCRIPTION.
		String name = insertUserfield.getName();
		String predefinedName = insertUserfield.getPredefinedName();
		boolean retval = false;
		if(!existAttributeTable.containsKey(name) ){
			Attribute insertAttr = new Attribute();	
			insertAttr.setUnitTypeID(insertUserfield.getUnitID());
			insertAttr.setDescription(name);
			insertAttr.setName(name);
			// A predefined name that matches no restricted set gets an empty restricted set ID.
			// With no predefined name at all, the set ID is left untouched.
			if(predefinedName != null && predefinedName.length()>0){
				if(!existSetTable.containsKey(predefinedName)){
					insertAttr.setRestrictedSetID("");
				}
				else{
					RestrictedSet set = existSetTable.get(predefinedName);
					insertAttr.setRestrictedSetID(set.getObjectID());
				}
			}
			// The new ID is drawn from the site-scoped generator before the insert, so a failed
			// insert still uses up that ID.
			String id = _ctx.getIdGenerator().getNextAttributeID(_ctx.getSiteID());
			attributeDB.insert(_ctx, id, insertAttr);
			// the table is keyed by attribute name, as in loadAttributes
			existAttributeTable.put(name, insertAttr);
			LogMgr.getLogger().log(Level.INFO, "Insert attribute Name=" +insertAttr.getName());
			retval = true;
		}
		else
			LogMgr.getLogger().log(Level.INFO, "Attribute Name "+ name +" already exists in the data base");
		
	 
		return retval;
	}
	
	private boolean insertUserfield(Hashtable<Integer, Object> existUserfieldTable, UserfieldMigration insertUserfield, 
			Hashtable<String, PredefinedUserfield> existPredefinedTable)
	throws SQLException, Exception{
		// Existing rows are matched on the numeric field ID only. The same ID in another doc
		// type's table does not block an insert.
		Integer userfieldID = new Integer(insertUserfield.getId());
		String predefinedName = insertUserfield.getPredefinedName();
		boolean retval = false;
		if(!existUserfieldTable.containsKey(userfieldID)){
			if(predefinedName != null && predefinedName.length()>0){
				if(!existPredefinedTable.containsKey(predefinedName)){
					// Same rule as for attributes: an unknown predefined name becomes an empty
					// predefined ID, and a known one takes that predefined field's ID.
					insertUserfield.setPredefinedID("");
				}
				else{
					PredefinedUserfield predefUF = existPredefinedTable.get(predefinedName);
					insertUserfield.setPredefinedID(predefUF.getId());
				}
			}
			userfieldDB.insert(_ctx, insertUserfield.getId(), insertUserfield);
			// Adding the new row to the table makes a repeated FIELDID later in the same file look
			// like an existing row. For example, two rows with FIELDID 7 give one insert and one
			// "already exists" log entry.
			existUserfieldTable.put(new Integer(insertUserfield.getId()), insertUserfield);
			LogMgr.getLogger().log(Level.INFO, "Insert userfield ID"+ userfieldID + " Name="+insertUserfield.getName());
			retval = true;
		}
		else
			LogMgr.getLogger().log(Level.INFO, "Userfield ID"+ userfieldID + " already exists in the data base");
		return retval;
	}
	
	private void loadPredefinedUF(Hashtable<String, PredefinedUserfield> ht) throws SQLException, Exception {
		Vector<PredefinedUserfield> list = new Vector();
		boolean retval = predefinedListDB.loadList(_ctx, list, null,false);
		if (retval) {
			for (int i = 0; i < list.size(); i++) {
				PredefinedUserfield predefUF = list.elementAt(i);
				// Keyed by name; if two predefined fields share a name, the one loaded later
				// replaces the earlier one in the table.
				ht.put(predefUF.getName(), predefUF);
			}
		}
	}
	
	private void loadRestrictedSet(Hashtable<String, RestrictedSet> existSetTable) throws SQLException, Exception {
		Vector<RestrictedSet> existSetList = new Vector();
		boolean retval = setListDB.loadList(_ctx, existSetList, null, false);
		if (retval) {
			for (int i=0;i<existSetList.size();i++){
				RestrictedSet set = existSetList.elementAt(i);
				existSetTable.put(set.getName(), set);
			}
		}
	}
	
	private void loadUserfields(Hashtable<Integer, Object> existUserfieldTable, String docTypeID) throws SQLException, Exception {
		Vector<Userfield> existList = new Vector<Userfield>();
		// docTypeID limits the load to one doc type, so the design and manufacturing tables are
		// built from separate queries.
		boolean retval = userfieldListDB.loadList(_ctx, docTypeID, existList, null);
		if (retval) {
			for (int i = 0; i < existList.size(); i++) {
				Userfield userfield = existList.elementAt(i);
				Integer Id = new Integer(userfield.getId());
				existUserfieldTable.put(Id, userfield);
			}
		}
	}

	private void loadAttributes(Hashtable<String, Attribute> existAttributeTable) throws SQLException, Exception {
		Vector<Attribute> existList = new Vector<Attribute>();
		boolean retval = attributeListDB.loadList(_ctx, existList, null);
		if (retval) {
			for (int i = 0; i < existList.size(); i++) {
				Attribute attribute = existList.elementAt(i);
				existAttributeTable.put(attribute.getName(), attribute);
			}
		}
	}
	
	/**
	 * SAX handler that tracks its place through flags. Rows count only inside rs:data, and rs:data
	 * is taken only outside s:Schema, so the schema section of the export never yields user
	 * fields.
	 */
	class InitImportContentHandler implements ContentHandler {
		private boolean inSchema = false;
		private boolean inElementType = false;
		private boolean inAttributeList = false;
		private boolean inData = false;
		private boolean inRow = false;
		/**
		 * One scratch object is reused for every row and cleared at each z:row, so values from one
		 * row do not carry into the next.
		 */
		private UserfieldMigration userfield = new UserfieldMigration();
		
		public void startDocument() {
		}

		public void endDocument() {
		}

		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
			if (qName.equalsIgnoreCase("s:Schema")) {
				inSchema = true;
			} else if (qName.equalsIgnoreCase("s:ElementType") && inSchema) {
				inElementType=true;
			}else if (qName.equalsIgnoreCase("s:AttributeType") && inElementType) {
				inAttributeList = true;
			}else if (qName.equalsIgnoreCase("rs:data") && !inSchema) {
				inData = true;
			}else if (qName.equalsIgnoreCase("z:row") && inData ) {
				inRow = true;
				userfield.clear();
				boolean isDesignUserfield = false;
				if (atts.getLength() > 0) {
					isDesignUserfield = getUserfieldDetailsFromXML(userfield, atts);
					}
				
				// A fresh copy is stored, because the scratch object is cleared and refilled for
				// the next row.
				UserfieldMigration insUserfield = new UserfieldMigration();
				insUserfield.copy(userfield);
				// Rows that lack FIELDTYPE, or whose FIELDTYPE is anything other than 1, fall into
				// the manufacturing list. For example, FIELDTYPE="2" or no FIELDTYPE at all both
				// end up there.
				if(isDesignUserfield){
					insUserfield.setDocTypeID("00001_0000000001"); // design doc types
					importDesignUserfieldList.addElement(insUserfield);
				}
				else{
					insUserfield.setDocTypeID("00001_0000000002");  // manufacturing doc types
					importManufacturingUserfieldList.addElement(insUserfield);
				}
			}
		}
		
		private boolean getUserfieldDetailsFromXML(UserfieldMigration userfield, Attributes atts){
			boolean isDesignUserfield = false;
			// Column names are matched without regard to case, and values are trimmed first. A
			// non-numeric FIELDTYPE, FIELDID or STANDARD value makes the Integer constructor throw
			// NumberFormatException out of the handler.
			for (int i=0; i<atts.getLength(); i++) {
				String columnName = atts.getQName(i);
				String columnValue = atts.getValue(i).trim();
				if(columnName.compareToIgnoreCase(FIELDTYPE_ATTR)==0){
					if(new Integer(columnValue).intValue()== DesignTypeUserfield)
						isDesignUserfield = true;
					else
						isDesignUserfield = false;
				}
				else if(columnName.compareToIgnoreCase(FIELDID_ATTR)==0){
					// The userfield is keyed by this ID later, both in the insert and in the
					// duplicate check.
					userfield.setId(new Integer(columnValue));
				}
				else if(columnName.compareToIgnoreCase(FIELDDESCRIPTION_ATTR)==0){
					userfield.setDescription(columnValue);
					// The description doubles as the name, which is later the key for both the
					// attribute and its log line.
					userfield.setName(columnValue);
				}
				else if(columnName.compareToIgnoreCase(UNITID_ATTR)==0){
				}
				else if(columnName.compareToIgnoreCase(UNITNAME_ATTR)==0){
					// Despite the variable name, this holds the unit's object ID. An unknown unit
					// name yields null from the Hashtable, so the userfield gets a null unit ID.
					String unitName = unitTable.get(columnValue.toUpperCase());
					userfield.setUnitID(unitName);
				}
				else if(columnName.compareToIgnoreCase(PREDEFINEDID_ATTR)==0){
				}
				else if(columnName.compareToIgnoreCase(PREDEFINEDNAME_ATTR)==0){
					userfield.setPredefinedName(columnValue);
				}
				else if(columnName.compareToIgnoreCase(STANDARD_ATTR)==0){
					// Only a value of 1 marks the field as standard. For example, "1" gives true,
					// while "0" or "2" give false.
					boolean isStandard = (new Integer(columnValue).shortValue()==1)? true:false;
					userfield.setStandard(isStandard);
				}
				else if(columnName.compareToIgnoreCase(FIELDDEFEXP_ATTR)==0){
					userfield.setExpression(columnValue);
				}
			}
			return isDesignUserfield;

		}
		public void endElement(String namespaceURI, String localName, String qName) {
			// Closing tags clear the matching flags whether or not they were set, so an rs:data
			// block that follows the schema is recognised again.
			if (qName.equalsIgnoreCase("s:Schema")) {
				inSchema = false;
			}else if (qName.equalsIgnoreCase("s:ElementType")) {
				inElementType = false;
			}else if (qName.equalsIgnoreCase("s:AttributeType")) {
				inAttributeList = false;
			}else if (qName.equalsIgnoreCase("rs:data")) {
				inData = false;
			}else if (qName.equalsIgnoreCase("z:row")) {
				inRow = false;
			}
		}

		public void characters(char[] ch, int start, int length)  {
		}

		public void startPrefixMapping(String prefix, String uri) {
		}

		public void endPrefixMapping(String prefix) {
		}

		public void ignorableWhitespace(char[] ch, int start, int length) {
		}

		public void processingInstruction(String target, String data) {
		}

		public void setDocumentLocator(Locator locator) {
		}

		public void skippedEntity(String name) {
		}
	}


}
