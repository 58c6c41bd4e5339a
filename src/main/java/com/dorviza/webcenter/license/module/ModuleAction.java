package com.dorviza.webcenter.license.module;

/**
 * An action of a licensed module whose use the licence counts.
 */
public interface ModuleAction {
}
