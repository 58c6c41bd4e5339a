/*
 * Produces random byte strings from a per-thread SecureRandom that is reseeded with the nanosecond
 * clock before each four-byte draw.
 */
package com.dorviza.webcenter.wstunnel.impl

import java.security.SecureRandom

import akka.util.ByteString

object WWSRandom {

  private val random = new ThreadLocal[SecureRandom]() {
    override def initialValue() = {
      val rnd = SecureRandom.getInstance("SHA1PRNG")
      // draw once so the instance seeds itself; later setSeed calls only add to that seed
      rnd.nextInt()
      rnd
    }
  }

  def reseedRandom: SecureRandom = {
    val rnd = random.get()
    rnd.setSeed(System.nanoTime())
    rnd
  }

  def randomByteString(bytes : Int): ByteString = {
    // Adds one whole int even when bytes divides by four: 32 bytes gives 9 ints, or 36 bytes,
    // trimmed to 32 by take.
    val fullInt = (bytes/4) + 1
    Iterator.fill(fullInt) {
      reseedRandom.nextInt
    }.map(i => {
      val arr = new Array[Byte](4)
      java.nio.ByteBuffer.wrap(arr).putInt(i)
      ByteString.fromArrayUnsafe(arr)
    }).foldLeft(ByteString.empty)( _ ++ _ )
      .take(bytes)
      .compact
  }

}
