/*
 * Messages sent through the tunnel: strict variants carry a whole payload, and stream variants
 * carry a SourceRef of byte chunks.
 */
package com.dorviza.webcenter.wstunnel.impl

import akka.stream.SourceRef
import akka.util.ByteString

sealed trait RemoteMsg
trait RemoteStrictMsg                                 extends RemoteMsg
/**
 * Text travels as UTF-8 bytes, so the receiver must decode characters that are split across
 * chunks.
 */
case class TxtStream(source: SourceRef[ByteString])   extends RemoteMsg
case class BinStream(source: SourceRef[ByteString])   extends RemoteMsg
case class BinMsg(data: ByteString)                   extends RemoteStrictMsg
