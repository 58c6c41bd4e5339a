/*
 * Names the tunnel server, resolves its remote address through the server transport, and builds
 * the root actor path for tunnel actors.
 */
package com.dorviza.webcenter.wstunnel.impl

import akka.actor.{ActorPath, Address, RootActorPath}
import com.dorviza.webcenter.transport.WCRServerTransport

object WWSConstants {
  val serverName = "WWSTunnelServer"
  val serverAddress: Address = WCRServerTransport.remoteAddressFor(serverName)

  val tunnelRoot = "wws-tunnel"
  val tunnelRootPath: ActorPath = RootActorPath(serverAddress) / "user" / tunnelRoot
}
