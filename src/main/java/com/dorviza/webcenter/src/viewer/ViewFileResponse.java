package com.dorviza.webcenter.src.viewer;

import org.json.JSONObject;

/**
 * The answer a view file request gives, written out as JSON.
 */
public abstract class ViewFileResponse {

	public abstract JSONObject toJSON();
}
