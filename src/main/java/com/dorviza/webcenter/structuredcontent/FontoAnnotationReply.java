/*
 * Holds one reply's author, timestamp, archived flag and metadata, and converts them to and from a
 * JSON object. fromJSONObj reads the same keys that toJSONObj writes. The setters flag _Modified,
 * but fromJSONObj assigns the fields directly, so a freshly read reply is not flagged by them.
 */
package com.dorviza.webcenter.structuredcontent;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import com.dorviza.webcenter.src.root.BaseObject;

/**
 * One reply to a Fonto annotation. It is stored inside the JSON of its annotation's version; its
 * object ID is the ID of the annotation version that first held it. The reply text and its index
 * are in the metadata ("reply", "index").
 */
public class FontoAnnotationReply extends BaseObject
{
    private static final long serialVersionUID = 1L;

    private FontoAnnotation.Author author;
    private String timestamp;
    private boolean archived;
    private FontoAnnotationMetadata metadata = new FontoAnnotationMetadata(new JSONObject());

    public FontoAnnotation.Author getAuthor()
    {
        return author;
    }

    public void setAuthor(FontoAnnotation.Author author)
    {
        this.author = author;
        _Modified = true;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
        _Modified = true;
    }

    public boolean isArchived()
    {
        return archived;
    }

    public void setArchived(boolean archived)
    {
        this.archived = archived;
        _Modified = true;
    }

    public FontoAnnotationMetadata getMetadata()
    {
        return metadata;
    }

    public void setMetadata(FontoAnnotationMetadata metadata)
    {
        // Null is replaced by empty metadata, so getIndex, setIndex and getReply never see null
        // metadata.
        this.metadata = metadata == null ? new FontoAnnotationMetadata(new JSONObject()) : metadata;
        _Modified = true;
    }

    public int getIndex()
    {
        return metadata.getIndex();
    }

    public void setIndex(int index)
    {
        // The index is written into the metadata object itself, so it reaches the JSON through the
        // "metadata" key.
        metadata.setIndex(index);
        _Modified = true;
    }

    /** The reply text of the metadata, empty when there is none. */
    public Optional<String> getReply()
    {
        // optString returns "" both for a missing key and for an empty text, so both give an empty
        // Optional.
        String reply = metadata.toJSONObj().optString("reply");
        return reply.isEmpty() ? Optional.empty() : Optional.of(reply);
    }

    public JSONObject toJSONObj() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        // org.json's put drops the key when the value is null, so a reply without an object ID is
        // written with no "id".
        jsonObject.put("id", getObjectID());
        if (author != null)
        {
            jsonObject.put("author", author.toJSONObj());
        }
        jsonObject.putOpt("timestamp", timestamp);
        jsonObject.put("isArchived", archived);
        jsonObject.put("metadata", metadata.toJSONObj());
        return jsonObject;
    }

    public static FontoAnnotationReply fromJSONObj(JSONObject jsonObject) throws JSONException
    {
        FontoAnnotationReply reply = new FontoAnnotationReply();
        // A missing "id" is read back as "" rather than null, and FontoAnnotation.updateReplies
        // then treats the reply as new.
        reply.setObjectID(jsonObject.optString("id"));
        // Missing keys fall back to a null author, a null timestamp, false for archived and empty
        // metadata.
        reply.author = FontoAnnotation.Author.fromJSONObj(jsonObject.optJSONObject("author"));
        reply.timestamp = jsonObject.optString("timestamp", null);
        reply.archived = jsonObject.optBoolean("isArchived");
        reply.metadata = FontoAnnotation.metadataOf(jsonObject.optJSONObject("metadata"));
        reply.setLoaded(true);
        return reply;
    }
}
