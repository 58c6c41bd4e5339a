/*
 * Tests the tunnel server from the remote side: a client actor system whose only route to the
 * server is server.transport. One test connects a data session by asking the session's actor with
 * stream refs, then passes text both ways. The other feeds serialized foreign objects to transport
 * and expects a Problem reply. Each test shuts the server down in finally.
 */
package com.dorviza.webcenter.wstunnel.server

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, ObjectInputStream, ObjectOutputStream}
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import java.util.zip.{GZIPInputStream, GZIPOutputStream}

import akka.Done
import akka.actor.ActorSystem
import akka.pattern.ask
import akka.stream.scaladsl.{Keep, Sink, Source, StreamRefs}
import akka.util.Timeout
import com.dorviza.webcenter.transport.{Problem, WCRClientTransport, WCRTransport}
import com.dorviza.webcenter.wstunnel.impl.{Connect, RemoteMsg, TxtMsg, WWSSessionIdImpl}
import com.typesafe.config.ConfigFactory
import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import org.junit.jupiter.api.Test

import scala.concurrent.Await
import scala.concurrent.duration._

/**
 * The server as WebSocketTunnelTMBean starts it; the test plays the remote client, whose actor
 * system reaches the server only through WWSTunnelServer.transport.
 */
class WWSTunnelServerTest {

  @Test
  def textMessagesGoThroughADataSession(): Unit = {
    val server = WWSTunnelServer.make()
    implicit val client: ActorSystem = ActorSystem("WWSTunnelClient", WCRTransport.set.clientAkkaTransport(ConfigFactory.load()))
    try {
      // Installing the transport must come before the actor selection below, since the client has
      // no other route to the server.
      WCRClientTransport(client).installTransport(server.transport)
      val received = new LinkedBlockingQueue[String]()
      val session = server.newDataTopic().newSession(new WWSDataSessionListener {
        override def receiveTextMessage(s: WWSDataSession, message: String): Unit = received.put(message)
        override def onConnect(s: WWSDataSession): Unit = received.put("connected")
      })
      val id = session.id.asInstanceOf[WWSSessionIdImpl]

      // Source.maybe never emits unless completed, so the stream stays open after "hello" instead
      // of finishing the inbound side.
      val toServer = Source.single[RemoteMsg](TxtMsg("hello")).concat(Source.maybe).runWith(StreamRefs.sourceRef())
      // Sink.head completes fromServer with the first message the server pushes into toClient.
      val (toClient, fromServer) = StreamRefs.sinkRef[RemoteMsg]().toMat(Sink.head)(Keep.both).run()
      val connected = client.actorSelection(id.actorPath).ask(Connect(id, toServer, toClient))(Timeout(60.seconds))
      assertEquals(Done, Await.result(connected, 60.seconds))

      // The two callbacks may arrive in either order, so they are compared as a set; a poll
      // timeout yields null and fails the check.
      assertEquals(Set("connected", "hello"), Set(received.poll(30, SECONDS), received.poll(30, SECONDS)))
      session.sendTextMessage("world")
      assertEquals(TxtMsg("world"), Await.result(fromServer, 30.seconds))
    } finally {
      Await.ready(client.terminate(), 30.seconds)
      server.shutdown().toCompletableFuture.get(30, SECONDS)
    }
    // Once the shutdown future completes, the server's actor system must already be terminated.
    assertTrue(server.system.whenTerminated.isCompleted)
  }

  /** Bytes that hold no message of the transport, or an array longer than a pack's payload, are refused before they are built. */
  @Test
  def otherObjectsAreRefusedUnread(): Unit = {
    val server = WWSTunnelServer.make()
    // Gzipped Java serialization of obj goes into transport, and the reply bytes are decoded the
    // same way.
    def reply(obj: AnyRef): Any = {
      val bytes = new ByteArrayOutputStream()
      val out = new ObjectOutputStream(new GZIPOutputStream(bytes))
      try out.writeObject(obj) finally out.close()
      new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(server.transport(bytes.toByteArray)))).readObject()
    }
    try {
      // The ArrayList covers the non-message case; the 1024*1024-byte array covers the over-long
      // array case.
      for (obj <- Seq(new java.util.ArrayList[String](), new Array[Byte](1024 * 1024))) {
        val problem = reply(obj)
        assertTrue(problem.asInstanceOf[Problem].msg.contains("REJECTED"), problem.toString)
      }
    } finally server.shutdown().toCompletableFuture.get(30, SECONDS)
  }
}
