package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.PageListPageProperties;

import java.io.Serializable;

public class PageListPageDocVersionView implements Serializable{
	
	/** PageListPageProperty member */
	protected PageListPageProperties pageListPageProperties = new PageListPageProperties();

	/** DocVersion member */
	protected DocVersion docVersion = new DocVersion();

	protected int pageVersion;

	protected String pageThumbnailDir;

	/** Flag indicating if latest version of page is locally approved, means approved as page within page list. */
	protected boolean iApproved;
	
	/**
	 * Contained objects are cleared in place, so objects passed to the setters are cleared as
	 * well. The page version returns to 0 and the thumbnail dir to null.
	 */
	public void clear() {
		pageListPageProperties.clear();
		docVersion.clear();
		pageVersion = 0;
		pageThumbnailDir = null;
		iApproved = false;
	}
	
	/**
	 * @return the pageVersion of this PageListPageDocVersionView
	 */
	public int getPageVersion() {
		return pageVersion;
	}

	/**
	 * @param object
	 *            pageVersion The pageVersion to set
	 */
	public void setPageVersion( int object ) {
		this.pageVersion = object;
	}

	/**
	 * @return the docVersion of this PageListPageDocVersionView
	 */
	public DocVersion getDocVersion() {
		return docVersion;
	}

	/**
	 * @param object
	 *            the docVersion to set
	 */
	public void setDocVersion( DocVersion object ) {
		// The given object is stored as is, with no copy, so later changes by the caller show
		// through here.
		this.docVersion = object;
	}
	
	/**
	 * @return the pageListPageProperties of this PageListPageDocVersionView
	 */
	public PageListPageProperties getPageListPageProperties() {
		return this.pageListPageProperties;
	}

	/**
	 * @param object
	 *            the pageListPageProperties to set
	 */
	public void setPageListPageProperties( PageListPageProperties object ) {
		this.pageListPageProperties = object;
	}
	
	/**
	 * Returns the local approval status.
	 * @return iApproved
	 */
	public boolean getIApproved() {
		return iApproved;
	}

	/**
	 * Sets the local approval status.
	 * @param iapproved - approval status as boolean
	 */
	public void setIApproved( boolean iapproved ) {
		this.iApproved = iapproved;
	}
}
