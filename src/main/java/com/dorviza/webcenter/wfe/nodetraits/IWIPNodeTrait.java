package com.dorviza.webcenter.wfe.nodetraits;

/**
 * Interface for work in progress nodes.
 */
public interface IWIPNodeTrait {
    /**
     * The type string for this work-in-progress node; the interface declares nothing else.
     */
    String getType();
}
