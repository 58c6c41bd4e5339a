package com.dorviza.webcenter.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.search12.SearchFixtures;
import com.dorviza.webcenter.search12.WebTier;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Project;
import com.valvonex.wc.ejb.GeneralErrorTags;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, with ADMIN's session: projects and
 * documents found by name and by the value of an attribute of their category, through the pages'
 * search bean and through the search data service's actions (searchdataservice.wcr: RUN with the
 * search page's data, QUICKSEARCH), called in this process with ADMIN's web session, since no page
 * logs a browser in; a value no item has finds nothing. The fields of a group are paged from a
 * start index. Over HTTP the service refuses a caller
 * without a web session, and it refuses an action it does not know.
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

		JSONObject run = runSearch("db_name", word + " Teal").getJSONObject("result");
		assertEquals(List.of("p" + teal.getObjectID()), run.getJSONObject("results").getJSONArray("uids").toList());
		assertTrue(run.getJSONObject("results").getJSONObject("datamap").getJSONObject("p" + teal.getObjectID()).toString().contains(word + " Teal"));
		assertEquals("1", run.getJSONObject("config").getJSONObject("preferences").getString("admin"));
		assertEquals(List.of("v" + amberDoc), quickSearch("alldoc", "db_name", word + " amber.txt").getJSONArray("uids").toList());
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
		assertEquals(List.of("p" + teal.getObjectID()), quickSearch("proj", attributeField, word + "teal").getJSONArray("uids").toList());
		assertEquals(List.of("v" + tealDoc), quickSearch("alldoc", attributeField, word + "teal").getJSONArray("uids").toList());
	}

	@Test
	void theSearchServiceRefusesACallerWithoutASessionAndAnUnknownAction() throws Exception {
		HttpResponse<String> anonymous = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:8080/wcr-ear/"
				+ SearchDataServlet.NAME + "?action=quicksearch&searchtype=proj&column=db_name&amount=20")).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(GeneralErrorTags.AUTHENTICATION_FAILED.getErrorCode(), new JSONObject(anonymous.body()).get("errorTag"));
		JSONObject unknown = service(WebTier.asAdmin().with("action", "findall"));
		assertEquals(GeneralErrorTags.UNKNOWN_EXCEPTION.getErrorCode(), unknown.get("errorTag"));
		assertEquals("The action \"findall\" is not supported", unknown.getString("error"));
	}

	@Test
	void theFieldsOfAGroupArePagedFromAStartIndexWithoutAPageSize() throws Exception {
		int all = projectInfoFields(null).length();
		assertTrue(all > 1);
		assertEquals(all - 1, projectInfoFields("1").length());
	}

	/** The search service's GETFILTEREDFIELDSFORGROUP action for the project information fields of the list view. */
	private static JSONObject projectInfoFields(String startIndex) throws Exception {
		WebTier web = WebTier.asAdmin().with("action", "getfilteredfieldsforgroup").with("searchtype", "proj").with("groupid", "PROJINFO")
				.with("type", "VIEW");
		if (startIndex != null) {
			web.with("startindex", startIndex);
		}
		return service(web).getJSONObject("result");
	}

	/** The search service's RUN action for one text criterion of a project search, with the search data and the name column's results. */
	private static JSONObject runSearch(String field, String text) throws Exception {
		WebTier web = WebTier.asAdmin();
		SearchSetupInformation setup = new SearchSetupInformation("project_search");
		TextSearchCriterion criterion = new TextSearchCriterion(field);
		criterion.getValue().setValue(text, false);
		setup.getCriteriaList().addCriterion(criterion);
		String model = SearchModelReadWriteUtil.writeSearchSetupInformationToJson(SearchPagesInfoCollection.getInstance(web.response(), web.session), setup,
				SearchDataEntryOriginEnum.FRONTEND).toString();
		return service(web.with("action", "run").with("run_results", "1").with("run_searchdata", "1").with("searchSetupModel", model)
				.with("searchContextModel", "{\"resultsStyle\":\"list\",\"startIndex\":1,\"pageSize\":20}")
				.with("visible_columns", "[{\"fieldId\":\"db_name\",\"editable\":false}]"));
	}

	/** The search service's QUICKSEARCH action (the results) for one text filter. */
	private static JSONObject quickSearch(String basePageName, String field, String text) throws Exception {
		return service(WebTier.asAdmin().with("action", "quicksearch").with("searchtype", basePageName).with("column", "db_name")
				.with("filters", new JSONObject().put(field, text).toString()).with("amount", "20"));
	}

	/** The search service's answer to the request, called as the server calls it with ADMIN's web session. */
	private static JSONObject service(WebTier web) throws Exception {
		new SearchDataServlet().doGet(web.request(), web.response());
		return new JSONObject(web.body.toString());
	}
}
