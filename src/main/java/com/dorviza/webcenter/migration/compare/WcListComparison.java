/*
 * The comparator interface drives this class: it calls a handle method for a differing list
 * setting and compareColumnDefinition for a column pair, where either Optional may be empty. The
 * setting handlers pass only a getter, so the inherited addDifference reads the value from both
 * held lists and ignores the handler parameters. Column results go into a separate COLUMNS
 * collection rather than among the list's own fields.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.WcListComparator;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.lists.ColumnDefinition;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Optional;

/**
 * Compares two list definitions: their settings, and their columns paired by input column. A
 * list of the graph carries no file hash, so the source files are not compared.
 */
public class WcListComparison extends ConfigWithSubListsComparison<WcList> implements WcListComparator {

	public static final Collection<String> fields = ImmutableList.copyOf(new String[] {
			"NAME", "DESCRIPTION", "INPUT_TYPE", "FLUSH_DATA", "PW_REQ_ON_DELETE", "DATA_LOCATION", "LIST_TYPE", "SOURCE_DOCUMENT"
	});

	/**
	 * Created along with the comparison as a named list collection whose entries use the column
	 * comparison's field names, so each column pair is reported there and not as a field of the
	 * list.
	 */
	private final DifferenceCollection columnDifferences = createListCollection("COLUMNS", ColumnDefinitionComparison.fields);

	public WcListComparison(WcList source, WcList target) {
		super(source, target);
	}

	@Override
	public void compareColumnDefinition(Optional<ColumnDefinition> column1, Optional<ColumnDefinition> column2) {
		// Columns are named by their input column, and ColumnDefinitionComparison::new builds the
		// comparison for a pair.
		addDifference(columnDifferences, column1, column2, ColumnDefinitionComparison::new, ColumnDefinition::getInputColumn);
	}

	@Override
	public void handleNameDifference(WcList obj1, WcList obj2) {
		addDifference("NAME", WcList::getName);
	}

	@Override
	public void handleDescriptionDifference(WcList obj1, WcList obj2) {
		addDifference("DESCRIPTION", WcList::getDescription);
	}

	@Override
	public void handleFlushDataDifference(WcList obj1, WcList obj2) {
		addDifference("FLUSH_DATA", WcList::getFlushData);
	}

	@Override
	public void handleInputTypeDifference(WcList obj1, WcList obj2) {
		addDifference("INPUT_TYPE", WcList::getInputType);
	}

	@Override
	public void handleListTypeDifference(WcList obj1, WcList obj2) {
		addDifference("LIST_TYPE", WcList::getListType);
	}

	@Override
	public void handlePwReqOnDeleteDifference(WcList obj1, WcList obj2) {
		addDifference("PW_REQ_ON_DELETE", WcList::getPwReqOnDelete);
	}

	@Override
	public void handleDataLocationDiffernce(WcList obj1, WcList obj2) {
		addDifference("DATA_LOCATION", WcList::getDataLocation);
	}

	@Override
	public void handleSourceDocumentDiffernce(WcList obj1, WcList obj2) {
		// The recorded value is the source document's ID, not a name, so the same document with
		// different IDs on the two systems shows as a difference.
		addDifference("SOURCE_DOCUMENT", WcList::getSourceDocumentId);
	}

	@Override
	public void handleFileDifference() {
	}

	@Override
	public String getFileHash(WcList obj) {
		return null;
	}
}
