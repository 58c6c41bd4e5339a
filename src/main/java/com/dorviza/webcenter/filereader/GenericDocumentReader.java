package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.document.dto.DownloadConfiguration;

/**
 * General document reader which supports functionality which all other document readers should have.
 */
public interface GenericDocumentReader extends GenericFileReader {
	
	/**
	 * Every document reader inherits this overload that takes a DownloadConfiguration.
	 */
	DownloadConfiguration open(String userId, DownloadConfiguration request);
}
