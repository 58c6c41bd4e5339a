/*
 * Builds a TableData preview from a table content's stored layout. getTableData first maps the
 * language set by locale number and picks a master language, then parses the layout markup and
 * walks the rows and cells of its first table. For each cell that names an element type it builds
 * a ContentCellData, and addTexts fills that cell from the table content's text contents. Without
 * a layout, or with a layout that has no table, the result keeps its languages but has no rows.
 */
package com.dorviza.webcenter.pcm.report.excel.generator.table.factory;

import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.pcm.report.excel.generator.table.model.ContentCellData;
import com.dorviza.webcenter.pcm.report.excel.generator.table.model.RowData;
import com.dorviza.webcenter.pcm.report.excel.generator.table.model.TableData;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableLanguageLayoutView;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the preview of a table content from its layout: one row per tr of the layout table, and
 * per td a cell that shows the texts of the table element it names (data-elemtype and
 * data-instance) in every language of the language set. A td that names no element stays empty.
 */
public class TableDataFactory {

	private final TableContent tableContent;
	private final TextContentLanguageSet languageSet;
	private final Map<String, ElementType> elementTypes;

	public TableDataFactory(TableContent tableContent, TextContentLanguageSet languageSet, Map<String, ElementType> elementTypes) {
		this.tableContent = tableContent;
		this.languageSet = languageSet;
		this.elementTypes = elementTypes;
	}

	public TableData getTableData() {
		TreeMap<Integer, TextContentLanguage> localeMapping = new TreeMap<>();
		for (TextContentLanguage language : languageSet) {
			try {
				// A language whose index is null or not a whole number throws here and is left
				// out. Two languages with the same number keep the later one, and the TreeMap
				// keeps ascending order, so indexes " 2" and "1" give 1 then 2.
				localeMapping.put(Integer.valueOf(language.getLanguagIndex().trim()), language);
			} catch (RuntimeException e) {
				// a language without a locale number is not shown
			}
		}
		List<TextContentLanguage> masters = languageSet.getMasterLanguages();
		// Only the first master language is kept; a null or empty master list gives a null master.
		TableData tableData = new TableData(localeMapping, masters == null || masters.isEmpty() ? null : masters.get(0));

		TableLanguageLayoutView layoutView = tableContent.getLanguageLayout();
		if (layoutView == null || layoutView.getLayoutConfig() == null) {
			return tableData;
		}
		// The layout text is XML-unescaped, parsed by Jsoup as HTML and turned into a W3C DOM for
		// the tag lookups below.
		org.w3c.dom.Document document = W3CDom.convert(Jsoup.parse(StringEscapeUtils.unescapeXml(layoutView.getLayoutConfig())));
		NodeList tables = document.getElementsByTagName("table");
		if (tables.getLength() == 0) {
			return tableData;
		}
		// Every tr below the first table becomes one row, in document order, even a tr with no td.
		NodeList rows = ((Element) tables.item(0)).getElementsByTagName("tr");
		for (int r = 0; r < rows.getLength(); r++) {
			RowData rowData = new RowData(tableData);
			tableData.getRowDatas().add(rowData);
			NodeList cells = ((Element) rows.item(r)).getElementsByTagName("td");
			for (int c = 0; c < cells.getLength(); c++) {
				Element cell = (Element) cells.item(c);
				// getAttribute gives an empty string for a missing attribute, so a td without
				// data-elemtype, or with an empty one, takes one empty column in the row.
				if (cell.getAttribute("data-elemtype").isEmpty()) {
					rowData.addCellData(null);
					continue;
				}
				ContentCellData cellData = new ContentCellData(rowData, cell);
				addTexts(cellData);
				rowData.addCellData(cellData);
			}
		}
		return tableData;
	}

	private void addTexts(ContentCellData cellData) {
		for (TableTextContent textContent : tableContent.getTextContents()) {
			// Every text content with the cell's element type and instance id adds its texts.
			// Elements in a language the set does not know, or without text data, are skipped.
			if (cellData.getDataElemtype().equals(textContent.getElementType())
					&& cellData.getDataInstance() == textContent.getInstanceId()) {
				for (TextContentElement element : textContent.getElements()) {
					TextContentLanguage language = languageSet.getLanguageByCode(element.getLanguage());
					if (language != null && element.getTextData() != null) {
						cellData.addContent(element.getTextData().getTextDataString(), language);
					}
				}
			}
		}
	}
}
