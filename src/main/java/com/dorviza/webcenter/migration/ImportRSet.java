package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.src.root.RestrictedSet;

/**
 * A restricted set of a migration package.
 */
public class ImportRSet extends ImportObject {

    private static final long serialVersionUID = 1L;
    private RestrictedSet rSet;

    public RestrictedSet getRSet() {
        return rSet;
    }
}
