/*
 * Keeps the download link settings in one volatile field shared by every caller: the first get
 * reads them from the DocumentDownloadLink bean, and later gets return that object until clear
 * sets the field back to null.
 */
package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.document.DocumentDownloadLink;
import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;

/**
 * The system's download link settings, read once through DocumentDownloadLink and kept until
 * clearDownloadLinkSettingsConfigCache, which the pages that save the settings call.
 */
public final class DownloadLinkSettingsCache {

	private static final DownloadLinkSettingsCache INSTANCE = new DownloadLinkSettingsCache();

	private volatile DownloadLinkSettingsConfig config;

	private DownloadLinkSettingsCache() {
	}

	public static DownloadLinkSettingsCache getInstance() {
		return INSTANCE;
	}

	public DownloadLinkSettingsConfig getDownloadLinkSettingsConfig() {
		// Reading the field once into a local means a clear that runs between the null check and
		// the return cannot make this method return null.
		DownloadLinkSettingsConfig cached = config;
		if (null == cached) {
			try {
				cached = DBTMUtils.findBean(DocumentDownloadLink.class).getConfig();
			} catch (IOException e) {
				// Nothing is stored when the read fails, so the next call asks the bean again.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
			}
			config = cached;
		}
		return cached;
	}

	public void clearDownloadLinkSettingsConfigCache() {
		config = null;
	}
}
