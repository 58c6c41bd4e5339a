package com.dorviza.cloud.core.directory.id;

import java.io.Serializable;

/**
 * Stand-in for the cloud platform's id library (not served by any registry): one name of a node
 * of the cloud directory.
 */
public record NameSegment(String value) implements Serializable {

	public static NameSegment apply(String value) {
		return new NameSegment(value);
	}
}
