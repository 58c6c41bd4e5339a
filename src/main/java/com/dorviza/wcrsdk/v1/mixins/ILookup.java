package com.dorviza.wcrsdk.v1.mixins;

import java.util.Optional;

/**
 * Finds an entity by its ID or its name; the ID wins when both are given.
 */
public interface ILookup {

    Optional<String> id();

    Optional<String> name();
}
