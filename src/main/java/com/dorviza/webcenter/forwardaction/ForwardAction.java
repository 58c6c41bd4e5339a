package com.dorviza.webcenter.forwardaction;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.User;

import java.sql.Timestamp;
import java.util.Objects;

/**
 * Class to manage a forward of an action
 *
 */
public class ForwardAction extends BaseObject {
    private static final long serialVersionUID = 8535569272724248266L;

    private String _forwardedToUserID = null;
    private String _forwardedByUserID = null;
    private String _forwardedByDelegateUserID = null;
    private String _originalForwardedActionID = null;
    private String _docVersionID = null;
    private String _stageApproverID = null;
    private Timestamp _activeUntil = null;
    /**
     * Matches the value clear() restores, so a new object and a cleared one both start as active.
     */
    private boolean _active = true;
    private String _comment = null;
    private User _forwardedByUser = null;
    private User _forwardedByDelegateUser = null;
    private User _forwardedToUser = null;

    /**
     * Default constructor
     */
    public ForwardAction(){}

    /**
     * Constructor with initialization
     * @param forwardTo ID of the user to ForwardAction to
     * @param forwardBy ID of the user creating the forward action
     * @param forwardByDel ID of the delegate user creating the forward action
     * @param docVersion ID of the document version to ForwardAction
     * @param stageApprover ID of the Stage approver the document is forwarded to
     * @param comment comment
     * @param activeUntil datetime until when the approvement is active
     * @param active is forward active
     */
    public ForwardAction(String forwardTo, String forwardBy, String forwardByDel, String docVersion, String stageApprover, String comment, Timestamp activeUntil, boolean active) {
        // The original forwarded action ID is always null through this constructor; only
        // initForwardAction can set it.
        initForwardAction(forwardTo, forwardBy, forwardByDel, null, docVersion, stageApprover, comment, activeUntil, active);
    }

    /**
     * Assigns every data field as given, including nulls. It leaves the modified flag and the
     * cached User objects untouched, so those may still belong to earlier IDs.
     */
    public void initForwardAction(String forwardTo, String forwardBy, String forwardByDel, String orgTask, String docVersion, String stageApprover, String comment, Timestamp activeUntil, boolean active) {
      _forwardedToUserID = forwardTo;
      _forwardedByUserID = forwardBy;
      _forwardedByDelegateUserID = forwardByDel;
      _originalForwardedActionID = orgTask;
      _docVersionID = docVersion;
      _stageApproverID = stageApprover;
      _comment = comment;
      _activeUntil = activeUntil;
      _active = active;
    }

    /**
     * Set the user objects, only those matching the stored user IDs are taken
     * @param forwardedToUser forward to user object
     * @param forwardedByUser forward to by user object
     * @param forwardedByDelUser forward by delegate user object
     */
    public void setUserObjects(User forwardedToUser, User forwardedByUser, User forwardedByDelUser) {
        // Each user is taken only when its object ID equals the stored ID. A null or non-matching
        // argument leaves the current object in place. Objects.equals also matches a null stored
        // ID with a user whose ID is null.
        if (forwardedByUser != null && Objects.equals(_forwardedByUserID, forwardedByUser.getObjectID())) {
            _forwardedByUser = forwardedByUser;
        }
        if (forwardedByDelUser != null && Objects.equals(_forwardedByDelegateUserID, forwardedByDelUser.getObjectID())) {
            _forwardedByDelegateUser = forwardedByDelUser;
        }
        if (forwardedToUser != null && Objects.equals(_forwardedToUserID, forwardedToUser.getObjectID())) {
            _forwardedToUser = forwardedToUser;
        }
    }
    /**
     * Set active properties
     * @param isActive is forward active
     * @param activeUntill datetime until when the approvement is active
     */
    public void setActiveProps(boolean isActive, Timestamp activeUntill) {
        // The modified flag is raised only on a real change, so setting the same values again does
        // not mark the object dirty.
        if (!Objects.equals(isActive, _active)) { 
            _active = isActive;
            _Modified = true;
        }
        // Timestamp equality includes nanoseconds, and null to null counts as no change.
        if (!Objects.equals(activeUntill, _activeUntil)) { 
            _activeUntil = activeUntill;
            _Modified = true;
        }
    }

    /**
     * Update information specific to the forward action
     * @param forwardBy ID of the user ForwardAction by
     * @param forwardByDel ID of the delegate user ForwardAction by
     * @param comment comment
     * @param isActive is forward active
     * @param activeUntill datetime until when the approvement is active
     */
    public void setForwardActionDetails(String forwardBy, String forwardByDel, String comment, boolean isActive, Timestamp activeUntill) {
        // Forward-to user, document version, stage approver and original action cannot be changed
        // here. The User objects are not refreshed when the by or delegate IDs change.
        if (!Objects.equals(forwardBy, _forwardedByUserID)) { 
            _forwardedByUserID = forwardBy;
            _Modified = true;
        }
        if (!Objects.equals(forwardByDel, _forwardedByDelegateUserID)) { 
            _forwardedByDelegateUserID = forwardByDel;
            _Modified = true;
        }
        if (!Objects.equals(comment, _comment)) { 
            _comment = comment;
            _Modified = true;
        }
        if (!Objects.equals(isActive, _active)) { 
            _active = isActive;
            _Modified = true;
        }
        if (!Objects.equals(activeUntill, _activeUntil)) { 
            _activeUntil = activeUntill;
            _Modified = true;
        }
    }

    /**
     * Get the ID of the user ForwardAction to
     * @return user ID
     */
    public String getForwardTo() {
        return _forwardedToUserID;
    }

    /**
     * Get the ID of the user ForwardAction by
     * @return user ID
     */
    public String getForwardBy() {
        return _forwardedByUserID;
    }

    /**
     * Get the ID of the delegate user ForwardAction by
     * @return user ID
     */
    public String getForwardByDelegate() {
        return _forwardedByDelegateUserID;
    }

    /**
     * Get the user object forwarded to
     * @return user object
     */
    public User getForwardToUser() {
        return _forwardedToUser;
    }

    /**
     * Get the user object forwarded by
     * @return user object
     */
    public User getForwardByUser() {
        return _forwardedByUser;
    }

    /**
     * Get the delegate user object ForwardAction by
     * @return user object
     */
    public User getForwardByDelegateUser() {
        return _forwardedByDelegateUser;
    }

    /**
     * Null for objects built with the public constructor until initForwardAction supplies it.
     */
    public String getOriginalForwardAction() {
        return _originalForwardedActionID;
    }

    /**
     * Get the comment
     * @return comment
     */
    public String getComment() {
        return _comment;
    }

    /**
     * Get the Document version ID
     * @return document version ID
     */
    public String getDocVersion() {
        return _docVersionID;
    }

    /**
     * Get the stage approver ID
     * @return stage approver ID
     */
    public String getStageApprover() {
        return _stageApproverID;
    }

    /**
     * Get datetime until when the approvement is active
     * @return datetime
     */
    public Timestamp getActiveUntil() {
        return _activeUntil;
    }

    /**
     * Is forward active
     * @return if forward, return true
     */
    public boolean isActive() {
        return _active;
    }

    /** The link that opens the forwarded document for its user (signing in when the user's SSO can); not stored. */
    private String authenticatedDocURL = null;

    public String getAuthenticatedDocURL() {
        return authenticatedDocURL;
    }

    public void setAuthenticatedDocURL(String url) {
        authenticatedDocURL = url;
    }

    /**
     * Compare two objects
     * A compare only compares the data, and not the changed state;
     * @param forwardAction forwarding action object
     * @return Returns true if all information is equal
     */
    public boolean compareTo(ForwardAction forwardAction) {
        // Starts from the base comparison, so a difference in base data gives false even when
        // every field here matches. The chain stops at the first differing field. User objects are
        // not compared. A null argument throws at the latest on the next line.
        boolean areEqual = super.compareTo(forwardAction);
        if (!Objects.equals(_forwardedToUserID, forwardAction.getForwardTo())) { 
            areEqual = false;
        } else if (!Objects.equals(_forwardedByUserID, forwardAction.getForwardBy())) { 
            areEqual = false;
        } else if (!Objects.equals(_forwardedByDelegateUserID, forwardAction.getForwardByDelegate())) { 
            areEqual = false;
        } else if (!Objects.equals(_originalForwardedActionID, forwardAction.getOriginalForwardAction())) { 
            areEqual = false;
        } else if (!Objects.equals(_docVersionID, forwardAction.getDocVersion())) { 
            areEqual = false;
        } else if (!Objects.equals(_stageApproverID, forwardAction.getStageApprover())) { 
            areEqual = false;
        } else if (!Objects.equals(_comment, forwardAction.getComment())) { 
            areEqual = false;
        } else if (!Objects.equals(_activeUntil, forwardAction.getActiveUntil())) { 
            areEqual = false;
        } else if (!Objects.equals(_active, forwardAction.isActive())) { 
            areEqual = false;
        }
        return areEqual;
    }

    /**
     * Clear object
     * Clear all objects
     */
    @Override
    public void clear() {
        // The base state is cleared first. _active goes back to true rather than false so a
        // cleared object matches a freshly built one.
        super.clear();
        _forwardedToUserID = null;
        _forwardedByUserID = null;
        _forwardedByDelegateUserID = null;
        _originalForwardedActionID = null;
        _docVersionID = null;
        _stageApproverID = null;
        _comment = null;
        _activeUntil = null;
        _active = true;
        _forwardedByUser = null;
        _forwardedByDelegateUser = null;
        _forwardedToUser = null;
    }

    /**
     * Make a copy of this object
     * @param Target base object to copy in
     */
    @Override
    public void copy(BaseObject Target) {
        // Data flows from Target into this object. A Target that is not a ForwardAction throws
        // ClassCastException on the next line.
        super.copy(Target);
        ForwardAction forwardAction = (ForwardAction) Target;
        _forwardedToUserID = forwardAction.getForwardTo();
        _forwardedByUserID = forwardAction.getForwardBy();
        _forwardedByDelegateUserID = forwardAction.getForwardByDelegate();
        _originalForwardedActionID = forwardAction.getOriginalForwardAction();
        _docVersionID = forwardAction.getDocVersion();
        _stageApproverID = forwardAction.getStageApprover();
        _comment = forwardAction.getComment();
        // The Timestamp instance is shared with the source, not cloned.
        _activeUntil = forwardAction.getActiveUntil();
        _active = forwardAction.isActive();
        // A User object is copied only when the source has one. Otherwise this object keeps its
        // own, which may not match the copied IDs.
        if (forwardAction.getForwardByUser() != null) {
            _forwardedByUser = forwardAction.getForwardByUser();
        }
        if (forwardAction.getForwardByDelegateUser() != null) {
            _forwardedByDelegateUser = forwardAction.getForwardByDelegateUser();
        }
        if (forwardAction.getForwardToUser() != null) {
            _forwardedToUser = forwardAction.getForwardToUser();
        }
    }
}
