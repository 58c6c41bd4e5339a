/*
 * Declares Disassociate, a package-private singleton with no fields and no declared supertype.
 */
package com.dorviza.webcenter.transport

private[transport] case object Disassociate
