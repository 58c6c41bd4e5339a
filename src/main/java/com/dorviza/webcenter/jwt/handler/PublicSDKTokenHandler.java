/*
 * Issues and reads time-limited JWTs that carry one SDKData object as JSON in a named claim, which
 * defaults to "options", together with a "type" claim holding the data class's simple name.
 * createToken signs the token for the logged-in user and adds the caller ID and
 * elevated-permission bits when the current permission context has them. Every parse path first
 * runs parseTokenClaims, which checks the type tag and copies any elevated permissions from the
 * token into the current login context. A missing or valueless payload claim parses to an empty
 * Optional.
 */
package com.dorviza.webcenter.jwt.handler;

import com.dorviza.util.BitFlag;
import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.core.utils.JSON;
import com.dorviza.wcrsdk.v1.SDKErrors;
import com.dorviza.wcrsdk.v1.SDKValidationUtils;
import com.dorviza.webcenter.enums.JwtTokenType;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.jwt.JWTManagerBean;
import com.dorviza.webcenter.jwt.PublicSDKTokenData;
import com.dorviza.webcenter.jwt.subjects.UserIDSubject;
import com.dorviza.webcenter.src.util.LoginContext;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;

import jakarta.annotation.Nullable;
import jakarta.inject.Inject;

import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public class PublicSDKTokenHandler {

  @Inject
  private JWTManagerBean jwtManager;
  @Inject
  private LoginContext loginContext;

  /**
   * Lifetime limits in milliseconds: at least 60,000 (1 minute), at most 604,800,000 (7 days), and
   * 300,000 (5 minutes) when no validity is requested.
   */
  private static final Long MINIMUM_TOKEN_EXPIRATION_TIME = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
  private static final Long MAXIMUM_TOKEN_EXPIRATION_TIME = TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS);
  private static final long TOKEN_EXPIRATION_TIME = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);

  /**
   * Claim names shared by token creation and parsing, so renaming one stops already issued tokens
   * from being read.
   */
  public static final String ELEVATE_PERMISSION_CLAIM = "e-perm";
  public static final String DEFAULT_PAYLOAD_CLAIM = "options";
  public static final String TYPE_PAYLOAD_CLAIM = "type";
  public static final String CALLER_CLAIM = "caller";

  /**
   * Elevated permissions are applied before the type check, so they take effect even when the
   * check then throws NOT_ALLOWED.
   */
  private Claims parseTokenClaims(String webtoken, Class<?> expectedType) {
    Claims claims = jwtManager.getClaims(webtoken);

    Number elevatedPermissions = claims.get(ELEVATE_PERMISSION_CLAIM, Number.class);
    if (elevatedPermissions != null) {
      // The value is the one createToken wrote from permissions.getValue(); intValue turns the
      // JSON number back into an int bit set.
      loginContext.getAco().getPermissionContext().setElevatedPermissions(BitFlag.of(elevatedPermissions.intValue()));
    }

    String expectedClass = claims.get(TYPE_PAYLOAD_CLAIM, String.class);
    // Only simple names are compared, so a class with the same simple name in another package also
    // passes. A token without a type claim gives null, never matches and is rejected.
    if (!expectedType.getSimpleName().equals(expectedClass)) {
      throw SDKErrors.of(SDKError.NOT_ALLOWED).withDetails("Token not applicable for the current context");
    }

    return claims;
  }

  /**
   * Returns the raw JSON string, which StringUtils.checkForValue must accept; otherwise the result
   * is empty.
   */
  private Optional<String> parseTokenPayload(String webtoken, String claim, Class<?> expectedType) {
    Claims claims = parseTokenClaims(webtoken, expectedType);

    String json = claims.get(claim, String.class);
    return Optional.ofNullable(json).filter(StringUtils::checkForValue);
  }

  /**
   * The caller in the result is null when the token was created outside a cloud call, because the
   * caller claim is then never written.
   */
  public <T extends SDKData> Optional<PublicSDKTokenData<T>> parseToken(String webtoken, String claim, Class<T> clazz) {
    Claims claims = parseTokenClaims(webtoken, clazz);

    String json = claims.get(claim, String.class);
    if (!StringUtils.checkForValue(json)) {
      return Optional.empty();
    }

    T data = JSON.get().fromJson(json, clazz);
    String caller = claims.get(CALLER_CLAIM, String.class);

    return Optional.of(new PublicSDKTokenData<>(caller, data));
  }

  public <T extends SDKData> Optional<PublicSDKTokenData<T>> parseToken(String webtoken, Class<T> clazz) {
    return parseToken(webtoken, DEFAULT_PAYLOAD_CLAIM, clazz);
  }

  /**
   * Like parseToken, but returns only the deserialized data and drops the caller.
   */
  public <T extends SDKData> Optional<T> parseTokenClaim(String webtoken, String claim, Class<T> clazz) {
    return parseTokenPayload(webtoken, claim, clazz)
            .map(json -> JSON.get().fromJson(json, clazz));
  }

  public <T extends SDKData> Optional<T> parseTokenClaim(String webtoken, Class<T> clazz) {
    return parseTokenClaim(webtoken, DEFAULT_PAYLOAD_CLAIM, clazz);
  }

  /**
   * Turns an empty result into WRONG_PARAM and builds the message only in that case. A type
   * mismatch still fails earlier with NOT_ALLOWED.
   */
  public <T extends SDKData> T requireTokenClaim(final String webToken, final Class<T> clazz, final Supplier<String> errorMessage) {
    return parseTokenClaim(webToken, clazz).orElseThrow(
            () -> SDKErrors.of(SDKError.WRONG_PARAM).withDetails(errorMessage.get()));
  }

  /**
   * Validity arrives in seconds and is turned into milliseconds. For example, 30 s gives 30,000
   * ms, which is raised to 60,000; 86,400 s gives 86,400,000 ms, which is kept; 700,000 s gives
   * 700,000,000 ms, which exceeds the maximum and throws. Only an admin or the bridge may set it.
   */
  private String createToken(String claim, Class<?> clazz, String value, @Nullable Long validityInSeconds) {
    long expireTime = TOKEN_EXPIRATION_TIME;
    if (validityInSeconds != null) {
      SDKValidationUtils.validateAdminOrWCRBridge(loginContext, () -> "User is not allowed to modify the token expiration time");

      expireTime = Math.max(validityInSeconds * 1000, MINIMUM_TOKEN_EXPIRATION_TIME);
      if (expireTime > MAXIMUM_TOKEN_EXPIRATION_TIME) {
        throw SDKErrors.of(SDKError.WRONG_PARAM).withDetails("Requested token validaty exceeds the maximum validity of 7 days");
      }
    }

    // The subject is the logged-in user's ID and the audience is PUBLIC_SDK; the payload goes
    // under the caller-chosen claim name.
    JwtBuilder builder = jwtManager.createBuilder(new UserIDSubject(loginContext.getLoginUserID()), expireTime)
            .audience().add(JwtTokenType.PUBLIC_SDK.name()).and()
            .claim(TYPE_PAYLOAD_CLAIM, clazz.getSimpleName())
            .claim(claim, value);
    // The caller and elevated-permission claims are added only when the current permission context
    // holds them.
    loginContext.getAco().getPermissionContext().getCloudCallID().ifPresent(callId -> builder.claim(CALLER_CLAIM, callId));
    loginContext.getAco().getPermissionContext().getElevatedPermissions().ifPresent(permissions -> builder.claim(ELEVATE_PERMISSION_CLAIM, permissions.getValue()));
    return builder.compact();
  }

  public <T extends SDKData> String createToken(String claim, T data, @Nullable Long validityInSeconds) {
    // The type tag comes from the runtime class of data rather than from T, so the parser must
    // pass that exact class.
    return createToken(claim, data.getClass(), data.toJSON(), validityInSeconds);
  }

  public <T extends SDKData> String createToken(T data, @Nullable Long validityInSeconds) {
    return createToken(DEFAULT_PAYLOAD_CLAIM, data, validityInSeconds);
  }
}
