/*
 * Declares generation of a PDF for one text content entity, in a language set and layout setup,
 * returned as bytes.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportLayoutSetup;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;

public interface ContentPdfReportTM {

	public static final String JNDI_NAME = "ContentPdfReportTM";

	public byte[] generatePdf(String sessionId, String textContentEntityId, TextContentLanguageSet languages, ContentSheetReportLayoutSetup setup);
}
