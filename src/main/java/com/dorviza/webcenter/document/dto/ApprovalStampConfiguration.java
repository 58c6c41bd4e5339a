package com.dorviza.webcenter.document.dto;

import java.io.Serializable;

/**
 * The approval stamp to put on a downloaded PDF: its page layout.
 */
public class ApprovalStampConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean landscapeLayout;

	public void setLandscapeLayout(boolean landscapeLayout) {
		this.landscapeLayout = landscapeLayout;
	}
}
