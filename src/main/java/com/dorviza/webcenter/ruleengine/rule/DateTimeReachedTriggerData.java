package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.util.StringUtils;

/**
 * A trigger fired when a date and time is reached; the subtype tells where that moment comes
 * from.
 */
public class DateTimeReachedTriggerData extends RuleTriggerData {
	private static final long serialVersionUID = 1L;

	/** The subtypes, by their JSON value, with their language tags. */
	public enum SUBTYPE {
		PROJECTATTRIBUTE("ProjectAttribute", "PROJECT_ATTRIBUTE"),
		PROJECTDUEDATE("ProjectDueDate", "PROJECT_DUE_DATE"),
		FIXEDDATETIME("FixedDateTime", "FIXED_DATE_TIME");

		private final String value;
		private final String languageTag;

		SUBTYPE(String value, String languageTag) {
			this.value = value;
			this.languageTag = languageTag;
		}

		public String getValue() {
			return value;
		}

		public String getLanguageTag() {
			return languageTag;
		}

		/** The language tag of the subtype with that value; "" for none, the value itself when unknown. */
		public static String labelOf(String value) {
			if (!StringUtils.checkForValue(value)) {
				return "";
			}
			for (SUBTYPE subtype : values()) {
				if (subtype.value.equals(value)) {
					return subtype.languageTag;
				}
			}
			return value;
		}
	}

	private final String subtype;

	public DateTimeReachedTriggerData(String subtype) {
		super(TriggerStrings.DATE_TIME_REACHED.getValue());
		this.subtype = subtype;
	}

	@Override
	public String getSubtype() {
		return subtype;
	}
}
