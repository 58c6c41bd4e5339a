/*
 * Read-only accessors for sheet width and length, run length, board name, flute, grain direction,
 * caliper, and arrays of print items and machines.
 */
package com.dorviza.webcenter.javascript.api;

public interface ACADMFG {

    double getSheetWidth();
    
    double getSheetLength();
    
    int getRunLength();
    
    String getBoardName();
    
    String[] getPrinItems();
    
    String[] getMachines();
    
    String getBoardFlute();
    
    String getGrainDirection();
    
    double getCaliper();
}
