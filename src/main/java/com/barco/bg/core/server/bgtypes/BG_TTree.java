package com.barco.bg.core.server.bgtypes;

import java.util.Hashtable;

/**
 * A tree of settings: each key holds a value or a sub tree. Human-readable streams write it as
 * "Tree { "key" = value ... }".
 */
public class BG_TTree extends Hashtable<String, Object> {
    private static final long serialVersionUID = 1L;

    public BG_TTree() {
        super();
    }
}
