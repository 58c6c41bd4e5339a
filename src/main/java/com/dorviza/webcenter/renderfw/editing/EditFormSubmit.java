/*
 * Turns a JSON object's "deltas" array into an immutable submission, passing each element in array
 * order to EditDelta.fromJSON with a running id so ids are unique within one submission.
 */
package com.dorviza.webcenter.renderfw.editing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditFormSubmit implements Serializable {
    private static final long serialVersionUID = 9178174903139570577L;

    public final List<EditDelta> deltas;
    public final boolean isInlineEditing;
    
    public EditFormSubmit(final List<EditDelta> deltas, boolean isInlineEditing) {
        super();
        // A read-only view: later changes to the caller's list still show through.
        this.deltas = Collections.unmodifiableList(deltas);
        this.isInlineEditing = isInlineEditing;
    }
    
    public static EditFormSubmit fromJSON(JSONObject obj, final boolean isInlineEditing) {
        final JSONArray deltasArr = obj.getJSONArray("deltas");
        
        final List<EditDelta> deltas = new ArrayList<EditDelta>();
        
        long deltaId = 0;
        for (Object object: deltasArr) {
            JSONObject deltaObj = (JSONObject)object;
            // Post-increment numbers deltas from zero, so the third element gets id 2.
            deltas.add(EditDelta.fromJSON(deltaObj, deltaId++));
        }
        
        return new EditFormSubmit(deltas, isInlineEditing);
    }
}
