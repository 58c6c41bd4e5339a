/*
 * Holds a fixed code plus display fields that stay null until set. Unlike ElementType, it carries
 * no color, description, example or instruction.
 */
package com.dorviza.webcenter.pcm.lists;

import java.io.Serializable;

/**
 * A row of the table (structured) element types list: the code and how it is shown.
 */
public class TableElementType implements Serializable {

	private static final long serialVersionUID = 2061787542160417935L;

	/**
	 * Final and set only by the constructor; the other fields can change.
	 */
	private final String code;
	private String readableForm;
	private String category;
	private String responsible;

	public TableElementType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String getReadableForm() {
		return readableForm;
	}

	public void setReadableForm(String readableForm) {
		this.readableForm = readableForm;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getResponsible() {
		return responsible;
	}

	public void setResponsible(String responsible) {
		this.responsible = responsible;
	}
}
