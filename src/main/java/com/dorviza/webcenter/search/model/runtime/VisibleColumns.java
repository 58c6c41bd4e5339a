package com.dorviza.webcenter.search.model.runtime;

import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchSetupInformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The columns a result table shows, by field id in display order, and which of them can be
 * edited in the table.
 */
public class VisibleColumns implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> visibleFieldIds = new ArrayList<>();
	private final Set<String> editableFieldIds = new LinkedHashSet<>();

	public VisibleColumns() {
	}

	/** Read-only columns with these field ids, in this order. */
	public VisibleColumns(List<String> fieldIds) {
		if (fieldIds != null) {
			for (String fieldId : fieldIds) {
				addColumn(fieldId);
			}
		}
	}

	/**
	 * The columns of the setup that are shown without the user picking among the available
	 * columns: every viewable display column, in the setup's order.
	 */
	public static VisibleColumns withoutAvailableColumnsSupport(SearchSetupInformation setup) {
		VisibleColumns columns = new VisibleColumns();
		for (SearchDisplayColumn column : setup.getDisplayColumns().getList()) {
			if (column.isViewable()) {
				columns.addColumn(column.getFieldId(), column.isEditable());
			}
		}
		return columns;
	}

	public void addColumn(String fieldId) {
		addColumn(fieldId, false);
	}

	public void addColumn(String fieldId, boolean editable) {
		visibleFieldIds.add(fieldId);
		if (editable) {
			editableFieldIds.add(fieldId);
		}
	}

	public List<String> getColumnsVisibleFieldIds() {
		return visibleFieldIds;
	}

	public Set<String> getEditableFieldIds() {
		return editableFieldIds;
	}
}
