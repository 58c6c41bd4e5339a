package com.dorviza.wcr.ssoapi.instance;

import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.http.SSOHttpResponse;
import com.dorviza.wcr.ssoapi.plugapi.SSOManagerCallbackAPI;
import com.dorviza.wcr.ssoapi.plugapi.SSOUser;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * For an instance that can validate an authenticated login. E.g. antiphishing,
 * or other security measures.
 */
public interface SSOInstanceWithPostLoginValidation {

  /**
   * validation result
   */
  static class PostLoginValidationResult implements Serializable {

    /**
     * Kept fixed so serialized results stay readable; change it only when the field layout changes
     * incompatibly.
     */
    private static final long serialVersionUID = -2454368474255348249L;

    /** <code>true</code> when login can be released. all further test are omitted */
    public final boolean release;

    /** the login message that will be displayed to the user */
    public final String message;

    /** can be <code>null</code> to be displayed to the user */
    @CheckForNull
    public final SSOHttpResponse httpResponse;

    /**
     * message is declared non-null but not checked here; httpResponse may be null. When release is
     * true, further checks are skipped, as the field documentation states.
     */
    public PostLoginValidationResult(final boolean release, @Nonnull final String message,
        final SSOHttpResponse httpResponse) {

      this.release = release;
      this.message = message;
      this.httpResponse = httpResponse;
    }
  }

  /**
   * validate is invoked directly after a successful authentication. For example
   * the user used 2-step verification for login, the validate method can take the
   * provided answer.
   *
   * @param manager
   * @param request
   * @param user
   * @return not <code>null</code>
   * @throws Exception
   *           will log authentication failure
   */
  PostLoginValidationResult validate(SSOManagerCallbackAPI manager, SSOHttpRequest request, SSOUser user) throws Exception;
}
