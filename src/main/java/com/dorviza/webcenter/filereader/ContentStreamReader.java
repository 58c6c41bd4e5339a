/*
 * Adds only a lookup name to the generic document reader.
 */
package com.dorviza.webcenter.filereader;

public interface ContentStreamReader extends GenericDocumentReader {

	public static final String JNDI_NAME = "ContentStreamReader";

}
