/*
 * Holds one code row as a mutable bean: clear() resets it to zero and empty strings, copy()
 * overwrites it from another row, and the setters fill it field by field.
 */
package com.dorviza.webcenter.task.migration.basic;

/**
 * One row of the code.xml export: a code, its type and its description.
 */
public class CodeMigration {

	private int _Type = 0;
	private String _Code = "";
	private String _Description = "";

	public void clear() {
		_Type = 0;
		_Code = "";
		_Description = "";
	}

	/**
	 * Reads through the other row's getters, so a null argument throws NullPointerException.
	 */
	public void copy(CodeMigration code) {
		_Type = code.getType();
		_Code = code.getCode();
		_Description = code.getDescription();
	}

	public int getType() {
		return _Type;
	}

	public void setType(int type) {
		_Type = type;
	}

	public String getCode() {
		return _Code;
	}

	public void setCode(String code) {
		_Code = code;
	}

	public String getDescription() {
		return _Description;
	}

	public void setDescription(String description) {
		_Description = description;
	}
}
