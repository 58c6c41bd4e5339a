package com.dorviza.webcenter.renderfw.editing;

import java.io.Serializable;

import org.json.JSONObject;

public class EditDelta implements Serializable {
    private static final long serialVersionUID = 9178174903139570577L;

    public final String uid;
    public final String editfieldid;
    public final String data;
    
    /**
     * A delta id number that will be unique within a set of Deltas submitted as part of a Form SAVE operation.
     */
    public final long deltaId;
    
    public EditDelta(String uid, String editfieldid, String data, long deltaId) {
        super();

        this.uid = uid;
        this.editfieldid = editfieldid;
        this.data = data;
        
        this.deltaId = deltaId;
    }

    /**
     * Throws JSONException when "uid" or "editfieldid" is missing or not a string, or when "data"
     * is not an object. The data object is kept only as its JSON text.
     */
    public static EditDelta fromJSON(final JSONObject obj, final long deltaId) {
        final String uid = obj.getString("uid");
        final String editfieldid = obj.getString("editfieldid");
        
        final JSONObject deltaDataObj = obj.getJSONObject("data");

        return new EditDelta(uid, editfieldid, deltaDataObj.toString(), deltaId);
    }
}
