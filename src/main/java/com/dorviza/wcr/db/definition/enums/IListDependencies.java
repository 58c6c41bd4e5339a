package com.dorviza.wcr.db.definition.enums;

import java.util.List;

/**
 * Specific interface to help resolve dependencies
 *
 */
public interface IListDependencies {
    /**
     * Each list holds the specifications of one kind that the implementer depends on.
     */
    List<TableSpecification> tableDependencies();

    List<ViewSpecification> viewDependencies();

    List<ProcedureSpecification> procedureDependencies();
}
