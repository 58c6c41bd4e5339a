/*
 * Creates a CadXInterface; CadXImplementation.load obtains this factory from Guice.
 */
package com.dorviza.webcenter.cadxserver;

public interface CadxFactory {

    CadXInterface create(CadXAuthorisationSupplier authSupplier);
}
