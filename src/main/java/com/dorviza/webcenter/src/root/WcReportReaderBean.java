package com.dorviza.webcenter.src.root;

import com.dorviza.util.FileUtils;
import com.dorviza.util.TempFileUtils;
import com.dorviza.util.ZipFileUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean implementation class for Enterprise Bean: WCReportReader
 */
@Stateful(mappedName = "webcenter/ejb/WcReportReader")
@LocalBean
@Remote({ WcReportReader.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class WcReportReaderBean extends FileReaderHelper implements
		WcReportReader {
	private static final String _beanNameOnError = "WcReportReaderBean";

	private static final Logger _logger = LogMgr
			.getLogger(WcReportReaderBean.class);

	private String _dirName;
	private transient ZipFileUtils _zipMgr;

	@Override
	public void open(String userIdentity, String fileName, boolean zipIt)
			throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);

		if (fileName == null) {
			throw new WebCenterRemoteException(
					"INVALIDPARAMETER_TAG",
					"Invalid directory name parameter");
		}

		try {
			File reportFile = new File(fileName).getCanonicalFile();
			if ((reportFile == null) || (!reportFile.exists())) {
				throw new WebCenterRemoteException(
						"WCREPORT_EXCEPTION_READ",
						"Report file doesn't exist");
			}
			String dirName = reportFile.getParent();
			String tempRoot = new File(AppConfig.getInstance().getTempDir())
					.getCanonicalPath() + File.separator;
			if ((dirName == null) || !dirName.startsWith(tempRoot)) {
				throw new WebCenterRemoteException(
						"INVALIDPARAMETER_TAG",
						"Invalid report file name");
			}
			if (!zipIt) {
				_fileStream = new FileInputStream(reportFile);
			} else {
				String tempDir = AppConfig.getInstance().getTempDir();
				TempFileUtils tmpMgr = new TempFileUtils(tempDir, tempDir);
				_zipMgr = new ZipFileUtils(tmpMgr, "UTF-8");
				_zipMgr.zipDir(dirName);
				_fileStream = _zipMgr.getInputStream();
			}
			_dirName = dirName;
		} catch (IOException ex) {
			_logger.logp(Level.SEVERE, null, "open", ex.getMessage());
			throw new WebCenterRemoteException(
					"WCREPORT_EXCEPTION_READ",
					ex.getMessage());
		}
	}

	/**
	 * Reads the next bytes from report file. The number of returned bytes is the
	 * same as the specified buffer size.
	 * 
	 * @param numBytesToGet
	 *            Size of buffer from calling program. This number is never
	 *            changed.
	 * @return Byte array of the next available bytes If no bytes are available,
	 *         this byte array is null and the end of stream is reached.
	 * @throws WebCenterRemoteException
	 *             Error reading file
	 */
	@TrackLog(value = "FINER")
	@Override
	public byte[] read(int numBytesToGet) throws WebCenterRemoteException {
		return read(numBytesToGet, _beanNameOnError);
	}

	/**
	 * Closes the input stream if it is still available.
	 * 
	 * @param delete
	 *            This flag is not used in this context
	 * @throws WebCenterRemoteException
	 *             Error reading file
	 */
	@Remove
	@Override
	public void close(boolean delete)
			throws WebCenterRemoteException {
		close(_beanNameOnError);
		if (_dirName != null) {
			FileUtils.deleteDirectory(_dirName, true);
		}

		if (_zipMgr != null) {
			try {
				_zipMgr.delete(true);
			} catch (Throwable th) {
				// ignore
			}
		}
	}
}
