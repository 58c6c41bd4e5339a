/*
 * Drives SearchSDK.execute through WebTier with an ADMIN session. It first creates two projects
 * under a unique name prefix and waits until the index finds both. call sends one request for the
 * name, manager and status columns sorted by name. The JSON answer is read from the page writer
 * and the Excel workbook from the response byte stream. A second paged request and a strict
 * request with an unknown column follow.
 */
package com.dorviza.webcenter.search.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.search12.SearchFixtures;
import com.dorviza.webcenter.search12.WebTier;

import java.io.ByteArrayInputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The Search SDK call (as its page makes it, with ADMIN's session) against the deployment that
 * wildfly/start.sh brought up: two projects found through a filter, their cells written by the
 * cell renderers of their columns (name, manager, status) as JSON and as an Excel sheet; a page
 * from startindex 1 counts only the row it returns; a column the search does not have ends a
 * strict call.
 */
class SearchSdkIT {

	/**
	 * Each call makes a fresh WebTier, so its page, body and bytes hold only this request's
	 * answer.
	 */
	private static WebTier call(String word, String format) throws Exception {
		// The filter is the unique word with a trailing wildcard, so only the projects this test
		// created match.
		WebTier web = WebTier.asAdmin().with("v", "1").with("newsearch", "proj").with("format", format)
				.with("columns", "proj.name, proj.manager, proj.status").with("sort", "asc:proj.name").with("filter[proj.name].text", word + "*");
		SearchSDK.execute(web.session, web.request(), web.response(), web.out());
		return web;
	}

	@Test
	void projectsAreFoundAndWrittenAsJsonAndExcel() throws Exception {
		String key = AdminLogin.key();
		String word = SearchFixtures.unique("sdk");
		SearchFixtures.project(key, word + " Alpha", null, null);
		SearchFixtures.project(key, word + " Beta", null, null);
		// Waiting for both index hits first keeps the SDK call from running before the new
		// projects are searchable.
		assertEquals(2, SearchFixtures.awaitHits(key, "project_search", "db_name", word + "*", 2).size());

		JSONObject answer = new JSONObject(call(word, "json").page.toString());
		assertEquals(2, answer.getJSONObject("stats").getInt("total"));
		JSONArray rows = answer.getJSONObject("results").getJSONObject("table").getJSONArray("rows");
		assertEquals(2, rows.length());
		for (int i = 0; i < 2; i++) {
			JSONArray cells = rows.getJSONObject(i).getJSONArray("cells");
			// Row 0 is Alpha and row 1 is Beta because of the ascending sort on the name.
			assertEquals(word + (i == 0 ? " Alpha" : " Beta"), cells.getJSONObject(0).getJSONArray("values").getJSONObject(0).getString("value"));
			assertEquals("ADMIN", cells.getJSONObject(1).getJSONArray("values").getJSONObject(0).getString("value"));
			assertEquals("user", cells.getJSONObject(1).getJSONArray("values").getJSONObject(0).getString("type"));
			assertEquals("Active", cells.getJSONObject(2).getJSONArray("values").getJSONObject(0).getString("displaytxt"));
		}

		// This uses the same filter with startindex 1. Of the two matches the page holds one row,
		// and returned counts that row, where total earlier counted both.
		WebTier second = WebTier.asAdmin().with("v", "1").with("newsearch", "proj").with("format", "json").with("columns", "proj.name")
				.with("sort", "asc:proj.name").with("filter[proj.name].text", word + "*").with("startindex", "1");
		SearchSDK.execute(second.session, second.request(), second.response(), second.out());
		JSONObject page = new JSONObject(second.page.toString());
		assertEquals(1, page.getJSONObject("stats").getInt("returned"));
		assertEquals(1, page.getJSONObject("results").getJSONObject("table").getJSONArray("rows").length());

		WebTier excel = call(word, "excel");
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(excel.bytes.toByteArray()))) {
			Sheet sheet = workbook.getSheet("Search Results");
			// Row 0 is the header, with one cell per requested column, three here. The data rows
			// follow in sorted order.
			assertEquals(3, sheet.getRow(0).getLastCellNum());
			assertEquals(word + " Alpha", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals(word + " Beta", sheet.getRow(2).getCell(0).getStringCellValue());
			assertEquals("Active", sheet.getRow(2).getCell(2).getStringCellValue());
		}

		WebTier strict = WebTier.asAdmin().with("v", "1").with("newsearch", "proj").with("format", "json").with("parse", "strict")
				.with("columns", "proj.name, proj.nosuchfield");
		SearchSDK.execute(strict.session, strict.request(), strict.response(), strict.out());
		// The strict request's error goes through the response writer, so it is read from body,
		// not from page.
		assertEquals("242", new JSONObject(strict.body.toString()).getString("code"));
	}
}
