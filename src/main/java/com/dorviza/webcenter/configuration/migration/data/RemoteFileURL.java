package com.dorviza.webcenter.configuration.migration.data;

import com.dorviza.util.StringUtils;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the encoded URL of a thumbnail, such as "ftn_" followed by a UUID or 32 hexadecimal
 * characters and the extension.
 */
public class RemoteFileURL extends ARemoteFileURL {

	private final static Pattern REMOTE_FILE_PATTERN = Pattern.compile(String.format("(.+)?(%s|%s)(.+)?",
			"[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}", "[0-9a-fA-F]{32}"));

	/**
	 * Empty when the value holds no identifier.
	 */
	public static Optional<RemoteFileURL> parse(String encodedUrl) {
		if (!StringUtils.checkForValue(encodedUrl))
			return Optional.empty();
		Matcher m = REMOTE_FILE_PATTERN.matcher(encodedUrl);
		if (!m.matches())
			return Optional.empty();
		return Optional.of(new RemoteFileURL(m.group(1), m.group(2), m.group(3)));
	}

	private RemoteFileURL(String prefix, String guid, String suffix) {
		super(prefix, guid, suffix);
	}

	/**
	 * What follows the identifier; empty when nothing does.
	 */
	public String getSuffix() {
		return suffix == null ? "" : suffix;
	}
}
