package com.dorviza.webcenter.search12;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchInformationTypeEnum;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.search.CrawlSingletonTM;
import com.valvonex.wc.ejb.WebCenterRemoteException;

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
		String alphaDoc = SearchFixtures.document(key, alpha.getObjectID(), word + " alpha.txt", null, null);
		String betaDoc = SearchFixtures.document(key, beta.getObjectID(), word + " beta.txt", null, null);

		Vector<Pair<RFDataObjectTypeEnum, String>> projects = SearchFixtures.awaitHits(key, "project_search", "db_name", word + "*", 2);
		assertEquals(Set.of(alpha.getObjectID(), beta.getObjectID()), Set.copyOf(projects.stream().map(Pair::getRight).toList()));
		Vector<Pair<RFDataObjectTypeEnum, String>> documents = SearchFixtures.awaitHits(key, "every_doc_type_search", "db_name", word + "*", 2);
		assertEquals(Set.of(alphaDoc, betaDoc), Set.copyOf(documents.stream().map(Pair::getRight).toList()));

		CrawlSingletonTM crawler = RemoteBeanFinder.findException(CrawlSingletonTM.class);
		crawler.forceRecrawl(key, Set.of(SearchInformationTypeEnum.PROJECTS, SearchInformationTypeEnum.DOCUMENTS));
		Thread.sleep(2000);
		for (int i = 0; i < 60 && crawler.getState().getA(); i++) {
			Thread.sleep(1000);
		}
		assertFalse(crawler.getState().getA());
		assertEquals(2, SearchFixtures.awaitHits(key, "project_search", "db_name", word + "*", 2).size());
		assertEquals(2, SearchFixtures.awaitHits(key, "every_doc_type_search", "db_name", word + "*", 2).size());

		assertThrows(WebCenterRemoteException.class,
				() -> SearchFixtures.search(UUID.randomUUID().toString(), "project_search", "db_name", word + "*"));
	}
}
