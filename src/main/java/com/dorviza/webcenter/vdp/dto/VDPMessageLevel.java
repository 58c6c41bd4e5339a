package com.dorviza.webcenter.vdp.dto;

/**
 * The level of a VDP worker message, from least to most severe.
 */
public enum VDPMessageLevel {
	INFO, WARNING, ERROR;

	/** The more severe of the two levels. */
	public static VDPMessageLevel getMostSevere(VDPMessageLevel a, VDPMessageLevel b) {
		return a.compareTo(b) >= 0 ? a : b;
	}
}
