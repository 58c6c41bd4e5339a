package com.dorviza.webcenter.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.jsp.ConfigurationMgr;
import com.dorviza.webcenter.search12.WebTier;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.ContentMgrTM;
import com.dorviza.webcenter.textcontent.ContentFixture;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * The content SDK pages (as their page makes the call: parseParameters, execute, generateFeedback,
 * with ADMIN's web session) against the deployment that wildfly/start.sh brought up: a text
 * content made from the request's master and translation texts, and a table content made from an
 * uploaded workbook (its layout, headers, nutrients and types sheets), each read back through
 * ContentMgrTM, also when a layout cell looks up a keyword the headers sheet lacks; a call for a
 * project that does not exist is refused and makes nothing. A table with a value cell stops at
 * the rich text cleaner's tag list, which the project leaves blank.
 */
class ContentSDKIT {

	private static final Pattern CREATED = Pattern.compile("<info rowId=\"[0-9]+\" status=\"Created\">([0-9_]+)</info>");

	@Test
	void textAndTableContentsAreCreatedFromTheSdk() throws Exception {
		ContentFixture admin = ContentFixture.admin();
		String projectId = admin.project("Content SDK");
		admin.languages(projectId);
		ContentMgrTM contents = RemoteBeanFinder.findException(ContentMgrTM.class);

		WebTier text = page(WebTier.asAdmin().with("mode", "normal").with("projectid", projectId).with("NAME", "allergens").with("ELEMENT_TYPE", "ALLERGENS")
				.with("type", "simple").with("MASTER", "en-US:Contains nuts").with("TRANSLATION", "fr-FR:Contient des noix")
				.with("EDITOR", "en-US:" + admin.editorRole, "fr-FR:" + admin.editorRole), true);
		TextContent allergens = (TextContent) contents.getContent(admin.key, new ContentRequest(created(text)));
		assertEquals("allergens.wcc", allergens.getDocName());
		assertEquals("Contains nuts", allergens.getElementForLanguage("en-US").getTextData().getTextDataString());
		assertEquals("Contient des noix", allergens.getElementForLanguage("fr-FR").getTextData().getTextDataString());

		WebTier table = WebTier.asAdmin();
		multipart(table, projectId, "nutrition", workbook("TITLE", false));
		page(table, false);
		TableContent nutrition = (TableContent) contents.getContent(admin.key, new ContentRequest(created(table)));
		assertEquals("nutrition.wtc", nutrition.getDocName());
		assertEquals("Nutrition facts", nutrition.getTableElementValue("en-US", "TITLE", 1));
		assertEquals("Valeurs nutritionnelles", nutrition.getTableElementValue("fr-FR", "TITLE", 1));
		assertEquals("Energie", nutrition.getTableElementValue("fr-FR", "ENERGY", 1));

		// a layout cell that looks up a keyword the headers sheet lacks is left out; the rest is made
		WebTier subtitle = WebTier.asAdmin();
		multipart(subtitle, projectId, "nutrition-subtitle", workbook("SUBTITLE", false));
		page(subtitle, false);
		TableContent withoutTitle = (TableContent) contents.getContent(admin.key, new ContentRequest(created(subtitle)));
		assertEquals("Energie", withoutTitle.getTableElementValue("fr-FR", "ENERGY", 1));

		WebTier unknown = page(WebTier.asAdmin().with("mode", "normal").with("projectid", "00001_9999999999").with("NAME", "lost").with("ELEMENT_TYPE", "ALLERGENS")
				.with("MASTER", "en-US:Lost"), true);
		assertTrue(unknown.page.toString().contains("<code>003</code>"), unknown.page.toString());
		assertTrue(unknown.page.toString().contains("The project is missing or not found."), unknown.page.toString());
		assertTrue(!unknown.page.toString().contains("<success>"), unknown.page.toString());

		// A value cell is made insertable through the rich text cleaner, whose kept tags the
		// project leaves blank (RCKFormatter.ALLOWED_TAGS): the call stops there.
		WebTier values = WebTier.asAdmin();
		multipart(values, projectId, "nutrition-values", workbook("TITLE", true));
		page(values, false);
		assertTrue(values.page.toString().contains("<code>000</code>") && values.page.toString().contains("String must not be empty"),
				values.page.toString());
	}

	/** The page's calls on the request. */
	private static WebTier page(WebTier web, boolean text) throws Exception {
		new File(web.session.getServletContext().getRealPath(ConfigurationMgr.getInstance().getTempfilesRelDir())).mkdirs();
		BaseSDK sdk = text ? new CreateTextContentSDK(web.session, web.session.getServletContext(), web.request(), web.response(), web.out())
				: new CreateTableContentSDK(web.session, web.session.getServletContext(), web.request(), web.response(), web.out());
		if (sdk.parseParameters()) {
			sdk.execute();
		}
		sdk.generateFeedback();
		return web;
	}

	private static String created(WebTier web) {
		Matcher matcher = CREATED.matcher(web.page.toString());
		assertTrue(matcher.find(), web.page.toString());
		return matcher.group(1);
	}

	/**
	 * A title row and an energy row whose cells look their texts up in the headers and nutrients
	 * sheets (en-US master, fr-FR translation; the title row by the keyword title), with their
	 * element types; with a value, the energy row also holds a value and a unit cell.
	 */
	private static byte[] workbook(String title, boolean value) throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			rows(workbook.createSheet("HEADERS"), new String[][] { { "KEY", "en-US", "fr-FR" }, { "TITLE", "Nutrition facts", "Valeurs nutritionnelles" } });
			rows(workbook.createSheet("NUTRIENTS"), new String[][] { { "KEY", "en-US", "fr-FR" }, { "ENERGY", "Energy", "Energie" } });
			rows(workbook.createSheet("TYPES"), new String[][] { { "CELL_ID", "ELEMENT_TYPE", "INSTANCE_SEQUENCE" }, { "A1", "TITLE", "1" },
					{ "A2", "ENERGY", "1" }, { "B2", "ENERGY_VALUE", "1" } });
			Sheet layout = workbook.createSheet("NUTRITIONAL INFORMATION");
			layout.createRow(0).createCell(0).setCellFormula("VLOOKUP(\"" + title + "\",HEADERS!A1:C9,2)");
			Row energy = layout.createRow(1);
			energy.createCell(0).setCellFormula("VLOOKUP(\"ENERGY\",NUTRIENTS!A1:C9,2)");
			if (value) {
				energy.createCell(1).setCellValue("1500");
				energy.createCell(2).setCellValue("kJ");
			}
			workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
			workbook.write(out);
			return out.toByteArray();
		}
	}

	private static void rows(Sheet sheet, String[][] rows) {
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				row.createCell(c).setCellValue(rows[r][c]);
			}
		}
	}

	/** The form the table page takes: the project, the document's name and type, the workbook. */
	private static void multipart(WebTier web, String projectId, String name, byte[] workbook) throws Exception {
		String boundary = "sdkform" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] field : new String[][] { { "projectid", projectId }, { "NAME", name }, { "type", "simple" } }) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ ".xlsx\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(workbook);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		web.contentType = "multipart/form-data; boundary=" + boundary;
		web.requestBytes = body.toByteArray();
	}
}
