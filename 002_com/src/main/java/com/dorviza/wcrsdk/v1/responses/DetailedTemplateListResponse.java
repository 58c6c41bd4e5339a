package com.dorviza.wcrsdk.v1.responses;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.data.TemplateData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class DetailedTemplateListResponse implements SDKData {

    private List<TemplateData> templates = new ArrayList<>();

    protected DetailedTemplateListResponse() {
    }

    public List<TemplateData> templates() {
        return templates;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DetailedTemplateListResponse instance = new DetailedTemplateListResponse();

        public Builder templates(Collection<? extends TemplateData> templates) {
            instance.templates = new ArrayList<>(templates);
            return this;
        }

        public Builder addTemplates(TemplateData element) {
            instance.templates.add(element);
            return this;
        }

        public Builder addAllTemplates(Collection<? extends TemplateData> elements) {
            instance.templates.addAll(elements);
            return this;
        }

        public DetailedTemplateListResponse build() {
            return instance.copy();
        }
    }

    private DetailedTemplateListResponse copy() {
        DetailedTemplateListResponse copy = new DetailedTemplateListResponse();
        copy.templates = new ArrayList<>(templates);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DetailedTemplateListResponse other)) return false;
        return Objects.equals(templates, other.templates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(templates);
    }

    @Override
    public String toString() {
        return "DetailedTemplateListResponse" + toJSON();
    }
}
