/*
 * Declares Ping, a field-free Signal singleton private to the transport package.
 */
package com.dorviza.webcenter.transport

private[transport] case object Ping extends Signal
