/*
 * Wraps one string of text as a RemoteStrictMsg.
 */
package com.dorviza.webcenter.wstunnel.impl

/**
 * As a case class, two messages with equal data compare equal.
 */
case class TxtMsg(data: String) extends RemoteStrictMsg
