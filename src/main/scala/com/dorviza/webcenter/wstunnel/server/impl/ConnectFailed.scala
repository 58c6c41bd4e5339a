/*
 * Immutable value carrying one text reason; being top-level private, it is usable only within this
 * package.
 */
package com.dorviza.webcenter.wstunnel.server.impl

private case class ConnectFailed(reason: String)
