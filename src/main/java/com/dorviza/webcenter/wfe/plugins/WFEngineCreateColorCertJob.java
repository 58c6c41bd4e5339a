/*
 * Workflow node that turns the values entered on its tabs into a color job: it reads job details,
 * media strip settings and color parameters, resolves the marked rule, substrate, profile and
 * color versions, and fetches color data over the configured cloud connection. It then hands
 * everything to ColorCertUtils, which builds the job assets. The resulting .ccj, .pdf, .ccjz and,
 * on exit code 3, .log files are uploaded into an optional project folder. The exit code picks the
 * output the token leaves by. Execute runs executeAsync synchronously, and executeAfterCommit
 * starts previews for the uploaded versions once they are committed.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.CollectionUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cache.CloudColorLicense;
import com.dorviza.webcenter.color.ColorCertMediastrip;
import com.dorviza.webcenter.color.ColorCertUtils;
import com.dorviza.webcenter.color.ColorMgrBean;
import com.dorviza.webcenter.color.ColorMgrUtil;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.WorkerNodeExecutionResult;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.w3c.dom.Element;

/**
 * Node implementation. The parameters() tabs define what executeAsync reads, and temporary assets
 * live only inside one executeAsync call because they are released in its finally block.
 */
public class WFEngineCreateColorCertJob extends WFEngineColorAbstractTask implements IAsyncNodeTrait {

    private static final Logger _logger = LogMgr.getLogger(WFEngineCreateColorCertJob.class);

    /**
     * Node type key returned by getType.
     */
    public static final String NODE_TYPE = "createcolorcertjob";

    /**
     * Shared static DB helpers used by every instance of this node: profileDefaultDB loads the
     * host URL key, and folderDB finds or inserts output folders in getFolder.
     */
    private static ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
    private static FolderDB folderDB = new FolderDB();

    // tabs
    private static final String ASSETS = "colorcertjob.tab.assets";
    /**
     * Tab keys, used both as the menu list returned by getMenus and as the switch cases in
     * parameters(); a key present in one place but not the other yields a tab with no fields.
     */
    private static final String JOBDETAILS = "colorcertjob.tab.jobdetails";
    private static final String OUTPUT = "colorcertjob.tab.output";
    private static final String CONFIG = "colorcertjob.tab.config";
    private static final String MEDIASTRIP = "colorcertjob.tab.mediastrip";
    private static final String COLOR = "colorcertjob.tab.color";

    // parameters
    private static final String ruleSpec = "colorcertjob.rule";
    /**
     * Parameter keys read through getParameter; the tag selector keys name a marker tag whose
     * marked token files getMarkedDocument or getMarkedDocVersionIDs then resolve.
     */
    private static final String substrateSpec = "colorcertjob.substrate";
    private static final String profileSpec = "colorcertjob.profile";
    private static final String sPrimaryColors = "colorcertjob.primaryColors";
    private static final String sSpotColors = "colorcertjob.spotColors";
    /**
     * Autoload flag key, used as it stands; when the checkbox is on, the UI reveals sRemoveColors
     * and executeAsync reads it.
     */
    private static final String sAutoload = "colorcetjob.autoload";
    private static final String sRemoveColors = "colorcertjob.removeColors";
    private static final String sCustomCurves = "colorcertjob.customCurves";
    private static final String sMinDotValue = "colorcertjob.minDotValue";
    private static final String sHighlightValue = "colorcertjob.highlightValue";
    private static final String sMidtoneValue = "colorcertjob.midToneValue";
    private static final String sShadowValue = "colorcertjob.shadowValue";
    private static final String sMinDotNominal = "colorcertjob.minDotNominal";
    private static final String sHighlightNominal = "colorcertjob.highlightNominal";
    private static final String sMidtoneNominal = "colorcertjob.midToneNominal";
    private static final String sShadowNominal = "colorcertjob.shadowNominal";
    /**
     * Cloud connection parameter; executeAsync requires its value to pass IdGenerator.isIDFormat,
     * and getParameterCustomData and checkParameterStringValue treat this key specially.
     */
    private static final String sCloudConnectionID = "colorcertjob.connectionname";
    /**
     * Output base name; executeAsync requires it to be fully resolved, sanitizes it, and appends
     * .ccj, .pdf, .ccjz or .log to name each uploaded file.
     */
    private static final String sOutputFileName = "colorcertjob.outputfilename";
    private static final String sFolderName = "colorcertjob.foldername";

    // Job details and output tabs
    private static final String sJobDetailsName = "colorcertjob.jobdetails.jobname";
    private static final String sJobDetailsNumber = "colorcertjob.jobdetails.jobno";
    private static final String sJobDetailsCustomer = "colorcertjob.jobdetails.customer";
    private static final String sJobDetailsBU = "colorcertjob.jobdetails.bu";
    private static final String sJobDetailsBrand = "colorcertjob.jobdetails.brand";
    private static final String sJobDetailsVariety = "colorcertjob.jobdetails.variety";
    private static final String sJobDetailsUPC = "colorcertjob.jobdetails.upc";
    private static final String sJobDetailsOrderNo = "colorcertjob.jobdetails.ordernumber";
    private static final String sJobDetailsAwTarget = "colorcertjob.jobdetails.artworktarget";
    private static final String sJobDetailsOrientation = "colorcertjob.jobdetails.orientation";
    private static final String sJobDetailsScreenCount = "colorcertjob.jobdetails.screencount";
    private static final String sJobDetailsScreenType = "colorcertjob.jobdetails.screentype";
    private static final String sJobDetailsLotSize = "colorcertjob.jobdetails.lotsize";
    private static final String sJobDetailsSupplyAs = "colorcertjob.jobdetails.supplyas";
    private static final String sJobDetailsPrinter = "colorcertjob.jobdetails.printername";
    private static final String sJobDetailsSeparator = "colorcertjob.jobdetails.separatorname";
    private static final String sJobDetailsPrintProcess = "colorcertjob.jobdetails.printprocess";

    // Mediastrip
    private static final String sMediastripWidth = "colorcertjob.mediastrip.patchwidth";
    private static final String sMediastripHeight = "colorcertjob.mediastrip.patchheight";
    private static final String sMediastripType = "colorcertjob.mediastrip.striptype";
    private static final String sMediastripExcludeDividers = "colorcertjob.mediastrip.excludedividers";
    private static final String sMediastripCustom = "colorcertjob.mediastrip.custom";
    private static final String sMediastripPrimaryTints = "colorcertjob.mediastrip.primarytints";
    private static final String sMediastripSubstrate = "colorcertjob.mediastrip.substrate";
    private static final String sMediastripBuilds = "colorcertjob.mediastrip.builds";

    /**
     * Dropdown holding one of the sDotGainStrings labels, shown only when custom curves are
     * enabled.
     */
    private static final String sDotGainMethod = "colorcertjob.dotGainMethod";

    /**
     * Labels that serve both as dropdown choices and as the values matched in
     * readCustomCurvesProperties, so changing a label here changes the value that maps to its
     * DGMethod code.
     */
    private static class sDotGainStrings {
        private static final String sDotGainDefault = "Default";
        private static final String sDotGainRelative = "Relative Colorimetric";
        private static final String sDotGainMurray = "Murray Davies";
        private static final String sDotGainCCRelative = "ColorCert Relative Colorimetric";
        private static final String sDotGainSCTV = "SCTV";
    };

    /**
     * Dropdown options in display order; "Default" is listed first and maps to no DGMethod
     * property at all.
     */
    private static final List<String> sDotGainOptions = Arrays.asList(sDotGainStrings.sDotGainDefault, sDotGainStrings.sDotGainRelative, sDotGainStrings.sDotGainMurray, sDotGainStrings.sDotGainCCRelative, sDotGainStrings.sDotGainSCTV);

    /**
     * Resolves the marker tag stored in the parameter to the tokens marked in the current workflow
     * and loads the version of the first file ID; additional marked files are ignored, and null is
     * returned when nothing is marked, which callers treat as the field not being set.
     */
    private DocVersion getMarkedDocument(WF_TTaskExecution task, String parameterName) throws Exception {
        DocumentMgrTMBean docMgrTMBean = this.getDocumentMgrTMBean();

        String identifierTag = (String) this.getParameter(task, parameterName);
        WFEngineTokenData tokenData = iTokenDataHandler.getMarkedTokens(task.getWFToken().getWFID(), identifierTag);
        Vector<String> versionIDs = tokenData.getFiles();

        if (!VectorUtils.isEmptyOrNull(versionIDs)) {
            String versionID = versionIDs.firstElement();
            return docMgrTMBean.findDocVersionByIdLocal(versionID);
        }
        return null;
    }

    /**
     * Loads the version and then its parent document through two separate DB loads; an empty
     * Optional comes back if either load finds nothing, so a missing thumbnail never stops the
     * job.
     */
    private Optional<RemoteFile> getDocumentThumbnail(String docVersionID) throws Exception {
        DocVersionDB docVersionDB = new DocVersionDB();
        DocVersion docVersion = new DocVersion();
        docVersionDB.load(this.getWebCenterContext(), docVersionID, docVersion);
        if (docVersion.isLoaded()) {
            Document document = new Document();
            DocumentDB documentDB = new DocumentDB();
            documentDB.load(this.getWebCenterContext(), docVersion.getDocumentID(), document);
            if (document.isLoaded()) {
                return this.getWebCenterContext().fileAPI().getDocumentThumbnailFile(document);
            }
        }
        return Optional.empty();
    }

    /**
     * Rejects only one combination: marked primary colors with neither a profile nor a substrate;
     * primaries must be non-null because isEmpty is called on it.
     */
    private void validateJobSetup(DocVersion profile, DocVersion substrate, Collection<String> primaries) throws WFEngineNodeExecutionException {
        if (profile == null && substrate == null && !primaries.isEmpty()) {
            _logger.severe("When no profile and no substrate is specified, you cannot specify primary colors.");
            throw new WFEngineNodeExecutionException("wferror.colorcertjob.noprofnosubstrateprimaries");
        }
    }

    /**
     * Only logs a warning and never throws. Because && binds tighter than ||, the warning fires
     * for a custom strip with builds when there is no profile, or when the profile type is not 2
     * and autoload is off; a type 2 profile, or any profile with autoload on, stays silent.
     */
    private void validateMediastripSetup(ColorCertMediastrip mediaStrip, DocVersion profile, boolean autoload) {
        if (mediaStrip.isCustomStrip() && CollectionUtils.checkForValue(mediaStrip.getBuilds()) && (profile == null || ColorCertUtils.getProfileType(profile.getOrigFileName()) != 2 && !autoload)) {
                _logger.log(Level.WARNING, "ColorCloud: To include builds on the custom mediastrip, ColorCert profile (cpp) or ICC/CGATS profile with autoload option enabled should be used.");
        }
    }

    /**
     * Returns every file ID on the tokens marked with the parameter's tag; callers call isEmpty or
     * addAll on the result directly.
     */
    private Collection<String> getMarkedDocVersionIDs(WF_TTaskExecution task, String parameterName) throws Exception {
        String identifierTag = (String) this.getParameter(task, parameterName);
        WFEngineTokenData tokenData = iTokenDataHandler.getMarkedTokens(task.getWFToken().getWFID(), identifierTag);
        return tokenData.getFiles();
    }

    /**
     * Stores the pair only when both key and value pass StringUtils.checkForValue, so unset fields
     * are absent from the Properties rather than empty; note the argument order is value before
     * key.
     */
    private void addToProps(Properties details, String value, String key) {
        if (StringUtils.checkForValue(key) && StringUtils.checkForValue(value)) {
            details.put(key, value);
        }
    }

    /**
     * Flattens the job details and output tabs into one Properties under the key names expected
     * downstream; executeAsync later requires JobName, JobNo, SepName and PrintName to be present.
     */
    private Properties readJobDetails(WF_TTaskExecution task) {
        Properties jobDetails = new Properties();
        // job details tab
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsName), "JobName");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsNumber), "JobNo");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsCustomer), "Customer");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsBU), "BusinessUnit");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsBrand), "Brand");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsVariety), "Variety");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsUPC), "UPC");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsOrderNo), "ProdOrdNo");
        // output tab
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsAwTarget), "ArtworkTarget");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsOrientation), "Orientation");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsScreenCount), "ScreenCount");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsScreenType), "ScreenType");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsLotSize), "LotSize");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsSupplyAs), "SupplyAs");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsPrinter), "PrintName");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsSeparator), "SepName");
        addToProps(jobDetails, (String) this.getParameter(task, sJobDetailsPrintProcess), "PrintProcess");
        return jobDetails;
    }

    /**
     * Builds the strip from width, height and type, passing the inverse of the exclude-dividers
     * checkbox as the last constructor argument, so an unchecked box means dividers are included.
     */
    private ColorCertMediastrip readMediaStripDetails(WF_TTaskExecution task) throws WFEngineNodeExecutionException {
        String width = (String) this.getParameter(task, sMediastripWidth);
        String height = (String) this.getParameter(task, sMediastripHeight);
        String type = (String) this.getParameter(task, sMediastripType);
        // Boolean.parseBoolean yields false for null or any text other than "true" in any case, so
        // a missing value counts as unchecked.
        boolean exclDividers = Boolean.parseBoolean((String) this.getParameter(task, sMediastripExcludeDividers));
        ColorCertMediastrip strip = new ColorCertMediastrip(width, height, type, !exclDividers);
        // custom mediastrip
        if (ProfileDefaultFeatureFlags.COLORCERT_CUSTOM_MEDIASTRIP.value()) {
            boolean customStrip = Boolean.parseBoolean((String) this.getParameter(task, sMediastripCustom));
            if (customStrip) {
                try {
                    // The substrate patch is on for "yes", "true" or "1" in any case and off for
                    // anything else; any exception thrown while reading these values becomes the
                    // invalid custom media strip error.
                    String substrateValue = (String) this.getParameter(task, sMediastripSubstrate);
                    boolean substratePatch = (substrateValue.equalsIgnoreCase("yes") || substrateValue.equalsIgnoreCase("true") || substrateValue.equalsIgnoreCase("1"));
                    String primaryPatches = (String) this.getParameter(task, sMediastripPrimaryTints);
                    // Builds are marked color versions; executeAsync also adds their IDs to the
                    // color lookup.
                    Collection<String> builds = getMarkedDocVersionIDs(task, sMediastripBuilds);
                    strip.setCustomStripDetails(substratePatch, primaryPatches, builds);
                } catch (Exception ex) {
                    _logger.log(Level.SEVERE, "Invalid custom mediastrip parameters", ex);
                    throw new WFEngineNodeExecutionException("wferror.colorcertjob.invalidcustommediastrip");
                }
            }
        }
        return strip;
    }

    /**
     * Returns empty Properties unless custom curves are enabled. Otherwise it maps the method
     * label to a DGMethod code, for example "Murray Davies" to "1" and "SCTV" to "3". A blank
     * value or "Default" leaves DGMethod unset, and any other label throws. The eight curve values
     * are then validated and copied.
     */
    private Properties readCustomCurvesProperties(WF_TTaskExecution task) {
        Properties props = new Properties();
        boolean enableCurves = Boolean.parseBoolean((String) this.getParameter(task, sCustomCurves));
        if (enableCurves) {
            String dotGainMethod = (String) this.getParameter(task, sDotGainMethod);
            if (StringUtils.checkForValue(dotGainMethod)) {
                if (sDotGainStrings.sDotGainRelative.equals(dotGainMethod)) {
                    props.setProperty("DGMethod", "0");
                } else if (sDotGainStrings.sDotGainMurray.equals(dotGainMethod)) {
                    props.setProperty("DGMethod", "1");
                } else if (sDotGainStrings.sDotGainCCRelative.equals(dotGainMethod)) {
                    props.setProperty("DGMethod", "2");
                } else if (sDotGainStrings.sDotGainSCTV.equals(dotGainMethod)) {
                    props.setProperty("DGMethod", "3");
                } else if (!sDotGainStrings.sDotGainDefault.equals(dotGainMethod)) {
                    // WFEngineNodeExecutionException is thrown here without a throws clause, so it
                    // is unchecked and passes straight out of executeAsync.
                    throw new WFEngineNodeExecutionException("wferror.colorcertjob.invaliddotgainmethod");
                }
            }
            readCustomCurvesValue(task, sMinDotValue, "MinDotValue", props);
            readCustomCurvesValue(task, sMinDotNominal, "MinDotNominal", props);
            readCustomCurvesValue(task, sHighlightValue, "HighlightValue", props);
            readCustomCurvesValue(task, sHighlightNominal, "HighlightNominal", props);
            readCustomCurvesValue(task, sMidtoneValue, "MidToneValue", props);
            readCustomCurvesValue(task, sMidtoneNominal, "MidToneNominal", props);
            readCustomCurvesValue(task, sShadowValue, "ShadowValue", props);
            readCustomCurvesValue(task, sShadowNominal, "ShadowNominal", props);
        }
        return props;
    }

    /**
     * Parses the value only to validate it and stores the original string, so "12.5" is kept as
     * "12.5" while "12,5" throws; blank values are skipped and leave the property unset.
     */
    private void readCustomCurvesValue(WF_TTaskExecution task, String paramName, String propertyName, Properties props) {
        String value = (String) this.getParameter(task, paramName);
        if (StringUtils.checkForValue(value)) {
            try {
                Double.parseDouble(value);
                props.setProperty(propertyName, value);
            } catch (NumberFormatException ex) {
                _logger.severe(paramName + " is not a valid number");
                throw new WFEngineNodeExecutionException("wferror.colorcertjob.invalidcustomcurvesvalue");
            }
        }
    }

    @Override
    public void Execute(WF_TTaskExecution wftte) throws Exception {
        WFExecutionOutput executionOutput = executeAsync(wftte, null);
        addExecutionOutputToTaskAndSetConsumed(wftte, executionOutput);
    }

    @Override
    public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {

        // Tab values are read first, so a media strip or dot gain error is raised before any
        // remote color lookup or upload takes place.
        Properties jobDetails = readJobDetails(task);
        ColorCertMediastrip mediaStrip = readMediaStripDetails(task);

        // config tab
        String cloudConnectionID = (String) this.getParameter(task, sCloudConnectionID);
        String tempOutputFilename = (String) this.getParameter(task, sOutputFileName);
        // Smart names must be fully resolved before sanitizing, otherwise the raw placeholder text
        // would end up in the file name.
        if (!T_TName.IsFullyResolved(tempOutputFilename)) {
            _logger.severe("Ouputfile " + tempOutputFilename + " still has unresolved smartnames");
            throw new WFEngineNodeExecutionException("wferror.colorcertjob.unresolvedsmartnames");
        }
        // Any spaces left after FileUtils.convertToValidFileName become underscores, so a name
        // like "Job 12" is uploaded as "Job_12.ccj" if the sanitizer keeps the space.
        String outputFilename = FileUtils.convertToValidFileName(tempOutputFilename).replaceAll(" ", "_");
        // A blank folder name is allowed; the files are then uploaded with a null folder ID.
        String folderName = (String) this.getParameter(task, sFolderName);
        if (!T_TName.IsFullyResolved(folderName)) {
            _logger.severe("Folder " + folderName + " still has unresolved smartnames");
            throw new WFEngineNodeExecutionException("wferror.colorcertjob.unresolvedsmartnames");
        }

        // color parameters tab
        DocVersion profile = getMarkedDocument(task, profileSpec);
        boolean autoload = Boolean.parseBoolean((String) this.getParameter(task, sAutoload));
        List<String> removeColorsList = null;
        if (autoload) {
            String removeColors = (String) this.getParameter(task, sRemoveColors);
            if (StringUtils.checkForValue(removeColors)) {
                // Splits on whitespace, a pipe, then whitespace, so "Cyan | Black" gives [Cyan,
                // Black] while "Cyan|Black" stays one entry; the list stays null when autoload is
                // off or the field is blank.
                removeColorsList = Arrays.asList(removeColors.split("\\s\\|\\s"));
            }
        }
        Collection<String> primaryColors = getMarkedDocVersionIDs(task, sPrimaryColors);
        Collection<String> spotColors = getMarkedDocVersionIDs(task, sSpotColors);
        Properties dotGainProps = readCustomCurvesProperties(task);

        // color assets tab
        DocVersion rule = getMarkedDocument(task, ruleSpec);
        DocVersion substrate = getMarkedDocument(task, substrateSpec);

        // Required values are checked only after all parameters are read, so earlier parameter
        // errors take precedence; the logged line shows every value to make clear which one is
        // missing.
        if (!IdGenerator.isIDFormat(cloudConnectionID) || !StringUtils.checkForValue(outputFilename) || !StringUtils.checkForValue(jobDetails.getProperty("JobName"))
                || !StringUtils.checkForValue(jobDetails.getProperty("JobNo")) || !StringUtils.checkForValue(jobDetails.getProperty("SepName"))
                || !StringUtils.checkForValue(jobDetails.getProperty("PrintName"))) {
            _logger.severe("cloudConnectionID " + cloudConnectionID + ", output filename " + outputFilename + ", job name " + jobDetails.getProperty("JobName") + ", job number " +
                    jobDetails.getProperty("JobNo") + ", printer name " + jobDetails.getProperty("PrintName") + ", separator name " + jobDetails.getProperty("SepName") + 
                    " need to be specified.");
            throw new WFEngineNodeExecutionException("wferror.colorcertjob.parametermissing");
        }

        // The rule is the only marked asset that must be present; profile and substrate may be
        // null and are validated later by validateJobSetup.
        if (rule == null) {
            throw new WFEngineNodeExecutionException("wferror.colorcertjob.rulenotspecified");
        }

        Map<String, Properties> colorProps = null;
        Properties substrateProps = null;

        String projectID = this.getCurrentProjectID();

        // Declared outside the try so the finally block can release temporary files even when an
        // upload or token step fails.
        ColorCertUtils.CCJAssets resultProperties = null;
        try {

            Optional<RemoteFile> docThumbnail = Optional.empty();
            // A thumbnail is only looked up when the incoming token carries exactly one file; with
            // none or several, ColorCertUtils receives null.
            Vector<String> files = this.iData.getFiles();
            if (files.size() == 1) {
                docThumbnail = this.getDocumentThumbnail(files.get(0));
            }

            ColorMgrBean colorMgrBean = this.getColorMgrBean();
            Collection<String> colorIDs = new HashSet<>();
            // Color details are fetched only when primary or spot colors are marked, so build IDs
            // from a custom strip are added only in that case; the HashSet queries a version
            // marked in several lists only once.
            if (!primaryColors.isEmpty() || !spotColors.isEmpty()) {
                colorIDs.addAll(spotColors);
                colorIDs.addAll(primaryColors);
                if (mediaStrip.isCustomStrip() && CollectionUtils.checkForValue(mediaStrip.getBuilds())) {
                    colorIDs.addAll(mediaStrip.getBuilds());
                }
                colorProps = colorMgrBean.getColorDetails(this.getWebCenterContext(), cloudConnectionID, colorIDs);
            }
            if (substrate != null) {
                // Properties are looked up by the substrate's object ID from a map built for that
                // single ID.
                substrateProps = ColorMgrUtil.getColorsProperties(this.getWebCenterContext(), Collections.singleton(substrate.getObjectID())).get(substrate.getObjectID());
            }

            // Validation runs after the remote lookups, so a rejected setup has already made those
            // calls.
            validateJobSetup(profile, substrate, primaryColors);
            validateMediastripSetup(mediaStrip, profile, autoload);

            String pantoneLiveCredentials = null;
            // A failure to load credentials is logged and the job continues with null credentials
            // instead of failing.
            try {
                pantoneLiveCredentials = colorMgrBean.getPLiveCredentials(this.getWebCenterContext(), cloudConnectionID);
            } catch (Exception e) {
                _logger.log(Level.SEVERE, "Pantone Live credentials cannot be loaded", e);
            }

            ColorCertUtils colorCertJobUtil = new ColorCertUtils(pantoneLiveCredentials, jobDetails, mediaStrip, rule, docThumbnail.orElse(null));
            // set webcenter details
            String webcenterURL = profileDefaultDB.loadKey(this.getWebCenterContext(), "WC_HOST_URL");
            // The host URL is loaded from profile defaults on each run and passed with the project
            // ID and the .ccj name.
            colorCertJobUtil.setWebCenterDetails(projectID, outputFilename + ".ccj", webcenterURL);
            // set color parameters
            colorCertJobUtil.setColorParameters(profile, autoload, removeColorsList, substrate, primaryColors, spotColors, colorProps, substrateProps, dotGainProps);

            resultProperties = colorCertJobUtil.createCCJAssets(this.getWebCenterContext(), outputFilename);

            // getFolder creates the folder in the current project when no folder by that name
            // exists.
            Folder folder = StringUtils.checkForValue(folderName) ? getFolder(folderName) : null;
            String folderID = (folder != null ? folder.getObjectID() : null);

            DocVersion ccjDocVersion = null;
            // The .ccj and .pdf files are optional results, but the .ccjz file is uploaded
            // unconditionally and is never added to the outgoing token.
            Optional<TempFile> optCCJ = resultProperties.ccjFile();
            if (optCCJ.isPresent()) {
                ccjDocVersion = this.uploadDoc(outputFilename + ".ccj", optCCJ.get(), folderID, null, true, null);
            }
            DocVersion pdfDocVersion = null;
            Optional<TempFile> optPDF = resultProperties.pdfFile();
            if (optPDF.isPresent()) {
                pdfDocVersion = this.uploadDoc(outputFilename + ".pdf", optPDF.get(), folderID, null, true, null);
            }
            TempFile optCCJZ = resultProperties.ccjzFile();
            this.uploadDoc(outputFilename + ".ccjz", optCCJZ, folderID, null, true, null);

            // Exit code 3 uploads the error log if there is one and routes to the error output; 2
            // routes to the no-ICC-match output; every other code, including failures not mapped
            // here, routes to ok.
            int returnCode = resultProperties.exitCode();
            DocVersion errorDocVersion = null;
            if (returnCode == 3) { // ccjgen return code
                Optional<TempFile> optError = resultProperties.errorFile();
                if (optError.isPresent()) {
                    errorDocVersion = this.uploadDoc(outputFilename + ".log", optError.get(), folderID, null, true, null);
                }
            }
            
            // Outgoing token data starts from the incoming token data, and the new .ccj, .pdf and,
            // on code 3, .log versions are added to it.
            WFEngineTokenData outData = new WFEngineTokenData(iData, true);
            if (ccjDocVersion != null) {
                outData.addFile(ccjDocVersion.getObjectID(), outputFilename + ".ccj");
            }
            if (pdfDocVersion != null) {
                outData.addFile(pdfDocVersion.getObjectID(), outputFilename + ".pdf");
            }
            
            WFExecutionOutput executionOutput = new WFExecutionOutput();
            if (returnCode == 3) {
                if (errorDocVersion != null) {
                    outData.addFile(errorDocVersion.getObjectID(), outputFilename + ".log");
                }
                executionOutput.addOutputData("wfoutput.error", outData);
            } else if (returnCode == 2) {
                executionOutput.addOutputData(WFEngineConstants.sNoICCMatch, outData);
            } else {
                executionOutput.addOutputData("wfoutput.ok", outData);
            }
            
            return executionOutput;
        } finally {
            if (resultProperties != null) {
                resultProperties.cleanup();
            }
        }
    }

    /**
     * Looks the folder up by name within the current project and, if it is missing, inserts a new
     * one with an ID from the site's project folder ID generator; two runs in parallel could both
     * find no folder.
     */
    private Folder getFolder(String name) throws SQLException, Exception {
        Folder folder = folderDB.loadByFolderNameAndProject(this.getWebCenterContext(), name, this.getCurrentProjectID()).orElse(null);
        if (folder == null) {
            folder = new Folder();
            folder.setProjectID(this.getCurrentProjectID());
            folder.setName(name);
            String id = this.getWebCenterContext().getIdGenerator().getNextProjectFolderID(this.getWebCenterContext().getSiteID());
            folderDB.insert(this.getWebCenterContext(), id, folder);
        }
        return folder;
    }

    @Override
    public void executeAfterCommit(WorkerNodeExecutionResult result) throws Exception {
        this.previewOutputFiles(result);
    }

    /**
     * Starts view data generation for every file in the outputs of a worker's result, once its
     * versions are committed.
     */
    private void previewOutputFiles(WorkerNodeExecutionResult result) throws Exception {
        // Other output types are skipped, and any version ID that no longer resolves is passed
        // over without error.
        if (result.getExecutionOutput() instanceof WFExecutionOutput output) {
            for (List<WFEngineTokenData> tokenDatas : output.getOutputData().values()) {
                for (WFEngineTokenData tokenData : tokenDatas) {
                    for (String docVersionID : tokenData.getFiles()) {
                        DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionID);
                        if (docVersion != null) {
                            generateDocViewData(docVersionID, docVersion.getDocTypeID());
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getHelpTopic() {
        // Help page path for this node.
        return "common/wc/reference/re_wc_CreateColorCertJob";
    }

    @Override
    public String getType() {
        return NODE_TYPE;
    }

    @Override
    public String getIcon() {
        // Icon shown for this node in the workflow editor.
        return "/workflow/images/Create-CC-Job.png";
    }

    @Override
    public String[] getMenus() {
        // Tab display order; the keys must match the cases in parameters().
        return new String[] { JOBDETAILS, OUTPUT, ASSETS, COLOR, MEDIASTRIP, CONFIG };
    }

    @Override
    protected List<Parameter<?>> parameters(String menu) {
        switch (menu) {
        case ASSETS:
            return Parameter.toList(Parameter.tagSelector(ruleSpec, ""), Parameter.tagSelector(substrateSpec, ""));

        case JOBDETAILS:
            return Parameter.toList(Parameter.string(sJobDetailsName, ""), Parameter.string(sJobDetailsNumber, ""), Parameter.string(sJobDetailsCustomer, ""),
                    Parameter.string(sJobDetailsBU, ""), Parameter.string(sJobDetailsBrand, ""), Parameter.string(sJobDetailsVariety, ""), Parameter.string(sJobDetailsUPC, ""),
                    Parameter.string(sJobDetailsOrderNo, ""));

        case OUTPUT:
            return Parameter.toList(Parameter.string(sJobDetailsAwTarget, ""), Parameter.string(sJobDetailsOrientation, ""), Parameter.string(sJobDetailsScreenCount, ""),
                    Parameter.string(sJobDetailsScreenType, ""), Parameter.string(sJobDetailsLotSize, ""), Parameter.string(sJobDetailsSupplyAs, ""), Parameter.string(sJobDetailsPrinter, ""),
                    Parameter.string(sJobDetailsSeparator, ""), Parameter.string(sJobDetailsPrintProcess, ""));

        case COLOR:
            // Checkboxes carry their dependent fields: autoload reveals the remove-colors text,
            // and custom curves reveals the dot gain dropdown plus the eight nominal and value
            // pairs read by readCustomCurvesProperties.
            return Parameter.toList(Parameter.tagSelector(profileSpec, ""),
                    Parameter.checkbox(sAutoload, false, val -> val.addVisibleOnChecked(Parameter.string(sRemoveColors, ""))), Parameter.tagSelector(sPrimaryColors, ""),
                    Parameter.checkbox(sCustomCurves, false, val -> {
                        val.addVisibleOnChecked(Parameter.dropdown(sDotGainMethod, sDotGainOptions));
                        val.addVisibleOnChecked(Parameter.string(sMinDotNominal, ""));
                        val.addVisibleOnChecked(Parameter.string(sMinDotValue, ""));
                        val.addVisibleOnChecked(Parameter.string(sHighlightNominal, ""));
                        val.addVisibleOnChecked(Parameter.string(sHighlightValue, ""));
                        val.addVisibleOnChecked(Parameter.string(sMidtoneNominal, ""));
                        val.addVisibleOnChecked(Parameter.string(sMidtoneValue, ""));
                        val.addVisibleOnChecked(Parameter.string(sShadowNominal, ""));
                        val.addVisibleOnChecked(Parameter.string(sShadowValue, ""));
                    }), Parameter.tagSelector(sSpotColors, ""));

        case MEDIASTRIP:
            // A mutable ArrayList is needed here because the custom strip checkbox is appended
            // only when the feature flag is on.
            List<Parameter<?>> parameters = new ArrayList<>(Parameter.toList(Parameter.string(sMediastripWidth, ""), Parameter.string(sMediastripHeight, ""),
                    Parameter.string(sMediastripType, ""), Parameter.checkbox(sMediastripExcludeDividers, false)));
            if (ProfileDefaultFeatureFlags.COLORCERT_CUSTOM_MEDIASTRIP.value()) {
                // Substrate, primary tints and builds are visible only when the custom checkbox is
                // checked, which matches the order of the checks in readMediaStripDetails.
                parameters.add(Parameter.checkbox(sMediastripCustom, false, val -> {
                    val.addVisibleOnChecked(Parameter.string(sMediastripSubstrate, ""));
                    val.addVisibleOnChecked(Parameter.string(sMediastripPrimaryTints, ""));
                    val.addVisibleOnChecked(Parameter.tagSelector(sMediastripBuilds, ""));
                }));
            }
            return parameters;

        case CONFIG:
            // The connection field comes first, followed by the optional folder and the required
            // output file name.
            return Parameter.toList(Parameter.damConnection(sCloudConnectionID, ""), Parameter.string(sFolderName, ""), Parameter.string(sOutputFileName, ""));

        default:
            return Collections.emptyList();
        }
    }

    @Override
    public Map<String, Collection<Element>> getParameterCustomData(Element root) {
        Map<String, Collection<Element>> customData = new HashMap<>();

        Collection<Element> elements = new HashSet<>();
        Element damProviders = root.getOwnerDocument().createElement("damProviders");
        JSONArray json = new JSONArray();
        json.put("EskoCloud-Color");
        damProviders.setTextContent(json.toString());
        elements.add(damProviders);

        Element labelOnTop = root.getOwnerDocument().createElement("labelOnTop");
        labelOnTop.setTextContent("0");
        elements.add(labelOnTop);

        customData.put(sCloudConnectionID, elements);

        return customData;
    }

    @Override
    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
        if (Objects.equals(name, sCloudConnectionID)) {
            resolveAndSetParameterValueOnly(nodeParameters, name, value, "damconnection.", logger);
        } else {
            super.checkParameterStringValue(nodeParameters, name, value, logger);
        }
    }

    @Override
    public boolean isTransparent() {
        // Returns false for this node.
        return false;
    }

    @Override
    public boolean isEnabled() {
        // The node is enabled only when CloudColorLicense.hasAdvancedLicense reports an advanced
        // license.
        return CloudColorLicense.hasAdvancedLicense();
    }

    @Override
    public Object[] getWorkflowOutputs() {
        // Declares three outputs in order, ok at 0, no ICC match at 1 and error at 2; executeAsync
        // adds its data under the first two by the same constants.
        return new Object[] { new Object[] { "wfoutput.ok", 0 }, new Object[] { WFEngineConstants.sNoICCMatch, 1 }, new Object[] { WFEngineConstants.sOutputError, 2 } };
    }
}
