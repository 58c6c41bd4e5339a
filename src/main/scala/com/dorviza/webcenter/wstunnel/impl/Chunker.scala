package com.dorviza.webcenter.wstunnel.impl

import akka.stream._
import akka.stream.stage.{GraphStage, GraphStageLogic, InHandler, OutHandler}
import akka.util.ByteString

/**
  * Chunk up this stream into chunks of the given maximum size. Can be used to break a stream of bytes into smaller chunks.
  *
  * @param chunkSize the maximum chunk size in bytes
  */
private class Chunker(val chunkSize: Int) extends GraphStage[FlowShape[ByteString, ByteString]] {

  /**
   * Pulling stops at two chunks, bounding the buffer to that plus one upstream element.
   */
  private val bufferLimit = chunkSize * 2

  val in = Inlet[ByteString]("Chunker.in")
  val out = Outlet[ByteString]("Chunker.out")

  override val shape = FlowShape.of(in, out)

  override def createLogic(inheritedAttributes: Attributes): GraphStageLogic = new GraphStageLogic(shape) {

    // use a Buffer scoped to the lifetime of the GraphStageLogic, i.e. the operator and its connected stages
    private var buffer = ByteString.empty

    private def tryPush(): Unit = {
      // Before upstream closes, only full chunks go out; a short final chunk is pushed only
      // afterwards.
      if (isAvailable(out) && ((buffer.nonEmpty && isClosed(in)) || buffer.size >= chunkSize)) {
        val (chunk, nextBuffer) = buffer.splitAt(chunkSize)
        buffer = nextBuffer
        push(out, chunk)
      }

      // Completion waits for an empty buffer; each later pull drains one more chunk.
      if (buffer.isEmpty && isClosed(in)) {
        completeStage()
      }
    }

    private def tryPull(): Unit = {
      // Avoids pulling twice, which the stage API rejects.
      if (buffer.size < bufferLimit && !isClosed(in) && !hasBeenPulled(in) && !isAvailable(in)) {
        pull(in)
      }
    }

    setHandler(out, new OutHandler {
      override def onPull(): Unit = {
        tryPush()
        tryPull()
      }
    })

    setHandler(
      in,
      new InHandler {
        override def onPush(): Unit = {
          buffer ++= grab(in)
          tryPush()
          tryPull()
        }

        override def onUpstreamFinish(): Unit =
          tryPush()
      }
    )
  }
}
