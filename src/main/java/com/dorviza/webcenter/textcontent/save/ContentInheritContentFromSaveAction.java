/*
 * Records which content a content inherits from, as part of a save. applyTo compares the requested
 * source with the current one, ignoring case. When they differ, it needs manage rights and a save
 * based on the latest version. Only then does it store the new value, flag success and build a
 * version comment that contains the value. Either failed check throws
 * TextContentSaveFailureException before anything is written.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

public class ContentInheritContentFromSaveAction extends ContentSaveAction {

    private static final long serialVersionUID = -9188689129533055075L;

    public static final String TYPE = "ContentInheritContentFromSaveAction";

    private static final transient short precedence = 23;

    /**
     * Empty by default, so an action without a value asks to clear the inheritance source.
     */
    private String inheritContentFrom = "";

    private transient boolean successfullApplied = false;
    private transient String comment;

    @Override
    public Content applyTo(Content content, SaveContext saveContext) {
        // Case-insensitive: a request for "Abc" against a stored "abc" counts as unchanged and is
        // not written. A null stored value never equals, so it is always replaced.
        if(!inheritContentFrom.equalsIgnoreCase(content.getInheritContentFrom())) {
            Pair<Boolean, ErrorTag> canManage = content.canManage();
            if(canManage.getLeft()) {
            	// Evaluated after the rights check, so rights failures are reported first.
            	if (!saveContext.isSaveBasedOnLatestVersion()) {
            		throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
            	}
                content.setInheritContentFrom(inheritContentFrom);
                successfullApplied = true;
                // The version comment carries the raw requested value, which can be the empty
                // string.
                comment = generateVersionComment("Inherit Content From", inheritContentFrom, null);
            } else {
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
