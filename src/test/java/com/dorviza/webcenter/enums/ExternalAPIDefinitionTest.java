package com.dorviza.webcenter.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/** The SDK path a sub url asks for; pages of the block list and paths out of the application give none. */
class ExternalAPIDefinitionTest {

	@Test
	void theSdkPathOfASubUrl() {
		assertEquals(Optional.of("GetProjects.jsp"), ExternalAPIDefinition.WEBCENTER_SDK.parseSDKPath("/GetProjects.jsp?name=a"));
		assertEquals(Optional.of("rest/projects"), ExternalAPIDefinition.WEBCENTER_SDK.parseSDKPath("rest/projects"));
		assertEquals(Optional.empty(), ExternalAPIDefinition.WEBCENTER_SDK.parseSDKPath("/OpenSession.jsp?user=x"));
		assertEquals(Optional.empty(), ExternalAPIDefinition.WEBCENTER_SDK.parseSDKPath("../admin.jsp"));
		assertEquals(Optional.empty(), ExternalAPIDefinition.WEBCENTER_SDK.parseSDKPath("http://elsewhere/x.jsp"));
	}
}
