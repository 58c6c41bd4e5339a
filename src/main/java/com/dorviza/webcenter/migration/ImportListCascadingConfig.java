package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;

import java.io.Serializable;
import java.util.List;

/**
 * A cascading configuration of an imported list, with its list-column-to-attribute links given
 * by attribute name, to be resolved in the system the list is imported into.
 */
public class ImportListCascadingConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private final CascadingListConfig config;
	private final List<ImportColumnAttributeLink> columnAttrMappings;

	public ImportListCascadingConfig(CascadingListConfig config, List<ImportColumnAttributeLink> columnAttrMappings) {
		this.config = config;
		this.columnAttrMappings = columnAttrMappings;
	}

	public CascadingListConfig getConfig() {
		return config;
	}

	public List<ImportColumnAttributeLink> getColumnAttrMappings() {
		return columnAttrMappings;
	}
}
