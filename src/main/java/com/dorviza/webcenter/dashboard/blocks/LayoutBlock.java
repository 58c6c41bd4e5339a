/*
 * Common base for layout blocks, adding nothing to BlockConfiguration beyond the constructor it
 * passes through.
 */
package com.dorviza.webcenter.dashboard.blocks;

import com.dorviza.webcenter.dashboard.BlockConfiguration;

public class LayoutBlock extends BlockConfiguration {

    private static final long serialVersionUID = -4245591864300680862L;
    
    public LayoutBlock(String type, String id) {
        super(type, id);
    }

}
