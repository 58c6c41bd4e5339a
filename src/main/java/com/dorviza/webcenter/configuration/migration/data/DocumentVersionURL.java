/*
 * Finds a document version identifier (a hyphenated UUID or 32 hex digits) inside an encoded name
 * and splits the name into an optional prefix, the identifier and an optional suffix. Instances
 * come only from the parse methods. These return empty for null, valueless or non-matching names.
 */
package com.dorviza.webcenter.configuration.migration.data;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.DocVersion;

import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a string containing a document version. Can parse both UUID and 32 character
 * hexadecimal identifiers.
 *
 */
public class DocumentVersionURL extends ARemoteFileURL {
	/**
	 * The greedy optional prefix makes the rightmost identifier-shaped run become group 2. At any
	 * one position the UUID form is tried before the 32-hex form.
	 */
	private final static Pattern DOCUMENT_VERSION_PATTERN = Pattern.compile(String.format("(.+)?(%s|%s)(.+)?",
			"[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}", "[0-9a-fA-F]{32}"));

	public static Optional<DocumentVersionURL> parse(DocVersion docversion) {
		if (docversion==null)
			return Optional.empty();
		return parse(docversion.getEncodedName());
	}

	public static Optional<DocumentVersionURL> parse(String encodedName) {
		if (!StringUtils.checkForValue(encodedName))
			return Optional.empty();
		Matcher m = DOCUMENT_VERSION_PATTERN.matcher(encodedName);
		if (!m.matches())
			return Optional.empty();
		return Optional.of(new DocumentVersionURL(m.group(1), m.group(2), m.group(3)));
	}

	private DocumentVersionURL(String prefix, String guid, String suffix) {
		super(prefix, guid, suffix);
	}

	public Optional<String> getSuffix() {
		return Optional.ofNullable(suffix);
	}

	/**
	 * Generates a new filename, with the same suffix
	 * 
	 * @return a filename.
	 */
	public String generateFileName() {
		// An optional group that matched nothing is null, so a name that ends in the identifier
		// keeps no suffix. For example, "<32 hex>.pdf" yields a random UUID followed by ".pdf".
		if (suffix==null)
			return UUID.randomUUID().toString();
		return String.format("%s%s", UUID.randomUUID(), suffix);
	}
}
