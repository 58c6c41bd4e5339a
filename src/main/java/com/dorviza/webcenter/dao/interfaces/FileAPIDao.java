/*
 * Contract for fetching the stored file of a document version, icon or content stream; an icon may
 * have no file, so its lookup returns an Optional.
 */
package com.dorviza.webcenter.dao.interfaces;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.documentversionsubdata.DocVersionContentStream;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Icon;

import java.util.Optional;

/**
 * Access to the stored files of document versions, icons and content streams.
 */
public interface FileAPIDao extends DBDao {

	/**
	 * Implementations may throw any exception here, unlike getContentStream.
	 */
	RemoteFile getDocVersionFile(DocVersion docVersion) throws Exception;

	Optional<RemoteFile> getIconFile(Icon icon) throws Exception;

	RemoteFile getContentStream(DocVersionContentStream contentStream) throws FileDoesNotExistException;
}
