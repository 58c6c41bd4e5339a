package com.dorviza.webcenter.graph;

import java.io.Serializable;
import java.util.Set;

/**
 * A custom list that reads what the schema filter denies: either its whole database table, or
 * only some of its columns (then the table is null).
 */
public record DeniedListInfo(EntityReference listReference, String deniedTable, Set<String> deniedColumns) implements Serializable {
}
