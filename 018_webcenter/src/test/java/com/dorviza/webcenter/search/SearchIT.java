package com.dorviza.webcenter.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search12.SearchFixtures;
import com.dorviza.webcenter.search12.WebTier;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Project;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, with ADMIN's session: projects and
 * documents found by name and by the value of an attribute of their category, through the pages'
 * search bean and through the web tier's search (SearchUtils, which the search pages and services
 * run); a value no item has finds nothing.
 */
class SearchIT {

	private static Set<String> ids(List<Pair<com.dorviza.webcenter.search.RFDataObjectTypeEnum, String>> hits) {
		return Set.copyOf(hits.stream().map(Pair::getRight).toList());
	}

	@Test
	void projectsAndDocumentsAreFoundByName() throws Exception {
		String key = AdminLogin.key();
		String word = SearchFixtures.unique("find");
		Project teal = SearchFixtures.project(key, word + " Teal", null, null);
		Project amber = SearchFixtures.project(key, word + " Amber", null, null);
		SearchFixtures.document(key, teal.getObjectID(), word + " teal.txt", null, null);
		String amberDoc = SearchFixtures.document(key, amber.getObjectID(), word + " amber.txt", null, null);
		SearchFixtures.awaitHits(key, "every_doc_type_search", "db_name", word + "*", 2);

		assertEquals(Set.of(teal.getObjectID()), ids(SearchFixtures.awaitHits(key, "project_search", "db_name", word + " Teal", 1)));
		assertEquals(Set.of(amberDoc), ids(SearchFixtures.awaitHits(key, "every_doc_type_search", "db_name", word + " amber.txt", 1)));
		assertTrue(SearchFixtures.search(key, "project_search", "db_name", word + " Violet").isEmpty());

		SearchResultsData results = webTierSearch("db_name", word + " Teal");
		assertEquals(Set.of(teal.getObjectID()), ids(results.getSearchResults().getResults()));
		assertEquals(word + " Teal", results.getRowDisplayInformationList().get("p" + teal.getObjectID()).getDataCell("db_name").getValues().get(0).getString("value"));
	}

	@Test
	void projectsAndDocumentsAreFoundByAttribute() throws Exception {
		String key = AdminLogin.key();
		String word = SearchFixtures.unique("attr");
		SearchFixtures.CategoryAttribute colour = SearchFixtures.textAttribute(key, SearchFixtures.unique("Colour"));
		Project teal = SearchFixtures.project(key, word + " Teal", colour, word + "teal");
		Project amber = SearchFixtures.project(key, word + " Amber", colour, word + "amber");
		String tealDoc = SearchFixtures.document(key, teal.getObjectID(), word + " teal.txt", colour, word + "teal");
		SearchFixtures.document(key, amber.getObjectID(), word + " amber.txt", colour, word + "amber");
		SearchFixtures.awaitHits(key, "every_doc_type_search", "db_name", word + "*", 2);

		String attributeField = "db_attr_" + colour.attributeId();
		assertEquals(Set.of(amber.getObjectID()), ids(SearchFixtures.awaitHits(key, "project_search", attributeField, word + "amber", 1)));
		assertEquals(Set.of(tealDoc), ids(SearchFixtures.awaitHits(key, "every_doc_type_search", attributeField, word + "teal", 1)));
		assertTrue(SearchFixtures.search(key, "project_search", attributeField, word + "violet").isEmpty());
		assertEquals(Set.of(teal.getObjectID()), ids(webTierSearch(attributeField, word + "teal").getSearchResults().getResults()));
	}

	/** The project search the web tier runs (SearchUtils) for one text criterion, the name column shown. */
	private static SearchResultsData webTierSearch(String field, String text) throws Exception {
		WebTier web = WebTier.asAdmin();
		SearchSetupInformation setup = new SearchSetupInformation("project_search");
		TextSearchCriterion criterion = new TextSearchCriterion(field);
		criterion.getValue().setValue(text, false);
		setup.getCriteriaList().addCriterion(criterion);
		SearchConfiguration configuration = SearchConfiguration.make(SearchPagesInfoCollection.getInstance(web.response(), web.session), setup);
		configuration.configureResultsStyle(web.session, SearchDisplayStyleEnum.LIST);
		configuration.setStartIndex(1);
		configuration.setResultsPerPage(20);
		return SearchUtils.doSearchWithResults(web.session, web.response(), web.session.getServletContext(), configuration,
				SearchExecutionContext.createPartialSearchExecutionContext(), new VisibleColumns(List.of("db_name")), false, false, false, false,
				SearchTimingInfo.NO_TIMINGS);
	}
}
