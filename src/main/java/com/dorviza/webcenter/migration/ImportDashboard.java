/*
 * Holds one dashboard read for import: its name, configuration text, context, up to three optional
 * display-context check infos, and a flag recording whether a placeholder was created. Identity
 * rests on the name alone, so two dashboards with the same name but different configurations are
 * equal, and ImportObject.mergeItems keeps only the first.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.search.model.io.referenceremapping.SearchTypeCheckInfo;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

public class ImportDashboard extends ImportObject {

    private static final long serialVersionUID = 1L;
    private final String name;
    private String configuration;
    private final String context;
    private final SearchTypeCheckInfo taskDisplayContext;
    private final SearchTypeCheckInfo projDisplayContext;
    private final SearchTypeCheckInfo alldocDisplayContext;

    /**
     * Stays false until a caller sets it through setPlaceHolderCreated.
     */
    private boolean isPlaceholderCreated = false;

    public ImportDashboard(String name, String configuration, String context,
            @Nullable SearchTypeCheckInfo taskDisplayContext, @Nullable SearchTypeCheckInfo projDisplayContext,
            @Nullable SearchTypeCheckInfo alldocDisplayContext) {
        this.name = name;
        this.configuration = configuration;
        this.context = context;
        this.taskDisplayContext = taskDisplayContext;
        this.projDisplayContext = projDisplayContext;
        this.alldocDisplayContext = alldocDisplayContext;
    }

    public String getName() {
        return name;
    }

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public String getContext() {
        return context;
    }

    /**
     * The constructor may be given null for any of the three display contexts, so each getter
     * wraps its field in an Optional.
     */
    public Optional<SearchTypeCheckInfo> getTaskDisplayContext() {
        return Optional.ofNullable(taskDisplayContext);
    }

    public Optional<SearchTypeCheckInfo> getProjectDisplayContext() {
        return Optional.ofNullable(this.projDisplayContext);
    }

    public Optional<SearchTypeCheckInfo> getDocumentDisplayContext() {
        return Optional.ofNullable(this.alldocDisplayContext);
    }

    public void setPlaceHolderCreated(boolean value) {
        this.isPlaceholderCreated = value;
    }

    public boolean isPlaceholderCreated() {
        return this.isPlaceholderCreated;
    }

    @Override
    public boolean equals(Object obj) {
        // Configuration and contexts are ignored here, and Objects.equals also makes two
        // dashboards with null names equal.
        if (obj != null && obj instanceof ImportDashboard) {
            ImportDashboard other = (ImportDashboard) obj;
            return Objects.equals(this.name, other.getName());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the name only; a null name still hashes, since
        // Objects.hash(null) gives 31.
        return Objects.hash(this.name);
    }
}
