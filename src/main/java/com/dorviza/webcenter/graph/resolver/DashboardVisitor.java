/*
 * Collects the entities a dashboard refers to. A dashboard search handler calls these callbacks
 * for each item it finds, and each callback records a reference of the matching entity type in one
 * shared EntityCollector. Document blocks also set the collector's context from the project and
 * version references they add. Nothing is ever reset, so one visitor gathers references from every
 * callback it receives, and callers read the result through getCollector.
 */
package com.dorviza.webcenter.graph.resolver;

import com.dorviza.webcenter.dashboard.IDashboardSearchHandler;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.search.model.visitors.EntityCollector;

import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardVisitor implements IDashboardSearchHandler {

	/**
	 * One collector per visitor instance; every handler below adds to it.
	 */
	EntityCollector collector = new EntityCollector();

	/**
	 * Returns the live collector, so it holds the references from all callbacks made up to this
	 * point.
	 */
	public EntityCollector getCollector() {
		return collector;
	}

	@Override
	public void handleSavedSearchFound(JSONObject currentBlock, String name, String blockID) {
		// A saved search is recorded by its name, not by an ID.
		collector.addReference(EntityType.SAVED_SEARCH, name);
	}

	@Override
	public void handleApprovalDashboard(JSONObject currentBlock, String dashboardID, String blockID,
			String propertyKey) {
		// Approval, task and plain dashboard blocks all record the same DASHBOARD reference by ID.
		collector.addReference(EntityType.DASHBOARD, dashboardID);
	}

	@Override
	public void handleTaskDashboard(JSONObject currentBlock, String dashboardID, String blockID, String propertyKey) {
		collector.addReference(EntityType.DASHBOARD, dashboardID);
	}

	@Override
	public void handleDashboardInBlock(JSONObject currentBlock, String dashboardID, String blockID, String propertyKey) {
		collector.addReference(EntityType.DASHBOARD, dashboardID);
	}

	@Override
	public void handleTemplateInBlock(JSONObject currentBlock, String templateID, String blockID, String propertyKey) {
		collector.addReference(EntityType.TEMPLATE, templateID);
	}

	@Override
	public void handleDocumentInBlock(JSONObject currentBlock, String projectID, String documentVersionID,
			String blockID, String propertyKey) {
		Optional<EntityReference> projectRef = collector.addReference(EntityType.PROJECT, projectID);
		Optional<EntityReference> versionRef = collector.addReference(EntityType.DOCUMENT_VERSION, documentVersionID);
		// addReference returns an Optional; an empty result is passed on as null, with the version
		// reference first and the project reference second.
		collector.setContext(versionRef.orElse(null), projectRef.orElse(null));
	}

	@Override
	public void handleIconInBlock(JSONObject currentBlock, String name, String blockID, String propertyKey) {
		collector.addReference(EntityType.ICON, name);
	}

	@Override
	public void handleSourceTemplateInSettings(JSONObject settings, String templateID, String propertyKey) {
		collector.addReference(EntityType.TEMPLATE, templateID);
	}

	@Override
	public void handlePCMDocRefData(JSONObject data) {
		String id = data.optString("id");
		if (id != null) {
			collector.addReference(EntityType.ATTRIBUTE, id);
		}
	}

	@Override
	public void handleTaskTypeInSettings(JSONObject settings, String taskTypeID, String propertyKey) {
		collector.addReference(EntityType.TASK_TYPE, taskTypeID);
	}

	@Override
	public void handleCategoryInSettings(JSONObject settings, String categoryID, String propertyKey) {
		collector.addReference(EntityType.CATEGORY, categoryID);
	}

	@Override
	public void handleTaskCreationTaskType(JSONObject currentBlock, String blockID) {
		// getJSONObject throws a JSONException when the block has no taskCreation object, while
		// optString yields an empty string when taskTypeId is absent.
		collector.addReference(EntityType.TASK_TYPE, currentBlock.getJSONObject("taskCreation").optString("taskTypeId"));
	}

	@Override
	public void handleGlobalScript(JSONObject block, String scriptId, String propertyKey) {
		collector.addReference(EntityType.DASHBOARD_SCRIPT, scriptId);
	}

	@Override
	public void handleIdsInScriptingOutcome(JSONObject outcome, String blockID) {
		// Roles and groups are gathered the same way, each under its own entity type.
		addOutcomeReferences(outcome, "roles", EntityType.ROLE);
		addOutcomeReferences(outcome, "groups", EntityType.GROUP);
	}

	private void addOutcomeReferences(JSONObject outcome, String field, EntityType type) {
		// optJSONArray gives null when the field is missing or is not an array, so that outcome
		// adds nothing; numeric elements are recorded through toString.
		JSONArray elements = outcome.optJSONArray(field);
		if (elements != null) {
			for (Object element : elements) {
				collector.addReference(type, element.toString());
			}
		}
	}
}
