package com.dorviza.webcenter.jwt.handler;

import com.dorviza.webcenter.enums.JwtTokenType;
import com.dorviza.webcenter.jwt.JWTManagerBean;
import com.dorviza.webcenter.jwt.subjects.UserIDSubject;
import com.dorviza.webcenter.src.util.LoginContext;

import jakarta.inject.Inject;

/**
 * Handler for creating an {@code WEBCENTER_SDK} token to be used by Web Center SDK.
 */
public class WebCenterSDKTokenHandler {

  @Inject
  private JWTManagerBean jwtManager;
  @Inject
  private LoginContext loginContext;

  /**
   * Creates a JWT token with the {@code WEBCENTER_SDK} audience for the logged-in user.
   * @param issuer Issuer of the token.
   * @param url URL stored in the {@code path} claim of the token
   * @return JWT token for Web Center SDK
   */
  public String createToken(final String issuer, final String url) {
    // No validity is passed, so the expiry is whatever JWTManagerBean.createBuilder applies by
    // default. The url goes in the "path" claim.
    return jwtManager.createBuilder(new UserIDSubject(loginContext.getLoginUserID()))
            .audience().add(JwtTokenType.WEBCENTER_SDK.name()).and()
            .issuer(issuer)
            .claim("path", url)
            .compact();
  }

}
