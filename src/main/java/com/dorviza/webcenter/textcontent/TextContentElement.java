/*
 * One language version of a text content item, mapped to and from XML through JAXB. Its identity
 * comes from the parent content's id plus its language. Changes of state go through setState,
 * which checks smart-name resolution, clears or keeps approvals, takes the approval type from the
 * parent, tells the parent (and, for table cells, the table) to update its document state, and
 * stamps the update time. canEdit and canReview first ask the parent for the user's permission on
 * this language and then add state-based checks, returning a flag with an error tag. The parent
 * back-reference is not serialized and is restored by afterUnmarshal or by clone(parent).
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.CopyElementLocation;
import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.text.StringEscapeUtils;

/**
 * With XmlAccessType.NONE only annotated members are bound, so parentContent, isHidden,
 * isReviewalStillNeeded and locationList never appear in the XML.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "")
@XmlRootElement(name = "element")
public class TextContentElement implements Serializable, Cloneable {
    private static final long serialVersionUID = -3507074640374920972L;

    /**
     * Approvals are cleared by setState when the element returns to draft, or when it is
     * resubmitted for approval from a state other than draft.
     */
    @XmlElement
    protected List<Approval> approvals = new ArrayList<Approval>();
    @XmlElement
    protected List<Comment> comments = new ArrayList<Comment>();
    @XmlElement
    @XmlJavaTypeAdapter(TextDataAdapter.class)
    protected TextData content;
    @XmlAttribute(name = "created")
    @XmlJavaTypeAdapter(DateAdapter.class)
    protected Date created;
    /**
     * The language is this element's identity within its parent; getContentId, hasEdit, hasReview
     * and hashCode all key on it.
     */
    @XmlAttribute(name = "language", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String language;
    /**
     * Kept as a nullable Boolean so an absent XML attribute stays absent; isMaster reads null as
     * false.
     */
    @XmlAttribute(name = "master")
    @XmlJavaTypeAdapter(BooleanAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected Boolean master;
    @XmlAttribute(name = "state")
    @XmlJavaTypeAdapter(ContentStateEnumAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected ContentState state;
    @XmlAttribute(name = "updated")
    @XmlJavaTypeAdapter(DateAdapter.class)
    protected Date updated;
    /**
     * Set from the parent when the element enters READY_FOR_APPROVAL and reset to null on return
     * to draft.
     */
    @XmlAttribute(name = "approvalType")
    @XmlJavaTypeAdapter(ContentApprovalEnumAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected ContentApprovalType approvalType;
    @XmlAttribute(name = "inheritContentFrom")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String inheritContentFrom;
    // a textcontent element will hold a relation to its parent
    protected transient TextContent parentContent;
    
    /**
     * Starts true; once set false, canReview refuses with CONTENT_PERM_ALREADY_REVIEWED even when
     * the state would allow review.
     */
    @XmlTransient
    protected boolean isReviewalStillNeeded = true;
    
    protected boolean isHidden = false;
    
    /**
     * Null until set; clone copies it only when present, and toString prints null in that case.
     */
    @XmlTransient
    protected List<CopyElementLocation> locationList;

    /**
     * JAXB builds elements through this constructor, so the parent stays null until afterUnmarshal
     * sets it.
     */
    public TextContentElement() {
        parentContent = null;
    }

    public TextContentElement(TextContent parent) {
        parentContent = parent;

    }

    // //////////////////////////////////////////////
    // An element content identity is its language.
    // /////////////////////////////////////////////
    /**
     * The content id escaped for use in XML.
     */
    public String getContentIdXMLSafe() {
        return StringEscapeUtils.escapeXml10(getContentId());
    }

    public String getContentId() {
        // Needs parentContent to be set. With parent id "doc1" and language "en" the result is
        // "doc1_en"; when the parent id fails StringUtils.checkForValue the language alone is
        // returned.
        if (StringUtils.checkForValue(parentContent.getContentId())) {
            return parentContent.getContentId() + '_' + language;
        } else {
            return language;
        }
    }

    /**
     * Gets the value of the approvals property.
     * 
     */
    public List<Approval> getApprovals() {
        return this.approvals;
    }

    /**
     * Gets the value of the comments property.
     * 
     */
    public List<Comment> getComments() {
        return this.comments;
    }

    /**
     * Sets the value of the comments property.
     * 
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    /**
     * Appends to the existing list rather than replacing it; a null argument is ignored.
     */
    public void addComments(List<Comment> commentsList) {
        if (null != commentsList) {
            this.comments.addAll(commentsList);
        }
    }

    /**
     * Gets the value of the content property.
     * 
     */
    public TextData getTextData() {
        return this.content;
    }

    /**
     * Sets the value of the content property.
     * 
     */
    public void setTextData(TextData content) {
        this.content = content;
    }

    /**
     * Gets the value of the created property.
     * 
     */
    public Date getCreated() {
        return this.created;
    }

    /**
     * Sets the value of the created property.
     * 
     */
    public void setCreated(Date value) {
        this.created = value;
    }

    /**
     * Gets the value of the language property.
     * 
     */
    public String getLanguage() {
        return this.language;
    }

    /**
     * Sets the value of the language property.
     * 
     */
    public void setLanguage(String value) {
        this.language = value;
    }

    /**
     * Gets the value of the master property.
     * 
     */
    public Boolean isMaster() {
        if (null == master) {
            return false;
        }
        return master;
    }

    /**
     * Sets the value of the master property.
     * 
     */
    public void setMaster(Boolean value) {
        this.master = value;
    }

    /**
     * Gets the value of the state property.
     * 
     */
    public ContentState getState() {
        return this.state;
    }

    /**
     * Sets the value of the state property.
     * 
     */

    public void setState(ContentState value) {

        // An unchanged value returns at once, so neither the parent's document state nor the
        // update time is touched; because this runs first, passing null while the state is already
        // null does not throw.
        if (this.state == value) {
            // nothing need be done
            return;
        }

        if (null == value) {
            throw new IllegalArgumentException("Invalid new state was passed to a TextContentElement.");
        }

        // don't allow statement to change state if it contains unresolved smart text
        // note that changing to draft is expressly allowed
        if (value != ContentState.DRAFT &&
                (this.getParentContent().getType() == ContentTextType.SMARTNAME)
                && (TextDataResolvedStatus.RESOLVED != ((TextDataSmartName) this.getTextData()).getStatus())
                && (this.getParentContent() instanceof SingleTextContent)) {
            // The type test runs before the cast, so the element's text data is cast to
            // TextDataSmartName only for smart-name parents; moving to DRAFT is never blocked
            // here.
            throw new WebCenterRemoteException(ContentErrorTags.CONTENT_PERM_UNRESOLVED_TEXT,
                    "You can't change the state of the statement which has unresolved smart text.");
        }

        // when a statement goes back under review from a non-draft state,
        // the existing approvals are dropped
        if (this.state != ContentState.DRAFT && value == ContentState.READY_FOR_APPROVAL) {
            // Submitting from any state other than draft, including from an unset state, drops the
            // old approvals; submitting from draft keeps them.
            this.approvals.clear();
        }

        // Assigned only after every check has passed, so a rejected change leaves the old state in
        // place.
        this.state = value;
        if (this.state == ContentState.DRAFT) {
            this.approvals.clear();
            this.approvalType = null;
        }
        if (this.state == ContentState.READY_FOR_APPROVAL) {
            // The approval type is captured from the parent at submission time; later changes on
            // the parent do not reach this element until it is submitted again.
            this.approvalType = this.parentContent.getApprovalType();
        }

        Content content = this.parentContent;
        // A table cell updates its own document state and then that of its table, if it has one;
        // any other parent is updated directly.
        if (content instanceof TableTextContent) {
            TableTextContent tableTextContent = (TableTextContent) content;
            tableTextContent.updateDocumentState();
            TableContent tableContent = tableTextContent.getParentTable();
            if (tableContent != null) {
                tableContent.updateDocumentState();
            }
        } else {
            TextContent textContent = (TextContent) content;
            textContent.updateDocumentState();
        }

        // Only real changes reach this point, so the update time marks the last actual state
        // change.
        setUpdated(new Date());
    }

    /**
     * Records an approval entry without checking state or permission; callers are expected to
     * check canReview first.
     */
    public void addApproval(ContentState state, String userDisplayString, String userName) {
        Approval approval = new Approval();
        approval.setState(state);
        approval.setUser(userDisplayString);
        approval.setUserName(userName);
        // Set the approval history
        approval.setTs(new Date());
        // Timestamp and creation date come from separate Date objects created in turn, so both
        // hold the current time.
        approval.setCreated(new Date());

        this.approvals.add(approval);
    }

    /**
     * Gets the value of the updated property.
     * 
     */
    public Date getUpdated() {
        return this.updated;
    }

    /**
     * Sets the value of the updated property.
     */
    public void setUpdated(Date value) {
        this.updated = value;
    }

    public List<CopyElementLocation> getLocationList() {
        return this.locationList;
    }

    public void setLocationList(List<CopyElementLocation> locationList) {
        this.locationList = locationList;
    }

    /**
     * Gets the value of the approvalType property.
     * 
     */
    public ContentApprovalType getApprovalType() {
        return this.approvalType;
    }

    /**
     * Sets the value of the approvalType property.
     * 
     */
    public void setApprovalType(ContentApprovalType value) {
        this.approvalType = value;
    }

    /**
     * @return the inheritContentFrom, or "None" when not set
     */
    public String getInheritContentFrom() {
        // An unset value reads as "None" instead of null.
        if (null == this.inheritContentFrom) {
            return "None";
        }
        return inheritContentFrom;
    }

    /**
     * @param inheritContentFrom
     *            the inheritContentFrom to set
     */
    public void setInheritContentFrom(String inheritContentFrom) {
        this.inheritContentFrom = inheritContentFrom;

    }

    public TextContent getParentContent() {
        return this.parentContent;
    }

    public void setParentContent(TextContent parent) {
        this.parentContent = parent;
    }

    public void setIsReviewalStillNeeded(boolean isReviewalStillNeeded) {
        this.isReviewalStillNeeded = isReviewalStillNeeded;
    }
    
    public boolean isReviewalStillNeeded() {
        return this.isReviewalStillNeeded;
    }

    @XmlTransient
    public boolean isHidden() {
        return isHidden;
    }
    
    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }
    
    public Pair<Boolean, ErrorTag> canEdit() {
        // The parent's permission check for this language comes first; when it fails, its error
        // tag is returned as is.
        Pair<Boolean, ErrorTag> result = hasEdit();
        if (!result.getLeft()) {
            return result;
        }

        // Only a DRAFT element can be edited. An unset state is not DRAFT either, so it ends in
        // CONTENT_PERM_EDIT_STATE.
        if (this.state == ContentState.READY_FOR_APPROVAL) {
            return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_EDIT_READY_FOR_APPROVAL);
        } else if (this.state == ContentState.APPROVED) {
            return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_EDIT_SIGNEDOFF);
        } else if (this.state == ContentState.REJECTED) {
            return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_EDIT_SIGNOFF_REJECTED);
        } else if (this.state != ContentState.DRAFT) {
            return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_EDIT_STATE);
        }

        return new Pair<Boolean, ErrorTag>(true, null);
    }

    public Pair<Boolean, ErrorTag> hasEdit() {
        return this.parentContent.hasEdit(this.language);
    }

    public Pair<Boolean, ErrorTag> canReview() {
        Pair<Boolean, ErrorTag> result = hasReview();
        if (!result.getLeft()) return result;
        
        // Branches are tried in order: a non-master language needs its master approved before its
        // own state is looked at, then approved, rejected, other non-reviewable states, unresolved
        // smart text and an earlier review each give their own error tag.
        if (!this.isMaster() && !this.parentContent.isMasterApprovedFor(this)) {
            return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_MASTER_NOT_SIGNEDOFF);
        } else if (this.state == ContentState.APPROVED) {
            return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_REVIEW_SIGNEDOFF);
        } else if (this.state == ContentState.REJECTED) {
            return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_REVIEW_REJECTED);
        } else if (this.state != ContentState.READY_FOR_APPROVAL
                       && this.state != ContentState.DRAFT) {
            return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_REVIEW_STATE);
        } else if (
                (this.getParentContent().getType() == ContentTextType.SMARTNAME)
                               && (TextDataResolvedStatus.RESOLVED != ((TextDataSmartName) this.getTextData()).getStatus())
                               && (this.getParentContent() instanceof SingleTextContent)) {
            return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_UNRESOLVED_TEXT);
        } else if (!this.isReviewalStillNeeded()) {
            return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_ALREADY_REVIEWED);
        } else {
            return new Pair<Boolean, ErrorTag>(true, null);
        }

    }

    public Pair<Boolean, ErrorTag> hasReview() {
        return this.parentContent.hasReview(this.language);
    }

    @Override
    public String toString() {
        // Approvals and comments are concatenated through their own toString with no separator
        // between entries.
        StringBuilder approvalSb = new StringBuilder();
        for (Approval approvalInfo : approvals) {
            approvalSb = approvalSb.append(approvalInfo);
        }
        StringBuilder commentSb = new StringBuilder();
        for (Comment comment : comments) {
            commentSb = commentSb.append(comment);
        }

        return 
        (new StringBuilder("\nCreated:")).append(this.created)
                .append("; Language:")
                .append(this.language)
                .append("; IsMaster:")
                .append(this.master)
                .append("; State:")
                .append(this.state)
                .append("; Content:")
                .append(this.content)
                .append("\nApproval:[")
                .append(approvalSb)
                .append("]\nComment:[")
                .append(commentSb)
                .append("]\nLocationList:")
                .append(this.locationList).toString();
    }

    // called after unmarshalling, sets the parent content back-reference
    public void afterUnmarshal(Unmarshaller u, Object parent) {
        // JAXB calls this after reading the element; the enclosing object is cast to TextContent,
        // which assumes elements are nested only inside text content.
        setParentContent((TextContent)parent);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Requires both text data and parent to be set. The hash uses normalized text, so strings
        // differing only in case or spacing give the same value.
        String content = this.getTextData().getTextDataString();
        
        //for richtext and smartname we need to remove tags
        if((this.getParentContent().getType() == ContentTextType.RICHTEXT)||(this.getParentContent().getType() == ContentTextType.SMARTNAME)){
            // Rich text and smart-name values are converted to plain text before normalizing, so
            // markup does not affect the hash.
            content = ContentUtil.convertRichToSimpleText(this.getTextData().getTextDataString()).trim();
        }
        content = content.toLowerCase();            
        content = PCMRichTextFormatter.fixSpaces(content);
        // Any run of whitespace becomes one space, so for example "  Hello\n   World " ends, after
        // lowercasing and trimming, as "hello world".
        content = content.replaceAll("\\s+", " ");
        content = content.trim();
        // Standard 31-multiplier combination seeded with 7: language first, then the normalized
        // text, with a null language adding 0.
        hash = 31 * hash + (null == this.language ? 0 : this.language.hashCode());
        hash = 31 * hash + (null == content ? 0 : content.hashCode());

        return hash;
    }
    
    public TextContentElement clone(TextContent parent) throws CloneNotSupportedException {
        TextContentElement textContentElement = null;
        // super.clone gives a shallow copy; the lines below replace the lists and text data with
        // copies so edits to the clone do not reach the original.
        textContentElement = (TextContentElement) super.clone();
        List<Approval> cloneApprovals = new ArrayList<Approval>();
        for (Approval approval : approvals) {
            cloneApprovals.add(approval.clone());
        }
        textContentElement.approvals = cloneApprovals;
        List<Comment> cloneComments = new ArrayList<Comment>();
        for (Comment comment : comments) {
            cloneComments.add(comment.clone());
        }
        textContentElement.setComments(cloneComments);
        // A null text data is left null in the copy rather than cloned.
        if (this.content != null) {
            textContentElement.setTextData(this.content.clone());
        }
        if(this.locationList != null) {
            List<CopyElementLocation> cloneLocationList = new ArrayList<CopyElementLocation>();
            for (CopyElementLocation location : this.locationList) {
                cloneLocationList.add(location.clone());
            }
            textContentElement.setLocationList(cloneLocationList);
        }
        // The copy is attached to the given parent rather than the original's, so it can live in a
        // different content item.
        textContentElement.setParentContent(parent);
        return textContentElement;
    }
}
