package com.dorviza.util.actors;

/**
 * Base class of the application's actors.
 */
public abstract class AbstractActor implements Actor {
}
