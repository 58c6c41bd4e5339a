package com.dorviza.webcenter.search.sdk.parameters;

import com.dorviza.webcenter.shared.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values of a group of call parameters by name, each value consumed once: what is left over
 * afterwards tells which parameters were not understood or were passed too often.
 */
public class PublicSearchCallParameterGroup {

	public enum ParameterConsumeState {
		/** every value was used */
		PARAMETERCONSUMED,
		/** no value was used */
		PARAMETERUNREAD,
		/** some values were used, the others ignored */
		PARAMETERVALUESIGNORED
	}

	private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
	private final Map<String, Integer> consumed = new LinkedHashMap<String, Integer>();

	public void addString(String key, String value) {
		values.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
		consumed.putIfAbsent(key, 0);
	}

	public boolean hasMore(String key) {
		List<String> keyValues = values.get(key);
		return keyValues != null && consumed.get(key) < keyValues.size();
	}

	/** The next value of the parameter, or the default when none is left. */
	public String consumeString(String key, String defaultValue) {
		if (!hasMore(key)) {
			return defaultValue;
		}
		int index = consumed.get(key);
		consumed.put(key, index + 1);
		return values.get(key).get(index);
	}

	public List<String> getKeys() {
		return new ArrayList<String>(values.keySet());
	}

	public List<Pair<String, ParameterConsumeState>> getParamsConsumeState() {
		List<Pair<String, ParameterConsumeState>> states = new ArrayList<Pair<String, ParameterConsumeState>>();
		for (Map.Entry<String, List<String>> entry : values.entrySet()) {
			int used = consumed.get(entry.getKey());
			states.add(new Pair<String, ParameterConsumeState>(entry.getKey(), used == 0 ? ParameterConsumeState.PARAMETERUNREAD
					: used < entry.getValue().size() ? ParameterConsumeState.PARAMETERVALUESIGNORED : ParameterConsumeState.PARAMETERCONSUMED));
		}
		return states;
	}
}
