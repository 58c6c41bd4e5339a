/*
 * Carries a requested approval-state change for one text content element and applies it as a state
 * machine keyed on the element's current state and the requested newState. preCheck and applyTo
 * both check the username and decoded password through the context's validateApprovalCredentials
 * when the request is an approval or rejection. applyTo then runs the permission and freshness
 * checks for the chosen transition, sets the state, and appends an Approval record through
 * addApprovalObjToElem. Approvals and rejections end in validateApproval, which lets the context's
 * approval map decide the resulting state. Each completed transition stores a version comment and
 * sets the success flag that getVersionComment and isSuccessFullyApplied report.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Approval;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentElementApprovalMap;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.Base64;
import java.util.Date;
import java.util.logging.Level;

public class TextContentElementApprovalSaveAction extends TextContentElementSaveAction {

    private static final long serialVersionUID = -5551668647838719326L;

    public static final String TYPE = "TextContentElementApprovalSaveAction";

    private static final transient short precedence = 55;
    
    /**
     * Requested target state; it, encodedPassword and username are only read in this class and,
     * not being transient, travel with the serialized action.
     */
    private ContentState newState;

    /**
     * MIME Base64 form of the approval password; whether it has a value also decides if the
     * resulting Approval records count as signed.
     */
    private String encodedPassword;

    private String username;

    /**
     * Set by addApprovalObjToElem, so it stays false for a transition that appends no record, such
     * as DRAFT to DRAFT; being transient, a deserialized copy starts as false.
     */
    private transient boolean successfullApplied = false;

    /**
     * Filled by processDocVersionComment; null until a transition completes, and not serialized.
     */
    private transient String comment;

    /**
     * An approval or rejection is refused before the save when its credentials do not sign.
     */
    @Override
    public void preCheck(PreCheckContext preCheckContext) {
        // Runs before the save; applyTo repeats the same credential check against the save
        // context.
        if ((newState == ContentState.APPROVED || newState == ContentState.REJECTED)
                && !preCheckContext.validateApprovalCredentials(new UserCredentials(this.username, decodePassword())).isSigned()) {
            throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_APPROVAL_PASSWORD.parameterize(getAffectedTextContentElement()));
        }
    }

    /**
     * Returns the decoded password, or an empty string when encodedPassword has no value per
     * StringUtils.checkForValue or is not valid Base64. The MIME decoder ignores line separators
     * and other characters outside the Base64 alphabet, and a decoding error is logged rather than
     * thrown.
     */
    private String decodePassword() {
        String decodedPassword = "";
        if (StringUtils.checkForValue(encodedPassword)) {
            Base64.Decoder base64Decoder = Base64.getMimeDecoder();
            try {
                byte decodedStr[] = base64Decoder.decode(encodedPassword);
                decodedPassword = new String(decodedStr);
            } catch (IllegalArgumentException e) {
                LogMgr.getLogger(TextContentElementApprovalSaveAction.class).log(Level.SEVERE, e.getMessage(), e);
            }
        }
        return decodedPassword;
    }

    @Override
    public void applyTo(TextContentElement element, SaveContext saveContext) {
        // isSignedApproval can only be true for APPROVED or REJECTED requests that carry a
        // password; it is passed to every Approval record and to the version comment.
        boolean isSignedApproval = false;
        if (newState == ContentState.APPROVED || newState == ContentState.REJECTED) {
            isSignedApproval = StringUtils.checkForValue(encodedPassword);
            String decodedPassword = decodePassword();
            boolean passwordOK = saveContext.validateApprovalCredentials(new UserCredentials(this.username, decodedPassword)).isSigned();
            if (!passwordOK) {
                throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_APPROVAL_PASSWORD.parameterize(element.getContentId()), element.canReview().getRight());
            }
        }
        
        // Transitions from DRAFT: to READY_FOR_APPROVAL, to APPROVED in one step, or to DRAFT,
        // which changes nothing and adds no record; any other target, REJECTED included, is
        // refused.
        if (element.getState() == ContentState.DRAFT) {
            if (newState == ContentState.READY_FOR_APPROVAL) {
                // start approval
                Pair<Boolean, ErrorTag> canEdit = element.canEdit();
                if (!canEdit.getLeft().booleanValue()) {
                    throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_START_APPROVAL.parameterize(element.getContentId()), canEdit.getRight());
                }

                // Starting approval needs the master signed off in the latest document version and
                // the user to have seen the latest text of this element.
                if(!saveContext.isMasterSignedOffInLatestDocVer(element.getContentId())) {
                    throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_MASTER_NOT_SIGNEDOFF_IN_LATEST.parameterize(element.getContentId()));
                }

                if(!saveContext.hasUserSeenLatestTextDataOf(element.getContentId())) {
                    throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(element.getContentId()));
                }
                addApprovalObjToElem(ContentState.READY_FOR_APPROVAL, element, saveContext, isSignedApproval);
                element.setState(ContentState.READY_FOR_APPROVAL);
                processDocVersionComment(newState, element, isSignedApproval);
            } else if (newState == ContentState.APPROVED) {
                // start approval and approve without break
                Pair<Boolean, ErrorTag> canEdit = element.canEdit();
                if (!canEdit.getLeft().booleanValue()) {
                    throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_START_APPROVAL.parameterize(element.getContentId()), canEdit.getRight());
                }

                if(!saveContext.isMasterSignedOffInLatestDocVer(element.getContentId())) {
                    throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_MASTER_NOT_SIGNEDOFF_IN_LATEST.parameterize(element.getContentId()));
                }

                if(!saveContext.hasUserSeenLatestTextDataOf(element.getContentId())) {
                    throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(element.getContentId()));
                }
                // The one-step approval first passes through READY_FOR_APPROVAL with its own
                // record, because validateApproval only acts on an element in that state; the
                // element then gains two records, READY_FOR_APPROVAL followed by APPROVED.
                addApprovalObjToElem(ContentState.READY_FOR_APPROVAL, element, saveContext, isSignedApproval);
                element.setState(ContentState.READY_FOR_APPROVAL);

                Pair<Boolean, ErrorTag> canReview = element.canReview();
                if (!canReview.getLeft().booleanValue()) {
                    throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_APPROVAL.parameterize(element.getContentId()), canReview.getRight());
                }
                addApprovalObjToElem(ContentState.APPROVED, element, saveContext, isSignedApproval);
                // The final state comes from the approval map, not from newState, so the element
                // may stay READY_FOR_APPROVAL or take whatever overall status the map reports.
                validateApproval(element, saveContext);
                processDocVersionComment(newState, element, isSignedApproval);
            } else if (newState != ContentState.DRAFT) {
                throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED.parameterize(element.getContentId()));
            }
        } else if (element.getState() == ContentState.READY_FOR_APPROVAL) {
            // A reviewer's approval or rejection is appended under newState, and validateApproval
            // then recomputes the element's overall status, since the element is still
            // READY_FOR_APPROVAL at that point.
            if (newState == ContentState.APPROVED || newState == ContentState.REJECTED) {
                // continue approval
                Pair<Boolean, ErrorTag> canReview = element.canReview();
                if (!canReview.getLeft().booleanValue()) {
                    throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_APPROVAL.parameterize(element.getContentId()), canReview.getRight());
                }

                if(!saveContext.isMasterSignedOffInLatestDocVer(element.getContentId())) {
                    throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_MASTER_NOT_SIGNEDOFF_IN_LATEST.parameterize(element.getContentId()));
                }

                if(!saveContext.hasUserSeenLatestTextDataOf(element.getContentId())) {
                    throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(element.getContentId()));
                }

                addApprovalObjToElem(newState, element, saveContext, isSignedApproval);
                validateApproval(element, saveContext);
                processDocVersionComment(newState, element, isSignedApproval);
            } else if (newState == ContentState.DRAFT) {
                // stop approval
                Pair<Boolean, ErrorTag> hasEdit = element.hasEdit();
                // Stopping approval requires edit rights on the element or the inheritance
                // exception from canChangeBasedOnInheritContentFrom; unlike the forward
                // transitions, the master sign-off is not checked.
                if (!hasEdit.getLeft().booleanValue() && !canChangeBasedOnInheritContentFrom(element)) {
                    throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_STOP_APPROVAL.parameterize(element.getContentId()), hasEdit.getRight());
                }

                if(!saveContext.hasUserSeenLatestTextDataOf(element.getContentId())) {
                    throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(element.getContentId()));
                }

                element.setState(ContentState.DRAFT);
                addApprovalObjToElem(ContentState.DRAFT, element, saveContext, isSignedApproval);
                processDocVersionComment(newState, element, isSignedApproval);
            } else {
                // A request for READY_FOR_APPROVAL again, or any other target, is refused.
                throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED.parameterize(element.getContentId()));
            }
        } else if (element.getState() == ContentState.APPROVED) {
            // unapprove
            if (newState != ContentState.DRAFT) throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED.parameterize(element.getContentId()));

            // Unapproving requires manage rights on the parent content rather than edit rights on
            // the element, or the inheritance exception.
            Pair<Boolean, ErrorTag> canManage = element.getParentContent().canManage();
            if (!canManage.getLeft().booleanValue() && !canChangeBasedOnInheritContentFrom(element)) {
                throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_REVERT_DRAFT.parameterize(element.getContentId()), canManage.getRight());
            }

            if(!saveContext.hasUserSeenLatestTextDataOf(element.getContentId())) {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(element.getContentId()));
            }

            element.setState(ContentState.DRAFT);
            addApprovalObjToElem(ContentState.DRAFT, element, saveContext, isSignedApproval);

            // When unapproving a master leaves the parent reporting that the master is not
            // approved for this element, every non-master translation not already in DRAFT is
            // reset to DRAFT with its own record, using the same user and signed flag.
            if (element.isMaster()) {
                // revert to draft all translations if master is no longer approved
                boolean resetTranslationsStatus = !element.getParentContent().isMasterApprovedFor(element);
                if (resetTranslationsStatus) {
                    for (TextContentElement langElement : element.getParentContent()) {
                        if (langElement.isMaster()) continue;
                        if (langElement.getState() == ContentState.DRAFT) continue;
                        // This has no edit check as this status change is happening due to change in master state.
                        langElement.setState(ContentState.DRAFT);
                        addApprovalObjToElem(ContentState.DRAFT, langElement, saveContext, isSignedApproval);
                    }
                }
            }

            processDocVersionComment(newState, element, isSignedApproval);

        } else if (element.getState() == ContentState.REJECTED) {
            // A rejected element can only go back to DRAFT, under the same edit-or-inherit rule as
            // stopping approval.
            if (newState != ContentState.DRAFT) throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED.parameterize(element.getContentId()));

            // revert approval
            Pair<Boolean, ErrorTag> hasEdit = element.hasEdit();
            if (!hasEdit.getLeft().booleanValue() && !canChangeBasedOnInheritContentFrom(element)) {
                throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_REVERT_DRAFT.parameterize(element.getContentId()), hasEdit.getRight());
            }

            if(!saveContext.hasUserSeenLatestTextDataOf(element.getContentId())) {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(element.getContentId()));
            }

            element.setState(ContentState.DRAFT);
            addApprovalObjToElem(ContentState.DRAFT, element, saveContext, isSignedApproval);

            processDocVersionComment(newState, element, isSignedApproval);
        } else {
            // Any other current state, including null, refuses the change.
            throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED.parameterize(element.getContentId()));
        }
    }
    
    /**
     * Builds the message from the target state's string form, appending " with signature" for
     * signed requests, so a signed approval gives the APPROVED text followed by that suffix; the
     * inherited generateVersionComment files it under "approval".
     */
    private void processDocVersionComment(ContentState nextState, TextContentElement element, boolean isSignedApproval) {
    	String msg = nextState.toString();
    	if(isSignedApproval) {
    		msg += " with signature";
    	}
    	this.comment = generateVersionComment("approval", msg, element.getContentId());
    }

    /**
     * Appends one Approval record for status, naming the context's user and, only when the
     * delegate user name has a value, the delegate. The timestamps and the element's updated time
     * use the current time, and the success flag is set.
     */
    private void addApprovalObjToElem(ContentState status, TextContentElement element, SaveContext context, boolean isSignedApproval) {
        Approval approval = new Approval();
        approval.setState(status);
        approval.setUser(context.getUserDisplayString());
        approval.setUserName(context.getUserName());
        if (StringUtils.checkForValue(context.getDelegateUserName())) {
            approval.setDelegate(context.getDelegateUserDisplayString());
            approval.setDelegateUserName(context.getDelegateUserName());
        }
        approval.setTs(new Date());
        approval.setCreated(new Date());
        approval.setSignedApproval(isSignedApproval);
        element.getApprovals().add(approval);
        element.setUpdated(new Date());
        this.successfullApplied = true;
    }

    /**
     * Does nothing unless the element is READY_FOR_APPROVAL; otherwise it replaces the state with
     * the overall status that the approval map gives for the element's approval type.
     */
    private void validateApproval(TextContentElement element, SaveContext saveContext) {
        if (ContentState.READY_FOR_APPROVAL !=  element.getState()) {
            return;
        }

        TextContentElementApprovalMap approvalMap = saveContext.getApprovalMap(element);
        ContentState textContentStatus = approvalMap.getOverallTextContentStatus(element.getApprovalType());

        element.setState(textContentStatus);
    }

    /**
     * Allows a change without the usual permission only when the parent enables inherited content,
     * the element inherits from a language other than None (in any case), that language has an
     * element, and the user has no edit right on that source element; every other case returns
     * false.
     */
    private boolean canChangeBasedOnInheritContentFrom(final TextContentElement element) {
        boolean isChangeAllowed = false;
        if (!element.getParentContent().isAllowInheritContentEnabled() ||
                "None".equalsIgnoreCase(element.getInheritContentFrom())) {
            return isChangeAllowed;
        }
        TextContentElement inheritedElement = element.getParentContent().getElementForLanguage(element.getInheritContentFrom());
        isChangeAllowed = (inheritedElement != null && !inheritedElement.hasEdit().getLeft());
        return isChangeAllowed;
    }

    @Override
    public boolean isSuccessFullyApplied() {
        return successfullApplied;
    }

    @Override
    public String getVersionComment() {
    	return this.comment;
    }

    @Override
    public short getPrecedence() {
        return precedence;
    }

}
