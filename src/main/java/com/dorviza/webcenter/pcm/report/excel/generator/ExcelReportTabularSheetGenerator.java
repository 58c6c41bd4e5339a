/*
 * Writes one sheet that lists referenced documents in rows and setup-defined columns. Row 0 holds
 * the column headers, and each document in a doc ref accepted by the setup's filter gets the next
 * row. populateCellValue fills each cell by column type: document name, reference property,
 * attribute, a link from the URL provider, or a PNG thumbnail anchored inside the cell. resize
 * then sets column widths, with thumbnail columns fixed, and gives every body row a fixed height
 * when a thumbnail column exists. Type parameters let subclasses narrow the document and setup
 * types, and the protected methods can be overridden.
 */
package com.dorviza.webcenter.pcm.report.excel.generator;

import com.dorviza.webcenter.pcm.report.excel.ExcelReport;
import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportThumbnailProvider;
import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportUrlProvider;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportTabularSheetSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.column.ExcelReportTabularSheetColumnSetup;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.textcontent.ReferencedContentDocument;

import java.util.List;
import java.util.Map;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFCreationHelper;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelReportTabularSheetGenerator<T1 extends ReferencedContentDocument, T2 extends ExcelReportTabularSheetSetup> extends ExcelReportSheetGenerator<T2> {

	/**
	 * Set at the start of generate; the populate methods read styles and the workbook from it.
	 */
	protected ExcelReport excelReport;
	protected Map<String, List<T1>> referencedDocuments;
	protected ExcelReportThumbnailProvider thumbnailProvider;
	protected ExcelReportUrlProvider downloadUrlProvider;
	
	public ExcelReportTabularSheetGenerator(
			Map<String, List<T1>> referencedDocuments,
			ExcelReportThumbnailProvider thumbnailProvider,
			ExcelReportUrlProvider downloadUrlProvider) {
		
		this.referencedDocuments = referencedDocuments;
		this.thumbnailProvider = thumbnailProvider;
		this.downloadUrlProvider = downloadUrlProvider;
	}

	@Override
	public void generate(ExcelReport excelReport, T2 setup) {
		this.excelReport = excelReport;


		// Create sheet
		XSSFWorkbook wb = this.excelReport.getWorkbook();
		XSSFSheet sheet = wb.createSheet(setup.getSheetName());


		// Header row
		XSSFRow headerRow = sheet.createRow(0);
		int colNum = 0;
		// Body rows start at 1 under the header; after the loop rowNum is one past the last body
		// row and is passed to resize as the row count.
		int rowNum = 1;
		
		for (ExcelReportTabularSheetColumnSetup colSetup : setup.getColumns()) {
			XSSFCell cell = headerRow.createCell(colNum++);
			populateColumHeader(cell, colSetup);
		}

		// Body rows
		for (Map.Entry<String, List<T1>> entry : referencedDocuments.entrySet()) {

			// Filter. 
			if (setup.showAllDocRefs() || setup.getShowDocRefNames().contains(entry.getKey())) {

				for (T1 referencedDocument : entry.getValue()) {
					XSSFRow row = sheet.createRow(rowNum++);
					// Column index restarts per row so that cells line up with the header columns
					// in setup order.
					colNum = 0;

					for (ExcelReportTabularSheetColumnSetup colSetup : setup.getColumns()) {
						XSSFCell cell = row.createCell(colNum++);

						// Set cell value
						populateCellValue(cell, referencedDocument, colSetup);
					}
				}				
			}
		}



		// Resize
		resize(sheet, setup, rowNum);
	}

	protected void populateColumHeader(XSSFCell headerCell, ExcelReportTabularSheetColumnSetup colSetup) {
		headerCell.setCellStyle(excelReport.getHeaderCellStyleLTR());
		headerCell.setCellValue(colSetup.getColumnName());		
	}

	/**
	 * Each column type gets its own style. A missing value, a missing map or a null URL leaves the
	 * cell styled but empty, while a null thumbnail leaves it with no style either.
	 */
	protected void populateCellValue(XSSFCell cell, T1 referencedDocument, ExcelReportTabularSheetColumnSetup colSetup) {

		
		// DocName
		if (colSetup.getType() == ExcelReportTabularSheetColumnSetup.ColumnType.DOC_NAME) {
			
			cell.setCellStyle(excelReport.getColValueCellStyleLTR());
			cell.setCellValue(referencedDocument.getDocumentName());
		}
		
		// Reference property
		else if (colSetup.getType() == ExcelReportTabularSheetColumnSetup.ColumnType.REFERENCE_PROPERTY) {

			cell.setCellStyle(excelReport.getColValueCellStyleLTR());
			
			Map<String, BaseAttrValue> referenceProperties = referencedDocument.getReferenceProperties();
			if (referenceProperties != null) {
				BaseAttrValue baseAttrValue = referenceProperties.get(colSetup.getReferencePropertyName());
				if (baseAttrValue != null) {					
					cell.setCellValue(baseAttrValue.getValueAsString());
				}					
			}
		}

		// Attribute
		else if (colSetup.getType() == ExcelReportTabularSheetColumnSetup.ColumnType.ATTRIBUTE) {

			cell.setCellStyle(excelReport.getColValueCellStyleLTR());
			
			Map<String, String> attributes = referencedDocument.getRequiredAttributes();
			if (attributes != null) {
				String attrValue = attributes.get(colSetup.getAttributeName());
				if (attrValue != null) {					
					cell.setCellValue(attrValue);
				}					
			}
		}

		// Url
		else if (colSetup.getType() == ExcelReportTabularSheetColumnSetup.ColumnType.URL) {
					
			cell.setCellStyle(excelReport.getLinkCellStyle());
			
			// URL and DOWNLOAD_URL differ only in which provider method builds the link from the
			// document version id; the address is also shown as the cell text.
			String downloadUrl = downloadUrlProvider.getNormalUrl(referencedDocument.getDocVersionId());
			
			if (downloadUrl != null) {
				XSSFHyperlink hyperlink = excelReport.getWorkbook().getCreationHelper().createHyperlink(HyperlinkType.URL);
				hyperlink.setAddress(downloadUrl);
				cell.setHyperlink(hyperlink);
				cell.setCellValue(downloadUrl);				
			}
		}
		
		// Download Url
		else if (colSetup.getType() == ExcelReportTabularSheetColumnSetup.ColumnType.DOWNLOAD_URL) {
					
			cell.setCellStyle(excelReport.getLinkCellStyle());
			
			String downloadUrl = downloadUrlProvider.getDownloadUrl(referencedDocument.getDocVersionId());
			
			if (downloadUrl != null) {
				XSSFHyperlink hyperlink = excelReport.getWorkbook().getCreationHelper().createHyperlink(HyperlinkType.URL);
				hyperlink.setAddress(downloadUrl);
				cell.setHyperlink(hyperlink);
				cell.setCellValue(downloadUrl);				
			}
		}
		
		// Thumbnail
		else if (colSetup.getType() == ExcelReportTabularSheetColumnSetup.ColumnType.THUMBNAIL) {
					
			byte[] thumbnail = thumbnailProvider.getThumbnail(referencedDocument.getDocVersionId());

			if (thumbnail != null) {
				XSSFSheet sheet = cell.getSheet();
				XSSFWorkbook wb = sheet.getWorkbook();

				cell.setCellStyle(excelReport.getColValueCellStyleLTR());


				int pictureIndex = wb.addPicture(thumbnail, Workbook.PICTURE_TYPE_PNG);
				XSSFDrawing drawing = sheet.createDrawingPatriarch();
				XSSFCreationHelper helper = wb.getCreationHelper();
				XSSFClientAnchor anchor = helper.createClientAnchor();
				// The picture is anchored from this cell's top-left to the next cell's top-left,
				// moving with the cell but not resizing. The equal positive start and negative end
				// offsets inset it by the same amount on every side.
				anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
				anchor.setCol1(cell.getColumnIndex());
				anchor.setCol2(cell.getColumnIndex()+1);
				anchor.setRow1(cell.getRowIndex());
				anchor.setRow2(cell.getRowIndex()+1);
				anchor.setDx1(19050);
				anchor.setDx2(-19050);
				anchor.setDy1(19050);
				anchor.setDy2(-19050);

				drawing.createPicture(anchor, pictureIndex);
			}
		}
	}

	/**
	 * nRows is one past the last body row, so the height loop covers rows 1 to nRows-1, which
	 * generate created. With no body rows, no row height is set.
	 */
	protected void resize(XSSFSheet sheet, ExcelReportTabularSheetSetup setup, int nRows) {
		
		int fixedRowHeight = 0;
		int colNum = 0;
		
		for (ExcelReportTabularSheetColumnSetup colSetup : setup.getColumns()) {

			// Thumbnail column: fixed 
			if (colSetup.getType() == ExcelReportTabularSheetColumnSetup.ColumnType.THUMBNAIL) {
	
				float sizePx = 75f; 
				
				// For 75 pixels: width is round(70 / 7.0017 * 256) = 2559 in POI's 1/256-character
				// units, and height is round(75 / 96 * 72) * 20 = 56 * 20 = 1120 in twentieths of
				// a point.
				int columnWidth = Math.round((sizePx - 5f) / 7.0017f * 256f);
				int rowHeight = Math.round(sizePx / 96f* 72) * 20; 
				// Several thumbnail columns all produce the same value, so the last one assigned
				// is used.
				fixedRowHeight	= rowHeight;					

				sheet.setColumnWidth(colNum, columnWidth);
				
			}
			else {
				// Non-thumbnail columns are sized by sizeCol using the column setup's width and
				// maximum width.
				sizeCol(sheet, colNum, colSetup.getWidth(), colSetup.getMaxWidth());
			}

			colNum++;			
		}

		
		// Thumbnails
		if (fixedRowHeight > 0) {
			// Starts at 1 so the header row keeps its own height; every body row gets the
			// thumbnail height, including rows whose thumbnail was missing.
			for (int i = 1; i < nRows; i++) {
				XSSFRow row = sheet.getRow(i);
				row.setHeight((short)fixedRowHeight);
			}			
		}
		
	}
}
