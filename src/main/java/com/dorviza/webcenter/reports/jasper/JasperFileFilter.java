package com.dorviza.webcenter.reports.jasper;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the compiled report files of a folder, the ones ending in ".jasper" in any case.
 */
public class JasperFileFilter implements FilenameFilter {

	private static final String JASPER_EXTENSION = ".jasper";

	@Override
	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(JASPER_EXTENSION);
	}
}
