/*
 * Declares Rst, a package-private Signal singleton that has no fields to carry.
 */
package com.dorviza.webcenter.transport

private[transport] case object Rst  extends Signal
