/*
 * Builds a tunnel server around its own actor system. The system's config is the default config
 * with server transport settings applied, then each caller-supplied config feature folded in
 * order. Construction creates the system, reads the timeout, resolves the transport extension,
 * then calls the started callback. Topic lookup and creation go through the server management
 * extension on that system, and creation blocks the caller for up to that timeout. Shutdown
 * terminates the system and completes a Java stage.
 */
package com.dorviza.webcenter.wstunnel.server.impl

import java.net.URI
import java.util.concurrent.CompletionStage
import java.util.{Optional, function, List => JList}

import akka.actor.{ActorSystem, ExtendedActorSystem}
import akka.http.scaladsl.model.Uri
import com.dorviza.webcenter.transport._
import com.dorviza.webcenter.wstunnel.WWSTopicId
import com.dorviza.webcenter.wstunnel.impl.{WWSConstants, WWSTunnelImpl}
import com.dorviza.webcenter.wstunnel.server._
import com.google.common.util.concurrent.MoreExecutors
import com.typesafe.config.{Config, ConfigFactory, ConfigValueFactory}
import com.dorviza.webcenter.wstunnel.impl.WWSTunnelImpl.Shared
import org.slf4j.LoggerFactory

import scala.collection.JavaConverters._
import scala.collection.immutable.Seq
import scala.compat.java8.FunctionConverters._
import scala.compat.java8.FutureConverters._
import scala.compat.java8.OptionConverters._
import scala.concurrent.{Await, ExecutionContext}
import scala.concurrent.duration._

object WWSTunnelServerImpl extends Shared {
  override val pfx: String = WWSTunnelImpl.tunnel_pfx + ".server"
  val sessionInitTimeout_key : String = s"$pfx.session.init-timeout"

  def apply(started: ActorSystem => Unit ): WWSTunnelServer =  new WWSTunnelServerImpl( started, Seq.empty )
  def apply(started: ActorSystem => Unit, configFeatures: Seq[ Config => Config] ) : WWSTunnelServer  = {
    new WWSTunnelServerImpl( started, configFeatures )
  }
  def apply( started : function.Consumer[ActorSystem] ) : WWSTunnelServer =  new WWSTunnelServerImpl( started.asScala, Seq.empty )
  object get extends get {
    /**
     * Reads the key as whole milliseconds and converts it back to a FiniteDuration, so a stored
     * 1.5 s comes back as 1500 millis.
     */
    def sessionInitTimeout( implicit config: Config ): FiniteDuration = config.getDuration(sessionInitTimeout_key, MILLISECONDS ) millis
  }
  object set extends set {
    /**
     * Only whole milliseconds are kept, because the value is rebuilt from duration.toMillis; 1500
     * microseconds is stored as 1 ms.
     */
    def sessionInitTimeout( duration: FiniteDuration ): Config => Config = config => config.withValue(sessionInitTimeout_key, ConfigValueFactory.fromAnyRef(java.time.Duration.ofMillis( duration.toMillis ))  )
  }

}

class WWSTunnelServerImpl( started: ActorSystem => Unit, configFeatures: Seq[ Config => Config] ) extends WWSTunnelServer {
  type GenWWSTopic = WWSTopic[WWSSession, WWSSessionListener[WWSSession]]

  private val eskoLog = LoggerFactory.getLogger( classOf[WWSTunnelServerImpl] )
  eskoLog.info( "hello")
  override implicit val system = ActorSystem(
    WWSConstants.serverName,
    configFeatures.foldLeft(WCRTransport.set.serverAkkaTransport(ConfigFactory.load()))( ( conf, f) => f(conf) )
  )

  import WWSTunnelServerImpl.get

  implicit private val config = system.settings.config
  /**
   * Runs callbacks on the thread that completes the future; the shutdown mapping relies on it
   * rather than on a thread pool.
   */
  private implicit val directExec = ExecutionContext.fromExecutor(MoreExecutors.directExecutor())
  /**
   * Read once at construction; this bounds every Await in newProxyTopic and newDataTopic.
   */
  private val timeout: FiniteDuration = get.timeout
  private val ext: WCRServerTransportExt = WCRServerTransport(system)

  eskoLog.info( "system {}", system.asInstanceOf[ExtendedActorSystem].provider.getDefaultAddress  )
  // The callback sees a fully built system and extension. Exceptions are logged so construction
  // still completes, but other Throwables propagate.
  try {
    started(system)
  }catch {
    case ex: Exception => eskoLog error("issue when invoking start listener", ex
    )
  }
  override def shutdown(): CompletionStage[Void] = {
    eskoLog info "goodbye start"
    // Mapping to null gives the Void result that the Java CompletionStage needs.
    system.terminate().map[Void]( x => {
      eskoLog info "goodbye complete"
      null
    }).toJava
  }

  override def transport( data: Array[Byte] ) : Array[Byte] = ext.transport(data)

  override def findTopics(filter: java.util.function.Predicate[GenWWSTopic]): JList[GenWWSTopic] = {
    val filterFunction:  ( GenWWSTopic ) => Boolean = filter.test(_)
    // The ascription upcasts each topic so the Java list holds the declared element type.
    WWSTunnelServerMgmt()(system).findTopics(filterFunction).map( topic => topic: GenWWSTopic ).asJava
  }

  override def getTopic(id: WWSTopicId): Optional[GenWWSTopic] = WWSTunnelServerMgmt()(system).getTopic( id ).map( topic => topic: GenWWSTopic ).asJava
  override def listTopics(): JList[GenWWSTopic] = WWSTunnelServerMgmt()(system).listTopics().map( topic => topic: GenWWSTopic ).asJava
  override def newProxyTopic(target: URI, idleTimeOut: Long, listener: WWSTopicListener[WWSSession, WWSProxyTopic]): WWSProxyTopic = {
    // -1 means the topic has no idle timeout
    val itimeout = if ( idleTimeOut == -1 ) None else Some( idleTimeOut.millis)
    // An idleTimeOut of 30000 becomes Some(30000 millis). If creation does not finish within
    // timeout, Await.result throws instead of returning.
    Await.result(
      WWSTunnelServerMgmt()(system).newProxyTopic( Uri( target.toString), itimeout, listener),
      timeout
    )
  }
  override def newDataTopic(idleTimeOut: Long, listener: WWSTopicListener[WWSDataSession, WWSDataTopic]): WWSDataTopic = {
    // Only -1 disables the idle timeout; any other value, including other negatives, is wrapped as
    // milliseconds.
    val itimeout = if ( idleTimeOut == -1 ) None else Some( idleTimeOut.millis)
    Await.result(
      WWSTunnelServerMgmt()(system).newDataTopic(itimeout, listener),
      timeout
    )
  }

}
