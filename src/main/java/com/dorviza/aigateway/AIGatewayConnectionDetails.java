/*
 * Exposes the AI gateway base URL from a system property, with a localhost fallback.
 */
package com.dorviza.aigateway;

public class AIGatewayConnectionDetails {
    public static final String baseUrl = System.getProperty("esko.aigateway.baseurl", "http://localhost:8086/AIGateway");
}
