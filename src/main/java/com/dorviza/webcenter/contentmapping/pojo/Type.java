package com.dorviza.webcenter.contentmapping.pojo;

/**
 * What a content mapping generates. The name is what the type column stores.
 */
public enum Type {
	BARCODE, TEXT, VARIABLE, CONTENTSHEET
}
