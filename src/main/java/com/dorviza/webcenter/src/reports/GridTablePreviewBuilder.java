/*
 * Builds a grid-table preview from a master layout whose markup is stored XML-escaped. The
 * constructor parses that markup and keeps its first table in the inherited tableElement field.
 * updateCellValue then rebuilds each td as nested divs: an indentation div followed by one styled
 * div per locale in localeMapping, with duplicate or empty texts skipped and " / " between the
 * rest. Fonts and text direction come from the inherited allLanguages lookup, with DEFAULT_FONTS
 * as the fallback font. Rows without a visible bound cell are removed, sizes are scaled or derived
 * from column and row counts, and setPreviewStyling appends the table CSS with the font size
 * filled in.
 */
package com.dorviza.webcenter.src.reports;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TableLanguageLayoutView;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextContentLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * Table PreviewBuilder which define steps to buileding preview for Grid table
 * design
 *
 */
public class GridTablePreviewBuilder extends AbstractTablePreviewBuilder {

	/**
	 * These CSS rules are appended by setPreviewStyling, after GRID_TABLE_STYLE.
	 */
	private static final String GRID_TABLE_CELL_STYLE = "td {border-top: 1px solid #dddddd; padding-left: 5px;padding-right: 5px} \n";
	private static final String GRID_TABLE_CELL_DIV_STYLE = "div {overflow:hidden;} \n";
	private static final String GRID_TABLE_CELL_PARA_STYLE = "p {display: inline;} \n";
	private static final String HIDDEN_ROW_AND_COL_STYLE = ".HiddenCol, .HiddenRow {display: none;} \n";

	/**
	 * Replaced by the fontSize argument, so "10" yields "font-size: 10px".
	 */
	private static final String FONT_SIZE_PLACEHOLDER = "<fontSize>";
	private static final String GRID_TABLE_STYLE = "table {table-layout:fixed; width: 100%; border-collapse: collapse;border: 1px solid #dddddd; font-size: <fontSize>px;} \n";
	/**
	 * Instance field despite its constant-style name. The constructor sets it, and it serves as
	 * the font for languages without a font family and for the indentation div.
	 */
	private String DEFAULT_FONTS = "";
	/**
	 * A cell with either this attribute or data-elemtype counts as bound in removeUnwantedRows.
	 */
	private static final String ELEMTYPE_ATTR = "elemtype";

	private static final String LANGUAGE_SEPARATOR = " / ";
	private static final String TABLE_TAG = "table";
	private static final String CELL_TAG = "td";
	/**
	 * Bound cells with this class do not keep their row.
	 */
	private static final String HIDDEN_COLUMN_CLASS = "HiddenCol";
	private static final String ROW_TAG = "tr";
	private static final String COL_TAG = "col";
	private static final String DIV_CLOSE_TAG = "</div>";

	/**
	 * Tokens filled into CELL_WITH_STYLE: the cell's HTML, the font family and the dir attribute.
	 */
	private static final String CELL_VALUE_PLACEHOLDER = "<value>";
	private static final String FONT_FAMILY_PLACEHOLDER = "<fontFamily>";
	private static final String DIRECTION_PLACEHOLDER = "<direction>";
	/**
	 * Replaces "inline" for right-to-left text inside a left-to-right cell, so that text sits on
	 * its own line.
	 */
	private static final String DISPALY_BLOCK = "block";

	private static final String DIV_MARGIN_PLACEHOLDER = "<margin>";

	/*
	 * word-wrap:break-word property ensures the span will wrap to the next line when
	 * the content goes beyond cell width
	 */
	private static final String WORD_BREAK_PLACEHOLDER = "break-word";

	/**
	 * One div per language. With value "Fat", font "Arial" and direction "ltr" it becomes a div
	 * styled with font-family Arial and inline display, with dir="ltr", wrapping Fat.
	 */
	private static final String CELL_WITH_STYLE = "<div style=\"font-family: " + FONT_FAMILY_PLACEHOLDER
			+ "; display: inline; word-wrap:" + WORD_BREAK_PLACEHOLDER
			+ ";\" dir=\"<direction>\"><value></div>";

	/**
	 * Wrapper div for the language parts; updateCellValue fills the margin token only when no
	 * indentation symbol is given.
	 */
	private static final String DIV_OPEN_TAG = "<div style=\" display: inline; word-wrap:" + WORD_BREAK_PLACEHOLDER
			+ "; margin-left:" + DIV_MARGIN_PLACEHOLDER + "px; vertical-align : top \">";

	/**
	 * Per-column and per-row fallbacks used when no width or height is given.
	 */
	private static final int DEFAULT_COLUMN_WIDTH = 200;
	private static final int DEFAULT_ROW_HEIGHT = 60;

	/**
	 * @param masterLayoutView master layout for the table
	 * @param localeMapping    locale mapping
	 * @param defaultFont      default font family
	 */
	public GridTablePreviewBuilder(TableLanguageLayoutView masterLayoutView, Map<Integer, String> localeMapping,
			String defaultFont) {
		DEFAULT_FONTS = defaultFont;
		this.localeMapping = localeMapping;
		String masterLayoutConfig = masterLayoutView.getLayoutConfig();
		// unescapeXml turns entities such as "&lt;table&gt;" back into markup before parsing.
		String masterLayoutHtml = StringEscapeUtils.unescapeXml(masterLayoutConfig);
		Document document = Jsoup.parse(masterLayoutHtml);
		// Null when the layout holds no table element.
		tableElement = document.body().getElementsByTag(TABLE_TAG).first();

	}

	/**
	 * @{inheritDoc
	 */
	@Override
	public Elements getTableCells() {

		// Every td under the root counts as a cell, including cells of nested tables.
		return tableElement.getElementsByTag(CELL_TAG);

	}

	/**
	 * @{inheritDoc
	 */
	@Override
	public boolean updateCellValue(Element cell, TableTextContent textContent,
			ContentTextType tableContentType, int localeNumber, final String indentationSymbol,
			boolean isRTLLanguagePresent) {

		boolean isUpdateElementValue = false;

		int spanMargin = 0;
		String indentation = cell.attr("indentationcount");
		String indentationSpan = "";

		// For indentationcount N, a non-empty symbol is repeated N times with whitespace turned
		// into &nbsp; so the browser keeps it. Without a symbol the indent is a margin of N*12 px,
		// so 3 gives 36px.
		if (StringUtils.checkForValue(indentation)) {

			// A non-numeric indentationcount throws NumberFormatException out of this method.
			int indentationValue = Integer.parseInt(indentation);
			if (indentationSymbol.length() > 0) {
				for (int i = 0; i < indentationValue; i++) {
					indentationSpan += indentationSymbol;
				}

				indentationSpan = indentationSpan.replaceAll("\\s", "&nbsp;");
			} else {
				spanMargin = indentationValue * 12;
			}

		}

		// children() holds only element children, so bare text placed directly in the cell is not
		// removed here.
		cell.children().remove();
		// With no text content the cell stays cleared and false is returned.
		if (textContent == null) {

			return isUpdateElementValue;

		}

		List<String> plainTextParts = new ArrayList<>();

		String cellDirection = "ltr";

		// The cell's direction comes from the first entry the map's iterator yields. A
		// right-to-left language sets dir="rtl"; any other direction replaces the cell's style
		// with left alignment.
		if (!localeMapping.isEmpty()) {
			Map.Entry<Integer, String> entry = localeMapping.entrySet().iterator().next();
			String languageCode = entry.getValue();
			TextContentLanguage lang = allLanguages.getLanguageByCode(languageCode);
			if (lang != null && StringUtils.checkForValue(lang.getDirection())) {
				if ("rtl".equalsIgnoreCase(lang.getDirection())) {
					cellDirection = "rtl";
				} else
					cell.attr("style", "text-align : left");
			}
		}

		String initalDiv = DIV_OPEN_TAG;

		// A margin of 24 yields "margin-left:24px", and "margin-right:24px" in a right-to-left
		// cell, so the indent is on the side where the text starts.
		if (indentationSymbol.length() <= 0) {
			initalDiv = initalDiv.replace(DIV_MARGIN_PLACEHOLDER, "" + spanMargin);
			if ("rtl".equalsIgnoreCase(cellDirection)) {
				initalDiv = initalDiv.replace("margin-left", "margin-right");
			}

		}

		cell.attr("dir", cellDirection);

		// Two builders start with the same div: fullHtmlTextString gathers the language parts, and
		// fullHtmlContent later wraps it after the indentation div.
		StringBuilder fullHtmlTextString = new StringBuilder(initalDiv);

		StringBuilder fullHtmlContent = new StringBuilder(initalDiv);

		boolean isFirst = true;

		for (Map.Entry<Integer, String> locale : localeMapping.entrySet()) {

			String langCode = locale.getValue();

			String direction = "ltr";
			TextContentLanguage language = allLanguages.getLanguageByCode(langCode);

			if (language != null && language.getDirection() != null && !language.getDirection().isEmpty()) {
				// Lowercased so that it matches the "rtl" and "ltr" comparisons below.
				direction = language.getDirection().toLowerCase();
			}

			TextContentElement element = textContent.getElementForLanguage(locale.getValue());

			// Languages without an element add nothing and do not count toward the return value.
			if (element == null) {

				continue;

			}

			// Turns true once any language has an element, even if its text is later skipped as
			// empty or duplicate.
			if (!isUpdateElementValue) {
				isUpdateElementValue = true;
			}

			String htmlTextString = getElementString(tableContentType, element);

			String plainText = getElementPlainText(htmlTextString);

			// Duplicates are compared by plain text: "100 g" in two languages appears once.
			if (plainText.isEmpty() || plainTextParts.contains(plainText)) {

				continue;

			} else {

				plainTextParts.add(plainText);

			}

			// The separator goes only before the second and later parts that are actually added,
			// since skipped languages leave isFirst unchanged.
			if (!isFirst) {

				fullHtmlTextString.append(LANGUAGE_SEPARATOR);

			}

			String fontFamily = DEFAULT_FONTS;

			// Get Font from Language object
			if (language != null && StringUtils.checkForValue(language.getFontFamily())) {
				fontFamily = language.getFontFamily();
			}

			// Double quotes would end the style attribute, which is delimited by double quotes, so
			// a family written as "Noto Sans" becomes 'Noto Sans'.
			fontFamily = fontFamily.replace('"', '\'');
			// The element's HTML is inserted as markup, not escaped.
			String contentDiv = CELL_WITH_STYLE.replace(CELL_VALUE_PLACEHOLDER, htmlTextString);
			if ("rtl".equalsIgnoreCase(direction) && "ltr".equalsIgnoreCase(cellDirection)) {
				contentDiv = contentDiv.replace("display: inline", "display: " + DISPALY_BLOCK);
			}
			contentDiv = contentDiv.replace(FONT_FAMILY_PLACEHOLDER, fontFamily).replace(DIRECTION_PLACEHOLDER,
					direction);

			fullHtmlTextString.append(contentDiv);

			isFirst = false;

		}

		// The final nesting is: outer div, then the indentation div, then the inner div holding
		// the language divs.
		fullHtmlTextString.append(DIV_CLOSE_TAG);
		fullHtmlContent.append(CELL_WITH_STYLE.replace(CELL_VALUE_PLACEHOLDER, indentationSpan)
				.replace(FONT_FAMILY_PLACEHOLDER, DEFAULT_FONTS).replace(DIRECTION_PLACEHOLDER, cellDirection));
		fullHtmlContent.append(fullHtmlTextString);
		fullHtmlContent.append(DIV_CLOSE_TAG);
		// parseBodyFragment turns the built string into nodes; index -1 in insertChildren appends
		// them after any remaining content of the cell.
		Element bodyContent = Jsoup.parseBodyFragment(fullHtmlContent.toString()).body();

		if (bodyContent.tagName().equals("body")) {

			cell.insertChildren(-1, bodyContent.childNodes());

		} else {

			cell.insertChildren(-1, bodyContent);

		}
		return isUpdateElementValue;

	}

	/**
	 * Remove the whole row if none of its visible cells is bound to a data element type.
	 * 
	 * @param dataElemTypesPresent data element types that have a value
	 */
	@Override
	public void removeUnwantedRows(Set<String> dataElemTypesPresent) {

		// Rows of nested tables are included. Only td children are checked, so a row made only of
		// other cell tags is removed.
		Elements rows = tableElement.getElementsByTag(ROW_TAG);

		for (Element rowElement : rows) {

			boolean empty = true;
			Elements cells = rowElement.getElementsByTag(CELL_TAG);

			for (Element cell : cells) {

				// A row stays if any of its cells is bound through either attribute and is not in
				// a hidden column.
				if ((!cell.attr("data-elemtype").isEmpty()
						|| !cell.attr(ELEMTYPE_ATTR).isEmpty()) && !cell.hasClass(HIDDEN_COLUMN_CLASS)) {

					empty = false;
					break;

				}

			}

			if (empty) {

				rowElement.remove();

			}

		}

	}

	/**
	 *
	 * (non-Javadoc)
	 * 
	 * @{inheritDoc
	 */

	@Override
	public Integer getConvertedWidth(Integer width) {

		// 150 gives 200. With no width, three col elements give 600, and a table without col
		// elements gives 0.
		if (width != null && width != 0) {
			return (int) (width * (4.0f / 3.0f));
		} else {
			// no width given: use a default width per column
			return tableElement.getElementsByTag(COL_TAG).size() * DEFAULT_COLUMN_WIDTH;
		}
	}

	/**
	 * 
	 * (non-Javadoc)
	 * 
	 * @{inheritDoc
	 */

	@Override
	public Integer getConvertedHeight(Integer height) {
		// 90 gives 120. With no height, five tr elements give 300.
		if (height != null && height != 0) {
			return (int) (height * (4.0f / 3.0f));
		} else {

			// no height given: use a default height per row
			return tableElement.getElementsByTag(ROW_TAG).size() * DEFAULT_ROW_HEIGHT;

		}
	}

	/**
	 * 
	 * (non-Javadoc)
	 * 
	 * @{inheritDoc
	 */

	@Override
	public void setPreviewStyling(final Element styleElement, Integer width, Integer marginTop, String fontSize) {

		// Rules are appended in a fixed order: table, p, div, td, then hidden rows and columns.
		// The fontSize argument must be non-null, since String.replace throws on a null
		// replacement.
		styleElement.appendChild(new TextNode(GRID_TABLE_STYLE.replace(FONT_SIZE_PLACEHOLDER, fontSize)));
		styleElement.appendChild(new TextNode(GRID_TABLE_CELL_PARA_STYLE));
		styleElement.appendChild(new TextNode(GRID_TABLE_CELL_DIV_STYLE));
		styleElement.appendChild(new TextNode(GRID_TABLE_CELL_STYLE));
		styleElement.appendChild(new TextNode(HIDDEN_ROW_AND_COL_STYLE));

	}

	/**
	 * 
	 * (non-Javadoc)
	 * 
	 * @{inheritDoc
	 */
	@Override
	public String getFormatedHTMLString(String outputHTML) {

		// Only adjacent paragraphs become an empty div. Remaining p tags stay, and the inline p
		// rule from setPreviewStyling displays them on the same line.
		return outputHTML.replace("</p><p>", "<div></div>");

	}

}
