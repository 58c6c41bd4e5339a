/*
 * Checks text content and table content XML against XSD schemas read from fixed relative paths.
 * The boolean check tries the text content schema first, and retries against the table content
 * schema only when the first attempt ends in an XmlValidatorException; any other failure is logged
 * and gives false. The throwing check picks one schema from the file's extension and turns any
 * failure into a WebCenterRemoteException.
 */
package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.XmlValidator;
import com.dorviza.webcenter.src.util.XmlValidatorException;
import com.dorviza.webcenter.textcontent.TextContentErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TextContentSchemaValidation {

	private final static Logger		logger					= LogMgr.getLogger(TextContentSchemaValidation.class);

	/**
	 * Both paths resolve against the process working directory, so the schema files must sit there
	 * at run time.
	 */
	private final static String		TEXTCONTENT_XSD_PATH	= "./assets/pcm/TextContent.xsd";
	private final static String		TABLECONTENT_XSD_PATH	= "./assets/pcm/TableContent.xsd";

	/**
	 * Validate Text Content xml string against Text Content xsd, falling back to the Table Content xsd
	 * 
	 * @param textContent
	 * @return true if the content is valid against one of the schemas
	 */
	public static boolean validateTextContentAsBoolean(String textContent) {

		boolean result = false;
		File textContentSchema = new File(TEXTCONTENT_XSD_PATH);

		try {
			XmlValidator.validateXMLAgainstSchema(textContent, textContentSchema);
			result = true;
		} catch (XmlValidatorException e) {
			// Only a validator error from the text content schema reaches this fallback; any
			// exception from the second attempt is logged and the result stays false.
			try {
				File tableContentSchema = new File(TABLECONTENT_XSD_PATH);

				XmlValidator.validateXMLAgainstSchema(textContent, tableContentSchema);
				result = true;
			} catch (Exception e1) {
				
				logger.log(Level.INFO, "Error while validating Text Content", e1);

				result = false;
			}
		} catch (Exception e) {

			// Failures other than a validator error skip the table content fallback.
			logger.log(Level.INFO, "Error while validating Text Content", e);

			result = false;
		}

		return result;

	}

	/**
	 * Validate a Text Content or Table Content file against its xsd
	 * 
	 * @param file
	 * @throws WebCenterRemoteException
	 */
	public static void validateTextContentAsError(WCRFile file) throws WebCenterRemoteException {

		String extension = file.getExtensionWithDot();

		File textContentSchema = null;

		// Extensions compare case-insensitively, so ".WCC" also selects the text schema; any
		// extension other than these two returns without validating.
		if (extension.equalsIgnoreCase(".wcc")) {
			textContentSchema = new File(TEXTCONTENT_XSD_PATH);
		} else if (extension.equalsIgnoreCase(".wtc")) {
			textContentSchema = new File(TABLECONTENT_XSD_PATH);
		} else {
			return;
		}

		// try-with-resources closes the stream even when validation throws; the cause's message
		// becomes the error detail.
		try (InputStream fileInputStream = file.openInputStream()) {
			XmlValidator.validateXMLAgainstSchema(fileInputStream, textContentSchema);
		} catch (Exception e) {
			throw new WebCenterRemoteException(TextContentErrorTags.ERR_TEXT_VALIDATION, e.getMessage(), e);
		}
	}

}
