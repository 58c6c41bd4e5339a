package com.dorviza.webcenter.search.context;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains information that provides context for an execution of search.
 * These fields provide the 'context' that a search is executed in: e.g. the 'current' document, project und user.
 */
public class SearchExecutionContext implements Serializable {
	private static final long serialVersionUID = 2312627389052017146L;
	/**
	 * Marks a partial context, so a real timezone must never equal Integer.MIN_VALUE.
	 */
	private static final int INVALIDTIMEZONE = Integer.MIN_VALUE;

	public enum ContextType {
		userID, docVerID, projectID, groupID,
	}

	private Map<ContextType, String> info = new HashMap<ContextType, String>();

	public String getContextInfo(ContextType what) {
		return info.get(what);
	}

	private int timezone = 0;

	public int getContextTimezone() {
		return timezone;
	}

	/**
	 * Smart name values from upstream that dependent functions need and that are not queried for again.
	 */
	private Map<String, Collection<String>> staticSmartNames = new HashMap<String, Collection<String>>();

	public Map<String, Collection<String>> getStaticSmartNames() {
		return staticSmartNames;
	}

	private SearchExecutionContext(String userId, String projectId, String docVersionId, int timezone, Map<String, Collection<String>> fixedSmartNames) {
		// All three keys are always present, but their values may be null.
		this.info.put(ContextType.userID, userId);
		this.info.put(ContextType.projectID, projectId);
		this.info.put(ContextType.docVerID, docVersionId);

		this.timezone = timezone;
		// The map is shared, not copied. A context built from a partial one shares the same
		// smart-name map, and changes through either are visible in both.
		staticSmartNames = fixedSmartNames;
	}

	/**
	 * @return true if this context has no valid timezone, i.e. it was created as a partial context.
	 */
	public boolean isPartial() {
		return timezone == INVALIDTIMEZONE;
	}

	/**
	 * Keeps the project, document version and smart names. Passing INVALIDTIMEZONE yields another
	 * partial context.
	 */
	public SearchExecutionContext createExecutionContextFromPartial(String userId, int timezone) {
		return new SearchExecutionContext(userId, info.get(ContextType.projectID), info.get(ContextType.docVerID), timezone, staticSmartNames);
	}

	public static SearchExecutionContext createPartialSearchExecutionContext() {
		return new SearchExecutionContext(null, null, null, INVALIDTIMEZONE, new HashMap<String, Collection<String>>());
	}

	/**
	 * A partial context holding only the one id given, e.g. the group whose members a user search
	 * lists.
	 */
	public static SearchExecutionContext createPartialSearchExecutionContext(ContextType what, String id) {
		SearchExecutionContext context = createPartialSearchExecutionContext();
		context.info.put(what, id);
		return context;
	}

	public static SearchExecutionContext createPartialSearchExecutionContext(String projectId, String docVersionId, Map<String, Collection<String>> fixedSmartNames) {
		return new SearchExecutionContext(null, projectId, docVersionId, INVALIDTIMEZONE, fixedSmartNames);
	}

	/**
	 * Only projectID and docVerID are read from idMap, so a userID in it is ignored.
	 */
	public static SearchExecutionContext createPartialSearchExecutionContext(Map<ContextType, String> idMap, Map<String, Collection<String>> fixedSmartNames) {
		return new SearchExecutionContext(null, idMap.get(ContextType.projectID), idMap.get(ContextType.docVerID), INVALIDTIMEZONE, fixedSmartNames);
	}
}
