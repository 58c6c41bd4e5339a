package com.dorviza.webcenter.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.search12.WebTier;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchTM;
import com.dorviza.webcenter.textcontent.ContentFixture;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: the auto-suggest service answers
 * (an empty answer without a login, and for a saved search that is not a global text search);
 * with ADMIN's session (the content languages set up) it runs a global text document saved search
 * with the typed text, in the given language's text statements, on the document versions' index and writes the answer as
 * JSON. The index holds no text statements here: they come from a document type plugin's search
 * index view, which the transformation engine's stand-in does not make, so the answer has no hits.
 */
class AutoSuggestSearchIT {

	@Test
	void aGlobalTextSearchIsRunWithTheTypedText() throws Exception {
		HttpResponse<String> anonymous = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
				"http://127.0.0.1:8080/wcr-ear/" + AutoSuggestSearchServlet.NAME + "?searchname=none&text=keep&langCode=en-US&startIndex=1")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, anonymous.statusCode());
		assertEquals("", anonymous.body());

		ContentFixture admin = ContentFixture.admin();
		admin.languages(admin.project("Suggest"));
		String key = admin.key;
		String suffix = Long.toString(System.nanoTime(), 36);
		SavedSearchTM searches = RemoteBeanFinder.findException(SavedSearchTM.class);
		SavedSearch text = searches.save(key, savedSearch("Suggest " + suffix, "text_doc_type_search"));
		SavedSearch projects = searches.save(key, savedSearch("Suggest projects " + suffix, "project_search"));

		assertEquals("", suggest(projects.getName(), "keep"));
		assertEquals("", suggest("no such search " + suffix, "keep"));
		JSONObject answer = new JSONObject(suggest(text.getName(), "keep dry"));
		assertEquals(0, answer.getInt("numHits"));
		assertTrue(answer.getJSONArray("hits").isEmpty());
	}

	private static SavedSearch savedSearch(String name, String type) {
		SavedSearch search = new SavedSearch();
		search.setName(name);
		search.setUserID("00001_0000000001");
		search.setType(type);
		search.setXmlCriteria("<search_criteria><main_search_criteria/></search_criteria>");
		search.setScopeType(0);
		return search;
	}

	private static String suggest(String searchName, String text) throws Exception {
		WebTier web = WebTier.asAdmin().with("searchname", searchName).with("text", text).with("langCode", "en-US").with("startIndex", "1");
		new AutoSuggestSearchServlet().service(web.request(), web.response());
		return web.bytes.toString(StandardCharsets.UTF_8);
	}
}
