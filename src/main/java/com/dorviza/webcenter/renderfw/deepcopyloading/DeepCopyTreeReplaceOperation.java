/*
 * Value object for one replacement: the attribute attrId on ownerDoc is to point at targetDoc. It
 * turns into a JSON object with op "replace", and both documents go through the tree data's
 * convertToOutputIdentifier. Its equals and hashCode both use all three fields.
 */
package com.dorviza.webcenter.renderfw.deepcopyloading;

import org.json.JSONObject;

public class DeepCopyTreeReplaceOperation {
    public final DeepDoc ownerDoc;
    public final String attrId;
    public final DeepDoc targetDoc;

    public DeepCopyTreeReplaceOperation(DeepDoc ownerDoc, String attrId, DeepDoc targetDoc) {
        this.ownerDoc = ownerDoc;
        this.attrId = attrId;
        this.targetDoc = targetDoc;
    }

    public JSONObject toJson(DeepCopyTreeData dct) {
        JSONObject usage = new JSONObject();
        usage.put("op", "replace");
        usage.put("ownerDoc", dct.convertToOutputIdentifier(this.ownerDoc));
        usage.put("attrId", this.attrId);
        usage.put("targetDoc", dct.convertToOutputIdentifier(this.targetDoc));
        return usage;
    }

    @Override
    public int hashCode() {
        // Joins the text of the same three fields that equals compares, so equal operations give
        // the same hash when their documents' toString output matches.
        return (ownerDoc.toString() + targetDoc.toString() + attrId).hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if(!( other instanceof DeepCopyTreeReplaceOperation)) {
            return false;
        }

        return this.ownerDoc.equals(((DeepCopyTreeReplaceOperation) other).ownerDoc)
                && this.targetDoc.equals(((DeepCopyTreeReplaceOperation) other).targetDoc)
                && this.attrId.equals(((DeepCopyTreeReplaceOperation) other).attrId);
    }
}
