package com.dorviza.webcenter.configuration.migration.data;

/**
 * A file name of an export split around the identifier it contains: what comes before it, the
 * identifier, and what follows it (the extension, for example). Prefix and suffix may be null.
 */
public abstract class ARemoteFileURL {

	protected final String prefix;
	protected final String guid;
	protected final String suffix;

	protected ARemoteFileURL(String prefix, String guid, String suffix) {
		this.prefix = prefix;
		this.guid = guid;
		this.suffix = suffix;
	}
}
