/*
 * Declares DeliveryTick, a package-private singleton that extends no other type.
 */
package com.dorviza.webcenter.transport

private[transport] case object DeliveryTick
