package com.dorviza.webcenter.renderfw.deepcopyloading;

import java.io.Serializable;

/**
 * A document of a deep copy tree. Equal docs are one node of the tree, and toString is the
 * document's identifier in the loader's JSON answer.
 */
public abstract class DeepDoc implements Serializable {
    private static final long serialVersionUID = 1L;
}
