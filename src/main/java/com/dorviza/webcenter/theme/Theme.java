package com.dorviza.webcenter.theme;

import com.dorviza.webcenter.src.root.BaseObject;

import org.json.JSONObject;

/**
 * A dashboard theme (table Themes): its configuration is a JSON object whose "buttonVariants"
 * member maps each button variant to its parameters.
 */
public class Theme extends BaseObject {
	private static final long serialVersionUID = 1L;

	public static final String BUTTON_VARIANTS = "buttonVariants";

	/**
	 * The preset values a theme parameter can take. The names are those the stored configurations
	 * use; no configuration in this code base names one, so none is listed yet.
	 */
	public enum ParameterPresetValues {
		;

		public String displayValue() {
			return name();
		}

		/** The preset of that name, or null when there is none. */
		public static ParameterPresetValues valueOfOrNull(String name) {
			for (ParameterPresetValues value : values()) {
				if (value.name().equals(name)) {
					return value;
				}
			}
			return null;
		}
	}

	/** The parameters of a button variant, by the names the stored configurations use (see above). */
	public enum ThemeParameterName {
		;
	}

	private String _Configuration = "{}";

	@Override
	public void clear() {
		super.clear();
		_Configuration = "{}";
	}

	public String getConfiguration() { return _Configuration; }
	public void setConfiguration(String configuration) { _Configuration = null == configuration ? "{}" : configuration; _Modified = true; }

	/** The button variants of the configuration, or null when it has none. */
	public JSONObject getButtonVariants() {
		return new JSONObject(_Configuration).optJSONObject(BUTTON_VARIANTS);
	}
}
