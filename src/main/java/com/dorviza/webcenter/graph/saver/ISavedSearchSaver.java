/*
 * Gives saved-search savers a default createEmpty that builds a saved search named after the
 * reference key.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.src.root.SavedSearch;

import java.util.Optional;

/**
 * Interface to create and save saved searches
 */
public interface ISavedSearchSaver extends IEntitySaver<SavedSearch> {

	default SavedSearch createEmpty(EntityReference ref, Optional<SavedSearch> sourceData) {
		SavedSearch search = new SavedSearch();
		// Every search built here starts from the same fixed criteria XML, which shows the db_name
		// column and sorts ascending on db_name_sort; sourceData is not consulted.
		search.setXmlCriteria("<search_criteria v=\"23\"><main_search_criteria><column_display_criterion "
				+ "editable=\"0\" key=\"db_name\" mode=\"Visible\" required=\"0\" sequence=\"1\" value=\"1\"/>"
				+ "<sorting_criterion key=\"db_name_sort\" number=\"1\" order=\"asc\"/></main_search_criteria>"
				+ "<saved_search_criteria/><displayPreferences/><instanced_field_configuration><ifc_instance "
				+ "instanceId=\"db_actions\" opt_mode=\"MODE_MENUBUILDER\"/></instanced_field_configuration>"
				+ "<extended_search_criteria/><attr_search_criteria><task_type_filter>"
				+ "1"
				+ "</task_type_filter><category_id/></attr_search_criteria><extended_attr_search_criteria>"
				+ "<category_id/></extended_attr_search_criteria></search_criteria>");

		search.setName(ref.getKey());
		// The scope type is set to 0 for every search built here, whatever the source.
		search.setScopeType((short) 0);
		return search;
	}

}
