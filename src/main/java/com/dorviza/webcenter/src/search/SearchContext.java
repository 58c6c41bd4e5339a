/*
 * Carries the context of one search: the user id, an optional project id or document version id, a
 * timezone value, a static smart-name map and extra SmartNameProvider instances. The constructor
 * is private, so instances come only from the static factories, which differ in which ids they
 * fill and leave the others null. Two static helpers wrap a SmartName into a new SmartName named
 * "SearchEscapeChars" or "SearchStarsAround", passing the original's full name as the first
 * argument. Both helpers return a smart name named "@" unchanged.
 */
package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This file contains the data relevant for a Search Query - to get contexts of the search that is done.
 * User-specific, project-specific, etc...
 *
 */
public class SearchContext implements Serializable {
	private static final long serialVersionUID = 2312627389052017146L;

	/**
	 * Smart name that both wrapping helpers return as is instead of wrapping.
	 */
	public static final String SMARTFIELDSMARTNAMEMARKER = "@";

	private String userId = null;

	public String getContextUserId() {
		return userId;
	}

	private String projectId = null;

	public String getContextProjectId() {
		return projectId;
	}

	private String docVerId = null;

	public String getContextDocVerId() {
		return docVerId;
	}

	private int timezone = 0;

	public int getContextTimezone() {
		return timezone;
	}

	/**
	 * Every factory except createSearchContext passes null here, so the constructor replaces this
	 * empty map with null and getStaticSmartNames can return null.
	 */
	private Map<String, Collection<String>> staticSmartNames = new HashMap<>();

	public Map<String, Collection<String>> getStaticSmartNames() {
		return staticSmartNames;
	}

	private List<SmartNameProvider> additionalProviders = new ArrayList<>();

	public List<SmartNameProvider> getContextAdditionalProviders() {
		return additionalProviders;
	}

	private SearchContext(String userId, String projectId, String docVersionId,
			int timezone, Map<String, Collection<String>> staticSmartNames, SmartNameProvider...additionalProviders) {
		this.userId = userId;
		this.projectId = projectId;
		this.docVerId = docVersionId;
		this.timezone = timezone;
		this.staticSmartNames = staticSmartNames;

		// An omitted varargs argument arrives as an empty array, not null, so this branch is the
		// usual one. Arrays.asList gives a fixed-size list backed by that array, so adding to or
		// removing from the list returned by getContextAdditionalProviders throws
		// UnsupportedOperationException. The list built in the else branch can grow.
		if (additionalProviders != null) {
			this.additionalProviders = Arrays.asList(additionalProviders);
		} else {
			this.additionalProviders = new ArrayList<>();
		}
	}

	public static SearchContext createDefaultSearchContext(String userId, int timezone) {
		// No providers are passed, so the varargs array is empty and additionalProviders becomes
		// an empty fixed-size list.
		return new SearchContext(userId, null, null, timezone, null);
	}

	public static SearchContext createSearchContextUser(String userId,
			int timezone, SmartNameProvider...additionalProviders) {
		return new SearchContext(userId, null, null, timezone, null, additionalProviders);
	}

	public static SearchContext createSearchContextProject(String userId,
			String projectId, int timezone, SmartNameProvider...additionalProviders) {
		return new SearchContext(userId, projectId, null, timezone, null, additionalProviders);
	}

	public static SearchContext createSearchContextDocument(String userId,
			String docVersionId, int timezone, SmartNameProvider...additionalProviders) {
		return new SearchContext(userId, null, docVersionId, timezone, null, additionalProviders);
	}

	public static SearchContext createSearchContext(String userId,
			String projectId, String docVersionId, int timezone, Map<String,Collection<String>> staticSmartNames,
			SmartNameProvider...additionalProviders) {
		return new SearchContext(userId, projectId, docVersionId, timezone, staticSmartNames, additionalProviders);
	}

	/**
	 * Wraps the given smart name so that the given special characters get escaped in its value.
	 *
	 * @param originalSmartName
	 * @param specialCharArray
	 * @return the wrapping smart name, or the original one if nothing needs escaping
	 */
	public static SmartName makeSmartNameEscapeCharactersInValue(SmartName originalSmartName, String[] specialCharArray) {
		if (SMARTFIELDSMARTNAMEMARKER.equals(originalSmartName.getName())) {
			return originalSmartName;
		}

		// The full name of the wrapped smart name is always the first argument. Each special
		// character follows it unless indexOf finds it as a substring of the exclusion set. For
		// example {"*", "&", "?"} gives fullName, "*", "?". An empty string or a piece like "()"
		// is also a substring of the set, so it is skipped. A null name or a null array throws
		// NullPointerException.
		List<String> argsList = new ArrayList<>();
		argsList.add(originalSmartName.getFullName());
		for (int i = 0; i < specialCharArray.length; i++) {
			// Characters in this set are left unescaped
			if (("\\&|()~\"RD").indexOf(specialCharArray[i]) == -1) {
				argsList.add(specialCharArray[i]);
			}
		}
		// Only the full name in the list means no character qualified, for example {"&", "|"}. The
		// original is then returned instead of a wrapper with no characters.
		if (argsList.size() == 1) {
			return originalSmartName;
		}
		return new SmartName("SearchEscapeChars", argsList
				.toArray(new String[argsList.size()]));
	}

	/**
	* Will add stars around the given text.
	*
	* @param originalSmartName
	* @return
	*/
	public static SmartName makeSmartNameAddStarWildCards(SmartName originalSmartName) {
		if (SMARTFIELDSMARTNAMEMARKER.equals(originalSmartName.getName())) {
			return originalSmartName;
		}

		// The full name is the wrapper's single argument; a null originalSmartName has already
		// thrown at getName above.
		return new SmartName("SearchStarsAround",
			originalSmartName.getFullName());
	}

}
