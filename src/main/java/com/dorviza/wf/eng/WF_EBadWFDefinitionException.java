package com.dorviza.wf.eng;

/**
 * A workflow document the engine cannot run, such as one with a node that leads to itself.
 */
public class WF_EBadWFDefinitionException extends Exception {
    private static final long serialVersionUID = 1L;

    public WF_EBadWFDefinitionException(String msg) {
        super(msg);
    }
}
