package com.dorviza.webcenter.renderfw.utils;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

/**
 * Typed ids: a data base id prefixed with the identifying characters of its object type, for
 * example "v" + docVersionId. Content that is not a data base id (such as the JSON of a reference
 * link) is carried in encoded form: the type characters, a '.', and the content in URL-safe
 * Base64 (UTF-8).
 */
public class TypedIdEncoding {

	private static final char ENCODED_SEPARATOR = '.';

	public static String toTypedId(RFDataObjectTypeEnum type, String content) {
		if (IdGenerator.isIDFormat(content)) {
			return type.getIdentifyingChars() + content;
		}
		return type.getIdentifyingChars() + ENCODED_SEPARATOR
				+ Base64.getUrlEncoder().withoutPadding().encodeToString(content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The type with these identifying characters, or null.
	 */
	public static RFDataObjectTypeEnum findByTypeChars(String typeChars) {
		for (RFDataObjectTypeEnum type : RFDataObjectTypeEnum.values()) {
			if (type.getIdentifyingChars().equals(typeChars)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * The type and the (decoded) content of a typed id, or null when the value is no typed id.
	 */
	public static Pair<RFDataObjectTypeEnum, String> resolve(String typedId) {
		if (typedId == null) {
			return null;
		}
		for (RFDataObjectTypeEnum type : RFDataObjectTypeEnum.values()) {
			String chars = type.getIdentifyingChars();
			if (!typedId.startsWith(chars)) {
				continue;
			}
			String rest = typedId.substring(chars.length());
			if (IdGenerator.isIDFormat(rest)) {
				return new Pair<>(type, rest);
			}
			if (!rest.isEmpty() && rest.charAt(0) == ENCODED_SEPARATOR) {
				try {
					return new Pair<>(type, new String(Base64.getUrlDecoder().decode(rest.substring(1)), StandardCharsets.UTF_8));
				} catch (IllegalArgumentException e) {
					// not Base64: try the next type
				}
			}
		}
		return null;
	}

	public static boolean isTypedId(String typedId) {
		return resolve(typedId) != null;
	}

	/**
	 * True for a typed id that carries encoded content rather than a data base id.
	 */
	public static boolean isEncodedTypedId(String typedId) {
		Pair<RFDataObjectTypeEnum, String> resolved = resolve(typedId);
		return resolved != null && !IdGenerator.isIDFormat(resolved.getRight());
	}

	public static boolean isIdOfType(RFDataObjectTypeEnum type, String typedId) {
		Pair<RFDataObjectTypeEnum, String> resolved = resolve(typedId);
		return resolved != null && resolved.getLeft() == type;
	}

	/**
	 * The content of a typed id, or null when the value is no typed id.
	 */
	public static String extractId(String typedId) {
		Pair<RFDataObjectTypeEnum, String> resolved = resolve(typedId);
		return resolved == null ? null : resolved.getRight();
	}

	public static Optional<String> extractIfResultOfType(RFDataObjectTypeEnum type, String typedId) {
		Pair<RFDataObjectTypeEnum, String> resolved = resolve(typedId);
		return resolved != null && resolved.getLeft() == type ? Optional.of(resolved.getRight()) : Optional.empty();
	}
}
