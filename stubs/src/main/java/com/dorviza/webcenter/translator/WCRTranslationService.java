package com.dorviza.webcenter.translator;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the client of the outside machine-translation service, which cannot run here and
 * which no served package replaces. It answers as that service does when it knows no API key:
 * every request is refused with "API key not valid", so no text is ever translated. A request
 * without texts or languages is refused as malformed first.
 */
public final class WCRTranslationService {

	private static final WCRTranslationService INSTANCE = new WCRTranslationService();

	private WCRTranslationService() {
	}

	public static WCRTranslationService getInstance() {
		return INSTANCE;
	}

	/**
	 * Would return each source text with its translation; here always refuses.
	 */
	public Map<String, String> translate(Authentication auth, List<String> texts, String sourceLanguage, String targetLanguage)
			throws Exception {
		if (texts == null || texts.isEmpty() || sourceLanguage == null || targetLanguage == null) {
			throw new IllegalArgumentException("Bad request: texts and both languages are required");
		}
		throw new IllegalStateException("API key not valid: this service holds no keys");
	}
}
