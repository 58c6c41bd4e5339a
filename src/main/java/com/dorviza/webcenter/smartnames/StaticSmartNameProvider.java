/*
 * Answers each smart name from a fixed map of smart names to values. A name missing from the map
 * gives null, so the resolver goes on to its next provider.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the smart names it is given with the values it is given.
 */
public class StaticSmartNameProvider implements SmartNameProvider {

	private static final long serialVersionUID = -1950413867702471936L;

	private final Map<SmartName, Collection<String>> values;

	public StaticSmartNameProvider(Map<SmartName, Collection<String>> values) {
		// Copies the map, so later additions or removals in the caller's map do not change the
		// answers.
		this.values = new HashMap<>(values);
	}

	@Override
	public SmartNameResult resolveSmartName(AppContext ctx, SmartName smartName, SmartNameResolver resolver) {
		Collection<String> smartNameValues = values.get(smartName);
		return smartNameValues != null ? SmartNameResult.withValues(smartNameValues) : null;
	}
}
