/*
 * Feeds a proof-report builder with the data for one document, drawn from the shared
 * ProofReportDataModel and from server beans. Each report section (page boxes, annotations,
 * approval stages, quality checks, zoom-in previews, thumbnails, logo, footer, main page fields)
 * is computed on the shared three-thread futureExecutor and handed back as a CompletableFuture.
 * The provider's integer version number is mapped to a document version ID through the model's
 * docVersionMap. getAlignInfo also stores each page's mediabox in millimetres on the model.
 * getAnnotations and getRenderPreviewRequests read those stored boxes back, so getAlignInfo must
 * finish for a version before either of them runs.
 */
package com.dorviza.webcenter.reports.proofreport;

import static com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION;

import com.dorviza.annotation.AnnotationDataAccessor;
import com.dorviza.cloud.core.lib.report.ReportDataProvider;
import com.dorviza.cloud.core.lib.report.model.MainPageEntry;
import com.dorviza.cloud.core.lib.report.model.MainPageProperties;
import com.dorviza.cloud.core.lib.report.model.aligninfo.AlignInfo;
import com.dorviza.cloud.core.lib.report.model.aligninfo.FileType;
import com.dorviza.cloud.core.lib.report.model.aligninfo.GraphicAlignInfo;
import com.dorviza.cloud.core.lib.report.model.aligninfo.PageBoxList;
import com.dorviza.cloud.core.lib.report.model.annotation.Annotation;
import com.dorviza.cloud.core.lib.report.model.annotation.AnnotationGraphicInfo;
import com.dorviza.cloud.core.lib.report.model.annotation.BaseAnnotation;
import com.dorviza.cloud.core.lib.report.model.annotation.LinkedAnnotation;
import com.dorviza.cloud.core.lib.report.model.annotation.ReplyAnnotation;
import com.dorviza.cloud.core.lib.report.model.annotation.ReviewAnnotation;
import com.dorviza.cloud.core.lib.report.model.annotation.ReviewState;
import com.dorviza.cloud.core.lib.report.model.approval.ApprovalStage;
import com.dorviza.cloud.core.lib.report.model.approval.ApprovalState;
import com.dorviza.cloud.core.lib.report.model.approval.ApprovalType;
import com.dorviza.cloud.core.lib.report.model.approval.Approver;
import com.dorviza.cloud.core.lib.report.model.approval.status.ApprovalStatus;
import com.dorviza.cloud.core.lib.report.model.localization.Language;
import com.dorviza.cloud.core.lib.report.model.qualitycheck.QualityCheckReport;
import com.dorviza.cloud.core.lib.report.model.qualitycheck.Rulebook;
import com.dorviza.cloud.core.lib.report.model.viewerrequests.RenderPreviewRequest;
import com.dorviza.cloud.core.lib.report.util.QualityCheckReportParser;
import com.dorviza.webcenter.annotation.AnnotationMgrBean;
import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.quality.QualityRun;
import com.dorviza.webcenter.quality.S2QualityServiceTMBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.ApprovalBean;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalTMBean;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.root.group.GroupTMBean;
import com.dorviza.webcenter.src.util.AnnotationUtils;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.util.PDFUtil;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Generates the ReportDataProvider for Proof Report
 */
public class ReportDataProviderImpl implements ReportDataProvider {

    /**
     * Instance logger used by the quality-check, logo and other tasks to record skipped or failed
     * steps.
     */
    private final Logger log = LogMgr.getLogger(ReportDataProviderImpl.class);
    /**
     * Used as the login ID for every approval bean call and passed to
     * AccessControlMgr.authenticate when building the footer link.
     */
    private String identifier;
    /**
     * Package-private and shared by every async task of this provider; getAlignInfo synchronizes
     * on it while it writes the page-dimension map, and the other tasks only read it.
     */
    ProofReportDataModel proofReportData = null;
    private ProofReportService proofReportService;
    private AnnotationMgrBean annotationMgrBean;
    private AppContext ctx;

    private static final String OVAL = "oval";
    private static final String RECTANGLE = "rectangle";
    private static final String LINE = "line";
    private static final String CIRCLE = "circle";
    private static final String SQUARE = "square";
    private static final String TEXT = "text";
    private static final String ARROW = "arrow";
    private static final String NOTE = "note";
    private static final String FREEHAND = "freehand";
    private static final String INK = "ink";
    private static final String LOGO_FILE_NAME = "footer-logo";

        // Use a dedicated thread pool multi-threaded so we can have multiple futures from the proofreport being processed nonblockingly.
    private static final ThreadPoolExecutor futureExecutor = new ThreadPoolExecutor(
            3, 3,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new AsyncHelper.NamedThreadFactory("proofReportFutureHandler", true)
        );
    
    static {
        // With core and maximum size both 3 and an unbounded queue, at most three report tasks run
        // at once and the rest wait in the queue; allowing core threads to time out lets all three
        // end after 60 idle seconds.
        futureExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * proofReportData stays null until setProofReportData is called, and every data method reads
     * it, so it must be set before any of them is used.
     */
    public ReportDataProviderImpl(String identifier) {
        this.identifier = identifier;
    }

    /**
     * proofReportService, annotationMgrBean and ctx are still unset here and must be supplied
     * through their setters before the page, annotation and thumbnail methods run.
     */
    public ReportDataProviderImpl(String identifier, ProofReportDataModel proofReportMetadata) {
        this.identifier = identifier;
        proofReportData = proofReportMetadata;
    }

    public ProofReportDataModel getProofReportData() {
        return proofReportData;
    }

    public void setProofReportData(ProofReportDataModel proofReportMetadata) {
        proofReportData = proofReportMetadata;
    }

    public ProofReportService getProofReportService() {
        return proofReportService;
    }

    public void setProofReportService(ProofReportService proofReportService) {
        this.proofReportService = proofReportService;
    }

    public AnnotationMgrBean getAnnotationMgrBean() {
        return annotationMgrBean;
    }

    public void setAnnotationMgrBean(AnnotationMgrBean annotationMgrBean) {
        this.annotationMgrBean = annotationMgrBean;
    }

    public AppContext getCtx() {
        return ctx;
    }

    public void setCtx(AppContext ctx) {
        this.ctx = ctx;
    }

    /**
     * No resources are held at instance level; each method opens and closes what it needs inside
     * its own task.
     */
    @Override
    public void closeResources() {
    }

    /**
     * Gets the Align Info of the Document version to render in the Proof Report
     * 
     * @param version int
     * @return CompletableFuture of AlignInfo
     */
    @Override
    public CompletableFuture<AlignInfo> getAlignInfo(int version) {
        // The page count comes from the service, and each page's boxes from the annotation bean,
        // which needs a DocVersion carrying only the object ID.
        return CompletableFuture.supplyAsync(() -> {
            int nrPages = proofReportService.getDocumentPages(proofReportData.getDocVersionMap().get(version)).size();
            DocVersion docVersion = new DocVersion();
            docVersion.setObjectID(proofReportData.getDocVersionMap().get(version));
            List<PageBoxList> pageBoxLists = new ArrayList<>();
            Map<Integer, List<Double>> pageDimensions = new HashMap<>();
            // Equals 25.4 / 72, the millimetres in one PDF point; later code multiplies by 72 /
            // 25.4 to go back to points.
            double point2mm = 0.35277777777777775;
            for (int pgNo = 1; pgNo <= nrPages; pgNo++) {
                List<Point2D.Double> pageBoxes;
                pageBoxes = annotationMgrBean.getPageBoxes(docVersion, pgNo);
                // getPageBoxes is read as four corners: indices 0 and 1 are the mediabox
                // lower-left and upper-right, 2 and 3 the trimbox. An A4 page of (0,0)-(595,842)
                // points becomes about [0, 0, 209.9, 297.0] mm.
                List<Double> mediabox = Arrays.asList(point2mm * pageBoxes.get(0).getX(),
                        point2mm * pageBoxes.get(0).getY(),
                        point2mm * pageBoxes.get(1).getX(),
                        point2mm * pageBoxes.get(1).getY());
                // Same conversion for the trimbox corners at indices 2 and 3; a page with fewer
                // than four boxes makes get throw inside the task.
                List<Double> trimbox = Arrays.asList(point2mm * pageBoxes.get(2).getX(),
                        point2mm * pageBoxes.get(2).getY(),
                        point2mm * pageBoxes.get(3).getX(),
                        point2mm * pageBoxes.get(3).getY());
                // PageBoxList indexes pages from zero, so page 1 is stored at index 0, while
                // pageDimensions below keeps 1-based keys.
                pageBoxLists.add(new PageBoxList(pgNo - 1, pgNo - 1, mediabox, trimbox));
                // Only the mediabox is stored; getAnnotations and getRenderPreviewRequests need
                // just its height to flip y coordinates.
                pageDimensions.put(pgNo, mediabox);
            }

            // Several versions may run this task at once on the pool, so the lazy creation of the
            // outer map and the put are done under the model's lock to keep two tasks from each
            // creating a map and losing the other's entries.
            synchronized (proofReportData) {
                if (proofReportData.getDocumentPageDimensions() == null) {
                    Map<String, Map<Integer, List<Double>>> documentPageDimensions = Collections.synchronizedMap(new HashMap<>());
                    proofReportData.setDocumentPageDimensions(documentPageDimensions);
                }
                // Keyed by document version ID and then by 1-based page number, which is how the
                // annotation and preview tasks look the boxes up.
                proofReportData.getDocumentPageDimensions().put(proofReportData.getDocVersionMap().get(version),
                        pageDimensions);
            }
            FileType ft = new FileType("pdf", "graphic");
            return new GraphicAlignInfo(pageBoxLists, ft);
        }, futureExecutor);
    }

    /**
     * Fetches the details for creating the annotations in the Proof Report
     * 
     * @param version  int
     * @param document PDDocument
     * @return CompletableFuture of List
     */
    @Override
    public CompletableFuture<List<BaseAnnotation>> getAnnotations(int version, PDDocument document) {
        // When annotation details are switched off, an already completed empty list is returned
        // and no task is queued.
        if (!proofReportData.isAnnotationDetails()) 
            return CompletableFuture.completedFuture(new ArrayList<>());

        return CompletableFuture.supplyAsync(() -> {
            try {
                List<BaseAnnotation> annotations = new ArrayList<>();
                Set<String> tags = new HashSet<>(); // TODO: get the tags from somewhere?
                // Page count and page boxes must match those used by getAlignInfo, because each
                // page's mediabox is read from the map it filled.
                int nrPages = proofReportService.getDocumentPages(proofReportData.getDocVersionMap().get(version))
                        .size();
                String docVersionID = proofReportData.getDocVersionMap().get(version);
                DocVersion docVersion = new DocVersion();
                docVersion.setObjectID(docVersionID);
                List<? extends AnnotationDataAccessor> extractedAnnotations = null;
                // A zero page count throws here, but the catch below wraps it again under the
                // generic annotation error message.
                if (nrPages == 0) {
                    throw new WebCenterRemoteException(UNKNOWN_EXCEPTION,
                            "Page count of the Document for Version"+ version + "is 0.");
                } else {
                    for (int i = 1; i <= nrPages; i++) {
                        extractedAnnotations = extractAnnotations(i, nrPages, docVersion);
                        // Requires getAlignInfo to have stored this version's dimensions; if it
                        // has not, get returns null, the chained call throws, and the catch below
                        // turns it into the generic error.
                        List<Double> mediabox = proofReportData.getDocumentPageDimensions().get(docVersionID).get(i);
                        // Annotations from all pages are appended to one list in page order.
                        addAnnotations(annotations, mediabox, tags, extractedAnnotations, i);
                    }
                }
                return annotations;
            } catch (Exception e) {
                // Any failure on any page aborts the whole list; the caller sees it as the cause
                // of a CompletionException from the future.
                throw new WebCenterRemoteException(UNKNOWN_EXCEPTION,
                        "Error adding Annotations details to the Proof Report", e);
            }
        }, futureExecutor);
    }

    /**
     * Wraps the rich text in html and body tags; a null text is appended by StringBuilder as the
     * four letters null.
     */
    private String createAnnotationComment(String richText) {
        StringBuilder annotationComment = new StringBuilder();
        annotationComment.append("<html>")
                         .append("<body>")
                         .append(richText)
                         .append("</body>")
                         .append("</html>");
        return annotationComment.toString();
    }

    private double[][] createCoordinatesFromShape(AnnotationDataAccessor annotation, List<Double> mediabox,
            String shape) {
        // One row per x,y pair: eight values give four rows of two. The length is taken before the
        // null check below, so a null coordinate array fails at this line.
        double[][] annotationCoordinates = new double[annotation.getCoordinates().length / 2][2];
        double[] coordinates = annotation.getCoordinates();
        // Converts millimetres back to points: 72 / 25.4 is about 2.8346.
        double mm2points = 72 / 25.4;
        if (coordinates != null) {
            // calculating the height of the document , mediabox array is of the form [x-min y-min x-max y-max]
            double mediaheight = mm2points * (mediabox.get(3) - mediabox.get(1));
            // Flips every odd index (the y values) from top-down to bottom-up. For a mediabox of
            // [0, 0, 210, 297] mm the height is about 841.89 points, so y = 100 becomes 741.89.
            // The flip writes into the array returned by getCoordinates.
            for (int i = 1; i < coordinates.length; i += 2) {
                coordinates[i] = mediaheight - coordinates[i];
            }
        }

        // Callers use the whole result for line, arrow and freehand shapes and only row 0 for
        // every other shape.
        switch (shape) {
            case LINE:
            case ARROW:
                annotationCoordinates[0][0] = coordinates[0];
                annotationCoordinates[0][1] = coordinates[1];
                annotationCoordinates[1][0] = coordinates[2];
                annotationCoordinates[1][1] = coordinates[3];
                break;
            case FREEHAND:
                // Pairs the flat array into rows: [1, 2, 3, 4, 5, 6] becomes {1, 2}, {3, 4}, {5,
                // 6}. With an odd length the last lone value is left out.
                int k = 0;
                for (int i = 0; i < coordinates.length - 1; i += 2) {
                    annotationCoordinates[k][0] = coordinates[i];
                    annotationCoordinates[k][1] = coordinates[i + 1];
                    k++;
                }
                break;
            default:
                // Row 0 is replaced by the whole flipped array, so a rectangle's [x0, y0, x1, y1]
                // comes back as one row of four values and the remaining rows stay zero.
                annotationCoordinates[0] = coordinates;
                break;
        }
        return annotationCoordinates;
    }

    private void addAnnotations(List<BaseAnnotation> annotations, List<Double> mediabox, Set<String> tags,
            List<? extends AnnotationDataAccessor> extractedAnnotations, int pgNr) {
        // A null list from the annotation bean means the page adds nothing.
        if (extractedAnnotations == null)
            return;

        Map<String, String> replyMap = new HashMap<>();
        Map<String, String> reviewMap = new HashMap<>();
        Map<String, String> linkedMap = new HashMap<>();

        // The link maps are built from this page's annotations only, so a reply, review or linked
        // entry can find its parent only when both are on the same page.
        createAnnotationLinkMap(extractedAnnotations, replyMap, reviewMap, linkedMap);

        for (AnnotationDataAccessor ad : extractedAnnotations) {
            BaseAnnotation annotation = createAnnotation(tags, pgNr, replyMap, reviewMap, linkedMap, ad, mediabox);
            if (annotation != null) {
                annotations.add(annotation);
            }
        }
    }

    private void createAnnotationLinkMap(List<? extends AnnotationDataAccessor> extractedAnnotations,
            Map<String, String> replyMap, Map<String, String> reviewMap, Map<String, String> linkedMap) {
        for (AnnotationDataAccessor ad : extractedAnnotations) {
            // Maps each listed reply, review or linked ID to the name of the annotation that lists
            // it. Collectors.toMap throws IllegalStateException if one annotation lists the same
            // ID twice; across annotations putAll keeps the last parent for a repeated ID.
            replyMap.putAll(ad.getReplies().stream().collect(Collectors.toMap(String::valueOf, reply -> ad.getName())));
            reviewMap.putAll(ad.getReviews().stream().collect(Collectors.toMap(String::valueOf, reply -> ad.getName())));
            linkedMap.putAll(ad.getLinked().stream().collect(Collectors.toMap(String::valueOf, reply -> ad.getName())));
        }
    }

    /**
     * Extracts the user name from the author title and lowercases it.
     */
    protected static String getUsername(String author) {
        return AnnotationUtils.getUserNameFromTitle(author).toLowerCase();
    }

    protected static String getUsername(AnnotationDataAccessor ad) {
        return getUsername(ad.getAuthor());
    }

    private BaseAnnotation createAnnotation(Set<String> tags, int pgNo, Map<String, String> replyMap,
            Map<String, String> reviewMap, Map<String, String> linkedMap, AnnotationDataAccessor ad,
            List<Double> mediabox) {
        // Review and reply entries find their parent by their own name in the link maps, so a
        // parent resolves only when its listed IDs equal those names; otherwise the parent is
        // null. Types not listed here return null, and addAnnotations drops them.
        switch (ad.getAnnotationType()) {
            case ANNOTATION:
                String shape = ad.getShape().toString().toLowerCase();
                return createAnnotationFromShape(tags, pgNo, ad, mediabox, shape);
            case REVIEWSTATE:
                // The lowercased state text must equal a ReviewState constant name exactly, or
                // valueOf throws IllegalArgumentException and the whole annotation task fails.
                ReviewState state = ReviewState.valueOf(ad.getCurrentReviewState().toString().toLowerCase());
                return new ReviewAnnotation(getUsername(ad), ad.getName(), pgNo, ad.getCreationDate(),
                        ad.getModificationDate(),
                        ad.getAuthor(), ad.getSequence(), reviewMap.get(ad.getName()), state, tags);
            case REPLY:
                // Replies carry their own sequence and rich-text comment but no graphic
                // information; two empty lists are passed in the same positions as for Annotation.
                return new ReplyAnnotation(getUsername(ad), ad.getName(), pgNo, ad.getCreationDate(),
                        ad.getModificationDate(),
                        ad.getAuthor(), ad.getSequence(), new ArrayList<>(), new ArrayList<>(),
                        createAnnotationComment(ad.getContentRichText()), replyMap.get(ad.getName()), tags);
            // Linked entries carry a shape and go through the linked variant so that their parent
            // is taken from linkedMap.
            case LINKED:
                String shape2 = ad.getShape().toString().toLowerCase();
                return createLinkedAnnotationFromShape(tags, pgNo, ad, mediabox, shape2, linkedMap);
            default:
                return null;
        }
    }

    private BaseAnnotation createAnnotationFromShape(Set<String> tags, int pgNr, AnnotationDataAccessor ad,
            List<Double> mediabox, String shape) {
        // The lowercased shape is matched against the string constants; rectangle, note, oval and
        // freehand are renamed to square, text, circle and ink, while arrow, line and any other
        // shape keep their own name.
        switch (shape) {
            // Single-row shapes pass only row 0 of the coordinates, which holds the full flipped
            // array for this shape.
            case RECTANGLE:
                return new Annotation(getUsername(ad), ad.getName(), ad.getSequence(), pgNr,
                        createAnnotationComment(ad.getContentRichText()), ad.getColor(), ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(), new ArrayList<>(), new ArrayList<>(),
                        new AnnotationGraphicInfo(SQUARE, createCoordinatesFromShape(ad, mediabox, shape)[0], null,
                                null),
                        new ArrayList<>(), tags);
            case NOTE:
                return new Annotation(getUsername(ad), ad.getName(), ad.getSequence(), pgNr,
                        createAnnotationComment(ad.getContentRichText()), ad.getColor(), ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(), new ArrayList<>(), new ArrayList<>(),
                        new AnnotationGraphicInfo(TEXT, createCoordinatesFromShape(ad, mediabox, shape)[0], null, null),
                        new ArrayList<>(), tags);
            case OVAL:
                return new Annotation(getUsername(ad), ad.getName(), ad.getSequence(), pgNr,
                        createAnnotationComment(ad.getContentRichText()), ad.getColor(), ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(), new ArrayList<>(), new ArrayList<>(),
                        new AnnotationGraphicInfo(CIRCLE, createCoordinatesFromShape(ad, mediabox, shape)[0], null,
                                null),
                        new ArrayList<>(), tags);
            // Two-point shapes pass the whole two-row array: start point in row 0, end point in
            // row 1.
            case ARROW:
                return new Annotation(getUsername(ad), ad.getName(), ad.getSequence(), pgNr,
                        createAnnotationComment(ad.getContentRichText()), ad.getColor(), ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(), new ArrayList<>(), new ArrayList<>(),
                        new AnnotationGraphicInfo(shape, createCoordinatesFromShape(ad, mediabox, shape), null, null),
                        new ArrayList<>(), tags);
            case LINE:
                return new Annotation(getUsername(ad), ad.getName(), ad.getSequence(), pgNr,
                        createAnnotationComment(ad.getContentRichText()), ad.getColor(), ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(), new ArrayList<>(), new ArrayList<>(),
                        new AnnotationGraphicInfo(shape, createCoordinatesFromShape(ad, mediabox, shape), null, null),
                        new ArrayList<>(), tags);
            // Freehand strokes pass every row, one per point, under the type name ink.
            case FREEHAND:
                return new Annotation(getUsername(ad), ad.getName(), ad.getSequence(), pgNr,
                        createAnnotationComment(ad.getContentRichText()), ad.getColor(), ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(), new ArrayList<>(), new ArrayList<>(),
                        new AnnotationGraphicInfo(INK, createCoordinatesFromShape(ad, mediabox, shape), null, null),
                        new ArrayList<>(), tags);
            // Unrecognised shapes keep their own name and pass row 0, which holds the full flipped
            // coordinate list.
            default:
                return new Annotation(getUsername(ad), ad.getName(), ad.getSequence(), pgNr,
                        createAnnotationComment(ad.getContentRichText()), ad.getColor(), ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(), new ArrayList<>(), new ArrayList<>(),
                        new AnnotationGraphicInfo(shape, createCoordinatesFromShape(ad, mediabox, shape)[0], null,
                                null),
                        new ArrayList<>(), tags);
        }
    }

    private BaseAnnotation createLinkedAnnotationFromShape(Set<String> tags, int pgNr, AnnotationDataAccessor ad,
            List<Double> mediabox, String shape, Map<String, String> linkedMap) {
        // Same renaming as for plain annotations, but linked entries have no comment or sequence:
        // the name is passed twice, and the parent comes from linkedMap.
        switch (shape) {
            case RECTANGLE:
                // A rectangle is passed as square with row 0 of its coordinates; note and oval
                // below follow the same pattern as text and circle.
                return new LinkedAnnotation(getUsername(ad), ad.getName(), ad.getName(), pgNr, ad.getColor(),
                        ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(),
                        linkedMap.get(ad.getName()),
                        new AnnotationGraphicInfo(SQUARE, createCoordinatesFromShape(ad, mediabox, shape)[0], null,
                                null),
                        tags);

            case NOTE:
                return new LinkedAnnotation(getUsername(ad), ad.getName(), ad.getName(), pgNr, ad.getColor(),
                        ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(),
                        linkedMap.get(ad.getName()),
                        new AnnotationGraphicInfo(TEXT, createCoordinatesFromShape(ad, mediabox, shape)[0], null,
                                null),
                        tags);
            case OVAL:
                return new LinkedAnnotation(getUsername(ad), ad.getName(), ad.getName(), pgNr, ad.getColor(),
                        ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(),
                        linkedMap.get(ad.getName()),
                        new AnnotationGraphicInfo(CIRCLE, createCoordinatesFromShape(ad, mediabox, shape)[0], null,
                                null),
                        tags);
            case ARROW:
                return new LinkedAnnotation(getUsername(ad), ad.getName(), ad.getName(), pgNr, ad.getColor(),
                        ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(),
                        linkedMap.get(ad.getName()),
                        new AnnotationGraphicInfo(ARROW, createCoordinatesFromShape(ad, mediabox, shape), null, null),
                        tags);
            case LINE:
                return new LinkedAnnotation(getUsername(ad), ad.getName(), ad.getName(), pgNr, ad.getColor(),
                        ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(),
                        linkedMap.get(ad.getName()),
                        new AnnotationGraphicInfo(LINE, createCoordinatesFromShape(ad, mediabox, shape), null, null),
                        tags);
            case FREEHAND:
                return new LinkedAnnotation(getUsername(ad), ad.getName(), ad.getName(), pgNr, ad.getColor(),
                        ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(),
                        linkedMap.get(ad.getName()),
                        new AnnotationGraphicInfo(INK, createCoordinatesFromShape(ad, mediabox, shape), null, null),
                        tags);
            default:
                return new LinkedAnnotation(getUsername(ad), ad.getName(), ad.getName(), pgNr, ad.getColor(),
                        ad.getCreationDate(),
                        ad.getModificationDate(), ad.getAuthor(),
                        linkedMap.get(ad.getName()),
                        new AnnotationGraphicInfo(shape, createCoordinatesFromShape(ad, mediabox, shape)[0], null,
                                null),
                        tags);
        }
    }

    private List<? extends AnnotationDataAccessor> extractAnnotations(int pgNr, int totalPages,
            DocVersion docVersion) {
        // A one-page document is queried with page 0 and a longer one with the 1-based page
        // number.
        if (totalPages == 1) {
            return annotationMgrBean.getAnnotationDetails(ctx, docVersion, 0);
        }
        return annotationMgrBean.getAnnotationDetails(ctx, docVersion, pgNr);
    }

    /**
     * Builds the approval section; the checks run in order, so a missing rule is reported as
     * NOT_DEFINED even when approval info exists, and a rule without info as NOT_STARTED, before
     * any project or stage is loaded.
     */
    @Override
    public CompletableFuture<ApprovalState> getApprovalReportInformation(int version) {
        return CompletableFuture.supplyAsync(() -> {
            // The provider's identifier is used as the login ID for every bean call below, and the
            // beans are looked up on each run of the task.
            String loginId = identifier;
            String docID = proofReportData.getDocId();
            String docVersionID = null;
            DocumentMgrTMBean documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
            ApprovalBean approvalStatusTMBean = LocalBeanFinder.find(ApprovalBean.class);
            ComplexApprovalTMBean complexApprovalTMBean = LocalBeanFinder.find(ComplexApprovalTMBean.class);
            UserTMBean userTMBean = LocalBeanFinder.find(UserTMBean.class);
            GroupTMBean groupTMBean = LocalBeanFinder.find(GroupTMBean.class);
            ProjectTMBean projectTM = LocalBeanFinder.find(ProjectTMBean.class);

            docVersionID = proofReportData.getDocVersionMap().get(version);
            if (StringUtils.isEmpty(docVersionID)) {
                throw new WebCenterRemoteException(UNKNOWN_EXCEPTION,
                        "Couldn't find the specified document version");
            }

            // May be null when the version has no approval info yet; that case is handled after
            // the rule check.
            DocVersionApprovalInfo docVersionAppInfo = approvalStatusTMBean.findDocVersionApprovalInfoByDocVersionId(loginId,
                    docVersionID);
            ComplexApprovalRule complexApprovalRule = complexApprovalTMBean.loadApprovalSetup(loginId, null, null, null,
                    docVersionID);
            // Only the document version ID is given; the three null arguments leave the other
            // lookup keys unset.
            if (complexApprovalRule == null) {
                // No rules found for the doc version / there no approval provided
                return new ApprovalState(ApprovalStatus.NOT_DEFINED, version, new ArrayList<>(), null);
            }
            if (docVersionAppInfo == null) {
                // There is an approval rule but no approval info for the doc version yet
                return new ApprovalState(ApprovalStatus.NOT_STARTED, version, new ArrayList<>(), null);
            }

            // Going to grab the first project of the document (not all)
            String projectID = documentMgrTMBean.getDocumentProjectList(loginId, docID)
                .stream()
                .map(BaseObject::getObjectID)
                .findFirst()
                .orElseThrow(() -> new WebCenterRemoteException(UNKNOWN_EXCEPTION, "Couldn't find the project ID for the specified document version"));
        
            List<ComplexApprovalStage> stages = complexApprovalRule.stages();
            List<ApprovalStage> stagesModel = new ArrayList<>();
            // Stages are numbered from 1 for the helper calls, so stages.get(j - 1) is the current
            // stage.
            for (int j = 1; j <= stages.size(); j++) {
                Vector<ComplexStageApprover> approvers = new Vector<ComplexStageApprover>();
                // The helper fills the approvers vector passed in and returns the approval info
                // used for this stage's document version and stage IDs.
                DocVersionApprovalInfo appInfo = ApprovalReportPageHelper.getActualApprovers(stages, docVersionID, j, approvers);
                List<Approver> approversReport = new ArrayList<>();

                // The stage state is read once per stage and is shared by every approver and by
                // the force approvals of that stage.
                String stageApprovalState = ApprovalReportPageHelper.getStageState(stages.get(j - 1).getObjectID(), docVersionID);
                for (ComplexStageApprover approver : approvers) {
                    ApprovalType type = ApprovalReportPageHelper.checkApprovalType(groupTMBean, approver, loginId);

                    String userFullName = "";
                    userFullName = ApprovalReportPageHelper.generateApproverName(loginId, approver, userTMBean, groupTMBean, type);

                    Vector<PageListUserApproval> approvals = ApprovalReportPageHelper.getApprovalinfo(appInfo.getDocVersionID(), approver, appInfo.getStageID());
                    // Inactive approvers are still listed when they have recorded approvals; an
                    // inactive approver with none is left out. Types not matched below add
                    // nothing.
                    if (approver.isActive() || !approvals.isEmpty()) {
                        switch (type) {
                            case user:
                                approversReport
                                .addAll(ApprovalReportPageHelper.getUserApprovers(loginId, userTMBean, approvals, stageApprovalState, userFullName));
                                break;
                            case all_of_group:
                            case one_of_group:
                            approversReport
                                .addAll(ApprovalReportPageHelper.getGroupApprovers(loginId, approvals, stageApprovalState, approver, userFullName,
                                type, userTMBean, groupTMBean));
                                break;
                                case all_of_role:
                                case one_of_role:
                                case all_of_role_one_per_group:
                            approversReport
                                .addAll(ApprovalReportPageHelper.getRoleApprovers(loginId, projectID, approvals, stageApprovalState, approver,
                                userFullName, type, userTMBean, groupTMBean, projectTM));
                                break;
                                default:
                        }
                    }
                }
                // Force approvals are appended after the regular approvers, so they come last in
                // each stage's list.
                approversReport.addAll(
                    ApprovalReportPageHelper.getForceApproval(loginId, userTMBean, appInfo, approvers, stageApprovalState));
                ApprovalStage stage = new ApprovalStage(stages.get(j - 1).name(),
                        ApprovalReportPageHelper.getApprovalStateForApprovalStamp(stageApprovalState), approversReport);
                stagesModel.add(stage);
            }
            // A cycle state of 0 is shown as NOT_STARTED; any other value maps the version's
            // approval state to a status.
            short approvalCycleState = docVersionAppInfo.getApprovalCycleState();
            ApprovalStatus approvalStatus = (approvalCycleState != 0)
                    ? ApprovalReportPageHelper
                            .getApprovalStateForApprovalStamp(docVersionAppInfo.getApprovalState())
                    : ApprovalStatus.NOT_STARTED;

            return new ApprovalState(approvalStatus, version, stagesModel, null);
        }, futureExecutor);
    }

    /**
     * Collects every completed quality run for the version into one JSON array and hands it to the
     * parser together with the align info.
     */
    @Override
    public CompletableFuture<QualityCheckReport> getQualityCheckReport(int version, AlignInfo alignInfo) {
        return CompletableFuture.supplyAsync(() -> {
            String docVersionID = proofReportData.getDocVersionMap().get(version);

            if (StringUtils.isEmpty(docVersionID)) {
                throw new WebCenterRemoteException(UNKNOWN_EXCEPTION,
                        "Couldn't find the specified document version for quality check report");
            }


        S2QualityServiceTMBean qualityBean;
        qualityBean = LocalBeanFinder.find(S2QualityServiceTMBean.class);

        List<QualityRun> completedRuns = null;
        completedRuns = qualityBean.getCompletedQualityRuns(docVersionID);
        // No completed runs gives an empty report with the current date rather than calling the
        // parser.
        if (completedRuns == null || completedRuns.isEmpty()) {
            return new QualityCheckReport(new Date(), version, new Rulebook[0]);
        }
        // The builder becomes an array of objects, each holding one run's raw JSON under data: two
        // runs give [{"data": A},{"data": B}].
        StringBuilder sb = new StringBuilder("[");

        boolean first = true;

        // The first flag puts commas only between entries that were appended, so a skipped run
        // leaves no stray comma.
        for (QualityRun run : completedRuns) {
            try {
                // Get the raw JSON string data for this quality run
                String rawJson = qualityBean.getRootJsonString(docVersionID, run);
                
                // Append the JSON string to the array
                if (!first)
                    sb.append(',');

                // rawJson is inserted unescaped and so must itself be valid JSON for the parser to
                // read the array.
                sb.append("{\"data\": ").append(rawJson).append("}");
                first = false;

            } catch (Exception e) {
                // A run whose JSON cannot be read is logged and left out; if every run fails the
                // array is [] and the report has no rulebooks.
                log.log(Level.WARNING, "Failed to fetch quality run results JSON for node: " + run.nodeName(), e);
            }
        }

        sb.append(']');
        String combinedJson = sb.toString();
        // Only the rulebooks of the parsed report are kept; date and version are set again here.
        QualityCheckReport report = QualityCheckReportParser.parse(combinedJson, alignInfo);
        Rulebook[] rulebooks = (report != null && report.rulebooks() != null)
            ? report.rulebooks()
            : new Rulebook[0];

        return new QualityCheckReport(new Date(), version, rulebooks);
        }, futureExecutor);
    }

    /**
     * Runs the model's original PDF stream through PDFUtil.validatePDF on the pool and returns its
     * result as the content stream.
     */
    @Override
    public CompletableFuture<InputStream> getContent(int version) {
        return CompletableFuture.supplyAsync(() -> PDFUtil.validatePDF(proofReportData.getOriginalPdfStream()),
                futureExecutor);
    }

    /**
     * A disabled logo completes at once with null and queues no task.
     */
    @Override
    public CompletableFuture<byte[]> getDefaultLogo() {
        boolean isLogoEnabled = proofReportData.getLogoEnabled();
        if (!isLogoEnabled) {
            log.log(Level.INFO, "Logo is not enabled for proof report. Returning null.");
            return CompletableFuture.completedFuture(null);
        }
        // The lambda's ctx is the context handed in by EjbSetup.withContext, not the provider's
        // ctx field.
        return CompletableFuture.supplyAsync(() -> EjbSetup.withContext(ctx -> {
            Optional<File> fileOpt = ctx.fileAPI().getReportLogo(LOGO_FILE_NAME);
            // A missing logo file gives null with a warning instead of an error.
            if (fileOpt.isEmpty()) {
                log.log(Level.WARNING, "Logo file not found for proof report. Returning null.");
                return null;
            }
            File file = fileOpt.get();
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new WebCenterRemoteException(UNKNOWN_EXCEPTION,
                        "Failed to retrieve logo for proof report", e);
            }
        }), futureExecutor).exceptionally(ex -> {
            // Any failure, including the read error wrapped above, is logged and turned into null,
            // so the caller never receives an exceptional future from this method.
            log.log(Level.SEVERE, "Error retrieving logo file for proof report", ex);
            return null;
        });
    }

    /**
     * Joins the footer lines with newlines; a null or empty list gives an empty string.
     */
    @Override
    public CompletableFuture<String> getFooterText() {
        return CompletableFuture.supplyAsync(() -> {
            if (proofReportData.getFooterLines() == null || proofReportData.getFooterLines().isEmpty()) {
                return "";
            }
            return proofReportData.getFooterLines().stream()
                    .collect(Collectors.joining("\n"));
        }, futureExecutor);
    }

    @Override
    public CompletableFuture<String> getFooterLink() {
        return CompletableFuture.supplyAsync(() -> {
            String url = null;
            // The provider identifier is authenticated to find the user whose host URL is used.
            AccessControlObject aco = AccessControlMgr.getInstance()
                    .authenticate(identifier);
            if (aco != null) {
                url = AccessControlMgr.getInstance().getUserHostURL(aco.getUserId());
            }
            // set the default url if we couldn't find the user
            if (url == null) {
                // Falls back to the WC_HOST_URL profile default when no user or user host URL is
                // found.
                url = EjbSetup.withContext(ctx -> new ProfileDefaultDB().loadKey(ctx, "WC_HOST_URL"));
            }
            // Returns / when neither source gives a host URL.
            if (url == null) {
                // prevent null pointer (could also happen if hosturl not set in profiles defaults
                return "/";
            } else {
                // Appends the document-details page path with the model's docVersionId, not the ID
                // looked up from docVersionMap.
                return url + "/docdetails.jsp?docVerID=" + proofReportData.getDocVersionId()
                        + "&menu_file=cartmgr";
            }
        }, futureExecutor);
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * The entry list is built on the calling thread before the task is queued; only the wrapping
     * in MainPageProperties runs on the pool. The second map is always empty.
     */
    @Override
    public CompletableFuture<MainPageProperties> getMainPageProperties(int version) {
        Map<String, String> otherValues = new HashMap<>();
        List<MainPageEntry> fieldMap = fetchMainPageProperties(version);
        return CompletableFuture.supplyAsync(() -> new MainPageProperties(fieldMap, otherValues), futureExecutor);
    }

    /**
     * Entries are added in display order: project (only when a name is set), document,
     * description, version, version ID, approval state, each metadata pair, then downloaded and
     * by. Every entry passes the same true and 3 arguments.
     */
    private List<MainPageEntry> fetchMainPageProperties(int version) {
        List<MainPageEntry> fieldMap = new ArrayList<>();
        // Only the project entry is skipped when its value is null; the others are added even with
        // null values.
        if (proofReportData.getProjectName() != null) {
            MainPageEntry projectEntry = new MainPageEntry(
                    "project",
                    proofReportData.getProjectName(),
                    true,
                    3);
            fieldMap.add(projectEntry);

        }
        MainPageEntry docNameEntry = new MainPageEntry(
                "document",
                proofReportData.getDocName(),
                true,
                3);
        fieldMap.add(docNameEntry);

        MainPageEntry docDescriptionEntry = new MainPageEntry(
                "document_description",
                proofReportData.getDocumentDescription(),
                true,
                3);

        fieldMap.add(docDescriptionEntry);

        MainPageEntry docVersionEntry = new MainPageEntry(
                "version",
                String.valueOf(version),
                true,
                3);
        fieldMap.add(docVersionEntry);

        MainPageEntry docVersionId = new MainPageEntry(
                "version_id",
                proofReportData.getDocVersionMap().get(version),
                true,
                3);
        fieldMap.add(docVersionId);

        // The value is the literal text [approval_status], not the state computed by
        // getApprovalReportInformation.
        MainPageEntry approvalStateEntry = new MainPageEntry(
                "approval_state",
                "[approval_status]",
                true,
                3);
        fieldMap.add(approvalStateEntry);

        // Metadata pairs become entries with the left value as key and the right as value, in the
        // model's order.
        if (proofReportData.getMetaData() != null) {
            for (Pair<String, String> entry : proofReportData.getMetaData()) {
                MainPageEntry attribute = new MainPageEntry(
                        entry.getLeft(),
                        entry.getRight(),
                        true,
                        3);
                fieldMap.add(attribute);
            }
        }

        MainPageEntry downloadedOnEntry = new MainPageEntry(
                "downloaded",
                proofReportData.getDownloadedOn(),
                true,
                3);
        fieldMap.add(downloadedOnEntry);

        MainPageEntry downloadedByEntry = new MainPageEntry(
                "by",
                proofReportData.getDownloadedBy(),
                true,
                3);
        fieldMap.add(downloadedByEntry);

        return fieldMap;
    }

    /**
     * Renders page 1, whose box is at zero-based index 0 of the align info; an align info that is
     * not a GraphicAlignInfo fails the cast and is wrapped in the thumbnail error.
     */
    @Override
    public CompletableFuture<byte[]> getMainThumbnail(AlignInfo aligninfo, int version) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                int pageNo = 1;
                String docVersionId = proofReportData.getDocVersionMap().get(version);
                GraphicAlignInfo graphicAlignInfo = (GraphicAlignInfo) aligninfo;
                return proofReportService.getFullPageThumbnail(docVersionId, pageNo,
                        graphicAlignInfo.getPageBoxForPage(pageNo - 1).mediabox);
            } catch (Exception e) {
                throw new WebCenterRemoteException(UNKNOWN_EXCEPTION,
                        "Unable to fetch the 1st page thumbnail of the document", e);
            }
        }, futureExecutor);
    }

    /**
     * Returns one zoom-in image per preview request, keyed by request ID; a later request with the
     * same ID replaces the earlier image.
     */
    @Override
    public CompletableFuture<Map<Long, byte[]>> getRenderPreviewRequests(
            Map<Integer, List<RenderPreviewRequest>> renderPreviewRequests, int version) {
        
        // With annotation details off, an already completed empty map is returned.
        if (!proofReportData.isAnnotationDetails())
            return CompletableFuture.completedFuture(Collections.emptyMap());

        return CompletableFuture.supplyAsync(() -> {
            try {
            Map<Long, byte[]> zoomins = new HashMap<Long, byte[]>();
            for (Map.Entry<Integer, List<RenderPreviewRequest>> renderPreviewRequest : renderPreviewRequests.entrySet()) {

                String docVersionId = proofReportData.getDocVersionMap().get(version);
                // Request map keys are zero-based page indexes, while the stored page dimensions
                // use 1-based numbers, so key 0 reads page 1.
                Integer pageNumber = renderPreviewRequest.getKey() + 1;
                List<Double> mediabox = proofReportData.getDocumentPageDimensions()
                        .get(docVersionId).get(pageNumber);

                // The page height in points is taken from the mediabox that getAlignInfo stored in
                // millimetres, so that task must have completed for this version.
                double mm2points = 72 / 25.4;
                // page height in points, used to flip the viewport's y coordinates
                double mediaheight = mm2points * (mediabox.get(3) - mediabox.get(1));

                List<RenderPreviewRequest> annotationsDimensionList = renderPreviewRequest.getValue();

                for (RenderPreviewRequest annotationView : annotationsDimensionList) {
                    List<Double> viewPort = new ArrayList<>();
                    // The viewport [x0, y0, x1, y1] is flipped so y0 and y1 swap roles and stay in
                    // low-high order: with a height of 841.89, [10, 20, 110, 120] becomes [10,
                    // 721.89, 110, 821.89].
                    viewPort.add(annotationView.viewPort.get(0));
                    viewPort.add(mediaheight - annotationView.viewPort.get(3));
                    viewPort.add(annotationView.viewPort.get(2));
                    viewPort.add(mediaheight - annotationView.viewPort.get(1));

                    byte[] zoomin = proofReportService.fetchThumbnail(docVersionId, viewPort, annotationView.window,
                            pageNumber);
                    // A failed preview on any page aborts the whole map through the catch below.
                    zoomins.put(annotationView.id, zoomin);
                }
            }
            return zoomins;
        } catch (Exception e) {
            throw new WebCenterRemoteException(UNKNOWN_EXCEPTION,
                        "Error generating the zoomins for the Proof report", e);
        }
    }, futureExecutor);
    }

    // TODO remove the getRequesterMail method
    public String getRequesterMail() {
        return "example@example.com";
    }

    // TODO remove the getThumbnailFromURI method
    @Override
    public CompletableFuture<byte[]> getThumbnailFromURI(int version, Map<Integer, String> thumbnailUrisOption) {
        // Reads the resource path stored for the version and returns the classpath resource's
        // bytes; an IOException is printed and gives null.
        return CompletableFuture.supplyAsync(() -> {
            try {
                String url = thumbnailUrisOption.get(version);
                try (InputStream in = getClass().getResourceAsStream(url)) {
                    return IOUtils.toByteArray(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }, futureExecutor);
    }

    @Override
    // TODO remove the getThumbnailUris method
    public CompletableFuture<Map<Integer, String>> getThumbnailUris(List<Integer> versions) {
        // Maps only version 1 to the classpath resource /thumbnail.png, whatever versions are
        // asked for.
        return CompletableFuture.supplyAsync(() -> {
            Map<Integer, String> map = new HashMap<Integer, java.lang.String>();
            map.put(1, "/thumbnail.png");
            return map;
        }, futureExecutor);
    }

    /**
     * Renders a full-page thumbnail for each page key in the annotation map, using that page's
     * mediabox from the align info.
     */
    @Override
    public CompletableFuture<Map<Integer, byte[]>> getThumbnails(Map<Integer, List<Annotation>> annotationMap,
            int version, AlignInfo alignInfo) {
        if (!proofReportData.isAnnotationDetails())
            return CompletableFuture.completedFuture(new HashMap<Integer, byte[]>());

        return CompletableFuture.supplyAsync(() -> {
            Map<Integer, byte[]> thumbnails = new HashMap<Integer, byte[]>();
            String docVersionId = proofReportData.getDocVersionMap().get(version);
            for (Integer pgNo : annotationMap.keySet()) {
                // Keys of 1 or below get no thumbnail here; getMainThumbnail renders page 1
                // separately.
                if (pgNo <= 1)
                    continue;
                try {
                    // Page numbers are 1-based here and box indexes zero-based, so page 2 uses the
                    // box at index 1.
                    GraphicAlignInfo graphicAlignInfo = (GraphicAlignInfo) alignInfo;
                    thumbnails.put(pgNo, proofReportService.getFullPageThumbnail(docVersionId, pgNo,
                            graphicAlignInfo.getPageBoxForPage(pgNo - 1).mediabox));
                } catch (Exception e) {
                    // The first page that fails ends the task, and none of the thumbnails gathered
                    // so far are returned.
                    throw new WebCenterRemoteException(UNKNOWN_EXCEPTION,
                            "Error while fetching the full page thumbnail to add to the proof report", e);
                }
            }
            return thumbnails;
        }, futureExecutor);
    }

    /**
     * Requests the Language instance for the name dummy on the pool.
     */
    public CompletableFuture<Language> getUserLanguage() {
        return CompletableFuture.supplyAsync(() -> Language.getInstance("dummy"), futureExecutor);
    }

    /**
     * Lists the versions present in docVersionMap; a null map completes with null.
     */
    public CompletableFuture<List<Integer>> getVersionsWithContent() {
        return CompletableFuture.supplyAsync(() -> {
            if (proofReportData.getDocVersionMap() != null) {
                // More than one key returns all of them in the map's iteration order; otherwise
                // the single key is returned as a one-element list.
                if (proofReportData.getDocVersionMap().keySet().size() > 1) {
                    return proofReportData.getDocVersionMap().keySet().stream().collect(Collectors.toList());
                } else {
                    Integer version = proofReportData.getDocVersionMap().keySet().iterator().next();
                    return Arrays.asList(version);
                }
            }
            return null;
        }, futureExecutor);
    }

    /**
     * Does no work and returns an already completed future.
     */
    public CompletableFuture<Void> updateThumbnails(List<Integer> versions) {
        return CompletableFuture.<Void>completedFuture(null);
    }
}
