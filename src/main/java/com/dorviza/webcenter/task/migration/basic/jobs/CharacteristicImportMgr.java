/*
 * Imports style characteristics from two XML exports in one directory: a code file whose rows of
 * type 2 fill a code-to-description table, and a hierarchical styles file whose rows become
 * characteristic and design-characteristic records. readExportFile parses the code file first,
 * because both the styles handler and insertCharacteristics fall back to that table when a row's
 * description is empty. insertCharacteristics then loads the design characteristics already
 * stored. When doProject is set, it inserts each project characteristic under a new ID, linked to
 * its parent by key. It then inserts each design characteristic whose code is not yet stored,
 * linked to its parent's code. Hierarchy lives in keys and paths where each level adds four
 * characters.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.CharacteristicMgrDB;
import com.dorviza.webcenter.src.root.DesignCharacteristic;
import com.dorviza.webcenter.src.root.DesignCharacteristicMgrDB;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.task.migration.basic.CharacteristicMigration;
import com.dorviza.webcenter.task.migration.basic.CodeMigration;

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

public class CharacteristicImportMgr extends BasicImportMgr
{
	/**
	 * Attribute names are matched case-insensitively against each row's attribute names;
	 * DESCRIPTION_ATTR is read by both handlers.
	 */
	private static String DESCRIPTION_ATTR = "codeDescription";
	private static String STYLE_CODE_ATTR = "style_code";
	private static String KEY_ATTR = "style_key";
	private static String CODE_TYPE = "codeType";
	private static String CODE = "code";

	/**
	 * Filled by ConfigurationContentHandler together with importDesignCharList, one entry in each
	 * per attribute-bearing row, so index i refers to the same row in both.
	 */
	protected Vector importCharacteristicList = new Vector();
	protected Vector importDesignCharList = new Vector();
	/**
	 * Code to description from the code file, rows of type 2 only; a later row with the same code
	 * overwrites the earlier description.
	 */
	protected Hashtable<String,String> importCodeTable = new Hashtable<String,String>(); 

	/**
	 * Code to full path of design characteristics already in the database plus those inserted
	 * during this run; used to skip codes that already exist.
	 */
	Hashtable existDesignCharTable = new Hashtable();
	/**
	 * Export key to newly generated characteristic ID, filled as project characteristics are
	 * inserted; a child finds its parent's ID only if the parent row was inserted earlier in the
	 * list.
	 */
	Hashtable oldPathNewIDTable = new Hashtable();

	private CharacteristicMgrDB charMgrDB = new CharacteristicMgrDB();
	private DesignCharacteristicMgrDB designMgrDB = new DesignCharacteristicMgrDB();

	/**
	 * Each hierarchy level adds this many characters, so level = length / 4 - 1 and the parent key
	 * is the key minus its last four characters.
	 */
	private static final short oldKeyLength = 4;  //character count of a key

	/**
	 * Must be set through setDoProject before readExportFile runs; when false, only design
	 * characteristics are inserted.
	 */
	protected boolean doProject = false;
	
	public void setDoProject(boolean doProject){
		this.doProject = doProject;
	}

	//-------------------- methods --------------------

	public void readExportFile()
	{
		try
		{
			boolean addSlash = true;

			// importPathName must be non-empty, since charAt(length - 1) throws on an empty
			// string. A trailing separator stops a second one being added.
			if (importPathName.charAt(importPathName.length() - 1) == File.separatorChar)
				addSlash = false;

			// For example, an importPathName of "/data/export" gives "/data/export/code.xml" where
			// the separator is '/'.
			String importCodeFile = importPathName + (addSlash ? File.separator : "") + "code" + ".xml";
			XMLParser xmlParser = new XMLParser();
			xmlParser.parse(new FileInputStream(new File(importCodeFile)), new CodeContentHandler(), false);
			
			String importFile = importPathName + (addSlash ? File.separator : "") + "hierarchical_styles" + ".xml";
			// Parsed second so importCodeTable is already complete when style rows with empty
			// descriptions look up their names.
			xmlParser.parse(new FileInputStream(new File(importFile)), new ConfigurationContentHandler(), false);
			// The boolean result is dropped; per-row failures appear only in the log.
			insertCharacteristics(doProject);
		}
		catch (XMLParserException ex)
		{
			// If the code file is missing or unparsable, the styles file is never opened and
			// nothing is inserted.
			LogMgr.getLogger().throwing("CharacteristicImportMgr", "readExportFile", ex);
		}
		catch (FileNotFoundException ex)
		{
			LogMgr.getLogger().throwing("CharacteristicImportMgr", "readExportFile", ex);
		}
	}

	private boolean insertCharacteristics(boolean doProject)
	{
		boolean retval = false;
		// htable maps path to code for the first path seen per code; htableDescription holds every
		// exported path, and only its keys are used, to test whether a parent key came from the
		// export.
		Hashtable htable = new Hashtable();
		Hashtable htableDescription = new Hashtable();

		// Loads existing design characteristics, so codes already in the database are skipped
		// below. If loading fails, nothing is inserted.
		if (!loadDesignTree())
			return false;

		htable.clear();
		Hashtable exportedDesignCharTable = new Hashtable();
		for (int i = 0; i < importDesignCharList.size(); i++)
		{
			DesignCharacteristic importDesignChar = (DesignCharacteristic) importDesignCharList.elementAt(i);

			String code = importDesignChar.getCode();
			String description = importDesignChar.getDescription();
			String path = importDesignChar.getFullPath();

			// keep only the first path seen for each code
			if (!exportedDesignCharTable.containsKey(code))
			{
				exportedDesignCharTable.put(code, path);
				htable.put(path, code);
			}
			// Recorded for every row, including rows whose code was already seen.
			htableDescription.put(path, description);
		}
		
		if(doProject){
			for (int i = 0; i < importCharacteristicList.size(); i++)
			{
				CharacteristicMigration  insertCharacteristic = (CharacteristicMigration) importCharacteristicList.elementAt(i);
	
				try
				{
					String id = null;
					String code = insertCharacteristic.getCode();
					String name = insertCharacteristic.getName();
					// Repeats the name fallback for rows with no description attribute at all,
					// since the handler only falls back when the attribute is present but empty.
					if(name == null || name.length() == 0){
						String descr = importCodeTable.get(code);
						if(descr != null){
							insertCharacteristic.setName(descr);
						}
					}
					String key = insertCharacteristic.getKey();
					// For example, key "00010002" gives parent key "0001", and a four-character
					// top-level key gives "". A key shorter than four characters throws, the
					// generic catch logs it, and the row is skipped.
					String parentKey = key.substring(0, key.length() - oldKeyLength);
	
					// get parent id
					String parentID = "";
					// parentID stays "" when the parent key is not in the export; if the parent is
					// exported but was not inserted earlier, the lookup returns null and that null
					// is passed on.
					if (htableDescription.containsKey(parentKey))
					{
						parentID = (String) oldPathNewIDTable.get(parentKey);
					}
	
					id = _ctx.getIdGenerator().getNextCharacteristicID(_ctx.getSiteID());
	
					charMgrDB.addCharacteristic(_ctx, id, parentID, insertCharacteristic);
					// Stored only after a successful insert, so children of a failed row get no
					// parent ID.
					oldPathNewIDTable.put(key, id);
					LogMgr.getLogger().log(Level.INFO, "Insert Characteristic " + name);
				}
				catch (SQLException ex)
				{
					// Each failing row is logged and skipped; the loop goes on with the next row.
					LogMgr.getLogger().throwing("CharacteristicImportMgr", "insertCharacteristics", ex);
					retval = false;
				}
				catch (java.lang.Exception e)
				{
					LogMgr.getLogger().throwing("CharacteristicImportMgr", "insertCharacteristics", e);
					retval = false;
				}
				finally
				{
				}
			}
		}

		// Runs whether or not doProject is set.
		for (int i = 0; i < importDesignCharList.size(); i++)
		{
			DesignCharacteristic insertDesignChar = (DesignCharacteristic) importDesignCharList.elementAt(i);

			try
			{
				String code = insertDesignChar.getCode();
				String path = insertDesignChar.getFullPath();

				// Skips codes that were already stored and repeats of a code inserted earlier in
				// this loop, so each code is inserted once.
				if (existDesignCharTable.containsKey(code))
				{
					LogMgr.getLogger().log(Level.INFO, "Characteristic " + code + " already exists.");
					continue;
				}

				// Same four-character parent derivation as for keys, applied to the full path.
				String parentPath = path.substring(0, path.length() - oldKeyLength);

				// get parent code
				String parentCode = "";
				// Uses the code of the first row exported with that parent path; top-level rows
				// and rows whose parent path was not exported get parent code "".
				if (htable.containsKey(parentPath))
				{
					parentCode = (String) htable.get(parentPath);
				}
				else
				{
					parentCode = "";
				}

				designMgrDB.addCharacteristicByCode(_ctx, parentCode, insertDesignChar);
				// Recorded so later rows with the same code are skipped.
				existDesignCharTable.put(code, path);
				
				LogMgr.getLogger().log(Level.INFO, "Insert Design Characteristic " + code);
			}
			catch (SQLException ex)
			{
				LogMgr.getLogger().throwing("CharacteristicImportMgr", "insertCharacteristics", ex);
				retval = false;
			}
			catch (java.lang.Exception e)
			{
				LogMgr.getLogger().throwing("CharacteristicImportMgr", "insertCharacteristics", e);
				retval = false;
			}
			finally  
			{
			}
		}
		return retval;
	}

	/**
	 * Fills existDesignCharTable with code to path, keeping the first path per code. Any failure
	 * is logged and reported by returning false; true means the tree was loaded.
	 */
	private boolean loadDesignTree()
	{
		Vector list = new Vector();

		try
		{
			// Loads the stored design tree into the local list, passing null as the third
			// argument.
			designMgrDB.loadTree(_ctx, list, null);

			for (int i = 0; i < list.size(); i++)
			{
				DesignCharacteristic existChar = (DesignCharacteristic) list.elementAt(i);
				String code = existChar.getCode();
				String path = existChar.getFullPath();
				if (!existDesignCharTable.containsKey(code))
					existDesignCharTable.put(code, path);
			}
			return true;
		}
		catch (Exception x)
		{
			LogMgr.getLogger().throwing("CharacteristicImportMgr", "loadDesignTree", x);
			return false;
		}
	}
	

	/**
	 * SAX handler for the styles file: boolean flags follow the schema and data sections, and each
	 * z:row inside rs:data, opened once s:Schema has closed, adds one record to each import list.
	 */
	class ConfigurationContentHandler implements ContentHandler
	{
		private boolean inSchema = false;
		private boolean inElementType = false;
		private boolean inAttributeList = false;
		private boolean inData = false;
		private boolean inRow = false;
		private StringBuffer buf = new StringBuffer();
		/**
		 * Scratch objects cleared at the start of each row; the lists receive new instances filled
		 * by copy, not these objects, so later rows do not change earlier entries.
		 */
		private CharacteristicMigration characteristic = new CharacteristicMigration();
		private DesignCharacteristic designChar = new DesignCharacteristic();

		public void startDocument()
		{}

		public void endDocument()
		{}

		public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
		{
			// Schema tag
			if (qName.equalsIgnoreCase("s:Schema"))
			{
				inSchema = true;
			}
			// Element tag
			else if (qName.equalsIgnoreCase("s:ElementType") && inSchema)
			{
				inElementType = true;
			}
			// attribute tag
			else if (qName.equalsIgnoreCase("s:AttributeType") && inElementType)
			{
				inAttributeList = true;
			}
			// Data tag
			else if (qName.equalsIgnoreCase("rs:data") && !inSchema)
			{
				inData = true;
			}
			// Row tag
			else if (qName.equalsIgnoreCase("z:row") && inData)
			{
				inRow = true;
				characteristic.clear();
				designChar.clear();
				// Rows with no attributes add nothing to either list.
				if (atts.getLength() > 0) // get characteristic details
				{
					getCharDetailsFromXML(characteristic, designChar, atts);

					CharacteristicMigration insChar = new CharacteristicMigration();
					insChar.copy(characteristic);
					importCharacteristicList.addElement(insChar);

					DesignCharacteristic insDesignChar = new DesignCharacteristic();
					insDesignChar.copy(designChar);
					importDesignCharList.addElement(insDesignChar); 
				}
			}
		}

		private void getCharDetailsFromXML(CharacteristicMigration characteristic, DesignCharacteristic designChar, Attributes atts)
		{
			for (int i = 0; i < atts.getLength(); i++)
			{
				String columnName = atts.getQName(i);
				// Values are trimmed, and attributes with other names are ignored.
				String columnValue = atts.getValue(i).trim();

				if (columnName.compareToIgnoreCase(STYLE_CODE_ATTR) == 0)
				{
					characteristic.setCode(columnValue);
					designChar.setCode(columnValue);
				}
				else if (columnName.compareToIgnoreCase(DESCRIPTION_ATTR) == 0)
				{
					// Falls back to the code table, which finds a name only if style_code came
					// earlier in this row's attribute order.
					if(columnValue == null || columnValue.length() == 0){
						String name = importCodeTable.get(characteristic.getCode());
						if(name != null){
							characteristic.setName(name);
							designChar.setDescription(name);						}
					}else{
						characteristic.setName(columnValue);	//description is the name
						designChar.setDescription(columnValue);	//description is the name					
					}
				}
				else if (columnName.compareToIgnoreCase(KEY_ATTR) == 0)
				{
					characteristic.setKey(columnValue);
					// For example, "00010002" has length 8, so level = 8 / 4 - 1 = 1, and a
					// four-character key is level 0; integer division drops any extra characters.
					int level = (columnValue.length() / oldKeyLength) - 1;
					short levelToSet = new Integer(level).shortValue();
					characteristic.setLevel(levelToSet);
					
					designChar.setFullPath(columnValue);
					designChar.setLevel(levelToSet);
				}
			}
		}

		public void endElement(String namespaceURI, String localName, String qName)
		{
			// Closing tags reset their flag without checking nesting.
			if (qName.equalsIgnoreCase("s:Schema"))
			{
				inSchema = false;
			}
			else if (qName.equalsIgnoreCase("s:ElementType"))
			{
				inElementType = false;
			}
			else if (qName.equalsIgnoreCase("s:AttributeType"))
			{
				inAttributeList = false;
			}
			else if (qName.equalsIgnoreCase("rs:data"))
			{
				inData = false;
			}
			else if (qName.equalsIgnoreCase("z:row"))
			{
				inRow = false;
			}
		}

		public void characters(char[] ch, int start, int length)
		{}

		public void startPrefixMapping(String prefix, String uri)
		{}

		public void endPrefixMapping(String prefix)
		{}

		public void ignorableWhitespace(char[] ch, int start, int length)
		{}

		public void processingInstruction(String target, String data)
		{}

		public void setDocumentLocator(Locator locator)
		{}

		public void skippedEntity(String name)
		{}
	}


	/**
	 * SAX handler for the code file, using the same section flags as the styles handler; it writes
	 * only to importCodeTable.
	 */
	class CodeContentHandler implements ContentHandler
	{
		private boolean inSchema = false;
		private boolean inElementType = false;
		private boolean inAttributeList = false;
		private boolean inData = false;
		private boolean inRow = false;
		private StringBuffer buf = new StringBuffer();
		private CodeMigration code = new CodeMigration();

		public void startDocument()
		{}

		public void endDocument()
		{}

		public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
		{
			// Schema tag
			if (qName.equalsIgnoreCase("s:Schema"))
			{
				inSchema = true;
			}
			// Element tag
			else if (qName.equalsIgnoreCase("s:ElementType") && inSchema)
			{
				inElementType = true;
			}
			// attribute tag
			else if (qName.equalsIgnoreCase("s:AttributeType") && inElementType)
			{
				inAttributeList = true;
			}
			// Data tag
			else if (qName.equalsIgnoreCase("rs:data") && !inSchema)
			{
				inData = true;
			}
			// Row tag
			else if (qName.equalsIgnoreCase("z:row") && inData)
			{
				inRow = true;
				// The scratch code is reset for each row, so values from the previous row do not
				// carry over.
				code.clear();
				if (atts.getLength() > 0) // get code details
				{
					getCodeDetailsFromXML(code, atts);

					// only codes of type 2 are kept
					if(code.getType() == 2){
						CodeMigration insCode = new CodeMigration();
						insCode.copy(code);
						importCodeTable.put(code.getCode(), code.getDescription());
					}
				}
			}
		}


		private void getCodeDetailsFromXML(CodeMigration code, Attributes atts)
		{
			for (int i = 0; i < atts.getLength(); i++)
			{
				String columnName = atts.getQName(i);
				String columnValue = atts.getValue(i).trim();

				if (columnName.compareToIgnoreCase(CODE_TYPE) == 0)
				{
					// A non-numeric codeType value makes the Integer constructor throw
					// NumberFormatException out of this handler.
					code.setType(new Integer(columnValue));
				}
				else if (columnName.compareToIgnoreCase(DESCRIPTION_ATTR) == 0)
				{
					code.setDescription(columnValue);	
				}
				else if (columnName.compareToIgnoreCase(CODE) == 0)
				{
					code.setCode(columnValue);
				}
			}
		}

		public void endElement(String namespaceURI, String localName, String qName)
		{
			if (qName.equalsIgnoreCase("s:Schema"))
			{
				inSchema = false;
			}
			else if (qName.equalsIgnoreCase("s:ElementType"))
			{
				inElementType = false;
			}
			else if (qName.equalsIgnoreCase("s:AttributeType"))
			{
				inAttributeList = false;
			}
			else if (qName.equalsIgnoreCase("rs:data"))
			{
				inData = false;
			}
			else if (qName.equalsIgnoreCase("z:row"))
			{
				inRow = false;
			}
		}

		public void characters(char[] ch, int start, int length)
		{}

		public void startPrefixMapping(String prefix, String uri)
		{}

		public void endPrefixMapping(String prefix)
		{}

		public void ignorableWhitespace(char[] ch, int start, int length)
		{}

		public void processingInstruction(String target, String data)
		{}

		public void setDocumentLocator(Locator locator)
		{}

		public void skippedEntity(String name)
		{}
	}
}
