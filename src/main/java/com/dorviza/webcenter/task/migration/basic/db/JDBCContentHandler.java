/*
 * Reads a migration configuration XML file and keeps its JDBC settings plus its export and import
 * directories. readConfigurationFile hands the file to an XMLParser together with the inner SAX
 * handler. That handler writes straight into this object's jdbcConfig, exportDir and importDir
 * fields as elements arrive. Callers should call readConfigurationFile first and then read the
 * getters. A parse error or a missing file is logged rather than thrown, so the getters then
 * return whatever the fields held before.
 */
package com.dorviza.webcenter.task.migration.basic.db;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class JDBCContentHandler {

	/**
	 * Element names, matched case-insensitively against the qualified name.
	 */
	private static String MIGRATION_CONFIG = "MigrationConfig";
	private static String SITEID = "SiteID";
	private static String EXPORT_DIR = "ExportDir";
	private static String IMPORT_DIR = "ImportDir";

	private static String DBUSER = "DBUser";
	/**
	 * Attribute names, matched exactly, since SAX attribute lookup is case-sensitive.
	 */
	private static String NAME = "name";
	private static String TYPE = "type";
	private static String VALUE = "value";
	private static String DBPASSSWORD = "password";
	
	private static String ATRIOS_DB = "ArtiosCADdb";
	private static String WEBCENTER_DB = "WebCenterdb";
	
	private static String DRIVER = "Driver";
	private static String SERVER = "Server";
	private static String SERVER_PORT = "port";
	private static String CONNECTOR = "connector";
	private static String SETCATALOG = "setCatalog";
	private static String PROVIDER = "provider";

	
	/**
	 * Shared with the inner handler. The directories start as "" and keep their values if the file
	 * has no matching elements.
	 */
	private JdbcConfig jdbcConfig = new JdbcConfig();
	private String exportDir = "";
	private String importDir = "";

	

    /**
     * XMLParserException and FileNotFoundException are logged through the logger's throwing call
     * and not rethrown. Other runtime exceptions raised by the handler, such as a missing required
     * attribute, propagate to the caller.
     */
    @SuppressFBWarnings(justification = "Path traversal is allowed as this is part of a script that is ran from command line", value = "PATH_TRAVERSAL_IN")
	public void readConfigurationFile(String configPathName) {
		try {		
			XMLParser xmlParser = new XMLParser();
	        File configFile = new File(configPathName);
	        FileInputStream inputStream = new FileInputStream(configFile);
	        ConfigurationContentHandler configHandler = new ConfigurationContentHandler();
	        xmlParser.parse(inputStream, configHandler, false);
		} catch (XMLParserException ex) {
            LogMgr.getLogger().throwing("MigrationMgr", "readConfigurationFile", ex);
		} catch (FileNotFoundException ex) {
            LogMgr.getLogger().throwing("MigrationMgr", "readConfigurationFile", ex);
		}
    }

	/**
	 * This is a non-static inner class, so it can write the enclosing instance's config and
	 * directory fields.
	 */
	class ConfigurationContentHandler implements ContentHandler
	{
		/**
		 * True only between the start and end of a MigrationConfig element; every other element is
		 * ignored while it is false.
		 */
		private boolean inConfig = false;
		
		@Override
		public void startDocument()
		{
			// Only the JDBC settings are reset at document start; exportDir and importDir are
			// replaced only when their own elements appear.
			jdbcConfig.clear();
		}

		@Override
		public void endDocument()
		{
		}
		
		
		@Override
		public void startElement(
				String namespaceURI,
				String localName,
				String qName,
				Attributes atts)
		{
			if (qName.equalsIgnoreCase(MIGRATION_CONFIG)) {
				inConfig = true;
			}else if (qName.equalsIgnoreCase(SITEID) && inConfig) {
				// The value is trimmed and parsed as an int, so a non-numeric value throws
				// NumberFormatException.
				jdbcConfig.setSiteID(new Integer(atts.getValue(VALUE).trim()).intValue());
			} else if (qName.equalsIgnoreCase(EXPORT_DIR) && inConfig) {
				// A missing value attribute makes getValue return null, and the trim call then
				// throws NullPointerException.
				exportDir = atts.getValue(VALUE).trim();
			} else if (qName.equalsIgnoreCase(IMPORT_DIR) && inConfig) {
				importDir = atts.getValue(VALUE).trim();	
			} else if (qName.equalsIgnoreCase(DBUSER) && inConfig) {
				// An element with no attributes is skipped; when any attribute is present, both
				// name and password are required.
				if(atts.getLength() > 0){
					jdbcConfig.setDbUser(atts.getValue(NAME).trim());
					jdbcConfig.setDbPassword(atts.getValue(DBPASSSWORD).trim());
					}
			}else if (qName.equalsIgnoreCase(ATRIOS_DB) && inConfig) {
				// Unlike its neighbours this element has no attribute-count guard, so name is
				// always required.
				jdbcConfig.setArtiosCADDbName(atts.getValue(NAME).trim());
			}else if (qName.equalsIgnoreCase(WEBCENTER_DB) && inConfig) {
				if(atts.getLength() > 0){
					jdbcConfig.setWebCenterDbName(atts.getValue(NAME).trim());
					jdbcConfig.setWebCenterDbType(atts.getValue(TYPE).trim());
					}
			}else if (qName.equalsIgnoreCase(SERVER) && inConfig) {
				// The port is kept as the trimmed string, without numeric parsing.
				if(atts.getLength() > 0){
					jdbcConfig.setServerName(atts.getValue(NAME).trim());
					jdbcConfig.setServerPort(atts.getValue(SERVER_PORT).trim());
					}
			}else if (qName.equalsIgnoreCase(DRIVER) && inConfig) {
				if(atts.getLength() > 0) {
					jdbcConfig.setDriverName(atts.getValue(NAME).trim());
					jdbcConfig.setDriverType(atts.getValue(TYPE).trim());
					jdbcConfig.setDriverConnector(atts.getValue(CONNECTOR).trim());
					// Only "yes", in any letter case, sets catalog use to true; any other value
					// sets it to false.
					String temp = atts.getValue(SETCATALOG).trim();
					if(temp.equalsIgnoreCase("yes"))
						jdbcConfig.setDriverSetCatalog(true);
					else
						jdbcConfig.setDriverSetCatalog(false);
					
					jdbcConfig.setDriverProvider(atts.getValue(PROVIDER).trim());
				}
			}
		}

		@Override
		public void endElement(
				String namespaceURI,
				String localName,
				String qName)
		{
			// Leaving MigrationConfig stops further elements from being applied.
			if (qName.equalsIgnoreCase(MIGRATION_CONFIG)) {
				inConfig = false;
			}
		}

		
		/**
		 * Every setting comes from attributes, so element text content is ignored.
		 */
		@Override
		public void characters(char[] ch, int start, int length) {
		}

		@Override
		public void startPrefixMapping(String prefix, String uri)
		{
		}

		@Override
		public void endPrefixMapping(String prefix)
		{
		}

		@Override
		public void ignorableWhitespace(
				char[] ch,
				int start,
				int length)
		{
		}

		@Override
		public void processingInstruction(
				String target,
				String data)
		{
		}

		@Override
		public void setDocumentLocator(Locator locator)
		{
		}

		@Override
		public void skippedEntity(String name)
		{
		}

	}

	/**
	 * Returns the live object filled by the handler, not a copy.
	 */
	public JdbcConfig getJdbcConfig() {
		return jdbcConfig;
	}

	public String getExportDir() {
		return exportDir;
	}

	public String getImportDir() {
		return importDir;
	}

}
