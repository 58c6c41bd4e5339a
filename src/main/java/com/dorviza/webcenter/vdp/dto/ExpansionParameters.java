package com.dorviza.webcenter.vdp.dto;

/**
 * The settings of an expansion job: its mode and whether the output comes as one zip.
 */
public class ExpansionParameters {

	private ExpansionMode mode;
	private boolean compressAsZip;

	public void setMode(ExpansionMode mode) {
		this.mode = mode;
	}

	public boolean isCompressAsZip() {
		return compressAsZip;
	}

	public void setCompressAsZip(boolean compressAsZip) {
		this.compressAsZip = compressAsZip;
	}
}
