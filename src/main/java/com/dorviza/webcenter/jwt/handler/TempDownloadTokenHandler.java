/*
 * Issues a TEMP_DOWNLOAD JWT for a named user and one document version, valid for five minutes.
 * The user is looked up by name through UserDB, and lookup failures become
 * WebCenterRemoteException. The token's subject is the user's object ID, while the username and
 * version ID go into their own claims.
 */
package com.dorviza.webcenter.jwt.handler;

import com.dorviza.webcenter.enums.JwtTokenType;
import com.dorviza.webcenter.jwt.JWTManagerBean;
import com.dorviza.webcenter.jwt.subjects.UserIDSubject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import io.jsonwebtoken.JwtBuilder;

import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

public class TempDownloadTokenHandler {

  @Inject
  private JWTManagerBean jwtManager;
  @Inject
  private AppContext ctx;

  public static final String USERNAME_CLAIM = "username";
  public static final String DOCUMENT_VERSION_CLAIM = "docversion";

  public String createToken(final DocVersion version, final String issuer, final String username) {
    final User user = new User();
    try {
      // findUserByName fills the passed User in place instead of returning one.
      new UserDB().findUserByName(ctx, username, user);
    } catch (SQLException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    }

    // A user that is still not loaded after the lookup is treated as unknown and rejected with
    // PERMISSION_DENIED.
    if (!user.isLoaded()) {
      throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "No such user " + username);
    }

    // The lifetime is fixed at 300,000 ms, and callers cannot change it.
    final JwtBuilder builder = jwtManager.createBuilder(new UserIDSubject(user.getObjectID()), TimeUnit.MINUTES.toMillis(5));
    return builder.audience().add(JwtTokenType.TEMP_DOWNLOAD.name()).and()
            .issuer(issuer)
            .claim(USERNAME_CLAIM, username)
            .claim(DOCUMENT_VERSION_CLAIM, version.getObjectID())
            .compact();
  }
}
