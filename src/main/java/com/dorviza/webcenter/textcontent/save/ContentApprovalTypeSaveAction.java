/*
 * Changes a content's approval type during a save. applyTo skips a null or unchanged type.
 * Otherwise it requires manage rights and then a save based on the latest version before it sets
 * the type, flags success and builds a version comment from the type's toString. A failed check
 * throws TextContentSaveFailureException and leaves the content untouched.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentApprovalType;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.valvonex.wc.ejb.ErrorTag;

public class ContentApprovalTypeSaveAction extends ContentSaveAction {

	public static final String TYPE = "ContentApprovalTypeSaveAction";

	private static final long serialVersionUID = 8395641207932752890L;
	private static final transient short precedence = 5;
	
	/**
	 * Null means no approval type was requested, and applyTo then returns the content as it was.
	 */
	private ContentApprovalType newApprovalType;
	
	private transient boolean successfullApplied = false;
	private transient String comment;

	@Override
	public Content applyTo(Content content, SaveContext saveContext) {
		// The null test comes first, so a missing request never triggers a rights check.
		if (null != newApprovalType && newApprovalType != content.getApprovalType()) {
			Pair<Boolean, ErrorTag> canManage = content.canManage();
			if (canManage.getLeft()) {
	    		
	    		// Checked only after rights pass, so a caller without rights gets the no-manage
	    		// error even when working on a stale version.
	    		if (!saveContext.isSaveBasedOnLatestVersion()) {
	        		throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
	        	}
	    		
				content.setApprovalType(newApprovalType);
				successfullApplied = true;
	    		comment = generateVersionComment("approvaltype", newApprovalType.toString(), null);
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
