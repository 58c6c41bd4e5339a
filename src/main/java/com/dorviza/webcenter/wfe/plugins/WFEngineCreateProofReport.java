/*
 * Defines a workflow node that turns each incoming viewable PDF version into a proof-report PDF
 * and uploads it into the current project. executeAsync reads the node's four parameter tabs into
 * one template ProofReportRequest. It copies that template for each supported input and records a
 * trigger per input, then queues the work on a shared single-thread executor and returns null
 * while reports are pending. generateReport assembles the report parts and hands a generation
 * action to DownloadAsTMBean, and generateProofReportWhenComplete uploads the finished temp file
 * as a new document or version. Each outcome is fired back as a ProofReportSuccess or
 * ProofReportError trigger, which handleTrigger records in the per-file state of iData until
 * handleOutput can split all inputs into ok and error outputs.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.cloud.core.lib.report.ReportDataProvider;
import com.dorviza.cloud.core.lib.report.model.api.ReportPart;
import com.dorviza.cloud.core.lib.report.model.api.VersionDTO;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.annotation.AnnotationMgrBean;
import com.dorviza.webcenter.downloadas.DownloadAsTMBean;
import com.dorviza.webcenter.downloadas.ProofReportGenerationAction;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.multithreading.WCRThreadContext;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.reports.proofreport.AnnotationStatusFilter;
import com.dorviza.webcenter.reports.proofreport.AnnotationUserFilter;
import com.dorviza.webcenter.reports.proofreport.ProofReportDataModel;
import com.dorviza.webcenter.reports.proofreport.ProofReportRequest;
import com.dorviza.webcenter.reports.proofreport.ProofReportService;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultBlobMgrTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.viewer.ViewServerTMBean;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.ITriggerHandlerTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Element;

/**
 * Besides the parameter-driven task base, the node takes part in asynchronous execution and
 * receives two trigger payload types, one per handleTrigger overload below, fired under ids built
 * by getTriggerID.
 */
public class WFEngineCreateProofReport extends WFEngineAbstractTaskExecuterWithParameter
        implements IAsyncNodeTrait, ITriggerHandlerTrait.ICreateProofReportResultHandlerTrait,
        ITriggerHandlerTrait.ICreateProofReportErrorHandlerTrait {

    protected static final Logger sLogger = LogMgr.getLogger(WFEngineCreateProofReport.class);

    /**
     * Prefix of every trigger id; the full id is this prefix plus the input document version id,
     * for example "proofr." followed by "V1" gives "proofr.V1".
     */
    private static final String TRIGGER_PREFIX = "proofr.";

    /**
     * Ids of the four configuration tabs, returned by getMenus in display order and matched by the
     * switch in parameters().
     */
    private static final String PARAMETERS = "task.tab.parameters";

    private static final String REPORTTYPE = "proofreport.tab.reporttype";

    private static final String METADATA = "proofreport.tab.metadata";

    private static final String ANNOTATIONSETUP = "proofreport.tab.annotationsetup";

    /**
     * Raw file name setting; it may contain smart names that are resolved per input document in
     * executeAsync.
     */
    private static final String wfProofReportFileName = "proofreport.filename";

    /**
     * Target folder setting, defaulting to "[root]" both here and when the configured value is
     * empty at run time.
     */
    private static final String wfProofReportFolder = "proofreport.folder";

    /**
     * Checkbox that allows a same-named report already in the target folder to receive a new
     * version instead of failing with wfDocAlreadyExits.
     */
    private static final String wfProofReportUpVersion = "copymove.newversionifexists";

    /* report */
    private static final String wfProofReportTypeApproval = "proofreport.type.approval";

    private static final String wfProofReportTypeAnnotation = "proofreport.type.annotation";

    /**
     * This checkbox is only offered when the quality-check feature flag is on, but
     * createProofReportRequest reads it either way, so generateReport checks the flag again before
     * adding the quality page.
     */
    private static final String wfProofReportTypeQualityCheck = "proofreport.type.quality";

    private static final String wfProofReportTypeOriginal = "proofreport.type.original";

    /**
     * Versions dropdown; its three option ids below are translated to "current", "latest" or "all"
     * in createProofReportRequest, with "current" for anything else.
     */
    private static final String wfProofReportTypeVersions = "proofreport.type.versions";

    private static final String wfProofReportTypeVersionsCurrent = "proofreport.type.versions.current";

    private static final String wfProofReportTypeVersionsLatest = "proofreport.type.versions.latest";

    private static final String wfProofReportTypeVersionsAll = "proofreport.type.versions.all";

    /**
     * Checkbox copied into the request by setOnlyApprovalVersions.
     */
    private static final String wfProofReportTypeApprovalOnly = "proofreport.type.approvalonly";

    // Original order in CreateProofReport node
    // (id, value)
    private static final Map<String, String> LANGUAGE_MAP;
    static {
        // Insertion order matters: the map is a LinkedHashMap whose order becomes the language
        // dropdown order, and each key is "proofreport.type.language." followed by its value,
        // which prioritizeSystemPreferredLanguage relies on.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("proofreport.type.language.en", "en");
        map.put("proofreport.type.language.fr", "fr");
        map.put("proofreport.type.language.es", "es");
        map.put("proofreport.type.language.it", "it");
        map.put("proofreport.type.language.jp", "jp");
        map.put("proofreport.type.language.cn", "cn");
        map.put("proofreport.type.language.tw", "tw");
        map.put("proofreport.type.language.de", "de");
        map.put("proofreport.type.language.cz", "cz");
        map.put("proofreport.type.language.nl", "nl");
        map.put("proofreport.type.language.pt", "pt");
        map.put("proofreport.type.language.br", "br");
        map.put("proofreport.type.language.ru", "ru");
        map.put("proofreport.type.language.hu", "hu");
        map.put("proofreport.type.language.tr", "tr");
        map.put("proofreport.type.language.hr", "hr");
        // Wrapped as unmodifiable so the shared static order cannot be changed by the per-call
        // reordering code.
        LANGUAGE_MAP = Collections.unmodifiableMap(map);
    }
    /**
     * Language dropdown id; its option list comes from prioritizeSystemPreferredLanguage, and the
     * chosen key is mapped back to a code through LANGUAGE_MAP.
     */
    private static final String wfProofReportTypeLanguage = "proofreport.type.language";

    /* metadata */
    private static final String wfProofReportMetadataSelect = "proofreport.metadata";

    /**
     * Metadata mode options; "none" is the radio default and adds no metadata, "default" asks
     * ProofReportService for the standard list, and "custom" uses the key/value map in the next
     * parameter.
     */
    private static final String wfProofReportMetadataNone = "proofreport.metadata.1none";

    private static final String wfProofReportMetadataDefault = "proofreport.metadata.2default";

    private static final String wfProofReportMetadataCustom = "proofreport.metadata.3custom";

    /**
     * Multi-map parameter whose entries become custom metadata pairs once their values are fully
     * resolved smart names.
     */
    private static final String wfProofReportMetadataCustomParameterList = "sw.customListParameter";

    /* annotation setup */
    private static final String wfProofReportAnnotationSetupOrientation = "proofreport.annotationsetup.orientation";

    /**
     * Orientation option ids, mapped to "portrait" or "landscape"; an unrecognized non-empty value
     * becomes "portrait".
     */
    private static final String wfProofReportAnnotationSetupOrientationPortrait = "proofreport.annotationsetup.orientation.portrait";

    private static final String wfProofReportAnnotationSetupOrientationLandscape = "proofreport.annotationsetup.orientation.landscape";

    /**
     * Thumbnail checkbox; its value is stored through setZoomins.
     */
    private static final String wfProofReportAnnotationSetupThumbnails = "proofreport.annotationsetup.thumbnails";

    /**
     * Annotation state filter radio; with include or exclude chosen, the matching string parameter
     * holds a pipe-separated list of states.
     */
    private static final String wfProofReportAnnotationSetupStateFilter = "proofreport.annotationsetup.state";

    private static final String wfProofReportAnnotationSetupStateFilterOff = "proofreport.annotationsetup.state.1off";

    private static final String wfProofReportAnnotationSetupStateFilterInclude =
            "proofreport.annotationsetup.state.2include";

    private static final String wfProofReportAnnotationSetupStateFilterExclude =
            "proofreport.annotationsetup.state.3exclude";

    private static final String wfProofReportAnnotationSetupStateFilterIncludeString =
            "proofreport.annotationsetup.state.include.string";

    private static final String wfProofReportAnnotationSetupStateFilterExcludeString =
            "proofreport.annotationsetup.state.exclude.string";

    /**
     * Annotation user filter radio; include and exclude each carry a type dropdown (user, group or
     * role) and a pipe-separated list string.
     */
    private static final String wfProofReportAnnotationSetupUserFilter = "proofreport.annotationsetup.user";

    private static final String wfProofReportAnnotationSetupUserFilterOff = "proofreport.annotationsetup.user.1off";

    private static final String wfProofReportAnnotationSetupUserFilterInclude =
            "proofreport.annotationsetup.user.2include";

    private static final String wfProofReportAnnotationSetupUserFilterExclude =
            "proofreport.annotationsetup.user.3exclude";

    private static final String wfProofReportAnnotationSetupUserFilterIncludeType =
            "proofreport.annotationsetup.user.include.type";

    private static final String wfProofReportAnnotationSetupUserFilterIncludeString =
            "proofreport.annotationsetup.user.include.string";

    private static final String wfProofReportAnnotationSetupUserFilterExcludeType =
            "proofreport.annotationsetup.user.exclude.type";

    private static final String wfProofReportAnnotationSetupUserFilterExcludeString =
            "proofreport.annotationsetup.user.exclude.string";

    /**
     * Type option ids, translated by createProofReportRequest into "user", "group" and "role".
     */
    private static final String wfProofReportAnnotationSetupUserFilterTypeUser =
            "proofreport.annotationsetup.user.type.user";

    private static final String wfProofReportAnnotationSetupUserFilterTypeGroup =
            "proofreport.annotationsetup.user.type.group";

    private static final String wfProofReportAnnotationSetupUserFilterTypeRole =
            "proofreport.annotationsetup.user.type.role";

    /* Errors */

    private static final String wfDocAlreadyExits = "wferror.nodocumentuploaded_docalreadyexists";

    /**
     * Error keys stored as the "error" file property; handleOutput groups failed inputs by these
     * keys.
     */
    private static final String wfDocExitsInDiffFolder = "wferror.nodocumentuploadedfolderunmatch";

    /**
     * Set directly in executeAsync for inputs that ProofReportService does not accept as viewable
     * PDFs.
     */
    private static final String wfNoProofReportSupportedInput = "wferror.noProofReportSuppportedInput";

    /**
     * Used when generation fails or the temp file does not exist once generation has finished.
     */
    private static final String wfNoProofReportFile = "wferror.noProofReportFile";

    /* OTHER */
    private static final String extPDF = ".pdf";

    /**
     * Regex for String.split, so the pipe must be escaped; "A|B" splits into [A, B], "A||B" into
     * [A, "", B], and a trailing pipe in "A|B|" is dropped.
     */
    private static final String filterListSeparator = "\\|";

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public String[] getMenus() {
        // Order of this array sets the order of the tabs; each entry must have a case in
        // parameters().
        return new String[]{PARAMETERS, REPORTTYPE, METADATA, ANNOTATIONSETUP};
    }

    @Override
    protected List<Parameter<?>> parameters(String menu) {
        // Builds the parameter list for one tab; any id not among the four menus throws an
        // illegal-argument WebCenterRemoteException.
        return switch (menu) {
            case PARAMETERS -> Parameter.toList(
                    Parameter.string(wfProofReportFileName, ""),
                    Parameter.string(wfProofReportFolder, "[root]"),
                    Parameter.checkbox(wfProofReportUpVersion, false)
            );
            // Built as a mutable list rather than through Parameter.toList because the
            // quality-check checkbox is added conditionally.
            case REPORTTYPE -> {
                List<Parameter<?>> reportTypeParams = new ArrayList<>();
                reportTypeParams.add(Parameter.checkbox(wfProofReportTypeApproval, true));
                reportTypeParams.add(Parameter.checkbox(wfProofReportTypeAnnotation, true));
                // The flag is read each time the tab is built, so the checkbox appears or
                // disappears with the current flag value.
                if (ProfileDefaultFeatureFlags.WC_ENABLE_COMPLY_AI.value()) {
                    reportTypeParams.add(Parameter.checkbox(wfProofReportTypeQualityCheck, false));
                }
                reportTypeParams.add(Parameter.checkbox(wfProofReportTypeOriginal, true));
                // The first option of a dropdown becomes the default when the node is dropped in
                // the designer, so this list puts the system language first.
                reportTypeParams.add(Parameter.dropdown(wfProofReportTypeLanguage, new ArrayList<>(prioritizeSystemPreferredLanguage().keySet())));
                reportTypeParams.add(Parameter.dropdown(wfProofReportTypeVersions, Arrays.asList(
                        wfProofReportTypeVersionsCurrent,
                        wfProofReportTypeVersionsLatest,
                        wfProofReportTypeVersionsAll
                )));
                reportTypeParams.add(Parameter.checkbox(wfProofReportTypeApprovalOnly, false));
                yield reportTypeParams;
            }
            // Single radio parameter for the metadata mode; only the custom option carries a
            // nested parameter.
            case METADATA -> Parameter.toList(
                    Parameter.radio(wfProofReportMetadataSelect, wfProofReportMetadataNone, option -> {
                        option.addOptionWithParameters(wfProofReportMetadataCustom, Parameter.multiMapParameter(wfProofReportMetadataCustomParameterList, ""));
                        option.addEmptyOption(wfProofReportMetadataDefault);
                        option.addEmptyOption(wfProofReportMetadataNone);
                    })
            );
            // Orientation dropdown, thumbnail checkbox and the two filter radios; both radios
            // default to their "off" option.
            case ANNOTATIONSETUP -> Parameter.toList(
                    Parameter.dropdown(wfProofReportAnnotationSetupOrientation, Arrays.asList(
                            wfProofReportAnnotationSetupOrientationPortrait,
                            wfProofReportAnnotationSetupOrientationLandscape
                    )),
                    Parameter.checkbox(wfProofReportAnnotationSetupThumbnails, true),
                    Parameter.radio(wfProofReportAnnotationSetupStateFilter, wfProofReportAnnotationSetupStateFilterOff, options -> {
                        options.addEmptyOption(wfProofReportAnnotationSetupStateFilterOff);
                        options.addOptionWithParameters(wfProofReportAnnotationSetupStateFilterInclude, Parameter.string(wfProofReportAnnotationSetupStateFilterIncludeString, ""));
                        options.addOptionWithParameters(wfProofReportAnnotationSetupStateFilterExclude, Parameter.string(wfProofReportAnnotationSetupStateFilterExcludeString, ""));
                    }),
                    Parameter.radio(wfProofReportAnnotationSetupUserFilter, wfProofReportAnnotationSetupUserFilterOff, options -> {
                        // The include and exclude options each carry the same pair of parameters,
                        // a type dropdown and a list string, under separate ids so both can hold
                        // values.
                        options.addOptionWithParameters(
                                wfProofReportAnnotationSetupUserFilterInclude,
                                Parameter.dropdown(wfProofReportAnnotationSetupUserFilterIncludeType, Arrays.asList(
                                        wfProofReportAnnotationSetupUserFilterTypeUser,
                                        wfProofReportAnnotationSetupUserFilterTypeGroup,
                                        wfProofReportAnnotationSetupUserFilterTypeRole
                                )),
                                Parameter.string(wfProofReportAnnotationSetupUserFilterIncludeString, "")
                        );
                        options.addOptionWithParameters(
                                wfProofReportAnnotationSetupUserFilterExclude,
                                Parameter.dropdown(wfProofReportAnnotationSetupUserFilterExcludeType, Arrays.asList(
                                        wfProofReportAnnotationSetupUserFilterTypeUser,
                                        wfProofReportAnnotationSetupUserFilterTypeGroup,
                                        wfProofReportAnnotationSetupUserFilterTypeRole
                                )),
                                Parameter.string(wfProofReportAnnotationSetupUserFilterExcludeString, "")
                        );
                        options.addEmptyOption(wfProofReportAnnotationSetupUserFilterOff);
                    })
            );
            // Reached only for a menu id outside getMenus; the message names the menu and the
            // node.
            default -> throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    "Unknown menu: " + menu + " for node: " + this);
        };
    }

    /**
     * Returns LANGUAGE_MAP reordered so the system language from the WC_LANGUAGE profile default
     * (or "en" when unset) comes first. For "de" the order becomes de, en, fr, es, and so on with
     * de skipped later; a code not among the map values leaves the original order.
     */
    private Map<String, String> prioritizeSystemPreferredLanguage() {
        ProfileDefaultTMBean profileDefaultTMBean = getProfileDefaultTMBean();
        String languageCode = profileDefaultTMBean.loadOptionalLocal("WC_LANGUAGE", "en");

        Map<String, String> reorderedLangMap = new LinkedHashMap<>();

        // If a system language code exists in the predefined map, it must go first.
        // The order in which the languages are added to the Dropdown
        // determines the default language that will appear in the node when dropping onto the BPM Designer.
        if (LANGUAGE_MAP.containsValue(languageCode)) {
            // Rebuilds the option key from the code; this only works because every LANGUAGE_MAP
            // key is the prefix plus its value.
            String langKey = "proofreport.type.language." + languageCode;
            reorderedLangMap.put(langKey, languageCode);
        }

        //Adding all elements from the original map to the end of the new LinkedHashMap.
        LANGUAGE_MAP.forEach((key, value) -> {
            // Skips the entry already placed first, so each language appears exactly once.
            if (!reorderedLangMap.containsKey(key)) {
                reorderedLangMap.put(key, value);
            }
        });
        return reorderedLangMap;
    }

    @Override
    public Map<String, Collection<Element>> getParameterCustomData(Element root) {
        // Collects custom data from disableEnumSmartnames for the four dropdowns whose stored
        // values are option ids, keyed per parameter in a fresh map.
        Map<String, Collection<Element>> customData = new HashMap<>();
        disableEnumSmartnames(root, customData, wfProofReportTypeLanguage);
        disableEnumSmartnames(root, customData, wfProofReportAnnotationSetupOrientation);
        disableEnumSmartnames(root, customData, wfProofReportAnnotationSetupUserFilterIncludeType);
        disableEnumSmartnames(root, customData, wfProofReportAnnotationSetupUserFilterExcludeType);
        return customData;
    }

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
        WFExecutionOutput executionOutput = executeAsync(task, null);
        addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
    }

    /**
     * Validates the node settings, rejects unsupported inputs, prepares one pending request per
     * viewable PDF and queues their generation. It returns output at once only when nothing is
     * left pending; otherwise it returns null and results come in through handleTrigger.
     */
    @Override
    public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
        // The encrypted value of the workflow user's access control object is the user identity
        // passed to every service call and to the thread context of the upload.
        AccessControlObject aco = AccessControlMgr.getWorkflowUserAco();
        String userIdentity = aco.getEncryptedValue();

        Vector<String> files = iData.getFiles();

        // A node run without input documents fails immediately with this error key.
        if (files.isEmpty()) {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        }
        // reset the file credits list as we remove files when they have been processed
        iData.resetFileProcessed();

        // The raw value is checked so that an unset name fails the node, while smart names inside
        // it are resolved later, once per input document.
        String proofreportFileName = getRawParameter(task, wfProofReportFileName);
        if (!StringUtils.checkForValue(proofreportFileName)) {
            throw new WFEngineNodeExecutionException("wferror.noProofReportName");
        }

        String proofreportTargetFolder = (String) getParameter(task, wfProofReportFolder);
        if (!StringUtils.checkForValue(proofreportTargetFolder)) {
            proofreportTargetFolder = "[root]";
        }

        // Resolves the folder path within the current project once; every report of this run goes
        // to the same folder.
        String uploadFolderID = this.getUploadFolderId(proofreportTargetFolder, getCurrentProjectID());

        boolean proofreportUpVersion = false;
        // Checkbox values arrive as strings; a missing value leaves false, and any text other than
        // "true" (ignoring case) also gives false.
        Object includeEmptyElement = getParameter(task, wfProofReportUpVersion);
        if (includeEmptyElement != null) {
            proofreportUpVersion = Boolean.parseBoolean((String) includeEmptyElement);
        }

        // Template built once from the node settings; each input gets its own copy at the copy
        // constructor below so per-document ids and metadata do not leak between inputs.
        ProofReportRequest sourceProofReportRequest = createProofReportRequest(task);

        DocumentMgrTMBean docMgrBean = getDocumentMgrTMBean();
        AnnotationMgrBean annMgrBean = LocalBeanFinder.find(AnnotationMgrBean.class);
        ViewServerTMBean viewServBean = LocalBeanFinder.find(ViewServerTMBean.class);
        ProjectTMBean projBean = LocalBeanFinder.find(ProjectTMBean.class);
        ProfileDefaultTMBean profileDefaultBean = LocalBeanFinder.find(ProfileDefaultTMBean.class);
        ProfileDefaultBlobMgrTMBean profileDefaultBlobMgrTMBean = LocalBeanFinder.find(ProfileDefaultBlobMgrTMBean.class);


        // Create a single ProofReportService instance to share across all iterations
        var proofReportService = new ProofReportService(docMgrBean, annMgrBean, viewServBean, projBean, profileDefaultBean, profileDefaultBlobMgrTMBean, getWebCenterContext());

        List<String> proofReportComponents = new ArrayList<>();
        List<String> nonProofReportComponents = new ArrayList<>();

        // Splits inputs into those the service accepts as viewable PDFs and all others.
        for (String docVersionId : files) {
            if (proofReportService.isViewablePDFFile(docVersionId)) {
                proofReportComponents.add(docVersionId);
            } else {
                nonProofReportComponents.add(docVersionId);
            }
        }

        // Rejected inputs are marked processed with an error right away; they never get a trigger
        // and appear in the error output under wfNoProofReportSupportedInput.
        if (!nonProofReportComponents.isEmpty()) {
            nonProofReportComponents.forEach(fileID -> {
                iData.setFileProcessed(fileID, true);
                iData.setFileProperty(fileID, "error", wfNoProofReportSupportedInput);
                sLogger.log(Level.SEVERE, "Incoming document %s is not a viewable PDF file".formatted(fileID));
            });
        }

        // All used extensions are ".pdf"
        proofreportFileName = FilenameUtils.removeExtension(proofreportFileName);

        // One entry per accepted input, collected first so that every trigger can be registered
        // before any generation starts.
        ArrayList<PendingProofReportRequest> pendingProofReports = new ArrayList<>();
        // Iteration over valid input docs for proof report generation.
        for (String docVersionID : proofReportComponents) {
            // The document is loaded only for its name, used by smart-name resolution and as the
            // fallback file name.
            DocVersion docVersion = docMgrBean.findDocVersionByIdLocal(docVersionID);
            Document document = docMgrBean.findByIdLocal(docVersion.getDocumentID());

            String newfilename = proofreportFileName;
            // Example: a configured "Report.pdf" was stripped to "Report" above and becomes
            // "Report.pdf" here; if the resolved name is empty and the document is "Carton.pdf",
            // the result is "Carton.pdf". Only the last extension is removed, so "a.b.pdf" keeps
            // "a.b".
            newfilename = resolveFileSmartNamesAndOtherSmartnames(newfilename, document.getName(), docVersionID);
            // If is not set the "File Name" property in the configuration GUI, name is the former document name
            if (!StringUtils.checkForValue(newfilename)) {
                newfilename = FilenameUtils.removeExtension(document.getName());
            }
            newfilename = newfilename.concat(extPDF);

            ProofReportRequest prr = new ProofReportRequest(sourceProofReportRequest);
            prr.setDocVersionId(docVersionID);

            List<Pair<String, String>> metaDataList = new ArrayList<>();
            // The mode is read from the task for each input, so every input of a run uses the same
            // mode.
            String metadataMode = (String) getParameter(task, wfProofReportMetadataSelect);
            if (metadataMode.equals(wfProofReportMetadataCustom)) {
                Object objParam = getParameter(task, wfProofReportMetadataCustomParameterList);

                // A custom parameter that is not a map adds no metadata at all.
                if (objParam instanceof Map<?, ?>) {
                    for (Map.Entry<String, String> parameter : ((Map<String, String>) objParam).entrySet()) {
                        String parameterKey = parameter.getKey();
                        String parameterValue = parameter.getValue();

                        // A pair is kept only with a non-empty key and a fully resolved value;
                        // otherwise the key is kept with an empty value and the problem is logged.
                        if (StringUtils.checkForValue(parameterKey) && T_TName.IsFullyResolved(parameterValue)) {
                            // Convert epoch time to formatted date for metadata, if needed
                            if (parameterValue.matches("^\\d{13}$")) {
                                try {
                                    long epochMillis = Long.parseLong(parameterValue);
                                    if (epochMillis >= 0 && epochMillis <= 4102444800000L) { // Year 2100 check
                                        Date date = new Date(epochMillis);
                                        parameterValue = ProofReportService.getFormattedDate(date);
                                    }
                                } catch (NumberFormatException e) {
                                    // Ignore and use the original string value
                                }
                            }
                            metaDataList.add(new Pair<>(parameterKey, parameterValue));
                        } else {
                            sLogger.log(Level.SEVERE,
                                    "Invalid node configuration: Smartname was not resolved. " +
                                            "Custom metadata Key: {0}, Value: {1}. " +
                                            "Empty value will be added for the parameter in the proof report.",
                                    new Object[] { parameterKey, parameterValue });
                            metaDataList.add(new Pair<>(parameterKey, ""));
                        }
                    }
                }
            } else if (metadataMode.equals(wfProofReportMetadataDefault)) {
                // Default metadata depends on the user, project and version, so it is computed for
                // each input.
                metaDataList.addAll(getDefaultMetadataList(proofReportService, userIdentity, getCurrentProjectID(), docVersionID));
            }
            // With the "none" mode, or any other mode value, the list stays empty.
            prr.setMetaData(metaDataList);

            // The temp file is created now so its path is fixed before generation;
            // generateProofReportWhenComplete treats a missing file as a failed generation.
            TempFile tempFile = getWebCenterContext().fileAPI().createTempDocVersionFile(newfilename);
            pendingProofReports.add(
                new PendingProofReportRequest(
                    userIdentity,
                    task,
                    new ReportUploadProperties(getCurrentProjectID(), newfilename, uploadFolderID, proofreportUpVersion),
                    prr,
                    tempFile
                )
            );
        }

        // When every input was rejected above, iData reports all files processed and the output is
        // built now, without registering triggers or starting executor work.
        if (this.iData.allFilesProcessed()) {
            return handleOutput();
        }

        // Register all triggers before generating any reports to ensure thread-safe trigger firing
        // when async report generation completes
        pendingProofReports.forEach( pending -> this.addTrigger(getTriggerID(pending.prr), task));

        // One task prepares all pending reports in turn; a failure for one input is logged and
        // turned into an error trigger, so the loop continues and that input still counts as
        // processed.
        CREATE_PROOF_REPORT_EXECUTOR.execute(() -> {
            pendingProofReports.forEach(report -> {
                try {
                    generateReport(
                        proofReportService,
                        report.userIdentity(),
                        report.wftte(),
                        report.uploadProps(),
                        report.prr(),
                        report.tempFile()
                    );
                } catch (Exception e) {
                    sLogger.log(
                        Level.SEVERE,
                        "Unable to generate proof report asynchronously for document '%s' in project '%s'".formatted(
                            report.uploadProps().documentName(),
                            report.uploadProps().projectID()
                        ),
                        e
                    );
                    fireNoReportFile(report.prr, report.uploadProps);
                }
            });
        });

        // Null signals that results are still pending; the node completes when the last
        // handleTrigger call returns output.
        return null;

    }

    /**
     * Bundles everything the executor task needs for one input, captured when the node runs.
     */
    private record PendingProofReportRequest(
            String userIdentity,
            WF_TTaskExecution wftte,
            ReportUploadProperties uploadProps,
            ProofReportRequest prr,
            TempFile tempFile) {
    }

    /**
     * Upload target of one report: project, final PDF file name, folder id and whether an existing
     * same-named document may be versioned.
     */
    record ReportUploadProperties(
            String projectID,
            String documentName,
            String uploadFolderID,
            boolean upVersionIfExists) {
    }

    /**
     * Collects the report data for one input and submits a generation action. The action writes
     * the PDF into tempFile and then queues the upload on the shared executor, so this method
     * returns before the report exists.
     */
    private void generateReport(
            ProofReportService proofReportService,
            String userIdentity,
            WF_TTaskExecution wftte,
            ReportUploadProperties uploadProps,
            ProofReportRequest prr,
            TempFile tempFile
    ) {
        DocVersionView docVersionView = proofReportService.loadDocVersionView(userIdentity, prr.getDocVersionId());
        // Initialize the report metadata
        ProofReportDataModel proofReportMetadata = proofReportService.initializeProofReportMetadata(userIdentity, docVersionView.getDoc().getObjectID(), prr, false
        );
        // Update version details
        VersionDTO vDTO = proofReportService.updateDocumentVersionDetails(userIdentity, prr, docVersionView, proofReportMetadata);
        // Initialize footer details
        proofReportService.initializeFooterDetails(userIdentity, docVersionView.getDoc().getObjectID(), proofReportMetadata);
        // The provider is taken after version and footer details have been written into the
        // metadata model, so it sees the completed model.
        ReportDataProvider provider = proofReportService.getReportDataProvider(userIdentity, proofReportMetadata);
        // Parts are appended in a fixed order: main page, then annotations, approval table and
        // quality check, each only when requested.
        List<ReportPart> reportPartList = new ArrayList<>();
        // Append the main page
        proofReportService.appendMainPage(reportPartList);
        if (prr.isAnnotationDetails()) {
            proofReportService.appendAnnotationPage(reportPartList, prr.isZoomins(), prr.getAnnotationStatusFilter(), prr.getAnnotationUserFilter(), prr.getAnnotationOrientation());
        }
        if (prr.isApprovalDetails()) {
            proofReportService.appendApprovalTable(reportPartList);
        }
        // Needs both the feature flag and the request option, since the option is read from the
        // task even when the checkbox was not offered.
        if (ProfileDefaultFeatureFlags.WC_ENABLE_COMPLY_AI.value()) {
            if (prr.isQualityCheckDetails()) {
                proofReportService.appendQualityCheckPage(reportPartList);
            }
        }
        DownloadAsTMBean downloadAsTM = LocalBeanFinder.find(DownloadAsTMBean.class);
        // run() first generates the PDF into tempFile; on failure it logs, fires the
        // no-report-file error and stops, so no upload is attempted.
        ProofReportGenerationAction action = new ProofReportGenerationAction(prr, userIdentity, proofReportMetadata,
                vDTO, provider, reportPartList
        ) {
            @Override
            public void run() {
                try {
                    generateReport(proofReportService, tempFile);
                } catch (Exception t) {
                    sLogger.log(Level.SEVERE, "Report generation failed", t);
                    fireNoReportFile(prr, uploadProps);
                    return;
                }
                // The upload is queued on the same single-thread executor and runs through
                // WCRThreadContext under the user identity, named from the unique trigger id and
                // document name, with EjbSetup providing the AppContext.
                CREATE_PROOF_REPORT_EXECUTOR.execute(() -> {
                    LocalBeanFinder.find(WCRThreadContext.class).execute(
                            userIdentity,
                            "createproofreportnode_%s_%s".formatted(getUniqueTriggerID(wftte), uploadProps.documentName()),
                            () -> EjbSetup.withContextNoReturn(ctx -> {
                                generateProofReportWhenComplete(ctx, tempFile, uploadProps, prr);
                            })
                    );
                });
            }
        };
        // Hands the action over for asynchronous generation; generation and the upload happen
        // after this method returns.
        downloadAsTM.generateProofReportAsynchronous(action);
    }

    /** Fires the report's trigger with the error that no proof report file was made. */
    private void fireNoReportFile(ProofReportRequest prr, ReportUploadProperties uploadProps) {
        // Exceptions from firing are logged and swallowed so that the executor's loop over pending
        // reports carries on with the next input.
        try {
            getWFEngineBean().FireTrigger(getTriggerID(prr), new ProofReportError(prr, uploadProps, wfNoProofReportFile));
        } catch (Exception e) {
            sLogger.log(Level.SEVERE, "Error handling fire trigger failed", e);
        }
    }

    /**
     * Example: an input version id "V1" gives "proofr.V1"; the same input always maps to the same
     * trigger.
     */
    private String getTriggerID(ProofReportRequest prr) {
        return TRIGGER_PREFIX + prr.getDocVersionId();
    }

    /**
     * Uploads the generated PDF and reports the result through the input's trigger. A missing
     * file, a same-named document in another folder, or one in the same folder without
     * up-versioning each fire an error and stop; any exception becomes the generic upload error.
     */
    private void generateProofReportWhenComplete(AppContext ctx, TempFile tempFile, ReportUploadProperties uploadProps, ProofReportRequest prr) {
        WFEngineBean wfBean = getWFEngineBean(); //To send the result to the trigger methods
        try {
            if (!tempFile.exists()) {
                wfBean.FireTrigger(
                    getTriggerID(prr),
                    new ProofReportError(prr, uploadProps, wfNoProofReportFile)
                );
                return;
            }

            ProjectDocDB pddb = new ProjectDocDB();
            ProjectDoc projdoc = new ProjectDoc();

            // Looks up a document with the report's name in the project and loads it into projdoc
            // when found.
            pddb.findProjectIdAndDocName(ctx, uploadProps.projectID(), uploadProps.documentName(), projdoc, true);

            // A match in the target folder only continues when up-versioning is enabled, and then
            // leads to the new-version branch below.
            if (projdoc.isLoaded()) {
                if (!projdoc.getFolderID().equals(uploadProps.uploadFolderID())) {
                    wfBean.FireTrigger(
                        getTriggerID(prr),
                        new ProofReportError(prr, uploadProps, wfDocExitsInDiffFolder)
                    );
                    return;
                } else if (!uploadProps.upVersionIfExists()) {
                    wfBean.FireTrigger(
                        getTriggerID(prr),
                        new ProofReportError(prr, uploadProps, wfDocAlreadyExits)
                    );
                    return;
                }
            }

            String newDocVersionID;
            String docID = projdoc.getDocumentID();

            // With no matching document the id is not in id format and a new document is uploaded;
            // otherwise the report becomes a new version of that document's latest version.
            if (!IdGenerator.isIDFormat(docID)) {
                // Create new document only if there is not already one with the same name
                DocVersion newDoc = uploadDoc(uploadProps.documentName(), tempFile, uploadProps.uploadFolderID(), null, null);
                newDocVersionID = newDoc.getObjectID();
            } else {
                // Create new version of existing document if there is already a document with the same name
                DocVersion targetVersion = new DocVersion();
                // The latest version is loaded as the base that uploadVersion adds the new version
                // to.
                new DocumentDB().loadLatestVersion(ctx, docID, targetVersion);
                DocVersion newDocVersion = uploadVersion(uploadProps.documentName(), tempFile, targetVersion);
                newDocVersionID = newDocVersion.getObjectID();
            }

            // For the summary need to find the name of the uploaded doc
            DocumentMgrTMBean docMgrBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
            // The name is reread from the stored document so the output carries the name it was
            // saved under.
            DocVersion newDocVersion = docMgrBean.findDocVersionByIdLocal(newDocVersionID);
            String docName = docMgrBean.findByIdLocal(newDocVersion.getDocumentID()).getName();
            wfBean.FireTrigger(
                    getTriggerID(prr),
                    new ProofReportSuccess(prr.getDocVersionId(), newDocVersionID, docName)
            );
        } catch (Exception e) {
            // Any failure during lookup or upload is reported under the generic upload error key
            // rather than the specific ones above.
            wfBean.FireTrigger(
                    getTriggerID(prr),
                    new ProofReportError(prr, uploadProps, "wferror.nodocumentuploaded")
            );
        }
    }

    /**
     * Success payload: the input version id to mark as processed, plus the new report version id
     * and document name that handleOutput puts in the ok output.
     */
    public record ProofReportSuccess(String inputVersionID, String newDocVersionID, String docName) {
    }

    /**
     * Error payload: the input version id, the report name and the error key stored as the file's
     * "error" property.
     */
    public record ProofReportError(String inputVersionID, String docName, String errorDetails) {
        /**
         * Shortcut used by this class to build the payload from the request and upload properties.
         */
        private ProofReportError(ProofReportRequest prr, ReportUploadProperties uploadProps, String error) {
            this(prr.getDocVersionId(), uploadProps.documentName(), error);
        }
    }

    /**
     * Translates the node settings into a request shared by all inputs; the doc version id and
     * metadata are filled in later per input.
     */
    private ProofReportRequest createProofReportRequest(WF_TTaskExecution task) {
        ProofReportRequest prr = new ProofReportRequest();
        // Missing checkbox values read as null, which parseBoolean turns into false.
        boolean includeApprovalInfo = Boolean.parseBoolean((String) getParameter(task, wfProofReportTypeApproval));
        boolean includeAnnotationInfo = Boolean.parseBoolean((String) getParameter(task, wfProofReportTypeAnnotation));
        boolean includeQualityCheckInfo = Boolean.parseBoolean((String) getParameter(task, wfProofReportTypeQualityCheck));
        boolean includeOriginal = Boolean.parseBoolean((String) getParameter(task, wfProofReportTypeOriginal));
        prr.setApprovalDetails(includeApprovalInfo);
        prr.setAnnotationDetails(includeAnnotationInfo);
        prr.setQualityCheckDetails(includeQualityCheckInfo);
        prr.setOriginalPdf(includeOriginal);
        String includeVersions = (String) getParameter(task, wfProofReportTypeVersions);
        // "case null" lets a missing versions value fall back to "current" instead of throwing.
        String versionSelection = switch (includeVersions) {
            case wfProofReportTypeVersionsLatest -> "latest";
            case wfProofReportTypeVersionsAll -> "all";
            case wfProofReportTypeVersionsCurrent -> "current";
            case null, default -> "current";
        };
        prr.setVersion(versionSelection);
        boolean approvalVersionsOnly = Boolean.parseBoolean((String) getParameter(task, wfProofReportTypeApprovalOnly));
        prr.setOnlyApprovalVersions(approvalVersionsOnly);
        String language = (String) getParameter(task, wfProofReportTypeLanguage);
        // If no other language is present the default language of the node will be english.
        String languageSelection = LANGUAGE_MAP.getOrDefault(language, "en");
        prr.setLanguage(languageSelection);
        String annotationPageOrientation = (String) getParameter(task, wfProofReportAnnotationSetupOrientation);
        // Without a stored orientation the request's annotation orientation is not set here at
        // all.
        if (StringUtils.checkForValue(annotationPageOrientation)) {
            String annotationOrientation = switch (annotationPageOrientation) {
                case wfProofReportAnnotationSetupOrientationLandscape -> "landscape";
                case wfProofReportAnnotationSetupOrientationPortrait -> "portrait";
                default -> "portrait";
            };
            prr.setAnnotationOrientation(annotationOrientation);
        }
        boolean annotationThumbnails = Boolean.parseBoolean((String) getParameter(task, wfProofReportAnnotationSetupThumbnails));
        prr.setZoomins(annotationThumbnails);
        String annotationStateFilterChoice = (String) getParameter(task, wfProofReportAnnotationSetupStateFilter);
        AnnotationStatusFilter asf = new AnnotationStatusFilter();
        if (StringUtils.checkForValue(annotationStateFilterChoice)) {
            // There is no default branch, so an unknown choice leaves the filter empty, the same
            // as "off".
            switch (annotationStateFilterChoice) {
                case wfProofReportAnnotationSetupStateFilterInclude,
                        wfProofReportAnnotationSetupStateFilterExclude -> {
                    // Picks the exclude string when exclude is chosen and the include string
                    // otherwise.
                    String
                            stateFilterString =
                            (String) getParameter(task, annotationStateFilterChoice.equals(wfProofReportAnnotationSetupStateFilterExclude) ?
                                    wfProofReportAnnotationSetupStateFilterExcludeString :
                                    wfProofReportAnnotationSetupStateFilterIncludeString);
                    // With include or exclude chosen but an empty list, nothing is set and the
                    // filter acts as off.
                    if (StringUtils.checkForValue(stateFilterString)) {
                        asf.setExclude(annotationStateFilterChoice.equals(wfProofReportAnnotationSetupStateFilterExclude));
                        // Example: "A|B" with exclude chosen gives an exclude filter for states A
                        // and B.
                        List<String> list = Arrays.asList(stateFilterString.split(filterListSeparator));
                        asf.setStatus(list);
                    }
                }
                case wfProofReportAnnotationSetupStateFilterOff -> {
                } // do nothing, the filter stays unset
            }
        }
        prr.setAnnotationStatusFilter(asf);
        AnnotationUserFilter auf = new AnnotationUserFilter();
        String annotationUserFilterChoice = (String) getParameter(task, wfProofReportAnnotationSetupUserFilter);
        if (StringUtils.checkForValue(annotationUserFilterChoice)) {
            switch (annotationUserFilterChoice) {
                case wfProofReportAnnotationSetupUserFilterInclude,
                        wfProofReportAnnotationSetupUserFilterExclude -> {
                    String
                            userFilterString =
                            (String) getParameter(task, annotationUserFilterChoice.equals(wfProofReportAnnotationSetupUserFilterExclude) ?
                                    wfProofReportAnnotationSetupUserFilterExcludeString :
                                    wfProofReportAnnotationSetupUserFilterIncludeString);
                    // The list and the exclude flag are only set for a non-empty string, while the
                    // type below is set either way.
                    if (StringUtils.checkForValue(userFilterString)) {
                        auf.setExclude(annotationUserFilterChoice.equals(wfProofReportAnnotationSetupUserFilterExclude));
                        List<String> list = Arrays.asList(userFilterString.split(filterListSeparator));
                        auf.setUsers(list);
                    }
                    String
                            userFilterType =
                            (String) getParameter(task, annotationUserFilterChoice.equals(wfProofReportAnnotationSetupUserFilterExclude) ?
                                    wfProofReportAnnotationSetupUserFilterExcludeType :
                                    wfProofReportAnnotationSetupUserFilterIncludeType);
                    // Maps the type option ids to "user", "group" or "role"; any other value is
                    // passed through unchanged.
                    userFilterType = switch (userFilterType) {
                        case wfProofReportAnnotationSetupUserFilterTypeUser -> "user";
                        case wfProofReportAnnotationSetupUserFilterTypeGroup -> "group";
                        case wfProofReportAnnotationSetupUserFilterTypeRole -> "role";
                        default -> userFilterType;
                    };
                    auf.setType(userFilterType);
                }
                case wfProofReportAnnotationSetupUserFilterOff -> {
                } // do nothing, the filter stays unset
            }
        }
        prr.setAnnotationUserFilter(auf);
        return prr;
    }

    /**
     * Collects the beans and the proof-report setting first, then computes the default metadata
     * inside an EjbSetup context that supplies the AppContext.
     */
    private List<Pair<String, String>> getDefaultMetadataList(ProofReportService proofReportService,
                                                              String userIdentity, String projectID, String docVersionID) {
        ProfileDefaultTMBean profileDefaultTMBean = getProfileDefaultTMBean();
        DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
        ProjectTMBean projectTMBean = getProjectTMBean();
        var setting = proofReportService.getProofReportSetting();
        return EjbSetup.withContext(ctx -> ProofReportService.getDefaultMetadataList(userIdentity, projectID, docVersionID,
                profileDefaultTMBean, documentMgrTMBean, projectTMBean, setting, ctx));
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_CreateProofReport";
    }

    @Override
    public String getType() {
        return "createproofreport";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-CreateProofReport.png";
    }

    @Override
    public int getDefaultMaxConcurrentExecutions() {
        return 1;
    }

    /**
     * Static, so one thread is shared by every instance of this node: report preparation and
     * uploads of all runs execute one at a time in submission order, and an upload waits until any
     * preparation loop queued before it has finished.
     */
    private static final Executor CREATE_PROOF_REPORT_EXECUTOR =
            Executors.newSingleThreadExecutor(Thread.ofVirtual().factory());

    /**
     * Records the error key for the input, marks it processed and removes its trigger; only the
     * call that finishes the last input returns output.
     */
    @Override
    public Optional<WFExecutionOutput> handleTrigger(WF_TTaskExecution task, String trigger, ProofReportError data)
            throws Exception {
        String fileID = data.inputVersionID();
        iData.setFileProperty(fileID, "error", data.errorDetails());
        iData.setFileProcessed(fileID, true);
        removeTrigger(trigger, task);
        if (this.iData.allFilesProcessed()) {
            return Optional.of(handleOutput());
        }
        return Optional.empty();
    }

    /**
     * Stores the new report version id and document name that handleOutput needs for the ok
     * output, then follows the same completion steps as the error handler.
     */
    @Override
    public Optional<WFExecutionOutput> handleTrigger(WF_TTaskExecution task, String trigger, ProofReportSuccess data)
            throws Exception {
        String fileID = data.inputVersionID();
        iData.setFileProperty(fileID, "success", data.newDocVersionID());
        iData.setFileProperty(fileID, "newDocName", data.docName());
        iData.setFileProcessed(fileID, true);
        removeTrigger(trigger, task);
        if (this.iData.allFilesProcessed()) {
            return Optional.of(handleOutput());
        }
        return Optional.empty();
    }

    /**
     * Splits all inputs by whether they carry an "error" property. The ok output lists the
     * generated report versions rather than the inputs, and the error output groups the input
     * files under each distinct error key.
     */
    private WFExecutionOutput handleOutput() {
        WFExecutionOutput output = new WFExecutionOutput();
        List<WFEngineTokenData.FileWithDetails> okFiles = new ArrayList<>();
        HashMap<String, List<WFEngineTokenData.FileWithDetails>> errorFiles = new HashMap<>();
        // Inputs without an error went through the success handler, which set both "success" and
        // "newDocName", so the get calls below find values.
        for (WFEngineTokenData.FileWithDetails file : iData.getFilesWithName()) {
            file.getProperty("error").ifPresentOrElse(
                    error -> errorFiles.computeIfAbsent(error, k -> new ArrayList<>()).add(file),
                    () -> okFiles.add(file)
            );
        }
        if (!okFiles.isEmpty()) {
            WFEngineTokenData outputData = new WFEngineTokenData(iData, true);
            okFiles.forEach(file -> {
                outputData.addFile(file.getProperty("success").get(), file.getProperty("newDocName").get());
            });
            output.addOutputData("wfoutput.ok", outputData);
        }
        if (!errorFiles.isEmpty()) {
            WFEngineTokenData outputData = new WFEngineTokenData(iData, true);
            // Example: two inputs failing with wfDocAlreadyExits and one rejected as unsupported
            // give two error entries, the first followed by two files and the second by one.
            errorFiles.forEach((error, files) -> {
                outputData.addError(100, error);
                files.forEach(file -> outputData.addFile(file.id(), file.name()));
            });
            output.addOutputData("wfoutput.error", outputData);
        }
        return output;
    }
}
