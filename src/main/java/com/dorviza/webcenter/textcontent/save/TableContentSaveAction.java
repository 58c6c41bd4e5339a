/*
 * Narrows the generic content save action to tables: applyTo(Content) hands only TableContent
 * inputs to the abstract table overload. It returns the same input object either way, so other
 * content kinds pass through unchanged.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.TableContent;

public abstract class TableContentSaveAction extends ContentSaveAction {
	
	private static final long serialVersionUID = 3982464613426513154L;

	@Override
	public Content applyTo(Content input, SaveContext saveContext) {
		if (input instanceof TableContent) {
			TableContent tableTextContent = (TableContent) input;
			applyTo(tableTextContent, saveContext);
		}
		
		return input;
	}

	public abstract void applyTo(TableContent input, SaveContext saveContext);

}
