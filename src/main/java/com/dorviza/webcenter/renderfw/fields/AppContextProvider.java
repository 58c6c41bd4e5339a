/*
 * Supplies an AppContext on request and accepts a matching release call afterward.
 */
package com.dorviza.webcenter.renderfw.fields;

import com.dorviza.webcenter.src.util.AppContext;

public interface AppContextProvider {
    AppContext requestAppContext();

    void releaseAppContext();
}
