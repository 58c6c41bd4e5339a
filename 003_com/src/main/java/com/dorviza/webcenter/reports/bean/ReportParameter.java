package com.dorviza.webcenter.reports.bean;

/**
 * A report parameter: its name and description, the value type from ReportParameterValue, and the
 * default value the report gives it.
 */
public class ReportParameter extends ReportParameterValue {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private Object defaultValue;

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
}
