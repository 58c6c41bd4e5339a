/*
 * Keeps a project of color documents in step with the color books and inks that a cloud color
 * connection serves, and answers lookups on those colors. initColorLibraryLocal is the main path.
 * It registers the run with the import tracker from ColorImportSingleton.getInstance() and reads
 * the book list from the service. It then compares that list with the book ID attribute of the
 * existing documents, creates, updates, moves or obsoletes one document per ink, and finally
 * writes the run's times and feedback JSON back into the connection record. getProgressInJSON and
 * abortColorsImport reach the same tracker, so they can read or stop a run that another call
 * started. getColorDetails, getDependentStandards and getPLiveCredentials check the license, take
 * the token from the connection's stored properties and query the color service directly.
 */
package com.dorviza.webcenter.color;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CloudColorLicense;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.exceptions.ColorBooksImportInProgressException;
import com.dorviza.webcenter.exceptions.ColorErrorTags;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkDB;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudColorService;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.FolderTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean-managed transactions mean the container opens none here: each color create, update or
 * obsolete step wraps itself in TransactionUtil.withTransaction, and the other database work runs
 * inside EjbSetup context helpers.
 */
@Stateless(name="ColorMgrTM")
@LocalBean
@Remote(ColorMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ColorMgrBean implements ColorMgrTM {
    private static final Logger _logger = LogMgr.getLogger(ColorMgrBean.class.getName());
    /**
     * Holds the database context between setupWebCenterContext and releaseConnections; every setup
     * in initColorLibraryLocal is paired with a release in a catch or finally, so no connection is
     * held across the network calls that follow.
     */
    private EjbSetup _setupUtil = new EjbSetup();

    /**
     * Folder thumbnail names that markBookFolderStatus writes: OK after a clean book, WARNING when
     * an abort was requested, ERROR when any color or the whole book failed; UNMANAGED is written
     * only by markAsDeletedBook when the folder cannot be deleted.
     */
    private static final String ESKO_COLOR_FOLDER_OK = "folder_color_closed.png";
    private static final String ESKO_COLOR_FOLDER_WARNING = "folder_color_closed_warning.png";
    private static final String ESKO_COLOR_FOLDER_ERROR = "folder_color_closed_error.png";
    private static final String ESKO_COLOR_FOLDER_UNMANAGED = "";
    /**
     * Compared case-insensitively with a book's company ID: books of this company share one folder
     * named "_" plus this value instead of a per-book folder, and getColorDetails fetches no ink
     * details for them.
     */
    public static final String ESKO_COLOR_PANTONELIVE = "PantoneLIVE";
    public static final String ESKO_SVG_EXTENSION = ".svg";
    
    /**
     * JSON keys of the request body that getDependentStandards builds; the four print conditions
     * go in as given and MASTER_STANDARDS carries the list of master colors.
     */
    private static final String SUBSTRATE = "substrate";
    private static final String INKTYPE = "inkType";
    private static final String PRINTING_TECHNIQUE = "printingTechnique";
    private static final String MASTER_STANDARDS = "masterStandards";
    private static final String FINISHING = "finishing";

    /**
     * Database helpers created once per bean instance; the DAM link and attribute helpers supply
     * both the book-to-document grouping and the links that tie a document to a cloud ink.
     */
    private DAMConnectionDB _dAMConnectionDB = new DAMConnectionDB();
    private FolderDB _folderDB = new FolderDB();
    private DocumentDAMLinkDB _documentDAMLinkDB = new DocumentDAMLinkDB();
    private DocVerAttrMgrDB _docVerAttrMgrDB = new DocVerAttrMgrDB();
    private ProjectDocDB _projDocDB = new ProjectDocDB();
    private ProjectDocMgrDB _projDocMgrDB = new ProjectDocMgrDB();
    
    @EJB
    private DocumentMgrTMBean _documentMgrTMBean;

    @EJB
    private FolderTMBean _folderTMBean;

    /**
     * Sets up the environment once per bean instance; any failure is wrapped as
     * APP_CONTEXT_INIT_EXCEPTION.
     */
    @PostConstruct
    public void ejbCreate() {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        } 
    }
    

    /**
     * Returns one Properties object per color document version, keyed by version ID: the local
     * attribute values, plus the cloud ink details for each color that has a color, book and
     * company GUID and a company other than ESKO_COLOR_PANTONELIVE. It needs the advanced license,
     * an ID-format connection ID and a connection that loads. A failed ink lookup aborts the whole
     * call.
     */
    public Map<String, Properties> getColorDetails(AppContext ctx, String cloudConnectionId, Collection<String> colorVersionIDs) 
            throws SQLException {
        if (!CloudColorLicense.hasAdvancedLicense()) {
            throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_NOLICENSE, "ColorCloud: No license for Esko Color Cloud");
        }
        
        if (!IdGenerator.isIDFormat(cloudConnectionId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "ColorCloud: No valid ID for cloud connection");
        }
        
        DAMConnection eskoCloud = new DAMConnection();
        if (!_dAMConnectionDB.load(ctx, cloudConnectionId, eskoCloud)) {
            throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_SETUP_ERROR, "Cannot load connection details from the database.");
        }
        

        HashMap<String, Properties> colorInfo = new HashMap<>();
        // The empty check comes after the connection checks, so a missing license or a bad
        // connection still fails for an empty input.
        if (colorVersionIDs.isEmpty())
            return colorInfo;
        
        // The cast requires the caller to pass a Set; any other Collection fails here with
        // ClassCastException.
        Map<String, Properties> colorProperties = ColorMgrUtil.getColorsProperties(ctx, (Set<String>) colorVersionIDs);
        // Only the map entries are copied; the Properties objects stay shared, so the putAll below
        // adds the cloud details into those same objects.
        colorProperties.keySet().forEach(id -> colorInfo.put(id, colorProperties.get(id)));

        EskoCloudColorService colorService;
        colorService = new EskoCloudColorService();
        // Throws COLOR_CONNECTION_SETUP_ERROR when the stored data has no cloud_token key or the
        // connection URL is blank, before any network call is made.
        Properties connectionProps = getColorServiceProperties(eskoCloud);
        String colorServiceURL = colorService.getColorServiceURL(eskoCloud.getUrl());
        String cloudToken = (String)connectionProps.get("cloud_token");

        colorInfo.keySet().forEach((versionID) -> {
            Properties colorPropes = colorInfo.get(versionID);
            String colorID = (String)colorPropes.get("#COLOR GUID");
            String compID = (String)colorPropes.get("#COLOR COMPANY GUID");
            // The book GUID attribute can hold several IDs joined by " | " (see
            // updateBookAttributes), so it is reduced to one value before the lookup.
            String bookID = BaseAttrValue.returnSingleValue((String)colorPropes.get("#COLOR BOOK GUID"));
            if (StringUtils.checkForValue(colorID) && StringUtils.checkForValue(bookID) && StringUtils.checkForValue(compID) 
                    && !compID.equalsIgnoreCase(ESKO_COLOR_PANTONELIVE)) {
                try {
                    Properties props = colorService.getInkDetails(colorID, bookID, compID, colorServiceURL, cloudToken);
                    colorPropes.putAll(props);
                } catch(Exception e) {
                    _logger.log(Level.SEVERE, "ColorCloud: Cannot get ink info of color ID: " + colorID + ", book ID: " + bookID + ", company ID: " + compID, e);
                    // Throwing inside forEach stops the loop at this color and sends the exception
                    // to the caller; the cause is only logged, and the error carries the
                    // COLOR_NOTFOUND tag alone.
                    throw new WebCenterRemoteException(ColorErrorTags.COLOR_NOTFOUND);
                }
            }
        });
        return colorInfo;
    }
    
    /**
     * Linear search that returns the first version ID whose book name, color name and company GUID
     * all match; Objects.equals lets null match null. Returns null when nothing matches, and the
     * caller rejects that through isIDFormat. If two documents share all three values, HashMap
     * iteration order decides which one is returned.
     */
    private String getMasterFromProperties(Map<String, Properties> colorProperties, String name, String book, String company) {
        String masterID = null;
        Set<String> versionIDs = colorProperties.keySet();
        Iterator<String> keys = versionIDs.iterator();
        
        while (keys.hasNext()) {
            String versionID = keys.next();
            Properties values = colorProperties.get(versionID);
            String bookProps = values.getProperty("#COLOR BOOK");
            String nameProps = values.getProperty("#COLOR NAME");
            String compProps = values.getProperty("#COLOR COMPANY GUID");
            if (Objects.equals(name, nameProps) && Objects.equals(bookProps, book) && Objects.equals(compProps, company)) {
                return versionID;
            }
        }
        return masterID;
    }
    
    /**
     * Maps each given master color version to the set of library versions that the color service
     * reports as its dependent standards under the given substrate, technique, ink type and
     * finishing. Non-obsolete masters go out in one request, and each reply entry is matched back
     * to its master by book name, ink name and company. No request is sent and the map is empty
     * when no input color qualifies. The caller supplies the already-loaded connection.
     */
    public HashMap<String, Collection<String>> getDependentStandards(AppContext ctx, DAMConnection eskoCloud, Collection<String> colorVersionIDs, String substrate, String printingTechnique,
            String inkType,  String finishing) throws SQLException{

        if (!CloudColorLicense.hasAdvancedLicense()) {
            throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_NOLICENSE, "ColorCloud: No license for Esko Color Cloud");
        }

        // The library project is loaded once here because findColors searches it for every
        // dependent standard in the reply.
        Project colorLibrary = ColorMgrUtil.getColorLibrary(ctx);
        
        EskoCloudColorService colorService;
        Properties connectionProps = null;

        colorService = new EskoCloudColorService();
        connectionProps = getColorServiceProperties(eskoCloud);
        String colorServiceURL = colorService.getColorServiceURL(eskoCloud.getUrl());
        String cloudToken = (String)connectionProps.get("cloud_token");
        // The input is copied into a HashSet because getColorsProperties takes a Set, so any
        // Collection type works here.
        Set<String> docVerIds = new HashSet<>();
        docVerIds.addAll(colorVersionIDs);
        Map<String, Properties> colorProperties = ColorMgrUtil.getColorsProperties(ctx, docVerIds);
        Collection<JSONObject> jsonColors = new HashSet<>();
        colorProperties.keySet().forEach(versionID -> {
            Properties values = colorProperties.get(versionID);
            JSONObject masterColor = new JSONObject();
            String colorID = null;
            
            // Status is compared case-insensitively, so "obsolete" and "OBSOLETE" also drop the
            // color from the request.
            boolean obsoleteStatus = false;
            if (values.containsKey("#COLOR STATUS")) {
                String status = (String)values.get("#COLOR STATUS");
                obsoleteStatus = StringUtils.checkForValue(status) && status.equalsIgnoreCase("Obsolete");
            }
            if (values.containsKey("#COLOR BOOK")) {
                masterColor.put("bookName", values.get("#COLOR BOOK"));
            }
            if (values.containsKey("#COLOR NAME"))
                masterColor.put("inkName", values.get("#COLOR NAME"));
            if (values.containsKey("#COLOR GUID")) {
                colorID = (String)values.get("#COLOR GUID");
            }
            if (values.containsKey("#COLOR COMPANY GUID")) {
                masterColor.put("cloudAccount", values.get("#COLOR COMPANY GUID"));
            }
            // A color is sent only when it has at least one of book, ink name or company, a color
            // GUID, and a status other than Obsolete; the GUID itself is never put into the JSON.
            // Example: a color with GUID, name and book but status "Obsolete" is left out.
            if (masterColor.length() > 0 && colorID != null && !obsoleteStatus)
                    jsonColors.add(masterColor);
        });
        // Result map from master version ID to dependent version IDs; it stays empty when no color
        // qualified or the reply lists nothing.
        HashMap<String, Collection<String>> versionID = new HashMap<>();
        if (!jsonColors.isEmpty()) {
            JSONObject json = new JSONObject();
            json.put(SUBSTRATE, substrate);
            json.put(PRINTING_TECHNIQUE, printingTechnique);
            json.put(INKTYPE, inkType);
            json.put(FINISHING, finishing);
            json.put(MASTER_STANDARDS, jsonColors);

            // One service call covers all masters at once; each returned Properties names a master
            // and may carry a "dependentStandards" list.
            List<Properties> dependentColorData = colorService.getDependentStandards(colorServiceURL, cloudToken, json.toString());
            dependentColorData.forEach(props -> {
                String book = (String)props.get("bookName");
                String ink = (String)props.get("inkName");
                String company = (String)props.get("cloudAccount");
                String masterColorID = getMasterFromProperties(colorProperties, ink, book, company);
                // A reply entry that names a master not among the input colors fails the whole
                // call with COLOR_CONNECTION_ERROR, after logging the unmatched values.
                if (!IdGenerator.isIDFormat(masterColorID)) {
                    _logger.log(Level.SEVERE, "ColorCloud: Master color cannot be resolved, ink: "+ink+", book: " +
                            book+", company: "+company);                           
                    throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_ERROR);
                }
                // A master whose reply has no "dependentStandards" gets no entry at all, while an
                // empty list gives it an empty set.
                List<Properties> dependentStandards = (List<Properties>)props.get("dependentStandards");
                if (dependentStandards != null) { 
                    Collection<String> depdentColorIDs = new HashSet<>();
                    dependentStandards.forEach(dependentProps -> {
                        String depBook = (String)dependentProps.get("bookName");
                        String depInk = (String)dependentProps.get("inkName");
                        String depCompany = (String)dependentProps.get("cloudAccount");
                        try {
                            List<String> dependingColors = ColorMgrUtil.findColors(ctx, colorLibrary, depInk, depBook, depCompany);
                            // A dependent is kept only when exactly one library color matches
                            // name, book and company; zero or several matches are logged and
                            // skipped, so the result can list fewer dependents than the reply.
                            if (dependingColors != null && dependingColors.size() == 1) {
                                String dependentColorID = dependingColors.get(0);
                                depdentColorIDs.add(dependentColorID);
                            } else {
                                _logger.log(Level.SEVERE, "ColorCloud: Resolving dependent standard error. Color cannot be found in the library. " +
                                        "Name: "+ depInk+", book: " + depBook +", company: "+depCompany);
                            }
                        } catch (SQLException e) {
                            // SQLException is checked and cannot leave the lambda, so it is
                            // wrapped as UNKNOWNSQLEXCEPTION_TAG.
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                        }
                    });
                    // If the reply names the same master twice, the later set replaces the earlier
                    // one.
                    versionID.put(masterColorID, depdentColorIDs);
                } 
        });       
        
        }
        return versionID;
    }
    
    /**
     * Returns the credentials string that the color service gives for the connection's primary
     * ECA. Both service URLs come from the connection's base URL, and the ECA is first resolved
     * through the session service with the same token. Unlike getColorDetails there is no
     * ID-format check; a connection that does not load fails with COLOR_CONNECTION_SETUP_ERROR.
     */
    public String getPLiveCredentials(AppContext ctx, String cloudConnectionId) 
            throws SQLException {
        if (!CloudColorLicense.hasAdvancedLicense()) {
            throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_NOLICENSE, "ColorCloud: No license for Esko Color Cloud");
        }
        DAMConnection eskoCloud = new DAMConnection();
        if (!_dAMConnectionDB.load(ctx, cloudConnectionId, eskoCloud)) {
            throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_SETUP_ERROR, "Cannot load connection details from the database.");
        }
        EskoCloudColorService colorService;
        Properties connectionProps;

        colorService = new EskoCloudColorService();
        connectionProps = getColorServiceProperties(eskoCloud);
        String colorServiceURL = colorService.getColorServiceURL(eskoCloud.getUrl());
        String sessionServiceURL = colorService.getProxyServiceURL(eskoCloud.getUrl());
        String cloudToken = (String)connectionProps.get("cloud_token");                
        String ecaID = colorService.getPrimaryECA(sessionServiceURL, cloudToken);
        return colorService.getPantoneLiveCredentials(colorServiceURL, cloudToken, ecaID);
    }
    
    @Override
    @WCRAdmin
    public void checkAssets(String userIdentity) 
        throws WebCenterRemoteException {
        try {
            // Resolves the library, its template, the document template and the thumbnail template
            // in one context and discards the results, so only side effects and failures matter;
            // the template's ID feeds the last two lookups.
            EjbSetup.withContextNoReturn((ctx) -> {
                ColorMgrUtil.getColorLibrary(ctx);
                String colorLibraryID = ColorMgrUtil.getColorTemplate(ctx).getObjectID();
                ColorMgrUtil.getColorDocumentTemplate(ctx, colorLibraryID);
                ColorMgrUtil.getColorThumbnailTemplate(ctx, colorLibraryID);
            });
        } catch (WebCenterRemoteException ex) {
            // WebCenterRemoteException passes unchanged so its tag survives; anything else becomes
            // UNKNOWN_EXCEPTION.
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }    

    /**
     * Resolves the operator from the user identity and the connection by name, which throws
     * COLOR_CONNECTION_SETUP_ERROR when no connection has that name, then runs the import.
     */
    @Override
    @WCRAdmin
    public void initColorLibrary(String userIdentity, String cloudConnectionName, boolean forceUpdate)
        throws WebCenterRemoteException {        
        Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
        DAMConnection eskoCloud = getColorServiceConnection(cloudConnectionName);
        initColorLibraryLocal(operator, eskoCloud, forceUpdate);        
    }

    /**
     * Runs one import for the connection: assets, book list, per-book color sync, then cleanup of
     * colors and books no longer served. With forceUpdate false, books and colors not modified
     * since the last successful start are skipped; with true, everything is rewritten. The finally
     * block always closes the run it registered, and it stores the results in the connection
     * record when the connection properties were read.
     */
    public void initColorLibraryLocal(Operator operator, DAMConnection eskoCloud, boolean forceUpdate)
            throws WebCenterRemoteException {
        EskoCloudColorService colorService;
        Properties connectionProps = null;

        // Both flags are read only by the finally block: importError stays true unless the end of
        // the try is reached, and otherInitIsInProgress stops this call from finishing a run that
        // another call owns.
        boolean importError = true;
        boolean otherInitIsInProgress = false;
        
        // This path needs only the basic license, while the lookup methods need the advanced one.
        if (!CloudColorLicense.hasBasicLicense()) {
            throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_NOLICENSE, "ColorCloud: No license for Esko Color Cloud");
        }
        
        if (eskoCloud == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid cloud connection parameter");
        }
        
        // The tracker holds the progress counters, the abort flag and the start and finish times
        // that the finally block writes back.
        ColorImportSingleton colorImportMgr = ColorImportSingleton.getInstance();
        try {
            _logger.log(Level.INFO, "ColorCloud: Update triggered for connection " + eskoCloud.getName() + "; forceUpdate = " + forceUpdate);

            colorService = new EskoCloudColorService();
            String damConnectionID = eskoCloud.getObjectID();
            

            // Only after this call is the import registered for this connection. If another import
            // is already running, it throws ColorBooksImportInProgressException, and the finally
            // block must then leave that other run's state alone. Because connectionProps is read
            // just after, a connection without a token fails with connectionProps still null, and
            // the finally block then skips rewriting the connection record.
            colorImportMgr.setColorImportInProgress(damConnectionID, forceUpdate);
            connectionProps = getColorServiceProperties(eskoCloud);
            
            // The token and both service URLs are read once and reused for every book and ink
            // request of the run.
            String cloudToken = (String)connectionProps.get("cloud_token");
            String colorServiceURL = colorService.getColorServiceURL(eskoCloud.getUrl());            
            String lastOKImportStr = (String)connectionProps.get("last_import_start");
            String sessionServiceURL = colorService.getProxyServiceURL(eskoCloud.getUrl());            
            String primaryECA = colorService.getPrimaryECA(sessionServiceURL, cloudToken);
            // A threshold of 0 means a full import: it is used when forced, when no start time is
            // stored, or when the stored value is not a number. Example: "5000" gives 5000, "abc"
            // gives 0.
            long lastOKImportTime = 0;
            if (!forceUpdate && StringUtils.checkForValue(lastOKImportStr)) {
                try {
                    lastOKImportTime = Long.valueOf(lastOKImportStr);
                } catch(NumberFormatException e) {
                    lastOKImportTime = 0;
                }
            }

            //1.Prepare assets
            try {
                // The first context only resolves assets and the obsolete folder; it is released
                // in the finally below, before the book list is fetched.
                _setupUtil.setupWebCenterContext();            
            }catch(SQLException ex) {
                // A failed setup never enters the try that owns the finally below, so connections
                // are released here.
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
            
            //Parameters used to create documents for each color
            String colorLibraryProjectID;
            ProjectDoc colorDocumentTemplate;
            String colorThumbnailSVG;
            Map<String,String> colorAttrs;
            
            String obsoleteFolderID;
            
            try {
                AppContext ctx = _setupUtil.getWebCenterContext();
                colorLibraryProjectID = ColorMgrUtil.getColorLibrary(ctx).getObjectID();
                
                String colorLibraryTemplateID = ColorMgrUtil.getColorTemplate(ctx).getObjectID();
                colorDocumentTemplate = ColorMgrUtil.getColorDocumentTemplate(ctx, colorLibraryTemplateID);
                colorThumbnailSVG = ColorMgrUtil.initColorThumbnail(ctx, colorLibraryTemplateID);
                colorAttrs = ColorMgrUtil.getColorAttributes();

                // Creates the "_Obsolete" folder on first use, so later steps can rely on its ID.
                obsoleteFolderID = getObsoleteFolderID(ctx, operator, colorLibraryProjectID);
            }catch(SQLException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }catch(WebCenterRemoteException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);   
            }finally {
                 // Runs on success and failure alike, so no database connection stays open during
                 // the cloud requests that follow.
                 _setupUtil.releaseConnections();
            }
            //3.Get all books from Cloud
            
            _logger.log(Level.INFO, "ColorCloud: Getting books from " + colorService);
            List<Properties> books = colorService.getInkBooksFromCloud(colorServiceURL, cloudToken, colorImportMgr);
            _logger.log(Level.INFO, "ColorCloud: Number of books in the Color Cloud " + books.size());
            // The total is recorded before the change check, so the feedback shows the book count
            // even when every book is skipped.
            colorImportMgr.setNrInkBooksTotal(books.size());
            
            // False only when a previous import exists, no book is newer than it, and the cloud
            // and local book ID sets are equal; then the whole sync is skipped.
            boolean booksModified = booksModified(lastOKImportTime, books, colorLibraryProjectID, colorAttrs.get("#COLOR BOOK GUID"));
            if (booksModified) {
                try {
                    _setupUtil.setupWebCenterContext();            
                }catch(SQLException ex) {
                    _setupUtil.releaseConnections();
                    throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
                }
                //4.Get all corresponding docverids for the book list from WebCenter
                Set<String> colorLibraryDocVerIDs;
                
                // Maps each book ID to the document versions whose book attribute lists it; a
                // document in several books appears in each book's set.
                Map<String, Set<String>> existingBookColors; //books from WC
                // Versions currently in the obsolete folder: such documents are always rewritten,
                // whatever their modification date, and moved back to their book folder.
                Set<String> obsoletedColorsIDs; //obsoleted color doc. version ids
                try {
                    AppContext ctx = _setupUtil.getWebCenterContext();

                    _logger.log(Level.INFO, "ColorCloud: Getting all color library project documents");
                    Vector<ProjectDoc> colorLibraryDocuments = new Vector<>();
                    // colorLibraryDocVerIDs starts with every version in the project. Each version
                    // seen in the cloud, or kept safe by a skipped or failed book, is removed from
                    // it, and what remains tells markAsDeletedColorDocument that a document was
                    // not seen in this run.
                    _projDocMgrDB.loadByProjectId(ctx, colorLibraryProjectID, colorLibraryDocuments);
                    colorLibraryDocVerIDs = colorLibraryDocuments.stream()
                            .map(projDoc -> projDoc.getVersionID()).collect(Collectors.toSet());

                    _logger.log(Level.INFO, "ColorCloud: Getting book ID attribute for all color library project documents");
                    List<DocVerAttrValue> docVerAttributeValues = _docVerAttrMgrDB.getDocVerAttrValuesByProjectId(ctx, colorLibraryProjectID, colorAttrs.get("#COLOR BOOK GUID"));
                    // Splits multi-valued book attributes so that each book ID gets its own set of
                    // versions.
                    existingBookColors = splitColorDocumentsIntoBooks(docVerAttributeValues);

                    Vector<ProjectDoc> obsoletedDocuments = new Vector<>();
                    _projDocMgrDB.loadByFolderId(ctx, obsoleteFolderID, obsoletedDocuments);
                    obsoletedColorsIDs = obsoletedDocuments.stream()
                            .map(projDoc -> projDoc.getVersionID()).collect(Collectors.toSet());

                } catch(SQLException ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                }catch(WebCenterRemoteException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);                     
                } finally {
                     _setupUtil.releaseConnections();
                }
                
                //5.Process each book
                Set<String> existingBooks = new HashSet<>(existingBookColors.keySet());
                // existingBooks holds the local book IDs not yet met in the cloud list; IDs still
                // left in it at step 6 belong to books the cloud no longer serves, and only their
                // folders may be deleted.
                _logger.log(Level.INFO, "ColorCloud: Number of books in WebCenter " + existingBooks.size());
                for (Properties bookProperties: books) {
                    String bookGUIName = bookProperties.getProperty("guiName");
                    String bookID = bookProperties.getProperty("bookId");
                    String companyID = bookProperties.getProperty("companyId");
                    String bookNameLog = bookGUIName + " [" + bookID + "]";
                    // Folder name per book: the book ID, or "_" plus ESKO_COLOR_PANTONELIVE for
                    // that company, so all its books go into one folder.
                    String bookFolderName = ESKO_COLOR_PANTONELIVE.equalsIgnoreCase(companyID) ? "_"+ESKO_COLOR_PANTONELIVE : bookID;

                    // An abort stops before the next book; later books stay untouched, and step 6
                    // is skipped because the abort flag is set.
                    if (colorImportMgr.getAbortRequestReceived()) {
                        break;
                    }
                    
                    // check if book exists
                    boolean bookExists = existingBooks.remove(bookID);
                    // bookExists is true only when some local document lists this book, and
                    // removing the ID marks the book as seen in the cloud.
                    if (bookExists && (lastOKImportTime > 0)) {
                        //not first try
                        String bookModDateString = bookProperties.getProperty("modificationDate");
                        // An unchanged book is skipped whole: its versions leave
                        // colorLibraryDocVerIDs and its map entry is dropped, so step 6 neither
                        // obsoletes them nor deletes its folder. A missing or unparsable date
                        // counts as changed.
                        if (!modifiedSinceLastUpdate(bookModDateString, lastOKImportTime)) {
                            _logger.log(Level.INFO, "ColorCloud: Book didn't change " + bookNameLog);
                            colorImportMgr.incrementInkBookSkipped();
                            //do not obsolete colors from this book later
                            colorLibraryDocVerIDs.removeAll(existingBookColors.get(bookID));
                            // The get() just above cannot return null, because bookExists proved
                            // that this book has an entry.
                            existingBookColors.remove(bookID);
                            continue;
                        }
                    }

                    //5.2 Request, process all colors associated with this book
                    try {
                        //Request all ink info from Cloud
                        _logger.log(Level.INFO, "ColorCloud: Getting colors from Cloud for " + bookNameLog);
                        // Fetched outside any database context; a failure here jumps to the
                        // book-level catch below, which marks the book folder as an error.
                        List<Properties> colors = colorService.getInksFromCloud(companyID, bookID, colorServiceURL, cloudToken);
                        
                        // Checked again after the slow ink request, so an abort that arrives
                        // meanwhile stops before this book's documents change.
                        if (colorImportMgr.getAbortRequestReceived()) {
                            break;
                        }
                        
                        // Keyed by ink ID, so two inks with the same ID leave only the later one;
                        // inks lacking a name or an ID are counted as skipped and never reach the
                        // documents.
                        Map <String, Properties> colorsNotEmpty = new HashMap<>();
                        colors.forEach(colorProperties -> {
                            if (StringUtils.checkForValue(colorProperties.getProperty("name")) &&
                                StringUtils.checkForValue(colorProperties.getProperty("inkId"))) {
                                colorsNotEmpty.put(colorProperties.getProperty("inkId"), colorProperties);
                            } else {
                                _logger.log(Level.INFO, "ColorCloud: Skipping invalid color from book " + bookNameLog);
                                colorImportMgr.incrementInkSkipped();
                            }
                        });
                        
                        // An empty book changes no documents. Its versions stay in
                        // existingBookColors and in colorLibraryDocVerIDs, and putting the ID back
                        // into existingBooks lets step 6 handle it like a book the cloud no longer
                        // serves.
                        if (colorsNotEmpty.isEmpty()) {
                            _logger.log(Level.INFO, "ColorCloud: Skipping empty book " + bookNameLog);
                            colorImportMgr.incrementInkBookSkipped();
                            if (bookExists) {
                                existingBooks.add(bookID); //don't remove later
                            }
                            continue;
                        }
                        // Copied into an effectively final local so the lambda below can read it.
                        long lastOKImportLocal = lastOKImportTime;
                        
                        //process the ink batches
                        EjbSetup.withContextNoReturn(ctx -> {
                            // All batches of one book share this context; a failure outside the
                            // per-color catch ends the book and is handled by the catch at the end
                            // of the lambda.
                            try {
                                boolean folderStatus = true; //OK
                                // Looked up by name and left null until a color needs it, so no
                                // folder is created for a book whose colors are all present and
                                // outside the obsolete folder.
                                Folder bookFolder = _folderDB.loadByFolderNameAndProject(ctx, bookFolderName, colorLibraryProjectID).orElse(null);
                                // The set is the map's own object, so each removal below also
                                // shrinks what step 6 later treats as colors that left this book.
                                Set<String> bookColorDocs = existingBookColors.containsKey(bookID) 
                                        ? existingBookColors.get(bookID)
                                        : new HashSet<>();
                                Set<String> extColorIDs = colorsNotEmpty.keySet();                                
                                // Each batch of up to 300 ink IDs costs one link lookup and one
                                // attribute load. Example: 650 inks give batches of 300, 300 and
                                // 50.
                                List<List<String>> batchedExtColorIDs = CollectionUtils.batch(extColorIDs, 300);
                                for (List<String> extIDBatch : batchedExtColorIDs) {
                                    //Get WebCenter Project DocumentVersion linked to the external ids
                                    _logger.log(Level.INFO, "ColorCloud: Getting colors from WebCenter for " + bookNameLog);
                                    Map<String, List<DocumentDAMLink>> docVerDAMLinks = new HashMap<>();                                    
                                    // Returns, keyed by external ink ID, the versions in this
                                    // project that have a link of the given type, and fills
                                    // docVerDAMLinks keyed by version ID, which is how the links
                                    // are read further down.
                                    Map<String, DocVersion> existingColorDocsBook = _documentDAMLinkDB.findDocVersionByExternalIdAndProjectId(ctx, extIDBatch,
                                            "EskoCloud-Color", colorLibraryProjectID, docVerDAMLinks);
                                    List<String> docVerIds = existingColorDocsBook.values().stream().map((docVer) -> {
                                            return docVer.getObjectID();
                                        }).collect(Collectors.toList());
                                    Hashtable<String, Vector<DocVerAttrValue>> docVerAttrs = new Hashtable<>();
                                    // Attributes of all found versions are loaded in one call and
                                    // fetched per version below, instead of one query per color.
                                    _docVerAttrMgrDB.loadDocVersionAttributesByCategoryAndIds(ctx, docVerIds, docVerAttrs);
                                    for (String colorGUID: extIDBatch) {
                                        // This break leaves only the color loop; each later batch
                                        // still runs its two lookups and then breaks at once, and
                                        // the folder is then marked with the warning thumbnail.
                                        if (colorImportMgr.getAbortRequestReceived()) {
                                            break;
                                        }
                                        Properties colorProperties = colorsNotEmpty.get(colorGUID);
                                        // A null result means no local document is linked to this
                                        // ink yet, so it goes to the create branch.
                                        DocVersion projDocVerExisting = existingColorDocsBook.get(colorGUID);
                                        if (projDocVerExisting != null) {
                                            //already exists
                                            bookColorDocs.remove(projDocVerExisting.getObjectID());
                                            // Seen in the cloud, so step 6 will not treat this
                                            // version as gone, even if another book still lists
                                            // it.
                                            colorLibraryDocVerIDs.remove(projDocVerExisting.getObjectID());

                                            // A document found in the obsolete folder needs a book
                                            // folder to return to, so the folder is created here
                                            // if it is missing.
                                            boolean docInObsoleteFolder = obsoletedColorsIDs.contains(projDocVerExisting.getObjectID());

                                            if (docInObsoleteFolder && bookFolder == null) {
                                                //create folder if it doesn't exist, because we want to move document to book folder
                                                bookFolder = createBookFolder(ctx, operator, colorLibraryProjectID, bookFolderName, bookNameLog);
                                                colorImportMgr.incrementInkBookAdded();
                                            }
                                            
                                            // The modification-date skip applies only to
                                            // incremental runs and only to documents outside the
                                            // obsolete folder; an obsolete one is always rewritten
                                            // so its status returns to Active.
                                            if ((lastOKImportLocal > 0) && !docInObsoleteFolder) {
                                                //not the first update and color not in the obsolete folder
                                                String colorModDateString = colorProperties.getProperty("modificationDate");
                                                // Equal or older dates skip the ink; a missing or
                                                // unparsable date counts as modified.
                                                if (!modifiedSinceLastUpdate(colorModDateString, lastOKImportLocal)) {
                                                    _logger.log(Level.INFO, "ColorCloud: Color didn't change " + colorGUID);
                                                    colorImportMgr.incrementInkSkipped();
                                                    continue;
                                                }
                                            }
                                            
                                            //update existing color - move to book folder if it is in the obsolete folder
                                            Vector<DocVerAttrValue> curDocVerAttributes = docVerAttrs.get(projDocVerExisting.getObjectID());
                                            // Links are passed on so saveDAMLink can see whether
                                            // this connection already has one and skip the
                                            // database lookup.
                                            List<DocumentDAMLink> curDocVerDAMLinks = docVerDAMLinks.get(projDocVerExisting.getObjectID());
                                            try {
                                                // True when attributes were saved or a move out of
                                                // the obsolete folder was attempted; false counts
                                                // the ink as skipped.
                                                if (updateColorDocument(ctx, operator, projDocVerExisting, curDocVerAttributes, curDocVerDAMLinks,
                                                    bookProperties, colorProperties, colorAttrs, colorThumbnailSVG, 
                                                    damConnectionID, primaryECA, docInObsoleteFolder, colorLibraryProjectID, bookFolder)) {
                                                    colorImportMgr.incrementInkUpdated(); //modified
                                                } else {
                                                    colorImportMgr.incrementInkSkipped();
                                                }
                                            } catch(Exception ex) {
                                                // A failing ink is counted and flags the folder as
                                                // an error, but the loop goes on with the next ink.
                                                _logger.log(Level.SEVERE, "ColorCloud: Error updating Color document " + colorGUID, ex);
                                                colorImportMgr.incrementInkError();
                                                folderStatus = false;
                                            }
                                        } else {
                                            //not yet in WebCenter
                                            //create folder if necessary
                                            if (bookFolder == null) {
                                                // The folder is created lazily, at the first new ink
                                                // of this book, and counted as an added book.
                                                bookFolder = createBookFolder(ctx, operator, colorLibraryProjectID, bookFolderName, bookNameLog);
                                                colorImportMgr.incrementInkBookAdded();
                                            }

                                            //add it to the folder
                                            DocVersionPair color = createColorDocument(ctx, operator, colorLibraryProjectID, bookFolder.getObjectID(),
                                                    bookProperties, colorProperties,
                                                    colorDocumentTemplate, colorAttrs, colorThumbnailSVG, damConnectionID, primaryECA);
                                            // createColorDocument returns null instead of
                                            // throwing, so a failed create is counted here and the
                                            // book goes on.
                                            if (color != null) { 
                                                colorImportMgr.incrementInkAdded(); //added
                                            } else {
                                                colorImportMgr.incrementInkError();
                                                folderStatus = false;
                                            }
                                        }
                                    } //for one color
                                }
                                // An abort overrides the status with the warning thumbnail; books
                                // that never got a folder keep no status.
                                if (bookFolder != null) {
                                    markBookFolderStatus(ctx, bookFolder, folderStatus ? ESKO_COLOR_FOLDER_OK : ESKO_COLOR_FOLDER_ERROR, colorImportMgr.getAbortRequestReceived());
                                }
                            } catch(Exception ex) {
                                // A book-level failure keeps all of this book's versions safe:
                                // they leave the map and colorLibraryDocVerIDs, so step 6 touches
                                // none of them. The error count it raises also blocks step 6 for
                                // every book.
                                _logger.log(Level.SEVERE, "ColorCloud: Error when processing Colors for Book " + bookNameLog, ex);
                                colorImportMgr.incrementInkBookError();
                                //mark as error
                                Set<String> bookColors = existingBookColors.remove(bookID);
                                // remove() returns null for a book with no local documents, and
                                // then there is nothing to protect.
                                if (bookColors != null) {
                                    colorLibraryDocVerIDs.removeAll(bookColors);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        // Reached when fetching or filtering this book's inks fails; its documents
                        // are protected in the same way and its folder is marked as an error.
                        _logger.log(Level.SEVERE, "ColorCloud: Error when getting Colors from the Color Cloud for Book " + bookNameLog, ex);
                        colorImportMgr.incrementInkBookError(); 

                        //mark as error
                        Set<String> colors = existingBookColors.get(bookID);
                        // Guarded because a book new to the project has no entry, and
                        // removeAll(null) would throw.
                        if (colors != null) {
                            //don't obsolete colors of this book
                            colorLibraryDocVerIDs.removeAll(existingBookColors.get(bookID));
                        }
                        existingBookColors.remove(bookID);

                        // Runs in its own context because the failure may have happened outside
                        // the book's context; the folder is created if missing so the error stays
                        // visible.
                        EjbSetup.withContextNoReturn(ctx -> {
                            markBookAsError(ctx, operator, colorLibraryProjectID, bookFolderName, bookNameLog);
                        });
                    }
                    // Counted for every book that reaches this point, whether it was skipped as
                    // empty, processed or failed.
                    colorImportMgr.incrementInkBookProcessed();
                } // for one book
                // After the loop, a failed check of the ESKO_COLOR_PANTONELIVE connection fails a
                // non-forced run; importError stays true, step 6 does not run, and the finally
                // block records a failed import.
                if (!forceUpdate && !colorImportMgr.isPantoneLiveConnectionOK()) {
                    throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_ERROR, colorImportMgr.getPantoneLiveDetails());
                }
                // 6. Check remaining books, unless update stopped by request or by error
                if (!existingBookColors.isEmpty() 
                        && !colorImportMgr.getAbortRequestReceived()
                        && (colorImportMgr.getNrInkBooksError() == 0)) { 
                    EjbSetup.withContextNoReturn(ctx -> {
                        existingBookColors.forEach((bookID, colorDocVerIds) -> {
                            // This return skips one book inside forEach; the abort check makes the
                            // remaining books stop one by one.
                            if (colorDocVerIds.isEmpty() || colorImportMgr.getAbortRequestReceived()) {
                                return;
                            }
                            // Only the book's versions linked to this connection are handled; the
                            // others, together with the ones left unchanged, count as skipped in
                            // the next lines.
                            int nrRemovedColors = markAsDeletedBookDocuments(ctx, operator, colorLibraryProjectID, 
                                    bookID, colorDocVerIds, colorAttrs, colorThumbnailSVG, colorImportMgr, damConnectionID, primaryECA, obsoleteFolderID, colorLibraryDocVerIDs);
                            colorImportMgr.incrementInkRemoved(nrRemovedColors);
                            colorImportMgr.incrementInkSkipped(colorDocVerIds.size() - nrRemovedColors);
                            // The folder is deleted only for a book still listed in existingBooks
                            // (gone from the cloud, or re-added as empty) that actually changed a
                            // document, and never after an abort.
                            if ((nrRemovedColors > 0) && existingBooks.contains(bookID) && !colorImportMgr.getAbortRequestReceived()) {
                                //do not delete when an abort was requested
                                markAsDeletedBook(ctx, operator, colorLibraryProjectID, bookID);
                                colorImportMgr.incrementInkBookRemoved();
                            }
                        });
                    });
                }
            } else {
                // Nothing changed since the last run, so every book is reported as skipped without
                // opening a database context.
                colorImportMgr.setAllBooksSkipped();
            }
            // Also reached after an abort, which counts as a completed run rather than an error.
            importError = false;
        } catch(ColorBooksImportInProgressException ex) {
            // The other run owns the tracker state, so the finally block must not close it.
            otherInitIsInProgress = true;
            throw new WebCenterRemoteException(ColorErrorTags.COLOR_IMPORT_ALREADY_IN_PROGRESS, "ColorCloud: initColorLibrary", ex);
        }catch(JSONException ex) {
            // JSONException comes from parsing the service replies and is reported as a connection
            // error.
            throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_ERROR, "ColorCloud: initColorLibrary", ex);
        }catch(WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "ColorCloud: initColorLibrary", ex);   
        } finally {
            // setColorImportFinished reports whether the run counts as a success; the connection
            // record is rewritten only when its properties were read, and otherwise the run is
            // just finalized.
            if (!otherInitIsInProgress) {
                boolean success = colorImportMgr.setColorImportFinished(importError);
                if (connectionProps != null && eskoCloud != null) {
                    try { 
                        if (success) {
                            // On success the start time is stored as last_import_start, the
                            // threshold that the next incremental run compares against, so changes
                            // made in the cloud during this run are picked up next time.
                            connectionProps.put("last_successful_connection", "" + colorImportMgr.getImportFinishedTime());
                            connectionProps.put("last_import_start", "" + colorImportMgr.getImportStartedTime());
                        }else {
                            connectionProps.put("last_failed_connection", "" + colorImportMgr.getImportFinishedTime());
                        }
                        // A failed run keeps the previous last_import_start, so the next
                        // incremental run still compares against the last successful start.
                        connectionProps.put("last_import_info_json", colorImportMgr.getFeedbackInJSON().toString());
                        eskoCloud.setData(DAMProviderUtils.writeData(connectionProps));
                        saveColorServiceConnection(eskoCloud);
                    }catch(WebCenterRemoteException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "ColorCloud: initColorLibrary", ex);      
                    }  finally {
                        // Finalizes in this finally so the tracker is released even if saving the
                        // connection throws.
                        colorImportMgr.finalizeImportOperation();
                    }
                }else {
                    colorImportMgr.finalizeImportOperation();
                }
            }
        }
    }
    
    @Override
    @WCRAdmin
    public String getProgressInJSON(String connectionID) throws WebCenterRemoteException {
        try {
            String info = "";
            ColorImportSingleton colorImportMgr = ColorImportSingleton.getInstance();
            // A running import reports its live counters; otherwise the feedback stored by the
            // last finished run is returned.
            if (colorImportMgr.isColorImportInProgress(connectionID)) {
                info = colorImportMgr.getFeedbackInJSON().toString();
            }else {
                DAMConnection eskoCloud = getColorServiceConnectionByID(connectionID);
                // Throws when the connection has no token, so progress cannot be read for such a
                // connection.
                Properties connectionProps = getColorServiceProperties(eskoCloud);

                String feedback = connectionProps.getProperty("last_import_info_json");
                // With no stored feedback, the connection has never finished an import, and the
                // tracker's not-started JSON is returned instead.
                if (!StringUtils.checkForValue(feedback)) {
                    info = colorImportMgr.getNotStartedInJSON().toString();
                }else {
                    String lastOKTimeStart = connectionProps.getProperty("last_import_start");
                    JSONObject jsonObj = new JSONObject(feedback);
                    try {
                        // The stored start time is added as a number; a non-numeric value is left
                        // out rather than failing the call.
                        if (lastOKTimeStart != null) {
                            jsonObj.put("LastOKTimeStart", Long.parseLong(lastOKTimeStart));
                        }
                    }catch(NumberFormatException e) {
                        //ignore
                    }
                    info = jsonObj.toString();
                }
            }
            return info;
        }catch(JSONException ex) {
            throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_ERROR, ex);
        }catch(WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);   
        }
    }
    
    @Override
    @WCRAdmin
    public void abortColorsImport() {
        // Only sets a flag; the running import checks it before each book, after each book's ink
        // request, for every color, and during step 6.
        ColorImportSingleton.getInstance().setAbortRequestReceived();
    }
    
    /**
     * Returns true when no previous import exists, or as soon as one book is newer than that
     * import or lacks a readable date. Otherwise it compares the set of cloud book IDs with the
     * distinct book attribute values in the project. Example: cloud {A, B} unchanged and local {A,
     * B, C} differ, so the sync runs and C's colors can be obsoleted.
     */
    private boolean booksModified(long lastOKImportTime, List<Properties> books, String projectID, String bookAttrID) {
        boolean modified = true;
        if (lastOKImportTime > 0) {
            boolean cloudBookModified = false;
            Set<String> cloudBookIDs = new HashSet<>();
            
            for (Properties bookProperties: books) {
                String bookModDateString = bookProperties.getProperty("modificationDate");
                if (modifiedSinceLastUpdate(bookModDateString, lastOKImportTime)) {
                    cloudBookModified = true;
                    // Breaking leaves cloudBookIDs incomplete, which is harmless because the set
                    // comparison runs only when no book was modified.
                    break;
                } //else check book ids
                String bookID = bookProperties.getProperty("bookId");
                cloudBookIDs.add(bookID);
            }
            if (!cloudBookModified) {
                // Opens its own context, because the caller has released its connections before
                // calling this.
                Set<String> webcenterBookIDs = EjbSetup.withContext(ctx -> {
                                return _docVerAttrMgrDB.getUniqueDocVerAttrValuesByProjectId(ctx,
                                    projectID, bookAttrID);
                });
                modified = !cloudBookIDs.equals(webcenterBookIDs);
            }
            return modified;
        }
        return modified;
    }
    
    /**
     * Saves a new folder in the project and returns the saved object, which carries the ID used
     * for later document placement; a name clash propagates as NameConflictException.
     * getObsoleteFolderID also uses it for the "_Obsolete" folder.
     */
    public Folder createBookFolder(AppContext ctx, Operator operator, String projectID, String bookFolderName, String bookNameLog) throws SQLException, NameConflictException, Exception {
        Folder book = new Folder();
        book.setName(bookFolderName);
        book.setProjectID(projectID);
        book = _folderTMBean.saveFolder(ctx, operator, book);
        _logger.log(Level.INFO, "ColorCloud: Created book " + bookNameLog);
        return book;
    }
    
    /**
     * Creates one color document by copying the template into the book folder, with the color
     * attributes filled from the book and ink properties. The copy, the link to the cloud ink and
     * the thumbnail share one transaction. Any failure is logged and null is returned, which the
     * caller counts as an ink error.
     */
    public DocVersionPair createColorDocument(AppContext ctx, Operator operator, String projectID, 
            String folderID, Properties bookProperties, Properties colorProperties, ProjectDoc colorDocumentTemplate,
            Map<String,String> colorAttrs, String colorThumbnailSVG, String damConnectionID, String primaryECA) {
        String colorGUID = colorProperties.getProperty("inkId");
        String colorName = colorProperties.getProperty("name");
        String bookName = bookProperties.getProperty("name");
        String docNameBase = colorName + " (" + bookName + ")";
        // The document is named by the ink GUID when one is present; otherwise it is "name
        // (book)", which is also what the log line shows.
        String docName = StringUtils.checkForValue(colorGUID) ? colorGUID : docNameBase;
        String docNameLog = StringUtils.checkForValue(colorGUID) ? (docNameBase + " [" + colorGUID + "]") : docNameBase;
        DocVersionPair docVerPair = null;
        try {
            docVerPair = TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<DocVersionPair>() {
                @Override
                public DocVersionPair exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    String tempDocVerId = colorDocumentTemplate.getVersionID();
                    String docTempId = colorDocumentTemplate.getDocumentID(); 

                    //Copy color asset and set attributes
                    AttrValuesContainer attributes = new AttrValuesContainer();
                    attributes.putProperty("upload_doc_type", "doc_source_new");
                    attributes.putProperty("copyAttributesTemplateID", docTempId);
                    // Every color attribute gets an empty value first, because setColorAttributes
                    // calls getAttrValue(...).setStringValue with no null check and would fail on
                    // a missing entry.
                    attributes.setAttrValue(colorAttrs.get("#COLOR COMPANY GUID"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR COMPANY CODE"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR COMPANY"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR BOOK GUID"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR BOOK"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR GUI BOOK"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR GUID"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR NAME"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR GUI NAME"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR LAB"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR RGB"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR ORIGIN"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR STATUS"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR MASTER/DEPENDENT"), new BaseAttrValue());
                    attributes.setAttrValue(colorAttrs.get("#COLOR PRIMARY ECA"), new BaseAttrValue());

                    ColorMgrBean.this.setColorAttributes(bookProperties, colorProperties, colorAttrs, attributes, primaryECA);
                    
                    // The four false flags and two nulls are passed through to copyDocToProject as
                    // given; the empty string is passed as the description argument.
                    DocVersionPair localDocVerPair = ColorMgrBean.this._documentMgrTMBean.copyDocToProject(ctx, operator, projectID, folderID, 
                            docTempId, tempDocVerId, docName, "", attributes, false, false, false, false, null, null);

                    _logger.log(Level.INFO, "ColorCloud: Created Color " + docNameLog);
                    //link to the cloud color only when a valid connection id is given
                    if (localDocVerPair != null && colorGUID != null &&
                            IdGenerator.isIDFormat(damConnectionID)) {
                        // newDocument is true, so saveDAMLink skips the search for an older link
                        // and inserts a new one.
                        ColorMgrBean.this.saveDAMLink(ctx, localDocVerPair.getVersionID(), colorGUID, damConnectionID, null, true);
                    }
                    //create the thumbnail
                    if (localDocVerPair != null) {
                        // Only a document that was actually created gets a thumbnail, built from
                        // the same attribute values that were just set.
                        ColorMgrUtil.createAndSaveColorThumbnail(ctx, localDocVerPair.getDocID(), attributes, colorAttrs, colorThumbnailSVG, false);
                    }
                    
                    return localDocVerPair;
                    }
            }); 
            return docVerPair;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "ColorCloud: Error creating Color " + docNameLog, ex);
            return null;
        }
    }
    
    private String getObsoleteFolderID(AppContext ctx, Operator operator, String colorLibraryProjectID) throws NameConflictException, Exception {
        // Finds the project's "_Obsolete" folder by name, or creates it, and returns its ID.
        Folder folder = _folderDB.loadByFolderNameAndProject(ctx, "_Obsolete", colorLibraryProjectID).orElse(null);
        if (folder == null) {
            folder = createBookFolder(ctx, operator, colorLibraryProjectID, "_Obsolete", "_Obsolete");
        }
        return folder.getObjectID();
    }
    
    private void saveDAMLink(AppContext ctx, String docVerId, String colorGUID, String damConnectionId, List<DocumentDAMLink> docVerDAMLinks, boolean newDocument) 
        throws WebCenterRemoteException {
        try {
            boolean damLinkExists = false;
            // When the caller passed the current links and one belongs to this connection
            // (compared case-insensitively), nothing is written, even if its external ID differs.
            if (CollectionUtils.checkForValue(docVerDAMLinks)) {
                Optional<DocumentDAMLink> curDamLink = docVerDAMLinks.stream().filter(damLink -> damLink.getDAMId().equalsIgnoreCase(damConnectionId)).findFirst();
                damLinkExists = curDamLink.isPresent();
            }

            if (!damLinkExists) {
                // For an existing document, a link kept under the version and connection pair is
                // reused: it is undeleted and given the current ink GUID instead of inserting a
                // second row.
                DocumentDAMLink newDamLink = newDocument ? null :
                        _documentDAMLinkDB.findDAMLinkByUniqueIndex(ctx, docVerId, damConnectionId);
                if (newDamLink != null) {
                    newDamLink.setDeleted(false);
                    newDamLink.setExternalDocID(colorGUID);
                    _documentDAMLinkDB.update(ctx, newDamLink);
                } else {
                    newDamLink = new DocumentDAMLink();
                    newDamLink.setDocVerId(docVerId);
                    newDamLink.setExternalDocID(colorGUID);
                    newDamLink.setDAMId(damConnectionId);
                    // A fresh link ID is drawn from the site's ID generator before the insert.
                    String id = ctx.getIdGenerator().getNextDocumentDAMLinkIndex(ctx.getSiteID());
                    _documentDAMLinkDB.insert(ctx, id, newDamLink);
                }
            }
        }  catch(NameConflictException | SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch(Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }
    
    private void setColorAttributes(Properties bookProperties, Properties colorProperties, 
            Map<String,String> colorAttrs, AttrValuesContainer attributes, String primaryECA) {
            // Company and color fields are overwritten outright, while the book fields are merged
            // by updateBookAttributes, because one color document can belong to several books.
            attributes.getAttrValue(colorAttrs.get("#COLOR COMPANY GUID")).setStringValue(bookProperties.getProperty("companyId"));
            attributes.getAttrValue(colorAttrs.get("#COLOR COMPANY CODE")).setStringValue(bookProperties.getProperty("companyCode"));
            attributes.getAttrValue(colorAttrs.get("#COLOR COMPANY")).setStringValue(bookProperties.getProperty("readableName"));
            updateBookAttributes(attributes, colorAttrs, bookProperties.getProperty("bookId"), bookProperties.getProperty("name"), bookProperties.getProperty("guiName"));
            attributes.getAttrValue(colorAttrs.get("#COLOR GUID")).setStringValue(colorProperties.getProperty("inkId"));
            attributes.getAttrValue(colorAttrs.get("#COLOR NAME")).setStringValue(colorProperties.getProperty("name"));
            attributes.getAttrValue(colorAttrs.get("#COLOR GUI NAME")).setStringValue(colorProperties.getProperty("guiName"));
            attributes.getAttrValue(colorAttrs.get("#COLOR LAB")).setStringValue(colorProperties.getProperty("lab"));
            attributes.getAttrValue(colorAttrs.get("#COLOR RGB")).setStringValue(colorProperties.getProperty("sRGB"));
            attributes.getAttrValue(colorAttrs.get("#COLOR ORIGIN")).setStringValue(colorProperties.getProperty("origin"));
            attributes.getAttrValue(colorAttrs.get("#COLOR MASTER/DEPENDENT")).setStringValue(colorProperties.getProperty("standardsType"));
            // Always resets the status to Active, so updating a document that was obsoleted
            // earlier revives it.
            attributes.getAttrValue(colorAttrs.get("#COLOR STATUS")).setStringValue("Active");

            // The primary ECA is added as one more value, not replacing earlier ones, and is
            // skipped when blank.
            if (StringUtils.checkForValue(primaryECA)) {
                BaseAttrValue ecaAttr = attributes.getAttrValue(colorAttrs.get("#COLOR PRIMARY ECA"));
                ecaAttr.addStringAsMultiValue(primaryECA);
            }
    }
    
    private boolean updateColorDocument(AppContext ctx, Operator operator, DocVersion docVersion, Vector<DocVerAttrValue> attrList,
            List<DocumentDAMLink> docVerDAMLinks, 
            Properties bookProperties, Properties colorProperties, 
            Map<String,String> colorAttrs, String colorThumbnailSVG, 
            String damConnectionID, String primaryECA, boolean docInObsoleteFolder, String projectID, Folder folder) 
            throws WebCenterRemoteException, SQLException {
        // Updates one existing color document in a transaction: it saves only when the attribute
        // container reports a change, always makes sure the link to this connection exists, and
        // moves the document out of the obsolete folder when asked. It returns true when it saved
        // or attempted that move.
        return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Boolean>() {
            public Boolean exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                boolean updated = false;

                AttrValuesContainer attributes = new AttrValuesContainer();
                // The container wraps attrList, so values set through it change the list that is
                // stored with the version below.
                attributes.setAttrValues(attrList);
                ColorMgrBean.this.setColorAttributes(bookProperties, colorProperties, colorAttrs, attributes, primaryECA);
                // Saving and rebuilding the thumbnail only on a real change keeps unchanged colors
                // from producing new writes.
                if (attributes.getAttrIsModified()) {
                    docVersion.setAttributeList(attrList);
                    ColorMgrBean.this._documentMgrTMBean.saveLocal(ctx, docVersion, false, operator);
                    updated = true;
                    _logger.log(Level.INFO, "ColorCloud: Update thumbnail for document id " + docVersion.getDocumentID());
                    ColorMgrUtil.createAndSaveColorThumbnail(ctx, docVersion.getDocumentID(), attributes, colorAttrs, colorThumbnailSVG, false);
                }
                ColorMgrBean.this.saveDAMLink(ctx, docVersion.getObjectID(), colorProperties.getProperty("inkId"), damConnectionID, docVerDAMLinks, false);

                //move to folder if needed - after attributes are set and folder and project exists                
                if (docInObsoleteFolder && (folder != null)) {
                    // The move comes after the attributes are saved; updated becomes true even
                    // when the document already sat in the target folder.
                    ColorMgrBean.this.moveColorDocumentToFolder(ctx, operator, docVersion.getDocumentID(), projectID, folder.getObjectID());
                    updated = true;
                }
                return updated;
            }
        });
        
    }

    private boolean moveColorDocumentToFolder(AppContext ctx, Operator operator, String documentId, String projectId, String toFolderId) throws SQLException {
        ProjectDoc projectDoc = new ProjectDoc();
        _projDocDB.load(ctx, projectId, documentId, projectDoc);
        
        // Moves only when the target is not null and differs from the current folder; returns
        // whether a move happened.
        if ((toFolderId != null && !toFolderId.equals(projectDoc.getFolderID()))) {
            _documentMgrTMBean.moveDocFromProjectToProjectLocal(ctx, operator, projectDoc, projectId, toFolderId, null);
            return true;
        } 
        return false;
    }
    
    private DAMConnection getColorServiceConnectionByID(String cloudConnectionID) throws WebCenterRemoteException {
        DAMConnection eskoCloud = EjbSetup.withContext(ctx -> {
            DAMConnection damConn = new DAMConnection();
            // A connection that does not load becomes null, which the check below turns into
            // COLOR_CONNECTION_SETUP_ERROR.
            if (_dAMConnectionDB.load(ctx, cloudConnectionID, damConn))
                return damConn;
            return null;
        });
        
        if (eskoCloud == null) {
            throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_SETUP_ERROR, "Cannot load connection details from the database.");
        }
        return eskoCloud;
    }
    
    private DAMConnection getColorServiceConnection(String cloudConnectionName) throws WebCenterRemoteException {
        DAMConnection eskoCloud = EjbSetup.withContext(ctx -> {
            return _dAMConnectionDB.findByName(ctx, cloudConnectionName);
        });
        
        if (eskoCloud == null) {
            throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_SETUP_ERROR, "Cannot load connection details from the database.");
        }
        return eskoCloud;
    }

    private void saveColorServiceConnection(DAMConnection connection) throws WebCenterRemoteException {
        EjbSetup.withContextNoReturn(ctx -> {
            // A connection whose object ID is not in ID format is inserted under a new ID;
            // otherwise the existing record is updated.
            if (!IdGenerator.isIDFormat(connection.getObjectID())) {
                //create new id
                String newId = ctx.getIdGenerator().getNextDAMConnectionIndex(ctx.getSiteID());
                _dAMConnectionDB.insert(ctx, newId, connection);
            }else {
                _dAMConnectionDB.update(ctx, connection);
            }
        });
    }
    
    private Properties getColorServiceProperties(DAMConnection eskoCloud) throws WebCenterRemoteException {
        Properties connectionProps = DAMProviderUtils.readData(eskoCloud.getData());
        // Only the presence of the cloud_token key is checked, not whether it holds a value; the
        // URL, however, must be non-blank.
        if (connectionProps.containsKey("cloud_token") && StringUtils.checkForValue(eskoCloud.getUrl())) {
            return connectionProps;
        }else {
            throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_SETUP_ERROR, "One or more mandatory connection properties are missing.");
        }
    }
    
    private void markBookFolderStatus(AppContext ctx, Folder bookFolder, String status, boolean aborted) {
        String thumbnailUrl = status;
        // An abort overrides any status, so an interrupted book shows the warning thumbnail.
        if (aborted) {
            thumbnailUrl = ESKO_COLOR_FOLDER_WARNING;
        }
        // The database write happens only when the thumbnail changes, and its failure is logged
        // without stopping the import.
        if (!thumbnailUrl.equals(bookFolder.getEncodedThumbnailUrl())) {
            //set the folder status thumbnail
            try {
                _folderDB.setColorFolderThumbnail(ctx, bookFolder.getObjectID(), thumbnailUrl);
            } catch (Exception ex) {
                _logger.log(Level.SEVERE, "ColorCloud: Error setting folder thumbnail " + bookFolder.getName(), ex);                     
            }
        }
    }
    
    private void markBookAsError(AppContext ctx, Operator operator, String projectID,
            String bookFolderName, String bookNameLog) {
        try {
            Folder folder = _folderDB.loadByFolderNameAndProject(ctx, bookFolderName, projectID).orElse(null);
            // A failed book that never had a folder gets one here, so the error thumbnail has
            // somewhere to show.
            if (folder == null) {
                folder = createBookFolder(ctx, operator, projectID, bookFolderName, bookNameLog); //if book does not exist - create
            }
            markBookFolderStatus(ctx, folder, ESKO_COLOR_FOLDER_ERROR, false);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "ColorCloud: Error setting folder error status " + bookNameLog, ex);                     
        }

    }
    
    /**
     * Handles one version during cleanup. Linked only through this connection and not seen this
     * run: delete it, or, when that fails, mark it Obsolete, clear its primary ECA and move it to
     * the obsolete folder. Not seen but linked elsewhere too: drop this ECA and mark this
     * connection's link deleted. Seen but linked only here: remove just the vanished book. Returns
     * whether anything changed; errors are logged and give false.
     */
    private boolean markAsDeletedColorDocument(AppContext ctx, Operator operator, DocVersion docVersion, String projectID, String bookID,
            Map<String,String> colorAttrs, String colorThumbnailSVG, String damConnectionID, String primaryECA, String obsoleteFolderId, Set<String> colorLibraryDocVerIDs) {
        boolean obsoleted = false;

        try {
            obsoleted = TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Boolean>() {
                public Boolean exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    boolean moveToObsolete = false;
                    boolean modified = false;
                    // Only the newest links of the color link type are considered when deciding
                    // whether this connection is the document's only source.
                    List<DocumentDAMLink> damLinks = _documentDAMLinkDB.findLatestDAMLinkByDocVerId(ctx, docVersion.getObjectID(), Arrays.asList(new String[]{"EskoCloud-Color"}));
                    ProjectDoc projectDoc = new ProjectDoc();
                    _projDocDB.load(ctx, projectID, docVersion.getDocumentID(), projectDoc);
                    
                    boolean thisConnOnly = (damLinks.size() == 1) && damLinks.get(0).getDAMId().equals(damConnectionID);
                    // True when the version is no longer in colorLibraryDocVerIDs, meaning it was
                    // met in the cloud or kept safe during this run. Example: a color in books A
                    // and B, where only A left the cloud, was seen through B and so keeps its
                    // document.
                    boolean visByThisConn = !colorLibraryDocVerIDs.contains(docVersion.getObjectID());

                    if (thisConnOnly && !visByThisConn) { 
                        //linked through this connection only - remove doc
                        try {
                            // A successful delete ends the transaction at once with true; a
                            // WebCenterRemoteException, logged as a dependency problem, turns the
                            // deletion into obsoleting.
                            _documentMgrTMBean.removeDocFromProjectLocal(ctx, operator, projectDoc, false, null);
                            return true; //early out
                        } catch (WebCenterRemoteException ex) {
                            //in case document has some references
                            _logger.log(Level.WARNING, "ColorCloud: Cannot delete color document from color library project, because there are dependencies " + docVersion.getDocumentID(), ex);
                            moveToObsolete = true;
                        }
                    }
 
                    //Obsoleting/updating document
                    boolean updateThumb = false;
                    Vector<DocVerAttrValue> attrList;                    
                    
                    try {
                        // A failed attribute load becomes COLOR_NOASSET_COLORATTRCAT; it leaves
                        // the transaction and is caught and logged below.
                        attrList = _docVerAttrMgrDB.loadAttributesByCategory(ctx, docVersion.getDocumentID(), docVersion.getObjectID(), docVersion.getAttributeCategoryID());
                    } catch(Exception ex) {
                        throw new WebCenterRemoteException(ColorErrorTags.COLOR_NOASSET_COLORATTRCAT, ex);
                    }

                    AttrValuesContainer attributes = new AttrValuesContainer();
                    attributes.setAttrValues(attrList);
                    
                    // Read once because two of the branches below change it.
                    BaseAttrValue primaryEcaAttr = attributes.getAttrValue(colorAttrs.get("#COLOR PRIMARY ECA"));

                    // The three branches exclude one another; a version that was seen and is
                    // linked to other connections too gets no attribute change.
                    if (moveToObsolete) { 
                        //Set status to Obsolete
                        BaseAttrValue statusAttr = attributes.getAttrValue(colorAttrs.get("#COLOR STATUS"));
                        if (statusAttr != null) {
                            statusAttr.setStringValue("Obsolete");
                            updateThumb = true;                            
                        }
                        if (primaryEcaAttr != null) {
                            primaryEcaAttr.setStringValue("");
                        }
                    } else if (!visByThisConn) {
                        //Remove this connection only                     
                        if (primaryEcaAttr != null) {
                            primaryEcaAttr.removeStringAsMultiValue(primaryECA);
                        }
                    } else if (thisConnOnly) {
                        // The document stays, because another book still lists it; only the
                        // entries of this book are taken out of the three book attributes.
                        updateRemovedBookAttributes(attributes, colorAttrs, bookID);
                        updateThumb = true;
                    }
                    // A save happens only on a real attribute change; the thumbnail is rebuilt
                    // with the obsolete flag set only where the status or the book list changed.
                    if (attributes.getAttrIsModified()) {
                        docVersion.setAttributeList(attrList);
                        _documentMgrTMBean.saveLocal(ctx, docVersion, false, operator);
                        modified = true;
                        if (updateThumb) {
                            _logger.log(Level.INFO, "ColorCloud: Update thumbnail for obsoleted document id " + docVersion.getDocumentID());
                            ColorMgrUtil.createAndSaveColorThumbnail(ctx, docVersion.getDocumentID(), attributes, colorAttrs, colorThumbnailSVG, true);
                        }
                    }
                    // The link is marked deleted only when other connections still link the
                    // document; a failure is logged at WARNING without undoing the attribute
                    // change.
                    if (!thisConnOnly && !visByThisConn) {
                        //Remove link of this connection only
                        Optional<DocumentDAMLink> curDamLink = damLinks.stream().filter(damLink -> damLink.getDAMId().equalsIgnoreCase(damConnectionID)).findFirst();
                        if (curDamLink.isPresent()) {
                            try {
                                _documentDAMLinkDB.markAsDeleted(ctx, curDamLink.get().getObjectID());
                            } catch (Exception e) {
                                _logger.log(Level.WARNING, "ColorCloud: Cannot delete DAMLink with id " + curDamLink.get().getObjectID());
                            }
                        }
                    }
                    
                    //Move to obsolete
                    if (moveToObsolete) {
                        //move after attributes are set and folder + project exists
                        if (ColorMgrBean.this.moveColorDocumentToFolder(ctx, operator, docVersion.getDocumentID(), projectID, obsoleteFolderId))
                            modified = true;
                    }
                    return modified;
                }
            });
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "ColorCloud: Error in markAsDeletedColorDocument for document version " + docVersion.getObjectID(), ex);
        }

        return obsoleted;
    }
    
    /**
     * Removes one book from three parallel multi-valued attributes held as " | " joined strings.
     * It acts only when all three exist and split into the same number of parts. Example: IDs "A |
     * B | C" and names "n1 | n2 | n3", removing B, give "A | C" and "n1 | n3". Removing the only
     * book leaves each value empty.
     */
    private void updateRemovedBookAttributes(AttrValuesContainer attributes, Map<String,String> colorAttrs, String bookID) {
        BaseAttrValue bookIdAttr = attributes.getAttrValue(colorAttrs.get("#COLOR BOOK GUID"));
        BaseAttrValue bookNameAttr = attributes.getAttrValue(colorAttrs.get("#COLOR BOOK"));
        BaseAttrValue bookGUINameAttr = attributes.getAttrValue(colorAttrs.get("#COLOR GUI BOOK"));
        if (bookIdAttr != null && bookNameAttr != null && bookGUINameAttr != null) { //all must have same number of values
            // The split pattern is whitespace, a pipe, then whitespace, which matches the " | "
            // separator used by the joins in this class.
            String[] bookIdValues = bookIdAttr.getValueAsString().split("\\s\\|\\s");
            String[] bookNameValues = bookNameAttr.getValueAsString().split("\\s\\|\\s");
            String[] bookGUINameValues = bookGUINameAttr.getValueAsString().split("\\s\\|\\s");
            // When the counts differ, index i would not name the same book in each list, so
            // nothing is changed.
            if (bookIdValues.length > 0 && bookIdValues.length == bookNameValues.length && bookIdValues.length == bookGUINameValues.length) {
                String newBookIdValues = "";
                String newBookNameValues = "";
                String newBookGUINameValues = "";
                boolean first = true;
                for (int i = 0; i < bookIdValues.length; i++) {
                    // Every entry with this ID is dropped, not only the first, and the others are
                    // rejoined in their original order.
                    if (!bookIdValues[i].equals(bookID)) {
                        if (!first) {
                            newBookIdValues += " | ";
                            newBookNameValues += " | ";
                            newBookGUINameValues += " | ";
                        }
                        first = false;
                        newBookIdValues += bookIdValues[i];
                        newBookNameValues += bookNameValues[i];
                        newBookGUINameValues+= bookGUINameValues[i];
                    }
                }
                bookIdAttr.setStringValue(newBookIdValues);
                bookNameAttr.setStringValue(newBookNameValues);
                bookGUINameAttr.setStringValue(newBookGUINameValues);
            }
        }
    }

    /**
     * Puts one book into the three parallel book attributes. When the ID is already listed and the
     * counts agree, the name and GUI name at that position are replaced, but only if they differ,
     * so no change is reported for equal values. Otherwise all three values are appended. Example:
     * IDs "A | B", names "x | y", then updating B to "z" gives "x | z".
     */
    private void updateBookAttributes(AttrValuesContainer attributes, Map<String,String> colorAttrs, String bookID, String bookName, String bookGUIName) {
        BaseAttrValue bookIdAttr = attributes.getAttrValue(colorAttrs.get("#COLOR BOOK GUID"));
        BaseAttrValue bookNameAttr = attributes.getAttrValue(colorAttrs.get("#COLOR BOOK"));
        BaseAttrValue bookGUINameAttr = attributes.getAttrValue(colorAttrs.get("#COLOR GUI BOOK"));
        if (bookIdAttr != null && bookNameAttr != null && bookGUINameAttr != null) { //all must have same number of values
            String[] bookIdValues = bookIdAttr.getValueAsString().split("\\s\\|\\s");
            String[] bookNameValues = bookNameAttr.getValueAsString().split("\\s\\|\\s");
            String[] bookGUINameValues = bookGUINameAttr.getValueAsString().split("\\s\\|\\s");
            boolean existing = false;
            // With mismatched counts the book is treated as absent and appended, even when its ID
            // is already listed.
            if (bookIdValues.length > 0 && bookIdValues.length == bookNameValues.length && bookIdValues.length == bookGUINameValues.length) {
                for (int i = 0; i < bookIdValues.length; i++) {
                    if (Objects.equals(bookID, bookIdValues[i])) {
                        if (!Objects.equals(bookName, bookNameValues[i])) {
                            bookNameValues[i] = bookName;
                            bookNameAttr.setStringValue(String.join(" | ", bookNameValues));
                        }
                        if (!Objects.equals(bookGUIName, bookGUINameValues[i])) {
                            bookGUINameValues[i] = bookGUIName;
                            bookGUINameAttr.setStringValue(String.join(" | ", bookGUINameValues));
                        }
                        existing = true;
                        break;
                    }
                }
            }
            // An empty attribute splits into one empty part, so a new book ID finds no match and
            // is appended here.
            if (!existing) {
                bookIdAttr.addStringAsMultiValue(bookID);
                bookNameAttr.addStringAsMultiValue(bookName);
                bookGUINameAttr.addStringAsMultiValue(bookGUIName);
            }
        }
    }
    
    private int markAsDeletedBookDocuments(AppContext ctx, Operator operator, String projectID, String bookID, Set<String> docVerIDs,
             Map<String,String> colorAttrs, String colorThumbnailSVG, ColorImportSingleton colorImportMgr, String damConnectionID, String primaryECA, String obsoleteFolderId, Set<String> colorLibraryDocVerIDs) {
        int nrDeleted = 0;
        List<DocVersion> docVerObjs = null;
        try {
            // Of the given versions, only those linked to this connection are returned; the others
            // are left alone and the caller counts them as skipped.
            docVerObjs = _documentDAMLinkDB.findDocVersionWithDAMLink(ctx, docVerIDs, damConnectionID);
        } catch(Exception ex) {
            _logger.log(Level.SEVERE, "ColorCloud: Error when getting document versions");
            // A failed load reports no deletions, and the caller then counts all of the book's
            // versions as skipped.
            return 0;
        }
        
        for (DocVersion docVersion: docVerObjs) {
            if (colorImportMgr.getAbortRequestReceived()) {
                break;
            }
            // Each version is handled in its own transaction, so one failure affects only that
            // version.
            if (markAsDeletedColorDocument(ctx, operator, docVersion, projectID, bookID, colorAttrs, colorThumbnailSVG, damConnectionID, primaryECA, obsoleteFolderId, colorLibraryDocVerIDs)) {
                nrDeleted++;
            }
        }
        return nrDeleted;
    }
    
    private void markAsDeletedBook(AppContext ctx, Operator operator, String projectID, String bookID) {
        //delete the book folder if it is empty
        Folder bookFolder = null;
        try {
            // The folder is looked up under the book ID as its name, and deleteFolderIfEmpty
            // removes it only when nothing is left in it.
            bookFolder = _folderDB.loadByFolderNameAndProject(ctx, bookID, projectID).orElse(null);
            if (bookFolder != null) {
                _folderTMBean.deleteFolderIfEmpty(ctx, operator, bookFolder);
            }
        } catch (Exception ex) {
            _logger.log(Level.WARNING, "ColorCloud: Error in markAsDeletedBook for bookID " + bookID, ex);

            if (bookFolder != null) {
                // If the delete fails, the folder's thumbnail is switched to the unmanaged status.
                markBookFolderStatus(ctx, bookFolder, ESKO_COLOR_FOLDER_UNMANAGED, false);
            }
        }
    }
    
    private boolean modifiedSinceLastUpdate(String timestamp, long lastUpdate) {
        boolean modified = true;
        try {
            // A blank or unparsable timestamp leaves the result true, so unknown dates always
            // count as modified.
            if (StringUtils.checkForValue(timestamp)) {
                long colorModDate = Long.valueOf(timestamp);
                // Strictly greater: "5000" against 5000 gives false, and "5001" gives true.
                modified = colorModDate > lastUpdate;
            }
        }catch(NumberFormatException ex) {
            _logger.log(Level.WARNING, "ColorCloud: Invalid modifiaction date");
        }
        return modified;
    }
        
    /**
     * Groups version IDs by book, splitting multi-valued book IDs on " | ". Example: v1 with "A |
     * B" and v2 with "A" give A: {v1, v2} and B: {v1}.
     */
    private Map<String, Set<String>> splitColorDocumentsIntoBooks(List<DocVerAttrValue> docVerAttributes) {
        Map<String, Set<String>> bookDocuments = new HashMap<>();
        for (DocVerAttrValue value : docVerAttributes) {
            String[] books = value.getValueAsString().split("\\s\\|\\s");
            for (String bookID: books) {
                Set<String> book = bookDocuments.get(bookID);
                if (book == null) {
                    book = new HashSet<>();
                    bookDocuments.put(bookID, book);
                }
                book.add(value.getDocumentVersionID());
            }
        }
        return bookDocuments;
    }
}
