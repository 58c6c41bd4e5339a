package com.dorviza.webcenter.gson;

/**
 * An object that writes itself as JSON through GSONProvider's Gson, its own type adapters
 * included.
 */
public abstract class GSONObject {

	public String toJSON() {
		return GSONProvider.gson.toJson(this);
	}
}
