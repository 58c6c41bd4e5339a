package com.dorviza.webcenter.wstunnel.impl

import java.util.concurrent.atomic.AtomicLong

import akka.util.ByteString
import com.dorviza.webcenter.wstunnel.WWSTopicId
import com.dorviza.webcenter.wstunnel.impl.WWSRandom.randomByteString
import org.apache.commons.codec.binary.Base64

case class WWSTopicIdImpl(id:Long,secret:ByteString) extends WWSTopicId  {
  override lazy val toString: String = WWSTopicIdImpl.toString(this)
}

object WWSTopicIdImpl {
  import Base64._

  val randomBytes = 32
  private val counter = new AtomicLong(1L)

  /**
    * Encodes the counter bytes followed by the secret as URL-safe Base64.
    *
    */
  def toString( in : WWSTopicIdImpl ) : String = {
    // id bytes are minimal two's complement of variable length (id 1 gives one byte, 300 gives
    // two); apply(String) recovers them only by treating the last randomBytes bytes as the secret.
    val countBytes = BigInt(in.id).toByteArray
    encodeBase64URLSafeString(countBytes ++ in.secret)
  }

  def apply( in : String ) : WWSTopicIdImpl = {
    val bytes = decodeBase64(in)
    val random = bytes.takeRight(randomBytes)
    val countBytes = bytes.dropRight(randomBytes)
    // Input decoding to randomBytes bytes or fewer leaves this empty, and BigInt of an empty array
    // throws.
    val bi = BigInt(countBytes)
    WWSTopicIdImpl(bi.longValue(),ByteString.fromArrayUnsafe(random))
  }

    /**
      * Unique, transient, identified, provides some basic security so that topicId's,
      * in particular unclaimed ones cannot be guessed easily (simply incrementing a counter)
      *
      * @return unique topicId
      */
  def apply() = new WWSTopicIdImpl(counter.getAndIncrement(),randomByteString(randomBytes))
}
