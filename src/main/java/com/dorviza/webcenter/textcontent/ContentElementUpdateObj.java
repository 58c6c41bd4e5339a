package com.dorviza.webcenter.textcontent;

/**
 * One requested change to a content element, as read from a workflow node's parameters: the
 * language, the element type and instance sequence (table content), the text with its action and
 * condition, or the approval state.
 */
public class ContentElementUpdateObj {
	private String language;
	private String elementType;
	private Integer instanceSequence;
	private String contentText;
	private String elementAction;
	private String actionCondition;
	private String state;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getElementType() {
		return elementType;
	}

	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	public Integer getInstanceSequence() {
		return instanceSequence;
	}

	public void setInstanceSequence(Integer instanceSequence) {
		this.instanceSequence = instanceSequence;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public String getElementAction() {
		return elementAction;
	}

	public void setElementAction(String elementAction) {
		this.elementAction = elementAction;
	}

	public String getActionCondition() {
		return actionCondition;
	}

	public void setActionCondition(String actionCondition) {
		this.actionCondition = actionCondition;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "[" + language + ", " + elementType + ", " + instanceSequence + ", " + elementAction + ", "
				+ actionCondition + ", " + state + "]";
	}
}
