/*
 * Converts a SectionContext to a JSONObject and rebuilds one from its string form. write puts each
 * setting under a flat key, the return-page parameters as an array of name/values objects and,
 * when present, a nested executionContext object. read looks up the same keys by string and feeds
 * each one into a setter on a fresh SectionContext, so key names must match on both sides. The
 * static smart names go through one parser, which both read and parseStaticSmartNamesFromJson use.
 */
package com.dorviza.webcenter.search.context.io;

import com.dorviza.webcenter.search.SearchDisplayStyleEnum;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JSON form of a SectionContext, which the front end keeps and sends back with each request
 * of a section. Of the execution context only the project, the document version and the static
 * smart names travel: the user and the timezone are always taken from the session again, so the
 * context read back is a partial one.
 */
public final class SectionContextJsonIO {

	/**
	 * Only static methods; no instance is made.
	 */
	private SectionContextJsonIO() {
	}

	/**
	 * The enums travel as text: the context type by its constant name and the results style by its
	 * string id, which read turns back with valueOf and lookupByStringId.
	 */
	public static JSONObject write(SectionContext context) {
		JSONObject json = new JSONObject();
		json.put("contextType", context.getContextType().name());
		json.put("searchType", context.getSearchType());
		json.put("hpSectionID", context.getHpSectionID());
		json.put("sahiIdentifier", context.getSahiIdentifier());
		json.put("userPreferenceTrackingIdentifier", context.getUserPreferenceTrackingIdentifier());
		json.put("returnPageBaseUrl", context.getReturnPageBaseUrl());
		JSONArray parameters = new JSONArray();
		for (Pair<String, String[]> parameter : context.getReturnPageMainParameters()) {
			// Each parameter becomes an object such as {"name":"page","values":["1","2"]}.
			parameters.put(new JSONObject().put("name", parameter.getLeft()).put("values", new JSONArray(parameter.getRight())));
		}
		json.put("returnPageMainParameters", parameters);
		json.put("isMainSearch", context.getIsMainSearch());
		json.put("startIndex", context.getStartIndex());
		json.put("pageSize", context.getPageSize());
		json.put("resultsStyle", context.getResultsStyle().getStringId());
		json.put("resultsStyleSubType", context.getResultsStyleSubType());
		json.put("showThumbnails", context.getShowThumbnails());
		json.put("allowRedirectActions", context.getAllowRedirectActions());
		json.put("allowLinksInNewTab", context.getAllowLinksInNewTab());
		json.put("supportsReturnPagePagination", context.isSupportsReturnPagePagination());
		json.put("supportsThumbnailSettingOverride", context.isSupportsThumbnailSettingOverride());
		json.put("supportsFloatingHeader", context.isSupportsFloatingHeader());
		json.put("externalRequireSelection", context.isExternalRequireSelection());
		json.put("controlledHeight", context.isControlledHeight());
		json.put("simpleGUI", context.isSimpleGUI());
		json.put("singleSelection", context.isSingleSelection());
		json.put("dragAndDropEnabled", context.isDragAndDropEnabled());
		SearchExecutionContext execution = context.getExecutionContext();
		// Without an execution context the executionContext key is left out, and read then never
		// calls setExecutionContext.
		if (null != execution) {
			JSONObject executionJson = new JSONObject();
			executionJson.put("projectID", execution.getContextInfo(SearchExecutionContext.ContextType.projectID));
			executionJson.put("docVerID", execution.getContextInfo(SearchExecutionContext.ContextType.docVerID));
			// The smart names map becomes a JSON object keyed by name; parseStaticSmartNames reads
			// it back whether an entry is an array or a single value.
			executionJson.put("staticSmartNames", new JSONObject(execution.getStaticSmartNames()));
			json.put("executionContext", executionJson);
		}
		return json;
	}

	/** The context written by write; keys that are missing keep the context's defaults. */
	public static SectionContext read(String serialized) {
		// Malformed text makes the JSONObject constructor throw JSONException before any field is
		// set.
		JSONObject json = new JSONObject(serialized);
		SectionContext context = new SectionContext();
		// A missing key falls back to the default's own name, so valueOf gives the default back; a
		// name that is no constant makes valueOf throw IllegalArgumentException.
		context.setContextType(SectionContext.ContextType.valueOf(json.optString("contextType", context.getContextType().name())));
		// A missing searchType becomes null rather than the context's default;
		// userPreferenceTrackingIdentifier below does the same.
		context.setSearchType(json.optString("searchType", null));
		context.setHpSectionID(json.optString("hpSectionID", context.getHpSectionID()));
		context.setSahiIdentifier(json.optString("sahiIdentifier", context.getSahiIdentifier()));
		context.setUserPreferenceTrackingIdentifier(json.optString("userPreferenceTrackingIdentifier", null));
		List<Pair<String, String[]>> parameters = new ArrayList<>();
		JSONArray parametersJson = json.optJSONArray("returnPageMainParameters");
		// The null check in the loop condition turns a missing array into an empty list; an entry
		// lacking name or values makes the get calls throw JSONException.
		for (int i = 0; null != parametersJson && i < parametersJson.length(); i++) {
			JSONObject parameter = parametersJson.getJSONObject(i);
			JSONArray values = parameter.getJSONArray("values");
			String[] strings = new String[values.length()];
			for (int j = 0; j < strings.length; j++) {
				strings[j] = values.getString(j);
			}
			parameters.add(new Pair<>(parameter.getString("name"), strings));
		}
		// The parameters are always replaced, with an empty list when the key is missing, while a
		// missing base URL keeps the default.
		context.setReturnPage(json.optString("returnPageBaseUrl", context.getReturnPageBaseUrl()), parameters);
		// optBoolean gives false for a missing key, so this flag and every flag below are false
		// unless written true, whatever the default.
		context.setIsMainSearch(json.optBoolean("isMainSearch"));
		context.setStartIndex(json.optInt("startIndex", context.getStartIndex()));
		context.setPageSize(json.optInt("pageSize", context.getPageSize()));
		// When the lookup yields null, the default results style stays.
		SearchDisplayStyleEnum style = SearchDisplayStyleEnum.lookupByStringId(json.optString("resultsStyle", null));
		if (null != style) {
			context.setResultsStyle(style);
		}
		context.setResultsStyleSubType(json.optString("resultsStyleSubType", context.getResultsStyleSubType()));
		context.setShowThumbnails(json.optBoolean("showThumbnails"));
		context.setAllowRedirectActions(json.optBoolean("allowRedirectActions"));
		context.setAllowLinksInNewTab(json.optBoolean("allowLinksInNewTab"));
		context.setSupportsReturnPagePagination(json.optBoolean("supportsReturnPagePagination"));
		context.setSupportsThumbnailSettingOverride(json.optBoolean("supportsThumbnailSettingOverride"));
		context.setSupportsFloatingHeader(json.optBoolean("supportsFloatingHeader"));
		context.setExternalRequireSelection(json.optBoolean("externalRequireSelection"));
		context.setControlledHeight(json.optBoolean("controlledHeight"));
		context.setSimpleGUI(json.optBoolean("simpleGUI"));
		context.setSingleSelection(json.optBoolean("singleSelection"));
		context.setDragAndDropEnabled(json.optBoolean("dragAndDropEnabled"));
		JSONObject executionJson = json.optJSONObject("executionContext");
		if (null != executionJson) {
			// Only projectID and docVerID go into the map; an id absent from the JSON is put with
			// a null value rather than left out.
			Map<SearchExecutionContext.ContextType, String> ids = new EnumMap<>(SearchExecutionContext.ContextType.class);
			ids.put(SearchExecutionContext.ContextType.projectID, executionJson.optString("projectID", null));
			ids.put(SearchExecutionContext.ContextType.docVerID, executionJson.optString("docVerID", null));
			JSONObject smartNames = executionJson.optJSONObject("staticSmartNames");
			// A missing staticSmartNames object gives an empty map instead of null.
			context.setExecutionContext(SearchExecutionContext.createPartialSearchExecutionContext(ids,
					null == smartNames ? new HashMap<>() : parseStaticSmartNames(smartNames)));
		}
		return context;
	}

	/**
	 * Static smart names given as a JSON object: each name with an array of values, or with one
	 * value.
	 */
	public static Map<String, Collection<String>> parseStaticSmartNamesFromJson(String json) {
		return parseStaticSmartNames(new JSONObject(json));
	}

	/**
	 * Each key maps to a list: an array gives each element's toString in order, any other value a
	 * one-item list, so {"a":["x",2],"b":true} yields a=[x, 2] and b=[true].
	 */
	private static Map<String, Collection<String>> parseStaticSmartNames(JSONObject json) {
		Map<String, Collection<String>> smartNames = new HashMap<>();
		for (String name : json.keySet()) {
			List<String> values = new ArrayList<>();
			JSONArray array = json.optJSONArray(name);
			if (null == array) {
				values.add(json.get(name).toString());
			} else {
				for (int i = 0; i < array.length(); i++) {
					values.add(array.get(i).toString());
				}
			}
			smartNames.put(name, values);
		}
		return smartNames;
	}
}
