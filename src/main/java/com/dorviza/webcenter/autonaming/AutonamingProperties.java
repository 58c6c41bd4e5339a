package com.dorviza.webcenter.autonaming;

import java.io.Serializable;

/**
 * What the automatic name of a new project is made from: the project (or template) it is copied
 * from, its manager, its customer and location, its salesperson, the name typed by the user (the
 * "[editfield]" smart name) and its description. Parts that are not known are null.
 */
public class AutonamingProperties implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The manager of the new project: a user or a group. */
	public static class Manager implements Serializable {
		private static final long serialVersionUID = 1L;

		private final boolean group;
		private final String id;

		public Manager(boolean group, String id) {
			this.group = group;
			this.id = id;
		}

		public boolean isGroup() {
			return group;
		}

		public String getId() {
			return id;
		}
	}

	private final String sourceProjectId;
	private final Manager manager;
	private final String customerId;
	private final String locationId;
	private final String salespersonId;
	private final String editField;
	private final String description;

	public AutonamingProperties(String sourceProjectId, Manager manager, String customerId, String locationId,
			String salespersonId, String editField, String description) {
		this.sourceProjectId = sourceProjectId;
		this.manager = manager;
		this.customerId = customerId;
		this.locationId = locationId;
		this.salespersonId = salespersonId;
		this.editField = editField;
		this.description = description;
	}

	public String getSourceProjectId() {
		return sourceProjectId;
	}

	public Manager getManager() {
		return manager;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getSalespersonId() {
		return salespersonId;
	}

	public String getEditField() {
		return editField;
	}

	public String getDescription() {
		return description;
	}
}
