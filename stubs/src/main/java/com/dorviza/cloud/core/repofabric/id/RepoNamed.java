package com.dorviza.cloud.core.repofabric.id;

import com.dorviza.cloud.core.directory.id.NameSegment;
import com.dorviza.cloud.core.directory.id.RepositoryID;

import java.io.Serializable;

/**
 * Stand-in for the cloud platform's id library (not served by any registry): the node of a
 * repository known by its name; as a string, the repository id, "/" and the name.
 */
public record RepoNamed(RepositoryID repository, NameSegment name) implements Serializable {

	public static RepoNamed apply(RepositoryID repository, NameSegment name) {
		return new RepoNamed(repository, name);
	}

	public String asString() {
		return repository.value() + "/" + name.value();
	}
}
