/*
 * Binds the template list response to String elements; its builder passes the protected
 * constructor as the factory, so each build returns this class.
 */
package com.dorviza.wcrsdk.v1.responses;

public class SimpleTemplateListResponse extends TemplateListResponse<String> {

    protected SimpleTemplateListResponse() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends TemplateListResponse.Builder<String, SimpleTemplateListResponse, Builder> {
        public Builder() {
            super(SimpleTemplateListResponse::new);
        }
    }
}
