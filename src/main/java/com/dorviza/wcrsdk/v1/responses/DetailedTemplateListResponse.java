/*
 * Fixes TemplateListResponse to TemplateData items; its builder passes this class's constructor
 * reference to the parent builder, binding the generic builder types to this subclass.
 */
package com.dorviza.wcrsdk.v1.responses;

import com.dorviza.wcrsdk.v1.data.TemplateData;

public class DetailedTemplateListResponse extends TemplateListResponse<TemplateData> {

    protected DetailedTemplateListResponse() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends TemplateListResponse.Builder<TemplateData, DetailedTemplateListResponse, Builder> {
        public Builder() {
            super(DetailedTemplateListResponse::new);
        }
    }
}
