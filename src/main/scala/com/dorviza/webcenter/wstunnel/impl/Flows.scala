package com.dorviza.webcenter.wstunnel.impl

import java.io.IOException
import java.nio.charset._

import akka.NotUsed
import akka.actor.ActorSystem
import akka.http.scaladsl.model.ws._
import akka.http.scaladsl.util.FastFuture
import akka.stream.scaladsl.{Flow, Source, StreamRefs}
import akka.stream.{Attributes, Materializer, OverflowStrategy}
import akka.util.ByteString
import org.slf4j.{Logger, LoggerFactory}

import scala.concurrent.ExecutionContext
import scala.concurrent.duration.FiniteDuration

object Flows {
  private val eskoLog: Logger = LoggerFactory.getLogger(getClass)

  // UTF-8 lead byte masks
  private val extMask: Byte = 0x80.toByte
  private val byte2Mask: Byte = 0xC0.toByte
  private val byte3Mask: Byte = 0xE0.toByte
  private val byte4Mask: Byte = 0xF0.toByte
  private val byte5Mask: Byte = 0xF8.toByte
  private val byte6Mask: Byte = 0xFC.toByte

  /**
   * Longest masks come first because a longer lead byte also matches every shorter mask, e.g. 0xF0
   * matches 0xE0 and 0xC0.
   */
  private val lookup: Seq[(Byte, Int)] = Seq((byte6Mask, 6), (byte5Mask, 5), (byte4Mask, 4), (byte3Mask, 3), (byte2Mask, 2))

  /** Returns a flow which transform a stream of ByteStrings into
    * a stream of Strings such that regardless of how the bytes get chunked,
    * multi-byte characters are correctly returned
    */
  val utf8Decode: Flow[ByteString, String, NotUsed] =
    Flow[ByteString]
      .scan((ByteString.empty, ByteString.empty)) {
        case ((carry, _), in) =>
          if (carry.size > 100) {
            // fail early ... this should really never be the case
            throw new IllegalStateException("UTF8 char cannot be larger than 6 bytes")
          }

          val concat = carry ++ in

          // A start byte is ASCII (top bit clear) or a lead byte (top two bits set); continuation
          // bytes 10xxxxxx are skipped.
          val lastStart = concat.lastIndexWhere { b =>
            (b & extMask) == 0 || (b & byte2Mask) == byte2Mask
          }
          lastStart match {
            case -1 =>
              // No *start* bytes, so carry it all over
              (concat, ByteString.empty)
            case n if (concat(n) & extMask) == 0 =>
              // No bytes were carried over
              ByteString.empty -> concat
            case n =>
              val b = concat(n)
              // The match above ensures this byte has its top two bits set, so it matches at least
              // byte2Mask and find cannot return None.
              val bytes = lookup
                .find {
                  case (mask, _) => (b & mask) == mask
                }
                .get
                ._2

              if (n + bytes == concat.size) {
                // We've got the right number of bytes, so send it all
                ByteString.empty -> concat
              } else {
                // Example: bytes 41 E2 82 give n=1 and a 3-byte lead; 1+3 != 3, so 41 is emitted
                // and E2 82 are carried into the next element.
                val (emit, carry) = concat.splitAt(n)
                carry -> emit
              }
          }
      }
      .collect {
        // Drops the empty seed that scan emits first and steps where everything was carried.
        case (_, bs) if bs.nonEmpty => bs.utf8String
      }

  val utf8Encode: Flow[String, ByteString, NotUsed] = Flow[String].collect {
    // Empty strings are dropped so no empty ByteString reaches the limiter or chunker.
    case str if str.nonEmpty => ByteString.apply(str)
  }

  def chunker(bytes: Int): Flow[ByteString, ByteString, NotUsed] = Flow[ByteString].via(new Chunker(bytes))

  /**
    * Returns a flow which will respond to any message it receives with itself.
    */
  val messageEcho: Flow[Message, Message, NotUsed] = Flow[Message]

  /** Returns a flow which will convert a streamed message into strict message (by sucking up the stream) */
  def toStrict(timeout: FiniteDuration)(implicit mat: Materializer): Flow[Message, Message, NotUsed] =
    // Parallelism 1 keeps messages in order and strictifies one at a time.
    Flow[Message]
      .mapAsync(1) {
        case bm: BinaryMessage.Strict   => FastFuture.successful(bm)
        case tm: TextMessage.Strict     => FastFuture.successful(tm)
        case bm: BinaryMessage.Streamed => bm.toStrict(timeout)
        case tm: TextMessage.Streamed   => tm.toStrict(timeout)
      }

  /** Fails the stream once the total number of bytes reaches the given size; -1 means no limit */
  def streamSizeLimiter(size: Int): Flow[ByteString, ByteString, NotUsed] = {
    size match {
      case -1 => Flow[ByteString]
      case _ =>
        // Any size below 1 other than -1 is clamped to 1, so the first non-empty chunk fails.
        val finalSize = Math.max(1L, size.toLong)
        // scan emits its seed first; collect then drops it and empty chunks so they never trip the
        // check.
        Flow[ByteString]
          .scan((0L, ByteString.empty)) {
            case ((counter, _), data) =>
              (counter + data.size, data)
          }
          .collect {
            case counted @ (_, data) if data.nonEmpty => counted
          }
          .map {
            case (counter, data) =>
              // Inclusive: with size 10, chunks of 4 and 6 bytes reach 10 and fail.
              if (counter >= finalSize) {
                val msg = "message limit exceeded"
                eskoLog.error(msg)
                throw new IOException(msg)
              } else {
                eskoLog.trace("bytes {}", counter)
                data
              }
          }
    }
  }

  /** Async boundary with input and output buffers of half the given size each */
  def asyncBuffer[T](size: Int): Flow[T, T, NotUsed] =
    // Example: size 64 gives 32-element input buffers and a 32-element backpressuring buffer.
    Flow[T].async
      .addAttributes(Attributes.inputBuffer(size / 2, size / 2))
      .buffer(size / 2, OverflowStrategy.backpressure)
}

trait Flows {

  implicit def system: ActorSystem

  private[this] implicit def _config = system.settings.config

  private[this] implicit def _exec: ExecutionContext = system.dispatcher

  protected implicit def mat: Materializer

  import Flows._

  lazy val chunkSize = WWSTunnelImpl.shared.get.chunkSize
  def chunkBuffer: Int

  /**
    * Builds Flow that will transform received Messages into RemoteMsg which could be sent over the wire
    * @param sizeLimit - maximal size of the stream, if exceeded the stream will be aborted
    */
  def remoteEncode(sizeLimit: Int = -1): Flow[Message, RemoteMsg, NotUsed] =
    Flow[Message].mapAsync(1)(remoteEncoder(sizeLimit))

  /**
    * Internals of `remoteEncode` flow
    */
  private[this] def remoteEncoder(sizeLimit: Int): Message => scala.concurrent.Future[RemoteMsg] = {
    case bm: BinaryMessage.Strict =>
      val bs: ByteString = bm.data
      // Oversized strict data is rewrapped as a one-element stream so it takes the chunked path
      // below.
      if (bs.length > chunkSize) // too big for single message
        remoteEncoder(sizeLimit)(BinaryMessage(Source.single(bs)))
      else // single strict message
        FastFuture.successful(BinMsg(bs))

    case tm: TextMessage.Strict =>
      val s: String = tm.text
      // UTF-8 needs at least one byte per UTF-16 char, so longer strings always exceed chunkSize.
      // The byte count is computed only when six bytes per char could exceed it, e.g. chunkSize
      // 1000 skips it for 150 chars.
      if (s.length > chunkSize || // too big for single message
          (s.length * 6 > chunkSize && s.getBytes(StandardCharsets.UTF_8).length > chunkSize))
        remoteEncoder(sizeLimit)(TextMessage(Source.single(s)))
      else
        FastFuture.successful(TxtMsg(s))

    case bm: BinaryMessage.Streamed =>
      FastFuture.successful(BinStream(bm.dataStream
        .via(asyncBuffer(chunkBuffer))
        .via(streamSizeLimiter(sizeLimit))
        .via(chunker(chunkSize))
        .via(asyncBuffer(chunkBuffer))
        .runWith(StreamRefs.sourceRef())))

    case tm: TextMessage.Streamed =>
      // Strings are encoded before the limiter and chunker, so both count UTF-8 bytes, and chunks
      // may cut a character in two.
      FastFuture.successful(TxtStream(tm.textStream
        .via(asyncBuffer(chunkBuffer))
        .via(utf8Encode)
        .via(streamSizeLimiter(sizeLimit))
        .via(chunker(chunkSize))
        .via(asyncBuffer(chunkBuffer))
        .runWith(StreamRefs.sourceRef())))
  }

  /**
    * Builds Flow that will transform received RemoteMsg into Messages
    */
  lazy val remoteDecode: Flow[RemoteMsg, Message, NotUsed] = Flow[RemoteMsg].map(remoteDecoder)

  /**
    * Internals of `remoteDecode` flow
    */
  private[this] lazy val remoteDecoder: RemoteMsg => Message = {
    case BinMsg(data) => BinaryMessage(data)
    case TxtMsg(data) => TextMessage(data)
    case ss: BinStream =>
      val srcDec: Source[ByteString, NotUsed] = ss.source.source
        .via(asyncBuffer(2 * chunkBuffer))
      BinaryMessage(srcDec)
    case ss: TxtStream =>
      // utf8Decode reassembles characters that the sending chunker split across elements.
      val srcDec: Source[String, NotUsed] =
        ss.source.source
          .via(asyncBuffer(chunkBuffer))
          .via(utf8Decode)
          .via(asyncBuffer(chunkBuffer))
      TextMessage(srcDec)
  }

  /**
    * Builds Flow that collects streamed RemoteMsg into strict ones
    */
  lazy val remoteStrict: Flow[RemoteMsg, RemoteStrictMsg, NotUsed] = Flow[RemoteMsg].mapAsync(1)(remoteStricter)

  private[this] lazy val remoteStricter: RemoteMsg => scala.concurrent.Future[RemoteStrictMsg] = {
    case rs: RemoteStrictMsg => FastFuture.successful(rs)
    case BinStream(src) =>
      src.source.via(asyncBuffer(chunkBuffer)).runFold(ByteString.empty)(_ ++ _).map(BinMsg(_))
    case TxtStream(src) =>
      src.source
        .via(asyncBuffer(chunkBuffer))
        .via(utf8Decode)
        .runFold(new StringBuilder)(_ append _)
        .map(sb => TxtMsg(sb.toString()))
  }

}
