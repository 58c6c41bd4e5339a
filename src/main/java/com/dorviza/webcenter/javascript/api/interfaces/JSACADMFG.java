/*
 * Getters marked for scripting: sheet width, sheet length, run length and caliper as Number, and
 * board name, flute, grain direction, machines and getPrinItems as strings.
 */
package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

@ExposeScripting
public interface JSACADMFG
{
    Number getSheetWidth();

    Number getSheetLength();

    Number getRunLength();

    String getBoardName();

    String[] getPrinItems();

    String[] getMachines();

    String getBoardFlute();

    String getGrainDirection();

    Number getCaliper();
}
