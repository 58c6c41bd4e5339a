/*
 * Turns one resolved content reference into GS1 detail records and appends them to the shared
 * GS1BuildContext. processTextContent picks a branch by the runtime type of the content. Plain
 * text is expanded per language by the text content manager. A table becomes one
 * TableContentGS1Detail that holds the expanded details of each of its text contents, an optional
 * grid layout and a free-form flag. Either branch records the caller's pair in the matching
 * instance sequence list, and content of any other type adds nothing to the context.
 */
package com.dorviza.webcenter.src.root.textcontent.service;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentLayoutType;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableContentGS1Detail;
import com.dorviza.webcenter.textcontent.TableLanguageLayoutView;
import com.dorviza.webcenter.textcontent.TextContent;

import jakarta.inject.Inject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang.StringEscapeUtils;

public class TextContentBuilder {

	private static final Logger _logger = LogMgr.getLogger(TextContentBuilder.class);

	/**
	 * These preview types mark a table as free form, as does a missing preview type; they are
	 * compared ignoring case.
	 */
	private static final String GRID = "grid";
	private static final String NONE = "none";

	@Inject
	protected TextContentMgrTMBean _textContentMgrTMBean;

	@Inject
	protected StructuredContentTMBean structuredContentTMBean;

	@Inject
	protected ContentLanguagesTMBean contentLanguagesTMBean;

	public void processTextContent(
			final Pair<String, DynElemRefAttribute> docVersionIdsRefPair,
			final String docVersionId,
			final DynElemRefAttribute textContentRefAttribute,
			final DocVersion docVersion,
			final String docID,
			final GS1BuildContext context,
			final Content content) {

		if (content instanceof TextContent textContent) {
			// The single text element keeps the reference attribute's instance sequence and
			// attribute name, while table text contents below use their own instance IDs and an
			// empty attribute name.
			final List<DynElemRefAttribute> textContentGS1Details = _textContentMgrTMBean.createTextContentDetailsForGS1(
					textContent, context.getLanguageMap(),
					textContentRefAttribute.getInstanceSequence(),
					textContentRefAttribute.getExpectedNumberOfOccurrences(),
					docID, docVersionId, context.isIncludeEmptyElement(),
					textContentRefAttribute.getAttributeName());
			context.getAllTextContentGS1List().addAll(textContentGS1Details);
			context.getAllTextInstanceSequence().add(docVersionIdsRefPair);
		} else if (content instanceof TableContent tableContent) {
			// The detail goes into the context before it is filled in, so the setters below
			// complete the same object the context holds.
			final TableContentGS1Detail tableGS1Detail = new TableContentGS1Detail();
			context.getAllTableGS1List().add(tableGS1Detail);
			tableGS1Detail.setElementType(tableContent.getElementType());
			tableGS1Detail.setInstanceSequence(textContentRefAttribute.getInstanceSequence());
			tableGS1Detail.setDocID(docID);
			tableGS1Detail.setDocVersionID(docVersionId);
			tableGS1Detail.setExpectedNumberOfOccurrences(
					textContentRefAttribute.getExpectedNumberOfOccurrences());
			final List<DynElemRefAttribute> allTableTextContentGS1List = new ArrayList<DynElemRefAttribute>();
			for(final TextContent textContent : tableContent.getTextContents()) {
				// Each inner text content is expanded with its own instance ID and expected
				// occurrences, and all results are joined into one list for the table.
				final List<DynElemRefAttribute> singleTableTextContentGS1List = _textContentMgrTMBean.createTextContentDetailsForGS1(textContent, context.getLanguageMap(),
						BigInteger.valueOf(textContent.getInstanceId().intValue()),
						textContent.getExpectedNumberOfOccurrences(), docID, docVersionId, context.isIncludeEmptyElement(), "");
				allTableTextContentGS1List.addAll(singleTableTextContentGS1List);
			}
			tableGS1Detail.setTextContentRefAttributes(allTableTextContentGS1List);

			// The grid layout is copied only for GRID tables. XML entities in it are unescaped, so
			// "&lt;" becomes "<".
			if(tableContent.getLayoutType() == ContentLayoutType.GRID) {
				final TableLanguageLayoutView langLayout = tableContent.getLanguageLayout();
				if(langLayout != null) {
					final String layoutConfig = StringEscapeUtils.unescapeXml(langLayout.getLayoutConfig());
					tableGS1Detail.setGridLayout(layoutConfig);
				}
			}

			String previewType = null;
			if (tableContent.getPreview() != null && StringUtils.checkForValue(tableContent.getPreview().getType())) {
				previewType = tableContent.getPreview().getType();
			}
			// A table is free form when it has no preview, its preview type fails checkForValue,
			// or the type is "grid" or "none"; for example "GRID" sets the flag and "chart" leaves
			// it unset. This check is independent of the layout type tested above.
			if (previewType == null || GRID.equalsIgnoreCase(previewType) || NONE.equalsIgnoreCase(previewType)) {
				tableGS1Detail.setFreeForm(true);
			}
			
			context.getAllTableInstanceSequence().add(docVersionIdsRefPair);
		}
	}
}
