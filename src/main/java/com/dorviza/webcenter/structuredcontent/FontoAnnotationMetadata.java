package com.dorviza.webcenter.structuredcontent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds contents of Fonto Annotation metadata as a String, parsed as a JSONObject to access values.
 * <p>
 * metadata((regarding any annotation))
 * -index (the order in which the comment was made)
 * <p>
 * metadata((of an "unresolved" comment))
 * <ul>
 * <li/>comment: (the annotation text)
 * <li/>commentType: general, technical, or editorial
 * <li/>proposedChange (when provided)
 * </ul>
 * metadata((of a "resolved" comment))
 * <ul>
 * <li/>comment: (the annotation text)
 * <li/>resolution: e.g. accepted or rejected
 * <li/>resolutionComment (when provided)
 * </ul>
 */
public class FontoAnnotationMetadata implements Serializable
{

    private static final long serialVersionUID = 1L;
    public final static String ACCEPTED_VALUE = "accepted";
    public final static String REJECTED_VALUE = "rejected";
    public final static String GENERAL = "general";
    public final static String TECHNICAL = "technical";
    public final static String EDITORIAL = "editorial";

    /**
     * Raw JSON text, compared as-is by equals and hashCode; an empty string means no metadata, and
     * parsing it throws JSONException.
     */
    protected String data = "";

    /**
     * Constructor
     */
    public FontoAnnotationMetadata()
    {
    }

    /**
     * Constructor
     * 
     * @param jsonObject metadata content
     */
    public FontoAnnotationMetadata(JSONObject jsonObject)
    {
        setData(jsonObject);
    }

    /**
     * Sets content of this FontoAnnotationMetadata from a {@link JSONObject}
     * 
     * @param jsonObject
     */
    public void setFromJSONObj(JSONObject jsonObject)
    {
        setData(jsonObject);
    }

    /**
     * Converts content of this FontoAnnotationMetadata to a {@link JSONObject}
     * 
     * @return content as a JSONObject
     * @throws JSONException
     */
    public JSONObject toJSONObj() throws JSONException
    {
        // A fresh object is parsed on every call, so edits to the result change nothing until they
        // are passed back through setData.
        return new JSONObject(data);
    }

    /**
     * Set the JSON string of metadata
     * 
     * @param jsonStr json string
     */
    public void setData(String jsonStr)
    {
        data = (jsonStr == null ? "" : jsonStr);
    }

    /**
     * Set metadata with JSON object
     * 
     * @param jsonObject
     */
    public void setData(JSONObject jsonObject)
    {
        if (jsonObject == null)
        {
            data = "";
        }
        else
        {
            data = jsonObject.toString();
        }
    }

    /**
     * Sets the order (of creation) for the annotation
     * 
     * @param idx The <code>index</code> to set.
     */
    public void setIndex(int idx)
    {
        // Read, modify and store back as text; re-serialising can reorder keys, which changes
        // equality with other instances.
        JSONObject jsObj = data.isEmpty() ? new JSONObject() : toJSONObj();
        jsObj.put("index", idx);
        setData(jsObj);
    }

    /**
     * Gets the order (of creation) for the annotation
     * 
     * @return The <code>index</code>.
     */
    public int getIndex()
    {
        return data.isEmpty() ? 0 : toJSONObj().optInt("index");
    }

    /**
     * {@code true} if this annotation is marked as resolved (i.e. a non-empty "resolutionComment" or "resolution" JSON field
     * property is present)
     * 
     * @return {@code true} if "resolved..."
     */
    public boolean isResolvedComment()
    {
        JSONObject jsObj = toJSONObj();
        // optString returns "" for a missing key, so a sum above zero means at least one of the
        // two fields is non-empty.
        int commentCnt = jsObj.optString("resolutionComment").length() + jsObj.optString("resolution").length();
        return commentCnt > 0;
    }

    /**
     * {@code true} if this annotation is marked as accepted (i.e. resolved and "resolution:accepted")
     * 
     * @return {@code true} if resolved and accepted
     */
    public boolean isAccepted()
    {
        // Only "resolution" is checked, ignoring case; "resolutionComment" plays no part.
        return ACCEPTED_VALUE.equalsIgnoreCase(toJSONObj().optString("resolution"));
    }

    /**
     * {@code true} if this annotation is marked as rejected (i.e. resolved and "resolution:rejected")
     * 
     * @return {@code true} if resolved and rejected
     */
    public boolean isRejected()
    {
        return REJECTED_VALUE.equalsIgnoreCase(toJSONObj().optString("resolution"));
    }

    /**
     * Determine if FontoAnnotationMetadata contents are equal to this instance's contents.<br>
     * <br>
     * A FontoAnnotationMetadata is considered equal if it points to the same instance-object, or if it is a FontoAnnotationMetadata
     * object whose contents are identical to this one.<br>
     * <br>
     * <i>It is important to override <b>both</b> {@link #equals(Object)} and {@link #hashCode()} to ensure compatibility if both
     * are present.</i>
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof FontoAnnotationMetadata))
        {
            return false;
        }

        FontoAnnotationMetadata other = (FontoAnnotationMetadata) obj;
        // Text equality: the same keys in a different order or spacing compare unequal.
        if (data.equals(other.data) == false)
        {
            return false;
        }

        return true;
    }

    /**
     * Generate hashcode for this FontoAnnotationMetadata.<br>
     * <br>
     * <i>It is important to override <b>both</b> {@link #equals(Object)} and {@link #hashCode()} to ensure compatibility if both
     * are present.</i>
     */
    @Override
    public int hashCode()
    {
        // Hashes the same text that equals compares, keeping the two consistent.
        return data.hashCode();
    }

    /**
     * Get *current* text content (i.e. when this annotation is <i>resolved</i>, gets "resolutionComment", and, when check returns
     * <i>false</i>, gets "comment")
     * 
     * @return content
     */
    public String getComment() 
    {
        // A resolved annotation with only "resolution" set returns "" here; it does not fall back
        // to "comment".
        return isResolvedComment()
                ? toJSONObj().optString("resolutionComment") 
                : toJSONObj().optString("comment");
    }

    /**
     * Returns "commentType" (when not found uses "reply:..." to determine if it is present) 
     * @return "reply" when type is a reply, otherwise the "commentType" value or ""
     */
    public String getCommentType() 
    {
        JSONObject jsObj = toJSONObj();
        // "commentType" wins over "reply"; a non-empty "reply" with no type yields "reply".
        return  jsObj.optString("commentType").length() > 0
                    ? jsObj.optString("commentType")
                    : jsObj.optString("reply").length() > 0
                        ? "reply"
                        : "";
    }

    /**
     * Returns "proposedChange", if provided
     * @return change text or ""
     */
    public String getProposedChange() 
    {
        JSONObject jsObj = toJSONObj();
        String change = jsObj.optString("proposedChange");
        // optString already gives "" for a missing key, so the result is never null.
        return  change.length() > 0
                    ? change
                    : "";
    }

    /**
     * Get information regarding this annotation
     * @return {@code true} if comment type is "general"
     */
    public boolean isCommentGeneral() {
        // Case-insensitive; a "reply" type matches none of the three type checks.
        return GENERAL.equalsIgnoreCase(getCommentType());
    }

    /**
     * Get information regarding this annotation
     * @return {@code true} if comment type is "technical"
     */
    public boolean isCommentTechnical() {
        return TECHNICAL.equalsIgnoreCase(getCommentType());
    }

    /**
     * Get information regarding this annotation
     * @return {@code true} if comment type is "editorial"
     */
    public boolean isCommentEditorial() {
        return EDITORIAL.equalsIgnoreCase(getCommentType());
    }

}
