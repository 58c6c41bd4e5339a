/*
 * Names the global preference areas and resolves between their keys and ids. Each area has a
 * constant key, its own id, a display label and the id of the change event fired when it is
 * edited. findNameById and findTypeByIdOrKey accept the type's own id, and findByEventId accepts
 * the event id. Each throws WebCenterRemoteException with the invalid-parameter tag when nothing
 * matches, instead of returning null.
 */
package com.dorviza.webcenter.enums;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum GlobalPreferenceType {
    GENERAL_PREFERENCES("GENERAL_PREFERENCES", "00001_0000000001", "General Preferences", "00001_0000000098"),
    DOC_TYPES("DOC_TYPES", "00001_0000000002", "Document Types", "00001_0000000172"),
    PASSWORD_SETTINGS("PASSWORD_SETTINGS", "00001_0000000003", "Password Settings", "00001_0000000095"),
    SECURITY_SETTINGS("SECURITY_SETTINGS", "00001_0000000004", "Security Settings", "00001_0000000097"),
    NOTIFICATIONS("NOTIFICATIONS", "00001_0000000005", "Notifications", "00001_0000000099"),
    STRUCTURED_CONTENT_CONFIGURATION("STRUCTURED_CONTENT_CONFIGURATION", "00001_0000000006", "Structured Content Configuration", "00001_0000000184"),
    PCM_CONFIGURATION("PCM_CONFIGURATION", "00001_0000000007", "Packaging Content Configuration", "00001_0000000193"),
    // Stored with the general preferences (approval stamp and profile default blob), so it shares
    // their change event; findByEventId still gives GENERAL_PREFERENCES, declared first.
    PDF_DOWNLOAD_OPTIONS("PDF_DOWNLOAD_OPTIONS", "00001_0000000008", "PDF Download Options", "00001_0000000098");

    private final String name;
	private final String id;
	private final String label;
    private final String event;
	/**
	 * Map from each type's id to its key name, built on demand by findNameById.
	 */
	private static Map<String, String> idToNames;

	GlobalPreferenceType(final String name, final String id, final String label, final String event) {
    	this.name = name;
    	this.id = id;
		this.label = label;
        this.event = event;
	}

    public String getId() {
        return this.id;
    }

	public String getName() {
        return this.name;
    }

	public String getLabel() {
		return this.label;
	}

    public String getEvent() {
        return this.event;
    }

    /**
     * Rebuilds the map whenever CollectionUtils.checkForValue reports it has no value, then looks
     * the id up. For example, "00001_0000000003" gives "PASSWORD_SETTINGS", while an unknown id
     * gets null from the lookup, fails the StringUtils check and throws.
     */
    public static String findNameById(String id) {
    	if (!CollectionUtils.checkForValue(idToNames)) {
			idToNames = Arrays.stream(GlobalPreferenceType.values()).collect(Collectors.toMap(GlobalPreferenceType::getId, GlobalPreferenceType::getName));
		}
		final String result = idToNames.get(id);
		if (!StringUtils.checkForValue(result)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("%s is an invalid Preference type ID", id));
		}
    	return result;
	}

    /**
     * Accepts either form a caller may hold: "DOC_TYPES" and "00001_0000000002" both give
     * DOC_TYPES. A null value matches nothing, since equals(null) is false, and so throws.
     */
    public static GlobalPreferenceType findTypeByIdOrKey(String value) {
        return Arrays.stream(GlobalPreferenceType.values())
            .filter(type -> type.name().equals(value) || type.getId().equals(value))
            .findFirst()
            .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("%s is an invalid Preference type", value)));
    }

    /**
     * Scans in declaration order and returns the first type whose event equals the argument. A
     * null eventId throws NullPointerException from the equals call rather than the
     * invalid-parameter exception.
     */
    public static GlobalPreferenceType findByEventId(String eventId) {
        for (GlobalPreferenceType type : GlobalPreferenceType.values()) {
            if (eventId.equals(type.getEvent())) {
                return type;
            }
        }
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("No global preference type exists for this ID: %s", eventId));
    }

    /**
     * True when the value is the type's constant name or its id, as findTypeByIdOrKey compares them.
     */
    public static boolean matches(GlobalPreferenceType type, String value) {
        return type.name().equals(value) || type.getId().equals(value);
    }
}
