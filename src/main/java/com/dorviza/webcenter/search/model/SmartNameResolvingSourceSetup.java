package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The setup a search was resolved from, with the values each of its smart names was resolved to.
 */
public class SmartNameResolvingSourceSetup implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final SearchSetupInformation setup;
	private final Map<String, List<String>> resolvedSmartNames;

	public SmartNameResolvingSourceSetup(SearchSetupInformation setup, Map<String, List<String>> resolvedSmartNames)
	{
		this.setup = setup;
		this.resolvedSmartNames = resolvedSmartNames;
	}

	public SearchSetupInformation getSetup()
	{
		return setup;
	}

	public Map<String, List<String>> getResolvedSmartNames()
	{
		return resolvedSmartNames;
	}
}
