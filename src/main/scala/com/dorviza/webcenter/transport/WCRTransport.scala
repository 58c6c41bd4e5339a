/*
 * Carries Akka classic remoting over a byte-array relay. A server-side extension keeps one bounded
 * queue of packs per registered endpoint, and client-side extensions reach it through a
 * request/response function installed at runtime. Both sides share WCRTransport: its listen starts
 * an association actor, and its associate asks that actor for a handle, while the actor moves
 * packs through the extension's send and poll. Requests and replies cross the relay as
 * gzip-compressed Java-serialized objects that are read only through a class and size filter. The
 * WCRTransport object holds the configuration keys, readers and Config-to-Config setters that both
 * sides use.
 */
package com.dorviza.webcenter.transport

import java.io._
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.{ArrayBlockingQueue, BlockingQueue, TimeUnit}
import java.util.zip.{GZIPInputStream, GZIPOutputStream}

import akka.actor.{ActorRef, ActorSystem, Address, ExtendedActorSystem, Extension, ExtensionId, ExtensionIdProvider, Props}
import akka.http.scaladsl.util.FastFuture
import akka.pattern.ask
import akka.remote.transport.Transport.AssociationEventListener
import akka.remote.transport.{AssociationHandle, Transport}
import akka.util.Timeout
import com.google.common.cache.{CacheBuilder, CacheLoader, LoadingCache, RemovalNotification}
import com.typesafe.config.{Config, ConfigValueFactory}
import org.slf4j.LoggerFactory

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.concurrent.duration.{DurationLong, FiniteDuration}
import scala.concurrent.{Await, Future, Promise, blocking}
import scala.util.Try

/** WebCenter Relay Transport: allows to associate through `wcr` URI, meaning `webcenter relay`. */
sealed trait WCRTransport extends Transport {
  protected val system: ExtendedActorSystem
  /**
   * Akka completes this promise with the listener after listen returns it; the association actor
   * receives only its future, so inbound associations wait until then.
   */
  protected val assocEventListener: Promise[AssociationEventListener] = Promise[AssociationEventListener]()
  /**
   * Holds the single association actor; associate and shutdown chain on its future, so both wait
   * until listen has run.
   */
  protected val rootActor: Promise[ActorRef] = Promise[ActorRef]()
  protected val ext: WCRTransportExt
  protected val address: Address
  implicit protected lazy val config: Config = system.settings.config
  /**
   * Lazy, so both this and config read the actor system's settings only after the subclass has set
   * system.
   */
  protected lazy val timeout: FiniteDuration = WCRTransport.get.timeout

  override lazy val maximumPayloadBytes: Int = WCRTransport.get.payload

  override def associate(remoteAddress: Address): Future[AssociationHandle] =
    rootActor.future.flatMap(ref => (ref ? Associate(address.copy(port = Some(WCRTransport.counter.getAndIncrement())), remoteAddress))(Timeout(timeout)).mapTo[AssociationHandle])(system.dispatcher)

  /**
   * Matches addresses whose protocol is akka.wcr, the form remoteAddressFor builds, not the bare
   * wcr scheme.
   */
  override def isResponsibleFor(address: Address): Boolean = address.protocol == WCRTransport.akkascheme

  override def schemeIdentifier: String = WCRTransport.scheme

  /**
   * Stops the association actor and reports true once the actor is available; it does not wait for
   * the actor to terminate.
   */
  override def shutdown(): Future[Boolean] = rootActor.future.map(ref => {system.stop(ref); true})(system.dispatcher)

  override def listen: Future[(Address, Promise[AssociationEventListener])] = {
    // The actor is created as a system actor named wcr-transport and handed to rootActor;
    // trySuccess keeps the first value if the promise is already set.
    rootActor trySuccess system.systemActorOf(Props(new WCRTransportAssocActor(address, ext, assocEventListener.future)), "wcr-transport")
    FastFuture successful ((address, assocEventListener))
  }
}

/**
 * Server side of the relay: its local address is the fixed server address for the actor system's
 * name, and its send and poll work directly on the queues in WCRServerTransportExt.
 */
class WCRServerTransport(override protected val system: ExtendedActorSystem, _config: Config) extends WCRTransport {
  override protected val ext: WCRServerTransportExt = WCRServerTransport(system)
  override protected val address: Address = WCRServerTransport.bindAddressFor(system.name)
}

object WCRServerTransport extends ExtensionId[WCRServerTransportExt] with ExtensionIdProvider {
  override def lookup(): WCRServerTransport.type = WCRServerTransport
  override def createExtension(system: ExtendedActorSystem): WCRServerTransportExt = new WCRServerTransportExt(system)
  def apply()(implicit system: ActorSystem): WCRServerTransportExt = super.apply(system)

  def bindAddressFor(systemName: String): Address = Address(WCRTransport.scheme, systemName, Some("server"), Some(0))
  /**
   * Same address under the akka.wcr protocol, the form clients use to reach the server.
   */
  def remoteAddressFor(systemName: String): Address = Address(WCRTransport.akkascheme, systemName, Some("server"), Some(0))
}

/**
 * Holds one fair ArrayBlockingQueue per endpoint; the queue is created on that endpoint's first
 * poll and dropped, with its buffered packs, once it has not been accessed for the configured
 * expire time.
 */
class WCRServerTransportExt(protected val system: ExtendedActorSystem) extends WCRTransportExt {
  val timeout: FiniteDuration = WCRTransport.get.timeout(system.settings.config)
  private val eskoLog = LoggerFactory getLogger classOf[WCRServerTransportExt]
  private val pollMs: Long = WCRTransport.server.get.pollMs(system.settings.config)
  /**
   * Keys are addresses with the port removed, so every association of one client system shares a
   * single queue.
   */
  private val destinations: LoadingCache[Address, BlockingQueue[Pack]] =
    CacheBuilder.newBuilder()
      .expireAfterAccess(WCRTransport.server.get.expireMs(system.settings.config), TimeUnit.MILLISECONDS)
      .removalListener((note: RemovalNotification[Address, BlockingQueue[Pack]]) => eskoLog.info("unregister {}; buffered:{}", Seq[AnyRef](note.getKey, note.getValue.size.asInstanceOf[AnyRef]).toArray: _*))
      .build(CacheLoader.from((address: Address) => {
        eskoLog.info("register {}", address);
        new ArrayBlockingQueue[Pack](WCRTransport.server.get.buffer(system.settings.config), true)
      }))

  /**
   * Entry point for the relay: a serialized Pack is delivered and answered with a Boolean, and a
   * serialized Query is answered with the buffered packs. Any other object, a deserialization or
   * filter failure, or a result not ready within timeout becomes a serialized Problem carrying the
   * exception message, so the caller always gets bytes back.
   */
  def transport(data: Array[Byte]): Array[Byte] = {
    Try(deserialize(data) match {
      case s: Pack => send(s)
      case r: Query => poll(r)
    }).map(future => serialize(blocking(Await.result(future, timeout)))).recover {
      case e: Exception =>
        val problem = Problem(e.getMessage)
        eskoLog.error(problem.toString, e)
        serialize(problem)
    }.get
  }

  /**
   * Returns false without queueing when the destination has never polled or its queue expired, and
   * also false when the queue is at capacity; the sender is not told which case applied.
   */
  override protected[transport] def send(s: Pack): Future[Boolean] = {
    val endpoint = s.dest.copy(port = None)
    Future {
      blocking {
        // getIfPresent does not create a queue, so sending alone never registers an endpoint.
        val ifPresent = destinations.getIfPresent(endpoint)
        if (ifPresent == null) false
        else {
          // offer never blocks; a full queue refuses the pack.
          val out: Boolean = ifPresent.offer(s)
          if (!out) eskoLog.warn("endpoint {} buffer full", endpoint)
          out
        }
      }
    }(system.dispatcher)
  }

  /**
   * Returns at once with everything queued for the endpoint. If the queue is empty, it waits up to
   * pollMs for one pack and then drains whatever arrived with it, so an idle poll returns an empty
   * vector after about pollMs.
   */
  override protected[transport] def poll(r: Query): Future[Vector[Pack]] = Future {
    val takeBuffer = mutable.Buffer[Pack]()
    val tbJava: java.util.List[Pack] = takeBuffer.asJava
    // The port is stripped as in send so both reach the same queue; get creates and registers the
    // queue on first poll.
    val qa = r.dest.copy(port = None)
    blocking {
      // take what is buffered; if nothing is there, wait up to pollMs for the next message
      destinations.get(qa).drainTo(tbJava) match {
        case n if n >= 1 =>
        case _ =>
          // Option turns the null that poll returns on timeout into no element.
          takeBuffer ++= Option(destinations.get(qa).poll(pollMs, TimeUnit.MILLISECONDS))
          destinations.get(qa).drainTo(tbJava)
      }
    }
    takeBuffer.toVector
  }(system.dispatcher)
}

/**
 * Client side: its address names the local host, and its send and poll go through the function
 * installed on WCRClientTransportExt.
 */
class WCRClientTransport(override protected val system: ExtendedActorSystem, _config: Config) extends WCRTransport {
  override protected val ext: WCRClientTransportExt = WCRClientTransport(system)
  override protected val address: Address = Address(WCRTransport.scheme, system.name, Some(WCRClientTransport.host), Some(0))
}

object WCRClientTransport extends ExtensionId[WCRClientTransportExt] with ExtensionIdProvider {
  override def lookup(): WCRClientTransport.type = WCRClientTransport
  override def createExtension(system: ExtendedActorSystem): WCRClientTransportExt = new WCRClientTransportExt(system)
  def apply()(implicit system: ActorSystem): WCRClientTransportExt = super.apply(system)

  /**
   * Resolved once, on first use, from the local machine's host name.
   */
  private lazy val host: String = InetAddress.getLocalHost.getHostName
}

class WCRClientTransportExt(protected val system: ExtendedActorSystem) extends WCRTransportExt {
  /**
   * Completed once by installTransport; every send and poll waits on it, so messages sent before
   * installation are held until a channel exists.
   */
  private val _channelHandle = Promise[Array[Byte] => Array[Byte]]()
  private val channelFut = _channelHandle.future

  /**
   * Returns false and keeps the earlier function if one is already installed.
   */
  def installTransport(transport: Array[Byte] => Array[Byte]): Boolean = _channelHandle trySuccess transport

  /**
   * Runs the installed function on the dispatcher inside blocking, since the function waits for
   * the server's reply. A Problem reply makes the mapTo in send or poll fail with a
   * ClassCastException.
   */
  private def transport(msg: Any): Future[Any] =
    channelFut.map { c =>
      val bytesOut = serialize(msg)
      val bytesIn = blocking(c(bytesOut))
      deserialize(bytesIn)
    }(system.dispatcher)

  override protected[transport] def send(s: Pack): Future[Boolean] = transport(s).mapTo[Boolean]

  override protected[transport] def poll(r: Query): Future[Vector[Pack]] = transport(r).mapTo[Vector[Pack]]
}

/**
 * Shared by both extensions: send and poll are the two relay operations, and serialize and
 * deserialize fix the wire format they use.
 */
sealed trait WCRTransportExt extends Extension {
  protected[transport] def send(s: Pack): Future[Boolean]
  protected[transport] def poll(r: Query): Future[Vector[Pack]]
  protected val system: ExtendedActorSystem
  // only the transport's own messages are read, with no array longer than twice the payload (a pack's payload and its
  // framing), and within the limits of the JVM-wide filter where one is set, which a stream's own filter would replace
  private lazy val messageFilter = {
    // With a payload of 65536 the limit becomes maxarray=131072; the trailing !* rejects every
    // class not listed before it.
    val own = ObjectInputFilter.Config.createFilter(s"maxarray=${2L * WCRTransport.get.payload(system.settings.config)};" +
      "com.dorviza.webcenter.transport.*;akka.actor.Address;scala.Option;scala.Some;scala.None$;scala.collection.immutable.Vector;java.lang.Boolean;java.lang.Integer;java.lang.Number;java.lang.Object;!*")
    Option(ObjectInputFilter.Config.getSerialFilter).fold(own)(ObjectInputFilter.merge(own, _))
  }

  /**
   * Uses Java serialization inside gzip; closing the object stream finishes the gzip trailer, so
   * toByteArray is read only after close.
   */
  protected def serialize(msg: Any): Array[Byte] = {
    val bar = new ByteArrayOutputStream()
    val out = new ObjectOutputStream(new GZIPOutputStream(bar))
    try out.writeObject(msg)
    finally out.close()
    bar.toByteArray
  }
  /**
   * Fails with an exception on bytes that are not gzip, on any class outside the filter, or on
   * arrays above the limit; the server's transport turns such failures into a Problem.
   */
  protected def deserialize(msg: Array[Byte]): Any = {
    val bar = new ByteArrayInputStream(msg)
    val in = new ObjectInputStream(new GZIPInputStream(bar))
    // The filter must be set before readObject to apply to this stream.
    in.setObjectInputFilter(messageFilter)
    try in.readObject()
    finally in.close()
  }
}

/**
 * Holds configuration keys under com.dorviza.webcenter.transport, readers that take the implicit
 * actor-system Config, and setters that return Config => Config so they can be chained with
 * andThen.
 */
object WCRTransport {
  val scheme = "wcr"
  val akkascheme = s"akka.$scheme"
  /**
   * Starts at 1, so the first association gets port 1 while the listening address keeps port 0.
   */
  private val counter = new AtomicInteger(1)
  val transport_pfx                         = s"com.dorviza.webcenter.transport"
  val transportShared_key                   = s"$transport_pfx.shared"
  val transportServer_key                   = s"$transport_pfx.server"
  val transportClient_key                   = s"$transport_pfx.client"
  lazy val timeout_key: String              = s"$transport_pfx.timeout"
  lazy val payload_key: String              = s"$transport_pfx.payload"
  lazy val pollRetry_key: String            = s"$transport_pfx.poll-retry"
  lazy val connectionTimeout_key: String    = s"$transport_pfx.connection-timeout"
  lazy val connectTimeout_key: String       = s"$transport_pfx.connect-timeout"

  object get {
    def timeout(implicit config: Config): FiniteDuration =
      config.getDuration(timeout_key, TimeUnit.MILLISECONDS).millis
    /**
     * Read with getBytes, so sizes such as 64k are accepted; values of 0 or less become 1.
     */
    def payload(implicit config: Config): Int = Math.max(1, config.getBytes(payload_key).intValue())
    def pollRetry(implicit config: Config): FiniteDuration =
      config.getDuration(pollRetry_key, TimeUnit.MILLISECONDS).millis
    def connectionTimeout(implicit config: Config): FiniteDuration =
      config.getDuration(connectionTimeout_key, TimeUnit.MILLISECONDS).millis
    def connectTimeout(implicit config: Config): FiniteDuration =
      config.getDuration(connectTimeout_key, TimeUnit.MILLISECONDS).millis
  }

  object set {
    val setRemote: Config => Config = _ withValue("akka.actor.provider", ConfigValueFactory fromAnyRef "remote")
    /**
     * Turns on remoting and makes the transport configured under the server key the only enabled
     * classic transport; clientAkkaTransport does the same with the client key.
     */
    val serverAkkaTransport: Config => Config = setRemote andThen (_ withValue("akka.remote.classic.enabled-transports", ConfigValueFactory.fromAnyRef(java.util.Arrays.asList(WCRTransport.transportServer_key))))
    val clientAkkaTransport: Config => Config = setRemote andThen (_ withValue("akka.remote.classic.enabled-transports", ConfigValueFactory.fromAnyRef(java.util.Arrays.asList(WCRTransport.transportClient_key))))

    def timeout(duration: FiniteDuration): Config => Config = _ withValue(timeout_key, ConfigValueFactory fromAnyRef Duration.ofMillis(duration.toMillis))
    def payload(bytes: Int): Config => Config = _ withValue(payload_key, ConfigValueFactory fromAnyRef bytes)
    def pollRetry(duration: FiniteDuration): Config => Config = _ withValue(pollRetry_key, ConfigValueFactory fromAnyRef Duration.ofMillis(duration.toMillis))
    def connectionTimeout(duration: FiniteDuration): Config => Config = _ withValue(connectionTimeout_key, ConfigValueFactory fromAnyRef Duration.ofMillis(duration.toMillis))
    def connectTimeout(duration: FiniteDuration): Config => Config = _ withValue(connectTimeout_key, ConfigValueFactory fromAnyRef Duration.ofMillis(duration.toMillis))
  }

  object server {
    val pfx = transportServer_key
    lazy val buffer_key: String  = s"$pfx.buffer"
    lazy val expire_key: String  = s"$pfx.expire"
    lazy val poll_key: String    = s"$pfx.poll"

    object get {
      /**
       * Queue capacity in packs, read with getBytes so a plain number such as 100 is taken as is,
       * and raised to at least 1.
       */
      def buffer(implicit config: Config): Int = Math.max(1, config.getBytes(buffer_key).intValue())
      /**
       * Both durations are read in milliseconds and raised to at least 1 ms, so a zero setting
       * still expires queues and ends polls.
       */
      def expireMs(implicit config: Config): Long = Math.max(1, config.getDuration(expire_key, TimeUnit.MILLISECONDS))
      def pollMs(implicit config: Config): Long = Math.max(1, config.getDuration(poll_key, TimeUnit.MILLISECONDS))
    }

    object set {
      def buffer(count: Int): Config => Config = _.withValue(buffer_key, ConfigValueFactory fromAnyRef count)
      def expire(duration: FiniteDuration): Config => Config = _.withValue(expire_key, ConfigValueFactory fromAnyRef Duration.ofMillis(duration.toMillis))
      def poll(duration: FiniteDuration): Config => Config = _.withValue(poll_key, ConfigValueFactory fromAnyRef Duration.ofMillis(duration.toMillis))
    }
  }

}
