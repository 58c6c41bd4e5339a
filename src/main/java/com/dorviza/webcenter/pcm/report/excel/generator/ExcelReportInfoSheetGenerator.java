/*
 * Writes a two-column sheet of label/value rows that describe the parent document version. The
 * constructor picks the first project of the document version, if any. generate stores the report,
 * creates the sheet, and writes one row per field setup in order. Each row gets a styled label
 * cell and, for known field types, a value cell taken from the document, version, project or a
 * named attribute. The columns are sized only after all rows exist.
 */
package com.dorviza.webcenter.pcm.report.excel.generator;

import com.dorviza.webcenter.pcm.report.excel.ExcelReport;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportInfoSheetFieldSetup;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportInfoSheetFieldSetup.InfoFieldType;
import com.dorviza.webcenter.pcm.report.excel.setup.ExcelReportInfoSheetSetup;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;

import java.util.Vector;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelReportInfoSheetGenerator extends ExcelReportSheetGenerator<ExcelReportInfoSheetSetup> {

	private TextContentLanguageSet languageSet;
	private DocVersionView parentDocVersionView;
	private Project project;
	private ExcelReport excelReport;

	/**
	 * The project is resolved once here; an empty project list leaves it null.
	 */
	public ExcelReportInfoSheetGenerator(DocVersionView parentDocVersionView, TextContentLanguageSet languageSet) {
		this.parentDocVersionView = parentDocVersionView;
		this.languageSet = languageSet;
		Vector<Project> projects = this.parentDocVersionView.getProjectList();
		if (projects.size() > 0) {
			project = projects.get(0);
		}
	}

	@Override
	public void generate(ExcelReport excelReport, ExcelReportInfoSheetSetup setup) {
		this.excelReport = excelReport;
		XSSFWorkbook wb = this.excelReport.getWorkbook();
		XSSFSheet sheet = wb.createSheet(setup.getSheetName());
		// Rows start at 0 and follow the field order, so field n lands in row n with its label in
		// column 0 and its value in column 1.
		int rowNum = 0;
		for (ExcelReportInfoSheetFieldSetup field : setup.getFields()) {
			XSSFRow row = sheet.createRow(rowNum);
			rowNum++;

			XSSFCell labelCell = row.createCell(0);
			labelCell.setCellStyle(this.excelReport.getLabelCellStyleLTR());
			labelCell.setCellValue(field.getLabel());

			// A field type not matched by any branch produces a row with only its label cell.
			if (field.getType().equals(InfoFieldType.DOC_NAME)) {
				XSSFCell valueCell = row.createCell(1);
				valueCell.setCellStyle(this.excelReport.getFieldValueCellStyleLTR());
				valueCell.setCellValue(parentDocVersionView.getDoc().getName());
			} else if (field.getType().equals(InfoFieldType.DOC_VERSION)) {
				XSSFCell valueCell = row.createCell(1);
				valueCell.setCellStyle(this.excelReport.getFieldValueCellStyleLTR());
				valueCell.setCellValue(parentDocVersionView.getDocVersion().getVersionCounter());
			} else if (field.getType().equals(InfoFieldType.PROJ_NAME)) {
				XSSFCell valueCell = row.createCell(1);
				valueCell.setCellStyle(this.excelReport.getFieldValueCellStyleLTR());
				// Without a project the value cell is still created and styled, but it stays
				// empty.
				if (project != null)
					valueCell.setCellValue(project.getName());
			} else if (field.getType().equals(InfoFieldType.PROJ_DESCRIPTION)) {
				XSSFCell valueCell = row.createCell(1);
				valueCell.setCellStyle(this.excelReport.getFieldValueCellStyleLTR());
				if (project != null)
					valueCell.setCellValue(project.getDescription());
			} else if (field.getType().equals(InfoFieldType.ATTRIBUTE)) {
				// The loop does not stop at the first match, so if two attributes share the name,
				// the last one in the list wins; with no match the value cell stays empty.
				DocVerAttrValue fieldValue = null;
				for (DocVerAttrValue attributeValue : parentDocVersionView.getDocVersion().getAttributeList()) {
					if (attributeValue.getAttribute().getName().equals(field.getAttributeName()))
						fieldValue = attributeValue;
				}
				XSSFCell valueCell = row.createCell(1);
				valueCell.setCellStyle(this.excelReport.getFieldValueCellStyleLTR());
				if (fieldValue != null)
					valueCell.setCellValue(fieldValue.getValueAsString());
			}
		}
		// Sizing after the rows are written lets auto-sizing measure the actual labels and values.
		sizeCol(sheet, 0, setup.getLabelColWidth(), setup.getLabelColMaxWidth());
		sizeCol(sheet, 1, setup.getValueColWidth(), setup.getValueColMaxWidth());
	}
}
