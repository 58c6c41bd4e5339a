/*
 * Imports predefined userfields from predefined_userfields.xml in the import directory into the
 * database, and can also create matching restricted sets. readExportFile first fills unitTable
 * with the site's units (upper-cased name to object ID). It then SAX-parses the file with the
 * inner content handler, which groups consecutive value rows into PredefinedUserfieldMigration
 * objects in importList, and finally calls insertPredefinedUF to write them. unitTable must be
 * loaded before parsing, because the handler turns each row's unit name into a unit ID through it,
 * and the save methods turn IDs back into names through it. An imported name that already exists
 * with the same unit is skipped; the same name with a different unit is inserted under a name
 * suffixed with the unit name.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.AttributeUnitMgrDB;
import com.dorviza.webcenter.src.root.PredefinedUserfield;
import com.dorviza.webcenter.src.root.PredefinedUserfieldDB;
import com.dorviza.webcenter.src.root.PredefinedUserfieldListDB;
import com.dorviza.webcenter.src.root.PredefinedUserfieldValue;
import com.dorviza.webcenter.src.root.PredefinedUserfieldValueDB;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.root.RestrictedSetListDB;
import com.dorviza.webcenter.src.root.RestrictedSetValue;
import com.dorviza.webcenter.src.root.RestrictedSetValueDB;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.task.migration.basic.PredefinedUserfieldMigration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class PredefiendUFImportMgr extends BasicImportMgr {

	private static String PREDEFINEDID_ATTR = "PREDEFINEDID";

	private static String PREDEFINEDNAME_ATTR = "PREDEFINEDNAME";

	private static String ALLOWMANUAL_ATTR = "ALLOWMANUAL";

	private static String UNITID_ATTR = "UNITID";

	private static String UNITNAME_ATTR = "UNITNAME";

	private static String VALUEID_ATTR = "VALUEID";

	private static String VALUE_ATTR = "VALUE";

	/**
	 * Userfields built by the content handler, one per group of consecutive rows, which
	 * insertPredefinedUF reads in order; nothing in this class clears it between runs.
	 */
	protected Vector importList = new Vector();

	/**
	 * Maps upper-cased unit name to unit object ID and is filled by loadUnits; getDetailsFromXML
	 * looks names up in it, and the save methods search it in reverse to turn an ID back into a
	 * name.
	 */
	Hashtable unitTable = new Hashtable();

	/**
	 * Joins a clashing name and its unit name when a rename is needed, e.g. Length with unit
	 * DISTANCE becomes Length_DISTANCE.
	 */
	private String appendSymbol = "_";

	private PredefinedUserfieldDB predefinedDB = new PredefinedUserfieldDB();

	private PredefinedUserfieldListDB predefinedListDB = new PredefinedUserfieldListDB();

	private PredefinedUserfieldValueDB predefinedValueDB = new PredefinedUserfieldValueDB();

	private RestrictedSetDB setDB = new RestrictedSetDB();

	private RestrictedSetListDB setListDB = new RestrictedSetListDB();

	private RestrictedSetValueDB setValueDB = new RestrictedSetValueDB();

	/**
	 * When true, each imported userfield is also written as a restricted set, checked by name
	 * against the existing sets.
	 */
	protected boolean doProject = false;

	public PredefiendUFImportMgr() {
		super();
	}

	public void setDoProject(boolean doProject) {
		this.doProject = doProject;
	}

	/**
	 * The boolean result of insertPredefinedUF is not used, so failures for single items show only
	 * in the log.
	 */
	public void readExportFile() {
		try {
			boolean addSlash = true;
			// Appends a separator unless the path already ends with one. An empty path throws
			// StringIndexOutOfBoundsException, which is not caught here.
			if (importPathName.charAt(importPathName.length() - 1) == File.separatorChar) {
				addSlash = false;
			}
			String importFile = importPathName + (addSlash ? File.separator : "")
					+ "predefined_userfields.xml";

			// loadUnits logs its own load errors, so parsing goes on with whatever units were
			// loaded; rows whose unit name is not among them get a null unit ID.
			try {
				loadUnits(unitTable);
			} catch (SQLException ex) {
				LogMgr.getLogger().throwing("PredefiendUFImportMgr",
						"startDocument", ex);
			} catch (Exception ex) {
				LogMgr.getLogger().throwing("PredefiendUFImportMgr",
						"startDocument", ex);
			}

			// Do the SAX-parsing...
			XMLParser xmlParser = new XMLParser();
			xmlParser.parse(new FileInputStream(new File(importFile)),
					new InitImportContentHandler(), false);
			insertPredefinedUF(doProject);

		} catch (XMLParserException ex) {
			LogMgr.getLogger().throwing("PredefiendUFImportMgr",
					"readExportFile", ex);
		} catch (FileNotFoundException ex) {
			LogMgr.getLogger().throwing("PredefiendUFImportMgr",
					"readExportFile", ex);
		}
	}

	/**
	 * Returns the value left by the last item that was inserted or failed: each insert sets it
	 * true and each exception sets it false, while skipped items leave it unchanged, so it does
	 * not report whether all items succeeded.
	 */
	private boolean insertPredefinedUF(boolean doProject) {

		PredefinedUserfield insertPredefinedUF;
		Hashtable existSetTable = new Hashtable();
		Hashtable existPredefinedTable = new Hashtable();
		boolean retval = false;

		// Load failures are logged and stop the insert, since empty lookup tables would treat every
		// imported userfield and set as new.
		try {
			if (doProject)
				loadRestrictedSet(existSetTable);
			loadPredefinedUF(existPredefinedTable);
		} catch (Exception ex) {
			LogMgr.getLogger().throwing("PredefiendUFImportMgr",
					"insertPredefinedUF", ex);
			return false;
		}

		for (int i = 0; i < importList.size(); i++) {

			insertPredefinedUF = (PredefinedUserfield) importList.elementAt(i);
			String ufName = insertPredefinedUF.getName();
			String unit = insertPredefinedUF.getUnitID();
			try {
				// Names match exactly here as Hashtable keys, unlike the case-insensitive unit
				// comparison below.
				if (!existPredefinedTable.containsKey(ufName)) {
					savePredefinedUserfield(insertPredefinedUF, false);
					LogMgr.getLogger().log(Level.INFO,
							"Insert predefined userfield " + ufName);
					retval = true;
				} else {
					// check if new userfield has the same unit, if no, perform
					// progammatic rename
					PredefinedUserfield existPredefinedUF = (PredefinedUserfield) existPredefinedTable.get(ufName);
					// If the imported unit ID is null because its unit name was not in unitTable,
					// this comparison throws, and the exception is caught and logged below.
					if (0 != unit.compareToIgnoreCase(existPredefinedUF.getUnitID())) {
						savePredefinedUserfield(insertPredefinedUF, true);
						LogMgr.getLogger().log(Level.INFO,
								"Insert predefined userfield " + ufName);
						retval = true;
					} else {
						LogMgr.getLogger().log(Level.INFO,
								"predefined userfield " + ufName
								+ " already exists in the database");
					}
				}
			} catch (SQLException ex) {
				LogMgr.getLogger().throwing("PredefiendUFImportMgr",
						"insertPredefinedUF", ex);
				retval = false;
			} catch (Exception ex) {
				LogMgr.getLogger().throwing("PredefiendUFImportMgr",
						"insertPredefinedUF", ex);
				retval = false;
			}

			// check restricted sets for project import
			if (doProject) {
				insertPredefinedUF.setName(ufName);
				try {
					if (!existSetTable.containsKey(ufName)) {
						saveRestrictedSet(insertPredefinedUF, false);
						LogMgr.getLogger().log(Level.INFO,
								"Insert restricted set " + ufName);
						retval = true;
					} else {
						// check if new restricet set has the same unit, if no,
						// perform progammatic rename
						RestrictedSet existSet = (RestrictedSet) existSetTable.get(ufName);
						// Compares against the set's attribute type ID, which saveRestrictedSet
						// fills with the unit ID.
						if (0 != unit.compareToIgnoreCase(existSet.getAttributeTypeID())) {
							saveRestrictedSet(insertPredefinedUF, true);
							LogMgr.getLogger().log(Level.INFO,
									"Insert restricted set " + ufName);
							retval = true;
						} else {
							LogMgr.getLogger().log(Level.INFO,
									"Restricted set " + ufName
									+ " already exists in the database");
						}
					}
				} catch (SQLException ex) {
					LogMgr.getLogger().throwing("PredefiendUFImportMgr",
							"insertPredefinedUF", ex);
					retval = false;
				} catch (Exception ex) {
					LogMgr.getLogger().throwing("PredefiendUFImportMgr",
							"insertPredefinedUF", ex);
					retval = false;
				}
			}
		}

		return retval;
	}

	/**
	 * Keys existing userfields by exact name, and when names repeat the later entry in the loaded
	 * list wins; if loadList returns false the table stays empty.
	 */
	private void loadPredefinedUF(Hashtable ht) throws SQLException, Exception {
		Vector list = new Vector();
		boolean retval = predefinedListDB.loadList(_ctx, list, null, false);
		if (retval) {
			for (int i = 0; i < list.size(); i++) {
				PredefinedUserfield predefUF = (PredefinedUserfield) list.elementAt(i);
				ht.put(predefUF.getName(), predefUF);
			}
		}

	}

	private void loadRestrictedSet(Hashtable existSetTable)
			throws SQLException, Exception {

		Vector existSetList = new Vector();

		// Sets are keyed by exact name; if loadList returns false the table stays empty and every
		// imported set counts as new.
		boolean retval = setListDB.loadList(_ctx, existSetList, null, false);
		if (retval) {

			for (int i = 0; i < existSetList.size(); i++) {
				RestrictedSet set = (RestrictedSet) existSetList.elementAt(i);
				existSetTable.put(set.getName(), set);
			}
		}

	}

	/**
	 * Load all configured units of measurement into a hashtable
	 * 
	 * @throws SQLException
	 * @throws Exception
	 */

	private void loadUnits(Hashtable unitTable) throws SQLException, Exception {

		// Load errors are logged and swallowed inside this method, so unitTable can end up partly
		// filled or empty without the caller knowing. Names are upper-cased so lookups stay
		// case-insensitive, and two units whose names differ only in case collapse to one entry.
		AttributeUnitMgrDB unitDB = new AttributeUnitMgrDB();
		Vector unitList = new Vector();

		try {
			boolean retval = unitDB.loadList(_ctx, unitList, null);
			if (retval) {
				for (int i = 0; i < unitList.size(); i++) {
					AttributeUnit unit = (AttributeUnit) unitList.elementAt(i);
					String unitName = unit.getName().toUpperCase();
					String unitID = unit.getObjectID();
					unitTable.put(unitName, unitID);
				}
			}
		} catch (Exception ex) {
			LogMgr.getLogger().throwing("PredefinedUserfieldImport",
					"loadUnits", ex);
		}
	}

	/**
	 * Finds the unit name for the item's unit ID by scanning unitTable and comparing IDs
	 * case-insensitively. With no match unitName stays empty, so a rename only appends the
	 * underscore and checkUnitValue accepts every value.
	 */
	private void savePredefinedUserfield(PredefinedUserfield predefUF,
			boolean doRename) throws SQLException, Exception {

		String name = predefUF.getName();
		String unitName = "";

		Enumeration en = unitTable.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement(); // displayname in UI
			String value = (String) unitTable.get(key); // uuid
			if (value.compareToIgnoreCase(predefUF.getUnitID()) == 0) {
				unitName = key;
				break;
			}
		}

		if (doRename) {
			// This renames the passed object itself; insertPredefinedUF restores the name before
			// saveRestrictedSet is called with the same object.
			predefUF.setName(name + appendSymbol + unitName);
		}

		// The new userfield's ID comes from the restricted-set ID sequence, the same one
		// saveRestrictedSet uses.
		String id = _ctx.getIdGenerator().getNextRestrictedSetID(_ctx.getSiteID());
		predefinedDB.insert(_ctx, id, predefUF);
		Vector valueList = predefUF.getValuesList();
		for (int i = 0; i < valueList.size(); i++) {
			PredefinedUserfieldValue value = (PredefinedUserfieldValue) valueList.elementAt(i);
			// Values that do not parse for the unit's kind are skipped without a log entry;
			// accepted values are tied to the new userfield through setPredefinedId before insert.
			boolean doInsert = checkUnitValue(value.getValueAsString(), unitName);
			if (doInsert) {
				value.setPredefinedId(id);
				String valueId = _ctx.getIdGenerator().getNextRestrictedSetValueID(_ctx.getSiteID());
				predefinedValueDB.insert(_ctx, valueId, value);
			}
		}

	}

	/**
	 * Builds a new RestrictedSet from the imported userfield, copying allow-manual and using the
	 * unit ID as attribute type ID. The rename changes only the set's name and leaves predefUF
	 * untouched. Values pass the same checkUnitValue filter as in savePredefinedUserfield.
	 */
	private void saveRestrictedSet(PredefinedUserfield predefUF,
			boolean doRename) throws SQLException, Exception {

		String unitID = predefUF.getUnitID();
		String unitName = "";

		Enumeration en = unitTable.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement(); // displayname in UI
			String value = (String) unitTable.get(key); // uuid
			if (value.compareToIgnoreCase(unitID) == 0) {
				unitName = key;
				break;
			}
		}

		RestrictedSet set = new RestrictedSet();
		set.setAllowManual(predefUF.isAllowManual());
		set.setAttributeTypeID(unitID);
		String name = predefUF.getName();
		if (doRename)
			name = name + appendSymbol + unitName;
		set.setName(name);
		String id = _ctx.getIdGenerator().getNextRestrictedSetID(_ctx.getSiteID());
		setDB.insert(_ctx, id, set);

		Vector valueList = predefUF.getValuesList();
		for (int i = 0; i < valueList.size(); i++) {
			PredefinedUserfieldValue value = (PredefinedUserfieldValue) valueList.elementAt(i);
			RestrictedSetValue setValue = new RestrictedSetValue();
			boolean doInsert = checkUnitValue(value.getValueAsString(), unitName);
			if (doInsert) {
				setValue.setRestrictedSetID(id);
				setValue.setStringValue(value.getValueAsString());
				String valueId = _ctx.getIdGenerator().getNextRestrictedSetValueID(_ctx.getSiteID());
				setValueDB.insert(_ctx, valueId, setValue);

			}
		}

	}

	/**
	 * Decides whether a value string fits the unit's data kind by trying to parse it, then
	 * discards the parsed object. Area, Distance, Volume and Weight need a double, and Float needs
	 * a float. Integer also parses a float, so 12.7 passes and abc fails. Text accepts any
	 * non-null string, and any other unit name, including the empty one, accepts everything.
	 * Matching ignores case, so the upper-cased keys from unitTable work.
	 */
	private boolean checkUnitValue(String value, String unitName) {

		boolean retval = false;
		Object dataObject = null;

		try {

			if (unitName.compareToIgnoreCase("Area") == 0)
				dataObject = new Double(value);
			else if (unitName.compareToIgnoreCase("Distance") == 0)
				dataObject = new Double(value);
			else if (unitName.compareToIgnoreCase("Float") == 0)
				dataObject = new Float(value);
			else if (unitName.compareToIgnoreCase("Integer") == 0) {
				Float floatValue = new Float(value);
				dataObject = new Integer(floatValue.intValue());
			} else if (unitName.compareToIgnoreCase("Text") == 0)
				dataObject = new String(value);
			else if (unitName.compareToIgnoreCase("Volume") == 0)
				dataObject = new Double(value);
			else if (unitName.compareToIgnoreCase("Weight") == 0)
				dataObject = new Double(value);
			retval = true;

		} catch (Exception ex) {
			retval = false;
		}

		return retval;
	}

	/**
	 * SAX handler that turns the export's rows into userfields: only z:row elements inside rs:data
	 * outside s:Schema are read, and each row carries one userfield's attributes plus one value.
	 */
	class InitImportContentHandler implements ContentHandler {

		private boolean inSchema = false;

		private boolean inElementType = false;

		private boolean inAttributeList = false;

		private boolean inData = false;

		private boolean inRow = false;

		/**
		 * Rows seen so far: the first row starts the first group, and at the end of rs:data a
		 * nonzero count means a last group is pending.
		 */
		int index = 0;

		/**
		 * Reused for every row (cleared and refilled at each z:row), so anything kept past the row
		 * must be cloned.
		 */
		private PredefinedUserfieldMigration predefinedUF = new PredefinedUserfieldMigration();

		private PredefinedUserfieldValue value = new PredefinedUserfieldValue();

		/**
		 * The userfield being gathered from consecutive matching rows; after each added value its
		 * values list is replaced by a fresh clone of valuesList.
		 */
		private PredefinedUserfieldMigration predefinedUFSave = new PredefinedUserfieldMigration();

		private Vector valuesList = new Vector();

		public void startDocument() {

		}

		public void endDocument() {
		}

		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) {

			if (qName.equalsIgnoreCase("s:Schema")) {
				inSchema = true;

			} else if (qName.equalsIgnoreCase("s:ElementType") && inSchema) {
				inElementType = true;
			} else if (qName.equalsIgnoreCase("s:AttributeType")
					&& inElementType) {
				inAttributeList = true;
			} else if (qName.equalsIgnoreCase("rs:data") && !inSchema) {
				inData = true;
			} else if (qName.equalsIgnoreCase("z:row") && inData) {
				inRow = true;
				predefinedUF.clear();
				value.clear();
				index++;

				if (atts.getLength() > 0) {
					getDetailsFromXML(predefinedUF, value, atts);
				}
				// A row joins the gathered userfield when its name matches case-insensitively and
				// either its ID or its unit ID matches; otherwise the gathered one is pushed and
				// this row starts a new group. Only adjacent rows merge, so rows A, A, B, A give
				// three entries, two of them named A.
				if (index == 1) {
					this.predefinedUFSave.copyWithoutValues(predefinedUF);
					valuesList.add(PredefinedUserfieldValue.clone(value));
					this.predefinedUFSave.setValuesList((Vector) valuesList.clone());
				} else {
					boolean res = (0 == predefinedUF.getName().compareToIgnoreCase(predefinedUFSave.getName()));
					if (res) {
						res = (0 == predefinedUF.getId().compareToIgnoreCase(predefinedUFSave.getId()));
						if (res) {
							valuesList.add(PredefinedUserfieldValue.clone(value));
							this.predefinedUFSave.setValuesList((Vector) valuesList.clone());
						} else if (0 == predefinedUF.getUnitID().compareToIgnoreCase(predefinedUFSave.getUnitID())) {
							// the same name and unit, but different id: values join the saved userfield
							valuesList.add(PredefinedUserfieldValue.clone(value));
							this.predefinedUFSave.setValuesList((Vector) valuesList.clone());
						} else {
							addPredefinedUFIntoList();
						}
					} else {
						addPredefinedUFIntoList();
					}
				}

			}
		}

		/**
		 * Pushes a clone of the gathered userfield, then restarts gathering from the current row's
		 * fields and value, so that row is kept.
		 */
		private void addPredefinedUFIntoList() {
			PredefinedUserfieldMigration.clone(predefinedUFSave);
			importList.addElement(PredefinedUserfieldMigration.clone(predefinedUFSave));
			this.predefinedUFSave.clear();
			this.predefinedUFSave.copyWithoutValues(this.predefinedUF);
			valuesList.removeAllElements();
			valuesList.add(PredefinedUserfieldValue.clone(value));
			this.predefinedUFSave.setValuesList((Vector) valuesList.clone());
		}

		/**
		 * Attribute names match case-insensitively and values are trimmed. The export's unit and
		 * value IDs are not reused: the unit is found by name in unitTable, and a name missing
		 * from it yields a null unit ID.
		 */
		private void getDetailsFromXML(
				PredefinedUserfieldMigration predefinedUF,
				PredefinedUserfieldValue predefinedUFValue, Attributes atts) {
			for (int i = 0; i < atts.getLength(); i++) {

				String columnName = atts.getQName(i); // what is in the tag
				String columnValue = atts.getValue(i).trim(); // the value of
				// that tag

				if (columnName.compareToIgnoreCase(PREDEFINEDID_ATTR) == 0) {
					predefinedUF.setId(columnValue);
				} else if (columnName.compareToIgnoreCase(PREDEFINEDNAME_ATTR) == 0) {
					predefinedUF.setName(columnValue);
				} else if (columnName.compareToIgnoreCase(ALLOWMANUAL_ATTR) == 0) {
					// ALLOWMANUAL must be an integer: 1 means true, any other integer means false,
					// and a non-numeric value throws NumberFormatException.
					predefinedUF.setAllowManual(new Integer(columnValue).intValue() == 1);
				} else if (columnName.compareToIgnoreCase(UNITID_ATTR) == 0) {
				} // do nothing
				else if (columnName.compareToIgnoreCase(UNITNAME_ATTR) == 0) {
					// lookup unitID in hash table
					String unitID = (String) unitTable.get(columnValue.toUpperCase());
					predefinedUF.setUnitID(unitID);
				} else if (columnName.compareToIgnoreCase(VALUEID_ATTR) == 0) {
				} // do nothing
				else if (columnName.compareToIgnoreCase(VALUE_ATTR) == 0) {
					predefinedUFValue.setStringValue(columnValue);
				}
			}
		}

		public void endElement(String namespaceURI, String localName,
				String qName) {
			if (qName.equalsIgnoreCase("s:Schema")) {
				inSchema = false;
			} else if (qName.equalsIgnoreCase("s:ElementType")) {
				inElementType = false;
			} else if (qName.equalsIgnoreCase("s:AttributeType")) {
				inAttributeList = false;
			} else if (qName.equalsIgnoreCase("rs:data") && inData) {
				// A group is only pushed when a different row follows it, so the final group is
				// added here when rs:data closes.
				if (index > 0) {// push the last one
					PredefinedUserfieldMigration insPredefUF = PredefinedUserfieldMigration.clone(predefinedUFSave);
					importList.addElement(insPredefUF);
				}
				inData = false;
			} else if (qName.equalsIgnoreCase("z:row")) {
				inRow = false;
			}
		}

		public void characters(char[] ch, int start, int length) {
		}

		@Override
		public void startPrefixMapping(String prefix, String uri) {

		}

		@Override
		public void endPrefixMapping(String prefix) {

		}

		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) {

		}

		@Override
		public void processingInstruction(String target, String data) {

		}

		@Override
		public void setDocumentLocator(Locator locator) {

		}

		@Override
		public void skippedEntity(String name) {

		}

	}
}
