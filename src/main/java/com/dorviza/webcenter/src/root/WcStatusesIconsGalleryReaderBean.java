/*
 * Stateful bean that serves status icon files from disk. getImagesFromFileStore lists the names of
 * the files IconsUtils finds in the file store. openStreamForFile opens one file under the
 * statuses directory into the inherited _fileStream, which read then consumes in chunks until it
 * returns null, and close ends. getBase64EncodedIcon runs that open, read and close sequence in
 * one call and returns the bytes as Base64 text. Errors are logged and rethrown as
 * WebCenterRemoteException with a tag.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.IconsUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

import org.apache.commons.codec.binary.Base64;

/**
 * Bean implementation class for Enterprise Bean: WcStatusesIconsGalleryReader
 */
@Stateful(mappedName = "webcenter/ejb/WcStatusesIconsGalleryReader")
@LocalBean
@Remote({ WcStatusesIconsGalleryReader.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class WcStatusesIconsGalleryReaderBean extends FileReaderHelper implements WcStatusesIconsGalleryReader {

	private static final Logger log = LogMgr.getLogger(WcStatusesIconsGalleryReaderBean.class);
	// Bean name passed to the inherited read and close helpers.
	private static final String _beanNameOnError = "WcStatusesIconsGalleryReader";

	@PostConstruct
	private void init() {
		try {
			// Runs once after construction; a naming failure stops bean creation with a
			// RuntimeException.
			_setupUtil.setupEnvironment();
		} catch (NamingException e) {
			log.log(Level.SEVERE, "exception on bean creation", e);
			throw new RuntimeException("exception on bean creation", e);
		}
	}

	@Override
	public HashSet<String> getImagesFromFileStore() throws WebCenterRemoteException{
		try {
			// The context is set up in its own block, so a setup failure is reported as a
			// connection failure before any file access; the finally releases connections whether
			// or not setup succeeded.
			_setupUtil.setupWebCenterContext();
		} catch (Exception ex) {
			log.log(Level.SEVERE, ex.getMessage(),ex);
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		finally{
			_setupUtil.releaseConnections();
		}
		try {
			File[] files = IconsUtils.getFilesInFileStore(_setupUtil.getWebCenterContext());
			// A null listing and an empty listing both give an empty set rather than null.
			if (files == null || files.length == 0) {
				return new HashSet<String>();
			}
			HashSet<String> out = new HashSet<>();
			for (File f : files) {
				// Only the bare names go into the set, so the caller gets no paths and equal names
				// collapse to one entry.
				out.add(f.getName());
			}
			return out;
		} catch (Exception ex) {
			log.log(Level.SEVERE, ex.getMessage(),ex);
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		finally{
			_setupUtil.releaseConnections();
		}
	}
	
	@Override
	public boolean openStreamForFile(String fileName) throws WebCenterRemoteException {
		try {
			// A stream left open by an earlier call is closed first, since the bean holds only one
			// stream at a time.
			if (null != _fileStream) {
				_fileStream.close();
				_fileStream = null;
			}
			// Both paths are made canonical so that '..' parts and symbolic links are resolved
			// before the containment test; for example '../x.png' resolves to a sibling of the
			// statuses directory and is refused.
			File baseDir = new File(_setupUtil.getWebCenterContext().getWcstatusesDir(), ".").getCanonicalFile();
			File file = new File(_setupUtil.getWebCenterContext().getWcstatusesDir(), fileName).getCanonicalFile();
			// Path.startsWith compares whole name elements, so a sibling directory whose name
			// merely begins with the statuses directory's name is not accepted.
			if (!file.toPath().startsWith(baseDir.toPath())) {
				throw new IllegalArgumentException("file is outside the statuses directory");
			}
			this._fileStream = new FileInputStream(file);

			return true;

		} catch (IllegalArgumentException ex) {
			// Each failure path closes any stream that may be open, so a failed open never leaves
			// _fileStream set, and then maps the exception to its own tag.
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException closeEx) {
				log.logp(Level.SEVERE, "WcStatusesIconsGalleryReaderBean", "copyStatusesFromFileStore", closeEx.getMessage());
			}

			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (FileNotFoundException ex) {
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException closeEx) {
				log.logp(Level.SEVERE, "WcStatusesIconsGalleryReaderBean", "copyStatusesFromFileStore", closeEx.getMessage());
			}
			log.logp(Level.SEVERE, "WcStatusesIconsGalleryReaderBean", "copyStatusesFromFileStore", ex.getMessage());

			throw new WebCenterRemoteException("FILENOTFOUNDEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			try {
				if (null != _fileStream) {
					_fileStream.close();
					_fileStream = null;
				}
			} catch (IOException closeEx) {
				log.logp(Level.SEVERE, "WcStatusesIconsGalleryReaderBean", "open", closeEx.getMessage());
			}
			log.logp(Level.SEVERE, "WcStatusesIconsGalleryReaderBean", "open", ex.getMessage());

			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
	}

	@Override
	public String getBase64EncodedIcon(String iconURL, int bufferSize) throws WebCenterRemoteException {
		
		// Throws on failure, so the loop below runs only on a freshly opened stream.
		openStreamForFile(iconURL);
		
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream();) {

			byte[] bytes = null;
			// Asks for bufferSize bytes per call until the inherited read signals the end of the
			// stream with null.
			while ((bytes = read(bufferSize)) != null) {
				baos.write(bytes);
			}
			close();
			// Base64 output is plain ASCII, so decoding it as UTF-8 keeps the same characters; for
			// example 3 input bytes become 4 characters.
			return new String(Base64.encodeBase64(baos.toByteArray()), "UTF-8");
		} catch (IOException e) {
			log.log(Level.SEVERE,"WcStatusesIconGalleryReaderBean:getBase64EncodedIcon");
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	/**
	 * Reads the next bytes from the open file. The number of returned bytes is
	 * the same as the specified buffer size.
	 * 
	 * @param numBytesToGet
	 *            Size of buffer from calling program. This number is never
	 *            changed.
	 * @return Byte array of the next available bytes If no bytes are
	 *         available, this byte array is null and the end of stream is
	 *         reached.
	 * @throws WebCenterRemoteException
	 *             Error reading file
	 */
	@TrackLog(value="FINER")
	@Override
	public byte[] read(int numBytesToGet) throws WebCenterRemoteException {
		// Passes _beanNameOnError to the inherited read.
		return read(numBytesToGet, _beanNameOnError);
	}

	/**
	 * Closes the input stream if it is still available.
	 * 
	 * @throws WebCenterRemoteException
	 *             Error reading file
	 */
	@Remove
	@Override
	public void close() throws WebCenterRemoteException {
		// Passes _beanNameOnError to the inherited close; as an @Remove method, a client call to
		// it also ends this stateful bean instance.
		close(_beanNameOnError);
	}

}
