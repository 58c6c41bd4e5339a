/*
 * Implements a polled, packet-based Akka remote transport: one association actor per transport
 * address runs a Syn/Ack handshake over ext.send and routes incoming Pack messages to
 * per-association delivery actors. A child poll actor keeps calling ext.poll for the address and
 * hands each batch to its parent, which replays the batch element by element through its receive.
 * Each established association is a WCRTransportAssociation whose delivery actor turns Payload,
 * Fin and Rst packs into handle events, buffering them until the read handler is registered. The
 * association actor watches every delivery actor and drops its map entry when the actor stops, so
 * the same pair can associate again.
 */
package com.dorviza.webcenter.transport

import java.io.IOException
import java.util.concurrent.TimeoutException

import akka.actor._
import akka.pattern.pipe
import akka.remote.{AssociationErrorEvent, QuarantinedEvent, RemotingLifecycleEvent, ThisActorSystemQuarantinedEvent}
import akka.remote.transport.AssociationHandle
import akka.remote.transport.AssociationHandle._
import akka.remote.transport.Transport.{AssociationEventListener, InboundAssociation}
import akka.util.ByteString
import com.dorviza.webcenter.actor.WCRActor
import org.slf4j.LoggerFactory

import scala.collection.mutable
import scala.concurrent.{Await, Future, Promise}
import scala.util.Success

private[transport] case class Associate(local: Address, remote: Address)

private[transport] case class AssociateTimeOut(local: Address, remote: Address)

/**
 * Three maps are keyed by (local, remote): established associations, requesters waiting for a
 * handshake reply, and their timeout timers; associating and timers gain and lose a key together.
 */
class WCRTransportAssocActor(address: Address, ext: WCRTransportExt, assocEventListener: Future[AssociationEventListener])
  extends WCRActor {

  val connectTimeout = WCRTransport.get.connectTimeout(config)

  val associated = mutable.Map.empty[(Address, Address), WCRTransportAssociation]
  val associating = mutable.Map.empty[(Address, Address), ActorRef]
  val timers = mutable.Map.empty[(Address, Address), Cancellable]

  override def preStart(): Unit = {
    context.actorOf(Props(new WCRTransportPollActor(address, ext)), "poll")
    context.actorOf(Props(new QuarantinedListener(!ext.isInstanceOf[WCRServerTransportExt])), "lifecycle")
  }

  /**
   * Replays batched packs: each element goes through receive, and anything receive does not match
   * goes to unhandled instead of raising a MatchError.
   */
  val completeReceive: Receive = receive orElse {
    case x => unhandled(x)
  }

  // the address patterns below only accept local addresses of this transport that carry a port
  override def receive: Receive = {
    // Batches from the poll child arrive as one collection and are handled in order.
    case xs: Iterable[_] => xs.foreach(completeReceive)

    // INITIATE CONNECTION
    case Associate(local@Address(address.protocol, address.system, address.host, Some(_)), remote) =>
      val key = (local, remote)
      val assoc = associated get key
      val interest = associating get key
      // A second Associate for a pair that is connected or still handshaking is refused at once,
      // so each key has at most one requester.
      if (assoc.isEmpty && interest.isEmpty) {
        associating += (key -> sender())
        timers += (key -> system.scheduler.scheduleOnce(connectTimeout, self, AssociateTimeOut(local, remote))(exec, self))
        // A false result or a failed future counts as a timeout, failing the requester without
        // waiting for the timer.
        ext.send(Pack(local, remote, Syn)).onComplete {
          case Success(true) => // ok
          case x =>
            eskoLog.error("Syn failed {}", x);
            self ! AssociateTimeOut(local, remote)
        }
      } else sender() ! Status.Failure(new IOException(s"association $local<->$remote in use, associated ${assoc.isDefined}"))

    case AssociateTimeOut(local@Address(address.protocol, address.system, address.host, Some(_)), remote) =>
      val key = (local, remote)
      // If the handshake has already finished, both removals find nothing and this message has no
      // effect.
      timers remove key foreach (_.cancel())
      val fail = Status.Failure(new TimeoutException("association timeout"))
      associating remove key foreach (_ ! fail)

    // Incoming packs are addressed (from remote, to local), the reverse of the key order. A Rst
    // during the handshake means the peer refused.
    case Pack(remote, local@Address(address.protocol, address.system, address.host, Some(_)), Rst) if associating.contains((local, remote)) =>
      timers remove (local, remote) foreach (_.cancel())
      val fail = Status.Failure(new IOException("connection init failed"))
      associating remove (local, remote) foreach (_ ! fail)

    // RECEIVE INITIATE CONNECTION
    case Pack(remote, local@Address(address.protocol, address.system, address.host, Some(_)), sa@(Syn | Ack)) =>
      // The delivery actor is watched so that its Terminated later removes this entry from
      // associated.
      def make(): WCRTransportAssociation = {
        val assoc = new WCRTransportAssociation(local, remote)(ext, context)
        context.watch(assoc.actor)
        associated += (local, remote) -> assoc
        printConnections()
        assoc
      }

      val key = (local, remote)
      // Any Syn or Ack ends the pending state for the key, whichever branch below runs.
      timers remove key foreach (_.cancel())
      val interest = associating remove key
      val existing = associated get key
      (sa, interest, existing) match {
        // Example: after Associate(A,B) has sent Syn, Pack(B,A,Ack) arrives and the requester
        // receives the new handle as its reply.
        case (Ack, Some(requester), _) =>
          requester ! make()

        // Passive side: a fresh Syn creates the association, answers with Ack and reports an
        // inbound association once the listener future completes.
        case (Syn, None, None) =>
          val assoc = make()
          ext.send(Pack(local, remote, Ack))
          assocEventListener foreach (_.notify(InboundAssociation(assoc)))

        case (Ack, None, None) =>
          // late or inconsistent Ack, ignored
          eskoLog.warn("unexpected Ack from {} to {} ", Seq(remote, local): _*)

        case (Syn, None, Some(assoc)) =>
          // an association already exists on this side, reset it
          eskoLog.warn("unexpected Syn from {} to {} ", Seq(remote, local): _*)
          // Both sides are reset; after Terminated clears the entry, a new Syn can succeed.
          assoc.actor ! Pack(remote, local, Rst)
          ext send Pack(local, remote, Rst)

        case (_, pending, _) =>
          // crossing Syn while associating or repeated Ack, the pending request (if any) fails
          eskoLog.warn(s"unexpected $sa from $remote to $local")
          pending foreach (_ ! Status.Failure(new IOException("connection init failed")))
      }

    // DELIVER MESSAGE
    case pack@Pack(remote, local@Address(address.protocol, address.system, address.host, Some(_)), _) =>
      // Payload, Fin and Rst for a known pair go to its delivery actor; for an unknown pair the
      // peer gets a Rst.
      associated get(local, remote) match {
        case Some(assoc) => assoc.actor ! pack
        case None =>
          ext.send(Pack(local, remote, Rst))
      }

    case Terminated(ref) =>
      val entry = associated find { case (_, assoc) => assoc.actor == ref }
      entry.map(_._1) foreach { key =>
        associated remove key
        printConnections()
      }

  }

  def printConnections(): Unit = {
    val out = (associated.keys mkString("\nconnections:\n", "\n", ""))
    eskoLog.info(out)
  }
}

class WCRTransportPollActor(address: Address, ext: WCRTransportExt) extends WCRActor {
  val pollRetry = WCRTransport.get.pollRetry(config)

  /**
   * Each successful batch starts the next poll, so one poll is outstanding at a time; after a
   * failure the next read waits pollRetry.
   */
  override def preStart(): Unit = doRead()

  override def receive: Receive = {
    case xs: Vector[Pack] =>
      context.parent ! xs
      doRead()

    case Status.Failure(e) =>
      eskoLog.warn("read failed", e)
      system.scheduler.scheduleOnce(pollRetry) {
        doRead()
      }(exec)
  }

  def doRead(): Unit = {
    pipe(ext.poll(Query(address)))(exec) pipeTo self
  }
}

private[transport] case class WCRTransportAssociation(localAddress: Address, remoteAddress: Address)(val ext: WCRTransportExt, ctx: ActorContext)
  extends AssociationHandle {

  private val eskoLog = LoggerFactory.getLogger(classOf[WCRTransportAssociation])
  val timeout = WCRTransport.get.timeout(ctx.system.settings.config)

  val actor = ctx.actorOf(Props(new WCRTransportDeliveryActor(WCRTransportAssociation.this)))
  private implicit val exec = ctx.dispatcher

  override lazy val readHandlerPromise: Promise[HandleEventListener] = Promise()

  /**
   * Blocks the caller for up to timeout. On true, the DeliveryTick counts as a received message
   * and so restarts the delivery actor's idle timeout. Exceptions are logged and reported as
   * written, while Await.result throws if timeout passes.
   */
  override def write(payload: ByteString): Boolean = {
    val fut = ext.send(Pack(localAddress, remoteAddress, Payload(payload)))
      .map { x => if (x) actor ! DeliveryTick; x } recover { case e: Exception =>
      eskoLog.warn("send issue", e)
      true
    }
    Await.result(fut, timeout)
  }

  /**
   * Fin asks the peer to close; Disassociate makes the local delivery actor emit Shutdown and
   * stop.
   */
  override def disassociate(): Unit = {
    ext.send(Pack(localAddress, remoteAddress, Fin))
    actor ! Disassociate
  }

  override lazy val toString: String = s"$localAddress<->$remoteAddress"
}

private[transport] case class InstallHandleEventListener(hel: HandleEventListener)

class WCRTransportDeliveryActor(assoc: WCRTransportAssociation) extends WCRActor {
  val timeOut = WCRTransport.get.connectionTimeout(config)

  override def preStart(): Unit = {
    // The listener comes back as a message, so the state change happens on the actor's own thread.
    assoc.readHandlerPromise.future map (InstallHandleEventListener(_)) foreach (self ! _)
    // If no message arrives for timeOut, ReceiveTimeout disassociates the idle association.
    context setReceiveTimeout timeOut
  }

  /**
   * Handling shared by both states, where emit decides whether events are buffered or delivered.
   * Only packs from this association's remote to its local address match.
   */
  def shared(emit: HandleEvent => Unit): Receive = {
    case Pack(assoc.remoteAddress, assoc.localAddress, Payload(bytes)) =>
      emit(InboundPayload(ByteString.fromArrayUnsafe(bytes)))

    case Disassociate =>
      eskoLog.debug("Disassociate {}", assoc)
      emit(Disassociated(Shutdown))
      context.stop(self)

    case Pack(assoc.remoteAddress, assoc.localAddress, Fin) =>
      eskoLog.debug("Fin {}", assoc)
      emit(Disassociated(Shutdown))
      context.stop(self)

    case Pack(assoc.remoteAddress, assoc.localAddress, Rst) =>
      eskoLog.debug("Rst {}", assoc);
      emit(Disassociated(Unknown))
      context.stop(self)

    case ReceiveTimeout =>
      eskoLog.debug("Idle timeout {}", assoc)
      assoc.disassociate()
  
    case DeliveryTick => // ignored
  }

  // buffers events until the handle event listener is installed
  def start: Receive = {
    val buffer = mutable.Buffer.empty[HandleEvent]
    shared { event =>
      buffer += event
      // The actor stops right after a Disassociated and would never receive
      // InstallHandleEventListener, so the buffer is flushed from the promise callback instead.
      if (event.isInstanceOf[Disassociated])
        assoc.readHandlerPromise.future foreach {
          hel => buffer foreach hel.notify
        }
    } orElse {
      // Buffered events are delivered in arrival order before switching to direct delivery.
      case InstallHandleEventListener(hel) =>
        buffer foreach hel.notify
        context become running(hel)
    }
  }

  def running(hel: HandleEventListener): Actor.Receive =
    shared(hel.notify)

  override def receive: Receive = start
}

class QuarantinedListener(terminate: Boolean) extends WCRActor {
  /**
   * Subscribes in preStart and unsubscribes in postStop, so the subscription lasts exactly as long
   * as the actor.
   */
  override def preStart(): Unit = system.eventStream.subscribe(self, classOf[RemotingLifecycleEvent])

  override def postStop(): Unit = system.eventStream.unsubscribe(self, classOf[RemotingLifecycleEvent])

  def receive: Receive = {
    case x@(_: ThisActorSystemQuarantinedEvent | _: QuarantinedEvent) =>
      eskoLog.error("terminal {}",x)
      // terminate is false only when the extension is a WCRServerTransportExt.
      if (terminate) system.terminate()
    case x : AssociationErrorEvent => eskoLog.warn("update {}", x)
    case _ : RemotingLifecycleEvent =>
      // not interested
  }
}
