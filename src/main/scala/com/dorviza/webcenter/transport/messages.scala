package com.dorviza.webcenter.transport

import java.util.concurrent.atomic.AtomicLong

import akka.actor.Address

/**
  * Design notes:
  * '''THIS IS AN AKKA SPECIFIC IMPLEMENTATION'''
  * We send two AKKA specific messages:
  *  - Query
  *  - Pack which wraps the actual message sent with the src and dest address.
  * Lastly, we use Problem, which we also pass upstream. Upstream in the actor system,
  * they want to be able to check for what went wrong and change the behavior of the overall
  * system if required. This is the reason why we forward it as
  * a First Class citizen.
  */

/**
  * Generic trait for all messages in the system
  */
private[transport] trait Msg extends Serializable

/**
  * Trait for all Signals used by distributed Akka
  */
private[transport] trait Signal extends Msg

/**
  * A query sent by an actorRef newly created to find its pair on the remote side
  *
  * @param dest the desired destination address
  */
private[transport] case class Query(dest: Address)

/**
  * A transport wrapper: Adds the a application level src and destination address to the message
  * @param src the sourceAddress
  * @param dest the destination address specified by the actorRef
  * @param msg the actual message
  */
private[transport] case class Pack(src: Address, dest: Address, msg: Msg)

/**
  * Trait to report Problems occurring in the transport layer
  */
trait Problem extends Msg {
  /**
    * A internal tracking id set for logging purposes
    */
  val id: Long = Problem.idCounter.getAndIncrement()

  /**
    * Return the problem description. Can be called multiple times, should return the same result.
    */
  def msg: String

  /**
   * Prefixes the tracking id, so id 3 with msg "timeout" prints "3: timeout". ProblemException
   * uses this text as its message.
   */
  override def toString(): String = s"$id: $msg"
}

object Problem extends Serializable {
  /**
   * Shared by every Problem created in this JVM, so ids follow creation order and are unique only
   * within one process.
   */
  private val idCounter = new AtomicLong(0)

  private[transport] def apply(msg: String): Problem = {
    // captured under another name, since the member msg would shadow the parameter
    val _msg = msg
    new Problem {
      override def msg: String = _msg
    }
  }
}

/**
 * The message text is fixed when the exception is built. Later msg calls are not consulted.
 */
class ProblemException(problem: Problem) extends Exception(problem.toString)
