/*
 * Replaces a content's whole permission list during a save. Unlike actions that first compare
 * values, applyTo always checks manage rights and the latest-version condition. It then empties
 * the content's permission list and refills it from the requested set. It always records success
 * and a version comment, even if the resulting list equals the old one.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.List;
import java.util.Set;

public class ContentPermissionsSaveAction extends ContentSaveAction {

    private static final long serialVersionUID = -1856438376364455185L;

    public static final String TYPE = "ContentPermissionsSaveAction";

    private static final transient short precedence = 25;

    private transient boolean successfullyApplied = false;
    private transient String comment;

    /**
     * The requested permissions; an empty set leaves the content with no permissions at all.
     */
    private Set<TextContentPermission> textContentPermissionsSet;

    @Override
    public Content applyTo(Content content, SaveContext saveContext) {
        // No change comparison is made, so every run needs manage rights.
        Pair<Boolean, ErrorTag> canManage = content.canManage();
        if(canManage.getLeft()) {
        	if (!saveContext.isSaveBasedOnLatestVersion()) {
        		throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
        	}
            List<TextContentPermission> permissionsList = content.getPermission();
            // The list is cleared in place before refilling, so old entries never survive.
            permissionsList.clear();
            for(TextContentPermission textContentPermission : this.textContentPermissionsSet) {
            	// Entries with a null or empty tcp value are dropped. Example: a set of three
            	// where one has an empty tcp stores two. The insertion order follows the set's
            	// iteration order.
            	if(textContentPermission.getTcp() != null && !textContentPermission.getTcp().isEmpty()) {
            		content.getPermission().add(textContentPermission);
            	}
            }
            // Both detail arguments are empty strings, so the comment does not list the
            // permissions.
            comment = generateVersionComment("permission", "", "");
            successfullyApplied = true;
        } else {
            throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()), canManage.getRight());
        }
        
        return content;
    }

    @Override
    public boolean isSuccessFullyApplied() {
        return successfullyApplied;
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
