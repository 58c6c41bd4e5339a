package com.dorviza.webcenter.renderfw.dataplugins.entrypoint;

import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams.RenderFWExecutionParams;
import com.dorviza.webcenter.renderfw.editing.EditDelta;
import com.dorviza.webcenter.renderfw.editing.EditFormSubmit;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.CopyDocumentsParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class RenderFWFormAPI {

    @FunctionalInterface
    public interface FormCallback {
        void build(Api api);
    }

    @FunctionalInterface
    private interface EncodedUidHelperCallback {
        void build(JSONObject jsonObject);
    }


    /**
     * Runs the callback to queue edits, saves them all in one call, then fills each CreatedId from
     * the save feedback. If the callback throws, save is never reached and nothing is sent.
     */
    public static SaveFeedback submitForm(String userSessionId, RenderFWExecutionParams renderFWExecutionParams, FormCallback callback){
        Api api = new Api();
        // The callback only queues deltas and trackers on the Api. Nothing reaches the server
        // until it returns.
        callback.build(api);

        EditFormSubmit form = new EditFormSubmit(api.deltas, false);
        SaveFeedback feedback = new SaveFeedback();
        // One save covers every queued delta, in the order they were pushed.
        EjbSetup.withContextNoReturn((ctx, ejbsetup)-> ResultEditAPI.save(ctx, userSessionId, form, feedback, SearchTimingInfo.NO_TIMINGS, renderFWExecutionParams));

        // Trackers are set only after save returns, so CreatedId.get() gives null while the
        // callback is still running. Each lookup uses the uid the CREATE delta was queued under.
        api.idTrackers.forEach(tracker -> {
            String uid = tracker.getLeft();
            String newId = feedback.getNewWebcenterId(uid);
            tracker.getRight().set(newId);
        });

        return feedback;
    }

    /**
     * Holds an id that is known only after submitForm has saved. A tracker is only ever set
     * through submitForm.
     */
    public static class CreatedId {
        private String id;

        public String get() {
            return id;
        }

        public void set(String id) {
            this.id = id;
        }
    }

    /**
     * Collects the deltas for one submission. Both counters start at zero for each instance, so
     * generated uids and delta ids are unique only within one submitForm call.
     */
    public static class Api {
        private int uniqueCounter = 0;
        private int nextDeltaId = 0;
        private List<EditDelta> deltas = new ArrayList<>();
        private List<Pair<String, CreatedId>> idTrackers = new ArrayList<>();

        /**
         * Private, so an Api can only be obtained through submitForm's callback.
         */
        private Api() {
        }

        // Used to make sure the "uid" part of a row uid is unique.
        private int pageClockTick(){
            // The first call returns 1. Without this tick, two creates from the same template
            // would encode identical JSON and share one uid.
            uniqueCounter++;
            return uniqueCounter;
        }

        // Gets an incremental id for the next delta.
        private long incrementDeltaId(){
            nextDeltaId++;
            // Gives 1, 2 and so on, in push order.
            return nextDeltaId;
        }

        // Encodes the JSON built by the callback as a typed id of the given object type.
        private String makeEncodedUidHelper(RFDataObjectTypeEnum objectType, EncodedUidHelperCallback builder){
            JSONObject idContents = new JSONObject();
            builder.build(idContents);
            return TypedIdEncoding.toTypedId(objectType, idContents.toString());
        }

        // Queues an edit delta with the given uid and editfieldid.
        private void pushDelta(String uid, String editfieldid, JSONObject data) {
            // The data is serialized here, so later changes to the JSONObject do not alter the
            // queued delta.
            deltas.add(new EditDelta(uid, editfieldid, data.toString(), incrementDeltaId()));
        }

        // project

        // Creates a new project without a template.
        // Returns the uid for the row that will hold the newly created project.
        public String createProject(CreatedId idTracker) {
            return createProjectFromTemplate(idTracker, null);
        }
        public String createProjectFromTemplate(CreatedId idTracker, String templateId) {
            String uid = makeEncodedUidHelper(RFDataObjectTypeEnum.PROJECTS, (id -> {
                id.put("_", pageClockTick());
                // Template to copy from, null for an empty project
                id.put("sourceid", templateId);
            }));

            // The CREATE delta carries empty data. The template and the tick travel inside the uid
            // itself.
            pushDelta(uid, "CREATE", new JSONObject());

            // Without a tracker, the new project's id is not handed back. The returned uid can
            // still address further deltas in the same submission.
            if(idTracker != null) {
                idTrackers.add(new Pair<>(uid, idTracker));
            }

            return uid;
        }

        // Sets the name of the project
        public void setProjectName(String encodedTypedProjectId, String projectName) {
            JSONObject nameInfo = new JSONObject();
            nameInfo.put("value", projectName);
            nameInfo.put("autonaming_mode", "no_autonaming");
            setFieldComplex(encodedTypedProjectId,"db_name", nameInfo);
        }

        // Registers that the given project "is a" child of the given mother project
        public void setChildProject(String encodedTypedProjectId, String encodedTypedMotherProjectId) {
            JSONObject data = new JSONObject();
            // Sent as a list that holds only the given mother project.
            data.put("value", Collections.singletonList(encodedTypedMotherProjectId));
            setFieldComplex(encodedTypedProjectId,"db_parentProjects", data);
        }

        // Sets the value of an attribute for the current project
        public void setAttributeToProject(String encodedTypedProjectId, String attributeId, String attributeValue) {
            String editFieldId = "db_attr_" + attributeId;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", attributeValue);
            pushDelta(encodedTypedProjectId, editFieldId, jsonObject);
        }

        // Returns a helper to send edit commands for this doc reference attribute
        public DocumentReferenceApi getDocumentReferenceAttribute(String encodedTypedProjectId, String attributeId) {
            return new DocumentReferenceApi(this, encodedTypedProjectId, attributeId);
        }

        // Assigns users to the given role of the project through the given attribute value
        public void inviteUserToProjectUnderRole(String encodedTypedProjectId, String roleId, String attributeName, String attributeValue) {
            String editFieldId = "db_role" + roleId;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("attr_name", attributeName);
            jsonObject.put("value", attributeValue);
            jsonObject.put("project_id", encodedTypedProjectId);
            jsonObject.put("action", "role_assignment_through_attribute");

            pushDelta(encodedTypedProjectId, editFieldId, jsonObject);
        }

        // document version

        // Copies a doc version into the given project
        public void copyDocVersionToProject(String encodedTypedProjectId, String docVersionId, CopyDocumentsParameters copyDocumentsParameters) {
            // No tracker is registered here, so the id of the copy is not reported back to the
            // caller.
            String uid = makeEncodedUidHelper(RFDataObjectTypeEnum.DOCVERSIONS, (id -> {
                id.put("_", pageClockTick());
                id.put("sourceid", docVersionId);
                id.put("targetFolder", copyDocumentsParameters.folderName);
                id.put("context", encodedTypedProjectId);
                // Copy options
                id.put("copyViewerAnnotations", copyDocumentsParameters.copyAnnotations);
                id.put("source_upload_new_version", copyDocumentsParameters.copyAsNewVersion);
                id.put("source_upload_new_revision", copyDocumentsParameters.copyAsNewRevision);
            }));

            pushDelta(uid, "CREATE", new JSONObject());
        }

        // Links a doc version
        public void linkDocVersionToProject(String projectUid, String docVersionId, String folderName) {
            String encodedDocVersionId = TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, docVersionId);
            JSONObject data = new JSONObject();
            data.put("op", "add");
            data.put("targetFolder", folderName);
            data.put("project", projectUid);
            // The delta is keyed on the doc version's typed id, and the project goes in the
            // payload.
            pushDelta(encodedDocVersionId, "db_projects", data);
        }

        // Moves a doc version from one project to another
        public void moveDocVersionToProject(String projectUid, String docVersionId, String folderName, String oldProjectId ) {
            String encodedDocVersionId = TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, docVersionId);
            JSONObject data = new JSONObject();
            data.put("op", "replace");
            data.put("targetFolder", folderName);
            data.put("project", projectUid);
            // "replace" together with fromproject names the project the version leaves.
            data.put("fromproject", oldProjectId);
            pushDelta(encodedDocVersionId, "db_projects", data);
        }

        // regular fields

        // Directly sets a simple text value on a field.
        public void setFieldSimpleText(String uid, String editfieldid, String value) {
            JSONObject valueObj = new JSONObject();
            valueObj.put("value", value);
            pushDelta(uid, editfieldid, valueObj);
        }

        // More flexible variant if you want to pass through an object as value to set options
        public void setFieldComplex(String uid, String editFieldId, JSONObject valueObject) {
            pushDelta(uid, editFieldId, valueObject);
        }

    }

    public static class DocumentReferenceApi {

        private Api api;
        private String uid;
        private String attributeId;
        private String fieldId;

        public DocumentReferenceApi(Api api, String uid, String attributeId) {
            this.api = api;
            this.uid = uid;
            this.attributeId = attributeId;
            // Uses the same prefix as setAttributeToProject, so both address the same attribute
            // field.
            this.fieldId = "db_attr_" + attributeId;
        }

        // Clears the document reference
        public void clearDocumentReference() {
            JSONObject clearDocRef = new JSONObject();
            clearDocRef.put("op", "clear");
            api.setFieldComplex(uid, fieldId, clearDocRef);
        }

        public ReferencePropertiesLinkApi addDocToDocumentReference(String versionId) {
            return addDocToDocumentReference(versionId, null);
        }

        // Adds a document reference, with optional source id parameter for reference properties attachment.
        // Returns a helper to set reference properties
        public ReferencePropertiesLinkApi addDocToDocumentReference(String versionId, String refPropsSourceId) {
            String docRefAttributeUid = RFDataObjectTypeEnum.ATTRIBUTES.toTypedId(attributeId);
            String newRefLinkUid = api.makeEncodedUidHelper(RFDataObjectTypeEnum.REFPROPLINK, (id -> {
                // This tick is the only one in a reference add. It keeps every link uid distinct
                // when the same version is added twice.
                id.put("_", api.pageClockTick());
                id.put("attributeUid", docRefAttributeUid);
                // A null refPropsSourceId drops the key, as a null template does for projects.
                id.put("sourceid", refPropsSourceId);
            }));
            String contextUid = uid;
            String versionUid = RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(versionId);
            // This uid has no tick of its own. It stays unique through newRefLinkUid, which
            // carries one.
            String referencedVersionUid = api.makeEncodedUidHelper(RFDataObjectTypeEnum.DOCVERSIONS, (id -> {
                id.put("attributeUid", docRefAttributeUid);
                id.put("versionUid", versionUid);
                id.put("refLinkUid", newRefLinkUid);
                id.put("contextUid", contextUid);
            }));

            JSONObject addDocRefs = new JSONObject();
            addDocRefs.put("op", "add");
            addDocRefs.put("uid", referencedVersionUid);

            api.setFieldComplex(uid, fieldId, addDocRefs);

            // Reference properties are queued against the same link uid that is encoded into the
            // add delta above.
            return new ReferencePropertiesLinkApi(api, newRefLinkUid);
        }


    }

    public static class ReferencePropertiesLinkApi {

        private Api api;
        private String uid;

        public ReferencePropertiesLinkApi(Api api, String uid) {
            this.api = api;
            this.uid = uid;
        }

        public void setReferenceProperty(String attributeId, String attributeValue) {
            String editFieldId = "db_refprop_" + attributeId;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", attributeValue);
            // Goes into the shared Api queue, so the delta is numbered in sequence with all other
            // edits.
            api.pushDelta(uid, editFieldId, jsonObject);
        }

    }

}
