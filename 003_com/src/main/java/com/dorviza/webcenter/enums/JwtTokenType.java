package com.dorviza.webcenter.enums;

import io.jsonwebtoken.Claims;

public enum JwtTokenType {
    WEBCENTER_SDK, CLOUD;

    /**
     * Any token without WEBCENTER_SDK in its audience, including a token with no audience, is
     * treated as CLOUD.
     */
    public static JwtTokenType getType(Claims claims) {
        if (claims.getAudience() != null && claims.getAudience().contains(WEBCENTER_SDK.name())) {
            return WEBCENTER_SDK;
        }
        return CLOUD;
    }
}
