package com.dorviza.webcenter.vdp;

import java.io.Serializable;

/**
 * Which related documents the graph of a VDP artwork takes in besides the artwork: its dataset,
 * its fonts and its assets. All are left out by default.
 */
public class VDPGraphOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean dataset = false;
	private boolean fonts = false;
	private boolean assets = false;

	public void includeDataset(boolean include) {
		this.dataset = include;
	}

	public void includeFonts(boolean include) {
		this.fonts = include;
	}

	public void includeAssets(boolean include) {
		this.assets = include;
	}

	public boolean isDatasetIncluded() {
		return dataset;
	}

	public boolean areFontsIncluded() {
		return fonts;
	}

	public boolean areAssetsIncluded() {
		return assets;
	}
}
