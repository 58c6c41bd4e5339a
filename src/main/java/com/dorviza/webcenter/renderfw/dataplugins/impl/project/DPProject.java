/*
 * Supplies the project data plugin's collaborators, all typed to DPProjectBulkData. The crawl
 * loader, result loader and delta saver come from LocalBeanFinder as local beans. The result
 * formatter and both XML dump formatters are created new on each call. Both dump factory methods
 * return a DPProjectXmlDumpFormatter, because that class implements both the plain and the
 * extended dump interface.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.project;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatterExtended;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

/**
 * DataPlugin implementation for Projects
 */
public final class DPProject implements
		DataPlugin<DPProjectBulkData> {

	public DPProject() {
	}

	public DPCrawlLoader makeCrawlLoader() {
		return LocalBeanFinder
				.find(DPProjectCrawlLoader.class);
	}

	public DPResultLoader<DPProjectBulkData> makeResultLoader() {
		return LocalBeanFinder
				.find(DPProjectResultLoader.class);
	}

	public DPResultFormatter<DPProjectBulkData> makeResultFormatter() {
		return new DPProjectResultFormatter();
	}

	public DPDeltaSaver makeDeltaSaver() {
		return LocalBeanFinder.find(DPProjectDeltaSaver.class);
	}

	public DPXmlDumpFormatter<DPProjectBulkData> makeXmlDumpFormatter() {
		return new DPProjectXmlDumpFormatter();
	}

	/**
	 * This returns the same class as makeXmlDumpFormatter, as a separate new instance.
	 */
	@Override
    public DPXmlDumpFormatterExtended<DPProjectBulkData> makeXmlDumpExtendedFormatter() {
        return new DPProjectXmlDumpFormatter();
    }

}
