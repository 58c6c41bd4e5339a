package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A work copy of a stored file: its content is copied into a folder of its own under the accessor's
 * temporary directory, where tools may read it and write their output beside it. The copy itself
 * is not written to.
 */
public class ReadOnlyTempFile extends TempFile {
	private static final Logger logger = LogMgr.getLogger(ReadOnlyTempFile.class);

	ReadOnlyTempFile(Accessor accessor, FilePointer filePointer) throws FileDoesNotExistException {
		super(newWorkDir(accessor), filePointer.getName());
		try (InputStream in = accessor.read(filePointer)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "ReadOnlyTempFile::copy", e);
			throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
		}
	}

	private static File newWorkDir(Accessor accessor) {
		try {
			File tempDir = accessor.getTempDir();
			tempDir.mkdirs();
			return Files.createTempDirectory(tempDir.toPath(), "work").toFile();
		} catch (IOException e) {
			logger.log(Level.SEVERE, "ReadOnlyTempFile::newWorkDir", e);
			throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
		}
	}

	@Override
	public OutputStream openOutputStream() {
		throw new UnsupportedOperationException("read-only work file " + file.getPath());
	}

	@Override
	public String toString() {
		return String.format("ReadOnlyTempFile <%s>", file.getPath());
	}
}
