/*
 * Holds a custom list's reference together with a database table name. Equality and hash code both
 * use these two fields, so duplicate warnings collapse into one entry in hash-based sets.
 */
package com.dorviza.webcenter.graph;

import java.io.Serializable;
import java.util.Objects;

/**
 * A custom list whose database table does not exist on the system it is imported into.
 */
public class CustomListWarning implements Serializable {
	private static final long serialVersionUID = 1L;

	private final EntityReference listReference;
	private final String databaseTable;

	public CustomListWarning(EntityReference listReference, String databaseTable) {
		this.listReference = listReference;
		this.databaseTable = databaseTable;
	}

	@Override
	public int hashCode() {
		return Objects.hash(listReference, databaseTable);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof rejects null and also accepts subclasses.
		if (!(obj instanceof CustomListWarning)) {
			return false;
		}
		CustomListWarning other = (CustomListWarning) obj;
		// Objects.equals counts two null fields as equal.
		return Objects.equals(listReference, other.listReference) && Objects.equals(databaseTable, other.databaseTable);
	}
}
