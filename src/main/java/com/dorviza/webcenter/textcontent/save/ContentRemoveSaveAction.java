/*
 * Removes one element from a table content during a save. applyTo casts the content to
 * TableContent and requires manage rights and a save based on the latest version. It then removes
 * the first text content whose element type and instance id match the requested ones and stamps
 * the table as updated.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.Date;

public class ContentRemoveSaveAction extends ContentSaveAction {
	
	private static final long serialVersionUID = -9199016513739967058L;

	public static final String TYPE = "ContentRemoveSaveAction";
	
	private static final transient short precedence = 70;
	
	/**
	 * Kept as text and parsed with Integer.valueOf when compared, so it must be numeric. A
	 * non-numeric or null value throws NumberFormatException once an element type matches.
	 */
	private String instanceIdToBeRemoved;
	private String elementTypeToBeRemoved;
	
	private transient boolean successfullApplied = false;
	private transient String comment;

	@Override
	public Content applyTo(Content content, SaveContext saveContext) {
	    // A content that is not a TableContent makes this cast throw ClassCastException.
	    TableContent tableContent = (TableContent) content;
	    Pair<Boolean, ErrorTag> canManage = tableContent.canManage();
	    if (canManage.getLeft()) {
	    	if (!saveContext.isSaveBasedOnLatestVersion()) {
	    		throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
	    	}
	    	for(TableTextContent tableTextContent: tableContent.getTextContents()) {
	    		// The type match ignores case and is evaluated first, so the id is parsed only for
	    		// candidates. Example: type "row" with id "3" matches an element of type "ROW" and
	    		// instance id 3.
	    		if(tableTextContent.getElementType().equalsIgnoreCase(elementTypeToBeRemoved) &&
	    				tableTextContent.getInstanceId().equals(Integer.valueOf(instanceIdToBeRemoved))) {
	    			tableContent.removeElement(tableTextContent);
	    			tableContent.setUpdated(new Date());
	    			// Stops after the first match, so at most one element is removed per action.
	    			break;
	    		}
	    			
	    	}
			// Set once both checks pass, whether or not an element matched. The updated timestamp,
			// by contrast, changes only when something is removed.
			successfullApplied = true;
	    	comment = generateVersionComment("ElementType Removed", elementTypeToBeRemoved, null);
	    	return tableContent;
		} else {
		    throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(tableContent.getContentId()), canManage.getRight());
		}
		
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
