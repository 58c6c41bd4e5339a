/*
 * Runs stored report definitions for a user and either returns the generated file's path or stores
 * it as a document version in a project. It also checks and saves report definitions and lists
 * their parameters. Each public entry point prepares the database context in _setupUtil and
 * releases its connections afterwards; the private helpers read that shared context and must only
 * run in between. A run loads the report and its output setup, checks the licence and the user's
 * permissions, writes the definition to a temporary folder, and resolves parameter values. It then
 * feeds the report engine through a ReportBean and cleans up the folders it created.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.Utf8ResourceBundle;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cache.ReportingLicense;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.exceptions.ReportException;
import com.dorviza.webcenter.exceptions.WCReportErrorTag;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.reports.ReportEngine;
import com.dorviza.webcenter.reports.ReportFactory;
import com.dorviza.webcenter.reports.ReportUtil;
import com.dorviza.webcenter.reports.bean.ReportBean;
import com.dorviza.webcenter.reports.bean.ReportParameter;
import com.dorviza.webcenter.reports.bean.ReportParameterUtil;
import com.dorviza.webcenter.reports.bean.ReportParameterValueXml;
import com.dorviza.webcenter.reports.bean.ResultBean;
import com.dorviza.webcenter.reports.jasperjbeans.JasperDataSourceProvider;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.jasperreports.engine.JRDataSource;

import org.xml.sax.SAXException;

/**
 * Transactions are bean-managed: the only explicit transaction is the SubTransaction opened in
 * uploadToWebCenter, and every other database step runs on the context connection as set up by
 * _setupUtil.
 */
@Stateless(mappedName = "webcenter/ejb/WcReportMgrTM")
@LocalBean
@Remote({WcReportMgrTM.class})
@TransactionManagement(value = TransactionManagementType.BEAN)
public class WcReportMgrTMBean implements WcReportMgrTM {

    // Holds the per-instance database context; setupWebCenterContext must run before any helper
    // calls getWebCenterContext, and releaseConnections ends that use.
    protected EjbSetup _setupUtil = new EjbSetup();
    // Stateless DB helpers that take the context as an argument, so they can be shared by all
    // calls on this instance.
    protected WcReportDB _reportDB = new WcReportDB();
    protected WcReportMgrDB _reportMgrDB = new WcReportMgrDB();
    protected WcReportOutputSetupDB _reportOutputSetupDB = new WcReportOutputSetupDB();

    private static final Logger _logger = LogMgr.getLogger(WcReportMgrTMBean.class);
    private static final String BUNDLE_BASE_NAME = "languages/i18n";
    // Used to check a user's rights on a report before a run and to persist a definition once it
    // has passed validation.
    @EJB
    private WcReportTMBean _wcReportTM;
    @EJB
    private IndexModifierBean _indexModifier;
    // Receives upload events for newly stored documents and document versions.
    @EJB
    private EventBusBean eventBusBean;

    // A failed environment setup is rethrown as EJBException, so the container does not put this
    // instance into service.
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex);
            throw new EJBException(ex);
        }
    }

    // Runs a report with an output setup already held by the caller; paramValues may be null, in
    // which case the values stored for outputSetup's ID are used, if any.
    public String runReport(String userIdentity, WcReportOutputSetup outputSetup, ReportParameterValueXml paramValues, String contextPath, String projectID)
            throws WebCenterRemoteException {

        String ret = null;
        // validate parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid user identity parameter");
        }
        if (outputSetup == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid output setup parameter");
        }
        if (!StringUtils.checkForValue(contextPath)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid user context path");
        }

        // setup
        try {
            // Connections are opened here, before the try/finally below, so a setup failure must
            // release them itself.
            _setupUtil.setupWebCenterContext();
        } catch (SQLException x) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
        } catch (Exception x) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
        }

        // run report
        try {
            // The finally releases connections whether the run succeeds or throws.
            ret = runReportP(userIdentity, outputSetup, paramValues, contextPath, projectID);
        } finally {
            _setupUtil.releaseConnections();
        }

        return ret;
    }

    // Runs a report for a caller inside the server (a workflow node) and returns the IDs of the
    // document versions it stored; the one output format gives at most one.
    public List<String> runReportLocal(String userIdentity, WcReportOutputSetup outputSetup, ReportParameterValueXml paramValues, String contextPath, String projectID)
            throws WebCenterRemoteException {
        return Collections.singletonList(runReport(userIdentity, outputSetup, paramValues, contextPath, projectID));
    }

    // Runs a report by the ID of a stored output setup, always with the parameter values saved for
    // that setup.
    public String runReport(String userIdentity, String outputSetupId, String contextPath, String projectID)
            throws WebCenterRemoteException {

        String ret = null;
        // validate parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid user identity parameter");
        }
        if (!StringUtils.checkForValue(outputSetupId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid output setup id parameter");
        }
        if (!StringUtils.checkForValue(contextPath)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid user context path");
        }

        // setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException x) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
        } catch (Exception x) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
        }

        // run report
        try {
            WcReportOutputSetup outputSetup = new WcReportOutputSetup();
            // The setup is loaded into a fresh object; one that is not found, or is marked
            // deleted, is rejected before any report work starts.
            _reportOutputSetupDB.load(_setupUtil.getWebCenterContext(), outputSetupId, outputSetup);
            if ((outputSetup == null) || !outputSetup.isLoaded() || outputSetup.isDeleted()) {
                throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_TAG, "Report output setup object not loaded.");
            }
            // Passing null values makes getReportParameters read the parameter XML stored for this
            // setup's ID.
            ret = runReportP(userIdentity, outputSetup, null, contextPath, projectID);
        } catch (WebCenterRemoteException ex) {
            // Remote exceptions from the run are logged and rethrown unchanged, so their error
            // tags reach the caller.
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:runReport", ex);
            throw ex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:runReport", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception x) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
        } finally {
            _setupUtil.releaseConnections();
        }
        return ret;
    }

    // Does the actual run and expects the context to be set up by the caller. It returns the new
    // document version ID when output goes to a project, otherwise the generated file path.
    // Checked exceptions are mapped to WebCenterRemoteException tags.
    private String runReportP(String userIdentity, WcReportOutputSetup outputSetup, ReportParameterValueXml paramValues, String contextPath, String projectID)
            throws WebCenterRemoteException {

        String tempdir = null;
        String outputdir = null;
        String ret = null;
        try {
            // get object
            String reportId = outputSetup.getReportID();
            // Without a reporting licence only built-in reports may run; custom ones fail with the
            // no-licence tag.
            if (!ReportingLicense.hasReportingLicense() && !outputSetup.isBuiltInReport()) {
                String errMsg = "You do not have the reporting license. You cannot add/update reports in WebCenter.";
                _logger.logp(java.util.logging.Level.SEVERE, "WcReportMgrTMBean", "runReportP", errMsg);
                throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_NO_LIC, errMsg);
            }
            WcReport object = new WcReport();
            _reportDB.load(_setupUtil.getWebCenterContext(), reportId, object);
            if ((object == null) || !object.isLoaded()) {
                throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_TAG, "Report object not loaded.");
            }
            // Permission is checked against the report and project before any files are written.
            _wcReportTM.validateUserReportPermissions(userIdentity, object, projectID);

            // create temp work directory
            tempdir = FileUtils.createUniqueFolder(AppConfig.getInstance().getTempDir(), "wcreport_" + System.nanoTime());

            // load report definition in a temp folder
            String reportfile = _reportDB.loadDefinitionInFile(_setupUtil.getWebCenterContext(), object, tempdir);
            // loadDefinitionInFile yields null when no definition file can be produced, and the
            // engine cannot run without it.
            if (reportfile == null) {
                throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_FILE, "Missing .jrxml file.");
            }

            // A separate unique folder receives the engine output, so it can outlive tempdir when
            // the file is handed back for the browser.
            outputdir = FileUtils.createUniqueFolder(AppConfig.getInstance().getTempDir(), "wcreportoutput_" + System.nanoTime());

            ReportBean rptBean = new ReportBean();
            rptBean.setDbConnection(_setupUtil.getWebCenterContext().getJDBCConnection());
            rptBean.setDbType(AppConfig.getInstance().getDatabaseType());
            // The identity string is resolved to a user; an unknown identity becomes
            // IllegalArgumentException, which the catch below maps to the illegal-argument tag.
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco == null) {
                throw new IllegalArgumentException("Invalid user identity parameter.");
            }
            rptBean.setUserId(aco.getUserId());
            rptBean.setUserName(aco.getUserName());
            rptBean.setReportPath(tempdir);
            rptBean.setRptMetaFile(FileUtils.getFileName(reportfile));
            rptBean.setOutputFilePath(outputdir);
            // Date patterns in square brackets are filled in first, and the result is then turned
            // into a valid file name.
            String documentName = FileUtils.createValidFilename(resolveSmartNames(outputSetup.getFileName()), new Vector<String>());
            if (outputSetup.isOutputBrowser()) {
                // For browser output every character outside U+0000 to U+007F is removed, so
                // "Übersicht.pdf" becomes "bersicht.pdf".
                documentName = documentName.replaceAll("\\P{InBasic_Latin}", "");
            }
            rptBean.setOutputBaseFileName(documentName);
            List<ReportUtil.FileFormat> fileFmts = new ArrayList<ReportUtil.FileFormat>();
            // Exactly one output format is requested, so the result map later holds at most the
            // single entry looked up by that format's name.
            fileFmts.add(getReportFileFormat(outputSetup.getFormat()));
            rptBean.setFormats(fileFmts);
            if (outputSetup.isFormatOutputMultiFile()) {
                // The last backslash-separated segment names the output folder for the image
                // streamer; for outputdir C:\tmp\wcreportoutput_7 the URI ends in
                // "TempImageStreamer.wcr?dir=wcreportoutput_7&image=".
                String[] directories = outputdir.split("\\\\");
                String parent = directories[directories.length - 1];
                rptBean.setHtmlImagesUri(contextPath + "/" + "TempImageStreamer.wcr" + "?dir=" + parent + "&image=");
            }
            rptBean.setThumbnailDir(AppConfig.getInstance().getThumbnailDir());
            rptBean.setDocumentDir(AppConfig.getInstance().getDocumentDir());
            rptBean.setDocumentThumbnailsDir(AppConfig.getInstance().getDocumentThumbnailsDir());
            rptBean.setDocumentPerspectivesDir(AppConfig.getInstance().getDocumentPerspectivesDir());
            rptBean.setViewDataDir(AppConfig.getInstance().getViewerDataLocation());

            Locale rptLocale = TimestampUtility.getLocaleForLang(outputSetup.getLanguage());
            rptBean.setLocale(rptLocale);
            // The project ID is passed on as a parameter value only for project reports; other
            // reports get null.
            String projParam = object.isProjectReport() ? projectID : null;

            // reportfile is passed in, so getReportParameters reuses the definition already in
            // tempdir instead of writing a second copy.
            List<ReportParameter> reportParameters = getReportParameters(userIdentity, object, outputSetup.getObjectID(), reportfile, paramValues, projParam);
            rptBean.setParameters(reportParameters);

            ReportEngine rEngine = ReportFactory.getReportEngine(object.getFormat());
            if (rEngine == null) {
                throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_TAG, "Cannot initialize ReportEngine object.");
            }
            String reportResourceName = rEngine.getResourceBundle(reportfile);
            // A bundle named by the report definition takes precedence; otherwise the application
            // bundle languages/i18n is used in the report's locale.
            String baseResourceName = StringUtils.checkForValue(reportResourceName) ? reportResourceName : BUNDLE_BASE_NAME;
            ResourceBundle rs = Utf8ResourceBundle.getBundle(baseResourceName, rptLocale);
            rptBean.setResourceBundle(rs);
            rptBean.setAppcontext(_setupUtil.getWebCenterContext());

            // Runs last among the setup steps because the data provider is built with rptBean and
            // reads its parameters and context.
            getJRDataSourceData(userIdentity, rptBean);

            // run the report engine
            String logMessage = object.getName() + ", userID: " + aco.getUserId();
            _logger.log(Level.INFO, "Custom report generation started: " + logMessage);
            // The engine returns a result flag instead of throwing; a failed run is turned into an
            // exception below, using the engine's message when it has one.
            ResultBean resBean = rEngine.generateReport(rptBean);
            _logger.log(Level.INFO, "Custom report generation finished: " + logMessage);

            // check if report generated
            if (!resBean.isReportGenerated()) {
                String errmsg = StringUtils.checkForValue(resBean.getMessage())
                        ? resBean.getMessage()
                        : "Report not generated";
                throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_TAG, errmsg);
            }

            // upload to webcenter
            String formatName = getReportFileFormat(outputSetup.getFormat()).getName();
            // Output paths are keyed by format name, so the same format lookup as in the request
            // gives the generated file.
            String docURL = resBean.getOutputFilePath().get(formatName);
            if (outputSetup.isOutputWebCenter()) {
                // A project report with no target project in its setup takes the project from its
                // resolved parameters. A folder name is then looked up in that project, and with
                // no folder name the folder ID stays empty.
                if (object.isProjectReport() && !StringUtils.checkForValue(outputSetup.getProjectID())) {
                    String paramProjId = ReportParameterUtil.getProjectIDParam(reportParameters);
                    if (StringUtils.checkForValue(paramProjId)) {
                        String folderId = "";
                        if (StringUtils.checkForValue(outputSetup.getFolderName())) {
                            FolderDB folderDB = new FolderDB();
                            Folder folder = folderDB.loadByFolderNameAndProject(_setupUtil.getWebCenterContext(), outputSetup.getFolderName(), paramProjId).orElse(null);
                            if (folder == null) {
                                throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_UPLOAD, "Folder does not exist: " + outputSetup.getFolderName());
                            }
                            folderId = folder.getObjectID();
                        }
                        // These setters change the caller's outputSetup object, which
                        // uploadToWebCenter then reads.
                        outputSetup.setProjectID(paramProjId);
                        outputSetup.setFolderID(folderId);
                    }
                }
                // A null return means nothing was stored and is reported as an upload failure.
                ret = uploadToWebCenter(aco, object.getName(), outputSetup, docURL);
                if (ret == null) {
                    throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_UPLOAD, "uploadToWebCenter");
                }
            } else {
                // Output not bound for a project returns the file path, which is why outputdir is
                // kept for browser output below.
                ret = docURL;
            }
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:runReportP", ex);
            throw ex;
        } catch (ParserConfigurationException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:runReportP", ex);
            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_PARAMS, ex);
        } catch (SAXException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:runReportP", ex);
            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_PARAMS, ex);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:runReportP", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (ReportException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:runReportP", ex);
            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:runReportP", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (IOException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:runReportP", ex);
            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_IO, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:runReportP", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // tempdir is always removed; outputdir is removed unless output goes to the browser,
            // where the returned file must stay readable.
            if (tempdir != null) {
                FileUtils.deleteDirectory(tempdir, true);
            }
            if ((outputdir != null) && !outputSetup.isOutputBrowser()) {
                FileUtils.deleteDirectory(outputdir, true);
            }
        }
        return ret;
    }

    // Looks for a JR_BEAN_CLASS parameter and, when one is present, builds that provider class to
    // fetch data. The data is appended as a DATABEAN parameter of type java.util.Map to the list
    // returned by rptBean.getParameters(). Without that parameter nothing changes.
    private void getJRDataSourceData(String userIdentity, ReportBean rptBean) throws ClassNotFoundException, NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        List<ReportParameter> reportParameters = rptBean.getParameters();
        String className = "";
        boolean foundJRDataSourceClass = false;
        //Search for the JR_BEAN_CLASS parameter. If set, its class provides the data bean
        //which is added to the parameters as DATABEAN
        for (ListIterator<ReportParameter> it = reportParameters.listIterator(); it.hasNext();) {
            ReportParameter reportParam = it.next();
            // Only the first JR_BEAN_CLASS parameter is used; its default value is taken as the
            // fully qualified class name.
            if (reportParam.getName().equals("JR_BEAN_CLASS")) {
                className = (String) reportParam.getDefaultValue();
                foundJRDataSourceClass = true;
                break;
            }
        }
        if (foundJRDataSourceClass) {
            Constructor<JRDataSource> constructor = null;
            // The class is loaded without running its static initialisers until it has been
            // checked to implement JasperDataSourceProvider.
            Class<?> jrJavaBeanClass = Class.forName(className, false, WcReportMgrTMBean.class.getClassLoader());
            if (!JasperDataSourceProvider.class.isAssignableFrom(jrJavaBeanClass)) {
                throw new IllegalArgumentException("JR_BEAN_CLASS is not a " + JasperDataSourceProvider.class.getName() + ": " + className);
            }
            // The constructor is looked up by the runtime class of the user ID and the ReportBean
            // class, then invoked with the identity string and the bean.
            constructor = (Constructor<JRDataSource>) jrJavaBeanClass.getConstructor(rptBean.getUserId().getClass(), rptBean.getClass());
            JasperDataSourceProvider jrBeanProvider = (JasperDataSourceProvider) constructor.newInstance(userIdentity, rptBean);
            _logger.log(Level.INFO, "Getting data from JRDataSourceClass started: " + jrJavaBeanClass.getCanonicalName() + " " + System.currentTimeMillis());
            Map<java.lang.String, java.util.List<java.util.Map<java.lang.String, Object>>> dataBeanMap = jrBeanProvider.getData();
            _logger.log(Level.INFO, "Getting data from JRDataSourceClass ended: " + jrJavaBeanClass.getCanonicalName() + " " + System.currentTimeMillis());
            // Each map key holds a list of rows, and each row is a map from field name to value.
            ReportParameter reportParamDataBean = new ReportParameter("DATABEAN", "java.util.Map", null, dataBeanMap);
            reportParameters.add(reportParamDataBean);
        }
    }

    // Checks a definition before it is saved and returns the engine's verdict. Problems found by
    // the engine or the file system are raised as tagged exceptions rather than returned as false.
    public boolean validateReportDefinition(String userIdentity, WcReport object) throws WebCenterRemoteException {

        UserIdUtils.userIdCheck(userIdentity);
        if (object == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid report parameter");
        }
        // validate report definition
        if (!object.isModifiedDefinition() || (object.getDefinition() == null)) {
            return true;
        }
        boolean ret = false;
        String tempdir = null;
        try {
            ReportEngine rEngine = ReportFactory.getReportEngine(object.getFormat());
            if (rEngine == null) {
                throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_TAG, "Cannot initialize ReportEngine object.");
            }
            ByteArrayInputStream definitionStream = new ByteArrayInputStream(object.getDefinition());
            // Format 1 is validated straight from the bytes, and format 2 is a zip archive that
            // must hold exactly one .jrxml file; any other format code passes unchecked.
            switch (object.getFormat()) {
                case 1:
                    ret = rEngine.validateReport(definitionStream);
                    break;
                case 2:
                    // create temp work directory
                    tempdir = FileUtils.createUniqueFolder(AppConfig.getInstance().getTempDir(), "wcreport_" + System.nanoTime());
                    // extractZipStream returns false only for an empty folder name or a null
                    // stream, and then ret stays false.
                    if (extractZipStream(definitionStream, tempdir)) {
                        Vector<String> reportfiles = FileUtils.locateAllFilesWithExtension(tempdir, ".jrxml");
                        if (VectorUtils.isEmptyOrNull(reportfiles)) {
                            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_FILE, "Missing .jrxml file.");
                        } else if (reportfiles.size() != 1) {
                            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_FILE, "Multiple .jrxml files.");
                        }
                        ret = rEngine.validateReport(reportfiles.firstElement());
                    }
                    break;
                default:
                    ret = true;
                    break;
            }
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:validateReportDefinition", ex);
            throw ex;
        } catch (ReportException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:validateReportDefinition", ex);
            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_VALIDATE, ex);
        } catch (IOException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:validateReportDefinition", ex);
            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_IO, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:validateReportDefinition", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // The extracted archive is deleted even when validation throws.
            if (tempdir != null) {
                FileUtils.deleteDirectory(tempdir, true);
            }
        }
        return ret;
    }

    // Saves a report only when validateReportDefinition returns true; a false verdict fails with
    // the validate tag and an empty message.
    public WcReport saveValidateDefinition(String userIdentity, WcReport object) throws WebCenterRemoteException {
        if (!validateReportDefinition(userIdentity, object)) {
            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_VALIDATE, "");
        }
        WcReport ret = null;
        // _wcReportTM is container-injected; if it is null, the report is validated but not saved.
        if (_wcReportTM != null) {
            ret = _wcReportTM.save(userIdentity, object);
            return ret;
        }
        throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_TAG, "WcReportTMBean not defined.");
    }

    // Writes the archive bytes to wcreport.zip inside tempDir and extracts them into that same
    // folder.
    private boolean extractZipStream(ByteArrayInputStream definitionStream, String tempDir) throws IOException {
        if (!StringUtils.checkForValue(tempDir) || (definitionStream == null)) {
            return false;
        }
        String zipfilename = FileUtils.getFileAbsoluteName(tempDir, "wcreport.zip");
        FileUtils.copyFile(definitionStream, zipfilename);
        FileUtils.extractFiles(zipfilename, tempDir, true);
        return true;
    }

    // Lists a report's parameters with the values stored for outputSetupId applied; reportfile is
    // null, so the definition is written to a temporary folder of its own.
    public List<ReportParameter> loadReportParameters(String userIdentity, WcReport report, String outputSetupId) throws WebCenterRemoteException {
        // validate parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid user identity parameter");
        }
        if (report == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid report parameter");
        }

        // setup
        List<ReportParameter> reportParams = null;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException x) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
        } catch (Exception x) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
        }
        try {
            // With no project ID, no project value is supplied when the parameters are processed.
            reportParams = getReportParameters(userIdentity, report, outputSetupId, null, null, null);
        } catch (ReportException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:loadReportParameters", ex);
            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_TAG, ex);
        } catch (ParserConfigurationException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:loadReportParameters", ex);
            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_PARAMS, ex);
        } catch (SAXException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:loadReportParameters", ex);
            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_PARAMS, ex);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:loadReportParameters", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (IOException ex) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:loadReportParameters", ex);
            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_IO, ex);
        } catch (Exception x) {
            _logger.log(Level.SEVERE, "WcReportMgrTMBean:loadReportParameters", x);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
        } finally {
            _setupUtil.releaseConnections();
        }

        return reportParams;
    }

    // Reads the parameter declarations from the definition and applies values to them. Explicit
    // values win; otherwise the values stored for outputSetupId are used, and with neither the
    // declarations stay as they are. A null report gives null, and so does a definition that
    // cannot be written to a file.
    private List<ReportParameter> getReportParameters(String userIdentity, WcReport report,
            String outputSetupId, String reportfile, ReportParameterValueXml paramsValueXml, String projectID)
            throws IOException, SQLException, ReportException, ParserConfigurationException, SAXException {
        String tempdir = null;
        List<ReportParameter> parameters = null;
        if (report == null) {
            return (null);
        }
        try {
            // When no file is supplied, the definition is written to a temporary folder that the
            // finally below deletes.
            if (!StringUtils.checkForValue(reportfile)) {
                // create temp work directory
                tempdir = FileUtils.createUniqueFolder(AppConfig.getInstance().getTempDir(), "wcreport_" + System.nanoTime());

                // load report definition in a temp folder
                reportfile = _reportDB.loadDefinitionInFile(_setupUtil.getWebCenterContext(), report, tempdir);
            }
            if (StringUtils.checkForValue(reportfile)) {
                ReportEngine rEngine = ReportFactory.getReportEngine(report.getFormat());
                if (rEngine == null) {
                    throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_TAG,
                            "Cannot initialize ReportEngine object.");
                }

                parameters = rEngine.getReportParameters(reportfile);
                // Stored values are loaded only when the caller gave none and an output setup ID
                // is present; a setup with no stored XML leaves paramsValueXml null.
                if ((paramsValueXml == null) && StringUtils.checkForValue(outputSetupId)) {
                    byte[] outputSetupParams = _reportOutputSetupDB.loadParamsXml(_setupUtil.getWebCenterContext(), outputSetupId);
                    if (null != outputSetupParams) {
                        paramsValueXml = new ReportParameterValueXml();
                        paramsValueXml.parseReportParametersFromXml(outputSetupParams);
                    }
                }
                // projectID is handed over with the values; it is null except for project reports
                // run through runReportP.
                ReportParameterUtil.processReportParameters(parameters, paramsValueXml, projectID);
            }
        } finally {
            if (tempdir != null) {
                FileUtils.deleteDirectory(tempdir, true);
            }
        }
        return parameters;
    }

    // Maps the stored output-format code to an engine file format.
    private ReportUtil.FileFormat getReportFileFormat(Short format) {
        ReportUtil.FileFormat ret;
        switch (format.shortValue()) {
            case 1:
                ret = ReportUtil.FileFormat.PDF;
                break;
            case 2:
                ret = ReportUtil.FileFormat.XML;
                break;
            case 3:
                ret = ReportUtil.FileFormat.XLS;
                break;
            case 9:
                ret = ReportUtil.FileFormat.XLSX;
                break;
            // Codes 4 and 8 both produce XHTML.
            case 4:
            case 8:
                ret = ReportUtil.FileFormat.XHTML;
                break;
            case 5:
                ret = ReportUtil.FileFormat.CSV;
                break;
            case 6:
                ret = ReportUtil.FileFormat.TEXT;
                break;
            case 7:
                ret = ReportUtil.FileFormat.RTF;
                break;
            // Any unlisted code, for example 0, falls back to PDF.
            default:
                ret = ReportUtil.FileFormat.PDF;
                break;
        }
        return ret;
    }

    // Stores the generated file in the project named by the output setup, inside one
    // SubTransaction. A document of the same name in the same folder gets a new version; a new
    // name creates a new document. The new version ID is returned, and any failure rolls back and
    // is raised with the upload tag.
    private String uploadToWebCenter(AccessControlObject aco, String reportName, WcReportOutputSetup outputSetup, String outputFile)
            throws SQLException, IllegalArgumentException, WebCenterRemoteException {
        String ret = null;
        Operator operator = new Operator(aco);
        String userID = operator.getUserID();
        String projectID = outputSetup.getProjectID();
        String folderID = outputSetup.getFolderID();
        // A project ID and a file are required; this IllegalArgumentException is thrown before the
        // transaction opens, so it reaches runReportP unwrapped.
        if (!StringUtils.checkForValue(projectID) || !StringUtils.checkForValue(outputFile)) {
            throw new IllegalArgumentException("Invalid project id or document file name parameter.");
        }
        // add document to the webcenter project
        _logger.logp(java.util.logging.Level.INFO, null, "uploadToWebCenter", "Document to be put in the project is "+outputFile);
        
        // The document is stored under the generated file's own name, which is also the name
        // searched for in the project.
        DocArchive archive = new DocArchive();
        String documentName =  FileUtils.getFileName(outputFile);
        archive.setDataDoc(outputFile, documentName);
        archive.setOriginalDiskName(documentName);

        AppContext ctx = _setupUtil.getWebCenterContext();
        // Writes below run in this sub-transaction on the context connection; the finally always
        // closes it after a commit or rollback.
        SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
        try {
            ProjectMgrDB pmdb = new ProjectMgrDB();
            ProjectDocDB pddb = new ProjectDocDB();
            DocumentDB docdb = new DocumentDB();

            ProjectDoc projdoc = new ProjectDoc();
            boolean existingDocumentInProject = pddb.findProjectIdAndDocName(ctx, projectID, documentName, projdoc, true);
            // A document is only versioned when it sits in the target folder; the same name in
            // another folder throws, and the outer catch rolls back.
            if (existingDocumentInProject && projdoc.isLoaded()) {
                // if report document exists in folder, check out, check in
                if (projdoc.getFolderID().compareTo(folderID) == 0) {
                    // checkout document
                    docdb.checkOut(_setupUtil.getWebCenterContext(), projdoc.getDocumentID(), userID);

                    // add a new version of this document to the project
                    String newVersionID = null;
                    // If check-in fails, the checkout just taken is undone before the error
                    // propagates, so the document is not left checked out.
                    try {
                        newVersionID = pmdb.checkinDoc(ctx, operator, projdoc.getDocumentID(), null, archive, "", false);
                    } catch (Exception ex) {
                        // undo checkout
                        docdb.undoCheckout(ctx, projdoc.getDocumentID());
                        throw ex;
                    }
                    // The project entry is moved from the old version to the new one, and the
                    // loaded version is published as an upload event.
                    if (newVersionID != null) {
                        // update projectDoc pointer
                        pmdb.updateProjectDocToVersion(ctx, projectID, projdoc.getDocumentID(), projdoc.getVersionID(), newVersionID);
                        DocVersionDB docVersionDB = new DocVersionDB();
                        DocVersion newDocVersion = new DocVersion();
                        docVersionDB.load(ctx, newVersionID, newDocVersion);
                        eventBusBean.submitEvent(new DocVersionUploadEvent(ctx, operator, projectID, folderID, newDocVersion));
                        ret = newVersionID;
                    }
                } else {
                    throw new DocAlreadyExistsInProjectException("A document with this name already exists in the project, but in a different folder.");
                }
            } else {
                // add new document to project
                AttrValuesContainer attributes = new AttrValuesContainer();
                // Setting autoname to "0" keeps the report's file name instead of letting the
                // project generate one.
                attributes.putProperty("autoname", "0");
                // The document is created in the given folder and titled with the report name; a
                // null result leaves ret null and triggers the rollback below.
                DocVersionPair newDoc = pmdb.addDocToProject(ctx, projectID, folderID, null, archive, "00001_0000000005", operator, null, false, reportName,
                        attributes, true, null);
                if (newDoc != null) {
                    DocumentDB docDB = new DocumentDB();
                    Document document = new Document();
                    docDB.load(ctx, newDoc.getDocID(), document);
                    eventBusBean.submitEvent(new DocumentUploadEvent(ctx, operator, projectID, folderID, document, newDoc.getVersionID(), false));
                    ret = newDoc.getVersionID();
                }
            }
            // A stored version marks the project as modified, and search indexing is deferred to a
            // commit listener.
            if (ret != null) {
                // update modification date of project
                ProjectDB projectDB = new ProjectDB();
                projectDB.updateModifiedDate(ctx, projectID);
                final String fDocVersionID = ret;
                final String fProjectID = projectID;
                // update the search index once the transaction is really committed
                transaction.addListener(new TransactionEventListener() {

                    @Override
                    public TransactionEventListener.Type[] interest() {
                        return (new TransactionEventListener.Type[]{Type.COMMIT});
                    }

                    @Override
                    public void exception(CommitInfo info, Exception e) {
                    }

                    @Override
                    public void commitEvent(CommitInfo info) {
                        // Indexing runs only on a real commit, and its failures are logged without
                        // undoing the stored document.
                        if (info.real()) {
                            try {
                                _indexModifier.addDocVersionByID(fDocVersionID);
                                _indexModifier.updateProject(fProjectID, false);
                            } catch (Exception e) {
                                _logger.log(Level.SEVERE, "WcReportMgrTMBean:uploadToWebCenter", e);
                            }
                        }
                    }
                });
                transaction.commit();
            } else {
                // Nothing was stored, so the sub-transaction is rolled back and null is returned.
                transaction.rollback();
            }
        } catch (Exception ex) {
            // Errors from check-in and from the folder conflict end here, including the
            // undo-checkout rethrow.
            transaction.rollback();
            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_UPLOAD, ex);
        } finally {
            transaction.close();
        }
        return ret;
    }

    // Replaces each bracketed SimpleDateFormat pattern with the current time, formatted the same
    // way for every bracket. For example, "Sales_[HH].pdf" becomes "Sales_09.pdf" at nine in the
    // morning. Text that formats to itself, such as "[01]", keeps its brackets, and an invalid
    // pattern is logged and left as it is.
    private String resolveSmartNames(String inputString) {
        if (!StringUtils.checkForValue(inputString)) {
            return inputString;
        }
        // get location of opening bracket
        int start = inputString.indexOf('[');
        String result = inputString;
        GregorianCalendar calendar = new GregorianCalendar();
        Date now = calendar.getTime();
        while (start > -1) {
            // get location of closing bracket after opening bracket
            int stop = inputString.indexOf(']', start);
            // An opening bracket with no closing bracket after it is left untouched.
            if (stop > start) {  // if there is a closing bracket after the opening bracket
                // try to resolve date format between brackets
                String dateFormat = inputString.substring(start + 1, stop);
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
                    String resolvedDate = formatter.format(now).toString();
                    // A result equal to the bracket text means no pattern letters were found, so
                    // nothing is replaced.
                    if (!(dateFormat.compareTo(resolvedDate) == 0)) { // if there is a valid date format between brackets
                        // change the string
                        result = inputString.substring(0, start) + resolvedDate + inputString.substring(stop + 1);
                        inputString = result;
                    }
                } catch (NullPointerException ex) {
                       _logger.log(Level.WARNING, "WcReportMgrTMBean:resolveSmartNames", ex);
                } catch (IllegalArgumentException ex) {
                    _logger.log(Level.WARNING, "WcReportMgrTMBean:resolveSmartNames", ex);
                }
            }
            // continue search
            start = inputString.indexOf('[', start + 1);
        }
        // The search resumes one past the last opening bracket in the updated string, so text
        // inserted by a replacement may also be scanned.
        return result;
    }
}
