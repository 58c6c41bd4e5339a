package com.dorviza.webcenter.jwt.handler;

import com.dorviza.webcenter.enums.JwtTokenType;
import com.dorviza.webcenter.jwt.JWTManagerBean;
import com.dorviza.webcenter.jwt.subjects.UserIDSubject;
import com.dorviza.webcenter.src.util.LoginContext;

import jakarta.inject.Inject;

/**
 * Handler for creating an {@code QA_TOOL} token for the currently logged-in user.
 */
public class QAToolTokenHandler {

  @Inject
  private JWTManagerBean jwtManager;
  @Inject
  private LoginContext loginContext;

  /**
   * Creates a JWT token with the {@code QA_TOOL} audience for the logged-in user.
   * @param issuer Issuer of the token.
   * @param validity The validity (in milliseconds) for the token.
   * @return JWT token for QA Tool
   */
  public String createToken(final String issuer, final long validity) {
    // The validity is passed through in milliseconds without bounds checks. The subject is always
    // the logged-in user.
    return jwtManager.createBuilder(new UserIDSubject(loginContext.getLoginUserID()), validity)
            .audience().add(JwtTokenType.QA_TOOL.name()).and()
            .issuer(issuer)
            .compact();
  }
}
