package com.dorviza.webcenter.src.documentversionsubdata;

/**
 * The check and register state of a document version, from the status of its document task:
 * none when it has no task, waiting, success, success with warnings or failed.
 */
public enum CheckAndRegStatusEnum {
	NONE("None", "none", "CHECKANDREG_STATUS_NONE", "checkandreg_none"),
	WAITING("00001_0000000002", "waiting", "CHECKANDREG_STATUS_WAITING", "checkandreg_waiting"),
	SUCCESS("00001_0000000003", "success", "CHECKANDREG_STATUS_SUCCESS", "checkandreg_success"),
	WARNING("00001_0000000004", "warning", "CHECKANDREG_STATUS_WARNING", "checkandreg_warning"),
	FAILED("00001_0000000005", "failed", "CHECKANDREG_STATUS_FAILED", "checkandreg_failed");

	private final String id;
	private final String status;
	private final String statusLangStr;
	private final String iconName;

	CheckAndRegStatusEnum(String id, String status, String statusLangStr, String iconName) {
		this.id = id;
		this.status = status;
		this.statusLangStr = statusLangStr;
		this.iconName = iconName;
	}

	/**
	 * The state of a task status id, or null for an id that is no check and register state.
	 */
	public static CheckAndRegStatusEnum fromId(String id) {
		for (CheckAndRegStatusEnum value : values()) {
			if (value.id.equals(id)) {
				return value;
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusLangStr() {
		return statusLangStr;
	}

	public String getIconName() {
		return iconName;
	}
}
