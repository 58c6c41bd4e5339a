package com.dorviza.webcenter.actor

import akka.actor.{Actor, ActorSystem}
import com.typesafe.config.Config
import org.slf4j.LoggerFactory

import scala.concurrent.ExecutionContextExecutor

/**
 * The root class of Actor in the system.
 * - It provides an eskoLog
 * - It exposes the actor system
 * - It provides a default execution context
 */
trait WCRActor extends Actor {
  /**
   * The logger is named after the concrete subclass rather than WCRActor, and is only created on
   * first use.
   */
  lazy val eskoLog = LoggerFactory.getLogger(this.getClass)
  implicit val system: ActorSystem = context.system
  implicit val config: Config = context.system.settings.config
  implicit val exec: ExecutionContextExecutor = system.dispatcher
}
