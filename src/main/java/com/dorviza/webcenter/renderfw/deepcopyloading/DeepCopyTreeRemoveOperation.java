/*
 * Value object for one removal: the attribute attrId on ownerDoc that referred to the document
 * version targetDocVersionId. It turns into a JSON object with op "remove". Its equals and
 * hashCode both use all three fields.
 */
package com.dorviza.webcenter.renderfw.deepcopyloading;

import org.json.JSONObject;

public class DeepCopyTreeRemoveOperation {
    public final DeepDoc ownerDoc;
    public final String attrId;
    public final String targetDocVersionId;

    public DeepCopyTreeRemoveOperation(DeepDoc ownerDoc, String attrId, String targetDocVersionId) {
        this.ownerDoc = ownerDoc;
        this.attrId = attrId;
        this.targetDocVersionId = targetDocVersionId;
    }

    public JSONObject toJson(DeepCopyTreeData dct) {
        JSONObject usage = new JSONObject();
        usage.put("op", "remove");
        // Only the owner document goes through the tree data's convertToOutputIdentifier; the
        // target is written as the raw version id string.
        usage.put("ownerDoc", dct.convertToOutputIdentifier(this.ownerDoc));
        usage.put("attrId", this.attrId);
        usage.put("targetDocVerId", this.targetDocVersionId);
        return usage;
    }

    @Override
    public int hashCode() {
        return (ownerDoc.toString() + targetDocVersionId.toString() + attrId).hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if(!( other instanceof DeepCopyTreeRemoveOperation)) {
            return false;
        }

        return this.ownerDoc.equals(((DeepCopyTreeRemoveOperation) other).ownerDoc)
                && this.targetDocVersionId.equals(((DeepCopyTreeRemoveOperation) other).targetDocVersionId)
                && this.attrId.equals(((DeepCopyTreeRemoveOperation) other).attrId);
    }
}
