/*
 * Implements FileAPIDao by handing each lookup of a document version file, icon file or content
 * stream straight to the file API of the injected AppContext and returning its result unchanged.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.dao.interfaces.FileAPIDao;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.documentversionsubdata.DocVersionContentStream;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.util.AppContext;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Optional;

/**
 * The stored files, through the file API of the request's injected AppContext.
 */
@Singleton
public class FileAPIDBDao implements FileAPIDao {

	@Inject
	private AppContext ctx;


	/**
	 * Narrows the interface's throws Exception to FileDoesNotExistException, so callers typed to
	 * this class handle only that.
	 */
	@Override
	public RemoteFile getDocVersionFile(DocVersion docVersion) throws FileDoesNotExistException {
		return ctx.fileAPI().getDocVersionFile(docVersion);
	}


	/**
	 * Declares no checked exception, unlike the interface method.
	 */
	@Override
	public Optional<RemoteFile> getIconFile(Icon icon) {
		return ctx.fileAPI().getIconFile(icon);
	}


	@Override
	public RemoteFile getContentStream(DocVersionContentStream contentStream) throws FileDoesNotExistException {
		return ctx.fileAPI().getContentStream(contentStream);
	}

}
