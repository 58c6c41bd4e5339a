package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;

/**
 * The settings of the button that creates a task from the results; kept as the action button
 * keeps them.
 */
public class CreateTaskActionButtonSearchInstanceConfig extends ActionButtonSearchInstanceConfig {

	private static final long serialVersionUID = 1L;

	public CreateTaskActionButtonSearchInstanceConfig(String fieldId) {
		super(fieldId);
	}


	public static SearchDataEntryGenerator<SearchInstanceConfig> generator = CreateTaskActionButtonSearchInstanceConfig::new;

	@Override
	public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
		return visitor.visitCreateTaskActionButtonSearchInstanceConfig(this, data);
	}
}
