/*
 * Base for sheets laid out as columns. It keeps an ordered column list, iterates over that list,
 * and holds a showAllDocRefs flag (true by default) and a list of doc-ref names. Its
 * referenced-document attribute names come from its ATTRIBUTE columns.
 */
package com.dorviza.webcenter.pcm.report.excel.setup;

import com.dorviza.webcenter.pcm.report.excel.setup.column.ExcelReportTabularSheetColumnSetup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ExcelReportTabularSheetSetup extends ExcelReportSheetSetup 
	implements Iterable<ExcelReportTabularSheetColumnSetup> {

	private static final long serialVersionUID = 8847315790668741959L;
	
	protected List<ExcelReportTabularSheetColumnSetup> columns = new ArrayList<ExcelReportTabularSheetColumnSetup>();
	
	protected boolean showAllDocRefs = true;
	
	protected List<String> showDocRefNames = new ArrayList<String>();
	
	public List<ExcelReportTabularSheetColumnSetup> getColumns() {
		return columns;
	}

	public void setColumns(List<ExcelReportTabularSheetColumnSetup> columns) {
		this.columns = columns;
	}
	
	public void addColumn(ExcelReportTabularSheetColumnSetup column){
		this.columns.add(column);
	}

	public boolean showAllDocRefs() {
		return showAllDocRefs;
	}

	public void setShowAllDocRefs(boolean showAllDocRefs) {
		this.showAllDocRefs = showAllDocRefs;
	}

	public List<String> getShowDocRefNames() {
		return showDocRefNames;
	}

	public void setShowDocRefNames(List<String> showDocRefNames) {
		this.showDocRefNames = showDocRefNames;
	}
	
	@Override
	public List<String> getAllRequiredRefDocAttributeNames() {
		List<String> attributeNames = new ArrayList<String>();
		for(ExcelReportTabularSheetColumnSetup colSetup : this){
			if(colSetup.getType()==ExcelReportTabularSheetColumnSetup.ColumnType.ATTRIBUTE
				&& colSetup.getAttributeName()!=null){
				attributeNames.add(colSetup.getAttributeName());
			}
		}
		return attributeNames;
	}

	@Override
	public Iterator<ExcelReportTabularSheetColumnSetup> iterator() {
		return this.columns.iterator();
	}
}
