/*
 * Finds the preferences whose values changed between two preference objects by turning each into a
 * map with Jackson and walking the union of their names. The implementation supplies both the type
 * tests and the per-kind handlers. compare uses the first test that accepts the new value, trying
 * boolean, integer, string and list in that order.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.tasksplugin.TasksPluginPreferencesData;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Compares two sets of task plugin preferences. The preferences are read as their JSON name/value
 * pairs (as they are stored in preferences.json); each preference whose value differs is handed to
 * the handler of its value kind, booleans, integers, strings or lists.
 */
public interface TasksPluginPreferencesComparator extends ConfigurationComparator<TasksPluginPreferencesData> {

	@Override
	default void compare(TasksPluginPreferencesData obj1, TasksPluginPreferencesData obj2) {
		ObjectMapper mapper = new ObjectMapper();
		// The anonymous TypeReference subclass keeps the generic type Map<String, Object> at
		// runtime, so convertValue can build that map.
		TypeReference<Map<String, Object>> type = new TypeReference<>() {};
		Map<String, Object> oldPreferences = mapper.convertValue(obj1, type);
		Map<String, Object> newPreferences = mapper.convertValue(obj2, type);
		// obj1's names come first, then names present only in obj2 are added, so a preference
		// present on one side only is still visited with null on the other.
		Set<String> names = new LinkedHashSet<>(oldPreferences.keySet());
		names.addAll(newPreferences.keySet());
		for (String name : names) {
			Object oldPreference = oldPreferences.get(name);
			Object newPreference = newPreferences.get(name);
			if (Objects.equals(oldPreference, newPreference)) continue;
			// The kind is judged from the new value alone, so a removed preference reaches a
			// handler only if a test accepts null. A value that no test accepts is skipped without
			// notice.
			if (isBoolean(newPreference)) handlePreferenceBooleanDifference(name, oldPreference, newPreference);
			else if (isInteger(newPreference)) handlePreferenceIntegerDifference(name, oldPreference, newPreference);
			else if (isString(newPreference)) handlePreferenceStringDifference(name, oldPreference, newPreference);
			else if (isArray(newPreference)) handlePreferenceArrayDifference(name, oldPreference, newPreference);
		}
	}

	void handlePreferenceBooleanDifference(String preferenceName, Object oldPreference, Object newPreference);

	void handlePreferenceIntegerDifference(String preferenceName, Object oldPreference, Object newPreference);

	void handlePreferenceStringDifference(String preferenceName, Object oldPreference, Object newPreference);

	void handlePreferenceArrayDifference(String preferenceName, Object oldPreference, Object newPreference);

	boolean isBoolean(Object obj);

	boolean isInteger(Object obj);

	boolean isString(Object obj);

	boolean isArray(Object obj);
}
