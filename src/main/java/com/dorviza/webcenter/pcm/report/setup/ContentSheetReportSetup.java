package com.dorviza.webcenter.pcm.report.setup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All layouts of the content sheet report, as the setup JSON file lists them.
 */
public class ContentSheetReportSetup implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ContentSheetReportLayoutSetup> layouts = new ArrayList<>();

	public List<ContentSheetReportLayoutSetup> getLayouts() {
		return layouts;
	}

	/**
	 * The first layout with this name, or null.
	 */
	public ContentSheetReportLayoutSetup getLayoutByName(String name) {
		return layouts.stream().filter(layout -> layout.getName().equals(name)).findFirst().orElse(null);
	}
}
