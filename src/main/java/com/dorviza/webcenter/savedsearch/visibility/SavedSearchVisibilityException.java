package com.dorviza.webcenter.savedsearch.visibility;

/**
 * The visibility rules of a saved search cannot be read or changed, because the search is
 * missing or is not global.
 */
public class SavedSearchVisibilityException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SavedSearchVisibilityException(String message)
	{
		super(message);
	}
}
