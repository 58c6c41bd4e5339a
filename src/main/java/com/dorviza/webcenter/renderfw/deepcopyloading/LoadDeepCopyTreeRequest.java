package com.dorviza.webcenter.renderfw.deepcopyloading;

import com.dorviza.webcenter.search.model.instanceconfig.types.SourceSavedSearchInstanceConfig.CopyOperationType;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One tree to load, read from the JSON object string the search page sends: identifier (the key
 * of its answer), destinationProjectUid, destinationFolderName, copyOperationType, and the root
 * document as sourceId (a version to copy), documentTemplateName, or
 * documentTemplateByFileExtension with an optional fallbackCopySourceId.
 */
public class LoadDeepCopyTreeRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String identifier;
    public final String destinationProjectUid;
    public final String destinationFolderName;
    public final CopyOperationType copyOperationType;
    public final DeepDoc rootDoc;

    public LoadDeepCopyTreeRequest(String request) {
        JSONObject json = new JSONObject(request);
        identifier = json.getString("identifier");
        destinationProjectUid = json.optString("destinationProjectUid", null);
        destinationFolderName = json.optString("destinationFolderName", null);
        // As the saved search config reads it: a missing or unknown name is a basic copy.
        CopyOperationType type;
        try {
            type = CopyOperationType.valueOf(json.optString("copyOperationType"));
        } catch (IllegalArgumentException ignored) {
            type = CopyOperationType.basicCopy;
        }
        copyOperationType = type;
        if (json.has("documentTemplateByFileExtension")) {
            rootDoc = new DeepDocTemplateByFileExtension(json.getString("documentTemplateByFileExtension"),
                    json.optString("fallbackCopySourceId", null));
        } else if (json.has("documentTemplateName")) {
            rootDoc = new DeepDocTemplate(json.getString("documentTemplateName"));
        } else {
            rootDoc = new DeepDocCopy(json.getString("sourceId"));
        }
    }
}
