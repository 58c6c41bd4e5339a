/*
 * Routes a save action to one text content, which is either the input itself or a child of a table
 * input found by its content id. Subclasses implement the text overload, and this class stamps the
 * updated date on whichever top-level content was changed. Inputs that are neither text nor table
 * are returned untouched.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;

import java.util.Date;

public abstract class TextContentSaveAction extends ContentSaveAction {
	
	private static final long serialVersionUID = 7900600153847204604L;
	private String affectedTextContent;

	@Override
	public Content applyTo(Content input, SaveContext saveContext) {
		if (input instanceof TextContent) {
			TextContent textContent = (TextContent) input;
			applyTo(textContent, saveContext);
			// The timestamp is set only after the subclass returns, so a throwing subclass leaves
			// it unchanged.
			textContent.setUpdated(new Date());
			
		} else if (input instanceof TableContent) {
			TableContent tableTextContent = (TableContent) input;
			
			TextContent tableChild = null;
			// Linear scan over the table's text children that stops at the first whose id equals
			// affectedTextContent; a null affectedTextContent matches no child.
			for (TextContent child : tableTextContent) {
				if (child.getContentId().equals(affectedTextContent))
				{
					tableChild = child;
					break;
				}
			}
			
			if (tableChild != null)
			{
				applyTo(tableChild, saveContext);
				// The table's date is updated, not the child's.
				tableTextContent.setUpdated(new Date());
			} else {
				// An id with no matching child aborts the save instead of silently doing nothing.
				throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENT_NOT_PART_OF_TABLE.parameterize(affectedTextContent));
			}

		}
		
		return input;
	}
	
	public abstract void applyTo(TextContent input, SaveContext saveContext);

}
