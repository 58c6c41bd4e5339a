/*
 * Declares Syn, a Signal singleton visible only within the transport package.
 */
package com.dorviza.webcenter.transport

private[transport] case object Syn  extends Signal
