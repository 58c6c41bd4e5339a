package com.dorviza.webcenter.reports.bean;

/**
 * A report parameter: its name and description, the value type from ReportParameterValue, and the
 * default value the report gives it, whether it is required, and the UI type (with its attribute
 * name and ID) that asks the user for it.
 */
public class ReportParameter extends ReportParameterValue {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private Object defaultValue;
	private boolean required;
	private String uiTypeId;
	private String uiTypeAttrName;
	private String uiTypeAttrId;

	public ReportParameter() {
	}

	public ReportParameter(String name, String type, String nestedTypeName, Object value) {
		super(type, nestedTypeName, value);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getUiTypeId() {
		return uiTypeId;
	}

	public void setUiTypeId(String uiTypeId) {
		this.uiTypeId = uiTypeId;
	}

	public String getUiTypeAttrName() {
		return uiTypeAttrName;
	}

	public void setUiTypeAttrName(String uiTypeAttrName) {
		this.uiTypeAttrName = uiTypeAttrName;
	}

	public String getUiTypeAttrId() {
		return uiTypeAttrId;
	}

	public void setUiTypeAttrId(String uiTypeAttrId) {
		this.uiTypeAttrId = uiTypeAttrId;
	}
}
