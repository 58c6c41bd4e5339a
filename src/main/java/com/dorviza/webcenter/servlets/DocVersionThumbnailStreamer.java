package com.dorviza.webcenter.servlets;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestream.DocVersionThumbStreamerBean;
import com.dorviza.webcenter.jsp.ThumbnailMgr;
import com.dorviza.webcenter.log.LogMgr;

import jakarta.servlet.http.HttpSession;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The thumbnails of a document version by kind (THUMBNAIL_&lt;size&gt;, MAXDIM_&lt;size&gt;): the
 * version's perspective of that kind is put into the session's folder of temporary files (as
 * ThumbnailMgr does with the document thumbnails) and linked from there.
 */
public final class DocVersionThumbnailStreamer {

	private static final Logger log = LogMgr.getLogger(DocVersionThumbnailStreamer.class);

	private DocVersionThumbnailStreamer() {
	}

	/** The URL of the version's thumbnail of the kind; "" when it has none. */
	public static String docVersionThumbnailStreamURL(HttpSession session, String docVersionId, String type) {
		try {
			byte[] data = LocalBeanFinder.find(DocVersionThumbStreamerBean.class).getDataImpl(docVersionId, type).orElse(null);
			return ThumbnailMgr.copyToSession(session, "thumbnails", "docversion_" + docVersionId + "_" + type, data);
		} catch (Exception e) {
			log.log(Level.WARNING, "The " + type + " thumbnail of version " + docVersionId + " cannot be read", e);
			return "";
		}
	}
}
