/*
 * Builds Typesafe Config keys for the tunnel settings and gives typed readers and writers for
 * them. Size and timeout keys sit directly under tunnel_pfx, while buffer keys sit under an
 * implementor's pfx, and shared supplies the ".shared" prefix. Readers take the Config implicitly
 * and clamp sizes and counts to at least 1. Writers return Config=>Config functions, so several
 * can be chained with andThen before being applied once.
 */
package com.dorviza.webcenter.wstunnel.impl

import java.util.concurrent.TimeUnit

object WWSTunnelImpl {
  import com.typesafe.config._
  import scala.concurrent.duration._

  val tunnel_pfx = "com.dorviza.webcenter.wstunnel"

  trait Shared {

    val pfx : String;

    lazy val chunkSize_key:String = tunnel_pfx + ".chunk-size"
    lazy val dataSize_key:String = tunnel_pfx + ".data-size"
    lazy val timeout_key:String = tunnel_pfx + ".timeout"

    /**
     * The buffer keys are lazy so they read the implementor's pfx on first use, not during trait
     * initialization when it is still null.
     */
    lazy val chunkBuffer_key:String = pfx + ".chunk-buffer"
    lazy val proxyBuffer_key:String = pfx + ".proxy-buffer"
    lazy val dataBuffer_key:String = pfx + ".data-buffer"

    trait get {
      /**
       * A configured size of 0 bytes reads as 1 after the max.
       */
      def chunkSize(implicit config: Config) = math.max(1,config.getBytes(chunkSize_key).intValue())
      def dataSize(implicit config: Config) = math.max(1,config.getBytes(dataSize_key).intValue())
      def timeout(implicit config: Config):FiniteDuration = {
        config.getDuration(timeout_key,TimeUnit.MILLISECONDS).millis
      }

      def chunkBuffer(implicit config: Config):Int = math.max(1,config.getInt(chunkBuffer_key))

      def proxyBuffer(implicit config: Config):Int = math.max(1, config.getInt(proxyBuffer_key))
      def dataBuffer(implicit config: Config):Int = math.max(1, config.getInt(dataBuffer_key))
    }

    trait set {
      def chunkSize(bytes:Int):Config=>Config = (config:Config) => config.withValue(chunkSize_key,ConfigValueFactory.fromAnyRef(bytes))
      def dataSize(bytes:Int):Config=>Config =(config:Config) => config.withValue(dataSize_key,ConfigValueFactory.fromAnyRef(bytes))
      /**
       * The timeout is stored in whole milliseconds, so 1500 microseconds becomes 1 ms.
       */
      def timeout(duration:FiniteDuration):Config=>Config =(config:Config) => config.withValue(timeout_key,ConfigValueFactory.fromAnyRef(java.time.Duration.ofMillis(duration.toMillis)))

      def chunkBuffer(count:Int):Config=>Config = (config:Config) => config.withValue(chunkBuffer_key,ConfigValueFactory.fromAnyRef(count))

      def proxyBuffer(count:Int):Config=>Config = (config:Config) => config.withValue(proxyBuffer_key,ConfigValueFactory.fromAnyRef(count))
      def dataBuffer(count:Int):Config=>Config = (config:Config) => config.withValue(dataBuffer_key,ConfigValueFactory.fromAnyRef(count))
    }

  }

  object shared extends Shared {

    /**
     * A key then resolves to, for example, tunnel_pfx + ".shared.chunk-buffer".
     */
    override val pfx = tunnel_pfx + ".shared"
    object get extends get
    object set extends set

  }
}
