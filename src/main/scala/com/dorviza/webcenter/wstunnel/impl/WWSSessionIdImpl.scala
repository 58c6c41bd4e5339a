/*
 * Identifies a tunnel session by topic, a process-wide increasing number and a 32-byte random
 * secret, and maps it to an actor path below the tunnel root.
 */
package com.dorviza.webcenter.wstunnel.impl

import java.util.concurrent.atomic.AtomicLong

import akka.actor.ActorPath
import akka.util.ByteString
import com.dorviza.webcenter.wstunnel.{WWSSessionId, WWSTunnelType}

case class WWSSessionIdImpl(topic: WWSTopicIdImpl, session : Long, secret : ByteString, tunnelType : WWSTunnelType) extends WWSSessionId {
  /**
   * The path is not serialized, so it is rebuilt lazily on first use after deserialization.
   */
  @transient
  lazy val actorPath: ActorPath = WWSConstants.tunnelRootPath / topic.toString / session.toString

  override def toString() = s"$tunnelType:$topic/$session"
}

object WWSSessionIdImpl {
  private val counter = new AtomicLong(0L)
  def apply(topic: WWSTopicIdImpl, tunnelType : WWSTunnelType) : WWSSessionIdImpl = new WWSSessionIdImpl(topic, counter.getAndIncrement(), WWSRandom.randomByteString(32), tunnelType)
}
