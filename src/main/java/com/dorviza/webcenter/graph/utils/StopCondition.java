package com.dorviza.webcenter.graph.utils;

/**
 * Asked by a running import whether it should stop before going on.
 */
@FunctionalInterface
public interface StopCondition {

	boolean shouldStop();
}
