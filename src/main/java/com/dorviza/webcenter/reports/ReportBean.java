/*
 * Carries everything the Jasper builder needs for one run: the report directory and its definition
 * file, output formats and names, template parameters, the user, the database connection and type,
 * locale, time zone, resource bundle, style file, thumbnail directories and a growing list of
 * table-content document ids. The directory and definition are fixed at construction; everything
 * else is plain mutable state set through unchecked setters. WCJRBuilderImpl reads the fields when
 * filling and overwrites the values of the parameter objects while building, so one bean reflects
 * the last run made with it.
 */
package com.dorviza.webcenter.reports;

import com.dorviza.webcenter.exceptions.WCReportErrorTag;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * This class should have all the attributes required for the Report Engine to
 * generate the report.
 *
 */
public class ReportBean {

    /**
     * Both final fields are set only by the constructor; the definition is looked up from the
     * directory there.
     */
    private final ReportDir reportDir;
    private final TempFile reportDefinition;
    private String objectId;
    /**
     * File format of the Output Report. There may be cases where more than one
     * report is needed to be generated.
     */
    private List<ReportUtil.FileFormat> formats;
    private String reportName;
    /**
     * BaseFileName of the Output report file.
     */
    private String outputBaseFileName;

    private String thumbnailDir;
    private String documentThumbnailsDir;
    /**
     * Parameters required by the template
     */
    private List<ReportParameter> parameters;
    private String userId;
    private Connection dbConnection;
    private String dbType;
    /**
     * Locale and time zone default to the JVM's values when the bean is created; a setter given
     * null stores null, which fillReport then passes on as REPORT_LOCALE or REPORT_TIME_ZONE.
     */
    private Locale locale = Locale.getDefault();
    private TimeZone timezone = TimeZone.getDefault();
    private ResourceBundle resourceBundle;

    private String styleFile = null;

    private String contextPath;

    private String userName;

    /**
     * Starts empty so addTableContentDocIds can append without a null check; ids are only
     * appended, and duplicates are kept.
     */
    private List<String> tableContentDocIds = new ArrayList<>();

    /**
     * Transient, so default Java serialization skips this field and it is null after
     * deserialization.
     */
    private transient AppContext appcontext;

    public AppContext getAppcontext() {
        return appcontext;
    }

    public void setAppcontext(AppContext appcontext) {
        this.appcontext = appcontext;
    }

    public ReportBean(ReportDir reportDir) throws WebCenterRemoteException, FileDoesNotExistException, IOException {
        this.reportDir = reportDir;
        // findReportDefinition returns an Optional; when it is empty the constructor throws a
        // WebCenterRemoteException tagged WCREPORT_EXCEPTION_FILE, so a bean never exists without
        // a definition file.
        this.reportDefinition = reportDir.findReportDefinition(true).orElseThrow(() -> new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_FILE, "Missing .jrxml file."));

    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<ReportUtil.FileFormat> getFormats() {
        return formats;
    }

    public void setFormats(List<ReportUtil.FileFormat> formats) {
        this.formats = formats;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }


    public String getOutputBaseFileName() {
        return outputBaseFileName;
    }


    public void setOutputBaseFileName(String outputBaseFileName) {
        this.outputBaseFileName = outputBaseFileName;
    }


    public List<ReportParameter> getParameters() {
        // Returns the live list; buildReport changes the values of its elements for each document
        // id.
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
     * Held by reference only; this class never opens or closes it, and fillReport reads from it
     * unless JR_BEAN_CLASS is among the parameters.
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
        return objectId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ReportBean [objectId=");
        builder.append(objectId);
        builder.append(", formats=");
        builder.append(formats);
        builder.append(", outputBaseFileName=");
        builder.append(outputBaseFileName);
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


    public Locale getLocale() {
        return locale;
    }


    public void setLocale(Locale locale) {
        this.locale = locale;
    }


    public TimeZone getTimezone() {
        return timezone;
    }

    public void setTimezone(TimeZone timezone) {
        this.timezone = timezone;
    }

    /**
     * @return the styleFile
     */
    public String getStyleFile() {
        return styleFile;
    }

    /**
     * @param styleFile the styleFile to set
     */
    public void setStyleFile(String styleFile) {
        this.styleFile = styleFile;
    }

    /**
     * @return the resourceBundle
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    /**
     * @param resourceBundle the resourceBundle to set
     */
    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    /**
     * @return the contextPath
     */
    public String getContextPath() {
        return contextPath;
    }

    /**
     * @param contextPath the contextPath to set
     */
    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getThumbnailDir() {
        return thumbnailDir;
    }

    /**
     * Stored as given; fillReport passes it as WCR_THUMBNAIL_DIR only when it is non-null.
     */
    public void setThumbnailDir(String uri) {
        this.thumbnailDir = uri;
    }

    public String getDocumentThumbnailsDir() {
        return documentThumbnailsDir;
    }

    public void setDocumentThumbnailsDir(String uri) {
        this.documentThumbnailsDir = uri;
    }

    /**
     * Returns the live list, so changes made by a caller change the bean.
     */
    public List<String> getTableContentDocIds() {
        return tableContentDocIds;
    }

    public void addTableContentDocIds(List<String> tableContentDocIds) {
        // Passing a null list throws NullPointerException from addAll.
        this.tableContentDocIds.addAll(tableContentDocIds);
    }

    public ReportDir getReportDir() {
        return reportDir;
    }

    /**
     * getJasperDesign loads this file by its absolute path, and compileReport compiles it through
     * getFile.
     */
    public TempFile getReportDefinition() {
        return reportDefinition;
    }

}
