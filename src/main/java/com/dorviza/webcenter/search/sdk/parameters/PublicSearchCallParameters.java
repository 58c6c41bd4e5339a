/*
 * Sorts each request parameter, in one pass over the parameter names, into the flat group or into
 * a group keyed by expanded name and key. The shared SearchSDKErrors gets a warning when an
 * expanded name arrives without brackets.
 */
package com.dorviza.webcenter.search.sdk.parameters;

import com.dorviza.webcenter.search.sdk.SearchSDKErrors;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parameters of a Search SDK call: simple ones by name, and those of the expanded names in
 * groups, as name[key].subname=value (filter[name].text=...) gives complex.get(name).get(key).
 */
public class PublicSearchCallParameters {

	/**
	 * For filter[size].from the three groups are filter, size and from; the key cannot contain
	 * ']', and the subname takes everything after the first "].", dots included.
	 */
	private static final Pattern EXPANDED = Pattern.compile("([^\\[]+)\\[([^\\]]+)\\]\\.(.+)");

	public final PublicSearchCallParameterGroup simple = new PublicSearchCallParameterGroup();
	public final Map<String, Map<String, PublicSearchCallParameterGroup>> complex = new HashMap<String, Map<String, PublicSearchCallParameterGroup>>();

	private final SearchSDKErrors errors;

	public PublicSearchCallParameters(SearchSDKErrors errors) {
		this.errors = errors;
	}

	/**
	 * ignoreParams is checked before anything else. A bracketed name whose prefix is not in
	 * expandParams goes to simple under its full name, so sort[x].y stays one simple parameter.
	 */
	public void readFromRequest(HttpServletRequest request, String[] ignoreParams, String[] expandParams) {
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if (Arrays.asList(ignoreParams).contains(name)) {
				continue;
			}
			Matcher matcher = EXPANDED.matcher(name);
			if (matcher.matches() && Arrays.asList(expandParams).contains(matcher.group(1))) {
				// Each inner map keeps keys in the order they were first met; the outer HashMap
				// keeps no order.
				PublicSearchCallParameterGroup group = complex.computeIfAbsent(matcher.group(1), n -> new LinkedHashMap<String, PublicSearchCallParameterGroup>())
						.computeIfAbsent(matcher.group(2), k -> new PublicSearchCallParameterGroup());
				for (String value : request.getParameterValues(name)) {
					group.addString(matcher.group(3), value);
				}
			} else if (Arrays.asList(expandParams).contains(name)) {
				errors.warn(SearchSDKErrors.Type.IGNORED_PARAMETER_VALUE_ALL, "Parameter \"" + name + "\" is expected as " + name + "[<field>].<key>=...");
			} else {
				for (String value : request.getParameterValues(name)) {
					simple.addString(name, value);
				}
			}
		}
	}
}
