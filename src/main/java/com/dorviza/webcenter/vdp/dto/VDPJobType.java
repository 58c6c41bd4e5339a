package com.dorviza.webcenter.vdp.dto;

/**
 * What a VDP worker job does.
 */
public enum VDPJobType {
	PREFLIGHT, EXPANSION
}
