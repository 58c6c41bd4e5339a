/*
 * Produces a gzip-compressed copy of a document version and serves it in chunks. open reads the
 * version through a DocReaderBean and compresses it into a temporary file, using the caller's
 * buffer size. That TempFile is kept for the later read calls, which stream it through
 * getInputStream. freeResources deletes the temp file, and since GenericReaderBean.close calls it,
 * closing the reader also removes the file.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

@Stateful(name =  "GzipDocReader")
@StatefulTimeout(value = 240, unit = TimeUnit.SECONDS)
@LocalBean
@Remote(GzipDocReader.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class GzipDocReaderBean extends GenericReaderBean implements GzipDocReader
{
	/** temporary gzipped file holding the content of the document version **/
	private TempFile tempFile = null;

	@Override
	public void open(String userIdentity, String docVersion, int bufferSize)
	{
		// The stream and temp file of an earlier open are released first, so that, if creation
		// fails, getInputStream throws rather than serving an earlier file.
		close();
		EjbSetup.<Void>withContextNoReturn(ctx -> {
			// The inner DocReaderBean is closed by try-with-resources after the copy, so its
			// source stream lives only while compressing.
			try(DocReaderBean docReader = new DocReaderBean()) {
				docReader.open(userIdentity, docVersion);

				try {
					tempFile = ctx.fileAPI().createTempDocVersionFile(String.format("tmp_%s.gzip", docVersion));
					InputStream inputStream = docReader.getInputStream();

					// Both streams close before the temp file is ever read, which makes
					// GZIPOutputStream write its trailer and so completes the archive.
					try (OutputStream out = tempFile.openOutputStream(); GZIPOutputStream gzipOutput =
							new GZIPOutputStream(out, bufferSize)) {
						IOUtils.copy(inputStream, gzipOutput, bufferSize);
					}
				} catch (IOException | FileDoesNotExistException e) {
					// On failure the partly written temp file is deleted; if deletion fails too,
					// the field is still cleared and the delete error is attached to the original
					// cause.
					try {
						freeResources();
					} catch (IOException deleteError) {
						tempFile = null;
						e.addSuppressed(deleteError);
					}
					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
							"DocReaderBean unable to get the input stream ", e);
				}
			}
		});
	}

	@Override
	protected void freeResources() throws IOException
	{
		if (tempFile != null) {
			tempFile.delete();
			tempFile = null;
		}
	}

	@Override
	protected InputStream getInputStream() throws IOException, FileDoesNotExistException
	{
		// Null after a failed open, before any open, or after close.
		if (tempFile == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
					"DocReaderBean unable to get the input stream");
		}
		return tempFile.openInputStream();
	}
}
