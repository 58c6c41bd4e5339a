package com.dorviza.webcenter.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.jsonwebtoken.Jwts;

import org.junit.jupiter.api.Test;

/**
 * The token type, and with it the validator the login handler runs, comes from the audience the token
 * handlers write.
 */
class JwtTokenTypeTest {

	@Test
	void typeIsTheOneNamedInTheAudience() {
		assertEquals(JwtTokenType.PUBLIC_SDK,
				JwtTokenType.getType(Jwts.claims().audience().add(JwtTokenType.PUBLIC_SDK.name()).and().build()));
		assertEquals(JwtTokenType.WEBCENTER_SDK, JwtTokenType.getType(Jwts.claims().audience()
				.add(JwtTokenType.QA_TOOL.name()).add(JwtTokenType.WEBCENTER_SDK.name()).and().build()));
	}

	@Test
	void tokenWithoutKnownAudienceIsCloud() {
		assertEquals(JwtTokenType.CLOUD, JwtTokenType.getType(Jwts.claims().build()));
		assertEquals(JwtTokenType.CLOUD, JwtTokenType.getType(Jwts.claims().audience().add("other").and().build()));
	}
}
