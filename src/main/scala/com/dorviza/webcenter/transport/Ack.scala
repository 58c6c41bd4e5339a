/*
 * Declares Ack, a field-free Signal singleton visible only inside the transport package.
 */
package com.dorviza.webcenter.transport

private[transport] case object Ack  extends Signal
