/*
 * Integration tests against a running deployment. They create projects and documents through
 * SearchFixtures, each named with a unique word, and poll the search bean until the crawler has
 * indexed them. The first test also forces a recrawl of both types, waits for the crawler and
 * searches again, then shows that a random session key is rejected. The other tests search by a
 * status keyword in lower case and by an OR of two whole file names that contain an accented
 * letter.
 */
package com.dorviza.webcenter.search12;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.renderfw.RenderFrameworkDataApi;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.QueryDropdownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.search.CrawlSingletonTM;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: projects and documents made with
 * ADMIN's session are crawled into the search indexes and found there; a forced recrawl rebuilds
 * the indexes from the database; a made-up session cannot search.
 */
class IndexCrawlIT {

	@Test
	void createdProjectsAndDocumentsAreCrawledAndARecrawlRebuildsThem() throws Exception {
		String key = AdminLogin.key();
		String word = SearchFixtures.unique("crawl");
		Project alpha = SearchFixtures.project(key, word + " Alpha", null, null);
		Project beta = SearchFixtures.project(key, word + " Beta", null, null);
		// document returns the version id, and that id is what the document search hits carry on
		// their right side.
		String alphaDoc = SearchFixtures.document(key, alpha.getObjectID(), word + " alpha.txt", null, null);
		String betaDoc = SearchFixtures.document(key, beta.getObjectID(), word + " beta.txt", null, null);

		Vector<Pair<RFDataObjectTypeEnum, String>> projects = SearchFixtures.awaitHits(key, "project_search", "db_name", word + "*", 2);
		// The ids are compared as sets, so the order in which the hits come back does not matter.
		assertEquals(Set.of(alpha.getObjectID(), beta.getObjectID()), Set.copyOf(projects.stream().map(Pair::getRight).toList()));
		Vector<Pair<RFDataObjectTypeEnum, String>> documents = SearchFixtures.awaitHits(key, "every_doc_type_search", "db_name", word + "*", 2);
		assertEquals(Set.of(alphaDoc, betaDoc), Set.copyOf(documents.stream().map(Pair::getRight).toList()));

		CrawlSingletonTM crawler = RemoteBeanFinder.findException(CrawlSingletonTM.class);
		crawler.forceRecrawl(key, Set.of(SearchInformationTypeEnum.PROJECTS, SearchInformationTypeEnum.DOCUMENTS));
		// After the pause, the loop checks the crawler's state once a second for up to 60 seconds
		// while getState().getA() stays true. The assertion below requires it to be false by then.
		Thread.sleep(2000);
		for (int i = 0; i < 60 && crawler.getState().getA(); i++) {
			Thread.sleep(1000);
		}
		assertFalse(crawler.getState().getA());
		// After the rebuild, both projects and both documents are found again.
		assertEquals(2, SearchFixtures.awaitHits(key, "project_search", "db_name", word + "*", 2).size());
		assertEquals(2, SearchFixtures.awaitHits(key, "every_doc_type_search", "db_name", word + "*", 2).size());

		// A random UUID is not a key the server issued, and the search bean answers with a remote
		// exception.
		assertThrows(WebCenterRemoteException.class,
				() -> SearchFixtures.search(UUID.randomUUID().toString(), "project_search", "db_name", word + "*"));
	}

	/**
	 * A status keyword typed in lower case, which the status filter accepts, finds the projects of
	 * that status type: the new project is active.
	 */
	@Test
	void aStatusKeywordInLowerCaseFindsProjectsOfThatStatusType() throws Exception {
		String key = AdminLogin.key();
		String word = SearchFixtures.unique("status");
		Project project = SearchFixtures.project(key, word + " Gamma", null, null);
		assertEquals(1, SearchFixtures.awaitHits(key, "project_search", "db_name", word + "*", 1).size());

		// all_active in lower case still matches the new project. ALL_NONACTIVE finds nothing
		// because the project is active.
		assertEquals(List.of(project.getObjectID()), searchByStatus(key, word, "all_active"));
		assertEquals(List.of(), searchByStatus(key, word, "ALL_NONACTIVE"));
	}

	/**
	 * Combines the unique-name criterion with a status query criterion, so only this test's
	 * project can match. Returns the ids of the hits in result order.
	 */
	private static List<String> searchByStatus(String key, String word, String status) throws Exception {
		SearchSetupInformation setup = new SearchSetupInformation("project_search");
		TextSearchCriterion name = new TextSearchCriterion("db_name");
		name.getValue().setValue(word + "*", false);
		setup.getCriteriaList().addCriterion(name);
		QueryDropdownSearchCriterion statusCriterion = new QueryDropdownSearchCriterion("db_status");
		// The keyword goes in unchanged, in whatever case the caller gave it.
		statusCriterion.getQuery().setValue(status, false);
		setup.getCriteriaList().addCriterion(statusCriterion);
		return RemoteBeanFinder.findException(RenderFrameworkDataApi.class).searchWithResults(key, setup,
				SearchExecutionContext.createPartialSearchExecutionContext(), new VisibleColumns(List.of("db_name")), 0, false, 1, 50, false)
				.getSearchResults().getResults().stream().map(Pair::getRight).toList();
	}

	@Test
	void anOrOfWholeNamesFindsTheDocumentWhoseNameHasAnAccent() throws Exception {
		String key = AdminLogin.key();
		// The unique word starts with an accented letter, so the names of both the project and the
		// document contain it.
		String word = SearchFixtures.unique("crème");
		Project project = SearchFixtures.project(key, word, null, null);
		String doc = SearchFixtures.document(key, project.getObjectID(), word + ".txt", null, null);

		// Only the .txt name exists, so the .pdf side of the OR matches nothing and the single hit
		// has to be the document.
		Vector<Pair<RFDataObjectTypeEnum, String>> hits = SearchFixtures.awaitHits(key, "every_doc_type_search", "db_name", word + ".txt OR " + word + ".pdf", 1);
		assertEquals(Set.of(doc), Set.copyOf(hits.stream().map(Pair::getRight).toList()));
	}
}
