/*
 * Prepares and writes PDF proof reports for a document version, and renders page thumbnails
 * through the view server. A caller first builds a ProofReportDataModel with
 * initializeProofReportMetadata (project, cover-page metadata, downloader details), then fills its
 * version map and PDF source version with updateDocumentVersionDetails, which returns the
 * VersionDTO range, and only then calls initializeFooterDetails, which reads that map. Report
 * parts are added by the append methods to a caller-owned list in the order the methods are
 * called. That list is passed with a ReportDataProvider to ReportManager, which streams the report
 * into a TempFile. The project field is shared state: the two initialize methods set it, and
 * appendAnnotationPage reads it when filtering by user.
 */
package com.dorviza.webcenter.reports.proofreport;

import com.dorviza.cloud.core.lib.report.ReportDataProvider;
import com.dorviza.cloud.core.lib.report.ReportManager;
import com.dorviza.cloud.core.lib.report.model.OrientationType;
import com.dorviza.cloud.core.lib.report.model.annotation.AnnotationFilterInfo;
import com.dorviza.cloud.core.lib.report.model.annotation.ReviewState;
import com.dorviza.cloud.core.lib.report.model.annotation.StateFilterType;
import com.dorviza.cloud.core.lib.report.model.api.LocalizationInfoDTO;
import com.dorviza.cloud.core.lib.report.model.api.PageEnum;
import com.dorviza.cloud.core.lib.report.model.api.ReportPart;
import com.dorviza.cloud.core.lib.report.model.api.ReportSpec;
import com.dorviza.cloud.core.lib.report.model.api.VersionDTO;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.viewserver.ejb.interfaces.ImageTM;
import com.dorviza.viewserver.ejb.interfaces.ViewServerJndiLookup;
import com.dorviza.webcenter.annotation.AnnotationMgrBean;
import com.dorviza.webcenter.annotation.UserFilterItemType;
import com.dorviza.webcenter.filereader.ProofReportDocReaderBean;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.ViewerReference;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.profile.defaults.PDFProofReportSetting;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.DocumentAttributeSmartNameProvider;
import com.dorviza.webcenter.smartnames.ProjectAttributeSmartNameProvider;
import com.dorviza.webcenter.smartnames.ProofReportDocumentSmartnameProvider;
import com.dorviza.webcenter.smartnames.ProofReportOtherSmartNameProvider;
import com.dorviza.webcenter.smartnames.ProofReportProjectSmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.UserSmartNameProvider;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultBlob;
import com.dorviza.webcenter.src.root.ProfileDefaultBlobMgrTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.TemplateDB;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.viewer.ViewServerTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Each initialize call overwrites project, so two reports interleaved on one instance would let
 * appendAnnotationPage use the other report's project.
 */
public class ProofReportService {

    private static final Logger logger = LogMgr.getLogger(ProofReportService.class);

    @Inject
    private AnnotationMgrBean annotationMgrBean;

    @Inject
    private ViewServerTMBean viewServerTMBean;

    @Inject
    private DocumentMgrTMBean documentMgrTM;

    @Inject
    private ProjectTMBean projectTM;

    @Inject
    private ProfileDefaultTMBean profileDefaultTM;

    @Inject
    private AppContext ctx;

    @Inject
    private ProfileDefaultBlobMgrTMBean profileDefaultBlobMgrTMBean;

    /**
     * Range kinds placed in VersionDTO: ALL for every version, BOUND for a lower..upper pair, and
     * LAST for the newest version only; ALL and LAST are always created with bounds 0 and 0.
     */
    private static final String ALL = "ALL";
    private static final String BOUND = "BOUND";
    private static final String LAST = "LAST";
    /**
     * Display pattern shared by getFormattedDate and the report's LocalizationInfoDTO: abbreviated
     * month, day and year, a literal dash, 12-hour time with AM/PM, the zone name, then the offset
     * inside "(GMT ...)".
     */
    private static final String DATE_FORMAT = "MMM d, yyyy '-' h:mm a z '(GMT' XXX')'";
    /**
     * Edge length in pixels of the square render window that getFullPageThumbnail uses for both
     * width and height.
     */
    private static final Integer FULL_PAGE_PIXEL_SIZE = 2000;
    private static final String COVER_PAGE_METADATA_TAG ="cover_page_metadata";
    private static final String CUSTOM_ENTRIES_TAG = "custom_entries";
    private static final String ENTRY_TAG = "entry";
    private static final String LABEL_TAG = "label";
    private static final String VALUE_TAG = "value";
    /**
     * Recognises smart-name results written as day.month.year plus 12-hour time and an AM/PM
     * marker; matching values are re-rendered with DATE_FORMAT. The AM/PM text is parsed in the
     * default locale.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy hh:mm a");
    /**
     * Matches language tags of the form i18n!...{T:CustomizedLabels:...}; the whole tag must
     * match, not just a substring. In loadAttributePairs such tags, like empty ones, are replaced
     * by the attribute's plain name.
     */
    private static final java.util.regex.Pattern CUSTOM_LABEL_PATTERN = Pattern.compile("i18n!.*\\{T:CustomizedLabels:.*\\}");

    /**
     * First project of the document. appendAnnotationPage needs it set when a user filter is
     * given, because its ID scopes the user, role or group expansion. A null project list leaves
     * the previous value in place.
     */
    Project project;

    @Inject
    public ProofReportService(DocumentMgrTMBean documentMgrTM,
            AnnotationMgrBean annotationMgrBean,
            ViewServerTMBean viewServerTMBean,
            ProjectTMBean projectTM,
            ProfileDefaultTMBean profileDefaultTM,
            ProfileDefaultBlobMgrTMBean profileDefaultBlobMgrTMBean,
            AppContext ctx) {
        this.documentMgrTM = documentMgrTM;
        this.annotationMgrBean = annotationMgrBean;
        this.viewServerTMBean = viewServerTMBean;
        this.projectTM = projectTM;
        this.profileDefaultTM = profileDefaultTM;
        this.profileDefaultBlobMgrTMBean = profileDefaultBlobMgrTMBean;
        this.ctx = ctx;
    }


    /**
     * Returns one ViewerReference per rendered page in page order; getViewfileAbsoluteLocation
     * indexes this list with pageNo - 1.
     */
    public List<ViewerReference> getDocumentPages(String docVersionId){
        return viewServerTMBean.getRelativeViewDataURL(docVersionId);
    }

    /**
     * Builds a fresh provider for one report and gives it this service, so the provider can call
     * back into it while ReportManager renders.
     */
    public ReportDataProvider getReportDataProvider(final String userIdentity, final ProofReportDataModel proofReportMetadata) {
        ReportDataProviderImpl reportDataProvider = new ReportDataProviderImpl(userIdentity, proofReportMetadata);
        reportDataProvider.setCtx(ctx);
        reportDataProvider.setAnnotationMgrBean(annotationMgrBean);
        reportDataProvider.setProofReportService(this);
        return reportDataProvider;
    }

    /**
     * Two lookups: the version by its ID, then its parent document through the version's document
     * ID.
     */
    public DocVersionView loadDocVersionView(final String userIdentity, final String docVersionId){
        DocVersion docVersion = documentMgrTM.findDocVersionById(userIdentity, docVersionId);
        Document document = documentMgrTM.findById(userIdentity, docVersion.getDocumentID());
        DocVersionView docVersionView = new DocVersionView();
        docVersionView.setDoc(document);
        docVersionView.setDocVersion(docVersion);
        return docVersionView;
    }

    /**
     * Builds the downloaded-by text as the last name, then ", first name" only when the first name
     * has a value, then the login in parentheses, giving "Last, First (login)" or "Last (login)".
     * The downloaded-on value is the current time formatted by getFormattedDate.
     */
    private void updateUserDetails(String userIdentity, ProofReportDataModel proofReportMetadata) {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        StringBuilder sb= new StringBuilder();
        sb.append(aco.getUserLastName());
        if(StringUtils.checkForValue(aco.getUserFirstName()))
            sb.append(", ").append(aco.getUserFirstName());
        sb.append(" (").append(aco.getUserName()).append(")");
        proofReportMetadata.setDownloadedBy(sb.toString());
        proofReportMetadata.setDownloadedOn(getFormattedDate(new Date()));
    }

    /**
     * Converts the instant to the server's default time zone before formatting, so the same Date
     * prints differently on servers in different zones. A new formatter is built on each call.
     */
    public static String getFormattedDate(Date date) {
        final ZonedDateTime zonedDateTime = date.toInstant().atZone(ZoneId.systemDefault());
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_FORMAT);
        return zonedDateTime.format(formatter);
    }

    /**
     * True only when the whole string parses with FORMATTER; any parse error yields false rather
     * than an exception. A null argument would throw NullPointerException, so callers check for a
     * value first.
     */
    private static boolean isCustomDateFormat(String value) {
       try {
            LocalDateTime.parse(value, FORMATTER);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }
    /**
     * Reads the string as a wall-clock time in the server's default zone. Call this only after
     * isCustomDateFormat has returned true; otherwise DateTimeParseException escapes.
     */
    private static Date convertToDate(String dateString) {
        LocalDateTime localDateTime = LocalDateTime.parse(dateString, FORMATTER);
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Returns a new model holding the project name, cover-page metadata, downloader details and
     * the annotation-details flag; version and footer fields are filled later by other methods.
     * When applyDefaultMetadata is true, the configured defaults overwrite the request's own
     * metadata before it is copied.
     */
    public ProofReportDataModel initializeProofReportMetadata(String userIdentity, String documentId, ProofReportRequest proofReportRequest, boolean applyDefaultMetadata) {

        ProofReportDataModel proofReportMetadata = new ProofReportDataModel();
        Vector<Project> projects = documentMgrTM.getDocumentProjectList(userIdentity, documentId);

        // Only the first project the document belongs to is used.
        if(projects != null){
            project=projects.elementAt(0);
            proofReportMetadata.setProjectName(project.getName());
        }

        // The setting is loaded even when defaults are not applied, so a missing or unreadable PDF
        // download options blob fails the call in both cases.
        PDFProofReportSetting setting = getProofReportSetting();
        if (applyDefaultMetadata) {
            // The project ID is null when no project has been found, and the default-attribute
            // path then skips project attributes.
            proofReportRequest.setMetaData(getDefaultMetadataList(userIdentity, (project != null ?
                            project.getObjectID() : null), proofReportRequest.getDocVersionId(),
                    profileDefaultTM, documentMgrTM, projectTM, setting, ctx));
        }
        // A null list leaves the model's own metadata untouched.
        if(proofReportRequest.getMetaData() != null)
            proofReportMetadata.setMetaData(proofReportRequest.getMetaData());

        updateUserDetails(userIdentity,proofReportMetadata);

        //Set annotation details entry.
        proofReportMetadata.setAnnotationDetails(proofReportRequest.isAnnotationDetails());

        return proofReportMetadata;
    }

    /**
     * Reads the stored PDF download options XML and parses it. A missing blob or value raises
     * INVALIDPARAMETER, and so does a null parse result, so callers never receive null.
     */
    public PDFProofReportSetting getProofReportSetting() {

        ProfileDefaultBlob profileDefaultBlob = profileDefaultBlobMgrTMBean.findByDefaultName(ProfileDefaultBlob.DefaultName.PDF_DOWNLOAD_OPTIONS);
        if(profileDefaultBlob != null && profileDefaultBlob.getValue() != null) {
            PDFProofReportSetting setting= PDFProofReportSetting.fromXml(profileDefaultBlob.getValue());
            if (setting == null) throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Failed to parse PDF download options XML. Failed to load Proof Report PDF download configuration.");
            return setting;
        } else {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Profile default blob or its payload is null for PDF download options. Failed to load Proof Report PDF download configuration.");
        }
    }

    /**
     * Used for LATEST without approval filtering. It loads the newest version, copies that
     * version's document details over the model, and records only that version in the map, keyed
     * by its counter narrowed to int, as the PDF source.
     */
    private void updateLatestDocumentVersionDetails(String userIdentity, String documentId, ProofReportDataModel proofReportMetadata) {

        DocVersion latestDocVersion = documentMgrTM.loadLatestVersion(userIdentity, documentId);
        DocVersionView docVersionView = documentMgrTM.loadDocVersionViewById(userIdentity, latestDocVersion.getObjectID(), true, true);

        updateDocumentDetails(docVersionView, proofReportMetadata);

        proofReportMetadata.getDocVersionMap().put((int) docVersionView.getDocVersion().getVersionCounter(), docVersionView.getDocVersion().getObjectID());
        proofReportMetadata.setPdfDocVersionId(latestDocVersion.getObjectID());
    }

    /**
     * Overwrites the name, description, version ID and document ID.
     * updateLatestDocumentVersionDetails calls this with the newest version's view, which replaces
     * any earlier values.
     */
    public void updateDocumentDetails(DocVersionView docVersionView, ProofReportDataModel proofReportMetadata) {

        proofReportMetadata.setDocName(docVersionView.getDoc().getName());
        proofReportMetadata.setDocumentDescription(docVersionView.getDoc().getDescription());
        proofReportMetadata.setDocVersionId(docVersionView.getDocVersion().getObjectID());
        proofReportMetadata.setDocId(docVersionView.getDoc().getObjectID());
    }

    /**
     * Replaces the model's map with every version of the document, keyed by counter, and sets the
     * PDF source to the highest counter. Collectors.toMap throws IllegalStateException on a
     * repeated counter, and Collections.max throws NoSuchElementException on an empty list.
     */
    private void updateDocVersionList(String userIdentity, String documentId, ProofReportDataModel proofReportMetadata) {

        Vector<DocVersion> docVersionList = documentMgrTM.loadVersionList(userIdentity,documentId);
        Map<Integer, String> docVersionMap = docVersionList.stream()
                .collect(Collectors.toMap(docVer -> (int) docVer.getVersionCounter(), DocVersion::getObjectID));
        proofReportMetadata.setDocVersionMap(docVersionMap);

        Integer latestVersion = Collections.max(docVersionMap.keySet());
        proofReportMetadata.setPdfDocVersionId(docVersionMap.get(latestVersion));
    }

    /**
     * Chooses which versions the report covers and which version's PDF is rendered, writes both
     * into the model, and returns the matching range. With onlyApprovalVersions the map starts as
     * the approval-involved versions; otherwise it starts empty. LATEST gives LAST 0..0 or the
     * latest approval cycle's BOUND range. CURRENT gives BOUND v..v for the viewed version v, or
     * that version's approval-cycle range. ALL gives ALL 0..0. Any other selection returns null.
     */
    public VersionDTO updateDocumentVersionDetails(String userIdentity, ProofReportRequest proofReportRequest, DocVersionView docVersionView, ProofReportDataModel proofReportMetadata) {

        // The map is installed before the switch, so later getDocVersionMap().put calls write into
        // this same instance until a branch replaces it.
        HashMap<Integer, String> docVersionMap = new HashMap<>();
        proofReportMetadata.setDocVersionMap(docVersionMap);
        boolean onlyApprovalVersions = proofReportRequest.isOnlyApprovalVersions();

        if (onlyApprovalVersions) {
            docVersionMap.putAll(getApprovalInvolvedVersions(docVersionView.getDoc().getObjectID()));
        }

        // The default PDF source is the viewed version; the LATEST and ALL branches and the
        // approval-cycle helpers overwrite it.
        proofReportMetadata.setPdfDocVersionId(docVersionView.getDocVersion().getObjectID());
        VersionDTO versionDTO = null;

        switch (proofReportRequest.fetchSelectedVersion()) {
            case LATEST:
                if (onlyApprovalVersions) {
                    updateDocumentDetails(docVersionView, proofReportMetadata);
                    versionDTO = getVersionsOfLatestApprovalCycle(userIdentity, docVersionMap, proofReportMetadata);
                } else {
                    updateLatestDocumentVersionDetails(userIdentity, docVersionView.getDoc().getObjectID(), proofReportMetadata);
                    versionDTO = new VersionDTO( LAST, 0, 0);
                }
                break;
            case CURRENT:
                updateDocumentDetails(docVersionView, proofReportMetadata);
                if (onlyApprovalVersions) {
                    versionDTO = getVersionsOfCurrentVersionApprovalCycle(userIdentity, docVersionMap, proofReportMetadata, docVersionView);
                } else {
                    proofReportMetadata.getDocVersionMap().put((int) docVersionView.getDocVersion().getVersionCounter(), docVersionView.getDocVersion().getObjectID());
                    // Without approval filtering the map was empty before the put above, so its
                    // only key is the viewed version's counter; for example, counter 4 gives BOUND
                    // 4..4.
                    Integer version = proofReportMetadata.getDocVersionMap().keySet().iterator().next();
                    versionDTO = new VersionDTO(BOUND, version, version);
                }
                break;
            case ALL:
                updateDocumentDetails(docVersionView, proofReportMetadata);
                if (onlyApprovalVersions) {
                    proofReportMetadata.setDocVersionMap(docVersionMap);

                    // The PDF comes from the newest approval-involved version, which may differ
                    // from the viewed one.
                    Integer latestVersion = Collections.max(docVersionMap.keySet());
                    proofReportMetadata.setPdfDocVersionId(docVersionMap.get(latestVersion));
                } else {
                    // updateDocVersionList then replaces the map wholesale with every version,
                    // this one included, and moves the PDF source to the newest version.
                    proofReportMetadata.getDocVersionMap().put((int) docVersionView.getDocVersion().getVersionCounter(), docVersionView.getDocVersion().getObjectID());
                    updateDocVersionList(userIdentity, docVersionView.getDoc().getObjectID(), proofReportMetadata);
                }
                versionDTO = new VersionDTO(ALL, 0, 0);
                break;
            default:
                break;
        }

        return versionDTO;
    }

    /**
     * Picks the cover-page metadata source from the setting's type. NONE gives an empty immutable
     * list, DEFAULT reads the profile's configured project and document attributes, and CUSTOM
     * resolves the configured label/value pairs through smart names. Any other type is rejected
     * with ILLEGALARGUMENTEXCEPTION.
     */
    public static List<Pair<String,String>> getDefaultMetadataList(String userIdentity, String projectID, String docVersionID, @Nonnull ProfileDefaultTMBean profileDefaultTMBean,
                                                                 @Nonnull DocumentMgrTMBean documentMgrTMBean, @Nonnull ProjectTMBean projectTMBean, @Nonnull PDFProofReportSetting setting, @Nonnull AppContext ctx) {

        switch (setting.getCoverPageMetadata().getType()){
            case PROOF_REPORT_NONE:
                return Collections.emptyList();
            case PROOF_REPORT_DEFAULT:
                return getPdfApprovalStampAttributesList(userIdentity, projectID, docVersionID, profileDefaultTMBean,
                        documentMgrTMBean, projectTMBean);
            case PROOF_REPORT_CUSTOM:
                return getDefaultCustomMetadataList(userIdentity, projectID, docVersionID,
                        setting.getCoverPageMetadata().getCustomValues(), ctx);
            default:
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Invalid metadata type specified in PDF Download Options settings: " + setting.getCoverPageMetadata().getType());

        }
    }


    /**
     * Project attributes come first, and only when the project ID has a value; the given version's
     * document attributes follow. Each attribute set is named by a comma-separated ID list stored
     * under its profile default key.
     */
    private static List<Pair<String,String>> getPdfApprovalStampAttributesList(@Nonnull String userIdentity, String projectID, @Nonnull String docVersionID, @Nonnull ProfileDefaultTMBean profileDefaultTMBean,
                                                                              @Nonnull DocumentMgrTMBean documentMgrTMBean, @Nonnull ProjectTMBean projectTMBean) {

        List<Pair<String,String>> attributesList = new ArrayList<>();
        if(StringUtils.checkForValue(projectID)){
            attributesList.addAll(loadAttributePairs(profileDefaultTMBean.load(userIdentity, "WC_PDF_PROJECT_ATTRIBUTES"),
                    attrIDs -> projectTMBean.loadAttributeByAttributeIDs(userIdentity, projectID, attrIDs)));
        }
        attributesList.addAll(loadAttributePairs(profileDefaultTMBean.load(userIdentity, "WC_PDF_DOCUMENT_ATTRIBUTES"),
                attrIDs -> documentMgrTMBean.loadAttributeByAttributeIDs(userIdentity, docVersionID, attrIDs)));

        return attributesList;
    }


    /**
     * Splits a comma-separated list such as "a,b" into two IDs, loads them through the supplied
     * loader, and maps each result to a label/value pair in the loader's order. The parts are not
     * trimmed, so "a, b" passes " b" as an ID. An empty or missing list returns an empty list
     * without calling the loader. The returned list is unmodifiable.
     */
    private static List<Pair<String, String>> loadAttributePairs(String commaSeparatedAttrIds,
                                                                 Function<Collection<String>, Vector<AttributeValueView>> attributeLoader) {
        if (!StringUtils.checkForValue(commaSeparatedAttrIds))
            return Collections.emptyList();
        Collection<String> attrIDsList = VectorUtils.createStringVector(commaSeparatedAttrIds.split(","));
        Vector<AttributeValueView> attrs = attributeLoader.apply(attrIDsList);
        return attrs.stream().map(attr -> {
            String value = attr.getValue().getValueAsString();
            String label = attr.getAttribute().getLanguageTag();
            // The language tag is the preferred label; an empty tag or a customized-label
            // reference falls back to the attribute name.
            if(!StringUtils.checkForValue(label) || CUSTOM_LABEL_PATTERN.matcher(label).matches()){
                label = attr.getAttribute().getName();
            }
            // Values of attributes with this unit type ID are read as epoch milliseconds and shown
            // through getFormattedDate. A non-numeric value throws NumberFormatException out of
            // the whole list.
            if(value != null && !value.isEmpty() && "00001_0000000020".equals(attr.getAttribute().getUnitTypeID())) {
                long epoch = (Long.parseLong(value));
                value = getFormattedDate(new Date(epoch));
            }
            return new Pair<>(label, value);
        }).toList();
    }

    /**
     * Builds one resolver for all entries and expands each configured entry in order. Entries
     * whose label or value is null are dropped, and a single entry may contribute several pairs.
     */
    private static List<Pair<String,String>> getDefaultCustomMetadataList(@Nonnull String userIdentity, String projectID, @Nonnull String docVersionID,
                                                                          List<PDFProofReportSetting.CustomValues> customValues, AppContext ctx){

        List<Pair<String,String>> customMetadataList = new ArrayList<>();
        SmartNameResolver smartNameResolver = getProofReportSmartNameResolver(userIdentity, projectID, docVersionID, "");

        for(PDFProofReportSetting.CustomValues customValue : customValues) {
            String label = customValue.getLabel();
            String value = customValue.getValue();
            if(label != null && value != null)
                customMetadataList.addAll(resolveSmartNamesInCustomMetadata(label, value, smartNameResolver, ctx));
        }
        return customMetadataList;
    }

    /**
     * Values without a smart name pass through unchanged. With smart names, each resolved string
     * becomes its own pair under the same label, so a value resolving to two strings yields two
     * rows. No result, or any exception while resolving, yields one pair with an empty value.
     * Resolved strings in FORMATTER's form are re-rendered with DATE_FORMAT in the server's zone.
     */
    private static Collection<Pair<String,String>> resolveSmartNamesInCustomMetadata(String label, String value, SmartNameResolver smartNameResolver, AppContext ctx) {

        List<Pair<String,String>> resolvedCustomMetadataList = new ArrayList<>();

        if(smartNameResolver.containsSmartName(value)){
            try {
                Collection<String> resolvedValues = smartNameResolver.resolveContainingSmartNames(ctx, value);
                if(resolvedValues == null || resolvedValues.isEmpty()) {
                    resolvedCustomMetadataList.add(new Pair<>(label, ""));
                } else {
                    for(String resolved : resolvedValues){
                        if (resolved != null && !resolved.isEmpty() && isCustomDateFormat(resolved)) {
                            Date date = convertToDate(resolved);
                            resolved = getFormattedDate(date);
                        }
                        resolvedCustomMetadataList.add(new Pair<>(label, resolved));
                    }
                }
            } catch (Exception e) {
                resolvedCustomMetadataList.add(new Pair<>(label, ""));
            }
        }else{
            resolvedCustomMetadataList.add(new Pair<>(label, value));
        }
        return resolvedCustomMetadataList;
    }

    /**
     * Creates a resolver over six providers in this order: proof-report project fields, project
     * attributes, proof-report document fields with the selected-version text, document
     * attributes, the current user, and other proof-report values. The user is authenticated here
     * only to get the user ID for the user provider.
     */
    public static SmartNameResolver getProofReportSmartNameResolver(final String userIdentity, final String projectID, final String docVersionID, String selectedVersions) {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        return new SmartNameResolver(SmartNameEncoding.STANDARD,
                new SmartNameProvider[]{new ProofReportProjectSmartNameProvider(userIdentity, projectID),
                new ProjectAttributeSmartNameProvider(userIdentity, projectID),
                new ProofReportDocumentSmartnameProvider(userIdentity, docVersionID, selectedVersions),
                new DocumentAttributeSmartNameProvider(userIdentity, docVersionID, 0),
                new UserSmartNameProvider(aco.getUserId(), 0),
                new ProofReportOtherSmartNameProvider()});
    }

    // Populate the doc version ids map with the version's involved in the current approval cycle
    private VersionDTO getVersionsOfCurrentVersionApprovalCycle(final String userIdentity, final HashMap<Integer, String> docVersionMap, final ProofReportDataModel proofReportMetadata, final DocVersionView docVersionView) {

        // Walks the approval-involved versions from high to low. Every version at or above the
        // current version v whose approval cycle value is 2 becomes the upper bound, so the last
        // one assigned is the lowest such version; if there is none, the upper bound stays at the
        // map's maximum. Below v, the lower bound moves down one version at a time until a version
        // with cycle value 2 appears. Example: versions 1-5 with cycle 2 on versions 2 and 4, and
        // v = 3: version 5 is skipped, 4 sets the upper bound, 3 is skipped, 2 stops the walk; the
        // result is BOUND 3..4.
        Integer currentVersion = (int) docVersionView.getDocVersion().getVersionCounter();
        // The current version must itself be approval-involved; otherwise INVALID_OPERATION is
        // thrown.
        if (!docVersionMap.containsKey(currentVersion)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALID_OPERATION, "Current version, " + docVersionView.getDocVersion().getObjectID() + " is not involved in any approval cycle");
        }

        //For the current approval cycle, lower bound and upper bound
        Integer upperBoundVersion = Collections.max(docVersionMap.keySet());
        Integer lowerBoundVersion = currentVersion;
        // Only approval-involved versions are loaded, so versions outside approvals never appear
        // in the walk and never stop it.
        Collection<DocVersion> docVersions = documentMgrTM.loadDocVersionList(userIdentity, new Vector<>(docVersionMap.values()));

        //sort the versions in descending order
        docVersions = docVersions.stream()
                .sorted(Comparator.comparingInt(DocVersion::getVersionCounter).reversed())
                .collect(Collectors.toList());

        for (DocVersion docVersion : docVersions) {

            if (docVersion.getVersionCounter() >= currentVersion && docVersion.getApprovalCycle() == 2) {
                upperBoundVersion = (int) docVersion.getVersionCounter();
            }
            if (docVersion.getVersionCounter() >= currentVersion) {
                continue; //It is to handle the condition, if the current doc version is not the latest one
            }
            if (docVersion.getApprovalCycle() == 2) {
                break;
            }
            lowerBoundVersion = (int) docVersion.getVersionCounter();
        }

        proofReportMetadata.setDocVersionMap(docVersionMap);
        proofReportMetadata.setPdfDocVersionId(docVersionMap.get(upperBoundVersion));
        return new VersionDTO(BOUND, lowerBoundVersion, upperBoundVersion);
    }


    // Populate the doc version ids map with the version's involved in the latest approval cycle
    private VersionDTO getVersionsOfLatestApprovalCycle(String userIdentity, HashMap<Integer, String> docVersionMap, ProofReportDataModel proofReportMetadata) {

        // Starts both bounds at the highest approval-involved version and walks down, extending
        // the lower bound until a lower version with approval cycle value 2 appears; the top
        // version is included whatever its cycle value. Example: versions 1-5 with cycle 2 on
        // version 2: versions 5, 4 and 3 extend the lower bound and 2 stops the walk, giving BOUND
        // 3..5 with the PDF taken from version 5.
        Integer upperBoundVersion = Collections.max(docVersionMap.keySet());
        Integer lowerBoundVersion = upperBoundVersion;
        Collection<DocVersion> docVersions = documentMgrTM.loadDocVersionList(userIdentity, new Vector<>(docVersionMap.values()));

        //sort the versions in descending order
        docVersions = docVersions.stream()
                .sorted(Comparator.comparingInt(DocVersion::getVersionCounter).reversed())
                .collect(Collectors.toList());

        for (DocVersion docVersion : docVersions) {

            if (docVersion.getVersionCounter() < upperBoundVersion && docVersion.getApprovalCycle() == 2) {
                break;
            }
            lowerBoundVersion = (int) docVersion.getVersionCounter();
        }

        proofReportMetadata.setDocVersionMap(docVersionMap);
        proofReportMetadata.setPdfDocVersionId(docVersionMap.get(upperBoundVersion));
        return new VersionDTO(BOUND, lowerBoundVersion, upperBoundVersion);
    }

    /**
     * Queries approval stages for this one document inside an EJB context and maps each version
     * counter to its version ID. A version with several approval stages appears once, keeping the
     * first stage's entry. A document with no approvals raises INVALID_OPERATION.
     */
    private Map<Integer, String> getApprovalInvolvedVersions(final String documentId) {

        Collection<String> documentIds = new ArrayList<>();
        documentIds.add(documentId);

        return EjbSetup.withContext(ctx -> {
            DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
            Map<String, Vector<DocVersionApprovalInfo>> approvals = docVersionApprovalInfoDB.loadApprovalStagesByDocumentID(ctx, documentIds);

            if(approvals == null || approvals.isEmpty()) {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALID_OPERATION, "There are no approvals on the given document");
            }

            return approvals.get(documentId).stream().collect(Collectors.toMap(docVer -> (int) docVer.getVersionCounter(), DocVersionApprovalInfo::getDocVersionID, (existing, replacement) -> existing));
        });
    }

    /**
     * Opens the temp file for writing and builds the localization from DATE_FORMAT, the request
     * language (default "en") and the server zone. It optionally adds the original PDF, then
     * starts rendering all pages. The stream is closed when the returned future completes, whether
     * it succeeds or fails. If anything throws before the future exists, the error flag makes the
     * finally block close the stream instead; on success the finally block leaves the stream to
     * the future.
     */
    public CompletableFuture<Void> generateProofReportAsync(ProofReportRequest proofReportRequest, ProofReportDataModel proofReportMetadata, VersionDTO vDTO, CompletableFuture<ReportDataProvider> futureProvider, List<ReportPart> reportPartList, TempFile tempFile, ProofReportDocReaderBean proofReportDocReaderBean) {
        boolean error = false;
        OutputStream os = null;
        try {
            os = tempFile.openOutputStream();

            String language = proofReportRequest.getLanguage().orElse("en");

            LocalizationInfoDTO lDTO = new LocalizationInfoDTO(
                    DATE_FORMAT,
                    language,
                    ZoneId.systemDefault().toString()
            );

            // The raw PDF part goes at the end of the caller's list, after any parts appended
            // earlier, and its input stream is stored on the model.
            if (proofReportRequest.isOriginalPdf()) {
                appendOriginalDocument(reportPartList);
                proofReportMetadata.setOriginalPdfStream(proofReportDocReaderBean.getPublicInputStream());
            }

            ReportSpec spec = new ReportSpec(reportPartList, vDTO, lDTO, PageEnum.ALL_PAGES, PageEnum.ALL_PAGES);

            // os is assigned twice, so the lambda captures this effectively final copy instead.
            OutputStream finalOs = os;
            return ReportManager.getReport(futureProvider, spec, finalOs)
                    .whenComplete((result, throwable) -> {
                        try {
                            finalOs.close();
                        } catch (Exception e) {
                            logger.log(Level.WARNING, "Failed to close the proof report outputstream");
                        }
                    });
        } catch (FileDoesNotExistException e) {
            // FileDoesNotExistException, from opening the stream or reading the original document,
            // maps to FILENOTFOUNDEXCEPTION. An existing WebCenterRemoteException passes through
            // unchanged, and anything else becomes UNKNOWN_EXCEPTION.
            error = true;
            throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, "Unable to find the Original Document", e);
        } catch (WebCenterRemoteException e) {
            error = true;
            throw e;
        } catch (Exception e) {
            error = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to Open the Proof Report File", e);
        } finally {
            if (error && os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "failed to close Proof Report OutputStream", e);
                }
            }
        }
    }
    /**
     * Blocking form: waits for the asynchronous render and wraps an interruption or a failed
     * render as UNKNOWN_EXCEPTION, with the underlying exception as the cause. Exceptions thrown
     * before the future exists propagate unwrapped.
     */
    public void generateProofReport(ProofReportRequest proofReportRequest, ProofReportDataModel proofReportMetadata, VersionDTO vDTO, CompletableFuture<ReportDataProvider> futureProvider, List<ReportPart> reportPartList, TempFile tempFile, ProofReportDocReaderBean proofReportDocReaderBean) {
        try {
            generateProofReportAsync(proofReportRequest, proofReportMetadata, vDTO, futureProvider, reportPartList, tempFile, proofReportDocReaderBean).get();
        } catch (InterruptedException | ExecutionException e){
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to generate the Proof Report", e);
        }
    }

    /**
     * Adds one annotation part. Orientation is landscape only for a case-insensitive "landscape";
     * anything else, null included, gives portrait. With no filters the ALL filter is used.
     * Otherwise, a filter that is absent or has a null list defaults to may_not_contain with an
     * empty list.
     */
    public void appendAnnotationPage(List<ReportPart> reportPartList, boolean isZoomInsRequired, AnnotationStatusFilter annotationStatusFilter, AnnotationUserFilter annotationUserFilter, String annotationOrientation) {

        OrientationType orientation;
        if ("landscape".equalsIgnoreCase(annotationOrientation)) {
            orientation = OrientationType.landscape;
        } else {
            orientation = OrientationType.portrait;
        }

        AnnotationFilterInfo annotationFilterInfo;
        if (annotationStatusFilter == null && annotationUserFilter == null) {
            annotationFilterInfo = com.dorviza.cloud.core.lib.report.AnnotationFilterInfo.ALL();
        } else {
            StateFilterType stateFilterType = StateFilterType.may_not_contain;
            List<ReviewState> stateFilterValues = new ArrayList<>();
            if (annotationStatusFilter != null && annotationStatusFilter.getStatus() != null) {
                // Exclude maps to may_not_contain and include to must_contain. Status names are
                // trimmed and lower-cased, both spellings of cancelled are accepted, and unknown
                // names are skipped; for example, [" Rejected", "x"] with exclude gives
                // may_not_contain [rejected].
                stateFilterType = annotationStatusFilter.isExclude() ? StateFilterType.may_not_contain : StateFilterType.must_contain;
                for (String status : annotationStatusFilter.getStatus()) {
                    ReviewState rs;
                    switch (status.trim().toLowerCase()) {
                        case "accepted": rs = ReviewState.accepted; break;
                        case "rejected": rs = ReviewState.rejected; break;
                        case "cancelled": case "canceled": rs = ReviewState.cancelled; break;
                        case "completed": rs = ReviewState.completed; break;
                        case "none": rs = ReviewState.none; break;
                        default: continue;
                    }
                    stateFilterValues.add(rs);
                }
            }
            StateFilterType userNameFilterType = StateFilterType.may_not_contain;
            List<String> userNameFilterValues = new ArrayList<>();
            if (annotationUserFilter != null && annotationUserFilter.getUsers() != null) {
                userNameFilterType = annotationUserFilter.isExclude() ? StateFilterType.may_not_contain : StateFilterType.must_contain;
                UserFilterItemType type;
                // The type match is case-sensitive, and an unrecognised type falls back to USER.
                switch (annotationUserFilter.getType()) {
                    case "user": type = UserFilterItemType.USER; break;
                    case "role": type = UserFilterItemType.ROLE; break;
                    case "group": type = UserFilterItemType.GROUP; break;
                    default: type = UserFilterItemType.USER; break;
                }
                try {
                    // Expands the given users, roles or groups into unique user names within the
                    // current project, so project must already be set. Each name is converted
                    // through ReportDataProviderImpl.getUsername before filtering. SQL errors map
                    // to UNKNOWNSQLEXCEPTION and any other error to UNKNOWN_EXCEPTION.
                    Set<String> uniqueUsers = AnnotationMgrBean.getUniqueUsernameList(ctx, project.getObjectID(), annotationUserFilter.getUsers(), type);
                    for (String user : uniqueUsers) {
                        userNameFilterValues.add(ReportDataProviderImpl.getUsername(user));
                    }
                } catch (SQLException e) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Unable to generate the Proof Report", e);
                } catch (Exception e) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to generate the Proof Report", e);
                }
            }
            annotationFilterInfo = new AnnotationFilterInfo(stateFilterType, stateFilterValues, userNameFilterType, userNameFilterValues, null);
        }
        // The part is built through the library's MODULE$ apply method from the filter, the
        // zoom-in flag and the orientation.
        com.dorviza.cloud.core.lib.report.ReportPart.AnnotationReportPart annotationPart = com.dorviza.cloud.core.lib.report.ReportPart.AnnotationReportPart$.MODULE$.apply(annotationFilterInfo, isZoomInsRequired, orientation);
        reportPartList.add(annotationPart);
    }

    /**
     * Adds the shared RawPDFPart singleton rather than a new object, so repeated calls put the
     * same instance in the list more than once.
     */
    public void appendOriginalDocument(List<ReportPart> reportPartList) {
        com.dorviza.cloud.core.lib.report.ReportPart.RawPDFPart$ originalPDFPart = com.dorviza.cloud.core.lib.report.ReportPart.RawPDFPart$.MODULE$;
        reportPartList.add(originalPDFPart);
    }

    /**
     * Adds a main-page part built with its flag set to false.
     */
    public void appendMainPage(List<ReportPart> reportPartList) {
        com.dorviza.cloud.core.lib.report.ReportPart.MainPagePart mainPagepart = com.dorviza.cloud.core.lib.report.ReportPart.MainPagePart$.MODULE$.apply(false);
        reportPartList.add(mainPagepart);
    }
    /**
     * The quality-check part's flag comes from the WC_ALLOW_QUALITY_CHECK_DETAILS feature flag,
     * read on each call.
     */
    public void appendQualityCheckPage(List<ReportPart> reportPartList) {
        com.dorviza.cloud.core.lib.report.ReportPart.QualityCheckReportPart qualityCheckReport = com.dorviza.cloud.core.lib.report.ReportPart.QualityCheckReportPart$.MODULE$.apply(ProfileDefaultFeatureFlags.WC_ALLOW_QUALITY_CHECK_DETAILS.value());
        reportPartList.add(qualityCheckReport);
    }

    /**
     * Adds an approval-table part built with its flag set to false.
     */
    public void appendApprovalTable(List<ReportPart> reportPartList) {
        com.dorviza.cloud.core.lib.report.ReportPart.ApprovalTablePart approvalTablePart = com.dorviza.cloud.core.lib.report.ReportPart.ApprovalTablePart$.MODULE$.apply(false);
        reportPartList.add(approvalTablePart);
    }

    /**
     * Checks a request before any report work. The selected-version lookup runs first with its
     * result discarded, so any exception it raises comes before the other checks. Each metadata
     * pair needs a non-empty label and value (INVALIDPARAMETER), and the version must be a
     * viewable PDF (INVALID_OPERATION). A null or empty metadata list skips the pair check.
     */
    public void validateProofReportRequest(final ProofReportRequest proofReportRequest) {
        proofReportRequest.fetchSelectedVersion();
        if(CollectionUtils.isNotEmpty(proofReportRequest.getMetaData())){
            for (Pair<String, String> data : proofReportRequest.getMetaData()) {
                if (org.apache.commons.lang3.StringUtils.isEmpty(data.getLeft()) || org.apache.commons.lang3.StringUtils.isEmpty(data.getRight()))
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"MetaData has invalid value(s)");
            }
        }
         if (!isViewablePDFFile(proofReportRequest.getDocVersionId()) ) {
             throw new WebCenterRemoteException(GeneralErrorTags.INVALID_OPERATION, "Provided Document is not supported for generating the Proof Report");
         }

    }

    /**
     * True only for a graphic document type whose original file name ends in ".pdf" in any letter
     * case, such as "Label.PDF". An unknown version ID raises INVALIDPARAMETER instead of
     * returning false.
     */
    public boolean isViewablePDFFile (String docVersionID) {
        DocVersion docVersion = documentMgrTM.findDocVersionByIdLocal(docVersionID);
        if (docVersion == null)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Document Version not found: " + docVersionID);

        if (TemplateDB.isGraphicDocType.test(docVersion.getDocTypeID()) && docVersion.getOrigFileName().toLowerCase().endsWith(".pdf")) {
            return true;
        }
        return false;
    }

    /**
     * Renders a whole page into a 2000 by 2000 pixel window. Each mediabox value is multiplied by
     * 72/25.4, the points-per-millimetre factor, before it is used as the viewport; for example,
     * 210 becomes about 595.3.
     */
    public byte[] getFullPageThumbnail(String docVersionId, int pageNumber, List<Double> mediabox) {
          List<Integer> window = Arrays.asList(FULL_PAGE_PIXEL_SIZE, FULL_PAGE_PIXEL_SIZE);
          final double mm2points = 2.834645669291339;
          List<Double> mediaboxInMM = new ArrayList<> ();
          for(Double d : mediabox){
              mediaboxInMM.add(mm2points * d);
          }
          return fetchThumbnail(docVersionId, mediaboxInMM, window, pageNumber);
    }

    /**
     * Fits the viewport x1,y1,x2,y2 into the window by taking the smaller of the two axis
     * resolutions, so the whole viewport fits. Example: viewport 0,0 to 595.3,841.9 in a 2000 by
     * 2000 window gives resx about 3.36 and resy about 2.38, so res is about 2.38. Any failure,
     * including the path lookup's own error, is rethrown as UNKNOWN_EXCEPTION with the original as
     * the cause.
     */
    public byte[] fetchThumbnail(String docVersionId, List<Double> viewPort, List<Integer> window, int pageNumber) {

       return EjbSetup.withContext(ctx -> {
          try {
              double x1 = viewPort.get(0);
              double y1 = viewPort.get(1);
              double x2 = viewPort.get(2);
              double y2 = viewPort.get(3);
              double winx = window.get(0);
              double winy = window.get(1);
              double resx = winx / (x2 - x1);
              double resy = winy / (y2 - y1);
              double res = Math.min(resx, resy);
              String path = getViewfileAbsoluteLocation(docVersionId, pageNumber);
              // Query-style request naming the version, the pulled view file, the viewport corners
              // and the resolution, with singlesepblack sent as 0.
              String requestString = "dv1=" + docVersionId
                      + "&file=" + path + "&singlesepblack=0" +
                      "&x1=" + x1 + "&y1=" + y1 + "&x2=" + x2 + "&y2=" + y2 + "&res=" + res;

              return generateThumbnailImage(requestString);
          } catch (Exception e){
              throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to generate/fetch the thumbnail image.", e);
          }
       });
    }

    /**
     * Gets preview bytes from the view server bean found through JNDI and returns them without
     * their first two bytes. A response shorter than two bytes makes the array size negative,
     * which is caught and reported as UNKNOWN_EXCEPTION like any other failure.
     */
    public byte[] generateThumbnailImage(String requestString) {
       ViewServerJndiLookup viewJndiLookup = ViewServerJndiLookup.getInstance();
       try {
            ImageTM viewServer = viewJndiLookup.getViewServerBean();
            byte [] bytes = viewServer.GetPreviewData(requestString);
            byte[] thumbnailData = new byte[bytes.length - 2];
            System.arraycopy(bytes,  2,  thumbnailData,  0,
                    thumbnailData.length);
            return thumbnailData;
        } catch (Exception e){
               throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to generate the thumbnail image.", e);
       }
    }

    /**
     * pageNo is 1-based, so page 1 reads the first ViewerReference. The page's relative path is
     * passed to pullToNTFS, and the path it returns is the result. An out-of-range page or any
     * pull error is reported as FILENOTFOUNDEXCEPTION.
     */
    public String getViewfileAbsoluteLocation(String docVersionId, int pageNo) {
        try{
            String relativeFilePath = getDocumentPages(docVersionId).get(pageNo-1).getRelativePath();
            return viewServerTMBean.pullToNTFS(docVersionId, relativeFilePath);
        } catch (Exception e){
            throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, "Unable to fetch the view file path." , e);
        }
    }

    /**
     * Must run after the version map is filled, because its keys feed both the resolver's
     * selected-version text and the default footer. It refreshes project as
     * initializeProofReportMetadata does and builds a resolver that ignores smart names with empty
     * values. It then sets the footer lines and the logo flag, which is enabled when the setting
     * has no logo settings.
     */
    public void initializeFooterDetails(String userIdentity, String documentId, ProofReportDataModel proofReportMetadata) {
        PDFProofReportSetting setting = getProofReportSetting();
        Vector<Project> projects = documentMgrTM.getDocumentProjectList(userIdentity, documentId);
        if(projects != null){
            project=projects.elementAt(0);
            proofReportMetadata.setProjectName(project.getName());
        }
        // A copy of the keys is taken because footerVersionSequence sorts its argument in place.
        List<Integer> versions = new ArrayList<>(proofReportMetadata.getDocVersionMap().keySet());
        SmartNameResolver smartNameResolver = getProofReportSmartNameResolver(userIdentity, (project != null ?
                project.getObjectID() : null), proofReportMetadata.getDocVersionId(), footerVersionSequence(versions));
        smartNameResolver.setIgnoreEmptySmartNameValues(true);

        List<String> footer = new ArrayList<>();

        // Without configured footer lines a single default line is used, e.g. "Project, Doc,
        // Versions: 1-3". The logo flag is still set before the early return.
        if(setting.getFooterLines().isEmpty()){
            String footerText = proofReportMetadata.getProjectName() +
                    ", " + proofReportMetadata.getDocName() + ", Versions: " + footerVersionSequence(versions);
            footer.add(footerText);
            proofReportMetadata.setFooterLines(footer);
            proofReportMetadata.setLogoEnabled(setting.getLogoSettings() != null ? setting.getLogoSettings().isEnabled() : true);
            return;
        }

        for(PDFProofReportSetting.FooterLine line : setting.getFooterLines()){
            // Each configured line is resolved in its own EJB context and may expand to several
            // footer lines; a line that resolves to nothing is dropped rather than added as an
            // empty line.
            Collection<String> resolvedValues = EjbSetup.withContext(ctx -> smartNameResolver.resolveContainingSmartNames(ctx, line.toString()));
            if(resolvedValues != null && !resolvedValues.isEmpty())
                footer.addAll(resolvedValues);
        }
        proofReportMetadata.setFooterLines(footer);
        proofReportMetadata.setLogoEnabled(setting != null && setting.getLogoSettings() != null ? setting.getLogoSettings().isEnabled() : true);
    }

    /**
     * Collapses sorted version numbers into comma-joined ranges: consecutive numbers become
     * start-end and isolated ones stand alone. Example: [5,1,2,3,7,8] sorts to 1,2,3,5,7,8 and
     * yields "1-3,5,7-8". A null or empty list yields an empty string.
     */
    private String footerVersionSequence(List<Integer> selectedVersionNumbers) {

        StringBuilder versionRange = new StringBuilder();


        if(selectedVersionNumbers != null && !selectedVersionNumbers.isEmpty()){
        Collections.sort(selectedVersionNumbers);

        int start = selectedVersionNumbers.get(0);
        int end = selectedVersionNumbers.get(0);


        for (int i = 1; i < selectedVersionNumbers.size(); i++) {
            int current = selectedVersionNumbers.get(i);

            // A number one past the current end extends the run; anything else closes the run and
            // writes it with a trailing comma. A repeated number also closes the run, so [2,2]
            // gives "2,2".
            if (current == end + 1) {
                end = current;
            } else {
                if (start == end) {
                    versionRange.append(start).append(",");
                } else {
                    versionRange.append(start).append("-").append(end).append(",");
                }
                start = current;
                end = current;
            }
        }

        // The final run is written without a trailing comma.
        if (start == end) {
            versionRange.append(start);
        } else {
            versionRange.append(start).append("-").append(end);
        }
        return versionRange.toString();

        }
            return versionRange.toString();

    }
}
