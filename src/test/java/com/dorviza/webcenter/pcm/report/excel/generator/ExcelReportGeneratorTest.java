/*
 * Builds PCM content in memory: a text content in English and French, a table content whose grid
 * layout has one bound cell, and a plain document. It runs the generator with the default setup
 * loaded from JSON, then checks fixed cell positions in the TEXT, TABLE and OTHER sheets. A second
 * test passes a bare document view with no referenced content and expects only the INFO sheet. The
 * helpers build languages and rich-text elements, and each test creates fresh objects.
 */
package com.dorviza.webcenter.pcm.report.excel.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorviza.webcenter.pcm.report.excel.ExcelReport;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportDocSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.json.ExcelReportSetupLoader;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentStorage;
import com.dorviza.webcenter.textcontent.DocumentReferenceContents;
import com.dorviza.webcenter.textcontent.ReferencedContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedTableContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedTextContentDocument;
import com.dorviza.webcenter.textcontent.SingleTextContent;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableLanguageLayoutView;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.textcontent.TextData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * The Excel content report of a small model: one text content, one table content with a grid
 * layout and one other document, written with the default setup (without its info sheet, which
 * reads the parent document version).
 */
class ExcelReportGeneratorTest {

	/**
	 * Elements refer to a language by its code, and the descriptor is what the header cells show,
	 * as in "TEXT English".
	 */
	private static TextContentLanguage language(String code, String index, String descriptor) {
		TextContentLanguage language = new TextContentLanguage();
		language.setLanguageCode(code);
		language.setLanguageIndex(index);
		language.setDescriptor(descriptor);
		return language;
	}

	/**
	 * Each element holds the text of one language, set on an empty rich-text data. In the sheet
	 * the paragraph tags are gone, leaving "Fresh" with surrounding whitespace that the test
	 * trims.
	 */
	private static void addText(TextContent content, String langCode, String text) {
		TextContentElement element = new TextContentElement(content);
		element.setLanguage(langCode);
		TextData data = TextData.createEmptyRichTextData();
		data.setTextDataString(text);
		element.setTextData(data);
		content.addElement(element);
	}

	private static XSSFWorkbook generate() {
		TextContentLanguageSet languages = new TextContentLanguageSet();
		// English is the master language and French a translation, and the text sheet puts them in
		// columns 6 and 7 in that order.
		languages.setMasterLanguages(new ArrayList<>(List.of(language("en", "1", "English"))));
		languages.setTranslationLanguages(new ArrayList<>(List.of(language("fr", "2", "French"))));

		SingleTextContent text = SingleTextContent.create();
		text.setElementType("CLAIM");
		addText(text, "en", "<p>Fresh</p>");
		addText(text, "fr", "<p>Frais</p>");
		// The state appears as its enum name in column 4 of the text row.
		text.setState(ContentState.APPROVED);
		ReferencedTextContentDocument textDoc = new ReferencedTextContentDocument();
		textDoc.setDocumentName("claim.txt");
		textDoc.setContentStorage(ContentStorage.from(text));

		TableContent table = TableContent.create();
		TableLanguageLayoutView layout = new TableLanguageLayoutView();
		layout.setLanguage("en");
		// The layout is stored HTML-escaped. Its first cell is tied to the element made below by
		// data-elemtype ING and data-instance 1, and its second cell is tied to nothing.
		layout.setLayoutConfig("&lt;table&gt;&lt;tr&gt;&lt;td data-elemtype=\"ING\" data-instance=\"1\"&gt;&lt;/td&gt;"
				+ "&lt;td&gt;&lt;/td&gt;&lt;/tr&gt;&lt;/table&gt;");
		table.setLanguageLayout(layout);
		// The same type and instance as the layout cell are what let that cell render as "Salt /
		// Sel".
		TextContent cell = table.createNewElement("ING", 1);
		addText(cell, "en", "<p>Salt</p>");
		addText(cell, "fr", "<p>Sel</p>");
		ReferencedTableContentDocument tableDoc = new ReferencedTableContentDocument();
		tableDoc.setDocumentName("nutrition.tbl");
		tableDoc.setTableContent(table);

		// A document with neither text nor table content lands in the OTHER sheet.
		ReferencedContentDocument other = new ReferencedContentDocument();
		other.setDocumentName("logo.pdf");

		DocumentReferenceContents contents = new DocumentReferenceContents();
		contents.addReferencedDocument(textDoc);
		contents.addReferencedDocument(tableDoc);
		contents.addReferencedDocument(other);

		ExcelReportSetup setup = ExcelReportSetupLoader.getDefault();
		// Removing index 0 shifts every later sheet setup down by one; the second test keeps the
		// full list and finds a doc sheet setup at index 5, as its cast shows.
		setup.getSheets().remove(0);
		// With the first sheet gone, a null view is enough here; the content map is keyed by PCM.
		ExcelReport report = new ExcelReportGenerator(null, Map.of("PCM", contents), languages, Map.of()).generate(setup);
		return report.getWorkbook();
	}

	@Test
	void textTableAndOtherDocumentsGetTheirSheets() {
		XSSFWorkbook workbook = generate();

		assertEquals(List.of("TEXT", "TABLE", "OTHER"),
				List.of(workbook.getSheetName(0), workbook.getSheetName(1), workbook.getSheetName(2)));

		XSSFSheet textSheet = workbook.getSheet("TEXT");
		assertEquals("TEXT English", textSheet.getRow(0).getCell(6).getStringCellValue());
		assertEquals("TEXT French", textSheet.getRow(0).getCell(7).getStringCellValue());
		// Row 0 is the header, and the text document's row 1 has its name in column 1, its element
		// type in 2, its state in 4 and one column per language from 6.
		assertEquals("claim.txt", textSheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("CLAIM", textSheet.getRow(1).getCell(2).getStringCellValue());
		assertEquals("APPROVED", textSheet.getRow(1).getCell(4).getStringCellValue());
		assertEquals("Fresh", textSheet.getRow(1).getCell(6).getStringCellValue().trim());
		assertEquals("Frais", textSheet.getRow(1).getCell(7).getStringCellValue().trim());

		XSSFSheet tableSheet = workbook.getSheet("TABLE");
		// The table sheet puts the document name in row 0, with no header row above it.
		assertEquals("nutrition.tbl", tableSheet.getRow(0).getCell(1).getStringCellValue());
		// a blank row, then the grid layout: the ING cell shows both languages, the second td is empty
		assertEquals("Salt / Sel", tableSheet.getRow(2).getCell(0).getStringCellValue().trim());
		assertEquals("", tableSheet.getRow(2).getCell(1).getStringCellValue());

		XSSFSheet otherSheet = workbook.getSheet("OTHER");
		assertEquals("logo.pdf", otherSheet.getRow(1).getCell(0).getStringCellValue());
		// There is only one other document, so row 2 was never created and getRow returns null.
		assertNull(otherSheet.getRow(2));
	}

	@Test
	void aDocumentInNoProjectReferringToNothingGetsOnlyItsInfoSheet() {
		Document doc = new Document();
		doc.setName("loose.pdf");
		// The view holds a named document and an empty version, which the INFO sheet reads.
		DocVersionView view = new DocVersionView();
		view.setDoc(doc);
		view.setDocVersion(new DocVersion());
		ExcelReportSetup setup = ExcelReportSetupLoader.getDefault();
		((ExcelReportDocSheetSetup) setup.getSheets().get(5)).setShowOtherDocsOnly(false);

		XSSFWorkbook workbook = new ExcelReportGenerator(view, Map.of("PCM", new DocumentReferenceContents()),
				new TextContentLanguageSet(), Map.of()).generate(setup).getWorkbook();

		assertEquals(1, workbook.getNumberOfSheets());
		assertEquals("loose.pdf", workbook.getSheet("INFO").getRow(0).getCell(1).getStringCellValue());
		// Row 2 of INFO is written as an empty string for a document in no project, not left as a
		// missing cell.
		assertEquals("", workbook.getSheet("INFO").getRow(2).getCell(1).getStringCellValue());
	}
}
