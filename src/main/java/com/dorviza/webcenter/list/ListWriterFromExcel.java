/*
 * Loads rows from a named sheet of an uploaded Excel workbook into a list, and reads header names
 * when a list is being set up. updateList opens the workbook and scans rows until
 * isColumnHeaderRow finds one that holds every configured input column. That match is turned,
 * through getListColumnName, into a map from cell index to list column name. Each later row then
 * goes through processDataRow and getCellData and is handed to writeListRow. readInputDocProps is
 * a separate static path that only reads the first row's names through readColumnNames, and a
 * static block sets POI's zip limits once for the class.
 */
package com.dorviza.webcenter.list;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ListWriterFromExcel extends ListWriter {

	private static final Logger log = LogMgr.getLogger(ListWriterFromExcel.class);

	static {
		// Sets POI's zip safety limits from system properties once, at class load. An unparsable
		// ratio is logged and leaves POI's own ratio in place, while each size limit falls back to
		// its literal default when the property is missing or not a long.
		try {
			ZipSecureFile.setMinInflateRatio(Double.parseDouble(System
					.getProperty("esko.wcr.zip.mininflateratio", "0.001d")));
		} catch (Exception e) {
			log.log(Level.SEVERE, "Error while parsing property esko.wcr.zip.mininflateratio", e);
		}
		ZipSecureFile.setMaxEntrySize(Long.getLong("esko.wcr.zip.maxentrysize", 0xFFFFFFFFL));
		ZipSecureFile.setMaxTextSize(Long.getLong("esko.wcr.zip.maxtextsize", 10 * 1024 * 1024L));
	}

	public ListWriterFromExcel(AppContext ctx, WcList list, AtomicBoolean isRunning) {
		super(ctx, list, isRunning);
	}

	@Override
	public void updateList(AtomicBoolean isRunning) throws Exception {
		// Try-with-resources closes the workbook on every exit, including the early return when
		// isRunning turns false.
		try (Workbook workbook = WorkbookFactory.create(new BufferedInputStream(_inputDoc.openInputStream()))) {
			// The list's data location names the sheet; a missing sheet raises an exception that
			// the generic catch below annotates and rethrows.
			Sheet dataSheet = workbook.getSheet(wcList.getDataLocation());
			if (dataSheet == null) {
				throw new Exception("The sheetname " + wcList.getDataLocation()
						+ " does not exist in the uploaded excel file!");
			}

			Properties listOrder = null;
			Vector<String> colnames = new Vector<>(wcList.getInputColumns());
			Vector<Properties> columnProperties = wcList.getColumns();

			// Rows above the header row are ignored; once isRunning is cleared, the method returns
			// without error after the rows already passed to writeListRow.
			for (Row row : dataSheet) {
				if (!isRunning.get()) {
					return;
				}

				// First find the row that contains the column headers.
				if (listOrder == null) {
					// Keys stay as cell indexes in string form, but each value is swapped from the
					// input column name to the list column it feeds, so data rows end up keyed by
					// list column.
					Properties columnOrder = isColumnHeaderRow(row, colnames);
					if (columnOrder != null) {
						listOrder = new Properties();
						// the list order should be based on the listColumn name, not the inputColumn name!
						Enumeration keys = columnOrder.keys();
						while (keys.hasMoreElements()) {
							String key = (String) keys.nextElement();
							String value = columnOrder.getProperty(key);
							String listValue = getListColumnName(columnProperties, value);
							listOrder.put(key, listValue);
						}
					}
				}
				// thereafter process all the datarows.
				else {
					// A row with no usable cell yields null and is skipped; an SQL failure on one
					// row is only logged, so the remaining rows still load.
					Properties props = processDataRow(row, listOrder);
					if (props != null) {
						try {
							writeListRow(props);
						} catch (SQLException e) {
							log.log(Level.SEVERE, "SQLEXCEPTION " + e.getMessage());
						}
					}
				}
			}

			// Reaching the end without a header means no single row held every input column name.
			if (listOrder == null) {
				String msg = "No header row found! Ensure that the Excel file you uploaded, is inline with the configuration of the list.\n";
				msg += "Please verify that all the input columns in the list also exist in the Excel document you have uploaded!";
				throw new Exception(msg);
			}
		} catch (IOException e) {
			// Each catch records user-facing messages through setErrorMsg and then rethrows the
			// same exception, so callers get both.
			setErrorMsg("IOException occured while reading the Excel file and putting data in the list!");
			setErrorMsg("Details: " + e.getMessage());
			throw e;
		} catch (InvalidFormatException e) {
			// Caught separately from the generic case to add a hint about the file format.
			setErrorMsg("InvalidFormatException occured while reading the Excel file and putting data in the list!");
			setErrorMsg("Ensure that the excel file is a valid excel document");
			setErrorMsg("Details: " + e.getMessage());
			throw e;
		} catch (Exception e) {
			setErrorMsg("Exception occured while reading the Excel file and putting data in the list!");
			setErrorMsg("Details: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Finds the list column for an input column by comparing it, ignoring case, with each column
	 * definition's inputcol entry; the first match wins, and null comes back when none matches.
	 */
	private String getListColumnName(Vector<Properties> columnProperties, String inputColumn) {
		for (int i = 0; i < columnProperties.size(); i++) {
			Properties props = columnProperties.elementAt(i);
			String inputCol = (String) props.get("inputcol");
			if (inputColumn.equalsIgnoreCase(inputCol)) {
				return (String) props.get("listcol");
			}
		}
		return null;
	}

	public static List<String> readInputDocProps(RemoteFile inputDoc, String docVersionID, String dataLocator)
			throws Exception {
		List<String> columnNames = new ArrayList<String>();
		try (Workbook workbook = WorkbookFactory.create(new BufferedInputStream(inputDoc.openInputStream()));) {
			Sheet dataSheet = workbook.getSheet(dataLocator);

			if (dataSheet == null) {
				throw new Exception("The sheet name " + dataLocator + " does not exist in the uploaded excel file!");
			}

			// Only the first row the sheet iterator yields is read; a sheet with no rows gives the
			// empty list.
			for (Row row : dataSheet) {
				// read the column names from the header row.
				columnNames = readColumnNames(row);
				break;
			}
		}
		return columnNames;
	}

	/**
	 * A row counts as the header only if the number of string cells whose trimmed text exactly
	 * equals an input column name equals the number of input columns. Example: inputs [Code, Name]
	 * and cells Code, Note, Name give {0=Code, 2=Name}, size 2, so the row is the header; a row
	 * holding only Code gives size 1 and null.
	 */
	private Properties isColumnHeaderRow(Row row, Vector<String> colnames) {
		Properties columnOrder = new Properties();
		short minColIx = row.getFirstCellNum();
		short maxColIx = row.getLastCellNum();
		// getLastCellNum is one past the last cell, so the bound is exclusive; a row without cells
		// reports -1 for both, and the loop does nothing.
		for (short colIx = minColIx; colIx < maxColIx; colIx++) {
			Cell cell = row.getCell(colIx);
			if (cell != null && cell.getCellType() == CellType.STRING) {
				String colname = cell.getRichStringCellValue().getString().trim();
				if (colnames.contains(colname)) {
					columnOrder.put(Integer.toString(colIx), colname);
				}
			}
		}

		if (columnOrder.size() == colnames.size()) {
			return columnOrder;
		}

		// not a header row, all columns could not be found...
		return null;
	}

	/**
	 * props stays null until the first mapped cell with a non-null value, so a row with nothing to
	 * store returns null.
	 */
	private Properties processDataRow(Row row, Properties columnOrder) {
		Properties props = null;
		if (row != null) {
			short minColIx = row.getFirstCellNum();
			short maxColIx = row.getLastCellNum();
			for (short colIx = minColIx; colIx < maxColIx; colIx++) {
				String colName = columnOrder.getProperty(Integer
						.toString(colIx));
				if (colName != null) {
					String value = getCellData(row.getCell(colIx), colName);
					if (value != null) {
						if (props == null) {
							props = new Properties();
						}
						props.put(colName, value);
					}
				}
			}
		}
		return props;
	}

	/**
	 * Converts one cell to trimmed text; blank, error and any other cell types fall through the
	 * switch and give null, which drops that cell from the row.
	 */
	private String getCellData(Cell cell, String colName) {
		if (cell == null) {
			return null;
		}
		String cellData = null;

		switch (cell.getCellType()) {
			case STRING:
				cellData = cell.getRichStringCellValue().getString();
				break;
			case NUMERIC:
				// Date-formatted numbers are rendered with Date.toString, which uses the JVM's
				// default format and time zone.
				if (DateUtil.isCellDateFormatted(cell)) {
					cellData = cell.getDateCellValue().toString();
				} else {
					double val = cell.getNumericCellValue();
					// Whole numbers print without a fraction: 42.0 becomes 42, while 3.5 stays
					// 3.5.
					if (val % 1.0 != 0.0) {
						cellData = String.format("%s", val);
					} else {
						cellData = String.format("%d", (long) val);
					}
				}
				break;
			case BOOLEAN:
				cellData = Boolean.toString(cell.getBooleanCellValue());
				break;
			case FORMULA:
				try {
					// Reads the formula's cached result as a string; a non-string result makes POI
					// throw IllegalStateException, and the value is then logged, reported and
					// blanked.
					cellData = cell.getStringCellValue();
				} catch (IllegalStateException e) {
					String msg = "Column \"" + colName + " (row:" + cell.getRowIndex()
							+ ")\" contains an illegal format. The value will be set to blank.  Details: " + e.getMessage();
					log.log(Level.WARNING, msg);
					setErrorMsg("WARNING " + msg);
					cellData = "";
				}
				break;
		}
		if (cellData != null) {
			cellData = cellData.trim();
		}
		return cellData;
	}

	/**
	 * Collects string headers that pass StringUtils.checkForValue, in column order. Names are
	 * compared after trimming, so Code and a padded Code count as the same name and throw.
	 */
	private static List<String> readColumnNames(Row row) throws Exception {
		List<String> colnames = new ArrayList<String>();

		short minColIx = row.getFirstCellNum();
		short maxColIx = row.getLastCellNum();
		for (short colIx = minColIx; colIx < maxColIx; colIx++) {
			Cell cell = row.getCell(colIx);
			if (cell != null && cell.getCellType() == CellType.STRING) {
				String colname = cell.getRichStringCellValue().getString();
				if (StringUtils.checkForValue(colname)) {
					if (colnames.contains(colname.trim())) {
						String msg = "There are two columns with the same name " + colname.trim();
						throw new Exception(msg);
					}
					colnames.add(colname.trim());
				}
			}
		}
		return colnames;
	}
}
