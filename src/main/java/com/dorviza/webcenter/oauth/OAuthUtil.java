package com.dorviza.webcenter.oauth;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class OAuthUtil {

    /**
     * Parses the space delimitered scopes
     *
     * @param scopes the scopes
     * @return the split result
     */
    public static List<String> parseScopes(String scopes) {
        return Arrays.asList(scopes.split("\\s+"));
    }

    /**
     * Checks if the scopes are included
     *
     * @param requestedScopes the requested scopes
     * @param scopeToCheck    the scope to verify
     * @return true if included, otherwise not
     */
    public static boolean hasScope(String requestedScopes, String scopeToCheck) {

        if (StringUtils.isNotBlank(requestedScopes)) {
            return parseScopes(requestedScopes).stream().anyMatch(p -> p.equals(scopeToCheck));
        }

        return false;
    }

    /**
     * Given a token and a claim we (base64) decode the token and return the claim.
     *
     * @param token the token
     * @param claim the claim
     * @throws RuntimeException when token is invalid/components are not base64 encoded
     * @return the claim value retrieved
     */
    public static String claimFromToken(String token, String claim) {
        String body = token.split("\\.")[1];
        JSONObject json = new JSONObject(new String(Base64.getUrlDecoder().decode(body), StandardCharsets.UTF_8));
        return json.optString(claim);
    }
}
