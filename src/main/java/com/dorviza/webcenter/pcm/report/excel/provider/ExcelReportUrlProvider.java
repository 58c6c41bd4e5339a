/*
 * Builds document links for Excel reports. getNormalUrl joins the host URL to the standard
 * document page and its version parameter. Subclasses supply the download link and load the host
 * URL and download flag, which are loaded on first use and then cached.
 */
package com.dorviza.webcenter.pcm.report.excel.provider;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Logger;

public abstract class ExcelReportUrlProvider {
	public static Logger _logger = LogMgr.getLogger(ExcelReportUrlProvider.class);
	
	public static final String STD_DOC_PAGE = "docdetails.jsp";
	public static final String STD_DOC_PAGE_DOCVERID_PARAM = "docVerID";
	
	private String hostUrl;
	
	private Boolean isDownloadUrlAllowed;
	
	public abstract String getDownloadUrl(String docVerId);
	
	/**
	 * No separator is inserted, so the host URL must end with one: a host of "base/" and id "42"
	 * give "base/docdetails.jsp?docVerID=42".
	 */
	public String getNormalUrl(String docVerId) {
		return getWebCenterHostUrl()
				+ STD_DOC_PAGE
				+"?"+STD_DOC_PAGE_DOCVERID_PARAM+"="+docVerId;
	}
	
	public String getWebCenterHostUrl() {
		// A null host URL from the loader is not kept, so the loader is asked again on the next
		// call.
		if(hostUrl == null)
			hostUrl = loadWebCenterHostUrl();
		return hostUrl;
	}
	
	public boolean isDownloadUrlAllowed() {
		if(isDownloadUrlAllowed==null)
			isDownloadUrlAllowed = loadIsDownloadUrlAllowed();
		return isDownloadUrlAllowed;
	}
	
	protected abstract String loadWebCenterHostUrl();
	
	protected abstract boolean loadIsDownloadUrlAllowed();

}
