/*
 * Declares the project-status data plugin, which offers only a result loader and a result
 * formatter. The loader is found as a local bean, and a new formatter is created on each call.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.projectstatus;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

/**
 * DataPlugin implementation for Project statuses
 */
public class DPProjectStatus implements
		DataPlugin<DPProjectStatusBulkData> {

	public DPProjectStatus() {
	}

	public DPResultLoader<DPProjectStatusBulkData> makeResultLoader() {
		return LocalBeanFinder
				.find(DPProjectStatusResultLoader.class);
	}

	public DPResultFormatter<DPProjectStatusBulkData> makeResultFormatter() {
		return new DPProjectStatusResultFormatter();
	}

}
