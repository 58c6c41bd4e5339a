/*
 * Lists the kinds of edges between entities; matches tells whether a non-null edge carries this
 * type.
 */
package com.dorviza.webcenter.graph;

public enum EdgeType {
    SPECIFICATION,

    ATTRIBUTE,

    DUEDATE,

    PREDECESSOR,
    PARENT,

    ASSIGNEE,

    SALESPERSON,
    MANAGER,
    CREATOR,
    CREATOR_DELEGATE,
    MEMBER,
    THUMBNAIL,
    FILE,

    METADATA,
    MASTER,

    PROJECT_DOC,
    DOC_REF;

    public boolean matches(EntityEdge edge) {
        return edge != null && edge.hasType(this);
    }
}
