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
 * Runs against the deployment that wildfly/start.sh brought up, with ADMIN's session: a project and
 * a document found by name and by an attribute's value, through the pages' search bean and through
 * the web tier's search (SearchUtils, which the search pages and services run); a value no item has
 * finds nothing.
 */
class SearchIT {

	private static Set<String> ids(List<Pair<com.dorviza.webcenter.search.RFDataObjectTypeEnum, String>> hits) {
		return Set.copyOf(hits.stream().map(Pair::getRight).toList());
	}

	@Test
	void projectsAndDocumentsAreFoundByNameAndByAttribute() throws Exception {
		String key = AdminLogin.key();
		String word = SearchFixtures.unique("find");
		SearchFixtures.CategoryAttribute colour = SearchFixtures.textAttribute(key, SearchFixtures.unique("Colour"));
		Project teal = SearchFixtures.project(key, word + " Teal", colour, word + "teal");
		Project amber = SearchFixtures.project(key, word + " Amber", colour, word + "amber");
		String tealDoc = SearchFixtures.document(key, teal.getObjectID(), word + " teal.txt", colour, word + "teal");
		String amberDoc = SearchFixtures.document(key, amber.getObjectID(), word + " amber.txt", colour, word + "amber");
		SearchFixtures.awaitHits(key, "every_doc_type_search", "db_name", word + "*", 2);

		assertEquals(Set.of(teal.getObjectID()), ids(SearchFixtures.awaitHits(key, "project_search", "db_name", word + " Teal", 1)));
		assertEquals(Set.of(amberDoc), ids(SearchFixtures.awaitHits(key, "every_doc_type_search", "db_name", word + " amber.txt", 1)));
		String attributeField = "db_attr_" + colour.attributeId();
		assertEquals(Set.of(amber.getObjectID()), ids(SearchFixtures.awaitHits(key, "project_search", attributeField, word + "amber", 1)));
		assertEquals(Set.of(tealDoc), ids(SearchFixtures.awaitHits(key, "every_doc_type_search", attributeField, word + "teal", 1)));
		assertTrue(SearchFixtures.search(key, "project_search", attributeField, word + "violet").isEmpty());

		WebTier web = WebTier.asAdmin();
		SearchSetupInformation setup = new SearchSetupInformation("project_search");
		TextSearchCriterion criterion = new TextSearchCriterion(attributeField);
		criterion.getValue().setValue(word + "teal", false);
		setup.getCriteriaList().addCriterion(criterion);
		SearchConfiguration configuration = SearchConfiguration.make(SearchPagesInfoCollection.getInstance(web.response(), web.session), setup);
		configuration.configureResultsStyle(web.session, SearchDisplayStyleEnum.LIST);
		configuration.setStartIndex(1);
		configuration.setResultsPerPage(20);
		SearchResultsData results = SearchUtils.doSearchWithResults(web.session, web.response(), web.session.getServletContext(), configuration,
				SearchExecutionContext.createPartialSearchExecutionContext(), new VisibleColumns(List.of("db_name")), false, false, false, false,
				SearchTimingInfo.NO_TIMINGS);
		assertEquals(Set.of(teal.getObjectID()), ids(results.getSearchResults().getResults()));
		assertEquals(word + " Teal", results.getRowDisplayInformationList().get("p" + teal.getObjectID()).getDataCell("db_name").getValues().get(0).getString("value"));
	}
}
