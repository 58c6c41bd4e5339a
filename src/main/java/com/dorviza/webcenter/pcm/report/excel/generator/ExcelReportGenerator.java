/*
 * Turns the documents found under each reference into an Excel workbook, one sheet per sheet
 * setup. The constructor sorts every referenced document into per-kind maps keyed by reference
 * name. generate then walks the report setup in order and hands the matching map to a dedicated
 * sheet generator. A sheet whose map is empty is skipped, so the report holds only sheets with
 * data. The thumbnail and download-URL providers must be set through their setters before
 * generate; otherwise the sheet generators receive null.
 */
package com.dorviza.webcenter.pcm.report.excel.generator;

import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.pcm.report.excel.ExcelReport;
import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportThumbnailProvider;
import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportUrlProvider;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportBarcodeSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportDocSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportImageSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportInfoSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTableContentSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTextSheetSetup;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.textcontent.DocumentReferenceContents;
import com.dorviza.webcenter.textcontent.ReferencedBarcodeContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedImageContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedTableContentDocument;
import com.dorviza.webcenter.textcontent.ReferencedTextContentDocument;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExcelReportGenerator {

	/**
	 * Source of the info sheet's document, version, project and attribute values.
	 */
	private DocVersionView parentDocVersionView;
	private Map<String, DocumentReferenceContents> referencedContent;
	private TextContentLanguageSet languageSet;
	private Map<String, ElementType> elementTypes;

	/**
	 * Each per-kind map gets a key only once a document of that kind is found, so an empty map
	 * means no reference held such a document.
	 */
	private Map<String, List<ReferencedTextContentDocument>> referencedTextContents = new HashMap<>();
	private Map<String, List<ReferencedTableContentDocument>> referencedTableContents = new HashMap<>();
	private Map<String, List<ReferencedBarcodeContentDocument>> referencedBarcodeContents = new HashMap<>();
	private Map<String, List<ReferencedImageContentDocument>> referencedImageContents = new HashMap<>();
	private Map<String, List<ReferencedContentDocument>> referencedOtherDocs = new HashMap<>();
	/**
	 * Holds every document once per reference, whatever its kind, so it is a superset of the five
	 * typed maps.
	 */
	private Map<String, List<ReferencedContentDocument>> referencedAllDocs = new HashMap<>();

	/**
	 * Both providers stay null until set and are read only when generate builds a sheet generator.
	 */
	private ExcelReportThumbnailProvider thumbnailProvider;
	private ExcelReportUrlProvider downloadUrlProvider;

	public ExcelReportGenerator(DocVersionView parentDocVersionView, Map<String, DocumentReferenceContents> referencedContent,
			TextContentLanguageSet languageSet, Map<String, ElementType> elementTypes) {
		this.parentDocVersionView = parentDocVersionView;
		this.languageSet = languageSet;
		this.referencedContent = referencedContent;
		this.elementTypes = elementTypes;
		// Classification runs once, here; later changes to the referenced content are not seen by
		// generate.
		classifyRefContentDocs();
	}

	/**
	 * Sheets are added in the order the setup iterates, so reordering the setup reorders the
	 * workbook's tabs.
	 */
	public ExcelReport generate(ExcelReportSetup setup) {
		ExcelReport excelReport = new ExcelReport();
		for (ExcelReportSheetSetup sheetSetup : setup) {
			// The info sheet is built whenever its setup appears, even when no documents are
			// referenced, because it reads only the parent document version.
			if (sheetSetup instanceof ExcelReportInfoSheetSetup) {
				ExcelReportInfoSheetGenerator sheetGenerator = new ExcelReportInfoSheetGenerator(parentDocVersionView, languageSet);
				sheetGenerator.generate(excelReport, (ExcelReportInfoSheetSetup) sheetSetup);
			}

			// Each branch builds a sheet only when its map has at least one reference; a setup
			// with no data adds no sheet.
			if (sheetSetup instanceof ExcelReportTextSheetSetup && !referencedTextContents.isEmpty()) {
				ExcelReportTextSheetGenerator sheetGenerator = new ExcelReportTextSheetGenerator(languageSet, referencedTextContents, elementTypes,
						thumbnailProvider, downloadUrlProvider);
				sheetGenerator.generate(excelReport, (ExcelReportTextSheetSetup) sheetSetup);
			} else if (sheetSetup instanceof ExcelReportTableContentSheetSetup && !referencedTableContents.isEmpty()) {
				ExcelReportTableContentSheetGenerator sheetGenerator = new ExcelReportTableContentSheetGenerator(
						languageSet, elementTypes, referencedTableContents);
				sheetGenerator.generate(excelReport, (ExcelReportTableContentSheetSetup) sheetSetup);
			} else if (sheetSetup instanceof ExcelReportImageSheetSetup && !referencedImageContents.isEmpty()) {
				ExcelReportImageSheetGenerator sheetGenerator = new ExcelReportImageSheetGenerator(referencedImageContents, thumbnailProvider,
						downloadUrlProvider);
				sheetGenerator.generate(excelReport, (ExcelReportImageSheetSetup) sheetSetup);
			} else if (sheetSetup instanceof ExcelReportBarcodeSheetSetup && !referencedBarcodeContents.isEmpty()) {
				ExcelReportBarcodeSheetGenerator sheetGenerator = new ExcelReportBarcodeSheetGenerator(referencedBarcodeContents, thumbnailProvider,
						downloadUrlProvider);
				sheetGenerator.generate(excelReport, (ExcelReportBarcodeSheetSetup) sheetSetup);

			} else if (sheetSetup instanceof ExcelReportDocSheetSetup) {
				ExcelReportDocSheetSetup docSheetSetup = (ExcelReportDocSheetSetup) sheetSetup;
				// Example: a reference holding one text and one image document yields an empty
				// other-docs map, so an other-docs-only setup adds no sheet, while an all-docs
				// setup lists both documents.
				if (docSheetSetup.isShowOtherDocsOnly() && !referencedOtherDocs.isEmpty()) {
					ExcelReportDocSheetGenerator sheetGenerator = new ExcelReportDocSheetGenerator(referencedOtherDocs, thumbnailProvider,
							downloadUrlProvider);
					sheetGenerator.generate(excelReport, docSheetSetup);
				} else if (!docSheetSetup.isShowOtherDocsOnly() && !referencedAllDocs.isEmpty()) {
					ExcelReportDocSheetGenerator sheetGenerator = new ExcelReportDocSheetGenerator(referencedAllDocs, thumbnailProvider, downloadUrlProvider);
					sheetGenerator.generate(excelReport, docSheetSetup);
				}
			}
		}

		return excelReport;
	}

	/**
	 * Each document goes into exactly one typed map, chosen by the first matching check in the
	 * order text, table, barcode, image, with everything else treated as other, and also into the
	 * all-docs map.
	 */
	private void classifyRefContentDocs() {
		for (String docRefName : referencedContent.keySet()) {
			// A reference with no documents adds no key to any map.
			for (ReferencedContentDocument refContentDoc : this.referencedContent.get(docRefName)) {
				if (refContentDoc instanceof ReferencedTextContentDocument) {
					List<ReferencedTextContentDocument> docRefTextContents = referencedTextContents.computeIfAbsent(docRefName, k -> new ArrayList<>());
					docRefTextContents.add((ReferencedTextContentDocument) refContentDoc);
				} else if (refContentDoc instanceof ReferencedTableContentDocument) {
					List<ReferencedTableContentDocument> docRefTableContents = referencedTableContents.computeIfAbsent(docRefName, k -> new ArrayList<>());
					docRefTableContents.add((ReferencedTableContentDocument) refContentDoc);
				} else if (refContentDoc instanceof ReferencedBarcodeContentDocument) {
					List<ReferencedBarcodeContentDocument> docRefBarcodeContents = referencedBarcodeContents.computeIfAbsent(docRefName, k -> new ArrayList<>());
					docRefBarcodeContents.add((ReferencedBarcodeContentDocument) refContentDoc);
				} else if (refContentDoc instanceof ReferencedImageContentDocument) {
					List<ReferencedImageContentDocument> docRefImageContents = referencedImageContents.computeIfAbsent(docRefName, k -> new ArrayList<>());
					docRefImageContents.add((ReferencedImageContentDocument) refContentDoc);
				} else {
					List<ReferencedContentDocument> docRefOtherContents = referencedOtherDocs.computeIfAbsent(docRefName, k -> new ArrayList<>());
					docRefOtherContents.add(refContentDoc);
				}
				// This runs after the typed branch for every document, keeping the all-docs lists
				// in the same order as the source contents.
				List<ReferencedContentDocument> docRefAllDoc = referencedAllDocs.computeIfAbsent(docRefName, k -> new ArrayList<>());
				docRefAllDoc.add(refContentDoc);
			}
		}
	}

	/**
	 * Returns the live map, so callers that change it also change what generate uses.
	 */
	public Map<String, List<ReferencedTableContentDocument>> getReferencedTableContents() {
		return referencedTableContents;
	}

	public ExcelReportThumbnailProvider getThumbnailProvider() {
		return thumbnailProvider;
	}

	public void setThumbnailProvider(ExcelReportThumbnailProvider thumbnailProvider) {
		this.thumbnailProvider = thumbnailProvider;
	}

	public ExcelReportUrlProvider getDownloadUrlProvider() {
		return downloadUrlProvider;
	}

	public void setDownloadUrlProvider(ExcelReportUrlProvider downloadUrlProvider) {
		this.downloadUrlProvider = downloadUrlProvider;
	}

}
