/*
 * Subclasses derive an output document name from a base filename and a target extension.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

public abstract class BaseConversionParameters {
    public abstract String getOutputDocumentName(final String baseFilename, final String targetExtension);
}
