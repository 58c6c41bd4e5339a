package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.dao.interfaces.FileAPIDao;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.documentversionsubdata.DocVersionContentStream;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Icon;

import java.util.Optional;

/**
 * Stub file access. A version file and a content stream file are always null, and an icon file is
 * always an empty Optional.
 */
public class TestFileAPIDao implements FileAPIDao {
	@Override
	public RemoteFile getDocVersionFile(DocVersion docVersion) throws Exception {
		return null;
	}

	@Override
	public Optional<RemoteFile> getIconFile(Icon icon) throws Exception {
		return Optional.empty();
	}

	@Override
	public RemoteFile getContentStream(DocVersionContentStream contentStream) {
		return null;
	}
}
