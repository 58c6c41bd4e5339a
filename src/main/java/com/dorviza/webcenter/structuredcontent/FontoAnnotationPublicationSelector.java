package com.dorviza.webcenter.structuredcontent;

import org.json.JSONException;
import org.json.JSONObject;

public class FontoAnnotationPublicationSelector extends FontoAnnotationSelector
{
    private static final long serialVersionUID = 1L;

    public FontoAnnotationPublicationSelector(String elementId)
    {
        super(elementId);
        // Replaces the selector type set by the superclass constructor.
        type = "OBJECT_SELECTOR";
    }

    @Override
    public JSONObject toJSONObj() throws JSONException
    {
        JSONObject jsonObject = super.toJSONObj();
        jsonObject.put("query", "/*[1]");
        
        return jsonObject;
    }

}
