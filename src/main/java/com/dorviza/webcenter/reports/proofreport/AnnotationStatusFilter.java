package com.dorviza.webcenter.reports.proofreport;

import java.io.Serializable;
import java.util.List;

/**
 * The annotation statuses a proof report shows (exclude false) or leaves out (exclude true).
 */
public class AnnotationStatusFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean exclude;
	private List<String> status;

	public boolean isExclude() {
		return exclude;
	}

	public void setExclude(boolean exclude) {
		this.exclude = exclude;
	}

	public List<String> getStatus() {
		return status;
	}

	public void setStatus(List<String> status) {
		this.status = status;
	}
}
