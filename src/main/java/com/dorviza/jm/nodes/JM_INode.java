package com.dorviza.jm.nodes;

import org.cip4.jdflib.node.JDFNode;

/**
 * A builder of one JDF process node of a ticket, which hands out the node it built.
 */
public interface JM_INode {

	JDFNode getNode();
}
