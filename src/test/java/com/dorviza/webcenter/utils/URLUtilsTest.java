/*
 * Splits a relative page URL into its base page and its query parameters, turning "+" into a space
 * and giving a bare key an empty value, and percent-encodes a resource name, "+" included.
 */
package com.dorviza.webcenter.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The parts of the pages' relative URLs. */
class URLUtilsTest {

	@Test
	void pageAndDecodedParametersOfAUrlAndAnEncodedName() {
		assertEquals("mytodolist.jsp", URLUtils.getBasePage("mytodolist.jsp"));
		assertEquals(Map.of(), URLUtils.getParameters("mytodolist.jsp"));
		assertEquals("search.jsp", URLUtils.getBasePage("search.jsp?q=a+b&tab=2&flag"));
		assertEquals(Map.of("q", "a b", "tab", "2", "flag", ""), URLUtils.getParameters("search.jsp?q=a+b&tab=2&flag"));
		assertEquals("My%20Doc%2B1.pdf", URLUtils.encodeResource("My Doc+1.pdf"));
	}
}
