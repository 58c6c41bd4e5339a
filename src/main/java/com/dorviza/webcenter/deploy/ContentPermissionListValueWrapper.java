/*
 * Keeps a list of content permissions as a setting, stored as a JSON array that Gson writes and
 * parses.
 */
package com.dorviza.webcenter.deploy;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.ContentPermission;
import com.dorviza.webcenter.typeaware.valuewrapper.AValueWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A setting that holds a list of content permissions, stored as a JSON array.
 */
public class ContentPermissionListValueWrapper extends AValueWrapper<List<ContentPermission>> {

	private static final long serialVersionUID = 1L;

	private static final Gson GSON = new Gson();
	/**
	 * The captured generic type lets Gson build ContentPermission elements rather than generic
	 * maps.
	 */
	private static final Type LIST_TYPE = new TypeToken<List<ContentPermission>>() {}.getType();

	public ContentPermissionListValueWrapper(String key, List<ContentPermission> defaultValue) {
		super(key, defaultValue);
	}

	@Override
	public String getDBString() {
		// A null list is stored as null rather than as JSON text.
		return null == get() ? null : GSON.toJson(get(), LIST_TYPE);
	}

	/**
	 * A string that checkForValue rejects sets the value to null instead of being parsed.
	 */
	@Override
	public void setFromDBString(String stringValue) {
		set(StringUtils.checkForValue(stringValue) ? GSON.<List<ContentPermission>>fromJson(stringValue, LIST_TYPE) : null);
	}
}
