package com.dorviza.webcenter.textcontent;

import java.util.ArrayList;
import java.util.List;

/**
 * Text of a smart name content: the text with the smart names encoded, the text they resolved to
 * (the text data string), whether they were resolved, and the value of each resolved smart object.
 */
public class TextDataSmartName extends TextData {

	private static final long serialVersionUID = 2469470541389009478L;

	protected String smartName;
	protected TextDataResolvedStatus status = TextDataResolvedStatus.NOT_RESOLVED;
	protected List<TextDataResolvedSmartObject> resolvedSmartObjects = new ArrayList<>();

	public TextDataSmartName() {
	}

	public TextDataSmartName(String textDataString, String smartName, TextDataResolvedStatus status) {
		this.textDataString = textDataString;
		this.smartName = smartName;
		this.status = status;
	}

	public String getSmartName() {
		return smartName;
	}

	public void setSmartName(String smartName) {
		this.smartName = smartName;
	}

	public TextDataResolvedStatus getStatus() {
		return status;
	}

	public void setStatus(TextDataResolvedStatus status) {
		this.status = status;
	}

	public List<TextDataResolvedSmartObject> getResolvedSmartObjects() {
		return resolvedSmartObjects;
	}

	public void setResolvedSmartObjects(List<TextDataResolvedSmartObject> resolvedSmartObjects) {
		this.resolvedSmartObjects = resolvedSmartObjects;
	}

	/**
	 * Drops the resolved text and values, so the smart names are resolved again.
	 */
	public void resetSmartName() {
		this.textDataString = "";
		this.status = TextDataResolvedStatus.NOT_RESOLVED;
		this.resolvedSmartObjects = new ArrayList<>();
	}

	/**
	 * The resolved objects are copied one by one, so the clone can be resolved again on its own.
	 */
	@Override
	public TextDataSmartName clone() {
		TextDataSmartName clone = (TextDataSmartName) super.clone();
		if (resolvedSmartObjects != null) {
			clone.resolvedSmartObjects = new ArrayList<>();
			for (TextDataResolvedSmartObject resolvedSmartObject : resolvedSmartObjects) {
				clone.resolvedSmartObjects.add(resolvedSmartObject.clone());
			}
		}
		return clone;
	}
}
