package com.dorviza.webcenter.structuredcontent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Target of a Fonto annotation: the element of the document it points at, written as the selector
 * JSON object of the annotation.
 */
public class FontoAnnotationSelector implements Serializable
{
    private static final long serialVersionUID = 1L;
    public final static String ELEMENT_SELECTOR = "ELEMENT_SELECTOR";

    protected String type = ELEMENT_SELECTOR;
    protected final String elementId;

    public FontoAnnotationSelector(String elementId)
    {
        this.elementId = elementId;
    }

    public String getType()
    {
        return type;
    }

    public String getElementId()
    {
        return elementId;
    }

    public JSONObject toJSONObj() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        jsonObject.put("elementId", elementId);
        return jsonObject;
    }

    /**
     * Reads a selector written by {@link #toJSONObj()}; null for null.
     */
    public static FontoAnnotationSelector fromJSONObj(JSONObject jsonObject) throws JSONException
    {
        if (jsonObject == null)
        {
            return null;
        }
        FontoAnnotationSelector selector = new FontoAnnotationSelector(jsonObject.optString("elementId", null));
        selector.type = jsonObject.optString("type", ELEMENT_SELECTOR);
        return selector;
    }
}
