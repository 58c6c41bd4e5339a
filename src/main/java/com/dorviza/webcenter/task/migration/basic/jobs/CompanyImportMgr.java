/*
 * Imports companies from company.xml in the import directory. readExportFile first loads the
 * company types so each row's type code can be turned into a type ID, then parses the file with
 * InitImportContentHandler. The handler merges consecutive rows with the same company name into
 * one company with a list of locations that have distinct names. insertCompanies then inserts,
 * under a new ID and with the default menu, each queued company whose legal name is not already in
 * the database. Parse and file-open errors are logged and stop the import, while database errors
 * are logged company by company.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.CompanyType;
import com.dorviza.webcenter.src.root.CompanyTypeListDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.MenuDB;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.task.migration.basic.CompanyMigration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.helpers.AttributesImpl;

public class CompanyImportMgr extends BasicImportMgr
{
	//-------------------- columns attributes used in export file --------------------
	protected final String columnCompanyName          = "companyname";
	/**
	 * Attribute names are compared ignoring case; the name column sets both name and legal name,
	 * the type code sets the company type, and the other columns fill the row's location.
	 */
	protected final String columnCompanyLocation      = "companylocation";
	protected final String columnCompanyAddr1         = "companyaddr1";
	protected final String columnCompanyAddr2         = "companyaddr2";
	protected final String columnCompanyCity          = "companycity";
	protected final String columnCompanyState         = "companystate";
	protected final String columnCompanyZip           = "companyzip";
	protected final String columnCompanyCountry       = "companycountry";
	protected final String columnCompanyPhone         = "companyphone";
	protected final String columnCompanyFax           = "companyfax";
	protected final String columnCompanyTypeCode      = "companyTypeCode";

	/**
	 * Filled by loadCompanyTypeList and read by getCompanyTypeID during parsing, so it must be
	 * loaded before the file is parsed.
	 */
	protected Vector companyTypeList = new Vector();
	protected Vector importCompanyList = new Vector();
	private CompanyDB companyDB = new CompanyDB();

	//-------------------- methods --------------------

	public void loadCompanyTypeList()
	{
		try
		{
			CompanyTypeListDB companyTypeListDB = new CompanyTypeListDB();
			// On failure the error is logged and the list is left as it is, so type codes that
			// cannot be matched resolve to "".
			companyTypeListDB.loadList(_ctx, companyTypeList,null);
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().throwing("CompanyImportMgr", "loadCompanyTypeList", ex);
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().throwing("CompanyImportMgr", "loadCompanyTypeList", ex);
		}
	}
	
	/**
	 * Linear search that compares type names ignoring case and returns the first match's object
	 * ID; for example, "vendor" matches a type named "Vendor", and a name with no match returns
	 * "".
	 */
	protected String getCompanyTypeID(String typeName)
	{
		StringBuffer out = new StringBuffer();

		for (int i = 0; i < companyTypeList.size(); i++)
		{
			CompanyType companyType = (CompanyType) companyTypeList.elementAt(i);
			if (companyType.getName().compareToIgnoreCase(typeName) == 0 )
			{
				out.append(companyType.getObjectID());
				break;
			}
		}

		return out.toString();
	}


	public void readExportFile()
	{
		try
		{
			// Loaded before parsing, because the handler resolves type codes while it reads rows.
			loadCompanyTypeList();
			boolean addSlash = true;

			if (importPathName.charAt(importPathName.length() - 1) == File.separatorChar)
				addSlash = false;

			String importFile = importPathName + (addSlash ? File.separator : "") + "company" + ".xml";
			XMLParser xmlParser = new XMLParser();
			xmlParser.parse(new FileInputStream(new File(importFile)), new InitImportContentHandler(), false);
			insertCompanies();
		}
		catch (XMLParserException ex)
		{
			LogMgr.getLogger().throwing("CompanyImportMgr", "readExportFile", ex);
		}
		catch (FileNotFoundException ex)
		{
			LogMgr.getLogger().throwing("CompanyImportMgr", "readExportFile", ex);
		}
	}

	private boolean insertCompanies(){
		// Each company that is handled overwrites this value, so the result reflects only the last
		// company that was looked up; readExportFile ignores it.
		boolean retval = false;
		for (int i = 0; i < importCompanyList.size(); i++)
		{
			CompanyMigration insertCompany = (CompanyMigration)importCompanyList.elementAt(i);
			// Companies with no legal name are skipped without logging.
			if(insertCompany.getLegalName() == null || insertCompany.getLegalName().length() == 0){
				continue;
			}
			
			insertCompany.setModified(true);
			// Every company row carries a menu; an imported company gets the default menu.
			insertCompany.setMenuId(MenuDB.DEFAULTMENU);
			
			try
			{
				CompanyMigration existCompany = new CompanyMigration();

				// Looks up by legal name; only the boolean is used, and an existing company is
				// left unchanged, so the import's locations are not merged into it.
				retval = companyDB.findCompanyByLegalName(_ctx, insertCompany.getLegalName(), existCompany);
				if (retval)
				{
					// company already exists
					LogMgr.getLogger().log(Level.INFO, "Company " + insertCompany.getName() + " already exists in the database ");
					continue;
				}
				else // need to insert new company
				{
					// An ID is generated only for companies that will actually be inserted.
					String id = _ctx.getIdGenerator().getNextCompanyID(_ctx.getSiteID());
					companyDB.insert(_ctx, id, insertCompany);
					LogMgr.getLogger().log(Level.INFO, "Insert company " + insertCompany.getName());
					retval = true;
				}
			} 
			catch (SQLException ex)
			{
				// The failure is logged, and the loop goes on with the next company.
				LogMgr.getLogger().throwing("CompanyImportMgr", "insertCompanies", ex);
				retval = false;
			}
			catch (java.lang.Exception e)
			{
				LogMgr.getLogger().throwing("CompanyImportMgr", "insertCompanies", e);
				retval = false;
			}
			finally  
			{
			}
		}
		
		return retval;
	}
	
	
	class InitImportContentHandler implements ContentHandler
	{
		private boolean inSchema = false;
		private boolean inElementType = false;
		private boolean inAttributeList = false;
		private boolean inData = false;
		private boolean inRow = false;
		/**
		 * company and location are per-row scratch objects, companySave is the company being built
		 * from consecutive rows, and locationList holds that company's distinct locations.
		 */
		private CompanyMigration company = new CompanyMigration();
		private CompanyMigration companySave = new CompanyMigration();
		/**
		 * Counts z:row elements seen so far; 0 means no row has been read.
		 */
		int index = 0;		
		private Location location = new Location();
		private Vector locationList = new Vector();
		
		public void startDocument()
		{}

		public void endDocument()
		{
			// The company still being collected when the rows end is queued as well.
			if (index > 0) {
				CompanyMigration insCompany = new CompanyMigration();
				insCompany.copy(companySave);
				importCompanyList.addElement(insCompany);
			}
		}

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

				// Scratch objects are reset per row so values from the previous row do not leak
				// into this one.
				company.clearWithoutLocation();
				location.clear();
				index++;

				if (atts.getLength() > 0) // get company and location details
				{
					getCompanyDetailsFromXML(company, location, atts);
				}
								
				// The first row seeds companySave; the check below also matches for that row, and
				// the second call to addLocationIntoList adds nothing because the name is already
				// present.
				if(index ==1){
					companySave.copyWithoutLocation(company);
					addLocationIntoList();
					companySave.setLocationList(locationList);
				}
				// For example, rows Acme/Berlin, ACME/Paris and Beta/Rome give Acme two locations,
				// then Beta's row queues Acme and starts Beta. Only consecutive rows are merged,
				// so a name that reappears later starts a new entry.
				boolean res = 0 == company.getName().compareToIgnoreCase(companySave.getName());  //same Company,different location
				if(res){
					addLocationIntoList();
					companySave.setLocationList(locationList);
				}else{
					CompanyMigration insCompany = new CompanyMigration();
					insCompany.copy(companySave);
					importCompanyList.addElement(insCompany);
				
					companySave.clear();
					companySave.copyWithoutLocation(company);
					// The list is emptied before the new company's first location is added.
					locationList.removeAllElements();
					addLocationIntoList();
					companySave.setLocationList(locationList);
				}
			}
		}


		private void getCompanyDetailsFromXML(Company company, Location location, Attributes atts)
		{
			for (int i = 0; i < atts.getLength(); i++)
			{
				String columnName = atts.getQName(i);
				// Values are trimmed, and attributes with other names are ignored.
				String columnValue = atts.getValue(i).trim();
				
				if (columnName.compareToIgnoreCase(columnCompanyName) == 0)
				{
					company.setName(columnValue);
					company.setLegalName(columnValue);
				}
				else if (columnName.compareToIgnoreCase(columnCompanyLocation) == 0)
				{
					location.setName(columnValue);
				}
				else if (columnName.compareToIgnoreCase(columnCompanyPhone) == 0)
				{
					location.setPhone(columnValue);
				}
				else if (columnName.compareToIgnoreCase(columnCompanyAddr1) == 0)
				{
					location.setAddress1(columnValue);
				}
				else if (columnName.compareToIgnoreCase(columnCompanyAddr2) == 0)
				{
					location.setAddress2(columnValue);
				}				
				else if (columnName.compareToIgnoreCase(columnCompanyCity) == 0)
				{
					location.setCity(columnValue);
				}
				else if (columnName.compareToIgnoreCase(columnCompanyState) == 0)
				{
					location.setState(columnValue);
				}
				else if (columnName.compareToIgnoreCase(columnCompanyZip) == 0)
				{
					location.setPostalCode(columnValue);
				}
				else if (columnName.compareToIgnoreCase(columnCompanyCountry) == 0)
				{
					location.setCountry(columnValue);
				}
				else if (columnName.compareToIgnoreCase(columnCompanyFax) == 0)
				{
					location.setFax(columnValue);
				}
				else if (columnName.compareToIgnoreCase(columnCompanyTypeCode) == 0)
				{
					// Resolved by type name through companyTypeList; an unknown type gives "".
					company.setTypeId(getCompanyTypeID(columnValue));
				}
			}
		}
		
		private void addLocationIntoList(){
			// Rows whose location isEmptyLocation reports empty add no location.
			if(location.isEmptyLocation(location)){
				return;
			}
			
			// An unnamed location takes the company's name, so at most one unnamed location is
			// kept per company.
			if(location.getName().length() == 0){
				location.setName(company.getName());
			}
			
			// Names are compared ignoring case, so a second location with the same name is dropped
			// even if its address differs.
			if(!existLiocation(location.getName())){
				Location saveLoc = new Location();
				// Adds a new instance rather than the scratch location, which is cleared on every
				// row.
				saveLoc.copy(location);
				locationList.addElement(saveLoc);
			}
		}
		
		private boolean existLiocation(String locationName){
			boolean existLocation = false;
			for(int i=0;i<locationList.size();i++){
				Location locFromList = (Location)locationList.elementAt(i);
				if(locationName.compareToIgnoreCase(locFromList.getName()) == 0){
					existLocation = true;
					break;
				}
			}
			return existLocation;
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
				CompanyMigration insCompany = new CompanyMigration();
				insCompany.copy(companySave);
				importCompanyList.addElement(companySave);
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

		class InitImportAttributes extends AttributesImpl
		{
	
		}
	}
}
