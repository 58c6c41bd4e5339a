package com.dorviza.webcenter.archive;

import com.dorviza.webcenter.graph.ResolvedEntityGraph;

/**
 * The archive definition: the graph of the archive project (its folders, and what they hold) and
 * the version of that definition. The bundled definition and the version file the imported archive
 * keeps are both written and read with the graph Gson.
 */
public class WebCenterArchiveData {
	private int version;
	private ResolvedEntityGraph data;

	public int getVersion() {
		return version;
	}

	public ResolvedEntityGraph getData() {
		return data;
	}
}
