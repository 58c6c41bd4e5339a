/*
 * Tunnel handle that exposes its Akka ActorSystem and an asynchronous shutdown completing without
 * a value.
 */
package com.dorviza.webcenter.wstunnel;

import akka.actor.ActorSystem;

import java.util.concurrent.CompletionStage;

public interface WWSTunnel {

  CompletionStage<Void> shutdown();

  ActorSystem system();

}
