package com.dorviza.webcenter.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.search12.SearchFixtures;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: the auto-suggest service answers
 * (an error status without a login, an empty answer for a saved search that is not a global text search);
 * with ADMIN's session (the content languages set up) it runs a global text document saved search
 * with the typed text, in the given language's text statements, on the document versions' index and writes the answer as
 * JSON. The index holds no text statements here: they come from a document type plugin's search
 * index view, which the transformation engine's stand-in does not make, so the answer has no hits.
 * The search results' Excel export (as its page calls it) writes the setup's enabled display
 * columns in their sequence order, each export to a file of its own; the progress of an export never
 * started is an error.
 */
class AutoSuggestSearchIT {

	@Test
	void aGlobalTextSearchIsRunWithTheTypedText() throws Exception {
		HttpResponse<String> anonymous = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
				"http://127.0.0.1:8080/wcr-ear/" + AutoSuggestSearchServlet.NAME + "?searchname=none&text=keep&langCode=en-US&startIndex=1")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(500, anonymous.statusCode());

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

	@Test
	void searchResultsAreExportedToExcelInTheColumnSequence() throws Exception {
		String key = AdminLogin.key();
		String word = SearchFixtures.unique("excel");
		SearchFixtures.project(key, word + " Alpha", null, null);
		SearchFixtures.project(key, word + " Beta", null, null);
		SearchFixtures.awaitHits(key, "project_search", "db_name", word + "*", 2);

		WebTier web = WebTier.asAdmin();
		// The web application's temporary files folder, which the export writes into.
		Files.createDirectories(Path.of(web.session.getServletContext().getRealPath("/tempfiles")));
		SearchSetupInformation setup = new SearchSetupInformation("project_search");
		TextSearchCriterion criterion = new TextSearchCriterion("db_name");
		criterion.getValue().setValue(word + "*", false);
		setup.getCriteriaList().addCriterion(criterion);
		setup.getDisplayColumns().getList().addAll(List.of(new SearchDisplayColumn("db_status", true, 3, false), new SearchDisplayColumn("db_name", true, 1, false),
				new SearchDisplayColumn("db_description", true, 2, false), new SearchDisplayColumn("db_projMgr", "Available", false, 4, false, false)));
		setup.getLayoutOptions().setStringOption(SearchLayoutOptions.Setting.OPTION_EXCELORDERTYPE, "config");
		String model = SearchModelReadWriteUtil.writeSearchSetupInformationToJson(SearchPagesInfoCollection.getInstance(web.response(), web.session), setup,
				SearchDataEntryOriginEnum.FRONTEND).toString();
		String url = download(web, model);
		try (XSSFWorkbook workbook = new XSSFWorkbook(Files.newInputStream(Path.of(web.session.getServletContext().getRealPath(url.substring("/wcr-ear".length())))))) {
			Sheet sheet = workbook.getSheet("Search Results");
			assertEquals(3, sheet.getRow(0).getLastCellNum());
			Row alpha = sheet.getRow(1), beta = sheet.getRow(2);
			assertEquals(Set.of(word + " Alpha", word + " Beta"), Set.of(alpha.getCell(0).getStringCellValue(), beta.getCell(0).getStringCellValue()));
			assertEquals(List.of("Active", "Active"), List.of(alpha.getCell(2).getStringCellValue(), beta.getCell(2).getStringCellValue()));
		}

		// A second export writes a file of its own: the first one's download keeps its three columns.
		setup.getDisplayColumns().getList().clear();
		setup.getDisplayColumns().getList().add(new SearchDisplayColumn("db_name", true, 1, false));
		String other = download(web, SearchModelReadWriteUtil.writeSearchSetupInformationToJson(SearchPagesInfoCollection.getInstance(web.response(), web.session), setup,
				SearchDataEntryOriginEnum.FRONTEND).toString());
		assertNotEquals(url, other);
		try (XSSFWorkbook workbook = new XSSFWorkbook(Files.newInputStream(Path.of(web.session.getServletContext().getRealPath(url.substring("/wcr-ear".length())))))) {
			assertEquals(3, workbook.getSheet("Search Results").getRow(0).getLastCellNum());
		}

		JSONObject unknown = new JSONObject(export(web.with("actionVal", "CheckProgress").with("progressid", "none")).body.toString());
		assertTrue(unknown.has("error"));
	}

	private static String download(WebTier web, String model) throws Exception {
		String id = export(web.with("actionVal", "ProduceIdentifier")).body.toString().replaceAll("</?id>", "");
		export(web.with("actionVal", "").with("progressid", id).with("searchSetupModel", model).with("searchContextModel", "{\"searchType\":\"project_search\"}"));
		String url = null;
		for (int i = 0; i < 60 && url == null; i++) {
			Thread.sleep(500);
			url = new JSONObject(export(web.with("actionVal", "CheckProgress")).body.toString()).optString("downloadUrl", null);
		}
		return url;
	}

	private static WebTier export(WebTier web) throws Exception {
		web.body.getBuffer().setLength(0);
		new DoDownloadSearchResults().doIt(web.request(), web.response());
		return web;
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
