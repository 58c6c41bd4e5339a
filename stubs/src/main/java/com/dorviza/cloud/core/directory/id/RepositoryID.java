package com.dorviza.cloud.core.directory.id;

import java.io.Serializable;

/**
 * Stand-in for the cloud platform's id library (not served by any registry): the id of a
 * repository of the cloud directory.
 */
public record RepositoryID(String value) implements Serializable {

	public static RepositoryID apply(String value) {
		return new RepositoryID(value);
	}
}
