package com.dorviza.webcenter.renderfw.utils;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.src.util.IdGenerator;

import org.json.JSONObject;

/**
 * A uid is either a plain id or a JSON object string holding the keys below.
 */
public class ItemUidUtils {
    public static final String KEY_VERSIONUID = "versionUid";
    public static final String KEY_REFLINKUID = "refLinkUid";
    public static final String KEY_SOURCEID = "sourceid";
    public static final String KEY_DOCREFID = "docRefId";
    public static final String KEY_REFPROP_VERSIONID = "versionId";
    public static final String KEY_PARENTUID = "parentUid";
    public static final String KEY_CONTEXTUID = "contextUid";
    public static final String KEY_TASKTYPEUID = "taskTypeUid";
    public static final String KEY_PROJECTID = "projectId";
    public static final String KEY_FORCEDREADONLY = "forcedReadOnly";

    /**
     * The idKey might not be there, or not be an id format. If so, return
     * null
     * Use this for expected ID formats. otherwise use extractInfo
     */
    public static String extractId(String uid, String idKey) {
        // org.json throws JSONException if uid is not a JSON object. A missing key gives null.
        String id = new JSONObject(uid).optString(idKey, null);
        if (id != null && IdGenerator.isIDFormat(id)) {
            return id;
        } else {
            return null;
        }
    }

    /**
     * Unlike extractId, the value is returned without any id format check.
     */
    public static String extractInfo(String uid, String idKey) {
        String id = new JSONObject(uid).optString(idKey, null);
        return id;
    }

    /**
     * Null and plain ids are returned unchanged. Otherwise the versionUid value is returned
     * decoded if it is typed DOCVERSIONS, else the input comes back.
     */
    public static String extractDocRefEntryVersionUid(String decodedUid) {
        if (decodedUid == null) {
            return decodedUid;
        } else if (IdGenerator.isIDFormat(decodedUid)) {
            return decodedUid;
        }else {
            // first test for encoded uid
            String decodedDocVerUid = TypedIdEncoding.extractIfResultOfType(RFDataObjectTypeEnum.DOCVERSIONS,
                    extractInfo(decodedUid, "versionUid")).orElse(null);
            if (decodedDocVerUid != null) {
                return decodedDocVerUid;
            }

            return decodedUid;
        }
    }

    public static String getTemplate(String uid) {
        // Get the source template id from a decoded uid
        String sourceid = extractId(uid, KEY_SOURCEID);
        if (sourceid != null) {
            return sourceid;
        } else {
            return null;
        }
    }

    public static String getExternalId(String uid) {
        return extractInfo(uid, "externalId");
    }

    public static String getSourceId(String uid) {
        return extractId(uid, KEY_SOURCEID);
    }

    /**
     * The result is a DOCVERSIONS typed id wrapping JSON that holds both typed ids.
     */
    public static String createDocVersionUIDfromRefContext(String docVerId, String docRefLinkId) {
        String refPropLinkUid = TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.REFPROPLINK,
                docRefLinkId);
        String versionUid = TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, docVerId);
        JSONObject composite = new JSONObject();
        composite.put(KEY_VERSIONUID, versionUid);
        composite.put(KEY_REFLINKUID, refPropLinkUid);
        return TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, composite.toString());
    }

    /**
     * As createDocVersionUIDfromRefContext, with the item the reference is shown from, the
     * attribute that holds it and the project it is shown in; a null part is left out.
     */
    public static String createDocVersionUIDfromContext(String docVerId, String referencedFromId,
            RFDataObjectTypeEnum referencedFromType, String docRefLinkId, String attributeId, String projectId) {
        JSONObject composite = new JSONObject();
        composite.put(KEY_VERSIONUID, TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, docVerId));
        if (docRefLinkId != null) {
            composite.put(KEY_REFLINKUID, TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.REFPROPLINK, docRefLinkId));
        }
        if (referencedFromId != null && referencedFromType != null) {
            composite.put(KEY_PARENTUID, TypedIdEncoding.toTypedId(referencedFromType, referencedFromId));
        }
        composite.put("attributeId", attributeId);
        composite.put("projectId", projectId);
        return TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, composite.toString());
    }

    public static String createDocVersionUIDfromContext(String docVerId, String referencedFromId,
            RFDataObjectTypeEnum referencedFromType, String docRefLinkId, String attributeId) {
        return createDocVersionUIDfromContext(docVerId, referencedFromId, referencedFromType, docRefLinkId, attributeId, null);
    }

    /**
     * The REFPROPLINK typed id that stands for a reference link of an item being copied, before the
     * copy has its own link: the uid of the copy and the id of the original link.
     */
    public static String createRefLinkUidPartOfCopy(String parentUidOfCopy, String originalDocRefLinkId) {
        JSONObject composite = new JSONObject();
        composite.put(KEY_PARENTUID, parentUidOfCopy);
        composite.put(KEY_DOCREFID, originalDocRefLinkId);
        return TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.REFPROPLINK, composite.toString());
    }

    public static String createDocumentUidForNewVersionUid(String versionUid) {
        JSONObject json = new JSONObject();
        json.put("versionUid", versionUid);
        return TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCUMENTS, json.toString());
    }

    public static boolean isNewDocument(String uid) {
        if (!IdGenerator.isIDFormat(uid)) {
            String sourceID = extractId(uid, KEY_SOURCEID);
            String uploadID = extractInfo(uid, "uploadid");
            // A valid source id or any upload id marks a new document.
            return sourceID != null || uploadID != null;
        } else {
            // We received an ID, not a JSON object
            return false;
        }
    }

    public static boolean isNewDocumentVersion(String uid) {
        if (!IdGenerator.isIDFormat(uid)) {
            String docversionid = extractInfo(uid, "docVersionId");
            String uploadID = extractInfo(uid, "uploadid");
            // Unlike isNewDocument, both keys must be present.
            return (docversionid != null && uploadID != null);
        } else {
            // We received an ID, not a JSON object
            return false;
        }
    }

    /**
     * The id held under idKey, which may be a typed id (its content is returned) or a plain id.
     */
    public static String extractUid(String uid, String idKey) {
        String value = extractInfo(uid, idKey);
        if (value == null || IdGenerator.isIDFormat(value)) {
            return value;
        }
        return TypedIdEncoding.extractId(value);
    }

    /**
     * A new task uid holds the task type ("taskTypeUid") and the project it is created in
     * ("contextUid").
     */
    public static boolean isNewTaskUid(String uid) {
        return uid != null && !IdGenerator.isIDFormat(uid) && extractInfo(uid, KEY_TASKTYPEUID) != null;
    }

    public static String getTaskTypeId(String uid) {
        return extractUid(uid, KEY_TASKTYPEUID);
    }

    /**
     * The uid under which a project is shown that must not be edited in this context.
     */
    public static String makeForcedReadOnlyProjectId(String projectId) {
        JSONObject json = new JSONObject();
        json.put(KEY_PROJECTID, projectId);
        json.put(KEY_FORCEDREADONLY, true);
        return json.toString();
    }

    public static boolean isForcedReadOnlyProject(String uid) {
        return uid != null && !IdGenerator.isIDFormat(uid) && new JSONObject(uid).optBoolean(KEY_FORCEDREADONLY);
    }

    /**
     * A new document made from a document template: a creation uid with a template name and no
     * source, upload or external document.
     */
    public static boolean isNewDocumentFromTemplate(String uid) {
        if (uid == null || IdGenerator.isIDFormat(uid)) {
            return false;
        }
        return extractInfo(uid, "docTemplateName") != null && getSourceId(uid) == null
                && extractInfo(uid, "uploadid") == null && getExternalId(uid) == null;
    }

    /**
     * An existing document version, or a new document that is being created.
     */
    public static boolean isCloneableDocument(String uid) {
        return IdGenerator.isIDFormat(uid) || (uid != null && isNewDocument(uid));
    }

    /**
     * The DOCVERSIONS typed uid of a document version shown in the context of a project or a task.
     * A version shown in a project has that project as its primary project.
     */
    public static String wrapDocVersionUIDWithContext(String docVerId, String contextId, RFDataObjectTypeEnum contextType) {
        JSONObject composite = new JSONObject();
        composite.put(KEY_VERSIONUID, TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, docVerId));
        composite.put(KEY_CONTEXTUID, TypedIdEncoding.toTypedId(contextType, contextId));
        if (contextType == RFDataObjectTypeEnum.PROJECTS) {
            composite.put("primaryProjectUid", TypedIdEncoding.toTypedId(contextType, contextId));
        }
        return TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, composite.toString());
    }
}
