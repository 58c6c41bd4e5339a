/*
 * Manages websocket tunnel topics and sessions as an Akka extension. A single server actor creates
 * proxy or data topics, records them in a shared map and watches their actors; when a topic actor
 * ends, the topic is removed and its listener's onClose runs. Each topic owns an actor that
 * creates session child actors, keeps the session map, notifies listeners of new and closed
 * sessions, and stops after an idle timeout when no sessions remain. A session actor moves from
 * start to connecting to running once it gets a Connect message. Proxy sessions forward client
 * frames through a websocket client to the topic's target, while data sessions hand frames to
 * listener code through stream queues.
 */
package com.dorviza.webcenter.wstunnel.server.impl

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

import akka.{Done, NotUsed}
import akka.actor._
import akka.http.scaladsl.Http
import akka.http.scaladsl.model.Uri
import akka.http.scaladsl.model.ws._
import akka.pattern.{ask, pipe}
import akka.stream
import akka.stream.scaladsl.{Flow, Keep, Sink, Source}
import akka.stream.{ActorMaterializer, OverflowStrategy, QueueOfferResult}
import akka.util.{ByteString, Timeout}
import com.dorviza.webcenter.actor.WCRActor
import com.dorviza.webcenter.wstunnel.impl._
import com.dorviza.webcenter.wstunnel.server._
import com.dorviza.webcenter.wstunnel.{WWSSessionId, WWSTopicId}
import com.typesafe.config.Config
import org.slf4j.LoggerFactory

import scala.collection.JavaConverters._
import scala.compat.java8.OptionConverters._
import scala.concurrent.duration.FiniteDuration
import scala.concurrent.{Await, ExecutionContext, Future, Promise, blocking}
import scala.reflect.ClassTag
import scala.util.{Failure, Success, Try}

/**
 * Akka creates one WWSTunnelServerMgmt per ActorSystem through this id, on first lookup.
 */
object WWSTunnelServerMgmt extends ExtensionId[WWSTunnelServerMgmt] with ExtensionIdProvider {
  /**
   * Common erased topic type that proxy and data topics are cast to, so both can share one map.
   */
  private[impl] type TopicImpl = WWSTopicImpl[WWSSession, WWSSessionListener[WWSSession], WWSTopic[WWSSession, WWSSessionListener[WWSSession]], WWSTopicListener[WWSSession, WWSTopic[WWSSession, WWSSessionListener[WWSSession]]]]

  def apply()(implicit system: ActorSystem): WWSTunnelServerMgmt = super.apply(system)

  override def lookup(): WWSTunnelServerMgmt.type = WWSTunnelServerMgmt

  override def createExtension(system: ExtendedActorSystem): WWSTunnelServerMgmt =
    new WWSTunnelServerMgmt(system)
}

final class WWSTunnelServerMgmt(system: ExtendedActorSystem) extends Extension {

  private implicit val config: Config = system.settings.config
  /**
   * Used by the asks in newProxyTopic and newDataTopic, so a topic creation with no reply in time
   * fails the returned future.
   */
  private implicit val askTimeout: Timeout = WWSTunnelServerImpl.get.timeout
  private implicit val mat: stream.ActorMaterializer = ActorMaterializer(namePrefix = Some("wwst"))(system)

  import WWSTunnelServerMgmt._

  /**
   * Immutable snapshot keyed by topic id string. Only the server actor assigns it; other threads
   * read it without locks and always see a whole map.
   */
  @volatile private[impl] var topics: Map[String, TopicImpl] = Map.empty

  /**
   * Created with the extension under the fixed tunnelRoot name; topic actors become its children,
   * since topics are built with its context.
   */
  private val actor = system.actorOf(Props(new WWSTunnelServerActor(this)), WWSConstants.tunnelRoot)

  /**
   * Filters the current snapshot and copies it into a Vector, so later map updates do not change
   * the result.
   */
  def findTopics(filter: TopicImpl => Boolean): Seq[TopicImpl] = {
    topics.values.collect({ case t: TopicImpl if filter(t) => t }).toVector
  }

  def getTopic(id: WWSTopicId): Option[TopicImpl] = topics.get(id.toString)

  def listTopics(): Seq[TopicImpl] = topics.values.map(t => t).toVector

  /**
   * Creation goes through the actor so that building and registering topics happen one at a time;
   * mapTo fails the future if the reply is not a WWSProxyTopic.
   */
  def newProxyTopic(target: Uri, idleTimeOut: Option[FiniteDuration], listener: WWSTopicListener[WWSSession, WWSProxyTopic]): Future[WWSProxyTopic] =
    (actor ? MakeProxyTopic(target, idleTimeOut, listener)).mapTo[WWSProxyTopic]

  def newDataTopic(idleTimeOut: Option[FiniteDuration], listener: WWSTopicListener[WWSDataSession, WWSDataTopic]): Future[WWSDataTopic] =
    (actor ? MakeDataTopic(idleTimeOut, listener)).mapTo[WWSDataTopic]
}

private case class MakeProxyTopic(target: Uri, idleTimeOut: Option[FiniteDuration], listener: WWSTopicListener[WWSSession, WWSProxyTopic])

private case class MakeDataTopic(idleTimeOut: Option[FiniteDuration], listener: WWSTopicListener[WWSDataSession, WWSDataTopic])

private class WWSTunnelServerActor(holder: WWSTunnelServerMgmt)(implicit val mat: stream.Materializer) extends WCRActor {

  import WWSTunnelServerMgmt._

  def receive: Receive = {
    case MakeProxyTopic(target, idleTimeOut, listener) =>
      val topic = new WWSProxyTopicImpl(target, idleTimeOut, listener)(context)
      // The topic is registered before the reply, so a caller that receives it can already find it
      // through getTopic.
      holder.topics += topic.id.toString -> topic.asInstanceOf[TopicImpl]
      // Watching means the topic's Terminated message later drops it from the map.
      context.watch(topic.actor)
      sender() ! topic
    case m: MakeDataTopic =>
      val topic = new WWSDataTopicImpl(m.idleTimeOut, m.listener)(context)
      holder.topics += topic.id.toString -> topic.asInstanceOf[TopicImpl]
      context.watch(topic.actor)
      sender() ! topic
    case Terminated(actor) =>
      // Splits the map on the dead actor ref, keeps the rest, and runs each removed topic's close
      // callback on exec so listener code never blocks this actor.
      val (keep, remove) = holder.topics.partition(_._2.actor != actor)
      holder.topics = keep
      remove.foreach { case (_, t) => exec.execute(() => blocking(t.signalClose())) }
  }
}

/**
 * Base for both topic kinds; the ClassTag on S lets the `case s: S` in findSessions check the
 * runtime class of each session.
 */
private sealed abstract class WWSTopicImpl[S <: WWSSession : ClassTag, L <: WWSSessionListener[S], T <: WWSTopic[S, L], TL <: WWSTopicListener[S, T]](private[impl] val idleTimeOut: Option[FiniteDuration])
                                                                                                                                 (makeActor: ActorRefFactory)
                                                                                                                                 (implicit val config: Config, val mat: stream.Materializer) extends WWSTopic[S, L] {
  type SessionImpl = WWSSessionImpl[S, L, T, TL]

  override val id = WWSTopicIdImpl()

  private[impl] implicit val timeout: Timeout = WWSTunnelServerImpl.get.timeout

  override val metadata = new ConcurrentHashMap[AnyRef, AnyRef]()

  /**
   * Same single-writer snapshot as topics: only the topic actor assigns it, readers on other
   * threads use it without locks.
   */
  @volatile
  private[impl] var sessions: Map[WWSSessionIdImpl, SessionImpl] = Map.empty

  /**
   * Started while the topic is constructed, named by the topic id; the actor gets newSession as a
   * function so each subclass builds its own session type.
   */
  private[impl] val actor = makeActor.actorOf(Props(new WWSTopicActor[S, L, T, TL](this, newSession(_, _))), id.toString)

  /**
   * The actor stops after handling the messages already queued; its Terminated message then makes
   * the server actor remove the topic and signal close.
   */
  override def close(): Unit = {
    actor ! PoisonPill
  }

  private[impl] def newSession(listener: L, makeActor: ActorRefFactory): SessionImpl

  override def listSessions(): java.util.List[S] = {
    sessions.values.map(_.asInstanceOf[S]).toVector.asJava
  }

  override def findSessions(p: java.util.function.Predicate[S]): java.util.List[S] = {
    sessions.values.collect({ case s: S if p.test(s) => s }).toVector.asJava
  }

  override def getSession(id: WWSSessionId): java.util.Optional[S] =
    // The id is cast to WWSSessionIdImpl, so an id of any other class throws ClassCastException.
    sessions.get(id.asInstanceOf[WWSSessionIdImpl]).map(_.asInstanceOf[S]).asJava

  override def newSession(listener: L): S = {
    // Blocks the calling thread until the topic actor replies or the timeout passes. Called from
    // inside the topic actor, it would wait out the full timeout, because MakeSession cannot be
    // processed meanwhile.
    Await.result((actor ? MakeSession[S, L](listener)).mapTo[S], timeout.duration)
  }

  private[impl] def listener: TL

  private[impl] def signalClose(): Unit = blocking(listener.onClose(this.asInstanceOf[T]))
}

private class WWSProxyTopicImpl(target: Uri, idleTimeOut: Option[FiniteDuration], override private[impl] val listener: WWSTopicListener[WWSSession, WWSProxyTopic])
                               (makeActor: ActorRefFactory)(implicit config: Config, mat: stream.Materializer)
  extends WWSTopicImpl[WWSSession, WWSSessionListener[WWSSession], WWSProxyTopic, WWSTopicListener[WWSSession, WWSProxyTopic]](idleTimeOut)(makeActor) with WWSProxyTopic {

  /**
   * Built once from the target URI and reused for every proxy session's websocket connection.
   */
  private[impl] val req = WebSocketRequest(target)

  override private[impl] def newSession(listener: WWSSessionListener[WWSSession], makeActor: ActorRefFactory): WWSProxySessionImpl =
    new WWSProxySessionImpl(this, listener)(makeActor)
}

private class WWSDataTopicImpl(idleTimeOut: Option[FiniteDuration], override private[impl] val listener: WWSTopicListener[WWSDataSession, WWSDataTopic])
                              (makeActor: ActorRefFactory)(implicit config: Config, mat: stream.Materializer)
  extends WWSTopicImpl[WWSDataSession, WWSDataSessionListener, WWSDataTopic, WWSTopicListener[WWSDataSession, WWSDataTopic]](idleTimeOut)(makeActor) with WWSDataTopic {

  // session callbacks run on the dispatcher of the factory that created this topic
  override private[impl] def newSession(listener: WWSDataSessionListener, makeActor: ActorRefFactory): WWSDataSessionImpl =
    new WWSDataSessionImpl(this, listener)(makeActor)(config, mat, this.makeActor.dispatcher)
}

private class WWSTopicActor[S <: WWSSession, L <: WWSSessionListener[S], T <: WWSTopic[S, L], TL <: WWSTopicListener[S, T]]
(val holder: WWSTopicImpl[S, L, T, TL], newSession: (L, ActorRefFactory) => WWSSessionImpl[S, L, T, TL])
(implicit val mat: stream.Materializer) extends WCRActor {

  val meta: Seq[AnyRef] = Seq(holder.id)

  override def preStart(): Unit = {
    // With an idle timeout set, Akka sends ReceiveTimeout after each idle period with no messages,
    // again and again.
    holder.idleTimeOut.foreach(context.setReceiveTimeout(_))
  }

  def receive: Receive = {
    case MakeSession(listener) =>
      // The session is built with this actor's context, so its actor is a child that stops
      // together with the topic.
      val session = newSession(listener.asInstanceOf[L], context)
      holder.sessions += session.id -> session
      context.watch(session.actor)
      // The reply goes before onNewSession is scheduled, so the caller blocked in newSession is
      // released without waiting for listener code, which may run alongside it.
      sender() ! session
      exec.execute(() => blocking(holder.listener.onNewSession(holder.asInstanceOf[T], session.asInstanceOf[S])))
    case Terminated(actor) =>
      // Sessions whose actor ended are split off; their listeners' onClose runs on exec.
      val (kept, removed) = holder.sessions.partition(_._2.actor != actor)
      holder.sessions = kept
      removed.foreach { case (_, s) => exec.execute(() => blocking(s.listener.onClose(s.asInstanceOf[S]))) }
    case ReceiveTimeout =>
      // With live sessions the topic stays and the check repeats after the next idle period.
      if (holder.sessions.isEmpty) context.stop(self)
  }

  override def postStop(): Unit = {
    // Child sessions stop with this actor, so their Terminated messages are never handled here.
    val remaining = holder.sessions
    // Clearing first keeps readers from seeing sessions whose close is already signalled.
    holder.sessions = Map.empty
    remaining.foreach { case (_, s) => exec.execute(() => blocking(s.listener.onClose(s.asInstanceOf[S]))) }
  }
}

private abstract class WWSSessionImpl[S <: WWSSession, L <: WWSSessionListener[S], T <: WWSTopic[S, L], TL <: WWSTopicListener[S, T]]
(topicImpl: WWSTopicImpl[S, L, T, TL], val listener: L)
(makeActor: ActorRefFactory)
(implicit val mat: stream.Materializer) extends WWSSession {

  /**
   * Combines the owning topic's id with its tunnel type.
   */
  override val id = WWSSessionIdImpl(topicImpl.id, topic().tunnelType)
  override val metadata = new ConcurrentHashMap[AnyRef, AnyRef]()

  /**
   * Created as a child of the factory passed in (the topic actor's context), named by the session
   * part of the id.
   */
  private[impl] val actor = makeActor.actorOf(Props(new WWSSessionActor[S, L, T, TL](this)), id.session.toString)

  def close(): Unit = {
    actor ! PoisonPill
  }

  override def topic(): WWSTopic[WWSSession, WWSSessionListener[WWSSession]] =
    topicImpl.asInstanceOf[WWSTopic[WWSSession, WWSSessionListener[WWSSession]]]
}

private class WWSProxySessionImpl(val topicImpl: WWSProxyTopicImpl, listener: WWSSessionListener[WWSSession])
                                 (makeActor: ActorRefFactory)
                                 (implicit mat: stream.Materializer)
  extends WWSSessionImpl[WWSSession, WWSSessionListener[WWSSession], WWSProxyTopic, WWSTopicListener[WWSSession, WWSProxyTopic]](topicImpl, listener)(makeActor)

private class WWSDataSessionImpl(val topicImpl: WWSDataTopicImpl, listener: WWSDataSessionListener)
                                (makeActor: ActorRefFactory)
                                (implicit config: Config, mat: stream.Materializer, exec: ExecutionContext)
  extends WWSSessionImpl[WWSDataSession, WWSDataSessionListener, WWSDataTopic, WWSTopicListener[WWSDataSession, WWSDataTopic]](topicImpl, listener)(makeActor) with WWSDataSession {

  private val eskoLog = LoggerFactory.getLogger(classOf[WWSDataSessionImpl])

  private val timeout = WWSTunnelServerImpl.get.timeout

  /**
   * Completed when the session actor materializes the data stream; until then send waits on
   * sender's future and the receive loop has not started.
   */
  private[impl] val sender: Promise[stream.scaladsl.SourceQueueWithComplete[Message]] = Promise()
  private[impl] val receiver: Promise[stream.scaladsl.SinkQueueWithCancel[RemoteStrictMsg]] = Promise()

  /**
   * doneUp ends with the receive loop (end of input or a listener failure), doneDown with the
   * stream's termination.
   */
  private[impl] val doneUp = Promise[Done]
  private[impl] val doneDown = Promise[Done]

  // Only when both complete successfully does the actor get Done and stop; zip fails as soon as
  // either fails, and the failure goes to the actor as Status.Failure.
  doneUp.future.zip(doneDown.future).onComplete {
    case Success(_) => actor ! Done
    case Failure(ex) => actor ! Status.Failure(ex)
  }

  receiver.future.foreach(q => doReceive(q))

  /**
   * Pulls one message and hands it to the listener on exec; the next pull starts only after the
   * listener returns, so messages arrive one at a time and in order. With text a then b, b is
   * pulled only once receiveTextMessage for a has finished. Each step runs from a callback, so the
   * stack does not grow.
   */
  private def doReceive(q: stream.scaladsl.SinkQueueWithCancel[RemoteStrictMsg]): Unit = {
    def completeDelivery(yrt: Try[Unit]) = yrt match {
      case Success(_) => doReceive(q)
      case Failure(t) =>
        eskoLog.error("error wile invoking receive handler {}", Seq[AnyRef](id, t): _*)
        doneUp.failure(t)
    }

    q.pull().onComplete {
      case Success(Some(TxtMsg(t))) =>
        Future(blocking(listener.receiveTextMessage(this, t))).onComplete(completeDelivery(_))
      case Success(Some(BinMsg(b))) =>
        Future(blocking(listener.receiveBinaryMessage(this, b.toArray))).onComplete(completeDelivery(_))
      // None means the queue's stream completed, so the input side is finished.
      case Success(None) =>
        doneUp.success(Done)
      case Failure(t) =>
        eskoLog.error("error wile invoking receiving {}", Seq[AnyRef](id, t): _*)
        doneUp.failure(t)
    }
  }

  private def send(msg: Message): Unit = {
    // With the backpressure strategy, offer's future completes only when the buffer has room. The
    // caller blocks for up to timeout, and Await throws its own TimeoutException if no room frees
    // up in time.
    val fut = sender.future.flatMap(q => q.offer(msg));
    Await.result(fut, timeout) match {
      case QueueOfferResult.Enqueued =>
      case QueueOfferResult.Failure(t) => throw new IOException("session " + id + " message not sent", t)
      // Any result other than Enqueued, such as a closed queue, becomes an IOException for the
      // caller.
      case other => throw new IOException("session " + id + " message not sent: " + other)
    }
  }

  /**
   * fromArrayUnsafe wraps the array without copying it, so changing the array after the call
   * changes the queued message.
   */
  override def sendBinaryMessageUnsafe(bytes: Array[Byte]): Unit = send(BinaryMessage(ByteString.fromArrayUnsafe(bytes)))

  override def sendTextMessage(txt: String): Unit = send(TextMessage(txt))
}

private class WWSSessionActor[S <: WWSSession, L <: WWSSessionListener[S], T <: WWSTopic[S, L], TL <: WWSTopicListener[S, T]](holder: WWSSessionImpl[S, L, T, TL])
                                                                                                                              (implicit val mat: stream.Materializer)
  extends WCRActor with Flows {

  import Flows.asyncBuffer

  val metaId = holder.id

  val meta: Seq[AnyRef] = Seq(metaId)

  // private markers this actor sends to itself
  val TIMEOUT = new Object
  /**
   * Markers are plain Objects, so matching them is by identity and no outside message can equal
   * them.
   */
  val CONNECT = new Object()

  override val chunkBuffer = WWSTunnelServerImpl.get.chunkBuffer
  val proxyBuffer = WWSTunnelServerImpl.get.proxyBuffer
  val dataBuffer = WWSTunnelServerImpl.get.dataBuffer
  val freeRemoteEncode = remoteEncode(-1)

  /**
   * Holds the session-init timer so that a successful connect can cancel it.
   */
  var timer: Option[Cancellable] = None

  val http = Http(system)

  override def preStart(): Unit = {
    eskoLog.info("session {} created", meta: _*)
    // If CONNECT has not been handled by sessionInitTimeout, TIMEOUT reports an error and stops
    // the session.
    timer = Some(system.scheduler.scheduleOnce(WWSTunnelServerImpl.get.sessionInitTimeout, self, TIMEOUT))
  }

  override def postStop(): Unit = {
    eskoLog.info("session {} closed", meta: _*)
  }

  /**
   * Handled in every state. interest is the client waiting in connecting, which is told of a
   * failure; error stops the actor in both cases, and Done also stops it.
   */
  def shared(interest: Option[ActorRef] = None): Receive = {
    case Status.Failure(x) =>
      val msg = "session " + metaId + " issue"
      error(msg, x)
      interest.foreach(_ ! Status.Failure(new IOException(msg)))
    case Done =>
      eskoLog.info("session {} completed", meta: _*)
      context.stop(self)
  }

  def receive: Receive = start

  val start: Receive = ({
    case TIMEOUT =>
      error("session " + metaId + " timed out, before connect")
    // holder.id is a stable identifier here, so only a Connect for this session's own id matches;
    // any other id falls through to shared.
    case Connect(holder.id, source, sink) =>
      holder match {
        case h: WWSProxySessionImpl =>
          val ws = http.webSocketClientFlow(h.topicImpl.req)
          // Client frames are decoded, sent over the websocket to the target, and the replies
          // encoded back into the client's sink. watch(self) fails the stream if this actor stops.
          // The materialized values are the upgrade future and the stream's termination future.
          val (upgradeF, doneF) = source.source
            .watch(self)
            .via(asyncBuffer(proxyBuffer))
            .via(remoteDecode)
            .via(asyncBuffer(proxyBuffer))
            .viaMat(ws)(Keep.right)
            .via(asyncBuffer(proxyBuffer))
            .via(freeRemoteEncode)
            .via(asyncBuffer(proxyBuffer))
            .watchTermination()(Keep.both)
            .toMat(sink.sink)(Keep.left)
            .run()
          // proxy sessions count as connected once the upstream websocket upgrade succeeded
          upgradeF
            .map {
              case ValidUpgrade(_, _) => CONNECT
              // A rejected upgrade becomes ConnectFailed; a failed upgrade future arrives through
              // pipeTo as Status.Failure and goes to shared with the waiting client.
              case InvalidUpgradeResponse(response, cause) => ConnectFailed(s"${response.status}: $cause")
            }
            .pipeTo(self)
          // Completion of the proxy stream sends Done and stops the actor; a failure sends
          // Status.Failure.
          doneF.pipeTo(self)
        case h: WWSDataSessionImpl =>
          val queueSource =
            // Materializing the stream completes the session's sender and receiver promises, which
            // starts doReceive and unblocks pending sends.
            Source.queue[Message](dataBuffer, OverflowStrategy.backpressure)
              .mapMaterializedValue { q => h.sender.success(q); NotUsed }
          val queueSink =
            Sink.queue[RemoteStrictMsg]()
              .mapMaterializedValue { q => h.receiver.success(q); NotUsed }
          // for data sessions, client is connected immediately
          val flow = Flow.fromSinkAndSourceCoupled(queueSink, queueSource)
            .mapMaterializedValue { x => self ! CONNECT; x }
          source.source
            .watch(self)
            .via(asyncBuffer(dataBuffer))
            .via(remoteStrict)
            .via(asyncBuffer(dataBuffer))
            .via(flow)
            .via(asyncBuffer(dataBuffer))
            .via(freeRemoteEncode)
            .via(asyncBuffer(dataBuffer))
            .watchTermination()(Keep.right)
            .mapMaterializedValue(f => {f.onComplete(h.doneDown.complete); NotUsed})
            .runWith(sink.sink)
      }
      eskoLog.info("session {} connecting", meta: _*)
      // Keeps the sender of Connect so it can be answered with Done or a failure.
      context.become(connecting(sender()))
  }: Receive) orElse shared()

  def connecting(client: ActorRef): Receive = ({
    case TIMEOUT =>
      val msg = "session " + metaId + " timed out, while connecting"
      error(msg)
      client ! Status.Failure(new IOException(msg))
    case CONNECT =>
      // Cancelling the timer may come too late if TIMEOUT is already queued, which is why running
      // ignores it.
      timer.foreach(_.cancel())
      eskoLog.info("session {} connected", meta: _*)
      context.become(running)
      // onConnect runs asynchronously, so the client may get Done before the listener has
      // finished.
      connect()
      client ! Done
    case ConnectFailed(msg) =>
      val reason = "session " + metaId + " connect failed: " + msg
      error(reason)
      client ! Status.Failure(new IOException(reason))
  }: Receive) orElse shared(Some(client))

  val running: Receive = ({
    case TIMEOUT =>
    //ignore
  }: Receive) orElse shared()

  /**
   * The listener's onError runs on this actor's thread; finally makes sure the actor stops even if
   * the listener throws.
   */
  def error(msg: String): Unit = {
    eskoLog.error(msg)
    try blocking(holder.listener.onError(holder.asInstanceOf[S], new IOException(msg)))
    finally context.stop(self)
  }

  def error(msg: String, t: Throwable): Unit = {
    eskoLog.error(msg, t)
    try blocking(holder.listener.onError(holder.asInstanceOf[S], new IOException(msg, t)))
    finally context.stop(self)
  }

  /**
   * The returned future is not awaited here, so a failure in onConnect does not reach the actor.
   */
  def connect(): Future[Unit] =
    Future(blocking(holder.listener.onConnect(holder.asInstanceOf[S])))
}
