package com.dorviza.webcenter.src.sharesecurelink.types;

/**
 * The direction a page of secure links is sorted in.
 */
public enum SortOrder {
	ASC, DESC
}
