package com.dorviza.webcenter.util;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class PDFUtil {
	/**
	 * Returns 3 when the first three bytes are a UTF-8 byte order mark, otherwise 0. Fewer than
	 * three valid bytes also yields 0.
	 */
	public static int skipByteOrderMark(final byte[] firstBytes, int maxPos) {
		if (maxPos < 3) {
			return 0;
		}
		if  (firstBytes[0] == (byte) 0xef
				&& firstBytes[1] == (byte) 0xbb
				&& firstBytes[2] == (byte) 0xbf) {
			return 3;
		}
		return 0;
	}

	public static boolean isPDF(final byte[] buff, int maxPos) {
		final int startPos = skipByteOrderMark(buff, maxPos);
		// Needs four signature bytes after any mark. An empty stream fails here as well.
		if (startPos + 4 > maxPos) {
			return false;
		}
		return buff[startPos] == (byte) '%'
				&& buff[startPos + 1] == (byte) 'P'
				&& buff[startPos + 2] == (byte) 'D'
				&& buff[startPos + 3] == (byte) 'F';
	}

	/**
	 * Validates that a stream is a PDF by reading its first bytes. It takes care of a byte order mark.
	 * @param in InputStream to validate
	 * @return The same InputStream. Stream is turned into a buffered one to allow reset but still has read the bytes.
	 * @throws WebCenterRemoteException if the stream is not a valid PDF
	 */
	public static InputStream validatePDF(InputStream in) {
		return WebCenterRemoteException.wrap(() -> {
			final BufferedInputStream bfIn = new BufferedInputStream(in);
			// Marks the start so that reset lets the caller read the whole document again,
			// including the checked bytes.
			bfIn.mark(10);
			final byte[] buff = new byte[10];
			final int read = bfIn.readNBytes(buff, 0, buff.length);
			if (!isPDF(buff, read)) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Document is not a valid PDF");
			}
			bfIn.reset();
			return bfIn;
		});
	}

}
