package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * The condition of a rule on the field id "#external": whether it holds is decided by the page
 * that shows the results, not by the search. It holds no data of its own and never holds when
 * the search evaluates it.
 */
public class ExternalCondition extends Condition {

	private static final long serialVersionUID = 1L;

	public ExternalCondition(String fieldId) {
		super(fieldId);
	}

	@Override
	public boolean eval(EvalContext evalContext) {
		return false;
	}

	@Override
	public <R, D> R visit(ConditionVisitor<R, D> visitor, D data) {
		return null;
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
	}
}
