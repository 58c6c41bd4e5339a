/*
 * Declares Excel report generation for referenced content in a language set under a report setup,
 * returned either as a byte array or as a TempFile. It also declares loading PDF layout names,
 * which can fail with file I/O errors.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportExcelSetup;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public interface ContentExcelReportTM {

	public static final String JNDI_NAME = "ContentExcelReportTM";

	public byte[] getReferencedContentExcelReportLocal(String sessionId, TextContentLanguageSet languages, ContentSheetReportExcelSetup setup, boolean doInsert);
	public TempFile getReferencedContentExcelReportFile(String sessionId, TextContentLanguageSet languages, ContentSheetReportExcelSetup setup, boolean doInsert);
	public List<String> loadPDFLayoutNames() throws FileNotFoundException, IOException;
}
