package com.dorviza.webcenter.vdp.dto;

/**
 * How a VDP expansion writes its variants: all in one PDF, or one PDF per variant.
 */
public enum ExpansionMode {
	MULTI_VARIANT_PDF, ONE_VARIANT_PER_PDF
}
