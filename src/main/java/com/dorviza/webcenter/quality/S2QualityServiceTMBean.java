/*
 * Manages quality inspection runs stored as content streams on a document version, and the
 * per-user reviews embedded in a run's result JSON. Completed runs are found by listing streams
 * whose node name starts with a fixed prefix, then reading each run's properties stream. A run's
 * result stream is the JSON document that user reviews are read from and written back to. Add and
 * delete parse that JSON, change it under a per-run lock, and upload it again with an audit-trail
 * event attached. Every review operation first validates the request and VIEW permission on the
 * version.
 */
package com.dorviza.webcenter.quality;

import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.ContentStreamSDKBean;
import com.dorviza.wcrsdk.v1.DocumentVersionsSDKBean;
import com.dorviza.wcrsdk.v1.DocumentsSDKBean;
import com.dorviza.wcrsdk.v1.Validator;
import com.dorviza.wcrsdk.v1.requests.DownloadContentStreamRequest;
import com.dorviza.wcrsdk.v1.requests.UploadContentStreamRequest;
import com.dorviza.webcenter.comply.SingleReviewRequest;
import com.dorviza.webcenter.dal.documentversionsubdata.DocVersionCloudContentStreamDB;
import com.dorviza.webcenter.dao.interfaces.FileAPIDao;
import com.dorviza.webcenter.document.dto.ContentStreamDownloadConfiguration;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.enums.PermissionType;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewAddedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewDeletedEvent;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filewriter.ContentStreamWriterBean;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.javascript.api.impl.WebCenterJSQualityUserReview.UserReviewStatus;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.documentversionsubdata.DocVersionContentStream;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.CustomPermissionContext;
import com.dorviza.webcenter.src.util.LoginContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stateless bean with bean-managed transactions. Reads go straight through the content-stream DAO
 * and file API, while writes go through a content stream writer bean.
 */
@Stateless(name = "S2QualityServiceTM")
@LocalBean
@Remote(S2QualityServiceTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class S2QualityServiceTMBean implements S2QualityServiceTM {


    private static final Logger logger = LogMgr.getLogger(S2QualityServiceTMBean.class);

    /** Node name prefix used when persisting quality inspection run result nodes in the filestore. */
    private static final String QUALITY_SERVICE_NODE_PREFIX = "/QIResponse-";

    /** Name of the properties content stream belonging to a quality run. */
    private static final String PROPERTIES_CONTENT_STREAM = "properties.json";

    /** Name of the content stream belonging to the response/results of a quality run. */
    private static final String RESULT_CONTENT_ID = "response-page-1";

    @Inject
    private Validator validator;
    @Inject
    private LoginContext loginContext;
    @Inject
    private FileAPIDao fileAPI;

    /**
     * Looks up content stream rows by version, node name and content ID. It is used both to list
     * quality runs and to locate a run's result stream.
     */
    @Inject
    private DocVersionCloudContentStreamDB contentStreamDB;

    @Inject
    private ContentStreamSDKBean contentSDK;

    @Inject
    private DocumentsSDKBean documentsSDKBean;

    @Inject
    private DocumentVersionsSDKBean versionSDK;

    @Inject
    private EventBusBean eventbus;

    @Inject
    private AppContext ctx;
    @Inject
    private AccessControlMgr acoMgr;

    @Inject
    private ProjectMgrDB projectMgrDB;

    /**
     * Checks VIEW permission on the version before delegating. The String overload below does no
     * permission check of its own.
     */
    @WCRUser
    public List<QualityRun> getCompletedQualityRuns(ObjectID documentVersionID) {
        validator.validateDocumentVersion(documentVersionID.id(), PermissionType.VIEW.getIndex());
        return getCompletedQualityRuns(documentVersionID.id());
    }

    @Override
    public boolean isQualityRunCompleted(String docVersionID, String module, String profileName) {
        List<QualityRun> completedRuns = getCompletedQualityRuns(docVersionID);
        return completedRuns.stream().anyMatch(qr -> StringUtils.valueEqualsIgnoreCase(qr.module(), module) && StringUtils.valueEqualsIgnoreCase(qr.profileName(), profileName));
    }

    @Override
    public List<QualityRun> getCompletedQualityRuns(String documentVersionID) {
        return getCompletedQualityRuns(documentVersionID, 0);
    }

    /**
     * Lists every properties stream under a node whose name starts with the quality prefix. Each
     * one is parsed, and only runs whose properties report completion are kept. Each run is
     * returned with its node name and the fixed result content ID, so callers address the result
     * stream rather than the properties stream.
     */
    public List<QualityRun> getCompletedQualityRuns(String documentVersionID, int version) {
        List<DocVersionContentStream> contentStreams = contentStreamDB
                .findContentStreamsByNodeNamePrefix(documentVersionID, QUALITY_SERVICE_NODE_PREFIX, PROPERTIES_CONTENT_STREAM,
                        version);
        ArrayList<QualityRun> result = new ArrayList<>();
        contentStreams.forEach(dvcs -> {
            // Each stream gets its own try block. A missing or unreadable file, or bad JSON, skips
            // only that run instead of failing the whole listing.
            try (
                    InputStream input = fileAPI.getContentStream(dvcs).openInputStream();
                    InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {

                S2QualityProperties properties = GSONProvider.gson
                        .fromJson(reader, S2QualityProperties.class);
                // A null result from Gson, such as one caused by an empty properties stream, is
                // skipped rather than dereferenced.
                if (properties != null && properties.isCompleted()) {
                    result.add(new QualityRun(properties.module(), properties.profile(),
                            dvcs.nodeName().orElse(null), RESULT_CONTENT_ID));
                }

            } catch (FileDoesNotExistException | IOException e) {
                logger.log(Level.FINE, "Could not find properties file in filestore", e);
            } catch (JsonSyntaxException e) {
                logger.log(Level.WARNING, "Unable to parse properties JSON", e);
            }
        });
        return result;
    }

    /**
     * Builds a download configuration for the result stream under the given node. No permission
     * check is made here beyond whatever the content SDK applies.
     */
    @Override
    public Optional<ContentStreamDownloadConfiguration> getQualityRunResult(
            String docVersionID, String nodeName) {

        return contentSDK.findDownloadConfiguration(ObjectID.of(docVersionID),
                DownloadContentStreamRequest.builder().nodeName(nodeName).contentID(RESULT_CONTENT_ID)
                        .build());
    }

    /**
     * Creates the caller's review at the given result/object location, or updates it if one
     * already exists. The result JSON is then written back. An add always uploads, but an update
     * uploads only when the serialized JSON actually differs. In both cases an Added or Changed
     * audit event is attached to the write.
     */
    public UserReviewsResult addOrUpdateUserReview(
            ObjectID versionId,
            SingleReviewRequest request
    ) {
        validateRequest(versionId, request, true);

        String profileName = request.profileName();
        String module = request.module();

        SingleReviewRequest.ReviewLocation location = request.location();
        int resultIdx = location.resultIndex();
        Integer objectIdx = location.objectIndex();

        // Resolves the result stream of the completed run matching profile and module, using
        // version 0. Without one, there is nothing to attach a review to.
        Optional<DocVersionContentStream> optContentStream = findContentStream(versionId.id(), profileName, module, 0);
        if (optContentStream.isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, "No such results");
        }

        // The lock is keyed by version, profile, module and stream version. Two concurrent
        // reviewers of the same run therefore cannot both read the old JSON and overwrite each
        // other's change.
        try (ContentStreamConcurrencyHelper.LockSession streamLock =
                ContentStreamConcurrencyHelper.lock(versionId, profileName, module, 0)) {

            // If the stream cannot be read or parsed, this throws instead of yielding an empty
            // object.
            JsonObject root = loadExistingRootJson(optContentStream.get());

            // Passing true lets the helper create the userReviews array along the path when it is
            // absent.
            JsonArray userReviewsArray = UserReviewsJsonHelper.navigateUserReviews(root, resultIdx, objectIdx, true);

            UserReviewsJsonHelper.CheckAndResultNames names =
                    UserReviewsJsonHelper.resolveCheckAndResultNames(root, resultIdx, objectIdx);
            String checkName = names.checkName();
            String resultName = names.resultName();

            CurrentUser currentUser = resolveCurrentUser();

            // Reviews are matched by login user ID, so each user holds at most one review per
            // location as far as this code adds them.
            JsonObject existingReview = UserReviewsJsonHelper.findExistingReview(userReviewsArray, currentUser.userId());
            boolean created = false;

            String oldStatus = null;
            String oldComment = null;

            if (existingReview == null) {
                existingReview = UserReviewsJsonHelper.createReview(
                        userReviewsArray,
                        currentUser.userId(),
                        currentUser.firstName(),
                        currentUser.surName(),
                        currentUser.email(),
                        currentUser.userName(),
                        request.comment(),
                        request.status()
                );
                // This flag later selects the Added event and forces the upload past the
                // unchanged-content check.
                created = true;
            } else {
                // Capture old values before update
                if (existingReview.has("reviewStatus")) {
                    // Old values are read before updateReview mutates the same JsonObject in
                    // place. Afterwards they would already be overwritten.
                    oldStatus = existingReview.get("reviewStatus").getAsString();
                }
                if (existingReview.has("comment")) {
                    oldComment = existingReview.get("comment").getAsString();
                }
                UserReviewsJsonHelper.updateReview(existingReview, request.comment(), request.status());
            }

            // The version, its projects, the operator and the document name are loaded only to
            // fill in the audit event. A missing document gives an empty name rather than an
            // error.
            DocVersion docVersion = versionSDK.loadVersion(versionId.id(), PermissionType.VIEW);
            List<String> projectIds = getProjectIdsForDocVersion(docVersion);

            // Build event
            Operator operator = acoMgr.getOperator(loginContext.getAco());
            Document document = documentsSDKBean.loadDocument(docVersion.getDocumentID(), PermissionType.VIEW);
            String documentName = document != null ? document.getName() : "";

            String versionNumber = docVersion.getDocumentVersionNumber();

            EBEvent event;
            if (created) {
                event = new QualityInspectionUserReviewAddedEvent(
                        ctx,
                        operator,
                        docVersion.getObjectID(),
                        projectIds,
                        documentName,
                        versionNumber,
                        profileName,
                        resultIdx,
                        objectIdx,
                        checkName,
                        resultName,
                        request.status(),
                        request.comment()
                );
            } else {
                // New values are read back from the updated JSON object, not from the request. The
                // event therefore reflects what updateReview actually stored.
                String newStatus = existingReview.has("reviewStatus") ? existingReview.get("reviewStatus").getAsString() : null;
                String newComment = existingReview.has("comment") ? existingReview.get("comment").getAsString() : null;

                event = new QualityInspectionUserReviewChangedEvent(
                        ctx,
                        operator,
                        docVersion.getObjectID(),
                        projectIds,
                        documentName,
                        versionNumber,
                        profileName,
                        resultIdx,
                        objectIdx,
                        checkName,
                        resultName,
                        oldStatus,
                        oldComment,
                        newStatus,
                        newComment
                );
            }

            // When updating, force is false. If the user resubmits the same status and comment,
            // the JSON compares equal and nothing is uploaded. The Changed event then goes
            // nowhere, because it is attached only to the writer.
            return persistIfChanged(optContentStream.get(), root, created, event);
        }
    }

    @NotNull
    private List<String> getProjectIdsForDocVersion(DocVersion docVersion) {
        List<Project> projects = new ArrayList<>();
        try {
            projectMgrDB.loadProjectsUsingDocument(ctx, docVersion.getDocumentID(), projects, true);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to load projects for document", e);
        }
        return projects.stream().map(BaseObject::getObjectID).toList();
    }

    /**
     * Removes the caller's own review at the given location. The result carries the current JSON
     * and whether a review was actually removed. An upload and a Deleted audit event happen only
     * when something was removed.
     */
    public UserReviewsResult deleteUserReview(
            ObjectID versionId,
            SingleReviewRequest request
    ) {
        validateRequest(versionId, request, true);

        String profileName = request.profileName();
        String module = request.module();

        Optional<DocVersionContentStream> optContentStream =
                findContentStream(versionId.id(), profileName, module, 0);
        if (optContentStream.isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, "No such results");
        }

        try (ContentStreamConcurrencyHelper.LockSession streamLock =
                ContentStreamConcurrencyHelper.lock(versionId, profileName, module, 0)) {

            // Unlike add, a stream that cannot be read falls back to an empty object. Navigation
            // then finds no reviews array, and the call reports deleted=false instead of failing.
            JsonObject root = loadRootJson(optContentStream);

            SingleReviewRequest.ReviewLocation location = request.location();
            int resultIdx = location.resultIndex();
            Integer objectIdx = location.objectIndex();

            // Passing false means a missing path is not created, so a delete never adds structure
            // to the JSON.
            JsonArray userReviewsArray =
                    UserReviewsJsonHelper.navigateUserReviews(root, resultIdx, objectIdx, false);
            if (userReviewsArray == null) {
                return UserReviewsResult.builder().json(GSONProvider.gson.toJson(root)).deleted(false).build();
            }

            CurrentUser currentUser = resolveCurrentUser();

            // Look up existing review for audit trail (old values) before deleting
            JsonObject existingReview =
                    UserReviewsJsonHelper.findExistingReview(userReviewsArray, currentUser.userId());
            String oldStatus = null;
            String oldComment = null;
            if (existingReview != null) {
                if (existingReview.has("reviewStatus")) {
                    oldStatus = existingReview.get("reviewStatus").getAsString();
                }
                if (existingReview.has("comment")) {
                    oldComment = existingReview.get("comment").getAsString();
                }
            }

            boolean removed = UserReviewsJsonHelper.removeReview(userReviewsArray, currentUser.userId());

            if (removed) {
                Integer resultIdx1 = location.resultIndex();
                Integer objectIdx1 = location.objectIndex();

                DocVersion docVersion = versionSDK.loadVersion(versionId.id(), PermissionType.VIEW);
                List<String> projectIds = getProjectIdsForDocVersion(docVersion);

                Operator operator = acoMgr.getOperator(loginContext.getAco());
                Document document = documentsSDKBean.loadDocument(docVersion.getDocumentID(), PermissionType.VIEW);
                String documentName = document != null ? document.getName() : "";
                String versionNumber = docVersion.getDocumentVersionNumber();

                UserReviewsJsonHelper.CheckAndResultNames names =
                        UserReviewsJsonHelper.resolveCheckAndResultNames(root, resultIdx1, objectIdx1);
                String checkName = names.checkName();
                String resultName = names.resultName();

                QualityInspectionUserReviewDeletedEvent event =
                        new QualityInspectionUserReviewDeletedEvent(
                                ctx,
                                operator,
                                docVersion.getObjectID(),
                                projectIds,
                                documentName,
                                versionNumber,
                                profileName,
                                resultIdx1,
                                objectIdx1,
                                checkName,
                                resultName,
                                oldStatus,
                                oldComment
                        );

                // Force is true because a removal always changes the JSON. The returned result is
                // ignored, since the response below also needs the deleted flag.
                persistIfChanged(optContentStream.get(), root, true, event);
            }

            return UserReviewsResult.builder().json(GSONProvider.gson.toJson(root)).deleted(removed).build();
        }
    }

    /**
     * Read-only, so only base fields are validated and no lock is taken. If no completed run
     * matches, or its stream cannot be read, the response is an empty JSON object rather than an
     * error.
     */
    public UserReviewsResult getUserReviews(ObjectID versionId, SingleReviewRequest request) {
        validateRequest(versionId, request, false);

        Optional<DocVersionContentStream> optContentStream =
                findContentStream(versionId.id(), request.profileName(), request.module(), 0);

        JsonObject root = loadRootJson(optContentStream);
        return UserReviewsResult.builder().json(GSONProvider.gson.toJson(root)).build();
    }

    /**
     * Snapshot of the logged-in user's identity, as written into a new review.
     */
    private record CurrentUser(String userId, String firstName, String surName, String email, String userName) {
    }

    /**
     * Missing name fields become empty strings. A missing email is derived from the user ID, so
     * user ID "u1" gives "u1@unknown".
     */
    private CurrentUser resolveCurrentUser() {
        AccessControlObject aco = loginContext.getAco();
        String userId = loginContext.getLoginUserID();
        String firstName = aco != null && aco.getUserFirstName() != null ? aco.getUserFirstName() : "";
        String surName = aco != null && aco.getUserLastName() != null ? aco.getUserLastName() : "";
        String email = aco != null && aco.getUserEmail() != null ? aco.getUserEmail() : userId + "@unknown";
        String userName = aco != null && aco.getUserName() != null ? aco.getUserName() : "";
        return new CurrentUser(userId, firstName, surName, email, userName);
    }

    /**
     * Lenient loader. An absent stream, or a load failure reported by loadExistingRootJson, yields
     * an empty object, and the failure's cause is logged.
     */
    private JsonObject loadRootJson(Optional<DocVersionContentStream> opt) {
        if (opt.isPresent()) {
            try {
                return loadExistingRootJson(opt.get());
            } catch (WebCenterRemoteException e) {
                logger.log(Level.WARNING, "Failed to load existing user reviews JSON, starting with empty object", e.getCause());
            }
        }
        return new JsonObject();
    }

    /**
     * Strict loader. Any failure while opening, reading or parsing is rethrown as a file-not-found
     * remote exception, with the original exception kept as the cause.
     */
    private JsonObject loadExistingRootJson(DocVersionContentStream contentStream) {
        try (InputStream input = fileAPI.getContentStream(contentStream).openInputStream();
             InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            return GSONProvider.gson.fromJson(reader, JsonObject.class);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, "Failed to load existing user reviews JSON", e);
        }
    }

    /**
     * Reads version 0 of the stream at the run's node and content ID. It returns "{}" when the
     * stream is missing or unreadable.
     */
    public String getRootJsonString(String docVersionID, QualityRun run) {
        Optional<DocVersionContentStream> streamOpt =
                contentStreamDB.find(docVersionID, run.nodeName(), run.contentID(), 0);
        return loadRootJson(streamOpt).toString();
    }

    /**
     * The profile name must match exactly, while the module matches ignoring case. Of several
     * matching runs, the first one listed is used.
     */
    private Optional<DocVersionContentStream> findContentStream(
            String versionId,
            String profileName,
            String module,
            int version
    ) {
        List<QualityRun> runs = getCompletedQualityRuns(versionId, version);
        Optional<QualityRun> streamDataOpt = runs.stream()
                .filter(run -> run.profileName().equals(profileName) && run.module().equalsIgnoreCase(module))
                .findFirst();

        if (streamDataOpt.isEmpty()) {
            return Optional.empty();
        }

        QualityRun streamData = streamDataOpt.get();
        return contentStreamDB.find(versionId, streamData.nodeName(), streamData.contentID(), version);
    }

    /**
     * Uploads root as the new stream content and attaches event to the write. Unless force is set,
     * the existing content is re-parsed and re-serialized with the same Gson first. A write is
     * skipped when the two strings are equal, so formatting differences alone never trigger a
     * write. If the existing content cannot be read, the code falls through to the upload.
     */
    private UserReviewsResult persistIfChanged(DocVersionContentStream contentStream, JsonObject root, boolean force, EBEvent event) {
        return WebCenterRemoteException.wrap(() -> {
            // Serialize uniformly to compare against existing content
            String jsonString = GSONProvider.gson.toJson(root);

            // Fast-path no-op check unless forced (e.g., structural change)
            if (!force) {
                try (InputStream input = fileAPI.getContentStream(contentStream).openInputStream();
                     InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                    JsonObject existingJson = JsonParser.parseReader(reader).getAsJsonObject();
                    String existingSerialized = GSONProvider.gson.toJson(existingJson);
                    if (existingSerialized.equals(jsonString)) {
                        return UserReviewsResult.builder().json(jsonString).build();
                    }
                } catch (Exception e) {
                    logger.log(Level.FINE, "Failed to read existing JSON for diff check, proceeding with write", e);
                }
            }

            // Create upload request
            UploadContentStreamRequest uploadRequest = UploadContentStreamRequest.builder()
                    .contentID(contentStream.contentID())
                    .nodeName(contentStream.nodeName())
                    .build();

            // Always allow upload within handler
            CustomPermissionContext customPermissions = loginContext.getCustomPermissionContext();
            // The upload elevation is granted only for this write and revoked in finally. The
            // writer is closed before the finally block runs, so closing still happens with
            // elevation in place. The elevation is revoked even if finding the writer, opening it
            // or writing fails.
            try (ContentStreamWriterBean writer = LocalBeanFinder.find(ContentStreamWriterBean.class)) {
                // The event is set before open so that the writer can record it with this upload.
                writer.setAuditTrailEvent(event);
                customPermissions.grantElevation(CustomPermissionContext.CustomPermissions.UPLOAD_CONTENT_STREAM);
                writer.open(ObjectID.of(contentStream.documentVersionID()), uploadRequest);
                writer.write(jsonString.getBytes(StandardCharsets.UTF_8));
            } finally {
                customPermissions.revokeElevation(CustomPermissionContext.CustomPermissions.UPLOAD_CONTENT_STREAM);
            }
            return UserReviewsResult.builder().json(jsonString).build();
        });
    }

    /**
     * Serializes a fresh empty object, which gives "{}".
     */
    private String emptyRootJson() {
        return GSONProvider.gson.toJson(new JsonObject());
    }

    /**
     * Rejects a null request, then requires VIEW permission on the version for both reads and
     * writes. Location fields are validated only when requireLocation is true.
     */
    private void validateRequest(ObjectID versionId, SingleReviewRequest request, boolean requireLocation) {
        if (request == null) {
            throw new IllegalArgumentException("Request is required");
        }
        validator.validateDocumentVersion(versionId.id(), PermissionType.VIEW.getIndex());
        if (requireLocation) {
            request.validateWithLocation();
        } else {
            request.validateBase();
        }
        // Status is optional. When present, it is checked upper-cased, so "approved" is tested as
        // "APPROVED". The original casing is what gets stored.
        if (StringUtils.checkForValue(request.status())) {
            if (!UserReviewStatus.isValid(request.status().toUpperCase())) {
                throw new IllegalArgumentException("Unknown review status: " + request.status());
            }
        }
    }

}
