/*
 * Declares Fin, a Signal singleton that only code in the transport package can use.
 */
package com.dorviza.webcenter.transport

private[transport] case object Fin  extends Signal
