package com.dorviza.util.actors;

/**
 * Creates the actor behind a new actor reference.
 */
public interface ActorGenerator {

    Actor generate(ID id);
}
