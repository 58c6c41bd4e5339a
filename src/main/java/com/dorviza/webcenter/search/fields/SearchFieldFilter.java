/*
 * Decides whether a search field belongs in a list of a given kind. matches first runs a test
 * chosen by the filter Type, then checks the field's translated label against a case-insensitive
 * pattern built from the filter text, then checks scope. Rule types and the action context and
 * type are read only by the RULE and ACTIONS cases, while scopes apply to every type. All settings
 * are final and set once in the constructors, so one filter can be run against many fields.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.src.util.FilterUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Filter for Search fields
 *
 */
public class SearchFieldFilter implements Serializable {

	private static final long serialVersionUID = 1L;
	private final Type filterType;
	private final String filter;
	private final FieldTranslator fieldTranslator;
	private final Collection<ConditionType> ruleTypes;
	private final SearchFieldActionContext actionContext;
	private final SearchFieldActionType actionType;
	private final Collection<String> includeScopes;
	/** The id of what the fields are listed for, such as the attribute category of the attributes; may be null. */
	private final String context;

	/**
	 * Selects the test that matches runs for each type; DOCUMENTATION and VIEW share the same
	 * test.
	 */
	public enum Type {
		DOCUMENTATION,
		FACETS,
		RULE,
		VIEW,
		ACTIONS
		
	}

	/**
	 * Translator object for translating all fields
	 *
	 */
	public interface FieldTranslator {
		String resolveCustomizableLabel(SearchField field);
	}

	/**
	 * Construct a SearchFieldFilter with no limitations and empty filter
	 *
	 * @param filterType
	 */
	public SearchFieldFilter(Type filterType) {
		// Delegates with an empty filter text and null for everything else, so matchesScope lets
		// every field through and translateField returns an empty label.
		this(filterType, "", null, null, null, null, null);
	}

	/**
	 * Construct a SearchFieldFilter
	 *
	 * @param filterType
	 * @param filter
	 * @param translator
	 * @param ruleTypes
	 * @param actionContext
	 * @param actionType
	 * @param includeScopes
	 */
	public SearchFieldFilter(Type filterType, String filter, FieldTranslator translator, Collection<ConditionType> ruleTypes, SearchFieldActionContext actionContext, SearchFieldActionType actionType, Collection<String> includeScopes) {
		this(filterType, filter, translator, ruleTypes, actionContext, actionType, includeScopes, null);
	}

	/**
	 * Stores every argument as given without copying or checking it, so later changes to the
	 * passed collections show through the getters.
	 */
	public SearchFieldFilter(Type filterType, String filter, FieldTranslator translator, Collection<ConditionType> ruleTypes, SearchFieldActionContext actionContext, SearchFieldActionType actionType, Collection<String> includeScopes, String context) {
		this.filterType = filterType;
		this.filter = filter;
		this.fieldTranslator = translator;
		this.ruleTypes = ruleTypes;
		this.actionContext = actionContext;
		this.actionType = actionType;
		this.includeScopes = includeScopes;
		this.context = context;
	}

	public String getContext() {
		return context;
	}

	public Type getFilterType() {
		return this.filterType;
	}

	public String getFilter() {
		return this.filter;
	}

	/**
	 * Builds and compiles a new case-insensitive Pattern from the filter text through
	 * FilterUtils.generateRegex on each call; matches calls it once for each field that passes the
	 * type test.
	 */
	public Pattern getFilterAsRegex() {
		String regex = FilterUtils.generateRegex(this.filter, true);
		return Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}

	public String translateField(SearchField field) {
		// Without a translator the label is empty, so a field then passes only if the filter
		// pattern can find a match in an empty string.
		return this.fieldTranslator != null ? this.fieldTranslator.resolveCustomizableLabel(field) : "";
	}

	public Collection<ConditionType> getRuleType() {
		return this.ruleTypes;
	}

	public SearchFieldActionContext getActionContext() {
		return this.actionContext;
	}

	public SearchFieldActionType getActionType() {
		return this.actionType;
	}

	public Collection<String> getIncludeScopes() {
		return this.includeScopes;
	}

	public boolean matchesScope(SearchField field) {
		// A null on either side means there is no scope restriction, and the field passes.
		if(this.includeScopes == null || field.getAvailableInScopes() == null)
			return true;

		// Otherwise the two sides must share a scope: with includeScopes [a, b], a field in scopes
		// [b, c] passes on b, while an empty collection on either side yields false.
		for(String scope : field.getAvailableInScopes()) {
			if(this.includeScopes.contains(scope)) return true;
		}
		return false;
	}

	public boolean matches(SearchField field) {
		boolean add = false;
		// Switching on a null filter type throws NullPointerException, so filterType must be set
		// before matches is called. Each case only sets add; the pattern and scope checks follow
		// for all types.
		switch(this.getFilterType()) {
			case DOCUMENTATION:
			case VIEW:
				add = field.getSupportsViewList();
				break;
			case FACETS:
				add = field.hasFacetInfo();
				break;
			case RULE:
				add = field.hasRuleType(this.getRuleType());
				break;
			case ACTIONS:
				// An action field needs both lists present, holding this filter's action context
				// and its action type; a field that lists the context but not the type is
				// rejected.
				add = field.getActionContexts() != null && field.getActionContexts().contains(this.getActionContext()) &&
						field.getActionTypes() != null && field.getActionTypes().contains(this.getActionType());

		}
		// Short-circuit order runs the type test first: the pattern is compiled and the label
		// translated only when add is true, and scopes are checked last.
		return add && this.getFilterAsRegex().matcher(this.translateField(field)).find() && this.matchesScope(field);
	}
}
