/*
 * Sets a content's allow-inherit-content flag as one step of a save. applyTo compares the
 * requested value with the content's current flag. Only when they differ does it check manage
 * rights, write the flag, mark the action applied and build a version comment.
 * isSuccessFullyApplied and getVersionComment report that outcome, so they only mean something
 * after applyTo has run.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

public class ContentAllowInheritContentSaveAction extends ContentSaveAction {

    private static final long serialVersionUID = -8439844745800977061L;

    public static final String TYPE = "ContentAllowInheritContentSaveAction";

    private static final transient short precedence = 22;

    /**
     * Defaults to true and is serialized with the action; the transient outcome fields are not
     * serialized and read back as false and null.
     */
    private boolean newValue = true;

    private transient boolean successfullApplied = false;
    private transient String comment;

    @Override
    public Content applyTo(Content content, SaveContext saveContext) {
        // When the values are equal the call does nothing: there is no rights check, the comment
        // stays null and successfullApplied stays false.
        if(newValue != content.isAllowInheritContentEnabled()) {
            Pair<Boolean, ErrorTag> canManage = content.canManage();
            if(canManage.getLeft()) {
                content.setAllowInheritContent(newValue);
                successfullApplied = true;
                comment = generateVersionComment("Allow Inherit Content", newValue ? "Set" : "Unset", null);
            } else {
                // The right side of the pair carries the reason manage rights were refused; the
                // content is left unchanged.
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()), canManage.getRight());
            }
        } 

        return content;
    }

    @Override
    public boolean isSuccessFullyApplied() {
        return successfullApplied;
    }

    @Override
    public String getVersionComment() {
        return comment;
    }

    @Override
    public short getPrecedence() {
        return precedence;
    }

}
