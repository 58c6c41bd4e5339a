/*
 * Holds the CAD document version of an assembly and its GS1 state.
 */
package com.dorviza.webcenter.packshot;

import java.io.Serializable;
import java.util.Optional;

/**
 * The structural design (CAD) document version of an assembly, with its GS1 state.
 */
public class PackshotStructure implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is returned as stored, null until set, while the GS1 state is wrapped in an Optional.
     */
    private String docVersionId;
    private String gs1State;

    public String getDocVersionId() {
        return docVersionId;
    }

    public void setDocVersionId(String docVersionId) {
        this.docVersionId = docVersionId;
    }

    public Optional<String> getGS1State() {
        return Optional.ofNullable(gs1State);
    }

    public void setGS1State(String gs1State) {
        this.gs1State = gs1State;
    }
}
