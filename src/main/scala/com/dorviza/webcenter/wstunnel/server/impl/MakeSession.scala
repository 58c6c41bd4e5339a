/*
 * Package-private immutable value wrapping one listener, whose type bounds tie the listener to
 * session type S.
 */
package com.dorviza.webcenter.wstunnel.server.impl

import com.dorviza.webcenter.wstunnel.server.{WWSSession, WWSSessionListener}

private case class MakeSession[S <: WWSSession, L <: WWSSessionListener[S]](listener: L)
