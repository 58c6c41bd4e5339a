/*
 * Builds, through ContentFixture as admin, a project with languages, two text contents, two
 * attributes and a document that refers to both contents through them. It then asks the report
 * bean for the content-sheet workbook and reads its TEXT sheet with Apache POI. The setup runs
 * before the admin scope opens, and both report calls run inside AdminLogin.asAdmin(), which
 * try-with-resources closes. The second call passes a text content's own version ID, which refers
 * to nothing, and must throw the workflow node exception.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.pcm.report.excel.setup.json.ExcelReportSetupLoader;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportExcelSetup;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.textcontent.ContentFixture;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.Set;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, as ADMIN: the content-sheet Excel
 * report of an uploaded document whose two reference attributes refer to two text contents, with
 * the default sheets, in all content languages (as the content sheet export workflow node asks
 * for them); a document referring to nothing gets no report.
 */
class ContentExcelReportIT {

	@Test
	void theReferencedTextsOfADocumentAreWrittenToItsContentSheetWorkbook() throws Exception {
		ContentFixture admin = ContentFixture.admin();
		String projectId = admin.project("Report");
		admin.languages(projectId);
		DocVersionPair claim = admin.textContent(projectId, "claim", Map.of("en-US", "Keep dry"));
		DocVersionPair warning = admin.textContent(projectId, "warning", Map.of("en-US", "Not for children"));
		// nanoTime in the attribute names keeps repeated runs from clashing on an existing name;
		// both attributes get the same second argument.
		String front = admin.attribute("Front " + System.nanoTime(), "00001_0000000022");
		String back = admin.attribute("Back " + System.nanoTime(), "00001_0000000022");
		// The map binds each attribute to the version it refers to, front to claim and back to
		// warning; the set names both attributes.
		String artwork = admin.categorised(projectId, "artwork.txt", Map.of(front, claim.getVersionID(), back, warning.getVersionID()), Set.of(front, back));
		ContentSheetReportExcelSetup setup = new ContentSheetReportExcelSetup();
		// Uses only the loader's default sheets, which must include the TEXT sheet read below.
		setup.setSheets(ExcelReportSetupLoader.getDefault().getSheets());
		ContentExcelReportTM reports = RemoteBeanFinder.findException(ContentExcelReportTM.class);
		// Every content language is passed, so the report is not narrowed to en-US.
		TextContentLanguageSet languages = RemoteBeanFinder.findException(ContentLanguagesTM.class).getAllLanguages();

		try (AutoCloseable asAdmin = AdminLogin.asAdmin()) {
			// The returned byte array is parsed as an .xlsx workbook in memory, and the TEXT sheet
			// is taken by name.
			XSSFSheet texts = new XSSFWorkbook(new ByteArrayInputStream(reports.getReferencedContentExcelReportLocal(artwork, languages, setup, false))).getSheet("TEXT");
			// Reads rows 1 and 2 (zero-based) as cell 1 plus trimmed cell 6, for example
			// "claim.wcc Keep dry". A Set is compared, so the row order of the two texts does not
			// matter.
			assertEquals(Set.of("claim.wcc Keep dry", "warning.wcc Not for children"), Set.of(
					texts.getRow(1).getCell(1).getStringCellValue() + " " + texts.getRow(1).getCell(6).getStringCellValue().trim(),
					texts.getRow(2).getCell(1).getStringCellValue() + " " + texts.getRow(2).getCell(6).getStringCellValue().trim()));

			// claim's version is a text content with no references, so the report is refused with
			// WFEngineNodeExecutionException.
			assertThrows(WFEngineNodeExecutionException.class, () -> reports.getReferencedContentExcelReportLocal(claim.getVersionID(), languages, setup, false));
		}
	}
}
