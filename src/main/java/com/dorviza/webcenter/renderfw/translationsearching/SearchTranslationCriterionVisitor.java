package com.dorviza.webcenter.renderfw.translationsearching;

import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.renderfw.queryparser.QI18nTags;
import com.dorviza.webcenter.renderfw.queryparser.QQuoted;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Lets the fields whose values are stored with a translation tag (SearchField
 * enableTranslationSearching) be found by their name in the user's language: a text criterion on
 * such a field whose text is the translation of some tags of the field's bundle also matches the
 * values carrying those tags. The criterion's text then becomes the text as a phrase OR the tags.
 */
public class SearchTranslationCriterionVisitor {

	public void apply(HttpSession session, HttpServletResponse response, SearchInformationProvider info, SearchSetupInformation setup,
			SearchTimingInfo timings) {
		timings.startTimer("Translation criteria");
		String langKey = LoginMgr.getLoginMgr(session).getLangKey(session);
		for (SearchCriterion criterion : setup.getCriteriaList().getList()) {
			SearchField field = info.getFields().findFieldInformationByFieldId(criterion.getFieldId());
			if (!(criterion instanceof TextSearchCriterion text) || field == null || field.getTranslationSearchBundle() == null
					|| text.isEmpty() || text.containsSmartName()) {
				continue;
			}
			String value = text.getValue().getValue(false).trim();
			List<String> tags = matchingTags(LanguageMgr.getBundleMap(langKey, field.getTranslationSearchBundle()),
					field.getTranslationSearchPrefix(), value);
			if (!tags.isEmpty()) {
				text.getValue().setValue(QQuoted.createLiteral(value) + " OR " + QI18nTags.create(tags.toArray(new String[0])), false);
			}
		}
		timings.stopTimer("Translation criteria");
	}

	/** The keys (under the prefix, when there is one) whose string is the text, ignoring case. */
	static List<String> matchingTags(Map<String, String> bundle, String prefix, String text) {
		String wanted = text.toLowerCase(Locale.ROOT);
		return bundle.entrySet().stream()
				.filter(e -> (prefix == null || e.getKey().startsWith(prefix)) && e.getValue().trim().toLowerCase(Locale.ROOT).equals(wanted))
				.map(Map.Entry::getKey).sorted().collect(Collectors.toList());
	}
}
