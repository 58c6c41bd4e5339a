package com.aspose.cells;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Stand-in for the commercial spreadsheet renderer's workbook, which no registry serves: only the
 * members the content PDF report calls. It reads the workbook's sheets with Apache POI and holds
 * them with their page setup in memory. It renders nothing: saving to PDF refuses with an
 * exception, which the report handles as a failed page.
 */
public class Workbook {

    private final WorksheetCollection worksheets = new WorksheetCollection();

    public Workbook(InputStream inputStream) throws Exception {
        try (org.apache.poi.ss.usermodel.Workbook workbook = WorkbookFactory.create(inputStream)) {
            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                worksheets.add(new Worksheet(workbook.getSheetName(i), i));
            }
        }
    }

    public WorksheetCollection getWorksheets() {
        return worksheets;
    }

    public void save(OutputStream outputStream, PdfSaveOptions options) throws Exception {
        throw new UnsupportedOperationException("No spreadsheet renderer in this build: the workbook cannot be saved as PDF");
    }
}
