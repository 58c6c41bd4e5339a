/*
 * Declares Pong, a Signal singleton with no fields, scoped to the transport package.
 */
package com.dorviza.webcenter.transport

private[transport] case object Pong extends Signal
