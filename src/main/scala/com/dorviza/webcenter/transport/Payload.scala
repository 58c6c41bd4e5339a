/*
 * Wraps raw bytes as a package-private Msg, and its companion builds one from an Akka ByteString.
 */
package com.dorviza.webcenter.transport

import akka.util.ByteString

private[transport] case class Payload(bytes: Array[Byte]) extends Msg
private[transport] object Payload { def apply(bytes: ByteString): Payload = Payload(bytes.toArray) }
