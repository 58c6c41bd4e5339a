package com.dorviza.webcenter.enums;

import io.jsonwebtoken.Claims;

public enum JwtTokenType {
    WEBCENTER_SDK, CLOUD, PUBLIC_SDK, QA_TOOL, SSO_PLUGIN, TEMP_DOWNLOAD;

    /**
     * The type whose name the token's audience holds, WEBCENTER_SDK first, as the token handlers write it.
     * A token naming none, including a token with no audience, is treated as CLOUD.
     */
    public static JwtTokenType getType(Claims claims) {
        if (claims.getAudience() != null) {
            for (JwtTokenType type : values()) {
                if (claims.getAudience().contains(type.name())) {
                    return type;
                }
            }
        }
        return CLOUD;
    }
}
