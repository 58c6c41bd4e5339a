/*
 * JasperReports scriptlet that, once the report is initialised, loads every attribute row for the
 * ProjectId report parameter into a name-to-value map and serves lookups from templates. It reads
 * through the report's own connection. DateTime attributes are stored already formatted with the
 * locale and an optional DateFormat pattern. Attributes kept as XML are stored as a marker and
 * fetched from a blob column on each lookup. afterReportInit must run before any lookup, since it
 * sets the connection, locale and project id that the queries use.
 */
package com.dorviza.webcenter.reports.jasper.scriptlet;

import com.dorviza.webcenter.reports.jasper.util.Logging;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRScriptletException;

/**
 * Project scriptlet provide access to the attributes of the Project entity.
 */
public class ProjectScriptlet extends JRDefaultScriptlet {

  /**
   * Columns are read by name in populateProjectAttributeMap, so renaming them here means changing
   * those reads too.
   */
  private static String Query = "select Project_AttrId, Project_AttrName, Project_AttrValue, Project_AttrUnitName, Project_AttrValue_UsesXml from WcReports_Project_AttrQ where Project_Id = ?";
  private static String QueryValueXml = "select Project_AttrValue_Xml from WcReports_Project_AttrQ where Project_Id = ? and Project_AttrName = ?";
  
  private static final String ATTR_TYPE_DATETIME = "DateTime";
  private static final String DATE_FORMAT = "MMM dd, yyyy HH:mm";
  /**
   * Any map value equal to this marker makes getProjectAttributeValue read the blob instead of
   * returning the text.
   */
  private static final String BLOB_PLACEHOLDER_VALUE = "_BLOB_";
  
  // Instance variables
  private Connection _dbConnection;
  private Locale _locale;
  /**
   * Id of the last loaded project; populating again with the same id skips the query.
   */
  private String _projectId;
  private String _dateFormat = DATE_FORMAT;
  private Map<String, String> _projectAttributeMap = new HashMap<String, String>();
  private static final Logger _logger = Logging.getLogger(ProjectScriptlet.class);    
    
  /**
   * The logic here is to populate the locale, connection and project attributes, which will be used for most of the reports.
   */
  @Override
  public void afterReportInit() throws JRScriptletException {
      _locale =  (Locale)(getParameterValue(JRParameter.REPORT_LOCALE));
      _dbConnection =  (Connection)getParameterValue(JRParameter.REPORT_CONNECTION);
      // The false flag makes DateFormat optional: an undeclared parameter yields null instead of
      // an exception, unlike ProjectId below.
      String userDateFormat = (String)getParameterValue("DateFormat", false);
      if (userDateFormat != null) {
          _dateFormat = userDateFormat;
      }
      String projectId  = (String)getParameterValue("ProjectId");
      // A null ProjectId skips loading, leaving the map as it was.
      populateProjectAttributeMap(projectId);
  }
    
  /***********************************************
   * BEGIN - API to be used in templates
   * 
   ***********************************************/   
  public String getProjectAttributeValue(String AttributeName) {
    String value = _projectAttributeMap.get(AttributeName);
    if (BLOB_PLACEHOLDER_VALUE.equals(value)) {
         // The blob is queried again on every call; its text is not cached.
         value = readProjectAttributeValueXml(AttributeName);
    }
    return value;
  }
  public String getAttributeValue(String AttributeName) {
    return getProjectAttributeValue (AttributeName);
  }

  /**
   * Also true for blob-backed entries and for rows whose stored value is null.
   */
  public boolean hasProjectAttribute(String AttributeName) {
    return _projectAttributeMap.containsKey(AttributeName);
  }
  
  /***********************************************
   * 
   * END - API to be used in templates
   * 
   ***********************************************/
  
  
  
  /***********************************************
   * 
   * BEGIN - GENERAL UTILITY METHODS
   * 
   ***********************************************/
  /**
   * Creates and keep the project related attribute values in a map for later use.
   * @param projectId
   */
  public void populateProjectAttributeMap(String projectId) {
    PreparedStatement stmt = null;
    ResultSet set = null;  
    if (projectId != null && !projectId.equals(_projectId)) {
        _projectId = projectId;
        // This map is used to keep values in memory for later use. 
        _projectAttributeMap.clear();
        try {
            stmt = _dbConnection.prepareStatement(Query);
            stmt.setString(1, _projectId); 
            _logger.log(Level.INFO, Query + ";" + _projectId);
            set = stmt.executeQuery();
            while (set.next()) {
                int attrUsesXml = set.getInt("Project_AttrValue_UsesXml");
                String attrName = set.getString("Project_AttrName");
                String attrType = set.getString("Project_AttrUnitName");
                String attrValue;
                if (attrUsesXml == 0) {
                    attrValue = set.getString("Project_AttrValue");
                    attrValue = formatAttributeValue(attrValue, attrType);
                } else {
                    attrValue = BLOB_PLACEHOLDER_VALUE; // Flag that Blob value should be queried again later
                }
                // When two rows share a name, the later row's value wins.
                _projectAttributeMap.put(attrName, attrValue);
            }
        } catch (Exception ex) {
            // On failure the map keeps the rows read so far. Because _projectId is already set, a
            // retry with the same id will not query again.
            _logger.log(Level.SEVERE, "populateProjectAttributeMap", ex);
        } finally {
              // Only the result set and statement are closed; the connection belongs to the report
              // and stays open.
              try {
                   if (set != null) { set.close(); }            
                   if (stmt != null) { stmt.close(); }            
              } catch (SQLException x) { // Ignore all the exceptions
              }
        }
    }
  }    
  
  /**
   * Reads Xml based project attribute value from database.
   * @param attrName
   */ 
  private String readProjectAttributeValueXml(String attrName) {
       // Stays empty when no row matches, the blob is null or the read fails.
       String attrValueXml = "";
       PreparedStatement stmt = null;
       ResultSet set = null;
       try {
            stmt = _dbConnection.prepareStatement(QueryValueXml);
            stmt.setString(1, _projectId);  
            stmt.setString(2, attrName);  
            _logger.log(Level.INFO, QueryValueXml + ";" + _projectId + "," + attrName);
            set = stmt.executeQuery();
            if (set.next()) {
                 Blob blob = set.getBlob("Project_AttrValue_Xml");   
                 if (blob != null) {
                    long blobLength = blob.length();
                    // Blob positions start at 1, and the bytes are decoded with the platform
                    // default charset.
                    byte[] b = blob.getBytes(1, new Long(blobLength).intValue());
                    attrValueXml = new String(b);
                 }
            }
       } catch (Exception ex) {
           _logger.log(Level.SEVERE, "readProjectAttributeValueXml", ex);
       } finally {
            try {
                 if (set != null) { set.close(); }            
                 if (stmt != null) { stmt.close(); }            
            } catch (SQLException x) { // Ignore all the exceptions
            }
       }
       return attrValueXml;
  }
  
  private String formatAttributeValue(String attrValue, String attrType) throws JRScriptletException {
    try {
        if (ATTR_TYPE_DATETIME.equalsIgnoreCase(attrType) && attrValue != null && attrValue.trim().length() > 0) {
           // The stored text is epoch milliseconds: with the default pattern, an English locale
           // and a UTC default zone, "0" becomes "Jan 01, 1970 00:00". Non-numeric text throws, is
           // logged, and the raw value is returned.
           Date dateValue = new Date(new Long(attrValue));
           attrValue = new SimpleDateFormat(_dateFormat, _locale).format(dateValue);
        }   
    } catch (Exception ex) {
        _logger.log(Level.SEVERE, "formatAttributeValue", ex);
    }
    return attrValue;
  }
  
  /***********************************************
   * 
   * END - GENERAL UTILITY METHODS
   * 
   ***********************************************/    
  
  
}
