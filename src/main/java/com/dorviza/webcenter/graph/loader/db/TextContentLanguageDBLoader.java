/*
 * Looks up text content languages by descriptor or by language code from an in-memory cache filled
 * from the languages bean. Both public lookups call load first, which builds the two maps together
 * and keeps them for the life of this object. If building fails, lookups return an empty Optional
 * instead of throwing.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.graph.loader.ITextContentLanguageLoader;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class TextContentLanguageDBLoader implements ITextContentLanguageLoader {

	private ContentLanguagesTMBean		languagesBean;

	private Map<String, TextContentLanguage>		languageKeyMap	= null;
	private Map<String, TextContentLanguage>		languageIdMap	= null;

	public TextContentLanguageDBLoader() {
		// The bean is fetched once in the constructor through LocalBeanFinder rather than
		// injected.
		languagesBean = LocalBeanFinder.find(ContentLanguagesTMBean.class);
	}

	/**
	 * Both maps are built together on the first lookup. If fetching fails, the maps are dropped
	 * and built again on the next lookup.
	 */
	private void load() {
		// Either map being null triggers a rebuild of both, so the two are always filled from the
		// same language set.
		if (languageIdMap == null || languageKeyMap == null) {
			languageIdMap = new HashMap<>();
			languageKeyMap = new HashMap<>();
			try {
				TextContentLanguageSet allLanguages = languagesBean.getAllLanguages();
				allLanguages.forEach(l -> {
					languageKeyMap.put(l.getDescriptor(), l);
					languageIdMap.put(l.getLanguageCode(), l);
					// also register the code without dashes, in lower case
					String languageCodeAlt = l.getLanguageCode().replace("-", "").toLowerCase();
					// For a code such as "en-US", the map ends up holding both "en-US" and "enus";
					// a later language with the same key replaces an earlier one.
					languageIdMap.put(languageCodeAlt, l);
				});
			}
			catch (Exception e) {
				languageIdMap = null;
				languageKeyMap = null;
			}

		}
	}

	public Optional<TextContentLanguage> loadId(String id) {
		load();
		// After a failed load the map is null and an empty Optional is returned; the id must match
		// one of the stored code forms exactly.
		return Optional.ofNullable(languageIdMap == null ? null : languageIdMap.get(id));
	}

	public Optional<TextContentLanguage> loadKey(String key) {
		load();
		// Keys in this map are the language descriptors.
		return Optional.ofNullable(languageKeyMap == null ? null : languageKeyMap.get(key));
	}
}
