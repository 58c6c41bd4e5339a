/*
 * Logs an import message at WARNING or SEVERE and returns it wrapped as an XML field named warning
 * or error, for appending to migration feedback.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.util.Xml;

import java.util.logging.Level;
import java.util.logging.Logger;

class ImportFeedbackWriter {

    static String generateImportWarningMessage(Logger logger, String messageBody) {
        logger.log(Level.WARNING, messageBody);
        return Xml.getFieldXml("warning", messageBody);
    }

    static String generateImportErrorMessage(Logger logger, String messageBody) {
        logger.log(Level.SEVERE, messageBody);
        return Xml.getFieldXml("error", messageBody);
    }
}
