package com.dorviza.webcenter.reports.bean;

import com.dorviza.webcenter.reports.ReportUtil;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * @brief JavaBean class pojo bean to hold all the information necessary to generate a report
 */
public class ReportBean implements Serializable {
	
	/** Serialization version id */
	private static final long serialVersionUID = -6529948184662266378L;
	
	/** Id for the object */
	private String objectId;

	/** List of ReportUtil.FileFormat */
	private List<ReportUtil.FileFormat> formats;

	/** Base output file Name */
	private String outputBaseFileName;

	/** Output file path */
	private String outputFilePath;

	/** Report template file */
	private String rptMetaFile;

	/** List of parameter names and values */
	private List<ReportParameter> parameters;

	/** The user id of the person requesting the same */
	private String userId;

	/** User name **/
	private String userName;
	
	/** database Connection */
	private Connection dbConnection;

	/** database type */
	private String dbType;

	/** locale */
	private Locale locale = Locale.getDefault();

	/** timezone */
	private TimeZone timezone = TimeZone.getDefault();
	
	/** Application Context */
	private transient AppContext appcontext;

	/** report path */
	private String reportPath;

	/** style file */
	private String styleFile = null;
	
	/** resource bundle */
	private ResourceBundle resourceBundle;

	/** htmlImagesUri */
	private String htmlImagesUri;

	/** thumbnails Uri */
	private String thumbnailDir;

	/** document Uri */
	private String documentDir;
	
	/** document thumbnails Uri */
	private String documentThumbnailsDir;

	/** document perspectives Uri */
	private String documentPerspectivesDir;

	/** viewdata dir */
	private String viewDataDir;

	/**
	 * appcontext is transient, so it is null after deserialization and has to be set again.
	 */
	public AppContext getAppcontext() {
		return appcontext;
	}

	public void setAppcontext(AppContext appcontext) {
		this.appcontext = appcontext;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String user) {
		this.userName = user;
	}
	
	/**
	 * The list reference is stored and returned as is, so changes made by the caller are visible
	 * here.
	 */
	public List<ReportUtil.FileFormat> getFormats() {
		return formats;
	}

	public void setFormats(List<ReportUtil.FileFormat> formats) {
		this.formats = formats;
	}

	public String getOutputBaseFileName() {
		return outputBaseFileName;
	}

	public void setOutputBaseFileName(String outputBaseFileName) {
		this.outputBaseFileName = outputBaseFileName;
	}

	public String getOutputFilePath() {
		return outputFilePath;
	}

	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}

	public String getRptMetaFile() {
		return rptMetaFile;
	}

	public void setRptMetaFile(String rptMetaFile) {
		this.rptMetaFile = rptMetaFile;
	}

	/**
	 * The parameter list is shared by reference in the same way as formats.
	 */
	public List<ReportParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<ReportParameter> parameters) {
		this.parameters = parameters;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * java.sql.Connection is not Serializable, so serializing this bean works only while the
	 * connection is null or its implementation happens to be serializable.
	 */
	public Connection getDbConnection() {
		return dbConnection;
	}

	public void setDbConnection(Connection dbConnection) {
		this.dbConnection = dbConnection;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}
	
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectId() {
		return this.objectId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The output covers identity, output, template, parameter, user ID, database, locale and
		// timezone fields. userName, the path and style fields, the bundle and the directory
		// fields are left out. dbConnection is printed through its own toString.
		StringBuilder builder = new StringBuilder();
		builder.append("ReportBean [objectId=");
		builder.append(objectId);
		builder.append(", formats=");
		builder.append(formats);
		builder.append(", outputBaseFileName=");
		builder.append(outputBaseFileName);
		builder.append(", outputFilePath=");
		builder.append(outputFilePath);
		builder.append(", rptMetaFile=");
		builder.append(rptMetaFile);
		builder.append(", parameters=");
		builder.append(parameters);
		builder.append(", userId=");
		builder.append(userId);
		builder.append(", dbConnection=");
		builder.append(dbConnection);
		builder.append(", dbType=");
		builder.append(dbType);
		builder.append(", locale=");
		builder.append(locale);
		builder.append(", timezone=");
		builder.append(timezone);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * The locale and timezone default to the JVM defaults at construction time, not to anything
	 * tied to the requesting user.
	 */
	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale l) {
		this.locale = l;
	}

	public TimeZone getTimezone() {
		return timezone;
	}

	public void setTimezone(TimeZone timezone) {
		this.timezone = timezone;
	}

	/**
	 * @return the report path
	 */
	public String getReportPath() {
		return this.reportPath;
	}

	/**
	 * @param reportPath the report path to be set
	 */
	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}	

	/**
	 * @return the style file path
	 */
	public String getStyleFile() {
		// This is null until setStyleFile is called.
		return this.styleFile;
	}

	/**
	 * @param styleFile the style file to be set
	 */
	public void setStyleFile(String styleFile) {
		this.styleFile = styleFile;
	}	

	/**
	 * Return Resource bundle
	 */
	public ResourceBundle getResourceBundle() {
		// ResourceBundle is not Serializable, so a bean holding a non-null bundle may not
		// serialize.
		return resourceBundle;
	}

	/**
	 * @param resourceBundle the resource bundle object to be set
	 */
	public void setResourceBundle(ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}

	/**
	 * @return the html img uri
	 */
	public String getHtmlImagesUri() {
		return this.htmlImagesUri;
	}

	/**
	 * @param htmlImagesUri the html img uri to be set
	 */
	public void setHtmlImagesUri(String htmlImagesUri) {
		this.htmlImagesUri = htmlImagesUri;
	}	

	/**
	 * @return the thumbnail image uri
	 */
	public String getThumbnailDir() {
		return this.thumbnailDir;
	}

	/**
	 * @param thumbnailUri the thumbnail img uri to be set
	 */
	public void setThumbnailDir(String thumbnailUri) {
		this.thumbnailDir = thumbnailUri;
	}	

	/**
	 * @return the document dir
	 */
	public String getDocumentDir() {
		return this.documentDir;
	}

	/**
	 * @return the document thumbnails dir
	 */
	public String getDocumentThumbnailsDir() {
		return this.documentThumbnailsDir;
	}

	/**
	 * @return the document perspectives dir
	 */
	public String getDocumentPerspectivesDir() {
		return this.documentPerspectivesDir;
	}
	/**
	 * @param documentUri the document dir to be set
	 */
	public void setDocumentDir(String documentUri) {
		this.documentDir = documentUri;
	}	

	/**
	 * @param documentThumbnailsDir the document thumbnails  dir to be set
	 */
	public void setDocumentThumbnailsDir(String documentThumbnailsDir) {
		this.documentThumbnailsDir = documentThumbnailsDir;
	}	

	/**
	 * @param documentPerspectivesDir the document perspectives  dir to be set
	 */
	public void setDocumentPerspectivesDir(String documentPerspectivesDir) {
		this.documentPerspectivesDir = documentPerspectivesDir;
	}	

	/**
	 * @return the viewdata dir
	 */
	public String getViewDataDir() {
		return this.viewDataDir;
	}

	/**
	 * @param viewDataDir the viewData dir
	 */
	public void setViewDataDir(String viewDataDir) {
		this.viewDataDir = viewDataDir;
	}
}
