/*
 * Collects one dashboard's validation data in six containers that callers fill through the add
 * methods and read through the getters. The getters return the live collections, so changes made
 * through them change this object. addAll merges another instance field by field: lists append in
 * order and keep duplicates, while the script map lets a repeated key take the other object's
 * script.
 */
package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the front end checks before a dashboard is saved: the required fields, the validation,
 * before-validation and visibility scripts, the dashboard visibility scripts by script key, and
 * the sub-dashboards that run in a different search context. addAll appends another dashboard's
 * information after the entries already held.
 */
public class DashboardValidationInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<RFDataValue> requiredFields = new ArrayList<>();
	private final List<RFDataValue> validationScripts = new ArrayList<>();
	private final List<RFDataValue> beforeValidationScripts = new ArrayList<>();
	private final List<RFDataValue> visibilityScripts = new ArrayList<>();
	/**
	 * Keyed by script key. In this insertion-ordered LinkedHashMap, overwriting a key replaces its
	 * script but keeps the key in its first position.
	 */
	private final Map<String, String> dashboardVisibilityScripts = new LinkedHashMap<>();
	private final List<RFDataValue> subDashboardsWithDifferentContext = new ArrayList<>();

	/**
	 * The other object's private fields are readable here because both are the same class. A null
	 * argument throws NullPointerException at the first line. Example: requiredFields [a] merged
	 * with [a, b] gives [a, a, b].
	 */
	public void addAll(DashboardValidationInformation other) {
		requiredFields.addAll(other.requiredFields);
		validationScripts.addAll(other.validationScripts);
		beforeValidationScripts.addAll(other.beforeValidationScripts);
		visibilityScripts.addAll(other.visibilityScripts);
		dashboardVisibilityScripts.putAll(other.dashboardVisibilityScripts);
		subDashboardsWithDifferentContext.addAll(other.subDashboardsWithDifferentContext);
	}

	public List<RFDataValue> getRequiredFields() {
		return requiredFields;
	}

	public void addRequiredField(RFDataValue requiredField) {
		requiredFields.add(requiredField);
	}

	public void addRequiredFields(Collection<RFDataValue> fields) {
		requiredFields.addAll(fields);
	}

	public List<RFDataValue> getValidationScripts() {
		return validationScripts;
	}

	/**
	 * Appends in the given list's order. An empty list changes nothing.
	 */
	public void addValidationScripts(List<RFDataValue> scripts) {
		validationScripts.addAll(scripts);
	}

	public List<RFDataValue> getBeforeValidationScripts() {
		return beforeValidationScripts;
	}

	public void addBeforeValidationScripts(List<RFDataValue> scripts) {
		beforeValidationScripts.addAll(scripts);
	}

	public List<RFDataValue> getVisibilityScripts() {
		return visibilityScripts;
	}

	public void addVisibilityScripts(List<RFDataValue> scripts) {
		visibilityScripts.addAll(scripts);
	}

	public Map<String, String> getDashboardVisibilityScripts() {
		return dashboardVisibilityScripts;
	}

	public void addDashboardVisibilityScripts(Map<String, String> scripts) {
		dashboardVisibilityScripts.putAll(scripts);
	}

	public List<RFDataValue> getSubDashboardsWithDifferentContext() {
		return subDashboardsWithDifferentContext;
	}

	public void addSubDashboardWithDifferentContext(RFDataValue subDashboard) {
		subDashboardsWithDifferentContext.add(subDashboard);
	}

	/**
	 * Accepts any Collection, such as the Set that the loader builds. The appended order is that
	 * collection's iteration order.
	 */
	public void addSubDashboardsWithDifferentContext(Collection<RFDataValue> subDashboards) {
		subDashboardsWithDifferentContext.addAll(subDashboards);
	}
}
