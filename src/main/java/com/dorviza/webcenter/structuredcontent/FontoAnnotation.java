package com.dorviza.webcenter.structuredcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseObject;

/**
 * A Fonto review annotation (comment or proposal) on a structured content document.
 * <p>
 * The row of SC_Annotation holds the object ID, the doc version it was created in, its author and
 * its status; each state of the annotation is a row of SC_Annotation_Version (its ID is the
 * revision ID) of one doc version, holding the rest of the annotation as JSON (see
 * {@link #toJSONObj()}): Fonto document ID, type, metadata, resolved metadata, target, original
 * text, archived flag and the replies.
 */
public class FontoAnnotation extends BaseObject
{
    private static final long serialVersionUID = 1L;

    public final static String TYPE_COMMENT = "comment";
    public final static String TYPE_PROPOSAL = "proposal";
    public final static short STATUS_UNRESOLVED = 0;
    public final static short STATUS_RESOLVED = 1;

    /** Author of an annotation or reply: the user ID and the name shown. */
    public static class Author implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private final String id;
        private final String displayName;

        public Author(String id, String displayName)
        {
            this.id = id;
            this.displayName = displayName;
        }

        public String getId()
        {
            return id;
        }

        public String getDisplayName()
        {
            return displayName;
        }

        public JSONObject toJSONObj() throws JSONException
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.putOpt("displayName", displayName);
            return jsonObject;
        }

        public static Author fromJSONObj(JSONObject jsonObject)
        {
            return jsonObject == null ? null : new Author(jsonObject.optString("id"), jsonObject.optString("displayName", null));
        }
    }

    private String createdInDocVersionId;
    private Author author;
    private short status = STATUS_UNRESOLVED;
    private String revisionId;
    private String docVersionId;
    private String fontoDocumentId;
    private String type = TYPE_COMMENT;
    private String timestamp;
    private boolean archived;
    private String originalText;
    private FontoAnnotationSelector selector;
    private FontoAnnotationMetadata metadata = new FontoAnnotationMetadata(new JSONObject());
    private FontoAnnotationMetadata resolvedMetadata = new FontoAnnotationMetadata(new JSONObject());
    private List<FontoAnnotationReply> replies = new ArrayList<>();

    static FontoAnnotationMetadata metadataOf(JSONObject jsonObject)
    {
        return new FontoAnnotationMetadata(jsonObject == null ? new JSONObject() : jsonObject);
    }

    @Override
    public void clear()
    {
        super.clear();
        createdInDocVersionId = null;
        author = null;
        status = STATUS_UNRESOLVED;
        revisionId = null;
        docVersionId = null;
        fromJSONObj(new JSONObject());
    }

    /** A deep copy, IDs included. */
    public FontoAnnotation copy()
    {
        FontoAnnotation annotation = new FontoAnnotation();
        annotation.copy(this);
        annotation.createdInDocVersionId = createdInDocVersionId;
        annotation.author = author;
        annotation.status = status;
        annotation.revisionId = revisionId;
        annotation.docVersionId = docVersionId;
        annotation.fromJSONObj(toJSONObj());
        return annotation;
    }

    public String getCreatedInDocVersionId()
    {
        return createdInDocVersionId;
    }

    public void setCreatedInDocVersionId(String createdInDocVersionId)
    {
        this.createdInDocVersionId = createdInDocVersionId;
        _Modified = true;
    }

    public Author getAuthor()
    {
        return author;
    }

    public void setAuthor(Author author)
    {
        this.author = author;
        _Modified = true;
    }

    public short getStatus()
    {
        return status;
    }

    public void setStatus(short status)
    {
        this.status = status;
        _Modified = true;
    }

    public boolean isResolved()
    {
        return status == STATUS_RESOLVED;
    }

    public String getRevisionId()
    {
        return revisionId;
    }

    public void setRevisionId(String revisionId)
    {
        this.revisionId = revisionId;
        _Modified = true;
    }

    public String getDocVersionId()
    {
        return docVersionId;
    }

    public void setDocVersionId(String docVersionId)
    {
        this.docVersionId = docVersionId;
        _Modified = true;
    }

    public String getFontoDocumentId()
    {
        return fontoDocumentId;
    }

    public void setFontoDocumentId(String fontoDocumentId)
    {
        this.fontoDocumentId = fontoDocumentId;
        _Modified = true;
    }

    /**
     * Sets the Fonto document ID under which the editing session holds the doc version of this
     * annotation; unchanged when there is no session or it does not hold that version.
     */
    public void updateFontoDocId(ReadOnlyFontoEditorState fes)
    {
        String fontoId = fes == null ? null : fes.getFontoDocumentId(docVersionId);
        if (fontoId != null)
        {
            setFontoDocumentId(fontoId);
        }
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
        _Modified = true;
    }

    public boolean isComment()
    {
        return TYPE_COMMENT.equalsIgnoreCase(type);
    }

    public boolean isProposal()
    {
        return TYPE_PROPOSAL.equalsIgnoreCase(type);
    }

    /** A comment on the whole document: its target is the publication (an object selector). */
    public boolean isGlobalComment()
    {
        return selector != null && "OBJECT_SELECTOR".equals(selector.getType());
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

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
        _Modified = true;
    }

    public String getOriginalText()
    {
        return originalText;
    }

    public void setOriginalText(String originalText)
    {
        this.originalText = originalText;
        _Modified = true;
    }

    public FontoAnnotationSelector getSelector()
    {
        return selector;
    }

    public void setSelector(FontoAnnotationSelector selector)
    {
        this.selector = selector;
        _Modified = true;
    }

    public FontoAnnotationMetadata getMetadata()
    {
        return metadata;
    }

    public void setMetadata(FontoAnnotationMetadata metadata)
    {
        this.metadata = metadata == null ? metadataOf(null) : metadata;
        _Modified = true;
    }

    public FontoAnnotationMetadata getResolvedMetadata()
    {
        return resolvedMetadata;
    }

    public void setResolvedMetadata(FontoAnnotationMetadata resolvedMetadata)
    {
        this.resolvedMetadata = resolvedMetadata == null ? metadataOf(null) : resolvedMetadata;
        _Modified = true;
    }

    /** The order of creation, kept in the metadata. */
    public int getIndex()
    {
        return metadata.getIndex();
    }

    public void setIndex(int index)
    {
        metadata.setIndex(index);
        _Modified = true;
    }

    public List<FontoAnnotationReply> getReplies()
    {
        return replies;
    }

    public Optional<FontoAnnotationReply> findReplyByID(String replyId)
    {
        if (replyId == null || replyId.isEmpty())
        {
            return Optional.empty();
        }
        return replies.stream().filter(reply -> replyId.equals(reply.getObjectID())).findFirst();
    }

    /**
     * Puts the reply in place of the reply with its object ID, or adds it when there is none (a
     * reply without an ID is new). Returns the reply and whether it was added.
     */
    public Pair<FontoAnnotationReply, Boolean> updateReplies(FontoAnnotationReply reply)
    {
        _Modified = true;
        for (int i = 0; i < replies.size(); i++)
        {
            if (reply.getObjectID() != null && !reply.getObjectID().isEmpty() && reply.getObjectID().equals(replies.get(i).getObjectID()))
            {
                replies.set(i, reply);
                return new Pair<>(reply, Boolean.FALSE);
            }
        }
        replies.add(reply);
        return new Pair<>(reply, Boolean.TRUE);
    }

    /**
     * True when a user changed what the annotation says or points at compared to other: its type,
     * target, original text or metadata.
     */
    public boolean isChangedByUserComparedTo(FontoAnnotation other)
    {
        return other == null || !Objects.equals(type, other.type) || !Objects.equals(originalText, other.originalText)
                || !Objects.equals(selectorJSON(), other.selectorJSON()) || !metadata.equals(other.metadata)
                || !resolvedMetadata.equals(other.resolvedMetadata);
    }

    private String selectorJSON()
    {
        return selector == null ? null : selector.toJSONObj().toString();
    }

    /** The part of the annotation kept in SC_Annotation_Version.JSON_data. */
    public JSONObject toJSONObj() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("documentId", fontoDocumentId);
        jsonObject.putOpt("type", type);
        jsonObject.putOpt("timestamp", timestamp);
        jsonObject.put("isArchived", archived);
        jsonObject.putOpt("originalText", originalText);
        if (selector != null)
        {
            jsonObject.put("selector", selector.toJSONObj());
        }
        if (author != null)
        {
            jsonObject.put("author", author.toJSONObj());
        }
        jsonObject.put("metadata", metadata.toJSONObj());
        jsonObject.put("resolvedMetadata", resolvedMetadata.toJSONObj());
        JSONArray replyArray = new JSONArray();
        for (FontoAnnotationReply reply : replies)
        {
            replyArray.put(reply.toJSONObj());
        }
        jsonObject.put("replies", replyArray);
        return jsonObject;
    }

    /** Reads the fields written by {@link #toJSONObj()}; the author only when the row gave none. */
    public void fromJSONObj(JSONObject jsonObject) throws JSONException
    {
        fontoDocumentId = jsonObject.optString("documentId", null);
        type = jsonObject.optString("type", TYPE_COMMENT);
        timestamp = jsonObject.optString("timestamp", null);
        archived = jsonObject.optBoolean("isArchived");
        originalText = jsonObject.optString("originalText", null);
        selector = FontoAnnotationSelector.fromJSONObj(jsonObject.optJSONObject("selector"));
        Author jsonAuthor = Author.fromJSONObj(jsonObject.optJSONObject("author"));
        if (author == null || (jsonAuthor != null && Objects.equals(author.getId(), jsonAuthor.getId())))
        {
            author = jsonAuthor;
        }
        metadata = metadataOf(jsonObject.optJSONObject("metadata"));
        resolvedMetadata = metadataOf(jsonObject.optJSONObject("resolvedMetadata"));
        replies = new ArrayList<>();
        JSONArray replyArray = jsonObject.optJSONArray("replies");
        for (int i = 0; replyArray != null && i < replyArray.length(); i++)
        {
            replies.add(FontoAnnotationReply.fromJSONObj(replyArray.getJSONObject(i)));
        }
    }
}
