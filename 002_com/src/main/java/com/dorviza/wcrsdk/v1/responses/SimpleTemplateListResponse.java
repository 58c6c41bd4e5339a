package com.dorviza.wcrsdk.v1.responses;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class SimpleTemplateListResponse implements SDKData {

    private List<String> templates = new ArrayList<>();

    protected SimpleTemplateListResponse() {
    }

    public List<String> templates() {
        return templates;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final SimpleTemplateListResponse instance = new SimpleTemplateListResponse();

        public Builder templates(Collection<? extends String> templates) {
            instance.templates = new ArrayList<>(templates);
            return this;
        }

        public Builder addTemplates(String element) {
            instance.templates.add(element);
            return this;
        }

        public Builder addAllTemplates(Collection<? extends String> elements) {
            instance.templates.addAll(elements);
            return this;
        }

        public SimpleTemplateListResponse build() {
            return instance.copy();
        }
    }

    private SimpleTemplateListResponse copy() {
        SimpleTemplateListResponse copy = new SimpleTemplateListResponse();
        copy.templates = new ArrayList<>(templates);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SimpleTemplateListResponse other)) return false;
        return Objects.equals(templates, other.templates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(templates);
    }

    @Override
    public String toString() {
        return "SimpleTemplateListResponse" + toJSON();
    }
}
