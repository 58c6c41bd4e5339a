/*
 * Implements SearchConfigAPI with no data source behind it, for code that needs the interface but
 * no real configuration. Each method answers on its own from constants: a few return empty arrays
 * or collections, fresh default objects, or false, and every other one throws
 * UnsupportedOperationException. No field is kept, so calls share no state and need no order. Each
 * method gives the same kind of answer whatever argument is passed, including null.
 */
package com.dorviza.webcenter.graph.searchconfig;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.textcontent.TextContentLanguage;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Mock implementation of the {@link SearchConfigAPI}.
 * 
 */
public class NoopSearchConfigAPI implements SearchConfigAPI {

	@Override
	public String[] getDocTypeIdsFromBasePageName(String basePageName) {
		// The base page name is ignored and callers get a zero-length array, so loops over the ids
		// run zero times and need no null check.
		return new String[] {};
	}

	@Override
	public List<Pair<String, SearchField>> getConfiguredROMDSearchFields(String[] actualIndexIds) {
		// Collections.emptyList is immutable, so a caller that tries to add to the result gets
		// UnsupportedOperationException rather than a growing list.
		return Collections.emptyList();
	}

	@Override
	public Set<TextContentLanguage> getAllTextContentLanguages() {
		// Also an immutable empty collection, so no text content language is ever reported.
		return Collections.emptySet();
	}

	@Override
	public Attribute getAttribute(String id) {
		// A new Attribute with nothing taken from the id, so two calls with the same id yield two
		// distinct instances.
		return new Attribute();
	}

	@Override
	public Attribute getAttributeByName(String attributeName) {
		// Unlike getAttribute, the by-name form throws, so only id-based attribute lookups work
		// against this class.
		throw new UnsupportedOperationException();
	}

	@Override
	public WcList getList(String listNameOrId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Category getCategory(String categoryID) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Category getCategoryByName(String categoryName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Group getRole(String roleId) {
		// The id is ignored; the fresh Group is flagged as a role so code that checks that flag
		// treats it as one, while every other field keeps its default.
		Group result = new Group();
		result.setIsRole(true);
		return result;
	}

	@Override
	public Group getRoleByName(String roleName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Group> getRolesByNameFilter(String filterString) {
		throw new UnsupportedOperationException();
	}

	@Override
	public CustomProjectStatus getProjectStatus(String id) {
		// A new default status on each call, with the id not recorded on it.
		return new CustomProjectStatus();
	}

	@Override
	public CustomProjectStatus getProjectStatusByName(String projectStatusName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, CustomProjectStatus> getProjectStatuses() {
		throw new UnsupportedOperationException();
	}

	@Override
	public WcStatus getTaskStatus(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public WcStatus getTaskStatusByName(String taskStatusName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public WcTaskType getTaskType(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public WcTaskType getTaskTypeByName(String taskTypeName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Template getProjectTemplate(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Template getProjectTemplateByName(String templateName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getElementType(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getElementTypeByName(String elemTypeName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, String> getElementTypesMap() {
		throw new UnsupportedOperationException();
	}

	@Override
	public AttributeUnit getAttributeUnitById(String unitTypeID) {
		// Like getAttribute, a fresh default object whose fields are not set from the id.
		return new AttributeUnit();
	}

	@Override
	public RestrictedSet getRestrictedSetById(String rsetID) {
		throw new UnsupportedOperationException();
	}

	@Override
	public RestrictedSet getRestrictedSetByName(String rsetname) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Hashtable<String, Attribute> getAllAttributes() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Hashtable<String, Attribute> getAttributesByCategoryId(String categoryId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Dashboard getDetailsDashboard(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Dashboard getDetailsDashboardByName(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasStructuredContentLicense() {
		// Both license checks report false, so anything gated on these licenses sees them as
		// absent.
		return false;
	}

	@Override
	public boolean hasPCMLicense() {
		return false;
	}

	@Override
	public TextContentLanguage getLanguage(String language) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Optional<Characteristic> getCharacteristic(String id) {
		// Throws rather than returning Optional.empty, so the empty-Optional path of a caller is
		// never reached through this class.
		throw new UnsupportedOperationException();
	}

	@Override
	public Optional<Characteristic> getCharacteristicByPath(String path) {
		throw new UnsupportedOperationException();
	}

}
