/*
 * Writes history lines for changed task-plugin preferences, with the wording chosen by value type.
 * Four instanceof checks sit beside four handlers, one for each of boolean, integer, string and
 * ArrayList values. Booleans become an "is enabled" or "is not enabled" sentence. The other types
 * become an "is changed to" sentence showing the new value's toString, and every line goes into
 * the inherited hsb builder.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.TasksPluginPreferencesComparator;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.tasksplugin.TasksPluginPreferencesData;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

public class TasksPluginPreferencesHistoryComparison extends HistoryComparison<TasksPluginPreferencesData> implements TasksPluginPreferencesComparator {

	public TasksPluginPreferencesHistoryComparison(final TasksPluginPreferencesData oldValue, final TasksPluginPreferencesData newValue, final boolean isImport) {
		super(oldValue, newValue, isImport);
	}

	private void appendGenericEnabledString(HistoryStringBuilder hsb, String label, String newValue, String oldValue, String valueWhenEnabled) {
		// Shorthand that supplies "is" as the verb.
		appendGenericEnabledString(hsb, label, "is", newValue, oldValue, valueWhenEnabled);
	}

	private void appendGenericEnabledString(HistoryStringBuilder hsb, String label, String verb, String newValue, String oldValue, String valueWhenEnabled) {
		hsb.addNewLineWithDash().append(label).append(" ").append(verb).append(" ");
		// Objects.equals accepts a null new value, which then reads as not enabled.
		if (!Objects.equals(newValue, valueWhenEnabled)) {
			hsb.append("not ");
		}
		hsb.append("enabled");
	}

	private void appendGenericChangedString(HistoryStringBuilder hsb, String label, String newValue, String oldValue) {
		appendGenericChangedString(hsb, label, "is changed to", newValue, oldValue);
	}

	private void appendGenericChangedString(HistoryStringBuilder hsb, String label, String action, String newValue, String oldValue) {
		// Only the new value is written: label "Page size" with new value 50 gives "Page size is
		// changed to 50".
		hsb.addNewLineWithDash().append(label).append(" ").append(action).append(" ");
		hsb.append(newValue);
	}

	public void handlePreferenceBooleanDifference(String preferenceName, Object oldPreference, Object newPreference) {
		// Boolean.toString yields "true" or "false", so Boolean.TRUE reads "<name> is enabled". A
		// null preference throws NullPointerException on toString here and in the handlers below.
		appendGenericEnabledString(this.hsb, preferenceName, newPreference.toString(), oldPreference.toString(), "true");
	}

	public void handlePreferenceIntegerDifference(String preferenceName, Object oldPreference, Object newPreference) {
		appendGenericChangedString(this.hsb, preferenceName, newPreference.toString(), oldPreference.toString());
	}

	public void handlePreferenceStringDifference(String preferenceName, Object oldPreference, Object newPreference) {
		appendGenericChangedString(this.hsb, preferenceName, newPreference.toString(), oldPreference.toString());
	}

	public void handlePreferenceArrayDifference(String preferenceName, Object oldPreference, Object newPreference) {
		appendGenericChangedString(this.hsb, preferenceName, newPreference.toString(), oldPreference.toString());
	}

	public boolean isBoolean(Object obj) {
		return obj instanceof Boolean;
	}

	public boolean isInteger(Object obj) {
		return obj instanceof Integer;
	}

	public boolean isString(Object obj) {
		return obj instanceof String;
	}

	public boolean isArray(Object obj) {
		// Only ArrayList instances count; other List implementations return false.
		return obj instanceof ArrayList<?>;
	}

	@Override
	protected Optional<String> getName() {
		// No single name is attached, and isPlural below marks the entry as plural.
		return Optional.empty();
	}

	@Override
	protected boolean isPlural() {
		return true;
	}
}
